/*
 * Contract for logging in with a Firebase user, id, token and type.
 */
package com.lanvavio.android.design591.page.loginselect

import com.google.firebase.auth.FirebaseUser

interface LoginSelectPresenter {
    fun login(user: FirebaseUser?, userId: String?, token: String?, loginType: String?)
}
