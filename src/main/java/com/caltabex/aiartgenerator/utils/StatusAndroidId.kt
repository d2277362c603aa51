/*
 * Maps a stored integer status to an enum and supplies screen-specific alias names, all of which
 * resolve to the same three constant objects.
 */
package com.caltabex.aiartgenerator.utils

/**
 * Status of this device's ANDROID_ID, stored as [value] under STATUS_ANDROID_ID (see ActivityHelper).
 * ADDED: a `users/{ANDROID_ID}` document exists (the device is listed, no paywall, no upgrade banner);
 * NO_ADD: no such document (the ordinary user, gated by subscription or credits);
 * ERROR: not known yet (nothing stored or the read failed), so callers look it up again.
 *
 * Screens name the same three states after what they do with them; those names are aliases of the
 * three constants, not further states.
 */
enum class StatusAndroidId(val value: Int) {
    /**
     * Each value equals the constant's ordinal (0, 1, 2). It is the stored number, so changing one
     * would misread what was saved before.
     */
    ERROR(0),
    ADDED(1),
    NO_ADD(2);

    companion object {
        // Listed device: go on without the billing check.
        @JvmField val FREE = ADDED
        @JvmField val OPEN = ADDED
        @JvmField val SUCCESS = ADDED
        @JvmField val Success = ADDED
        @JvmField val VALID = ADDED
        @JvmField val ACTIVE = ADDED
        @JvmField val SUBSCRIPTION_PURCHASED = ADDED
        @JvmField val NORMAL = ADDED

        // Ordinary device: check the subscription first.
        @JvmField val PAID = NO_ADD
        @JvmField val REACHED_LIMIT = NO_ADD
        @JvmField val OPEN_HIGH = NO_ADD
        @JvmField val EXISTED = NO_ADD
        @JvmField val StopVPN = NO_ADD
        @JvmField val UNVERIFIED = NO_ADD
        @JvmField val INACTIVE = NO_ADD
        @JvmField val HAVE_RETRY = NO_ADD
        @JvmField val LEGACY = NO_ADD

        // Not known yet: look the device up.
        @JvmField val UNCHECKED = ERROR
    }
}
