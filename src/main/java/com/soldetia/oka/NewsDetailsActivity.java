/*
 * Shows one news item. onCreate posts the newsId extra to viewNews.do, and the response's "data"
 * object supplies the title, an optional picture URL under the server file folder, and HTML
 * content. The title starts empty until the reply arrives.
 */
package com.soldetia.oka;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.http.RequestFactory;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
@Fullscreen
@NoTitle
public class NewsDetailsActivity extends BaseActivity {

	@Extra
	int newsId;
	@ViewById
	ImageView newsPic;
	@ViewById
	TextView newscontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetails);
		initTitle("");
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("id", newsId);
		RequestFactory.post(RequestFactory.Host_SERVER + "viewNews.do", rParam,
				new JsonHandler() {
					@Override
					public void onSuccess(int code, Header[] header,
							JSONObject resp) {
						System.out.println("viewNews==" + resp);
						hideLoading();
						try {
							initTitle(resp.getJSONObject("data")
									.getString("title"));
							// The picture is loaded only when the "pic" key is present; otherwise
							// newsPic keeps whatever the layout gives it.
							if (resp.getJSONObject("data").has("pic")) {
								ImageLoader
										.getInstance()
										.displayImage(
												RequestFactory.SERVER_FILE_FOLDER
														+ resp.getJSONObject(
																"data")
																.getString(
																		"pic"),
												newsPic);
							}
							// Html.fromHtml turns the content markup into styled text for the
							// TextView.
							CharSequence richText= Html.fromHtml(resp.getJSONObject("data")
									.getString("content"));
							newscontent.setText(richText);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
