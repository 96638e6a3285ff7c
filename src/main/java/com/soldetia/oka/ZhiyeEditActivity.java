/*
 * Edits two values, job class and industry, starting from the values passed in as extras. Each
 * value is changed by launching a picker for a result; request code 1 means job class and request
 * code 3 means industry. onActivityResult copies the picker's "name" extra into the field and its
 * label. save returns both values under "jobClass" and "industry" with RESULT_OK. Leaving by back
 * never calls setResult, so the caller gets RESULT_CANCELED.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

/**
 * 职业信息编辑：职业类别和行业类别
 */
@EActivity(R.layout.activity_zhiye_edit)
@NoTitle
@Fullscreen
public class ZhiyeEditActivity extends BaseActivity {
	@Extra
	String jobClassVal;
	@Extra
	String industryVal;
	@ViewById
	TextView jobClass, industry;

	@AfterViews
	public void init() {
		initTitle("职业信息");
		jobClass.setText(jobClassVal);
		industry.setText(industryVal);
	}

	// 职业类别
	@Click
	public void jobClass() {
		Intent intent = new Intent();
		intent.setClass(this, ProfessionalCategoryActivity_.class);
		// Request code 1 routes the picker's answer to the job-class branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	// 行业类别
	@Click
	public void industry() {
		Intent intent = new Intent();
		intent.setClass(this, IndustryCategoriesActivity_.class);
		// Request code 3 routes the picker's answer to the industry branch.
		startActivityForResult(intent, 3);
	}

	@Click
	public void save() {
		Intent intent = new Intent();
		// Sends the current values, which are still the incoming extras for any value whose picker
		// never answered.
		intent.putExtra("jobClass", jobClassVal);
		intent.putExtra("industry", industryVal);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both values unchanged. With RESULT_OK, the picker is expected
		// to supply extras that include "name".
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Both the field and the label are updated, so that save returns the picked value.
				jobClassVal = data.getExtras().getString("name");
				jobClass.setText(jobClassVal);
			} else if (requestCode == 3) {
				industryVal = data.getExtras().getString("name");
				industry.setText(industryVal);
			}
		}
	}
}
