/*
 * NONE, at ordinal 0, stands for no billing flow started, and four product kinds follow.
 */
package com.caltabex.aiartgenerator.utils

/** Which product a billing flow was launched for: the lifetime in-app products, the subscription or the credits pack. */
enum class PurchaseType {
    NONE,
    PRO,
    UNLOCK_ALL,
    SUBS,
    CREDITS
}
