/*
 * Lists the user's evaluations of their employer and allows a new one at most once every 30 days.
 * Each onResume posts to getUserEvalList.do. The last returned entry's indate sets the countdown t
 * and the canAdd flag. The menu button then either opens ProbationPeriodEvaluationActivity_ with
 * the data extra or toasts the days remaining. The data extra must be JSON text; it is parsed in
 * onCreate and passed on unchanged.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.ProbationPeriodEvaluationAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
@NoTitle
@Fullscreen
public class BusinessValuationActivity extends BaseActivity {
	@ViewById
	TextView timeLine, menu;
	@ViewById ListView lv;
	int t;
	ProbationPeriodEvaluationAdapter mAdapter;
	/**
	 * Stays false until a reply arrives, so a tap before then shows the countdown toast with t
	 * still 0.
	 */
	boolean canAdd = false;
	
	@Extra String data;
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	JSONObject json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_valuation);
		initTitle("个人对企业评价");
		menu.setText("添加评价");
		menu.setTextColor(Color.WHITE);
		mAdapter = new ProbationPeriodEvaluationAdapter(this);
		try {
			// On a parse failure json stays null.
			json = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
	
	@Click
	public void menu(){
		if(canAdd){
			Intent intent = new Intent();
			intent.putExtra("data", json.toString());
			intent.setClass(this, ProbationPeriodEvaluationActivity_.class);
			startActivity(intent);
		} else {
			ToastUtil.toast("距离下一次评价还有" + t + "天");
		}
	}
	
	public void InitBusinessValuationActivity() {
		getSysBusinessValuationActivity();
	}

	public void getSysBusinessValuationActivity() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		RequestFactory.post(RequestFactory.Host_SERVER + "getUserEvalList.do", rParam, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				try {
					JSONArray array = resp.getJSONArray("data");
					mAdapter.setData(resp.getJSONArray("data"));
					if(array.length() > 0){
						// Takes the last array element as the latest evaluation; indate is in
						// milliseconds.
						long indate = array.getJSONObject(array.length() - 1).getLong("indate");
						// days left of the 30-day interval since the last evaluation
						t = (int) (30 - (System.currentTimeMillis() - indate) / 1000 / 3600 / 24);
						if(t > 0){
							timeLine.setVisibility(View.VISIBLE);
							timeLine.setText("距离下一次评价还有" + t + "天");
							canAdd = false;
						} else {
							canAdd = true;
						}
					} else {
						// An empty list means the user has never evaluated, so adding is allowed
						// at once.
						canAdd = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is attached after every reply, even when parsing stopped partway.
				lv.setAdapter(mAdapter);
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on each resume, so returning from the evaluation screen reloads the list and the
		// countdown.
		InitBusinessValuationActivity();
		super.onResume();
	}
}
