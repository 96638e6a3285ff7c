// A small replacement for the MeetMe HorizontalListView library
// (com.meetme.android.horizontallistview.HorizontalListView), written from how this app uses it:
// inflated from a layout, given a ListAdapter, shows the adapter's items left to right, follows the
// adapter's data changes, scrolls sideways by dragging, and reports taps through OnItemClickListener.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** How far the row is scrolled to the left, in pixels. */
	private int mOffsetX;
	private int mMaxOffsetX;
	private final GestureDetector mGestureDetector;
	private final Rect mHitRect = new Rect();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
			invalidate();
		}
	};

	/**
	 * This stub only scrolls by dragging, with no fling, unlike the library, which keeps scrolling
	 * after a fling.
	 */
	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int newOffset = Math.max(0, Math.min(mMaxOffsetX, mOffsetX + (int) distanceX));
			int dx = newOffset - mOffsetX;
			if (dx != 0) {
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).offsetLeftAndRight(-dx);
				}
				mOffsetX = newOffset;
				invalidate();
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(mHitRect);
				if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, mGestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mOffsetX = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// This stub always returns null here, and setSelection ignores its position, unlike the
		// library, which stores the selected adapter index and returns that child.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null) {
			// wrap_content: as tall as the tallest item
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int height = 0;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				child.measure(unspecified, unspecified);
				height = Math.max(height, child.getMeasuredHeight());
			}
			height += getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		removeAllViewsInLayout();
		if (mAdapter == null) {
			mOffsetX = 0;
			mMaxOffsetX = 0;
			return;
		}
		int childTop = getPaddingTop();
		int childHeight = Math.max(0, bottom - top - getPaddingTop() - getPaddingBottom());
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
		int contentWidth = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Every layout asks the adapter for a new view for each item, with no convertView,
			// unlike the library, which hands removed views back for reuse.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(widthSpec, heightSpec);
			contentWidth += child.getMeasuredWidth();
		}
		int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
		mMaxOffsetX = Math.max(0, contentWidth - visibleWidth);
		mOffsetX = Math.min(mOffsetX, mMaxOffsetX);
		int childLeft = getPaddingLeft() - mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + childHeight);
			childLeft += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}
}
