/*
 * Shows the current user's employer and company details and lets them start or end a shift, open a
 * position, rate the company and fill in a questionnaire. onCreate colors the shift buttons from a
 * saved state, then posts getMyCorpInfo.do. Its callback fills the position adapter and stores the
 * response's "data" object in json. The company tab, evaluation and questionnaire handlers read
 * json and do nothing while it is null. The two shift handlers post markWorkStatus.do and, on
 * success, recolor the buttons and save the state that onCreate reads next time.
 */
package com.soldetia.oka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.adapter.CompanyAllpositionAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;
import com.soldetia.oka.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
@NoTitle
@Fullscreen
public class MyCompanyDetailsActivity extends BaseActivity {

	/**
	 * Null until getMyCorpInfo.do succeeds and its "data" object parses. After that, the presence
	 * of "corpName" in it is what the click handlers treat as having an employer.
	 */
	JSONObject json;
	@OrmLiteDao(helper = DataHelper.class, model = Salary.class)
	public RuntimeExceptionDao<Salary, Integer> salaryDao;

	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	@ViewById
	ListView lv;

	@ViewById
	ImageView avater;
	@ViewById
	TextView companyName, companyOka, gotowork, afterwork, region,
			positionsokaNum, position, Inthetime, department, companyDetailsName,
			conpanyDetailsOka;

	@ViewById
	LinearLayout employerDetailLayout, companyDetailsLayout;
	@ViewById
	TextView goEmployerDetails, goCompanyDetails;

	@ViewById
	TextView companyDetailsIndustry;// 行业
	@ViewById
	TextView companyDetailsSize;// 规模
	@ViewById
	TextView companyDetailsProperty;// 性质
	@ViewById
	TextView companyDeailsWWW;// 网址
	@ViewById
	TextView conpanyDetailsIntroduce;// 公司简介
	@ViewById
	TextView conpanyDetailsworkCity;// 工作地点
	@ViewById
	TextView conpanyDetailstel;// 招聘热线
	@ViewById
	TextView conpanyDetailsEmail;// 招聘邮箱
	@ViewById
	TextView conpanyDetailsContact;// 联系人
	@ViewById
	TextView conpanyDetailsAddress;// 联系地址

	CompanyAllpositionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view fields below are only usable once the layout is set, so this call must come
		// before any of them is touched.
		setContentView(R.layout.activity_my_employer);
		initTitle("我的雇主");
		mAdapter = new CompanyAllpositionAdapter(this);
		mAdapter.setSalaryDao(salaryDao);
		// Restores the shift buttons from the saved state: 1 highlights gotowork in yellow and 0
		// highlights afterwork. Any other value leaves both as the layout draws them.
		if (PreferencesUtil.getShanBan() == 1) {
			afterwork.setBackgroundResource(R.drawable.white);
			afterwork.setTextColor(Color.BLACK);
			gotowork.setTextColor(Color.WHITE);
			gotowork.setBackgroundResource(R.drawable.yello);
		} else if (PreferencesUtil.getShanBan() == 0) {
			afterwork.setBackgroundResource(R.drawable.yello);
			afterwork.setTextColor(Color.WHITE);
			gotowork.setTextColor(Color.BLACK);
			gotowork.setBackgroundResource(R.drawable.white);
		}

		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("id", PreferencesUtil.getUserId());
		RequestFactory.post(RequestFactory.Host_SERVER + "getMyCorpInfo.do", rParam,
				new JsonHandler() {
					@Override
					public void onSuccess(int codes, Header[] header,
							JSONObject resp) {

						System.out.println("getMyCorpInfo==" + resp);
						hideLoading();
						// A JSONException at any step skips the rest of this block, so later
						// fields stay at their layout text. The adapter is still attached after
						// the catch.
						try {
							// jobList is optional; when it is absent the adapter keeps whatever
							// data it was created with.
							if (resp.getJSONObject("data")
									.has("jobList"))
								mAdapter.setData(resp
										.getJSONObject("data")
										.getJSONArray("jobList"));
							json = resp.getJSONObject("data");
							// Employer views are shown and filled only when corpName is present.
							// Otherwise json is still stored but the handlers below toast that
							// there is no employer.
							if (json.has("corpName")) {
								avater.setVisibility(View.VISIBLE);
								AvatarManager.setHttpAvatar(avater,
										json.getString("avatar"));
								gotowork.setVisibility(View.VISIBLE);
								afterwork.setVisibility(View.VISIBLE);
								companyName.setText(json
										.getString("corpName"));
								companyOka.setText("O卡号 : "
										+ json.getString("ocardNum"));
								SimpleDateFormat sdf1 = new SimpleDateFormat(
										"yyyy-MM-dd");
								// ocardDate is read as epoch milliseconds and shown as a day; for
								// example 0 formats as 1970-01-01 in the device time zone. The
								// same string fills both region and Inthetime.
								String str = sdf1.format(new Date(json
										.getLong("ocardDate")));
								region.setText("我的O卡管理状态 : 于"
												+ str + "被托管");
								positionsokaNum.setText(json.getString("userOcardNum"));
								position.setText(json.getString("job"));
								Inthetime.setText(str);
								department.setText(json.getString("deptName"));

								// 以下是公司详情部分数据
								JSONObject compJson = resp
										.getJSONObject("data");
								companyDetailsName.setText(compJson.getString("corpName"));
								conpanyDetailsOka.setText("O卡号 : "+compJson.getString("ocardNum"));
								if (compJson.has("industry"))
									companyDetailsIndustry.setText(compJson
											.getString("industry"));
								// The server's size is used as an index into this array; for
								// example size 2 shows the array's third entry.
								String[] companySize = GlobalVar.appContext
										.getResources().getStringArray(
												R.array.companysize);
								if (compJson.has("size"))
									companyDetailsSize.setText(companySize[resp
											.getJSONObject("data")
											.getInt("size")]);
								if (compJson.has("property"))
									companyDetailsProperty.setText(resp
											.getJSONObject("data").getString(
													"property"));
								if (compJson.has("website"))
									companyDeailsWWW.setText(resp
											.getJSONObject("data").getString(
													"website"));
								if (compJson.has("introduce"))
									conpanyDetailsIntroduce.setText(compJson
											.getString("introduce"));
								if (compJson.has("city"))
									conpanyDetailsworkCity.setText("工作地点 : "
											+ resp.getJSONObject("data")
													.getString("city"));
								if (compJson.has("tel"))
									conpanyDetailstel.setText("招聘热线 : "
											+ resp.getJSONObject("data")
													.getString("tel"));
								if (compJson.has("recruitEmail"))
									conpanyDetailsEmail.setText("招聘邮箱 : "
											+ resp.getJSONObject("data")
													.getString("recruitEmail"));
								if (compJson.has("contact"))
									conpanyDetailsContact.setText("联系人 : "
											+ resp.getJSONObject("data")
													.getString("contact"));
								if (compJson.has("address"))
									conpanyDetailsAddress.setText("公司地址 : "
											+ resp.getJSONObject("data")
													.getString("address"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Placed after the try/catch so the list is attached even when parsing
						// stops partway. The height adjustment follows the adapter so it measures
						// the rows just set.
						lv.setAdapter(mAdapter);
						ViewUtils.adjustListViewHeight(lv);
					}
				});
		// Registered before any data arrives; rows exist only after the response fills the
		// adapter. Each item is a JSONObject and is passed on as a string under "data".
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject json = (JSONObject) parent
						.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.putExtra("data", json.toString());
				intent.setClass(MyCompanyDetailsActivity.this,
						PositionDetailsActivity_.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the employer tab and swaps the highlight background and blue/gray text between the two
	 * tab labels. Unlike the company tab, it does not depend on json, so it works before data
	 * loads.
	 */
	@Click
	public void goEmployerDetails() {
		employerDetailLayout.setVisibility(View.VISIBLE);
		companyDetailsLayout.setVisibility(View.GONE);
		goEmployerDetails.setBackgroundResource(R.drawable.job_header_hover);
		goEmployerDetails.setTextColor(getResources().getColor(R.color.text_blue));
		goCompanyDetails.setTextColor(getResources().getColor(R.color.text_gray));
		goCompanyDetails.setBackgroundDrawable(null);
	}

	/**
	 * Mirror of goEmployerDetails, allowed only once json holds an employer.
	 */
	@Click
	public void goCompanyDetails() {
		if (json == null)
			return;
		if (json.has("corpName")) {
			employerDetailLayout.setVisibility(View.GONE);
			companyDetailsLayout.setVisibility(View.VISIBLE);
			goEmployerDetails.setBackgroundDrawable(null);
			goCompanyDetails
					.setBackgroundResource(R.drawable.job_header_hover);
			goEmployerDetails.setTextColor(getResources().getColor(R.color.text_gray));
			goCompanyDetails
					.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			ToastUtil.toast("您没有雇主！");
		}
	}

	// 企业评价
	@Click
	public void qiyepinjia() {
		if (json == null)
			return;
		if (json.has("corpName")) {
			// Passes the whole "data" object as a string, as the position rows do.
			Intent intent = new Intent();
			intent.putExtra("data", json.toString());
			intent.setClass(this, BusinessValuationActivity_.class);
			startActivity(intent);
		} else {
			ToastUtil.toast("您没有雇主！");
		}
	}

	// 问卷调查
	@Click
	public void wenjuandiaocha() {
		if (json == null)
			return;
		if (json.has("corpName")) {
			Intent intent = new Intent(this, WebAppActivity_.class);
			intent.putExtra("titleVal", "问卷调查");
			// The corpId in the URL comes from the locally stored User row for the current user id
			// (beCorpId), not from the server response in json.
			intent.putExtra("url", RequestFactory.Host_SERVER + "wzrk.html?corpId="
					+ userDao.queryForId(PreferencesUtil
							.getUserId()).beCorpId + "&userId="
					+ PreferencesUtil.getUserId());
			startActivity(intent);
		} else {
			ToastUtil.toast("您没有雇主！");
		}
	}

	/**
	 * After confirmation, posts workStatus 2. Only onSuccess highlights afterwork and saves 0, so
	 * the server's 2 is stored locally as 0, the value onCreate maps to this look.
	 */
	@Click
	public void afterwork() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确定要下班吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoading();
						RequestParams rParam = new RequestParams();
						rParam.put("userId", PreferencesUtil.getUserId());
						rParam.put("workStatus", 2);
						RequestFactory.post(RequestFactory.Host_SERVER + "markWorkStatus.do", rParam,
								new JsonHandler() {
									@Override
									public void onSuccess(int codes,
											Header[] header, JSONObject resp) {
										System.out.println("markWorkStatus=="
												+ resp);
										hideLoading();
										ToastUtil.toast("下班成功！");
										afterwork
												.setBackgroundResource(R.drawable.yello);
										gotowork
												.setBackgroundResource(R.drawable.white);
										afterwork.setTextColor(Color.WHITE);
										gotowork.setTextColor(Color.BLACK);
										PreferencesUtil.saveShanBan(0);
									}
								});
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Same flow as afterwork, with workStatus 1 sent and 1 saved, which onCreate maps to gotowork
	 * highlighted.
	 */
	@Click
	public void gotowork() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确定要开始上班吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoading();
						RequestParams rParam = new RequestParams();
						rParam.put("userId", PreferencesUtil.getUserId());
						rParam.put("workStatus", 1);
						RequestFactory.post(RequestFactory.Host_SERVER + "markWorkStatus.do", rParam,
								new JsonHandler() {
									@Override
									public void onSuccess(int codes,
											Header[] header, JSONObject resp) {

										System.out.println("markWorkStatus=="
												+ resp);
										hideLoading();
										ToastUtil.toast("上班成功！");

										afterwork
												.setBackgroundResource(R.drawable.white);
										afterwork.setTextColor(Color.BLACK);
										gotowork.setTextColor(Color.WHITE);
										gotowork
												.setBackgroundResource(R.drawable.yello);
										PreferencesUtil.saveShanBan(1);
									}
								});
					}
				}).setNegativeButton("取消", null).create().show();
	}

}
