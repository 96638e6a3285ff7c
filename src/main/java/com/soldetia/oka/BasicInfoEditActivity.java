/*
 * Form for editing the user's basic profile. It prefills fields from the local User row and lets
 * the user pick degree, political status and work experience from string-array dialogs, and a city
 * from ChoseCityActivity_. It then validates the input and posts it to userFillInfo.do. On success
 * it writes the same values back to the local database and finishes. Views, userDao and the userid
 * extra are injected by AndroidAnnotations, and the @Click methods bind to views by matching
 * names. Work experience is kept as an index into R.array.workexp, while the other choices are
 * kept as their displayed text.
 */
package com.soldetia.oka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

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

@EActivity
@NoTitle
@Fullscreen
public class BasicInfoEditActivity extends BaseActivity {

	@ViewById EditText email, name, idCard, adress;
	@ViewById Button login;
	@ViewById TextView selectWorkExp, selectZhenZhiMianMao, eCity, schooling, tvOkaHao, tvUserName;
	
	String tvusername;
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	
	List<User> userList;
	
	/**
	 * Stays 0 when the extra is absent, which onCreate treats as "use the logged-in user's id".
	 */
	@Extra int userid;

	/**
	 * Holds the position in R.array.workexp rather than its text; it is sent as workYear and saved
	 * to User.workYear.
	 */
	int workexp;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_basic_info);
		initTitle("修改基本信息");
		if(userid == 0){
			userid = PreferencesUtil.getUserId();
		}
		// With no local row, the fields stay empty, so login's checks block submission until the
		// user fills them all.
		User user = userDao.queryForId(userid);
		if(user != null){
			tvusername = user.name;
			name.setText(tvusername);
			idCard.setText(user.idnum);
			adress.setText(user.address);
			email.setText(user.email);
			String[] degreeArray = getResources().getStringArray(R.array.workexp);
			// user.workYear must be a valid index into R.array.workexp; for example, workYear 2
			// shows the array's third entry.
			selectWorkExp.setText(degreeArray[user.workYear]);
			workexp = user.workYear;
			selectZhenZhiMianMao.setText(user.political);
			eCity.setText(user.city);
			schooling.setText(user.degree);
		}
	}

	@Click
	public void schooling() {
		final String[] degreeArray = getResources().getStringArray(R.array.degree);
		new AlertDialog.Builder(this).setItems(R.array.degree, new DialogInterface.OnClickListener() {

			@Override
		public void onClick(DialogInterface dialog, int which) {
				// Only the chosen text is kept; the server receives and the database stores this
				// string, not the position.
				schooling.setText(degreeArray[which]);
			}
		}).create().show();
	}
	
	@Click
	public void selectZhenZhiMianMao() {
		final String[] degreeArray = getResources().getStringArray(R.array.selectZhenZhiMianMao);
		new AlertDialog.Builder(this).setItems(R.array.selectZhenZhiMianMao, new DialogInterface.OnClickListener() {

			@Override
		public void onClick(DialogInterface dialog, int which) {
				selectZhenZhiMianMao.setText(degreeArray[which]);
			}
		}).create().show();
	}

	@Click
	public void selectWorkExp() {
		final String[] degreeArray = getResources().getStringArray(R.array.workexp);
		new AlertDialog.Builder(this).setItems(R.array.workexp, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectWorkExp.setText(degreeArray[which]);
				// The index is updated together with the text, because only the index is sent and
				// saved.
				workexp = which;
			}
		}).create().show();
	}

	@Click
	public void eCity() {
		Intent intent = new Intent();
		intent.setClass(this, ChoseCityActivity_.class);
		// Request code 2 is matched in onActivityResult, which fills eCity from the "result"
		// extra.
		startActivityForResult(intent, 2);
	}
	
	@Click
	public void login(){
		// Checks run in order, and the first failing one shows its toast and stops. The ID number
		// is checked only by length, so 15 or 18 characters pass and 17 is rejected.
		if(name.getText().toString().equals("")){
			ToastUtil.toast("请输入姓名");
		} else if(idCard.getText().toString().equals("")){
			ToastUtil.toast("请输入身份证");
		} else if(adress.getText().toString().equals("")){
			ToastUtil.toast("请输入地址");
		} else if(selectZhenZhiMianMao.getText().toString().equals("")){
			ToastUtil.toast("请输入政治面貌");
		} else if(email.getText().toString().equals("")){
			ToastUtil.toast("请输入邮箱");
		} else if(eCity.getText().toString().equals("")){
			ToastUtil.toast("请选择城市");
		} else if(schooling.getText().toString().equals("")){
			ToastUtil.toast("请选择最高学历");
		} else if(selectWorkExp.getText().toString().equals("")){
			ToastUtil.toast("请选择工作经验");
		} else if(idCard.getText().toString().length() != 18 && idCard.getText().toString().length() != 15){
			ToastUtil.toast("身份证号不正确！");
		} else {
			// The dialog is hidden in onSuccess, or on failure by JsonHandler through onReqFail.
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("id",userid);
			rParam.put("name", name.getText().toString());
			rParam.put("idnum",idCard.getText().toString());
			rParam.put("city", eCity.getText().toString());
			rParam.put("degree", schooling.getText().toString());
			rParam.put("address",  adress.getText().toString());
			rParam.put("political", selectZhenZhiMianMao.getText().toString());
			rParam.put("email", email.getText().toString());
			rParam.put("workYear", workexp);
			
			RequestFactory.post(RequestFactory.Host_SERVER + "userFillInfo.do", rParam, new JsonHandler(){
				@Override
				public void onSuccess(int code, Header[] header, JSONObject resp) {
					// Hidden first, because both the error branch and the success path end the
					// request here.
					hideLoading();
					System.out.println("aaa==" + resp);
					if ("error".equals(resp.optString("code"))) {
						ToastUtil.toast(resp.optString("msg"));
						return;
					}
					// MainPageActivity_ is started before the local row is written; the write,
					// setResult and finish still run afterwards in this callback.
					Intent intent = new Intent();
					intent.putExtra("userid", userid);
					intent.putExtra("tvUserName", name.getText().toString());
					intent.setClass(BasicInfoEditActivity.this, MainPageActivity_.class);
					startActivity(intent);

					//修改用户信息
					User user = userDao.queryForId(userid);
					if (user == null) { // 本地尚无该用户时新建
						user = new User();
						user.id = userid;
					}
					user.name = name.getText().toString();
					user.idnum = idCard.getText().toString();
					user.address = adress.getText().toString();
					user.political = selectZhenZhiMianMao.getText().toString();
					user.email = email.getText().toString();
					user.city = eCity.getText().toString();
					user.degree = schooling.getText().toString();
					user.workYear = workexp;
					try {
						// A data value in the reply becomes the avatar; without one, an existing
						// row keeps its old avatar.
						if(resp.has("data"))
							user.avatar = resp.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// createOrUpdate inserts a new row or updates the existing one with the same
					// id.
					userDao.createOrUpdate(user);
					// Lets a caller that used startActivityForResult know the profile was saved.
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// The superclass handler hides the dialog and shows the network error toast
					// before the body is logged.
					super.onFailure(statusCode, headers, responseString, throwable);
					LogX.print("resp==" + responseString);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Leaving the city screen without a result gives null data, so eCity keeps its current
			// text.
			if(data != null && data.getExtras() != null)
				eCity.setText(data.getExtras().getString("result"));
			break;

		default:
			break;
		}
	}
	

	/**
	 * Lists the R.array.workexp entries as centred black 20 sp TextViews, reusing convertView when
	 * one is passed in.
	 */
	private BaseAdapter adapterWorkExp = new BaseAdapter() {
		// Read from the application context when the activity instance is created, so
		// GlobalVar.appContext must already be set.
		private String[] data = GlobalVar.appContext.getResources().getStringArray(R.array.workexp);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView != null) {
				tv = (TextView) convertView;
			} else {
				tv = new TextView(BasicInfoEditActivity.this);
			}

			tv.setTextSize(20);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(0, 10, 0, 10);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(getItem(position));
			return tv;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return data[position];
		}

		@Override
		public int getCount() {
			return data.length;
		}
	};
}
