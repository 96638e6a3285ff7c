/*
 * Loads the company evaluations of the stored user by posting the user id to
 * getUserCorpEvaluation.do, then shows each entry through CompanyToPositionAdapter. The adapter is
 * created at once but attached to the list only inside the success callback. Until a successful
 * response arrives the list has no adapter and shows nothing. No failure callback is overridden
 * here, so a failed request leaves the screen in that state.
 */
package com.soldetia.oka;

import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.CompanyToPositionAdapter;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作评价：当前用户所得的企业评价
 */
@EActivity(R.layout.activity_work_list)
@NoTitle
@Fullscreen
public class WorkListActivity extends BaseActivity {
	@ViewById
	ListView lv;
	CompanyToPositionAdapter mAdapter;

	@AfterViews
	public void init() {
		initTitle("工作评价");
		mAdapter = new CompanyToPositionAdapter(this);
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		RequestFactory.post(RequestFactory.Host_SERVER + "getUserCorpEvaluation.do", rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				try {
					// A response without "data" leaves the adapter empty, but it is still attached
					// below.
					if (resp.has("data")) {
						mAdapter.setData(resp.getJSONArray("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Attached after setData, so the first layout already has the rows. It is attached
				// even when parsing threw, in which case the list shows no rows.
				lv.setAdapter(mAdapter);
			}
		});
	}
}
