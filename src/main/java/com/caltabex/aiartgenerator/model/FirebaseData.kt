/*
 * Holds one user's stored account record: credit balance, first-use time, refill count, and
 * referral and invite codes.
 */
package com.caltabex.aiartgenerator.model

import com.google.gson.annotations.SerializedName

data class FirebaseData(
    val id :String = "",
    var credits :Int = 0,
    @SerializedName("time-first-using")
    var timeFirstUsing :Long = 0L,
    @SerializedName("refill-count")
    var refillCount :Int = 0,
    var referralCode :String = "",
    var inviteCode :String = ""
)
