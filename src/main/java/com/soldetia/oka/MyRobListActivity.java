/*
 * Lists the jobs the user has grabbed. init posts the stored user id, keeps the returned "data"
 * array and sets the adapter, which reads rows straight from that array. Each row shows title,
 * company and a relative time. Rows with a "voice" entry get a button that streams that file from
 * the server through one MediaPlayer shared by all rows. Tapping a row fetches the job details and
 * opens the details screen marked as already grabbed, and onDestroy releases the player.
 */
package com.soldetia.oka;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.TimeUtil;

import java.io.IOException;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_rob_list)
@Fullscreen
@NoTitle
public class MyRobListActivity extends BaseActivity {

	@ViewById
	ListView lv;
	/**
	 * Starts empty, so getCount is 0 until the response replaces it.
	 */
	JSONArray data = new JSONArray();
	/**
	 * One player for the whole list; starting any row's audio releases whatever player existed
	 * before.
	 */
	MediaPlayer mediaPlayer;

	BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				JSONObject json = data.getJSONObject(position);
				// A fresh row view is inflated on every call and convertView is discarded, so no
				// tag or listener from a recycled row carries over.
				convertView = LayoutInflater.from(MyRobListActivity.this)
						.inflate(R.layout.item_rob_position, null);
				TextView jobname = (TextView) convertView
						.findViewById(R.id.jobname);
				TextView compName = (TextView) convertView
						.findViewById(R.id.companyName);
				TextView robTime = (TextView) convertView
						.findViewById(R.id.robTime);
				final ImageView playV = (ImageView) convertView
						.findViewById(R.id.voiceV);
				jobname.setText(json.getString("title"));
				compName.setText(json.getString("corpName"));
				// indate is read as epoch milliseconds before TimeUtil formats it.
				robTime.setText(TimeUtil.getMsgTime(new Date(json
						.getLong("indate"))));
				if (json.has("voice")) {
					final String voiceStr = json.getString("voice");
					playV.setVisibility(View.VISIBLE);
					playV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag marks whether this item's voice is playing
							if (playV.getTag() != null) {
								// Stopping releases the player but keeps the reference, so a later
								// play or onDestroy releases it again.
								mediaPlayer.release();
								playV.setTag(null);
								playV.setImageResource(R.drawable.btn_play);
							} else{
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = new MediaPlayer();
							mediaPlayer.reset();
							try {
								mediaPlayer.setDataSource(RequestFactory.SERVER_FILE_FOLDER
										+ voiceStr);
								// prepare() loads the remote source synchronously before start().
								mediaPlayer.prepare();
								mediaPlayer.start();
								playV.setImageResource(R.drawable.btn_stop);
								playV.setTag("play");
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// When playback ends on its own, this resets the icon and tag so the
							// next tap plays instead of stopping.
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(
												MediaPlayer mp) {
											if (playV.getTag() != null) {
												playV.setImageResource(R.drawable.btn_play);
												playV.setTag(null);
											}
										}
									});
							}
						}
					});
				} else {
					playV.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0; selection goes by position through getItem.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the JSONObject at that position, which @ItemClick hands to lvItemClicked; it
			// returns null if the lookup throws.
			Object o = null;
			try {
				o = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public int getCount() {
			return data.length();
		}
	};

	@AfterViews
	public void init() {
		initTitle("抢职位记录");
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId() + "");
		RequestFactory.post(RequestFactory.Host_SERVER + "getMyRobJobList.do", rParam,
				new JsonHandler() {
					@Override
					public void onSuccess(int codes, Header[] header,
							JSONObject resp) {
						try {
							// If "data" is missing, the exception skips setAdapter and the list
							// stays empty.
							data = resp.getJSONArray("data");
							lv.setAdapter(mAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@ItemClick
	public void lvItemClicked (JSONObject json){
		try {
			showLoading();
			// A row without "jobId" throws before any request, so the loading indicator is never
			// hidden.
			int id = json.getInt("jobId");
			RequestParams rParam=new RequestParams();
			rParam.put("id", id+"");
			RequestFactory.post(RequestFactory.Host_SERVER + "getJobDetails.do", rParam, new JsonHandler() {

				@Override
				public void onSuccess(int code, Header[] header,
						JSONObject resp) {
					hideLoading();
					Intent intent =new Intent(MyRobListActivity.this,PositionDetailsActivity_.class);
					try {
						// The details are passed as a JSON string; if "data" is absent, the screen
						// still starts, without it.
						intent.putExtra("data", resp.getJSONObject("data").toString());
						intent.putExtra("hasRob", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
