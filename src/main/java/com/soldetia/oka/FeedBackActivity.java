/*
 * Sends the typed feedback and contact text to the server's feedback endpoint, marked as coming
 * from the Android client. A loading indicator stays up until the JSON reply arrives; a code of
 * "ok" shows a success toast and closes the screen, while "error" shows the server's msg text.
 */
package com.soldetia.oka;

import android.os.Bundle;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.ToastUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@Fullscreen
@NoTitle
@EActivity
public class FeedBackActivity extends BaseActivity {
	@ViewById
	EditText edContent, contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitle("意见反馈");
	}

	@Click
	public void save() {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("msg", edContent.getText().toString());
		rParam.put("contact", contact.getText().toString());
		rParam.put("client", "Android");
		RequestFactory.post(RequestFactory.Host_SERVER + "submitFeedback.do", rParam,
				new JsonHandler() {
					@Override
					public void onSuccess(int codes, Header[] header,
							JSONObject resp) {
						System.out.println("submitFeedback==" + resp);
						hideLoading();
						try {
							// A code other than these two leaves the screen open with no message;
							// a reply without a code is only logged.
							if (resp.getString("code").equals("ok")) {
								ToastUtil.toast("反馈成功");
								finish();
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
