/*
 * Builds a title-less ad popup with a dimmed background from values collected by a chained
 * Builder. Its create() inflates dialog_ad, shows or hides the title, text, image, close icon and
 * up to two buttons, and sizes the window against the screen. Setters only store fields, so they
 * may be called in any order before create(), which is the only method that reads them. Each click
 * handler forwards to a stored DialogInterface.OnClickListener with the dialog and a which code,
 * and none of them dismisses the dialog. The image is fetched with Glide, and when it arrives the
 * ImageView is resized to the picture's aspect ratio.
 */
package com.lanvavio.android.design591.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.glide.RoundedCornersTransformation
import com.bradatro.utils.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class AdDialog(c: Context) : Dialog(c) {

    /**
     * Runs on every construction. requestWindowFeature must come before any content is added to
     * the window. The transparent window background lets the layout's own shape show at its edges,
     * and FLAG_DIM_BEHIND darkens the activity underneath.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    class Builder(private val context: Context) {
        private var title = ""
        private var closeVisible: Boolean = false
        private var closeListener: DialogInterface.OnClickListener? = null

        /**
         * Must be 0, 1 or 2 by the time create() runs; any other value, including a negative one,
         * makes create() throw IllegalStateException.
         */
        private var buttonCount = 0
        private var button1Text = ""
        private var button1Listener: DialogInterface.OnClickListener? = null

        private var button2Text = ""
        private var button2Listener: DialogInterface.OnClickListener? = null

        /**
         * A ratio of 0 means unset: create() then uses 0.85 of the screen width and leaves the
         * window's height attribute as it is.
         */
        private var widthRatio = 0.toFloat()
        private var heightRatio = 0.toFloat()

        private var canceledOnTouchOutside = true
        /**
         * Selects the body. "text" hides the image, "image" hides the text and rounds the image's
         * top corners by 4dp, and an empty string hides both. "mix" or any other value shows both,
         * with square corners.
         */
        private var component = "mix"
        private var content = ""
        private var imageUrl = ""
        private var imageListener: DialogInterface.OnClickListener? = null

        fun setComponent(component: String): Builder {
            this.component = component
            return this
        }

        fun setButtonCount(count: Int): Builder {
            buttonCount = count
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setImage(imageUrl: String, imageListener: DialogInterface.OnClickListener): Builder {
            this.imageUrl = imageUrl
            this.imageListener = imageListener
            return this
        }

        fun setButton1(text: String, listener: DialogInterface.OnClickListener): Builder {
            button1Text = text
            button1Listener = listener
            return this
        }

        fun setButton2(text: String, listener: DialogInterface.OnClickListener): Builder {
            button2Text = text
            button2Listener = listener
            return this
        }

        /**
         * The listener is stored only when visible is true. Passing false hides the icon but keeps
         * any listener stored by an earlier call.
         */
        fun setCloseButton(visible: Boolean, listener: DialogInterface.OnClickListener): Builder {
            closeVisible = visible
            if (closeVisible) {
                closeListener = listener
            }
            return this
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            canceledOnTouchOutside = cancel
            return this
        }

        /**
         * Builds a new AdDialog on each call from the current field values. The context must be an
         * Activity because the window size comes from its display; any other Context makes the
         * cast below throw ClassCastException.
         */
        fun create(): AdDialog {
            val dialog = AdDialog(context)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val layout = inflater.inflate(R.layout.dialog_ad, null)

            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val titleTv = layout.findViewById<TextView>(R.id.ad_title)
            val contentImg = layout.findViewById<ImageView>(R.id.ad_image)
            val closeImg = layout.findViewById<ImageView>(R.id.ad_close)
            val contentTv = layout.findViewById<TextView>(R.id.ad_content)
            val lineView = layout.findViewById<View>(R.id.ad_line)
            val divLine = layout.findViewById<View>(R.id.ad_divider)
            val btn1Tv = layout.findViewById<TextView>(R.id.ad_btn1)
            val btn2Tv = layout.findViewById<TextView>(R.id.ad_btn2)
            run {
                if (title.isEmpty()) {
                    titleTv.visibility = View.GONE
                } else {
                    titleTv.visibility = View.VISIBLE
                    titleTv.text = title
                }
            }
            run {
                if (component.isEmpty() || component == "image") {
                    contentTv.visibility = View.GONE
                } else {
                    contentTv.visibility = View.VISIBLE
                    contentTv.text = content
                }
            }
            run {
                if (component.isEmpty() || component == "text") {
                    contentImg.visibility = View.GONE
                } else {
                    contentImg.visibility = View.VISIBLE
                    contentImg.setOnClickListener {
                        imageListener?.run {
                            onClick(dialog, -4) // 自定义图片点击的id为-4
                        }
                    }
                    // The radius is 4dp, converted to pixels, only in "image" mode, and it applies
                    // to the top corners only. In mix mode the radius is 0, so the corners stay
                    // square. The transformation is applied to the bitmap before it is displayed.
                    val cornerType = RoundedCornersTransformation(SizeUtils.dp2px(if (component == "image") 4f else 0f), 0,
 RoundedCornersTransformation.CornerType.TOP)
                    // Load with glide
                    val rq = RequestOptions
                            .bitmapTransform(
                                    cornerType
                            )
                    // The request targets contentImg, so the view holds the resource for as long
                    // as the request lives. If loading fails, the view is left without an image.
                    Glide.with(context).load(imageUrl)
                            .apply(rq)
                            .listener(object : RequestListener<Drawable> {
                                // Returning false leaves the failure to Glide's normal handling of
                                // the target.
                                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                    return false
                                }

                                // Stretches the image to the view's inner width and sets the
                                // height to keep the picture's aspect ratio. Example: a 600px-wide
                                // view with no padding and a 300x150 image gives a ratio of 2.0
                                // and a height of 300px. If the view has not been laid out yet,
                                // getWidth() is 0, so the height shrinks to the vertical padding
                                // alone.
                                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                    // FIT_XY does not distort the picture here because the height
                                    // set below follows the image's aspect ratio, so the stretch
                                    // is uniform.
                                    if (contentImg.scaleType != ImageView.ScaleType.FIT_XY) {
                                        contentImg.scaleType = ImageView.ScaleType.FIT_XY
                                    }
                                    val vGroupParams = contentImg.getLayoutParams()
                                    val ratio: Float = ((contentImg.getWidth() - contentImg.getPaddingLeft() - contentImg.getPaddingRight()).toFloat() / resource.intrinsicWidth.toFloat())
                                    vGroupParams.height = Math.round(resource.intrinsicHeight * ratio) + contentImg.getPaddingTop() + contentImg.getPaddingBottom()
                                    contentImg.setLayoutParams(vGroupParams)
                                    contentImg.setImageDrawable(resource)
                                    // Returning false lets Glide go on and also hand the same
                                    // drawable to the contentImg target.
                                    return false
                                }
                            }).into(contentImg)
                }
            }
            if (closeVisible) {
                closeImg.visibility = View.VISIBLE
            } else {
                closeImg.visibility = View.GONE
            }
            // The handler is attached even when the icon is hidden. A GONE view cannot be tapped,
            // so it only fires when closeVisible was true.
            closeImg.setOnClickListener {
                closeListener?.run {
                    onClick(dialog, -3) // 自定义close的id为-3
                }
            }
            when (buttonCount) {
                0 -> {
                    lineView.visibility = View.GONE
                    divLine.visibility = View.GONE
                    btn1Tv.visibility = View.GONE
                    btn2Tv.visibility = View.GONE
                }
                // With one button, each text view is shown only if its text is non-empty, so both
                // can appear at once, and both report BUTTON_POSITIVE.
                1 -> {
                    lineView.visibility = View.VISIBLE
                    divLine.visibility = View.GONE
                    btn1Tv.visibility = if (button1Text != "") View.VISIBLE else View.GONE
                    btn2Tv.visibility = if (button2Text != "") View.VISIBLE else View.GONE
                    btn1Tv.text = button1Text
                    btn1Tv.setOnClickListener {
                        button1Listener?.run {
                            onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                        }
                    }
                    btn2Tv.text = button2Text
                    btn2Tv.setOnClickListener {
                        button2Listener?.run {
                            onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                        }
                    }
                }
                // With two buttons, both views are shown even if their text is empty. Button 1
                // reports BUTTON_NEGATIVE and button 2 reports BUTTON_POSITIVE.
                2 -> {
                    lineView.visibility = View.VISIBLE
                    divLine.visibility = View.VISIBLE
                    btn1Tv.visibility = View.VISIBLE
                    btn2Tv.visibility = View.VISIBLE
                    btn1Tv.text = button1Text
                    btn1Tv.setOnClickListener {
                        button1Listener?.run {
                            onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                        }
                    }
                    btn2Tv.text = button2Text
                    btn2Tv.setOnClickListener {
                        button2Listener?.run {
                            onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                        }
                    }
                }
                else -> throw IllegalStateException("Only support two button at most")
            }

            dialog.setContentView(layout)
            // Taken from the builder field, which defaults to true, so an outside tap cancels the
            // dialog unless the caller turned this off.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            val window = dialog.window
            val d = (context as Activity).windowManager.defaultDisplay // 获取屏幕尺寸
            val lp = window!!.attributes

            // Example: on a 1080px-wide display with no ratio set, the width is (1080 *
            // 0.85).toInt() = 918px. The height is overwritten only when heightRatio is non-zero;
            // otherwise the window keeps its own height attribute.
            lp.width = if (widthRatio != 0f) (d.width * widthRatio).toInt() else (d.width * 0.85).toInt() // 宽度为屏幕尺寸 * 0.85
            if (heightRatio != 0f) lp.height = (d.height * heightRatio).toInt()
            // Changes to lp take effect on the window only once the attributes are assigned back.
            window.attributes = lp
            return dialog
        }
    }
}
