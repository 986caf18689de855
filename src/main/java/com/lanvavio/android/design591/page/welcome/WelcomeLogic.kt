/*
 * Contract for loading the welcome page's data; it takes no arguments.
 */
package com.lanvavio.android.design591.page.welcome

interface WelcomeLogic {
    fun loadWelcomeData()
}
