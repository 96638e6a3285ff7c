/*
 * Shows one job posting, passed in as a JSON string extra, and the company that offers it.
 * onCreate fills the position tab from that JSON and from the local salary table, then sends two
 * asynchronous posts: one for the company profile, which fills the company tab, and one for the
 * company's other jobs, which fills the list. The parsed job JSON is kept in a field so the click
 * handlers can later read its "id" and "corpId". The two header tabs switch which layout is
 * visible, and the menu button uses that visibility to decide whether to favourite the job or the
 * company.
 */
package com.soldetia.oka;

import android.content.Intent;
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
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;
import com.soldetia.oka.util.ViewUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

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

@Fullscreen
@NoTitle
@EActivity
public class PositionDetailsActivity extends BaseActivity {

	@ViewById
	TextView menu;
	@ViewById
	View goRecord;
	@ViewById
	LinearLayout positionDetailsLayout,companyDetailsLayout;
	@ViewById
	TextView goPositionDetails,goCompanyDetails;
	@Extra
	String data;
	/**
	 * json holds the job passed in through data; corpJson starts empty in onCreate and is replaced
	 * by the "data" object of the company-info response.
	 */
	JSONObject json,corpJson;
	@ViewById
	ListView lv;
	@ViewById
	TextView jobname, companyname, wage, region, degree, releasetime,
	workExp, num,workCity,companyContact,companyEmail,conpanyPhone,companyAddress;
	@ViewById
	TextView tvResponsibility,tvJobtype,tvRequirement;
	@ViewById
	TextView companyDetailsName,conpanyDetailsOka,companyDetailsIndustry
	,companyDetailsSize,companyDetailsProperty,companyDeailsWWW,conpanyDetailsIntroduce
	,conpanyDetailsworkCity,conpanyDetailstel,conpanyDetailsEmail,conpanyDetailsContact,conpanyDetailsAddress;
	/**
	 * Adapter for the company's other jobs; it gets the salary DAO in onCreate, before any data
	 * arrives.
	 */
	CompanyAllpositionAdapter mAdapter;
	@OrmLiteDao(helper = DataHelper.class, model = Salary.class)
	public RuntimeExceptionDao<Salary, Integer> salaryDao;
	@ViewById
	ImageView avater,levelStart;
	/**
	 * Indexed directly by the job's "evaluation" value, so that value must fall in 0–10 to pick
	 * one of these eleven drawables.
	 */
	int[] starRes = {R.drawable.zero,R.drawable.one,R.drawable.two,R.drawable.three,R.drawable.four,R.drawable.five,R.drawable.six,R.drawable.seven,R.drawable.eight,R.drawable.nine,R.drawable.ten};
	
