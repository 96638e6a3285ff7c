/*
 * Shows the user's own card screen and can upload it. Once the views are bound, it reads the user
 * id stored in preferences, loads that User row and shows its creation time. Clicks open the card
 * editor or the talent-pool search, or start an upload. An upload posts the userid extra together
 * with every stored education, work and project row as JSON arrays and several User text fields. A
 * loading indicator stays up until either response callback hides it.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
@Fullscreen
@NoTitle
public class MyOkaActivity extends BaseActivity {

	@ViewById
	TextView createTime;
	/**
	 * Passed on to the editor and sent as "id" on upload; it also picks the User row whose fields
	 * are uploaded.
	 */
	@Extra
	int userid;
	@Extra
	String tvUserName;
	/**
	 * Injected ORMLite DAOs built from DataHelper; RuntimeExceptionDao rethrows SQL errors as
	 * unchecked exceptions, so none of the queries below need try blocks.
	 */
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	@OrmLiteDao(helper = DataHelper.class, model = EduExp.class)
	public RuntimeExceptionDao<EduExp, Integer> eduDao;
	@OrmLiteDao(helper = DataHelper.class, model = WorkExp.class)
	public RuntimeExceptionDao<WorkExp, Integer> workDao;
	@OrmLiteDao(helper = DataHelper.class, model = ProjectExp.class)
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here rather than in @EActivity, so the @AfterViews method runs only
		// after this call binds createTime.
		setContentView(R.layout.activity_myoka);
		initTitle("我的O卡");
	}

	@AfterViews
	public void init() {
		// This looks up the user by the preferences id, while uploadOka uses the userid extra
		// instead.
		User user= userDao.queryForId(PreferencesUtil.getUserId());
		// The pattern gives zero-padded year-month-day and 24-hour minutes after the "创建于" prefix.
		createTime.setText("创建于"+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(user.indate));
	}

	@Click
	public void open() {
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		// The "myOka" value under "WriteOka" tells the editor which screen opened it; the name is
		// forwarded unchanged.
		intent.putExtra("WriteOka", "myOka");
		intent.putExtra("tvUserName", tvUserName);
		intent.setClass(MyOkaActivity.this, WriteOkaActivity_.class);
		startActivity(intent);
	}

	/**
	 * Both the add button and the pool entry lead to the same search screen.
	 */
	@Click({ R.id.addrencai,R.id.rencaiku })
	public void OpenRenCaiKu() {
		Intent intent = new Intent();
		intent.setClass(MyOkaActivity.this, SearchTalentPoolActivity_.class);
		startActivity(intent);
	}

	@Click
	public void uploadOka() {
		// Shown before the request and hidden in both the success and failure callbacks.
		showLoading("正在上传...");
		RequestParams rParam = new RequestParams();
		rParam.put("id", userid);
		User user= userDao.queryForId(userid);
		// Each JSON helper serializes the whole table, not only rows for this userid.
		rParam.put("eduJson", getEduJson());
		rParam.put("workJson", getWorkJson());
		rParam.put("projectJson", getProjectJson());
		rParam.put("skills", user.skills);
		rParam.put("others", user.others);

		rParam.put("job", user.job);
		rParam.put("jobClass", user.jobClass);
		rParam.put("industry", user.industry);
		RequestFactory.post(RequestFactory.Host_SERVER + "uploadUserOka.do", rParam,
				new JsonHandler() {
					@Override
					public void onSuccess(int codes, Header[] header,
							JSONObject resp) {
						hideLoading();
						// The server reports failure in the body with code "error" and a "msg";
						// any other code, or none, counts as success.
						if ("error".equals(resp.optString("code"))) {
							ToastUtil.toast(resp.optString("msg"));
						} else {
							ToastUtil.toast("上传成功");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The superclass handling runs before the loading indicator is hidden.
						super.onFailure(statusCode, headers, responseString,
								throwable);
						hideLoading();
					}
				});
	}

	/**
	 * Serializes every EduExp row with fastjson; an empty table yields "[]".
	 */
	public String getEduJson() {
		List<EduExp> list = eduDao.queryForAll();
		return JSON.toJSONString(list);
	}

	public String getWorkJson() {
		List<WorkExp> list = workDao.queryForAll();
		return JSON.toJSONString(list);
	}

	public String getProjectJson() {
		List<ProjectExp> list = projectDao.queryForAll();
		return JSON.toJSONString(list);
	}
}
