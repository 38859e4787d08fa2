// Stand-in for the RecyclerView flexible-divider library (horizontal divider decoration and its
// builder), which Maven Central does not serve. Draws a plain coloured line under each row.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();
	private final int size;
	private final boolean insideItem;
	private final boolean showLast;

	HorizontalDividerItemDecoration(Builder builder) {
		paint.setColor(ContextCompat.getColor(builder.context, builder.colorRes));
		paint.setStyle(Paint.Style.FILL);
		size = builder.context.getResources().getDimensionPixelSize(builder.sizeRes);
		insideItem = builder.insideItem;
		showLast = builder.showLast;
	}

	private boolean hasDivider(View child, RecyclerView parent) {
		int position = parent.getChildAdapterPosition(child);
		if (position == RecyclerView.NO_POSITION) {
			return false;
		}
		RecyclerView.Adapter adapter = parent.getAdapter();
		return showLast || adapter == null || position < adapter.getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Inside the item the line covers the row's bottom edge; otherwise the row gets room below.
		if (!insideItem && hasDivider(view, parent)) {
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!hasDivider(child, parent)) {
				continue;
			}
			int bottom = child.getBottom() + Math.round(child.getTranslationY());
			int top;
			if (insideItem) {
				top = bottom - size;
			} else {
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				top = bottom + params.bottomMargin;
				bottom = top + size;
			}
			c.drawRect(left, top, right, bottom, paint);
		}
	}

	public static class Builder {
		final Context context;
		int colorRes = android.R.color.darker_gray;
		int sizeRes;
		boolean insideItem;
		boolean showLast;

		public Builder(Context context) {
			this.context = context;
		}

		/** Colour resource of the line. */
		public Builder colorResId(int colorRes) {
			this.colorRes = colorRes;
			return this;
		}

		/** Dimension resource of the line's thickness. */
		public Builder sizeResId(int sizeRes) {
			this.sizeRes = sizeRes;
			return this;
		}

		/** Draw the line over the row's bottom edge instead of below the row. */
		public Builder positionInsideItem(boolean insideItem) {
			this.insideItem = insideItem;
			return this;
		}

		/** Also draw a line under the last row. */
		public Builder showLastDivider() {
			this.showLast = true;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
