/*
 * Lets the user pick an industry from a two-level list and returns the choice as the activity
 * result. Industries live in a local ORMLite table; if it is empty, setJobData downloads the list
 * from the server, stores it, then shows the level-one rows. Tapping a level-one row loads the
 * level-two rows whose parentId equals its id into the second list, and tapping a level-two row
 * ends the activity with that row's id and name.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.IndustryCategoriesAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.Industry;
import com.soldetia.oka.http.RequestFactory;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description:行业类别
 */
@NoTitle
@Fullscreen
@EActivity
public class IndustryCategoriesActivity extends BaseActivity {
	@ViewById
	ListView lvone;
	@ViewById
	ListView lvtwo;
	IndustryCategoriesAdapter mLevelOneAdapter;
	IndustryCategoriesAdapter mLevelTwoAdapter;
	List<com.soldetia.oka.db.Industry> IndustryLevelOneList;
	List<com.soldetia.oka.db.Industry> IndustryLevelTwoList;
	com.soldetia.oka.db.Industry industry;
	/**
	 * The level-one row currently marked as chosen, kept so its flag can be cleared when another
	 * row is tapped.
	 */
	com.soldetia.oka.db.Industry lastChosenOne;
	@OrmLiteDao(helper = DataHelper.class, model = Industry.class)
	public RuntimeExceptionDao<Industry, Integer> IndustryDao;
	private String udata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_professional_category);
		initTitle("行业类别");
		mLevelOneAdapter = new IndustryCategoriesAdapter(this);
		mLevelTwoAdapter = new IndustryCategoriesAdapter(this);
		mLevelOneAdapter.setindustryDao(IndustryDao);
		// Reads every row only to test whether the table has any data; the list is then replaced
		// by the level-one query.
		IndustryLevelOneList = IndustryDao.queryForAll();
		if (IndustryLevelOneList.size() != 0) {
			try {
				IndustryLevelOneList = IndustryDao.queryBuilder().where().eq("level", 1).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mLevelOneAdapter.setData(IndustryLevelOneList);
			lvone.setAdapter(mLevelOneAdapter);
		} else {
			// An empty table means nothing is cached yet, so the list comes from the server.
			industry = new com.soldetia.oka.db.Industry();
			setJobData();
		}
	}

	@ItemClick
	public void lvoneItemClicked(com.soldetia.oka.db.Industry industry) {
		int pid = industry.getId();
		// Clearing the previous row's flag keeps at most one level-one row marked at a time.
		if (lastChosenOne != null) {
			lastChosenOne.isChosen = false;
		}
		industry.isChosen = true;
		lastChosenOne = industry;
		try {
			// Children are matched on level 2 and parentId equal to the tapped row's id, so a row
			// with id 5 shows the level-two rows whose parentId is 5.
			IndustryLevelTwoList = IndustryDao.queryBuilder().where().eq("level", 2).and().eq("parentId", pid).query();
			mLevelTwoAdapter.setData(IndustryLevelTwoList);
			lvtwo.setAdapter(mLevelTwoAdapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		lvtwo.setVisibility(View.VISIBLE);
		// Redraws the level-one rows so the changed isChosen flags show.
		mLevelOneAdapter.notifyDataSetChanged();
	}

	@ItemClick
	public void lvtwoItemClicked(com.soldetia.oka.db.Industry industry) {
		int id = industry.getId();
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("name", industry.getName());
		// The caller gets the level-two row's id and name in the result intent.
		setResult(RESULT_OK, intent);
		finish();
	}

	public void setJobData() {
		showLoading();
		RequestParams rParam = new RequestParams();
		// Sends no parameters, so the server returns the whole industry list.
		RequestFactory.post(RequestFactory.Host_SERVER + "getIndustryList.do", rParam, new JsonHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("bbb+" + resp);
				JSONArray Industry1 = JSON.parseObject(resp.toString()).getJSONArray("data");
				for (int i = 0; i < Industry1.size(); i++) {
					Industry item = JSON.toJavaObject(Industry1.getJSONObject(i), Industry.class);
					// createOrUpdate writes each row by its id, so a row that is already stored is
					// overwritten, not duplicated.
					IndustryDao.createOrUpdate(item);
				}
				try {
					// After storing, it reads back only level-one rows, the same query that
					// onCreate runs when the table already has data.
					IndustryLevelOneList = IndustryDao.queryBuilder().where().eq("level", 1).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				mLevelOneAdapter.setData(IndustryLevelOneList);
				lvone.setAdapter(mLevelOneAdapter);
				hideLoading();
			}

		});

	}

}
