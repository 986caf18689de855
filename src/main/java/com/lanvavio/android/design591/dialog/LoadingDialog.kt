/*
 * Shows a centered, non-cancelable loading dialog while an image runs a loaded animation. The
 * constructor builds the dialog, the image and the animation once. Later calls to show() and
 * dismiss() reuse them: show() starts the animation and then displays the dialog, while dismiss()
 * stops the animation and then cancels it.
 */
package com.lanvavio.android.design591.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import com.lanvavio.android.design591.R

class LoadingDialog(private val context: Context) {
    private lateinit var loadingDialog: Dialog
    private lateinit var spaceshipImage: ImageView
    private lateinit var hyperspaceJumpAnimation: Animation

    init {
        initViews()
    }

    private fun initViews() {
        val v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)
        val layout = v.findViewById<LinearLayout>(R.id.dialog_view)
        spaceshipImage = v.findViewById(R.id.img)
        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation)
        loadingDialog = Dialog(context, R.style.TransAlertDialog)
        loadingDialog.window!!.setGravity(Gravity.CENTER)
        // Back presses cannot close the dialog, so the caller must call dismiss().
        loadingDialog.setCancelable(false)
        loadingDialog.setContentView(
            layout,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    fun show() {
        // The context must be an Activity or this cast throws. Nothing is shown while the activity
        // is finishing.
        if (!(context as Activity).isFinishing) {
            // This guard stops repeated show() calls from restarting the animation.
            if (!loadingDialog.isShowing) {
                spaceshipImage.startAnimation(hyperspaceJumpAnimation)
                loadingDialog.show()
            }
        }
    }

    fun dismiss() {
        // The animation is cleared even when the dialog is not showing, so dismiss() can be called
        // more than once.
        spaceshipImage.clearAnimation()
        if (loadingDialog.isShowing) {
            loadingDialog.cancel()
        }
    }
}
