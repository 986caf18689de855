/*
 * Contract for logging in with a user name and a password.
 */
package com.lanvavio.android.design591.page.login

interface LoginPresenter {
    fun login(userName: String, pwd: String)
}
