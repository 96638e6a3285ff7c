/*
 * Shows one company's profile and job list and lets the user favourite it. onCreate parses the
 * company JSON passed in the data extra and uses its id for two separate requests: getCorpInfo.do
 * fills the labels and avatar, and getCorpJobs.do fills the list through
 * CompanyAllpositionAdapter. Both replies call hideLoading, so the indicator goes away with
 * whichever comes back first. Tapping a job opens PositionDetailsActivity_ with that job's JSON,
 * and the menu button posts the same id to favCorp.do.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.adapter.CompanyAllpositionAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;
import com.soldetia.oka.util.ViewUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司详情
 */
@EActivity
@NoTitle
@Fullscreen
public class CompanyDetailsActivity extends BaseActivity {
	@Extra
	String data;
	@ViewById
	RelativeLayout title;
	@ViewById
	TextView menu,conpanyDetailsEmail,companyDeailsWWW,companyDetailsIndustry,companyDetailsName,companyDetailsSize,companyDetailsProperty,conpanyDetailsIntroduce,conpanyDetailsworkCity,conpanyDetailstel,conpanyDetailsContact,conpanyDetailsAddress,
			conpanyDetailsOka;
	@ViewById
	ListView lv;
	@ViewById
	ImageView avater;
	/**
	 * Parsed once in onCreate and read again by menu for the company id.
	 */
	JSONObject corpJson;
	CompanyAllpositionAdapter mAdapter;
	@OrmLiteDao(helper = DataHelper.class, model = Salary.class)
	public RuntimeExceptionDao<Salary, Integer> salaryDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_details);
		title.setVisibility(View.VISIBLE);
		initTitle("公司详情");
		avater.setVisibility(View.VISIBLE);
		menu.setText("收藏");
		mAdapter = new CompanyAllpositionAdapter(this);
		// The adapter is given the Salary DAO before any job data reaches it.
		mAdapter.setSalaryDao(salaryDao);
		// 获取上个页面传递过来的数据，并且解析
		try {
			corpJson = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLoading();
		//公司基本信息
		RequestParams rParam = new RequestParams();
		try {
			// The id goes out as "id" here, but as "corpId" for the job list and the favourite
			// request.
			rParam.put("id", corpJson.getInt("id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "getCorpInfo.do", rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject resp) {
						System.out.println("getCorpInfo==" + resp);
						hideLoading();
						try {
							// The avatar is loaded only when the field is present, from
							// SERVER_IMAGE_FOLDER plus the returned path, with the round display
							// options.
							if (resp.getJSONObject("data").has("avatar")) {
								ImageLoader.getInstance()	
			                    .displayImage(
										RequestFactory.SERVER_IMAGE_FOLDER + resp.getJSONObject("data").getString("avatar"), avater,
										MyApplication.roundDispOption);
							}
							// A missing field throws JSONException, which stops the filling at
							// that label; the labels after it keep their layout text.
							companyDetailsName.setText(resp.getJSONObject("data").getString("corpName"));
							conpanyDetailsOka.setText("O卡号 : "+resp.getJSONObject("data").getString("ocardNum"));
							companyDetailsIndustry.setText(resp.getJSONObject("data").getString("industry"));
							// size is an index into the companysize array: a size of 2 shows the
							// array's third entry.
							String[] companySize = GlobalVar.appContext.getResources().getStringArray(R.array.companysize);
                            companyDetailsSize.setText(companySize[resp.getJSONObject("data").getInt("size")]);
                            companyDetailsProperty.setText(resp.getJSONObject("data").getString("property"));
                            companyDeailsWWW.setText(resp.getJSONObject("data").getString("website"));
                            conpanyDetailsIntroduce.setText(resp.getJSONObject("data").getString("introduce"));
                            conpanyDetailsworkCity.setText("工作地点 : "+resp.getJSONObject("data").getString("city"));
                            conpanyDetailstel.setText("招聘热线 : "+resp.getJSONObject("data").getString("tel"));
                            conpanyDetailsEmail.setText("招聘邮箱 : "+resp.getJSONObject("data").getString("recruitEmail"));
                            conpanyDetailsContact.setText("联系人 : "+resp.getJSONObject("data").getString("contact"));
                            conpanyDetailsAddress.setText("公司地址 : "+resp.getJSONObject("data").getString("address"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		//公司职位列表
		RequestParams rParamtwo = new RequestParams();
		try {
			rParamtwo.put("corpId", corpJson.getInt("id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "getCorpJobs.do", rParamtwo,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject resp) {
						System.out.println("getCorpJobs==" + resp);
						// Also hides the loading indicator, since either request may finish last.
						hideLoading();
						try {
							mAdapter.setData(resp.getJSONArray("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The adapter is attached only once data has arrived, and the list height
						// is adjusted after it so the new rows are counted.
						lv.setAdapter(mAdapter);
						ViewUtils.adjustListViewHeight(lv);
					}
				});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is the job's JSON object; it is passed on as text under "data", the
                // same form this screen receives.
                JSONObject json = (JSONObject) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("data",json.toString());
                intent.setClass(CompanyDetailsActivity.this, PositionDetailsActivity_.class);
                startActivity(intent);
            }
        });
	}
	//点击收藏
	@Click
	public void menu() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		try {
			rParam.put("corpId", corpJson.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "favCorp.do", rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject resp) {
						System.out.println("favCorp=="+resp);
						try {
							// "ok" shows a fixed toast, "error" shows the server's msg, and other
							// codes show nothing.
							if (resp.getString("code").equals("ok")) {
								ToastUtil.toast("收藏企业成功");
							} else if (resp.getString("code").equals("error")) {
								ToastUtil.toast(resp.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

}
