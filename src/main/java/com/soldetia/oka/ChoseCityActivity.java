/*
 * Builds a city list from two parallel string-array resources, sorts it by initial letter with
 * PinyinComparator, and shows it through an inline adapter that prints a letter header above the
 * first city of each group. A tapped city's name goes back to the caller under "result". init runs
 * once the views are bound, so cityList is full and sorted before the adapter is attached. The
 * adapter keeps no copy and indexes cityList directly, so the headers depend on the list staying
 * in sorted order.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldetia.oka.db.SortModel;
import com.soldetia.sortlistview.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

/**
 * 选择城市
 * 按拼音首字母排序，点击后以"result"返回城市名
 */
@EActivity(R.layout.activity_chose_city)
@NoTitle
@Fullscreen
public class ChoseCityActivity extends BaseActivity {
	@ViewById
	ListView lv;
	/**
	 * Filled once by init. getCount, getItem and getView all read this list by position.
	 */
	List<SortModel> cityList = new ArrayList<SortModel>();

	/**
	 * getItem returns the SortModel itself, and that object is what the item-click handler
	 * receives.
	 */
	BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as is; a new row is inflated only when there is none.
			if (view == null) {
				view = LayoutInflater.from(ChoseCityActivity.this).inflate(R.layout.item_city, parent, false);
			}
			TextView catalog = (TextView) view.findViewById(R.id.catalog);
			TextView title = (TextView) view.findViewById(R.id.title);
			SortModel item = cityList.get(position);
			// 每组第一个城市上方显示首字母
			if (position == 0 || !item.getSortLetters().equals(cityList.get(position - 1).getSortLetters())) {
				// Example: sorted letters A, A, B show headers at positions 0 and 2 only. Both
				// branches set the visibility because a recycled row may still carry the state of
				// the row it last showed.
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(item.getSortLetters());
			} else {
				catalog.setVisibility(View.GONE);
			}
			title.setText(item.getName());
			return view;
		}
	};

	@AfterViews
	public void init() {
		initTitle("选择城市");
		String[] cities = getResources().getStringArray(R.array.cities);
		String[] letters = getResources().getStringArray(R.array.city_letters);
		// letters[i] is the initial for cities[i], so the two arrays must have the same order; a
		// shorter letters array throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < cities.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(cities[i]);
			sortModel.setSortLetters(letters[i]);
			cityList.add(sortModel);
		}
		// Sorting must come before the adapter is attached because each header compares a row with
		// its neighbour. Collections.sort is stable and the comparator returns 0 for equal
		// letters, so cities under one letter keep their resource order.
		Collections.sort(cityList, new PinyinComparator());
		lv.setAdapter(mAdapter);
	}

	/**
	 * Sets RESULT_OK with the city name and finishes, so the caller's onActivityResult reads the
	 * "result" extra.
	 */
	@ItemClick
	public void lvItemClicked(SortModel sortModel) {
		Intent intent = new Intent();
		intent.putExtra("result", sortModel.getName());
		setResult(RESULT_OK, intent);
		finish();
	}
}
