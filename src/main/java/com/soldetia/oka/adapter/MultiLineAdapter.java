/*
 * Shows a read-only list of education, work or project entries, chosen by the field string passed
 * to setData together with the items. getView picks the row layout and the item cast from that
 * string. It formats the start and end dates as year-month text joined by a dash, and hides the
 * edit and delete controls.
 */
package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldetia.oka.R;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.WorkExp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiLineAdapter extends BaseAdapter{

	/**
	 * Formats dates as a four-digit year and two-digit month followed by 年 and 月.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
	List list = new ArrayList();
	String field;
	Context context;


	public MultiLineAdapter(Context context) {
		this.context = context;
	}
	/**
	 * The list and the field must agree, because getView casts every item to the type the field
	 * names.
	 */
	public void setData(List list,String field){
		this.list = list;
		this.field = field;
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only "edu" uses the education row layout. "work", "project" and any other value use the
		// project layout.
		if ("edu".equals(field)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_edu, null);

		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_project, null);
		}
		TextView yearV = (TextView) convertView.findViewById(R.id.year);
		TextView degree = (TextView) convertView.findViewById(R.id.degree);
		TextView school = (TextView) convertView.findViewById(R.id.school);
		TextView profession = (TextView) convertView.findViewById(R.id.profession);
		TextView edit = (TextView) convertView.findViewById(R.id.edit);
		TextView del = (TextView) convertView.findViewById(R.id.del);


		// Both controls are hidden, so rows here are display-only.
		edit.setVisibility(View.GONE);
		del.setVisibility(View.GONE);

		// An item whose type does not match the field throws ClassCastException. A field outside
		// the three values leaves the row at layout defaults.
		if ("edu".equals(field)) {
			EduExp ee = (EduExp) getItem(position);
			yearV.setText(sdf.format(ee.getStartDate())+"-"+sdf.format(ee.getEndDate()));
			degree.setText(ee.getDegree());
			school.setText(ee.getSchool());
			profession.setText(ee.getProfession());
		}else if("work".equals(field)){
			WorkExp ee = (WorkExp) getItem(position);
			yearV.setText(sdf.format(ee.getStartDate())+"-"+sdf.format(ee.getEndDate()));
			profession.setText(ee.getJob());
			// Work and project rows have no degree, so that view is hidden. The school slot
			// carries the company or project name instead.
			degree.setVisibility(View.GONE);
			school.setText(ee.getCompany());
		}else if("project".equals(field)){
			ProjectExp ee = (ProjectExp) getItem(position);
			yearV.setText(sdf.format(ee.getStartDate())+"-"+sdf.format(ee.getEndDate()));
			degree.setVisibility(View.GONE);
			school.setText(ee.getProjectName());
			profession.setText(ee.getIntroduce());
		}
		return convertView;
	}
}
