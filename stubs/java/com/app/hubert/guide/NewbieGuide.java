// Stands in for NewbieGuide (com.github.huburt-Hu:NewbieGuide, JitPack only, not served): shows guide pages over an
// activity's content, one after the other, each ended by a click; a guide with a label is shown once (remembered in
// SharedPreferences) unless alwaysShow(true).
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {
    private static final String PREFERENCES = "NewbieGuide";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final List<GuidePage> pages = new ArrayList<>();
        private String label;
        private boolean alwaysShow;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder alwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        /**
         * Here a guide without a label shows on every call and show returns nothing, whereas the
         * NewbieGuide library throws when no label was set and returns a Controller.
         */
        public void show() {
            SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            if (pages.isEmpty() || (!alwaysShow && label != null && preferences.getBoolean(label, false))) {
                return;
            }
            if (label != null) {
                preferences.edit().putBoolean(label, true).apply();
            }
            showPage((ViewGroup) activity.findViewById(android.R.id.content), 0);
        }

        private void showPage(final ViewGroup content, final int index) {
            final GuidePage page = pages.get(index);
            final GuideLayout layout = new GuideLayout(activity, page);
            View.OnClickListener next = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation exit = page.getExitAnimation();
                    if (exit != null) {
                        exit.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                endPage(content, layout, index);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        layout.startAnimation(exit);
                    } else {
                        endPage(content, layout, index);
                    }
                }
            };
            if (page.getLayoutResId() != 0) {
                View view = LayoutInflater.from(activity).inflate(page.getLayoutResId(), layout, false);
                layout.addView(view);
            }
            if (page.getClickToDismissIds().length == 0) {
                layout.setOnClickListener(next);
            } else {
                layout.setClickable(true);
                for (int id : page.getClickToDismissIds()) {
                    View view = layout.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(next);
                    }
                }
            }
            content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (page.getEnterAnimation() != null) {
                layout.startAnimation(page.getEnterAnimation());
            }
        }

        private void endPage(ViewGroup content, GuideLayout layout, int index) {
            content.removeView(layout);
            if (index + 1 < pages.size()) {
                showPage(content, index + 1);
            }
        }
    }

    /** The cover of one page: the background colour with holes over the highlighted views. */
    private static class GuideLayout extends FrameLayout {
        private final GuidePage page;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Every highlight is cut out here as a plain rectangle, whereas the library cuts
            // circles, ovals or rounded rectangles according to each highlight's shape.
            canvas.drawColor(page.getBackgroundColor());
            for (HighLight highLight : page.getHighLights()) {
                RectF rect = highLight.getRectF(this);
                if (rect != null) {
                    canvas.drawRect(rect, clearPaint);
                }
            }
        }
    }
}
