/*
 * Serializable holder for a payload stored under the JSON key "data", readable only through
 * getData.
 */
package com.lanvavio.flutterperferences

import java.io.Serializable

import com.google.gson.annotations.SerializedName

class UserInfo: Serializable {

    @SerializedName("data")
    private var data: DataBean? = null

    fun getData(): DataBean ?= data

}
