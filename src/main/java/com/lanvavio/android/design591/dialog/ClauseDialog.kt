/*
 * Builds a notice dialog about changed terms, in which the confirm button reports a click only
 * after the user ticks a checkbox. Its create() inflates dialog_clause, sets the notice text, and
 * turns fixed character ranges of the agreement line into links that each open CommWebViewActivity
 * with a url and a title. It also sizes the window to a share of the screen width. Listeners are
 * stored by chained setters and are read only when views are clicked or the dialog is dismissed.
 */
package com.lanvavio.android.design591.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.AppCompatCheckBox
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.page.CommWebViewActivity

class ClauseDialog(c: Context) : Dialog(c) {
    /**
     * The same window setup as the ad dialog: no title bar, a transparent background so the layout
     * draws its own shape, and a dimmed activity behind.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    class Builder(private val context: Context) {
        private var confirmListener: DialogInterface.OnClickListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null
        private var widthRatio = 0.toFloat()
        private var heightRatio = 0.toFloat()

        fun setConfirmListener(listener: DialogInterface.OnClickListener): Builder {
            this.confirmListener = listener
            return this
        }

        fun setDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            this.dismissListener = listener
            return this
        }

        /**
         * Wraps the text the layout already holds in the agreement view, so the fixed offsets
         * below fit only that text. setSpan throws IndexOutOfBoundsException if the text is
         * shorter than 78 characters. Ranges are half-open: 9 to 15 covers characters 9 through
         * 14.
         */
        private fun buildClickableText(clauseTv: TextView): SpannableString {
            val spannableString = SpannableString(clauseTv.text.toString())
            val service = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 点击事件
                    val intent = Intent(context, CommWebViewActivity::class.java)
                    // Each link passes an address from Config and a page title as extras named
                    // "url" and "title".
                    intent.putExtra("url", Config.noticeUrl249)
                    intent.putExtra("title", "免責聲明")
                    context.startActivity(intent)
                }
            }
            spannableString.setSpan(service, 9, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val copyright = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 点击事件
                    val intent = Intent(context, CommWebViewActivity::class.java)
                    intent.putExtra("url", Config.noticeUrl254)
                    intent.putExtra("title", "Acme著作權保護政策")
                    context.startActivity(intent)
                }
            }
            spannableString.setSpan(copyright, 15, 27, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val clause = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 点击事件
                    val intent = Intent(context, CommWebViewActivity::class.java)
                    intent.putExtra("url", Config.noticeUrl250)
                    intent.putExtra("title", "服務條款")
                    context.startActivity(intent)
                }
            }
            spannableString.setSpan(clause, 27, 33, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val internet = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 点击事件
                    val intent = Intent(context, CommWebViewActivity::class.java)
                    intent.putExtra("url", Config.noticeUrl340)
                    intent.putExtra("title", "網站條款")
                    context.startActivity(intent)
                }
            }
            spannableString.setSpan(internet, 72, 78, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            // 去掉下划线
            val noUl1 = object : UnderlineSpan() {
                // Colours the link text green and turns off the underline that ClickableSpan draws
                // by default. The first span covers all three adjacent links from 9 to 33, and the
                // second covers the fourth link.
                override fun updateDrawState(ds: TextPaint?) {
                    ds?.color = Color.parseColor("#3F9878")
                    ds?.isUnderlineText = false
                }
            }
            spannableString.setSpan(noUl1, 9, 33, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            val noUl2 = object : UnderlineSpan() {
                override fun updateDrawState(ds: TextPaint?) {
                    ds?.color = Color.parseColor("#3F9878")
                    ds?.isUnderlineText = false
                }
            }
            spannableString.setSpan(noUl2, 72, 78, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            return spannableString
        }

        fun create(): ClauseDialog {
            val dialog = ClauseDialog(context)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val layout = inflater.inflate(R.layout.dialog_clause, null)

            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val clauseCheck = layout.findViewById<AppCompatCheckBox>(R.id.clause_check)
            val clauseTv = layout.findViewById<TextView>(R.id.clause_content)
            val clauseService = layout.findViewById<TextView>(R.id.clause_agree)
            val confirmTv = layout.findViewById<TextView>(R.id.clause_btn)
            // Only the confirm button's look follows the box, with the grey background shown while
            // unchecked. The click guard below does the actual blocking.
            clauseCheck.setOnCheckedChangeListener { _, isCheck ->
                confirmTv.setBackgroundResource(if (isCheck) R.drawable.dialog_btn_bg else R.drawable.dialog_btn_bg_grey)
            }
            clauseTv.text = "親愛的會員，您好：\n" +
                    "        茲變更部分Acme網路平臺約定條款，為保障您的權益，請詳細閱讀約定條款所有內容。"
            // Must run after inflation, since buildClickableText reads the view's current text.
            clauseService.text = buildClickableText(clauseService)
            // Without LinkMovementMethod, the ClickableSpans are drawn but do not receive taps.
            clauseService.movementMethod = LinkMovementMethod.getInstance()
            confirmTv.setOnClickListener {
                // Taps while the box is unchecked are ignored, and no listener is called. A
                // checked tap only notifies the listener; the dialog is not dismissed here.
                if (!clauseCheck.isChecked) return@setOnClickListener
                confirmListener?.run {
                    onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            // A dismissal by any route, including cancelling by back press, reaches the stored
            // listener.
            dialog.setOnDismissListener { di ->
                dismissListener?.run {
                    onDismiss(di)
                }
            }
            dialog.setContentView(layout)
            val window = dialog.window
            // The cast requires an Activity context; any other Context throws ClassCastException.
            val d = (context as Activity).windowManager.defaultDisplay // 获取屏幕尺寸
            val lp = window!!.attributes
            // Example: a 1080px-wide display gives (1080 * 0.75).toInt() = 810px. With heightRatio
            // at 0, the height is left as the window has it.
            lp.width = if (widthRatio != 0f) (d.width * widthRatio).toInt() else (d.width * 0.75).toInt() // 宽度为屏幕尺寸 * 0.75
            if (heightRatio != 0f) lp.height = (d.height * heightRatio).toInt()
            window.attributes = lp
            return dialog
        }
    }
}
