/*
 * Ordinals run from 0 to 3 in declaration order, so inserting a constant mid-list renumbers every
 * later case.
 */
package com.caltabex.aiartgenerator.utils

/**
 * The preview action waiting for the subscription check. PreviewDiscoverFragment.handlePendingAction
 * switches on the ordinal (1 try prompt, 2 generate again, 3 upscale): keep this order.
 */
enum class ResultHandleType {
    NONE,
    TRY_PROMPT,
    GENERATE_AGAIN,
    UPSCALE
}
