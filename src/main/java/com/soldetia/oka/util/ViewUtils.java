/*
 * Gives a ListView a fixed layout height equal to the sum of its rows' measured heights plus the
 * dividers between them. Each row is built fresh by the adapter and measured once, then the total
 * is written into the view's layout params.
 */
package com.soldetia.oka.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {
	/**
	 * 按所有行的高度加分割线设置ListView的高度，使其放在ScrollView中时全部显示。须在setAdapter之后调用
	 */
	public static void adjustListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// 已布局时按列表宽度测量，多行文字的行高才准确
		int widthSpec = listView.getWidth() > 0 ? MeasureSpec.makeMeasureSpec(
				listView.getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		// A null convertView makes the adapter build a new row, so no recycled view affects the
		// measurement.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// An unspecified height lets each row report its natural height.
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so n rows have n-1 dividers: 3 rows of 100 px with a 2
		// px divider give 304. With no rows, max keeps the divider count at 0 instead of -1, and
		// the height becomes 0.
		params.height = totalHeight
				+ listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		// Setting the params again makes the view lay itself out with the new height.
		listView.setLayoutParams(params);
	}
}
