/*
 * Ten-question rating form for the user's company. Each RadioGroup inside hahaha is one question.
 * Every time a choice changes, the screen counts all checked buttons to drive the progress bar and
 * re-reads every score. The submit handler, login, sends only once all ten are answered: it posts
 * five category scores, each the average of two questions, with the company id taken from the
 * local User row, and closes the screen on success.
 */
package com.soldetia.oka;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.User;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;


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
public class ProbationPeriodEvaluationActivity extends BaseActivity {

	@ViewById
	ProgressBar btnprogressBar;
	@ViewById
	TextView newjindu;
	@ViewById
	LinearLayout hahaha;
	@Extra
	String data;
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	JSONObject json;
	/**
	 * Total of checked buttons across all groups; login requires it to equal 10.
	 */
	int scoreNum;
	int score1,score2,score3,score4,score5,score6,score7,score8,score9,score10;
	/**
	 * Score for each button position in a group: first button 10, second 8, down to fifth 2.
	 */
	int[] scoreIndex = {10,8,6,4,2};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_probation_period_evaluations);
		initTitle("个人对企业评价");
		// The maximum of 10 matches the ten questions, one step per answered group.
		btnprogressBar.setMax(10);
		btnprogressBar.setProgress(0);
		
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Registers the shared listener on every RadioGroup child of hahaha; other children, such
		// as question texts, are skipped.
		for(int i = 0;i<hahaha.getChildCount();i++){
			View view = hahaha.getChildAt(i);
			if(view instanceof RadioGroup){
				
				((RadioGroup) view).setOnCheckedChangeListener(mChangeRadio);
			}
			
		}
	}
	
	
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Recounts from scratch on each change instead of adding one, so changing an already
			// answered question does not raise the count.
			int progress = 0;
			for(int i = 0;i<hahaha.getChildCount();i++){
				View view = hahaha.getChildAt(i);
				if(view instanceof RadioGroup){
					int cnt = ((RadioGroup)view).getChildCount();
					for(int m = 0;m < cnt;m++){
						RadioButton rd = (RadioButton) ((RadioGroup)view).getChildAt(m);
						if(rd.isChecked()){
							progress++;
							scoreNum = progress;
							System.out.println("11111111"+scoreNum);
							readScores();
						}
					}
				}
				
			}
			btnprogressBar.setProgress(progress);
			newjindu.setText("当前进度  : "+progress+"/10");
		}


	};
	
	@Click
	public void login(){
		// The check uses the count of checked buttons, not the individual scores.
		if(scoreNum != 10){
			ToastUtil.toast("请答完所有题目！");
		}else{
			showLoading();
			RequestParams rParam = new RequestParams();
			// corpId comes from beCorpId on the stored User row for the current user id.
			User user = userDao.queryForId(PreferencesUtil.getUserId());
			rParam.put("userId", PreferencesUtil.getUserId());
			rParam.put("corpId", user.beCorpId);
			// Integer averages of question pairs: for example, answers scoring 10 and 6 send 8.
			rParam.put("creation", (score7+score8)/2);
			rParam.put("rewardPunish", (score5+score6)/2);
			rParam.put("train", (score9+score10)/2);
			rParam.put("culture", (score1+score2)/2);
			rParam.put("stratigy", (score3+score4)/2);
			RequestFactory.post(RequestFactory.Host_SERVER + "submitUserEvl.do", rParam,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] header,
								JSONObject resp) {
							System.out.println("submitUserEvl==" + resp);
							hideLoading();
							// The screen closes on any successful HTTP response, whatever its body
							// contains.
							finish();
						}
					});
		}
	}
	
	private void readScores(){
		score1 = getScoreByNum(0);
		score2= getScoreByNum(1);
		score3 = getScoreByNum(2);
		score4 = getScoreByNum(3);
		score5= getScoreByNum(4);
		score6 = getScoreByNum(5);
		score7= getScoreByNum(6);
		score8 = getScoreByNum(7);
		score9= getScoreByNum(8);
		score10 = getScoreByNum(9);
	}
	// questions sit at odd child positions, each followed by its RadioGroup
	private int getScoreByNum(int i){
		int score = 0;
		View view = hahaha.getChildAt(i*2+1);
		if(view instanceof RadioGroup){
			int cnt = ((RadioGroup) view).getChildCount();
			for(int m = 0;m<cnt;m++){
				RadioButton rd = (RadioButton) ((RadioGroup) view).getChildAt(m);
				if(rd.isChecked()){
					score = scoreIndex[m];
				}
			}
			return score;
		}else{
			return score;
		}
		
		
	}
}
