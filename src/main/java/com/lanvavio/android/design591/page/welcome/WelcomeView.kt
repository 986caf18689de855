/*
 * Welcome screen operations: showing a nullable image, taking the welcome data, and starting a
 * countdown.
 */
package com.lanvavio.android.design591.page.welcome

import android.graphics.Bitmap

import com.lanvavio.android.design591.entry.WelcomeBean

interface WelcomeView {
    fun setWelcomeImage(bitmap: Bitmap?)

    fun setWelcomeBean(entity: WelcomeBean)

    fun startCountdown()
}
