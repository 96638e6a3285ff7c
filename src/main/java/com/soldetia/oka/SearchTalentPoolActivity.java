/*
 * Searches the talent pool, but only after a membership check. A click posts the stored user id to
 * getIsVip.do and, unless the reply's code is "error", calls startSearch. startSearch posts the
 * keyword to searchUserLib.do, adding job class and industry when the filter panel is open and
 * set, and shows the "data" rows through SearchTalentPoolAdapter. The filter pickers return their
 * choice through onActivityResult under request codes 1 and 3. Tapping a row opens
 * WriteOkaActivity_ with the row JSON and a "WriteOka" extra of "TalentPool".
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.SearchTalentPoolAdapter;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
@Fullscreen
@NoTitle
public class SearchTalentPoolActivity extends BaseActivity {
	@ViewById
	EditText etKeyWord;
	@ViewById
	ListView lv;
	@ViewById
	LinearLayout moreSearch;
	@ViewById
	TextView jobClass,industry;
	@ViewById
	ImageView expand;

	SearchTalentPoolAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_talentpool);
		initTitle("人才库");
		mAdapter = new SearchTalentPoolAdapter(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the adapter's getItem returning the row's JSONObject.
				JSONObject json = (JSONObject) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("data", json.toString());
				intent.putExtra("WriteOka", "TalentPool");
				intent.setClass(SearchTalentPoolActivity.this, WriteOkaActivity_.class);
				startActivity(intent);
			}
		});
	}

	@Click
	public void goSearchResult() {
		RequestParams rParam = new RequestParams();
		// Concatenating with "" turns the id into a string, whatever type getUserId returns.
		rParam.put("userId", PreferencesUtil.getUserId() + "");
		RequestFactory.post(RequestFactory.Host_SERVER + "getIsVip.do",
				rParam, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// getString throws when "code" is absent; the exception is only
							// printed and the search does not start.
							if (response.getString("code").equals("error")) {
								ToastUtil.toast(response.getString("msg"));
							} else {
								startSearch();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	private void startSearch() {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("keyword", etKeyWord.getText().toString());
		// Filters count only while the panel is visible and the labels no longer show their "请选择…"
		// prompts, so a hidden panel keeps earlier choices out of the request.
		if (moreSearch.getVisibility() == View.VISIBLE) {
			if (!jobClass.getText().toString().equals("请选择职业")) {
				rParam.put("jobClass", jobClass.getText().toString());
			}
			if (!industry.getText().toString().equals("请选择行业")) {
				rParam.put("industry", industry.getText().toString());
			}
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "searchUserLib.do",
				rParam, new JsonHandler() {
					@Override
					public void onSuccess(int codes, Header[] header,
							JSONObject resp) {
						SearchTalentPoolActivity.this.hideLoading();
						try {
							// An error code only raises a toast; the reply is still read for
							// "data", and if that array is missing the adapter keeps its rows but
							// is still attached.
							if ("error".equals(resp.optString("code"))) {
								ToastUtil.toast(resp.optString("msg"));
							}
							JSONArray data = resp.getJSONArray("data");
							mAdapter.setData(data);
							if(data.length() == 0){
								ToastUtil.toast("抱歉，没有找到符合要求的人才");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lv.setAdapter(mAdapter);
					}
				});
	}

	@Click
	public void expand() {
		// Toggles the filter panel and its icon; hiding the panel does not clear the chosen
		// filters, which apply again once it is reopened.
		if (moreSearch.getVisibility() == View.VISIBLE) {
			expand.setImageResource(R.drawable.filter);
			moreSearch.setVisibility(View.GONE);
		} else {
			expand.setImageResource(R.drawable.filter_on);
			moreSearch.setVisibility(View.VISIBLE);
		}
	}

	@Click
	public void jobClass() {
		Intent intent = new Intent();
		intent.setClass(this, ProfessionalCategoryActivity_.class);
		intent.putExtra("isMulti", false);
		startActivityForResult(intent, 1);
	}

	@Click
	public void industry() {
		Intent intent = new Intent();
		intent.setClass(this, IndustryCategoriesActivity_.class);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the job class picker and 3 is the industry picker. Each result is
		// expected to carry a "name" extra, which replaces the label and so becomes the filter
		// value that startSearch sends.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				jobClass.setText(data.getExtras().getString("name"));
			} else if (requestCode == 3) {
				industry.setText(data.getExtras().getString("name"));
			}
		}
	}
}
