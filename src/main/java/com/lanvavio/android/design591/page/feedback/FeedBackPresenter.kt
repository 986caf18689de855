/*
 * Contract for submitting a feedback text given as a string.
 */
package com.lanvavio.android.design591.page.feedback

interface FeedBackPresenter {
    fun submit(value: String)
}
