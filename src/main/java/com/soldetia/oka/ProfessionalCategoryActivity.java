/*
 * Lets the user pick job categories in two levels and returns the chosen second-level names to the
 * caller. Categories live in a local OrmLite table. init shows the level-1 rows from that table,
 * or, when the table is empty, setJobData downloads the list, stores it and then fills the level-1
 * list. Clicking a level-1 row loads its level-2 children into the second list, and clicks there
 * toggle each row's isChosen flag. menu then joins the flagged rows into a comma-separated result.
 */
package com.soldetia.oka;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.ProfessionalCategoryAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.JobType;
import com.soldetia.oka.http.RequestFactory;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 职业类别
 * 先选一级，再选标签
 */
@EActivity(R.layout.activity_professional_category)
@NoTitle
@Fullscreen
public class ProfessionalCategoryActivity extends BaseActivity {

	/**
	 * Injected by AndroidAnnotations before init runs; the cache check and every category query go
	 * through this DAO.
	 */
	@OrmLiteDao(helper = DataHelper.class, model = JobType.class)
	public RuntimeExceptionDao<JobType, Integer> jobTypeDao;

	ProfessionalCategoryAdapter mLevelOneAdapter; // 一级adapter
	ProfessionalCategoryAdapter mLevelTwoAdapter; // 二级adapter
	
	@ViewById
	ListView lvone; // 一级listview
	@ViewById
	ListView lvtwo; // 二级listview
	
	@ViewById
	TextView menu;
	
	List<JobType> JobTypeLevelOneList; // 一级数据统计
	List<JobType> JobTypeLevelTwoList; // 二级数据统计
	
	/**
	 * Supplied by the caller; when false, lvtwoItemClicked clears the previously clicked level-2
	 * row before toggling the new one.
	 */
	@Extra
	public boolean isMulti = true; // 二级标签是否多选，true为多选
	
	@AfterViews
	public void init() {
		initTitle("职业类别");
		menu.setText("完成");
		mLevelOneAdapter = new ProfessionalCategoryAdapter(this);
		mLevelTwoAdapter = new ProfessionalCategoryAdapter(this,true);
		mLevelOneAdapter.setjobTypeDao(jobTypeDao);
		// A non-empty table is taken as an already-filled cache; only an empty table triggers the
		// network download.
		JobTypeLevelOneList = jobTypeDao.queryForAll();
		if (JobTypeLevelOneList.size() != 0) {
			try {
				JobTypeLevelOneList = jobTypeDao.queryBuilder()
						.where().eq("level", 1).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mLevelOneAdapter.setData(JobTypeLevelOneList);
			lvone.setAdapter(mLevelOneAdapter);	
		} else {
			setJobData();
		}
	}

	@ItemClick
	public void lvoneItemClicked(final JobType jType) {
		// Level-2 rows point to their level-1 row through parentId, so the clicked row's id
		// selects its children.
		final int pid = jType.getId();
		// Only one level-1 row is highlighted at a time: the previous one is cleared before the
		// new one is flagged, and notifyDataSetChanged redraws both.
		if (lastChosenOne != null) {
			lastChosenOne.isChosen = false;
		}
		jType.isChosen = true;
		try {
			JobTypeLevelTwoList = jobTypeDao.queryBuilder().where()
					.eq("level", 2).and().eq("parentId", pid).query();
			mLevelTwoAdapter.setData(JobTypeLevelTwoList);
			lvtwo.setAdapter(mLevelTwoAdapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		lvtwo.setVisibility(View.VISIBLE);
		mLevelOneAdapter.notifyDataSetChanged();
		lastChosenOne = jType;
	}

	@Click
	public void menu() {
		// Only the level-2 list currently held is scanned, so choices come from the children of
		// the last clicked level-1 row. If no level-1 row was clicked, the list is null and the
		// result is an empty string. Example: rows A and B chosen give "A,B," and then "A,B" after
		// the trim.
		String str = "";
		for (int i = 0; JobTypeLevelTwoList != null && i < JobTypeLevelTwoList.size(); i++) {
			JobType jobType = JobTypeLevelTwoList.get(i);
			if (jobType.isChosen) {
				str = str + jobType.getName() + ",";
			}
		}
		// 去掉末尾的逗号
		if (str.length() > 0) {
			str=str.substring(0, str.length()-1);
		}
		Intent intent = new Intent();
        intent.putExtra("name", str);
        setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@ItemClick
	public void lvtwoItemClicked(JobType jType) {
		if (!isMulti && lastChosenTwo != null) {
			lastChosenTwo.isChosen = false;
		}
		if (jType.isChosen) {
			jType.isChosen = false;
		} else {
			jType.isChosen = true;
		}
		lastChosenTwo = jType;
		mLevelTwoAdapter.notifyDataSetChanged();
	}

	JobType lastChosenOne;
	JobType lastChosenTwo;

	public void setJobData() {
		showLoading();
	    RequestParams rParam = new RequestParams();
		// On success, each entry of the response's data array is written with createOrUpdate, so a
		// row whose id already exists is updated rather than added twice. The level-1 list is then
		// re-queried from the table and shown.
		RequestFactory.post(RequestFactory.Host_SERVER + "getJobTypeList.do",rParam,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] header,JSONObject resp) {
				hideLoading();
				System.out.println("bbb+" + resp);
				JSONArray jobType = JSON.parseObject(resp.toString())
						.getJSONArray("data");
				for (int i = 0; i < jobType.size(); i++) {
					JobType item = JSON.toJavaObject(
							jobType.getJSONObject(i), JobType.class);
					jobTypeDao.createOrUpdate(item);
				}
				
				// 填充一级列表
				try {
					JobTypeLevelOneList = jobTypeDao.queryBuilder()
							.where().eq("level", 1).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				mLevelOneAdapter.setData(JobTypeLevelOneList);
				lvone.setAdapter(mLevelOneAdapter);
			}
			
		});
	}
	
}
