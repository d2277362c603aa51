package com.caltabex.aiartgenerator.utils

/** Which product a billing flow was launched for: the lifetime in-app products or the subscription. */
enum class PurchaseType {
    NONE,
    PRO,
    UNLOCK_ALL,
    SUBS
}
