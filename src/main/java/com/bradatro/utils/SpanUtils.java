/*
 * Provides a typeface span that puts its typeface on the paint for both drawing and measuring, so
 * text is measured with the same settings it is drawn with. Style bits the old typeface had but
 * the new one lacks are faked with bold or skew.
 */
package com.bradatro.utils;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class SpanUtils {

    @SuppressLint("ParcelCreator")
    class CustomTypefaceSpan extends TypefaceSpan {
        private Typeface typeface;

        private void applyTypeface(final Paint paint,
                                   final Typeface typefaceToApply) {
            if (typefaceToApply == null) {
                return;
            }
            final Typeface oldTypeface = paint.getTypeface();
            final int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
            // For example, an old BOLD_ITALIC (3) and a new ITALIC (2) give 3 & ~2 = 1, so only
            // fake bold is set.
            final int newFakeStyle = oldStyle & ~typefaceToApply.getStyle();

            if ((newFakeStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((newFakeStyle & Typeface.ITALIC) != 0) {
                // A negative skew slants the glyphs to imitate italic.
                paint.setTextSkewX(-0.25f);
            }
            paint.getShader();
            paint.setTypeface(typefaceToApply);

        }

        @Override
        public void updateDrawState
                (final TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        @Override
        public void updateMeasureState
                (final TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        protected CustomTypefaceSpan() {
            // The cast picks the String constructor, because a bare null could match more than one
            // overload.
            super((String) null);
        }
    }

    private static final String lineSeparator = System.getProperty("line.separator");
}
