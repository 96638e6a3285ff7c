/*
 * Reuses FocusPositionsAdapter's rows for a read-only list. It passes null as the parent's second
 * constructor argument and hides each row's deleteItemTwo control after the parent has built the
 * row.
 */
package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soldetia.oka.R;

/**
 * 公司的职位列表(getCorpJobs、getMyCorpInfo 的 jobList)：同收藏职位的行，只显示，不能删除。setSalaryDao 须在第一次 getView 之前调用
 */
public class CompanyAllpositionAdapter extends FocusPositionsAdapter {

	public CompanyAllpositionAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Hidden after super.getView returns, so this setting overrides whatever visibility the
		// parent gave the control.
		view.findViewById(R.id.deleteItemTwo).setVisibility(View.GONE);
		return view;
	}
}
