/*
 * Serializable holder for access and refresh tokens mapped from snake_case JSON keys, both
 * defaulting to empty.
 */
package com.lanvavio.flutterperferences

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class DataBean : Serializable {
    @SerializedName("access_token")
    val accessToken: String = ""

    @SerializedName("refresh_token")
    val refreshToken: String = ""
}