	/**
	 * When true, onCreate hides goRecord; list clicks open new instances without this extra, so it
	 * stays false there.
	 */
	@Extra
	boolean hasRob=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_details);
		initTitle("职位详情");
		menu.setVisibility(View.VISIBLE);
		menu.setText("收藏");
		mAdapter = new CompanyAllpositionAdapter(this);
		mAdapter.setSalaryDao(salaryDao);
			// Every getString/getInt below throws JSONException on a missing key, so one absent
			// field skips all the fields after it.
			try {
				json = new JSONObject(data);
				corpJson=new JSONObject();
				jobname.setText(json.getString("title"));
				companyname.setText(json.getString("corpName"));
				List<Salary> salaryList = null;
				// The job's "salary" field is a Salary row id, and only the first matching row is
				// used.
				try {
					salaryList = salaryDao.queryBuilder().where()
							.eq("id", json.getInt("salary")).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Salary salary = salaryList.get(0);
				// Any salary name except 面议 gets 元 appended; 面议 is shown unchanged.
				if(!salary.getName().equals("面议")){
					wage.setText(salary.getName()+"元");
				}else{
					wage.setText(salary.getName());
				}
				region.setText(json.getString("city"));
				degree.setText(json.getString("education"));
				// "indate" is read as epoch milliseconds and shown as a yyyy-MM-dd date in the
				// device's default time zone.
				Date dt = new Date(json.getLong("indate"));
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				String str = sdf1.format(dt);
				releasetime.setText(str);
				String[] workExps = GlobalVar.appContext.getResources().getStringArray(
						R.array.workexp);
				// "workYear" is an index into the workexp string array, not a count of years.
				workExp.setText(workExps[json.getInt("workYear")]);
				num.setText(json.getString("num"));
				tvRequirement.setText(json.getString("requirement"));
				tvResponsibility.setText(json.getString("responsibility"));
				tvJobtype.setText(json.getString("jobType"));
				
				int evl = json.getInt("evaluation");
				levelStart.setBackgroundResource(starRes[evl]);
				
			} catch (JSONException e) {
				e.printStackTrace();
		}
			
			if(hasRob){
				goRecord.setVisibility(View.INVISIBLE);
			}
			// company info request
			RequestParams rParam = new RequestParams();
			// If the job JSON failed to parse, json may be null here; the request is still sent.
			try {
				rParam.put("id", json.getInt("corpId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The company-info request fills both the contact lines on the position tab and the
			// full company tab from the same response.
			RequestFactory.post(RequestFactory.Host_SERVER + "getCorpInfo.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								JSONObject resp) {
							System.out.println("getCorpInfo==" + resp);
							try {
								corpJson = resp.getJSONObject("data");
								workCity.setText("工作地点 : "+corpJson.getString("city"));
								conpanyPhone.setText("招聘热线 : "+corpJson.getString("tel"));
								companyEmail.setText("招聘邮箱 : "+corpJson.getString("recruitEmail"));
								companyContact.setText("联系人 : "+corpJson.getString("contact"));
								companyAddress.setText("公司地址 : "+corpJson.getString("address"));
								companyDetailsName.setText(corpJson.getString("corpName"));
								conpanyDetailsOka.setText("O卡号 : "+corpJson.getString("ocardNum"));
								companyDetailsIndustry.setText(corpJson.getString("industry"));
								String[] companySize = GlobalVar.appContext.getResources().getStringArray(R.array.companysize);
								// "size" is an index into the companysize string array.
								companyDetailsSize.setText(companySize[resp.getJSONObject("data").getInt("size")]);
								companyDetailsProperty.setText(corpJson.getString("property"));
								companyDeailsWWW.setText(corpJson.getString("website"));
								conpanyDetailsIntroduce.setText(corpJson.getString("introduce"));
								conpanyDetailsworkCity.setText("工作地点 : "+corpJson.getString("city"));
								conpanyDetailstel.setText("招聘热线 : "+corpJson.getString("tel"));
								conpanyDetailsEmail.setText("招聘邮箱 : "+corpJson.getString("recruitEmail"));
								conpanyDetailsContact.setText("联系人 : "+corpJson.getString("contact"));
								conpanyDetailsAddress.setText("公司地址 : "+corpJson.getString("address"));
								avater.setVisibility(View.VISIBLE);
								// The avatar view is made visible only after the profile arrives,
								// and the image is loaded from the "avatar" URL.
								AvatarManager.setHttpAvatar(avater, corpJson.getString("avatar"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							hideLoading();
						}
					});
			// company jobs request
			RequestParams rParamtwo = new RequestParams();
			try {
				rParamtwo.put("corpId", json.getInt("corpId"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The jobs request runs alongside the company-info request; each callback calls
			// hideLoading, whichever finishes first.
			RequestFactory.post(RequestFactory.Host_SERVER + "getCorpJobs.do", rParamtwo,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								JSONObject resp) {
							System.out.println("getCorpJobs==" + resp);
							hideLoading();
							try {
								mAdapter.setData(resp.getJSONArray("data"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The adapter is attached only after its data is set, and
							// adjustListViewHeight runs afterwards so it works on the filled list.
							lv.setAdapter(mAdapter);

							ViewUtils.adjustListViewHeight(lv);
						}
					});
			
			// Each list item is a JSONObject in the same shape as this screen's data extra, so it
			// can be passed straight back into this activity.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JSONObject json = (JSONObject)parent.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("data", json.toString());
					// The generated PositionDetailsActivity_ subclass is the class that reads
					// @Extra values, so the intent must target it and not this class.
					intent.setClass(PositionDetailsActivity.this, PositionDetailsActivity_.class);
					startActivity(intent);
				}
				
			});
	}
	
	
	@Click
	public void goPositionDetails(){
		positionDetailsLayout.setVisibility(View.VISIBLE);
		companyDetailsLayout.setVisibility(View.GONE);
		goPositionDetails.setBackgroundResource(R.drawable.job_header_hover);
		goPositionDetails.setTextColor(getResources().getColor(R.color.text_blue));
		goCompanyDetails.setTextColor(getResources().getColor(R.color.text_gray));
		goCompanyDetails.setBackgroundDrawable(null);
	}
	
	@Click
	public void goCompanyDetails(){
		positionDetailsLayout.setVisibility(View.GONE);
		companyDetailsLayout.setVisibility(View.VISIBLE);
		goPositionDetails.setBackgroundDrawable(null);
		goCompanyDetails.setBackgroundResource(R.drawable.job_header_hover);
		goCompanyDetails.setTextColor(getResources().getColor(R.color.text_blue));
		goPositionDetails.setTextColor(getResources().getColor(R.color.text_gray));
	}
	
	@Click
	public void goRecord(){
		// Opens RobPositionActivity_ with this job's "id" as jobId.
		Intent intent = new Intent(this,RobPositionActivity_.class);
		try {
			intent.putExtra("jobId",json.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}
	
	@Click
	public void menu(){
		// Exactly one of the two layouts is visible after either tab click, and that layout picks
		// the request: favJob sends userId and jobId, favCorp sends userId and corpId.
		if(positionDetailsLayout.getVisibility() == View.VISIBLE){
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("userId", PreferencesUtil.getUserId());
			try {
				rParam.put("jobId", json.getInt("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestFactory.post(RequestFactory.Host_SERVER + "favJob.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								JSONObject resp) {
							System.out.println("favJob==" + resp);
							hideLoading();
							try {
								// Only "ok" and "error" codes produce a toast; any other code just
								// hides the loading indicator.
								if(resp.getString("code").equals("ok")){
									ToastUtil.toast("收藏职位成功");
								}else if(resp.getString("code").equals("error")){
									ToastUtil.toast(resp.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}else if(companyDetailsLayout.getVisibility() == View.VISIBLE ){
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("userId", PreferencesUtil.getUserId());
			try {
				rParam.put("corpId", json.getInt("corpId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestFactory.post(RequestFactory.Host_SERVER + "favCorp.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								JSONObject resp) {
							System.out.println("favCorp==" + resp);
							hideLoading();
							try {
								// Same code handling as the job favourite, with the company
								// success message.
								if(resp.getString("code").equals("ok")){
									ToastUtil.toast("收藏企业成功");
								}else if(resp.getString("code").equals("error")){
									ToastUtil.toast(resp.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
