/*
 * Places children left to right in rows of mColumnNum equal cells, each child forced to the cell
 * width. onMeasure adds up the tallest child of each row, and onLayout walks the children in the
 * same order.
 */
package com.lanvavio.android.design591.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of columnNum equal cells.
 */
public class FixGridLayout extends ViewGroup {

	private int mColumnNum = 1;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumnNum(int columnNum) {
		// Clamped to at least 1, because the column count divides widths and serves as a modulus.
		mColumnNum = Math.max(1, columnNum);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division drops the remainder: 301 px of content in 3 columns gives 100 px cells
		// and 1 px unused.
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumnNum;
		int height = 0;
		int rowHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// A row ends at its last column or at the last child, so a partial final row still
			// counts: 5 children in 2 columns make 3 rows.
			if (i % mColumnNum == mColumnNum - 1 || i == count - 1) {
				height += rowHeight;
				rowHeight = 0;
			}
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / mColumnNum;
		int top = getPaddingTop();
		int rowHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Rows advance top by their tallest child.
			View child = getChildAt(i);
			int left = getPaddingLeft() + (i % mColumnNum) * cellWidth;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (i % mColumnNum == mColumnNum - 1) {
				top += rowHeight;
				rowHeight = 0;
			}
		}
	}
}
