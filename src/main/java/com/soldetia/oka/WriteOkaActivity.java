/*
 * Shows one user's résumé in a mode picked by the WriteOka extra. "myOka" fills the header from
 * the local User row and fills the lists from the local tables in onResume. "TalentPool" and
 * "FoucsJianLi" parse the data extra as JSON and load the profile, its lists and the company
 * evaluations from the server. Viewing another user's id triggers a permission check that can set
 * canView to false and lock most sections; the edit buttons are hidden and the menu becomes a
 * favourite button. Editors return through onActivityResult, which writes the result to the views
 * and the local User row, then recomputes completeness.
 */
package com.soldetia.oka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.adapter.CompanyToPositionAdapter;
import com.soldetia.oka.adapter.MultiLineAdapter;
import com.soldetia.oka.adapter.WriteOkaAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.ImageCapturer;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;
import com.soldetia.oka.util.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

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

@EActivity
@NoTitle
@Fullscreen
public class WriteOkaActivity extends BaseActivity {
	/**
	 * JSON text of the user to show; it is parsed only in the TalentPool and FoucsJianLi modes,
	 * and onCreate needs an "id" key in it.
	 */
	@Extra String data;
	/**
	 * Mode selector compared by equals; values other than the three handled strings leave the
	 * screen with only its title set.
	 */
	@Extra String WriteOka;
	/**
	 * Local row id used in myOka mode and when reloading after the basic-info editor; the
	 * own-profile talent branch overwrites it with the stored id.
	 */
	@Extra int userid;
	@Extra String tvUserName;
	@ViewById TextView name;
	@ViewById ImageView avater;
	@ViewById TextView menu;
	@ViewById TextView 卡号;
	@ViewById TextView 信息相符;
	@ViewById TextView 当前状况;
	@ViewById TextView sendApply;
	@ViewById TextView tvZiWoContent, tvDangQianContent, tvJiNengContent,tvCity, tvCode, tvAdress, tvEmail, tvPhone, tvSex, tvBirthday;
	@ViewById TextView industry, jobClass, tvGreed, 政治面貌, 当前编辑, 技能编辑, 其他编辑;
	@ViewById ImageView jibenjiantou, gongzuojiantou, xiangmujiantou, qingkuangjiantou, jinengjiantou, dangqianjiantou, 
			qitajiantou, qiyejiantou,zhiyejiantou;
	@ViewById RelativeLayout 基本信息, 工作经历, 项目经历, 教育情况, 技能说明, 当前职位, 其他事项,企业评价,职业信息;
	@ViewById LinearLayout  展开基本信息,展开工作经历,展开项目经历,展开教育情况,展开技能说明, 展开当前职位, 展开其他事项,展开企业评价,展开职业信息;
	@ViewById TextView 工作编辑, 教育情况编辑, 项目编辑, 基本编辑,职业信息编辑;
	@ViewById ListView eduListV, workListV, projectListV,companyList;
	@ViewById TextView 完整度;
	/**
	 * Adapters filled from the server reply; onResume swaps them out for adapters built from local
	 * rows whenever user is set.
	 */
	WriteOkaAdapter eduAdapter;
	WriteOkaAdapter workAdapter;
	WriteOkaAdapter projectAdapter;
	CompanyToPositionAdapter companyToPositionAdapter;
	/**
	 * json holds the parsed data extra; jsontwo holds the "data" object of the getUserInfo.do
	 * reply and is what calculateCompTwo scores.
	 */
	JSONObject json,jsontwo;
	/**
	 * Local row of the signed-in user; it stays null while another user's résumé is shown, and
	 * onResume uses that null to skip the local lists.
	 */
	User user;
	List<User> userList;
	/**
	 * Starts true and is cleared only by an "error" reply to checkPermission; it gates the 基本信息,
	 * 教育情况, 工作经历, 项目经历, 当前职位 and 其他事项 toggles, while 技能说明, 企业评价 and 职业信息 toggle regardless.
	 */
	boolean canView = true;
	
