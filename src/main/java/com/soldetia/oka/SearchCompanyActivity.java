/*
 * Lets the user search companies by keyword and open one of them. A click posts the typed keyword
 * to mobileSearchCorp.do, loads the reply's JSON "data" array into SearchCompanyAdapter and puts
 * the hit count in the title. Tapping a row sends that row's JSON, as the string extra "data", to
 * CompanyDetailsActivity_. The row listener is set in onCreate, but the adapter is attached to the
 * list only after the first reply arrives.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.SearchCompanyAdapter;
import com.soldetia.oka.http.RequestFactory;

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
public class SearchCompanyActivity extends BaseActivity{
	@ViewById
	TextView etKeyWord;
	@ViewById
	ListView lv;
	SearchCompanyAdapter mAdapter;
	JSONArray json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_company);
		initTitle("搜索企业");
		json = new JSONArray();
		mAdapter = new SearchCompanyAdapter(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast holds only if the adapter's getItem returns the row's JSONObject, and
				// the whole object is passed on as text.
				JSONObject json = (JSONObject) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("data", json.toString());
				intent.setClass(SearchCompanyActivity.this, CompanyDetailsActivity_.class);
				startActivity(intent);
			}
		});
	}
	@Click
	public void goSearchResult(){
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("keyword", etKeyWord.getText().toString());
		RequestFactory.post(RequestFactory.Host_SERVER + "mobileSearchCorp.do", rParam, new JsonHandler(){
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("mobileSearchCorp=="+resp);
				SearchCompanyActivity.this.hideLoading();
				try {
					json = resp.getJSONArray("data");
					// If the reply has no "data" array, the exception is only printed, the adapter
					// is still attached, and the title reports whatever count the adapter already
					// holds.
					mAdapter.setData(resp.getJSONArray("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv.setAdapter(mAdapter);
				initTitle("搜索结果" + mAdapter.getCount() + "条");
			}
		});
			
	}
}
