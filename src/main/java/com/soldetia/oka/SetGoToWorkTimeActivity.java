/*
 * Lets the user pick a start-of-work time, an end-of-work time and the weekdays they apply to,
 * then stores them on the current user's database row. onResume loads the row for the id held in
 * preferences and copies its two times and seven day flags into the views. login reads the views
 * back into the same row and saves it. Tapping either time label posts a message to a handler,
 * which shows a managed TimePickerDialog. The picker's listener writes the chosen hour and minute
 * into one of two field pairs and redraws the label from them. The first pair always belongs to
 * GoToWorkTime and the second to AfterWorkTime.
 */
package com.soldetia.oka;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.User;
import com.soldetia.oka.util.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EActivity
@Fullscreen
@NoTitle
public class SetGoToWorkTimeActivity extends BaseActivity {

	/**
	 * Injected DAO for the User table. Both onResume and login look up the same row by the id from
	 * PreferencesUtil.
	 */
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	
	@ViewById
	TextView AfterWorkTime;
	@ViewById
	TextView GoToWorkTime;
	/**
	 * The seven check boxes map one to one onto the User boolean fields of the same names.
	 */
	@ViewById
	CheckBox zhouyi;
	@ViewById
	CheckBox zhouer;
	@ViewById
	CheckBox zhousan;
	@ViewById
	CheckBox zhousi;
	@ViewById
	CheckBox zhouwu;
	@ViewById
	CheckBox zhouliu;
	@ViewById
	CheckBox zhouri;
	
	/**
	 * Hour and minute for GoToWorkTime. They are seeded with the current time in onCreate and used
	 * as the picker's starting value.
	 */
	private int mHour;
    private int mMinute;
    
    /**
     * The same pair for AfterWorkTime, kept separate so the two pickers never share a value.
     */
    private int mHourTwo;
    private int mMinuteTwo;
    
    /**
     * Message codes sent to dateandtimeHandler. They are kept apart from the dialog ids below,
     * which onCreateDialog and onPrepareDialog switch on.
     */
    private static final int SHOW_TIMEPICK = 2;
    private static final int SHOW_TIMEPICKTWO = 4;
    private static final int TIME_DIALOG_ID = 3;
    private static final int TIME_DIALOG_IDTWO = 6;
			
