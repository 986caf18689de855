// Stands in for NewbieGuide's HighLight (com.github.huburt-Hu:NewbieGuide, JitPack only, not served): a view a guide
// page leaves uncovered (a rectangular hole in its cover).
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    private final View view;

    public enum Shape {
        RECTANGLE
    }

    public HighLight(View view, Shape shape) {
        this.view = view;
    }

    /** The view's bounds in the coordinates of the given (guide) view; null while the view is not laid out. */
    public RectF getRectF(View target) {
        if (view == null || view.getWidth() == 0) {
            return null;
        }
        int[] viewLocation = new int[2];
        int[] targetLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        target.getLocationInWindow(targetLocation);
        float left = viewLocation[0] - targetLocation[0];
        float top = viewLocation[1] - targetLocation[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
