/*
 * Login screen operations: toast, showing and hiding loading, and closing.
 */
package com.lanvavio.android.design591.page.login

interface LoginView {
    fun showToast(s: String?)
    fun showLoading()
    fun hideLoading()
    fun closePage()
}