	/**
	 * Called when the first picker is confirmed. It stores the 24-hour hour and minute, then
	 * rewrites GoToWorkTime, so 8 and 5 show as 8:05.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                updateTimeDisplay();
            }
        };
        
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerTwo =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHourTwo = hourOfDay;
                    mMinuteTwo = minute;
                    updateTimeDisplayTwo();
                }
            };

    
	
	/**
	 * Turns a click message into showDialog. showDialog builds the dialog through onCreateDialog
	 * the first time an id is used and calls onPrepareDialog before every showing. Messages with
	 * any other what value are ignored.
	 */
	Handler dateandtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
                   switch (msg.what) {
                   case SHOW_TIMEPICK:
                       showDialog(TIME_DIALOG_ID);
                       break;
                       
                   case SHOW_TIMEPICKTWO:
                       showDialog(TIME_DIALOG_IDTWO);
                       break;
                   }
               }
           };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The generated subclass binds the @ViewById fields when setContentView runs, so the
		// listeners below can only be attached after this call.
		setContentView(R.layout.activity_set_gotoworktime);
		initTitle("设置时间");
		
		GoToWorkTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only a click on GoToWorkTime sets SHOW_TIMEPICK. Otherwise what stays 0 and the
                // handler does nothing.
                Message msg = new Message();
                if (GoToWorkTime.equals(v)) {
                    msg.what = SHOW_TIMEPICK;
                }
                dateandtimeHandler.sendMessage(msg);
            }
        });        
        
        AfterWorkTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                if (AfterWorkTime.equals(v)) {
                    msg.what = SHOW_TIMEPICKTWO;
                }
                dateandtimeHandler.sendMessage(msg);
            }
        });
                        
        // Both pickers start at the current time. onResume shows the stored times in the labels
        // but does not change these fields.
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);     
       
        mHourTwo = c.get(Calendar.HOUR_OF_DAY);
        mMinuteTwo = c.get(Calendar.MINUTE);   
        
	}
	
	@Override
	protected void onResume() {
		// The row is reloaded on every resume so the screen matches what is stored. A null time
		// leaves that label as the layout defines it.
		User user = userDao.queryForId(PreferencesUtil.getUserId());
		
		if(null != user.afterworkTime){
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
			String afterworkText = sdf1.format(user.afterworkTime);
			AfterWorkTime.setText(afterworkText);
		}
		if(null != user.gotoworkTime){
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			String gotoworkText = sdf2.format(user.gotoworkTime);
			GoToWorkTime.setText(gotoworkText);
		}
		
		// Each box is set both ways, so no box keeps a checked state from an earlier resume.
		if(user.zhouyi){
			zhouyi.setChecked(true);
		}else {
			zhouyi.setChecked(false);
		}
		if(user.zhouer){
			zhouer.setChecked(true);
		}else {
			zhouer.setChecked(false);
		}
		if(user.zhousan){
			zhousan.setChecked(true);
		}else {
			zhousan.setChecked(false);
		}
		if(user.zhousi){
			zhousi.setChecked(true);
		}else {
			zhousi.setChecked(false);
		}
		if(user.zhouwu){
			zhouwu.setChecked(true);
		}else {
			zhouwu.setChecked(false);
		}
		if(user.zhouliu){
			zhouliu.setChecked(true);
		}else {
			zhouliu.setChecked(false);
		}
		if(user.zhouri){
			zhouri.setChecked(true);
		}else {
			zhouri.setChecked(false);
		}
		super.onResume();
	}
	
	
	@Click
	public void login(){
		
		// Fetches a fresh copy of the row and overwrites only the two times and seven flags before
		// saving.
		User user = userDao.queryForId(PreferencesUtil.getUserId());
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String gotoworkstr = GoToWorkTime.getText().toString();
		String afterworkstr = AfterWorkTime.getText().toString();
		Date gotoworkdate;
		// Both strings are parsed before either field is assigned, so if either fails to parse,
		// both stored times stay as they were. Each parsed Date holds only an hour and minute, and
		// its date part is left at the formatter's default.
		try {
			gotoworkdate = sdf.parse(gotoworkstr);
			Date afterworkdate = sdf.parse(afterworkstr);
			user.afterworkTime = afterworkdate;
			user.gotoworkTime = gotoworkdate;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(zhouyi.isChecked()){
    		user.zhouyi = true;
    	}else {
    		user.zhouyi = false;
    	}
    	if(zhouer.isChecked()){
    		user.zhouer = true;
    	}else {
    		user.zhouer = false;
    	}
    	if(zhousan.isChecked()){
    		user.zhousan = true;
    	}
    	else {
    		user.zhousan = false;
    	}
    	if(zhousi.isChecked()){
    		user.zhousi = true;
    	}
    	else {
    		user.zhousi = false;
    	}
    	if(zhouwu.isChecked()){
    		user.zhouwu = true;
    	}
    	else {
    		user.zhouwu = false;
    	}
    	if(zhouliu.isChecked()){
    		user.zhouliu = true;
    	}else {
    		user.zhouliu = false;
    	}
    	if(zhouri.isChecked()){
    		user.zhouri = true;
    	}else {
    		user.zhouri = false;
    	}
		// createOrUpdate writes the row back under its id, and finish then closes this screen.
		userDao.createOrUpdate(user);
		finish();
	}
	
	private void setTimeOfDay() {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        updateTimeDisplay();
    }
	
	private void setTimeOfDayTwo() {
        final Calendar c = Calendar.getInstance();
        mHourTwo = c.get(Calendar.HOUR_OF_DAY);
        mMinuteTwo = c.get(Calendar.MINUTE);
        updateTimeDisplayTwo();
    }
	
	/**
	 * Only the minute is zero-padded: 7 and 5 render as "7:05", and 14 and 30 as "14:30".
	 */
	private void updateTimeDisplay() {
		GoToWorkTime.setText(
            new StringBuilder()
                    .append(mHour).append(":")
                    .append(mMinute < 10 ? "0" + mMinute : mMinute));
    }
	
	private void updateTimeDisplayTwo() {
		AfterWorkTime.setText(
            new StringBuilder()
                    .append(mHourTwo).append(":")
                    .append(mMinuteTwo < 10 ? "0" + mMinuteTwo : mMinuteTwo));
    }
	
	/**
	 * showDialog calls this once per id, and the 24-hour picker is seeded from the matching field
	 * pair. Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case TIME_DIALOG_ID:
            return new TimePickerDialog(this,
                    mTimeSetListener, mHour, mMinute, true);
        case TIME_DIALOG_IDTWO:
            return new TimePickerDialog(this,
                    mTimeSetListenerTwo, mHourTwo, mMinuteTwo, true);
        }
        return null;
    }

    /**
     * Runs before each showing of a cached dialog, so a reopened picker starts from the last
     * chosen time rather than the time it was first built with.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case TIME_DIALOG_ID:
            ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
            break;
        case TIME_DIALOG_IDTWO:
            ((TimePickerDialog) dialog).updateTime(mHourTwo, mMinuteTwo);
            break;
        }
    }
	
	
}
