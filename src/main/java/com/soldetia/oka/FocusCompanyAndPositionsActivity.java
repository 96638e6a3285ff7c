/*
 * Shows the signed-in user's saved companies, positions and résumés as three tabs that share one
 * ListView. onCreate builds one adapter per tab and starts three server requests, each filling its
 * own adapter when the reply arrives. The tab click handlers swap the adapter on the list and set
 * isPositions, which the item-click listener reads to pick the screen that opens. Only the company
 * reply attaches its adapter to the list by itself, and only while the company tab is active; the
 * other tabs show their data once they are chosen.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.FocusCompanyAdapter;
import com.soldetia.oka.adapter.FocusJianLiAdapter;
import com.soldetia.oka.adapter.FocusPositionsAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的收藏-企业和职位界面
 */
@NoTitle
@Fullscreen
@EActivity
public class FocusCompanyAndPositionsActivity extends BaseActivity {

	@ViewById
	ListView lv;
	@ViewById
	TextView goFocusCompany;
	@ViewById
	TextView goFocusPosition;
	@ViewById
	TextView goFocusJianLi;

	/**
	 * One adapter per tab, each created once in onCreate and kept for the activity's lifetime, so
	 * switching tabs reuses data already loaded.
	 */
	FocusCompanyAdapter mCorpListAdapter;
	FocusPositionsAdapter mJobListAdapter;
	FocusJianLiAdapter mjianliAdapter;

	int nowFocus = 0;
	/**
	 * Current tab: 1 is companies, 2 is positions, 3 is résumés. It starts at 1, so the company
	 * list is what appears first.
	 */
	int isPositions = 1;

	/**
	 * Filled in by the annotation framework before onCreate's body runs, which is why it can be
	 * handed to the position adapter there.
	 */
	@OrmLiteDao(helper = DataHelper.class, model = Salary.class)
	public RuntimeExceptionDao<Salary, Integer> salaryDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_company);
		initTitle("我的收藏");

		mJobListAdapter = new FocusPositionsAdapter(this, this);
		mCorpListAdapter = new FocusCompanyAdapter(this, this);
		mjianliAdapter = new FocusJianLiAdapter(this, this);
		// Only the position adapter gets the salary DAO.
		mJobListAdapter.setSalaryDao(salaryDao);

		// All three requests start together and can finish in any order; each one only writes to
		// its own adapter.
		refreshData();
		refreshJobData();
		refreshJianLiData();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List rows are raw JSON objects, sent on as a string in the "data" extra for the
				// next screen to parse.
				JSONObject json = (JSONObject) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("data", json.toString());
				// The target screen follows the active tab, so a tap opens company details on tab
				// 1, position details on tab 2 and the résumé screen on tab 3.
				if (isPositions == 1) {
					intent.setClass(FocusCompanyAndPositionsActivity.this, CompanyDetailsActivity_.class);
				} else if (isPositions == 2) {
					intent.setClass(FocusCompanyAndPositionsActivity.this, PositionDetailsActivity_.class);
				}else if (isPositions == 3) {
					// The extra tells the résumé screen it was opened from the saved list.
					intent.putExtra("WriteOka","FoucsJianLi");
					intent.setClass(FocusCompanyAndPositionsActivity.this, WriteOkaActivity_.class);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Each tab handler sets its own label to the highlighted colour and background, clears the
	 * other two, then puts its adapter on the list and records the tab.
	 */
	@Click
	public void goFocusCompany() {
		goFocusCompany.setTextColor(getResources().getColor(R.color.text_blue));
		goFocusCompany.setBackgroundResource(R.drawable.job_header_hover);

		goFocusPosition.setTextColor(getResources().getColor(R.color.text_gray));
		goFocusPosition.setBackgroundDrawable(null);
		goFocusJianLi.setTextColor(getResources().getColor(R.color.text_gray));
		goFocusJianLi.setBackgroundDrawable(null);
		lv.setAdapter(mCorpListAdapter);
		isPositions = 1;
	}

	@Click
	public void goFocusPosition() {
		goFocusCompany.setBackgroundDrawable(null);
		goFocusCompany.setTextColor(getResources().getColor(R.color.text_gray));
		goFocusPosition.setBackgroundResource(R.drawable.job_header_hover);

		goFocusPosition.setTextColor(getResources().getColor(R.color.text_blue));
		goFocusJianLi.setTextColor(getResources().getColor(R.color.text_gray));
		goFocusJianLi.setBackgroundDrawable(null);
		lv.setAdapter(mJobListAdapter);
		isPositions = 2;

	}

	@Click
	public void goFocusJianLi() {
		goFocusJianLi.setBackgroundResource(R.drawable.job_header_hover);
		goFocusJianLi.setTextColor(getResources().getColor(R.color.text_blue));
		goFocusCompany.setBackgroundDrawable(null);
		goFocusCompany.setTextColor(getResources().getColor(R.color.text_gray));
		goFocusPosition.setTextColor(getResources().getColor(R.color.text_gray));
		goFocusPosition.setBackgroundDrawable(null);
		lv.setAdapter(mjianliAdapter);
		isPositions = 3;

	}

	// 收藏的公司
	public void refreshData() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		// The user id comes from stored preferences, so the list is that user's saved companies.
		RequestFactory.post(RequestFactory.Host_SERVER + "getFavCorpList.do", rParam, new JsonHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("getFavCorpList==" + resp);
				try {
					// If the reply has no "data" array, the exception is caught and the adapter
					// keeps what it had.
					mCorpListAdapter.setData(resp.getJSONArray("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Attaches the adapter only while the company tab is active, so a late reply
				// cannot replace another tab's list.
				if (isPositions == 1) {
					lv.setAdapter(mCorpListAdapter);
				}
			}
		});
	}

	// 收藏的职位
	public void refreshJobData() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		RequestFactory.post(RequestFactory.Host_SERVER + "getFavJobList.do", rParam, new JsonHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("getFavJobList==" + resp);
				try {
					// The positions list is filled but not attached here; goFocusPosition attaches
					// it when the user opens that tab.
					mJobListAdapter.setData(resp.getJSONArray("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads saved résumés in the same way; they are shown once the résumé tab is chosen.
	 */
	public void refreshJianLiData() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		RequestFactory.post(RequestFactory.Host_SERVER + "getMyFavUserList.do", rParam, new JsonHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("getMyFavUserList==" + resp);
				try {
					mjianliAdapter.setData(resp.getJSONArray("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
