package com.lanvavio.android.design591.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * [The PopupWindow View]
 * 
 * 
 */
public class PopupWindowView {
    private int mPopWidth;
    private int mPopHeight;
    private View mView;
    private View mContentView;

    // 弹出popup offset
    private int popXoff = 0;
    private int popYoff = 0;
    private View contentView;
    private PopupWindow popupWindow = null;

    /**
     * Constructor
     * 
     * @param context
     * @param contentView -content view 利用了LayoutInflater(context)
     *            .inflate(getLayoutId(), null);后的contentView
     * @param view - view 用于给控件添加事件，点击出现这个popwindow的事件
     * @param width - popupwindow 的宽
     * @param height - popupwindow 的高
     */
    public PopupWindowView(Context context, View contentView, View view, int width, int height) {

        if (context == null) {
            throw new IllegalArgumentException();
        }

        mContentView = contentView;
        mView = view;
        mPopWidth = width;
        mPopHeight = height;
        initPop();
    }

    /**
     * 初始化Popup窗口
     */
    private void initPop() {
        // The window is created non-focusable and made focusable just below.
        popupWindow = new PopupWindow(mContentView, mPopWidth, mPopHeight, false);
        // A non-null background lets older platform versions dismiss the window on an outside
        // touch or Back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);// so we can press Back / Menu key to
                                       // cancel popup
    }

    /**
     * 显示pop窗口
     */
    public void show() {
        // This does not open the popup. It installs a click listener on the anchor view that
        // toggles the popup, and a later call replaces that listener.
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        // Opens below the clicked view, shifted by the stored offsets in pixels.
                        popupWindow.showAsDropDown(v, popXoff, popYoff);
                    }
                }
            }
        });
    }

    /**
     * 隐藏pop窗口
     */
    public void hide() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 设置Popup出现的位置, 这基于Popup的anchor view;
     * 
     * @param x
     * @param y
     */
    public void setPopLocation(int x, int y) {
        // The offsets are read at click time, so setting them after show() still affects the next
        // opening.
        this.popXoff = x;
        this.popYoff = y;
    }

    //获取contentview
    public View getPopView() {
        return this.mContentView;
    }

}
