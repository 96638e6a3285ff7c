/*
 * Lets the user apply for a job, optionally attaching a voice clip. Holding voiceV records through
 * Recorder, while mVoiceHandler updates the elapsed time every second and the volume image on each
 * level change. Releasing, cancelling or reaching sixty seconds calls stopRecord, which keeps the
 * file path only for recordings of at least one second. playVoiceV plays or stops the kept clip,
 * and send posts the user id, jobId and the clip if there is one.
 */
package com.soldetia.oka;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.Recorder;
import com.soldetia.oka.util.SoundManager;
import com.soldetia.oka.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢职位，可附带一段录音
 * 
 * 
 */
@EActivity(R.layout.activity_rob_position)
@NoTitle
@Fullscreen
public class RobPositionActivity extends BaseActivity {

	/**
	 * Id of the job being applied for, taken from the starting intent and sent unchanged by send.
	 */
	@Extra
	int jobId;
	@ViewById
	TextView time;
	@ViewById
	TextView volumeAmp;
	@ViewById
	TextView playVoiceV;
	@ViewById
	Button voiceV;
	@ViewById
	RelativeLayout speakLine;
	Recorder mRecorder;
	MediaPlayer mPlayer;

	@AfterViews
	public void init() {
		initTitle("抢职位");
		voiceV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press resets the elapsed count, schedules the first time tick one second
					// later and starts a new Recorder. Volume changes are routed as messages
					// through mVoiceHandler instead of touching the view inside the callback.
					voiceTime = 0;
					mVoiceHandler.sendEmptyMessageDelayed(
							MSG_UPDATE_TIME, 1000);
					mRecorder = new Recorder(RobPositionActivity.this);
					mRecorder
							.setVolumeChangeListener(new OnVolumeChangeListener() {
								@Override
								public void onVolumeChange(int val) {
									Message msg = mVoiceHandler
											.obtainMessage(MSG_UPDATE_VOLUME);
									msg.arg1 = val;
									msg.sendToTarget();
								}
							});
					voicePath = mRecorder.start(true);
					voiceBtnDownTime = System.currentTimeMillis();
					volumeAmp.setVisibility(View.VISIBLE);
					playVoiceV.setVisibility(View.INVISIBLE);
					speakLine.setBackgroundResource(R.drawable.w_btn_on);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// mRecorder is null when the sixty-second limit has already stopped the
					// recording, so the release is then ignored.
					if (mRecorder != null) {
						mVoiceHandler
								.removeMessages(MSG_UPDATE_TIME);
						stopRecord();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the button's normal touch
				// handling still runs.
				return false;
			}
		});
	}

	private void stopRecord() {
		mRecorder.stop();
		mRecorder = null;
		// A press shorter than 1000 ms is treated as accidental: the path is dropped, so
		// playVoiceV and send find no clip, and the playback button stays hidden.
		if (System.currentTimeMillis() - voiceBtnDownTime < 1000) {
			ToastUtil.toast("时间太短，请按住说话");
			voicePath = null;
		} else {
			volumeAmp.setVisibility(View.INVISIBLE);
			playVoiceV.setVisibility(View.VISIBLE);
		}
		speakLine.setBackgroundResource(R.drawable.w_btn);
	}

	@Click
	public void playVoiceV() {
		// The tag holds the playback state: null means idle and "play" means playing. The
		// completion listener resets the tag, so the next click starts playback again instead of
		// calling stop. With no kept clip, a click in the idle state does nothing.
		if (playVoiceV.getTag() == null) {
			if (voicePath != null) {
				try {
					mPlayer = SoundManager.playFile(voicePath,
							new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									playVoiceV.setTag(null);
									playVoiceV
											.setBackgroundResource(R.drawable.btn_play);
								}
							});
					playVoiceV.setTag("play");
					playVoiceV.setBackgroundResource(R.drawable.btn_stop); // 更换成停止按钮
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			playVoiceV.setTag(null);
			playVoiceV.setBackgroundResource(R.drawable.btn_play); // 更换成播放按钮
			mPlayer.stop();
			mPlayer = null;
		}
	}

	@Click
	public void send() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		rParam.put("jobId", jobId);
		try {
			// A file that cannot be opened is caught, and the request is still sent without the
			// voice part.
			if (voicePath != null) {
				rParam.put("voice", new File(voicePath));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		RequestFactory.post(RequestFactory.Host_SERVER + "robJob.do", rParam,
				new JsonHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] header,
							JSONObject resp) {
						hideLoading();
						try {
							// Only an "ok" code closes the screen; any other code keeps it open
							// and shows the server's message.
							if (resp.getString("code").equals("ok")) {
								ToastUtil.toast("抢职位成功!");
								finish();
							} else {
								ToastUtil.toast(resp.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Click
	public void cancel() {
		finish();
	}

	public static final int MSG_UPDATE_VOLUME = 19;
	public static final int MSG_UPDATE_TIME = 20;
	public static final int MAX_TIME = 60; // 语音最大时长
	private Handler mVoiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_VOLUME:
				// arg1 comes from the recorder's volume callback and indexes AMP_ARRAY directly,
				// so it must be between 0 and 8.
				volumeAmp.setBackgroundResource(AMP_ARRAY[msg.arg1]);
				break;
			case MSG_UPDATE_TIME:
				// The elapsed seconds are turned into a Date in milliseconds and printed as
				// minutes and seconds; for example, 45 shows 00:45 and 60 shows 01:00. At MAX_TIME
				// the recording is stopped and no further tick is scheduled.
				voiceTime++;
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
				Date d = new Date(voiceTime * 1000);
				String sb = formatter.format(d);
				time.setText(sb);
				if (voiceTime == MAX_TIME) {
					ToastUtil.toast("录音最多限制一分钟");
					stopRecord();
				} else {
					mVoiceHandler.sendEmptyMessageDelayed(
							MSG_UPDATE_TIME, 1000);
				}
				break;
			}
		}
	};
	/**
	 * Nine volume images, indexed 0 to 8 by the volume value.
	 */
	public final static int[] AMP_ARRAY = { R.drawable.dahulu_h1,
			R.drawable.dahulu_h2, R.drawable.dahulu_h3, R.drawable.dahulu_h4,
			R.drawable.dahulu_h5, R.drawable.dahulu_h6, R.drawable.dahulu_h7,
			R.drawable.dahulu_h8, R.drawable.dahulu_h9, };
	int voiceTime = 0;
	long voiceBtnDownTime;

	String voicePath;
}
