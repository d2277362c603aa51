/*
 * Wraps the feed image list, read by Gson from the images key.
 */
package com.caltabex.aiartgenerator.model

data class FeedResponse(
    val images: List<FeedData>,
)
