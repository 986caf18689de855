/*
 * Builds a titleless, transparent, dim-behind dialog that shows the recommend layout with two
 * image buttons. The Builder setters only store listeners and return the Builder for chaining.
 * create() inflates the layout and forwards each button click, with the dialog and which 0, to its
 * listener. It also forwards the dismissal, then sizes the window against the Activity's display.
 */
package com.lanvavio.android.design591.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.lanvavio.android.design591.R

class RecommendDialog(context: Context?) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    class Builder(private val context: Context) {
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null
        /**
         * Zero means unset: create() then uses 75% of the display width and leaves the height
         * alone.
         */
        private var widthRatio: Float = 0.toFloat()
        private var heightRatio: Float = 0.toFloat()

        fun setPositiveListener(listener: DialogInterface.OnClickListener): Builder {
            this.positiveListener = listener
            return this
        }

        fun setNegativeListener(listener: DialogInterface.OnClickListener): Builder {
            this.negativeListener = listener
            return this
        }

        fun setDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            this.dismissListener = listener
            return this
        }

        fun create(): RecommendDialog {
            val dialog: RecommendDialog = RecommendDialog(context)

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_recommand, null)
            dialog.addContentView(layout, ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            val button1 = layout.findViewById<View>(R.id.dialog_recommand_positive) as ImageView
            val button2 = layout.findViewById<View>(R.id.dialog_recommand_negative) as ImageView
            button1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Without a listener a click does nothing. The dialog is not dismissed here,
                    // so the listener must dismiss it if needed.
                    if (positiveListener != null)
                        positiveListener!!.onClick(dialog, 0)
                }
            })
            button2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (negativeListener != null)
                        negativeListener!!.onClick(dialog, 0)
                }
            })

            // This wrapper lets the dismiss listener stay unset. When set, it receives the
            // dialog's interface.
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface?) {
                    if (dismissListener != null)
                        dismissListener!!.onDismiss(dialogInterface)
                }
            })
            dialog.setContentView(layout)
            dialog.setCanceledOnTouchOutside(false)

            val window = dialog.window
            // The display size comes from the Activity's window manager, so a non-Activity context
            // makes this cast fail.
            val display = (context as Activity).windowManager.defaultDisplay
            val p = window!!.attributes
            val deviceWidth = display.width
            // For example, a 1080-pixel-wide display with no ratio gives (1080 * 0.75).toInt() =
            // 810. A ratio of 0.9 would give 972.
            val width = if (widthRatio != 0f) (deviceWidth * widthRatio).toInt() else (deviceWidth * 0.75).toInt()
            p.width = width
            // The height keeps the window's existing value unless a ratio was set.
            if (heightRatio != 0f)
                p.height = (display.height * heightRatio).toInt()
            window.attributes = p

            return dialog
        }
    }
}
