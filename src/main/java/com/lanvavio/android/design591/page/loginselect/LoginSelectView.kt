/*
 * Login choice screen operations: loading indicator, hiding logout, and closing the view.
 */
package com.lanvavio.android.design591.page.loginselect

interface LoginSelectView {
    fun showLoading()
    fun hideLoading()
    fun hideLogoutButton()
    fun closeView()
}
