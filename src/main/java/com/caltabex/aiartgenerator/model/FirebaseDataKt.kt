/*
 * Converts account records between FirebaseData and string-keyed maps in both directions. The map
 * keys match the Gson names on FirebaseData, so a map built here can be read back by
 * convertToFirebaseData. The parameter-only hasMap builds partial maps holding just the fields it
 * is given.
 */
@file:JvmName("FirebaseDataKt")

package com.caltabex.aiartgenerator.model

/**
 * Converts a Map<String, Any> to a FirebaseData object.
 * Handles null or empty values safely.
 */
fun Map<String, Any>.convertToFirebaseData(): FirebaseData {
    // Values are read through toString, so a stored 12 or "12" both become 12. Text that is not a
    // whole number, such as "5.0", makes toInt throw NumberFormatException.
    val credits = this["credits"]?.toString()?.takeIf { it.isNotEmpty() }
    val refillCount = this["refill-count"]?.toString()?.takeIf { it.isNotEmpty() }
    val timeFirstUsing = this["time-first-using"]?.toString()?.takeIf { it.isNotEmpty() } ?: "0"
    val referralCode = this["referralCode"]?.toString()?.takeIf { it.isNotEmpty() } ?: ""
    val inviteCode = this["inviteCode"]?.toString()?.takeIf { it.isNotEmpty() } ?: ""
    // The id skips the empty-string check, but a missing id and an empty one both end up as "".
    val id = this["id"]?.toString() ?: ""

    // For example, {"credits": 12, "refill-count": ""} gives credits 12, refillCount 0 because the
    // empty text is dropped, and timeFirstUsing 0 because the key is missing.
    return FirebaseData(
        id = id,
        credits = credits?.toInt() ?: 0,
        timeFirstUsing = timeFirstUsing.toLong(),
        refillCount = refillCount?.toInt() ?: 0,
        referralCode = referralCode,
        inviteCode = inviteCode
    )
}

/**
 * Converts FirebaseData to a HashMap keyed by its stored field names.
 */
fun FirebaseData.hasMap(): HashMap<String, Any> {
    return hashMapOf(
        "id" to id,
        "refill-count" to refillCount,
        "credits" to credits,
        "time-first-using" to timeFirstUsing,
        "referralCode" to referralCode,
        "inviteCode" to inviteCode
    )
}

/**
 * Builds the same keys and values as hasMap.
 */
fun FirebaseData.hasMapFull(): HashMap<String, Any> {
    return hashMapOf(
        "id" to id,
        "refill-count" to refillCount,
        "credits" to credits,
        "time-first-using" to timeFirstUsing,
        "referralCode" to referralCode,
        "inviteCode" to inviteCode
    )
}

// Builds a map holding only the values that are not null
fun hasMap(
    refillCount : Int? = null,
    credits : Int? = null,
    timeFirstUsing : Long? = null,
    referralCode : String? = null,
    inviteCode : String? = null
):HashMap<String,Any>{
    // A key is present only when its argument is non-null, and id is never included. For example,
    // hasMap(credits = 5) returns {"credits": 5}.
    return hashMapOf<String,Any>().also {
        refillCount?.let { value -> it["refill-count"] = value }
        credits?.let { value -> it["credits"] = value }
        timeFirstUsing?.let { value ->it["time-first-using"] = value }
        referralCode?.let { value -> it["referralCode"] = value }
        inviteCode?.let { value -> it["inviteCode"] = value }
    }
}
