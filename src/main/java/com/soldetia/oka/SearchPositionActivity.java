/*
 * Runs a job search as soon as the screen opens, using the filters passed in as extras, and lets
 * the user re-sort the results by four columns. onCreate builds the searchJob.do request and
 * copies the reply's "data" array into arrayJsonObjects, which it hands to SearchPositionsAdapter;
 * that adapter also gets the Salary DAO. Each header click flips that header's own tag between
 * descending and ascending, calls sortData and resets the other three header icons. Row taps read
 * arrayJsonObjects by position and open PositionDetailsActivity_ with that row's JSON.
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
import com.soldetia.oka.adapter.SearchPositionsAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.http.RequestFactory;

import java.util.Arrays;
import java.util.Comparator;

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
@Fullscreen
@NoTitle
public class SearchPositionActivity extends BaseActivity{
	@ViewById
	TextView 发布时间;
	@ViewById
	TextView 公司评分;
	@ViewById
	TextView 公司规模;
	@ViewById
	TextView 薪酬水平;
	@ViewById
	ListView lv;
	SearchPositionsAdapter mAdapter;
	@Extra
	String edSearch,jobType,tvZhiYeLeiBie,tvIndustryCategories,tvWorkPlace;
	/**
	 * Starts as an empty array, so a sort or tap before the reply arrives works on no rows; each
	 * reply replaces it rather than appending to it.
	 */
	JSONObject[] arrayJsonObjects = new JSONObject[0];
	@OrmLiteDao(helper = DataHelper.class, model = Salary.class)
	public RuntimeExceptionDao<Salary, Integer> salaryDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_position);
		mAdapter = new SearchPositionsAdapter(this);
		mAdapter.setSalaryDao(salaryDao);
		// The count stays at zero until the reply handler sets the title again.
		initTitle("搜索结果0条");
		showLoading();
		RequestParams rParam = new RequestParams();
		// Empty filter extras are left out of the request, and jobType is left out when it equals
		// the "不限" option; city is always sent, even when empty.
		if(!edSearch.equals("")){
			rParam.put("keyword", edSearch);
		}
		if(!tvZhiYeLeiBie.equals("")){
			rParam.put("jobClass", tvZhiYeLeiBie);
		}
		if(!tvIndustryCategories.equals("")){
			rParam.put("industry", tvIndustryCategories);
		}
		if(!jobType.equals("不限")){
			rParam.put("jobType", jobType);
		}
		rParam.put("city", tvWorkPlace);
		RequestFactory.post(RequestFactory.Host_SERVER + "searchJob.do", rParam, new JsonHandler(){
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("searchJob=="+resp);
				SearchPositionActivity.this.hideLoading();
				try {
					JSONArray jsonArrayto = resp.getJSONArray("data");
					// The rows are copied into a plain array so that Arrays.sort in sortData can
					// reorder them.
					arrayJsonObjects = new JSONObject[jsonArrayto.length()];
					for(int i=0; i<jsonArrayto.length(); i++){
						JSONObject json = jsonArrayto.getJSONObject(i);
						arrayJsonObjects[i] = json;
					}
					mAdapter.setData(arrayJsonObjects);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv.setAdapter(mAdapter);
				initTitle("搜索结果" + mAdapter.getCount() + "条");
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Indexes the field array rather than the adapter, so after a sort the tapped
				// position must match arrayJsonObjects' current order.
				intent.putExtra("data", arrayJsonObjects[position].toString());
				intent.setClass(SearchPositionActivity.this, PositionDetailsActivity_.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * When the tag is null, the click sorts descending (largest salary first), shows the upanddown
	 * icon and sets the tag to true; the next click sorts ascending, shows the up icon and clears
	 * the tag. The other headers only get the down icon and their tags are left alone, so each one
	 * keeps its own toggle position.
	 */
	@Click
	public void 薪酬水平(){
		if (薪酬水平.getTag() == null) {
			sortData("salary", true);
			薪酬水平.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upanddown, 0);
			薪酬水平.setTag(true);
		} else {
			sortData("salary", false);
			薪酬水平.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
			薪酬水平.setTag(null);
		}
		发布时间.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		公司评分.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		公司规模.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
	}
	
	/**
	 * Uses the same toggle as 薪酬水平, on the "indate" field read as a long.
	 */
	@Click
	public void 发布时间(){
		if (发布时间.getTag() == null) {
			sortData("indate", true);
			发布时间.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upanddown, 0);
			发布时间.setTag(true);
		} else {
			sortData("indate", false);
			发布时间.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
			发布时间.setTag(null);
		}
		公司评分.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		公司规模.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		薪酬水平.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
	}
	
	/**
	 * Uses the same toggle on the "evaluation" field, read as an int.
	 */
	@Click
	public void 公司评分(){
		if (公司评分.getTag() == null) {
			sortData("evaluation", true);
			公司评分.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upanddown, 0);
			公司评分.setTag(true);
		} else {
			sortData("evaluation", false);
			公司评分.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
			公司评分.setTag(null);
		}
		公司规模.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		薪酬水平.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		发布时间.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
	}
	
	/**
	 * Uses the same toggle on the "size" field, read as a long.
	 */
	@Click
	public void 公司规模(){
		if (公司规模.getTag() == null) {
			公司规模.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upanddown, 0);
			sortData("size", true);
			公司规模.setTag(true);
		} else {
			sortData("size", false);
			公司规模.setTag(null);
			公司规模.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
		}
		公司评分.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		薪酬水平.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
		发布时间.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
	}
	
	/**
	 * Sorts arrayJsonObjects in place by one numeric field, then asks the adapter to redraw. With
	 * isUp true, larger values come first: for salaries 5000 and 3000, compare(5000, 3000) returns
	 * -1, so 5000 goes ahead; with isUp false the signs flip and 3000 leads.
	 */
	private void sortData(final String field,final boolean isUp) {
		Arrays.sort(arrayJsonObjects, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject first, JSONObject second) {
				// A missing or non-numeric field throws JSONException, which is printed, and the
				// pair is treated as equal; an unknown field name also falls through to 0, so the
				// stable object sort leaves the order unchanged.
				try {
					if("salary".equals(field)){
						int s1= first.getInt(field);
						int s2 = second.getInt(field);
						if(s1 == s2){
							return 0;
						}
						if(s1 > s2){
							return isUp ? -1 : 1 ;
						}else{
							return isUp ? 1 : -1 ;
						}
					}else if("indate".equals(field)){
						// Boxed Longs are compared with equals, because == on Long compares
						// references for values outside the small cached range.
						Long s1= first.getLong(field);
						Long s2 = second.getLong(field);
						if(s1.equals(s2)){
							return 0;
						}
						if(s1 > s2){
							return isUp ? -1 : 1 ;
						}else{
							return isUp ? 1 : -1 ;
						}
					}else if("evaluation".equals(field)){
						int s1= first.getInt(field);
						int s2 = second.getInt(field);
						if(s1 == s2){
							return 0;
						}
						if(s1 > s2){
							return isUp ? -1 : 1 ;
						}else{
							return isUp ? 1 : -1 ;
						}
					}else if("size".equals(field)){
						Long s1= first.getLong(field);
						Long s2 = second.getLong(field);
						if(s1.equals(s2)){
							return 0;
						}
						if(s1 > s2){
							return isUp ? -1 : 1 ;
						}else{
							return isUp ? 1 : -1 ;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return 0;
			}
		});
		mAdapter.notifyDataSetChanged();
	}
}