	/**
	 * DAOs bound to DataHelper; RuntimeExceptionDao turns SQL failures into unchecked exceptions,
	 * so calls such as queryForAll need no try block.
	 */
	@OrmLiteDao(helper = DataHelper.class, model = EduExp.class)
	public RuntimeExceptionDao<EduExp, Integer> eduDao;
	@OrmLiteDao(helper = DataHelper.class, model = WorkExp.class)
	public RuntimeExceptionDao<WorkExp, Integer> workDao;
	@OrmLiteDao(helper = DataHelper.class, model = ProjectExp.class)
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @ViewById fields are bound once the content view is set, so every view access in
		// this method has to come after this call.
		setContentView(R.layout.activity_write_oka);
		
		initTitle("简历");
		// The callback field is an instance initializer and already exists here, so the capturer
		// is wired before any avatar click can start a capture.
		mCapture = new ImageCapturer(this);
		mCapture.setCaptureCallback(callback);
		// Created up front because both the myOka request and the nested request in setOkaData
		// fill this same adapter.
		companyToPositionAdapter = new CompanyToPositionAdapter(this);
		if(WriteOka.equals("TalentPool")||WriteOka.equals("FoucsJianLi")){
			try {
				json = new JSONObject(data);
				// A different id means someone else's résumé: ask the server for permission, hide
				// every edit button and turn the menu into a favourite action.
				if(json.getInt("id")!=PreferencesUtil.getUserId()){
					// The check is asynchronous, so the sections can still be opened until its
					// reply arrives and clears canView.
					checkPermission();
					
					教育情况编辑.setVisibility(View.INVISIBLE);
					基本编辑.setVisibility(View.INVISIBLE);
					工作编辑.setVisibility(View.INVISIBLE);
					项目编辑.setVisibility(View.INVISIBLE);
					技能编辑.setVisibility(View.INVISIBLE);
					当前编辑.setVisibility(View.INVISIBLE);
					其他编辑.setVisibility(View.INVISIBLE);
					职业信息编辑.setVisibility(View.INVISIBLE);
					menu.setText("收藏");
				}else{
					// Own résumé opened from a list: userid and user are set here, which lets
					// onResume replace the server lists with local rows and lets the editors save.
					setXinXi();
					userid = PreferencesUtil.getUserId();
					user = userDao.queryForId(userid);
				}
				// Called for both own and other ids; if data lacks "id" the getInt above throws
				// and the catch skips this call entirely.
				setOkaData();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(WriteOka.equals("myOka")){
			// In this mode the header comes from the local row and the list views are filled only
			// by onResume; setOkaData is not called.
			setXinXi();
			user = userDao.queryForId(userid);
			AvatarManager.setHttpAvatar(avater, user.avatar);
			name.setText(user.name);
			initTitle(user.name+"-简历");
			tvCity.setText(user.city);
			卡号.setText("O卡号：" + user.ocardNum);
			tvCode.setText(user.idnum);
			tvAdress.setText(user.address);
			tvEmail.setText(user.email);
			tvPhone.setText(user.username);
			System.out.println("111=="+user.mobile);
			tvGreed.setText(user.degree);
			政治面貌.setText(user.political);
			tvZiWoContent.setText(user.others);
			tvJiNengContent.setText(user.skills);
			// A null column shows the "not set" placeholder; an empty string is shown as an empty
			// value after the prefix.
			if(user.jobClass==null){
				this.jobClass.setText("职业类别:尚未设置");
			} else {
				this.jobClass.setText("职业类别:" + user.jobClass);
			}
			if(user.industry==null){
				this.industry.setText("行业类别:尚未设置");
			} else {
				this.industry.setText("行业类别:" + user.industry);
			}
			tvDangQianContent.setText(user.job);
			
			if(user.beCorpName!=null){
				当前状况.setText("当前状况 : " + user.beCorpName + "管理");
			}else{
				当前状况.setText("当前状况 : " + "无公司管理");
			}
			
			// Runs after tvCode is filled because idNum reads the number back from that view's
			// text.
			idNum();
			calculateComp();
			// Only the company evaluations are fetched from the server in this mode, always for
			// the signed-in user's id.
			RequestParams rParam = new RequestParams();
			rParam.put("userId",  PreferencesUtil.getUserId());
			RequestFactory.post(RequestFactory.Host_SERVER + "getUserCorpEvaluation.do", rParam, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int codes, Header[] header, JSONObject resp) {
					System.out.println("getUserCorpEvaluation=="+resp);
					hideLoading();
					try {
						if(resp.has("data")){
							companyToPositionAdapter.setData(resp.getJSONArray("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					companyList.setAdapter(companyToPositionAdapter);
					// Called after setAdapter so the height adjustment sees the rows just set.
					ViewUtils.adjustListViewHeight(companyList);
				}
			});
		}
	}

	/**
	 * Builds three fresh adapters, posts getUserInfo.do for the target id and, inside its reply,
	 * fills the header, scores completeness and the three lists, then chains
	 * getUserCorpEvaluation.do with the same parameters.
	 */
	public void setOkaData(){
		try {
			eduAdapter = new WriteOkaAdapter(WriteOkaActivity.this);
			workAdapter = new WriteOkaAdapter(WriteOkaActivity.this);
			projectAdapter = new WriteOkaAdapter(WriteOkaActivity.this);
			RequestParams rParam = new RequestParams();
			if(WriteOka.equals("TalentPool")||WriteOka.equals("FoucsJianLi")){
				// Prefers the "id" key and falls back to "userId", so data {"userId":7} requests
				// user 7.
				if(json.has("id")){
					rParam.put("userId", json.getInt("id"));
				}else{
					rParam.put("userId", json.getInt("userId"));		
				}
			}else if (WriteOka.equals("myOka")) {
				rParam.put("userId",  PreferencesUtil.getUserId());
			}
			RequestFactory.post(RequestFactory.Host_SERVER + "getUserInfo.do", rParam, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int codes, Header[] header, JSONObject resp) {
					System.out.println("getUserInfo=="+resp);
					hideLoading();
					try {
						// Stored in the field before calculateCompTwo runs, since that method
						// reads jsontwo rather than a parameter.
						jsontwo=resp.getJSONObject("data");
						// The reply gives a relative avatar name, which is appended to the image
						// folder URL before loading with the round display options.
						ImageLoader.getInstance().displayImage(
								RequestFactory.SERVER_IMAGE_FOLDER + resp.getJSONObject("data").getString("avatar"), avater, MyApplication.roundDispOption);
						name.setText(resp.getJSONObject("data").getString("name"));
						卡号.setText("O卡号 : " + resp.getJSONObject("data").getString("ocardNum"));
						//判断当前用户状态
						if(jsontwo.has("beCorpName")){
							当前状况.setText("当前状况 : " + jsontwo.getString("beCorpName") + "管理");
						}else{
							当前状况.setText("当前状况 : " + "无公司管理");
						}
						// Scored from the reply, not from local rows, so another user's
						// completeness reflects the server's data.
						calculateCompTwo();
						// idnum is read only when the key exists; idNum then fills sex and
						// birthday when the text has 15 or 18 characters.
						if(jsontwo.has("idnum")){
							tvCode.setText(jsontwo.getString("idnum"));
							idNum();
						}
						
						// optString gives "" for a missing key, so these fields are blanked
						// instead of throwing and aborting the rest of the reply handling.
						tvCity.setText(jsontwo.optString("city"));
						政治面貌.setText(jsontwo.optString("political"));
						tvGreed.setText(jsontwo.optString("degree"));
						tvPhone.setText(jsontwo.optString("username"));
						tvEmail.setText(jsontwo.optString("email"));
						tvAdress.setText(jsontwo.optString("address"));
						// job, skills and others change the view only when present, so a missing
						// key keeps whatever text the view already had.
						if(jsontwo.has("job")){
							tvDangQianContent.setText(jsontwo.getString("job"));
						}
						if(jsontwo.has("skills")){
							tvJiNengContent.setText(jsontwo.getString("skills"));
						}
						if(jsontwo.has("others")){
							tvZiWoContent.setText(jsontwo.getString("others"));	
						}
						if(!jsontwo.has("jobClass"))
						{
							WriteOkaActivity.this.jobClass
							.setText("职业类别:尚未设置");
						} else {
							WriteOkaActivity.this.jobClass
									.setText("职业类别:" + jsontwo.getString("jobClass"));
						}
						if(!jsontwo.has("industry"))
						{
							WriteOkaActivity.this.industry.setText("行业类别:尚未设置");
						} else {
							WriteOkaActivity.this.industry.setText("行业类别:"
									+ jsontwo.getString("industry"));
						}
						// getJSONArray throws when a key is missing; the catch then skips the list
						// setup and the evaluation request that follow.
						eduAdapter.setData(jsontwo.getJSONArray("eduJson"), "edu");
						workAdapter.setData(jsontwo.getJSONArray("workJson"), "work");
						projectAdapter.setData(jsontwo.getJSONArray("projectJson"), "project");
						eduListV.setAdapter(eduAdapter);
						workListV.setAdapter(workAdapter);
						projectListV.setAdapter(projectAdapter);
						ViewUtils.adjustListViewHeight(eduListV);
						ViewUtils.adjustListViewHeight(workListV);
						ViewUtils.adjustListViewHeight(projectListV);
						// the evaluations are asked for the same user as the profile
						RequestFactory.post(RequestFactory.Host_SERVER + "getUserCorpEvaluation.do", rParam, new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(int codes, Header[] header, JSONObject resp) {
								System.out.println("getUserCorpEvaluation=="+resp);
								try {
									if(resp.has("data")){
										companyToPositionAdapter.setData(resp.getJSONArray("data"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								companyList.setAdapter(companyToPositionAdapter);
								ViewUtils.adjustListViewHeight(companyList);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		// Runs after returning from the list editors, which are started without a result, so
		// rebuilding from the tables here is how their edits appear.
		super.onResume();
		if (user == null) { // 他人的简历只显示服务器返回的列表
			return;
		}
		try {
			//重新加载本地列表
			MultiLineAdapter eduAdapter = new MultiLineAdapter(
					WriteOkaActivity.this);
			MultiLineAdapter workAdapter = new MultiLineAdapter(
					WriteOkaActivity.this);
			MultiLineAdapter projectAdapter = new MultiLineAdapter(
					WriteOkaActivity.this);
			// The false argument sorts descending, so the newest startDate comes first in each
			// list.
			List<EduExp> edu = eduDao.queryBuilder().orderBy("startDate", false)
					.query();
			eduAdapter.setData(edu, "edu");
			List<WorkExp> w = workDao.queryBuilder().orderBy("startDate", false)
					.query();
			workAdapter.setData(w, "work");
			List<ProjectExp> p = projectDao.queryBuilder()
					.orderBy("startDate", false).query();
			projectAdapter.setData(p, "project");
			eduListV.setAdapter(eduAdapter);
			workListV.setAdapter(workAdapter);
			projectListV.setAdapter(projectAdapter);
			LogX.print("edu.size==" + edu.size());
			// Queried only to log the row count; the displayed list comes from the ordered query
			// above.
			List<EduExp> listAll = eduDao.queryForAll();
			LogX.print("listAll=" + listAll.size());
			ViewUtils.adjustListViewHeight(eduListV);
			ViewUtils.adjustListViewHeight(workListV);
			ViewUtils.adjustListViewHeight(projectListV);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算自己简历的完整度，除基本信息外其他信息都是加分项
	 */
	private void calculateComp(){
		int percent=10;
		if(user.skills!=null){
			percent+=10;
		}
		if(user.job!=null){
			percent+=10;
		}
		if(user.others!=null){
			percent+=10;
		}
		if(eduDao.queryForAll().size()>0){
			percent+=20;
		}
		if(workDao.queryForAll().size()>0){
			percent+=20;
		}
		if(projectDao.queryForAll().size()>0){
			percent+=20;
		}
		完整度.setText("完整度："+percent+"%");
	}
	
	/**
	 * Same weights as calculateComp, but a text field counts only when present and non-empty, and
	 * an array only when it has items. Example: skills "", job "dev", two education items, empty
	 * workJson, no projectJson gives 10+10+20 = 40%. On a JSON failure the label keeps its
	 * previous text.
	 */
	private void calculateCompTwo(){
		int percent=10;
		try {
		if(jsontwo.has("skills")){
			if(!jsontwo.getString("skills").equals(""))
					percent+=10;
		}
		if(jsontwo.has("job")){
			if(!jsontwo.getString("job").equals(""))
					percent+=10;
		}
		if(jsontwo.has("others")){
			if(!jsontwo.getString("others").equals(""))
			percent+=10;
		}
		if(jsontwo.has("eduJson")){
			if(jsontwo.getJSONArray("eduJson").length()>0)
					percent+=20;
		}
		if(jsontwo.has("workJson")){
			if(jsontwo.getJSONArray("workJson").length()>0)
					percent+=20;
		}
		if(jsontwo.has("projectJson")){
			if(jsontwo.getJSONArray("projectJson").length()>0)
			percent+=20;
		}
		完整度.setText("完整度："+percent+"%");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * 拿到用户信息
	 */
	public void setXinXi(){
		// A second getUserInfo.do request used only for infoTip; the 信息相符 label is made visible
		// only when the tip is exactly 信息不符, and any other tip leaves the label as laid out.
		RequestParams rParam = new RequestParams();
		if(WriteOka.equals("TalentPool")||WriteOka.equals("FoucsJianLi")){
			try {
				rParam.put("userId", json.getInt("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(WriteOka.equals("myOka")){
			rParam.put("userId",  PreferencesUtil.getUserId());
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "getUserInfo.do", rParam, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("getUserInfo=="+resp);
				try {
					if(resp.getJSONObject("data").has("infoTip")){
					String tip = resp.getJSONObject("data").getString("infoTip");
						if("信息不符".equals(tip)) {
						信息相符.setVisibility(View.VISIBLE);
						信息相符.setText(resp.getJSONObject("data").getString("infoTip"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 身份证号
	 */
	public void idNum(){
		System.out.println("1111111111"+tvCode.getText().toString().length());
		// Only lengths 15 and 18 are decoded; any other length leaves the sex and birthday views
		// unchanged, which also keeps the decoders from indexing past the end.
		if (tvCode.getText().toString().length() == 18
				|| tvCode.getText().toString().length() == 15) {
			String id = tvCode.getText().toString();
			String gender = decodeGender(id);
			String birthdate = decodeBirth(id);
			tvSex.setText(gender);
			tvBirthday.setText(birthdate);
		}
	}
	
	/**
	 * 生日
	 * @param idCard
	 * @return
	 */
	public static String decodeBirth(String idCard){
	    	// A 15-character number stores a six-digit date at characters 6 to 11, so "19" is
	    	// prefixed; an 18-character number has eight digits at 6 to 13. Example: characters 6
	    	// to 13 reading 19900102 become 1990-01-02. If parsing fails, the raw eight-character
	    	// text is returned.
	    	String birth=idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
	        SimpleDateFormat inputFormat=new SimpleDateFormat("yyyyMMdd");
	        SimpleDateFormat outputFormat=new SimpleDateFormat("yyyy-MM-dd");
	    try {
	    	birth=outputFormat.format(inputFormat.parse(birth));
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    }
	    System.out.println(birth);
	    return birth;
	}
	
	/*   
     * 根据身份编号获取性别  
     * @param idCard 身份编号  
     * @return 性别(男，女)  
     */  
	 public static String decodeGender(String idCard){  
	   // Picks the last character of a 15-character number or the second-to-last of an
	   // 18-character one; an odd digit yields 男 and an even one 女. For example, 7 gives 男 and 4
	   // gives 女. A non-digit there makes Integer.valueOf throw NumberFormatException.
	   String gender="";   
	   if(idCard.length()==15){
		   gender+=idCard.substring(14,15);   
	   }else if(idCard.length()==18){   
		   gender+=idCard.substring(16, 17);   
		   System.out.println(gender);
	   }  
	   if(Integer.valueOf(gender)%2==1){   
		   return "男";   
	   }else{   
		   return "女";   
	   }   
	 }
	
	/**
	 * 菜单按钮，收藏该用户
	 */
	@Click public void menu() {
		// Posts the signed-in id with the viewed user's id from json; an "ok" code shows a success
		// toast, an "error" code shows the server's msg, and other codes show nothing.
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		try {
			rParam.put("favUserId", json.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "favUser.do", rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int codes, Header[] header,
							JSONObject resp) {
						System.out.println("favUser==" + resp);
						hideLoading();
						try {
							if(resp.getString("code").equals("ok")){
								ToastUtil.toast("收藏成功");

							}else if(resp.getString("code").equals("error")){
								ToastUtil.toast(resp.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 基本信息按钮
	 */
	@Click public void 基本信息() {
		// Each section toggle flips its expanded panel between VISIBLE and GONE and swaps the
		// arrow between up and down; this one does nothing once canView is false.
		if(canView){
			if (展开基本信息.getVisibility() == View.VISIBLE) {
				展开基本信息.setVisibility(View.GONE);
				jibenjiantou.setBackgroundResource(R.drawable.plant_down_dir);
			} else {
				展开基本信息.setVisibility(View.VISIBLE);
				jibenjiantou.setBackgroundResource(R.drawable.plant_up_dir);
			}
		}
	}
	
	/**
	 * 教育情况按钮
	 */
	@Click public void 教育情况() {
		if(canView){
			if (展开教育情况.getVisibility() == View.VISIBLE) {
				展开教育情况.setVisibility(View.GONE);
				qingkuangjiantou.setBackgroundResource(R.drawable.plant_down_dir);
			} else {
				展开教育情况.setVisibility(View.VISIBLE);
				qingkuangjiantou.setBackgroundResource(R.drawable.plant_up_dir);
			}
		}
	}
	
	/**
	 * 工作经历按钮
	 */
	@Click public void 工作经历() {
		if(canView){
			if (展开工作经历.getVisibility() == View.VISIBLE) {
				展开工作经历.setVisibility(View.GONE);
				gongzuojiantou.setBackgroundResource(R.drawable.plant_down_dir);
			} else {
				展开工作经历.setVisibility(View.VISIBLE);
				gongzuojiantou.setBackgroundResource(R.drawable.plant_up_dir);
			}
		}
	}
	
	/**
	 * 项目经历按钮
	 */
	@Click public void 项目经历() {
		if(canView){
			if (展开项目经历.getVisibility() == View.VISIBLE) {
				展开项目经历.setVisibility(View.GONE);
				xiangmujiantou.setBackgroundResource(R.drawable.plant_down_dir);
			} else {
				展开项目经历.setVisibility(View.VISIBLE);
				xiangmujiantou.setBackgroundResource(R.drawable.plant_up_dir);
			}
		}
	}
	
	/**
	 * 技能说明按钮
	 */
	@Click public void 技能说明() {
		// Unlike most toggles this one ignores canView, matching the permission dialog's promise
		// that skills stay viewable.
		if (展开技能说明.getVisibility() == View.VISIBLE) {
			展开技能说明.setVisibility(View.GONE);
			jinengjiantou.setBackgroundResource(R.drawable.plant_down_dir);
		} else {
			展开技能说明.setVisibility(View.VISIBLE);
			jinengjiantou.setBackgroundResource(R.drawable.plant_up_dir);
		}
	}
	
	/**
	 * 企业评价按钮
	 */
	@Click public void 企业评价() {
		// Also ignores canView, so company evaluations stay viewable without permission.
		if (展开企业评价.getVisibility() == View.VISIBLE) {
			展开企业评价.setVisibility(View.GONE);
			qiyejiantou.setBackgroundResource(R.drawable.plant_down_dir);
		} else {
			展开企业评价.setVisibility(View.VISIBLE);
			qiyejiantou.setBackgroundResource(R.drawable.plant_up_dir);
		}
	}
	
	/**
	 * 当前职位按钮
	 */
	@Click public void 当前职位() {
		if(canView){
			if (展开当前职位.getVisibility() == View.VISIBLE) {
				展开当前职位.setVisibility(View.GONE);
				dangqianjiantou.setBackgroundResource(R.drawable.plant_down_dir);
			} else {
				展开当前职位.setVisibility(View.VISIBLE);
				dangqianjiantou.setBackgroundResource(R.drawable.plant_up_dir);
			}
		}
	}
	
	/**
	 * 其他事项按钮
	 */
	@Click public void 其他事项() {
		if(canView){
			if (展开其他事项.getVisibility() == View.VISIBLE) {
				展开其他事项.setVisibility(View.GONE);
				qitajiantou.setBackgroundResource(R.drawable.plant_down_dir);
			} else {
				展开其他事项.setVisibility(View.VISIBLE);
				qitajiantou.setBackgroundResource(R.drawable.plant_up_dir);
			}
		}
	}
	
	/**
	 * 其他事项的编辑按钮
	 */
	@Click public void 其他编辑() {
		// The editor receives the current text; request code 1 tells onActivityResult to store the
		// returned "result" extra into others.
		Intent intent = new Intent();
		intent.putExtra("content", tvZiWoContent.getText().toString());
		intent.setClass(WriteOkaActivity.this, EditInformationActivity_.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 当前职位的编辑按钮
	 */
	@Click public void 当前编辑() {
		// Request code 2 routes the returned text to the job field.
		Intent intent = new Intent();
		intent.putExtra("content", tvDangQianContent.getText().toString());
		intent.setClass(WriteOkaActivity.this, EditInformationActivity_.class);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 技能说明的编辑按钮
	 */
	@Click public void 技能编辑() {
		// Request code 4 routes the returned text to the skills field.
		Intent intent = new Intent();
		intent.putExtra("content", tvJiNengContent.getText().toString());
		intent.setClass(WriteOkaActivity.this, EditInformationActivity_.class);
		startActivityForResult(intent, 4);
	}
	
	/**
	 * 拍照按钮
	 */
	@Click public void avater() {
		// Avatar capture is allowed only on the myOka screen.
		if(WriteOka.equals("myOka")){
			mCapture.startCapture(callback);
		}
	}

	ImageCapturer mCapture;
	/**
	 * Holds the last cropped image written to external storage, which is then uploaded as the new
	 * avatar.
	 */
	File imgFile;

	/**
	 * Kept apart from the editor codes 1, 2, 4, 11 and REQ_EDIT_BASIC so onActivityResult can tell
	 * the replies apart.
	 */
	public static final int REQ_CROP = 400;
	ImageCapturer.CaptureResultCallback callback = new ImageCapturer.CaptureResultCallback() {

		@Override
		public void onResult(File tempFile) {
			// A captured file is passed by path to the crop screen, whose bytes come back under
			// REQ_CROP; bitmap results are ignored.
			Intent intent = new Intent(WriteOkaActivity.this, CropImageActivity_.class);
			intent.putExtra("file", tempFile.getAbsolutePath());
			startActivityForResult(intent, REQ_CROP);
		}

		@Override
		public void onResult(Bitmap bitmap) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The capturer sees every result first so it can finish its own requests; the branches
		// below run only for RESULT_OK.
		mCapture.onCaptureResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Edits are shown and saved to the local User row with update; no server request
				// is made for these fields here.
				tvZiWoContent.setText(data.getExtras().getString("result"));
				user.others = data.getExtras().getString("result");
				userDao.update(user);
			} else if (requestCode == 2) {
				tvDangQianContent.setText(data.getExtras().getString("result"));
				user.job = data.getExtras().getString("result");
				userDao.update(user);
			} else if (requestCode == 3) {
			} else if (requestCode == 4) {
				tvJiNengContent.setText(data.getExtras().getString("result"));
				user.skills = data.getExtras().getString("result");
				userDao.update(user);
			} else if(requestCode == 11) {
				// Both extras from the occupation editor are shown and written to the local row in
				// one update.
				jobClass.setText(data.getExtras().getString("jobClass"));
				industry.setText(data.getExtras().getString("industry"));
				user.jobClass = data.getExtras().getString("jobClass");
				user.industry = data.getExtras().getString("industry");
				userDao.update(user);
			}
			else if (requestCode == REQ_CROP) {
				final byte[] bmpData = data.getByteArrayExtra("data");
				// A random UUID gives each crop its own file name on external storage; the stream
				// is closed in finally even when the write fails.
				File tempFile = new File(Environment.getExternalStorageDirectory(), "tempFile" + UUID.randomUUID().toString() + ".png");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tempFile);
					fos.write(bmpData);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
				imgFile = tempFile;
				// The new image is shown from the local file before the upload finishes.
				AvatarManager.setAvatar(avater, imgFile.getAbsolutePath());
				RequestParams rParam = new RequestParams();
				try {
					// Putting a File throws FileNotFoundException when the file is absent; the
					// request is still sent after the catch.
					rParam.put("avatar",  imgFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				rParam.put("id", PreferencesUtil.getUserId());
				RequestFactory.post(RequestFactory.Host_SERVER + "updateUserAvatar.do", rParam, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int codes, Header[] header, JSONObject resp) {
						System.out.println("updateUserAvatar=="+resp);
						hideLoading();
						try {
							if(resp.getString("code").equals("ok")){
								// On "ok" the row is reloaded and stores the server's avatar value
								// from "data" before createOrUpdate saves it.
								User user = userDao.queryForId(PreferencesUtil.getUserId());
								try {
									if(resp.has("data")){
										user.avatar = resp.getString("data");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								userDao.createOrUpdate(user);
							}else if(resp.getString("code").equals("error")){
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}else if(requestCode==REQ_EDIT_BASIC){
				// The basic editor is read back through the local table, so the fields are
				// refilled from the row for userid rather than from returned extras.
				user = userDao.queryForId(userid);
				name.setText(user.name);
				initTitle(user.name+"-简历");
				tvCity.setText(user.city);
				卡号.setText("O卡号：" + user.ocardNum);
				tvCode.setText(user.idnum);
				tvAdress.setText(user.address);
				tvEmail.setText(user.email);
				tvPhone.setText(user.username);
				tvGreed.setText(user.degree);
				政治面貌.setText(user.political);
				idNum();
			}
			// Recomputed after every successful result, including crop and occupation edits, using
			// the local row and tables.
			calculateComp();
		}

	}

	/**
	 * 教育情况的编辑按钮
	 */
	@Click public void 教育情况编辑() {
		// Started without a result; the edited list shows up through the local reload in onResume.
		Intent intent = new Intent(WriteOkaActivity.this,EduActivity_.class);
		intent.putExtra("field", "edu");
		startActivity(intent);
	}
	
	@Click public void 工作编辑() {
		Intent intent = new Intent(WriteOkaActivity.this,EduActivity_.class);
		intent.putExtra("field", "work");
		startActivity(intent);
	}
	
	public static final int REQ_EDIT_BASIC = 401;
	@Click public void 基本编辑(){
		Intent intent = new Intent(WriteOkaActivity.this,BasicInfoEditActivity_.class);
		// Request code REQ_EDIT_BASIC makes onActivityResult reload the basic fields from the
		// local table.
		startActivityForResult(intent,REQ_EDIT_BASIC);
	}

	@Click public void 项目编辑() {
		Intent intent = new Intent(WriteOkaActivity.this,EduActivity_.class);
		intent.putExtra("field", "project");
		startActivity(intent);
	}
	
	/**
	 * 检查当前用户是否有权限查看该用户的详细信息
	 */
	private void checkPermission(){
		// fromId is sent as a string and toId as the viewed user's int id; only an "error" code
		// changes state, and other codes leave canView true.
		RequestParams rParam=new RequestParams();
		rParam.put("fromId", PreferencesUtil.getUserId()+"");
		try {
			rParam.put("toId", json.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "checkPermission.do", rParam, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getString("code").equals("error")){
						canView=false;
						sendApply.setVisibility(View.VISIBLE);
						// The positive button calls sendUserApply; the negative button only closes
						// the dialog, leaving sendApply visible for a later request.
						new AlertDialog.Builder(WriteOkaActivity.this).setTitle("提示").setMessage("您尚未通过该用户的同意，只能浏览专业技能和企业评价，是否要发送申请查看?")
							.setPositiveButton("发送申请", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sendUserApply();
								}
							}).setNegativeButton("看看再说", null).create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 发送申请
	 */
	private void sendUserApply(){
		// Posts the same fromId and toId pair as checkPermission; any successful response shows
		// the "sent" toast whatever its code.
		RequestParams rParam=new RequestParams();
		rParam.put("fromId", PreferencesUtil.getUserId()+"");
		try {
			rParam.put("toId", json.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "addUserApplyRecord.do", rParam, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				ToastUtil.toast("您的申请已经发送，请等待对方同意");
			}
		});
	}

	@Click public void 职业信息编辑() {
		// The current values are passed so the editor can start from them; request code 11 routes
		// both returned extras back.
		Intent intent = new Intent(WriteOkaActivity.this, ZhiyeEditActivity_.class);
		intent.putExtra("jobClassVal", user.jobClass);
		intent.putExtra("industryVal", user.industry);
		startActivityForResult(intent, 11);
	}

	@Click public void 职业信息() {
		if (展开职业信息.getVisibility() == View.VISIBLE) {
			展开职业信息.setVisibility(View.GONE);
			zhiyejiantou.setBackgroundResource(R.drawable.plant_down_dir);
		} else {
			展开职业信息.setVisibility(View.VISIBLE);
			zhiyejiantou.setBackgroundResource(R.drawable.plant_up_dir);
		}
	}
	
	@Click public void sendApply() {
		// Gives the same request as the dialog's positive button for users who dismissed the
		// dialog.
		sendUserApply();
	}
	
	
}
