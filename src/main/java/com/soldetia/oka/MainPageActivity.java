/*
 * The home screen. onCreate restores the guide overlay and registers two broadcast receivers. It
 * also loads the local User row and starts downloads of reference data (salaries, job types,
 * industries) into ORMLite tables. After the views are bound, init fills the work place from the
 * saved city, asks the server for the user's employment state (initScreenMode, then
 * checkLoginDevice) and starts the ad carousel. onResume reloads recent searches, the
 * unread-message count and the clock-in state, and starts the per-second countdown in mHandler.
 * Search conditions come back from sub-screens through onActivityResult with request codes 1 to 3,
 * and searchResults forwards them as extras and stores them as a SearchRecord.
 */
package com.soldetia.oka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.adapter.SearchTalentPoolAdapter;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.Industry;
import com.soldetia.oka.db.JobType;
import com.soldetia.oka.db.NotifyMsg;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.db.SearchRecord;
import com.soldetia.oka.db.SortModel;
import com.soldetia.oka.db.User;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;
import com.soldetia.sortlistview.PinyinComparator;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页
@Fullscreen
@NoTitle
@EActivity
public class MainPageActivity extends BaseActivity {
	
	/**
	 * Not read here except to pass it through as an extra in goMyoka and wodeoka.
	 */
	@Extra
	String tvUserName;
	@ViewById
	TextView nickname;// 昵称
	@ViewById
	ImageView avater;
	@OrmLiteDao(helper = DataHelper.class, model = User.class)
	public RuntimeExceptionDao<User, Integer> userDao;
	@OrmLiteDao(helper = DataHelper.class, model = EduExp.class)
	public RuntimeExceptionDao<EduExp, Integer> eduDao;
	@OrmLiteDao(helper = DataHelper.class, model = WorkExp.class)
	public RuntimeExceptionDao<WorkExp, Integer> workDao;
	@OrmLiteDao(helper = DataHelper.class, model = ProjectExp.class)
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;
	@ViewById
	TextView tvZhiYeLeiBie;// 职业类别
	@ViewById
	TextView jobType;
	@ViewById
	TextView job;
	@ViewById
	TextView tvWorkPlace;// 工作地点
	@ViewById
	TextView tvIndustryCategories;// 行业类别
	@ViewById
	EditText edSearch;// 搜索
	@ViewById
	LinearLayout SearchConditions;// 搜索条件
	@ViewById
	LinearLayout youguzhu;// 有关注页面
	@ViewById
	TextView ShiFouRuZhi, suozaigongsi, danrenzhiwu, ruzhishijian;
	@ViewById
	RelativeLayout btnXiaLa;
	/**
	 * The last "data" object from getUserInfo.do, set in initScreenMode; goqiyepingjia does
	 * nothing while it is still null and otherwise forwards it as a JSON string.
	 */
	JSONObject ifhasjob;

	@ViewById
	ImageView delJobClass, delWorkPlace, delIndustry;
	@ViewById View ins;
	/**
	 * Guide overlay pages; insIndex is the page currently shown, and ins() advances it on each tap
	 * until the last page, then hides the overlay for good.
	 */
	public int[] insArray = new int[] { R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4 };
	int insIndex = 0;
	/**
	 * Read once in onCreate and only used as an extra; the other methods read
	 * PreferencesUtil.getUserId() again themselves.
	 */
	int userid;
	List<SortModel> sortModelsList; // 搜索结果数据源
	List<User> userList; // 搜索匹配后显示列表
	SearchTalentPoolAdapter mAdapter; // 搜索结果适配器
	PinyinComparator pinyinComparator;

	@OrmLiteDao(helper = DataHelper.class, model = SearchRecord.class)
	public RuntimeExceptionDao<SearchRecord, Integer> searchDao;
	@ViewById
	HorizontalListView gridview;
	/**
	 * Backing list for Adapter; onResume replaces it with the five newest SearchRecord rows and
	 * clear() empties it, and Adapter reads this field on every call so a replaced list is picked
	 * up.
	 */
	List data = new ArrayList();
	@ViewById
	TextView clear;
	@ViewById
	TextView wodeoka;
	@ViewById
	TextView wodeguzhu;
	@OrmLiteDao(helper = DataHelper.class, model = SearchRecord.class)
	public RuntimeExceptionDao<SearchRecord, Integer> searchRecordDao;
	@OrmLiteDao(helper = DataHelper.class, model = SortModel.class)
	public RuntimeExceptionDao<SortModel, Integer> sortModelDao;
	/**
	 * Cached local row for the logged-in user, loaded in onCreate, reloaded in onResume and in
	 * initScreenMode when the company changes; mHandler reads its gotoworkTime and afterworkTime.
	 */
	User user;
	JSONArray array;
	@OrmLiteDao(helper = DataHelper.class, model = Salary.class)
	public RuntimeExceptionDao<Salary, Integer> salaryDao;
	@OrmLiteDao(helper = DataHelper.class, model = Industry.class)
	public RuntimeExceptionDao<Industry, Integer> IndustryDao;
	
	@OrmLiteDao(helper = DataHelper.class, model = JobType.class)
	public RuntimeExceptionDao<JobType, Integer> jobTypeDao;
	
	@ViewById
	TextView dakashijian;
	@ViewById
	TextView julishangbanshijian;
	@ViewById
	TextView gotowork, afterwork;

	@OrmLiteDao(helper = DataHelper.class, model = NotifyMsg.class)
	public RuntimeExceptionDao<NotifyMsg, Integer> msgDao;

	@ViewById TextView msgNum;
	
	/**
	 * Label in front of the countdown, written by mHandler, gotowork, afterwork and onResume.
	 */
	@ViewById TextView 距离上下班文字;

	/**
	 * Adapter for the recent-search strip: each item becomes one text that joins its non-empty
	 * fields with "+".
	 */
	public BaseAdapter Adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call, so each chip shows only the record at its
			// position.
			View view = LayoutInflater.from(MainPageActivity.this).inflate(R.layout.item_search_record, null);
			TextView record = (TextView) view.findViewById(R.id.record);
			SearchRecord item = (SearchRecord) getItem(position);
			String text = "";
			// The work place comes first and has no "+" in front; searchResults only stores a
			// record when the work place is non-empty, so stored texts do not start with "+".
			// Example: place "北京", search "Java", category "", job type "全职", industry "" gives
			// "北京+Java+全职".
			if (!item.getWorkPlace().equals(""))
				text = text + item.getWorkPlace();

			if (!item.getSearch().equals(""))
				text = text + "+" + item.getSearch();

			if (!item.getCategory().equals(""))
				text = text + "+" + item.getCategory();

			// "不限" is the first choice of the jobType() dialog and is left out like an empty
			// field, so a search with no job type adds nothing here.
			if (!item.getJobType().equals("不限"))
				text = text + "+" + item.getJobType();

			if (!item.getTvIndustryCategories().equals(""))
				text = text + "+" + item.getTvIndustryCategories();

			record.setText(text);
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		// "isView" is only set to true by ins() after the last guide page, so once the guide is
		// finished it stays hidden on later launches.
		SharedPreferences sp=getSharedPreferences("ins", Context.MODE_PRIVATE);
		boolean isView=sp.getBoolean("isView", false);
		if(isView)
			ins.setVisibility(View.GONE);
		else
			ins.setVisibility(View.VISIBLE);
		// Both receivers are unregistered in onDestroy; each register here needs that matching
		// unregister.
		registerReceiver(msgReceiver, new IntentFilter("com.soldetia.newMsg"));
		registerReceiver(refreshWorkStateRecever, new IntentFilter("com.soldetia.refresh"));
		
		mAdapter = new SearchTalentPoolAdapter(this);
		// 获得userid
		userid = PreferencesUtil.getUserId();
		// 查询数据库获取user数据
		user = userDao.queryForId(userid);

		// The status toggle is only offered when the user has a current employer.
		if (user.beCorpName != null) {
			btnXiaLa.setVisibility(View.VISIBLE);
		} else {
			btnXiaLa.setVisibility(View.GONE);
		}
		nickname.setText(user.name); // 昵称赋值
		pinyinComparator = new PinyinComparator();
		// 获取数据表的版本
		getCheckData();
		// 行业类别
		getCheckIndData();
		// Salaries have no version check: they are fetched only while the table is empty, so once
		// filled they are not reloaded by this screen.
		if (salaryDao.queryForAll().isEmpty()) {
			RequestParams rParam = new RequestParams();
			RequestFactory.post(RequestFactory.Host_SERVER + "getSalaryList.do", rParam, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int codes, Header[] header, JSONObject resp) {
					hideLoading();
					System.out.println("getSalaryList==" + resp);
					// 将数据转换成JSONObject，以便解析
					com.alibaba.fastjson.JSONArray salary = JSON.parseObject(resp.toString()).getJSONArray("data");
					for (int i = 0; i < salary.size(); i++) {
						Salary item = JSON.toJavaObject(salary.getJSONObject(i), Salary.class);
						salaryDao.createOrUpdate(item);
					}
				}
			});
		}

		// 最近搜索
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a recent search runs it again with the same five extras searchResults
				// sends, but does not store a new record.
				SearchRecord item = (SearchRecord) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("tvZhiYeLeiBie", item.getCategory());
				intent.putExtra("tvWorkPlace", item.getWorkPlace());
				intent.putExtra("edSearch", item.getSearch());
				intent.putExtra("jobType", item.getJobType());
				intent.putExtra("tvIndustryCategories", item.getTvIndustryCategories());
				intent.setClass(MainPageActivity.this, SearchPositionActivity_.class);
				startActivity(intent);
			}
		});
	}

	@Click
	public void searchResults() {
		// 跳转到搜索结果界面
		Intent intent = new Intent();
		// The category is put before the check, but when the work place is empty only the toast
		// happens and no screen opens.
		intent.putExtra("tvZhiYeLeiBie", tvZhiYeLeiBie.getText().toString());
		if(tvWorkPlace.getText().toString().equals("")){
			ToastUtil.toast("请选择工作地点");
		}else{
			intent.putExtra("tvWorkPlace", tvWorkPlace.getText().toString());
			intent.putExtra("edSearch", edSearch.getText().toString());
			intent.putExtra("jobType", jobType.getText().toString());
			intent.putExtra("tvIndustryCategories", tvIndustryCategories.getText().toString());
			intent.setClass(MainPageActivity.this, SearchPositionActivity_.class);
			startActivity(intent);

			// Stored after the search screen is launched; startDate is what onResume sorts on
			// (newest first) to pick the five records shown.
			SearchRecord searchRecord = new SearchRecord();
			searchRecord.setUserId(PreferencesUtil.getUserId());
			searchRecord.setWorkPlace(tvWorkPlace.getText().toString());
			searchRecord.setCategory(tvZhiYeLeiBie.getText().toString());
			searchRecord.setSearch(edSearch.getText().toString());
			searchRecord.setJobType(jobType.getText().toString());
			searchRecord.setTvIndustryCategories(tvIndustryCategories.getText().toString());
			searchRecord.setStartDate(new Date(System.currentTimeMillis()));
			searchRecordDao.createOrUpdate(searchRecord);
		}

	}

	/**
	 * The two panels are mutually exclusive: employed shows youguzhu, otherwise the search panel.
	 */
	public void isHasJob() {
		SearchConditions.setVisibility(View.GONE);
		youguzhu.setVisibility(View.VISIBLE);
	}

	public void noHasJob() {
		SearchConditions.setVisibility(View.VISIBLE);
		youguzhu.setVisibility(View.GONE);
	}

	// 是否入职下拉按钮
	@Click
	public void btnXiaLa() {
		// Whatever the label held before, the first if/else leaves it as either "已入职" or "找工作", so
		// one of the two branches below always runs. Example: "找工作" becomes "已入职", then isHasJob
		// runs and youguzhu slides in.
		if (ShiFouRuZhi.getText().toString().equals("找工作")) {
			ShiFouRuZhi.setText("已入职");
		} else {
			ShiFouRuZhi.setText("找工作");
		}
		// Slides in from the left over 1000 ms.
		Animation inAnimation = AnimationUtils.makeInAnimation(this, true);
		inAnimation.setDuration(1000);

		if (ShiFouRuZhi.getText().toString().equals("找工作")) {
			noHasJob();
			SearchConditions.startAnimation(inAnimation);
		} else if (ShiFouRuZhi.getText().toString().equals("已入职")) {
			isHasJob();
			youguzhu.startAnimation(inAnimation);
		}
	}

	// 完善个人信息

	@Click
	public void goMyoka() {
		// Opens the same screen with the same extras as wodeoka.
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		intent.putExtra("tvUserName", tvUserName);
		intent.setClass(MainPageActivity.this, MyOkaActivity_.class);
		startActivity(intent);
	}

	// 我的oka

	@Click
	public void wodeoka() {
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		intent.putExtra("tvUserName", tvUserName);
		intent.setClass(MainPageActivity.this, MyOkaActivity_.class);
		startActivity(intent);
	}

	// 搜索公司
	@Click
	public void goSearchFirms() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, SearchCompanyActivity_.class);
		startActivity(intent);
	}

	// 我要上班
	@Click
	public void gotowork() {
		// Clock-in after confirmation: it highlights the button, stamps markTime on the stored
		// user row and sets the local flag to 1. It restarts the countdown and tells the server
		// with workStatus 1.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定要上班吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotowork.setTextColor(getResources().getColor(R.color.white));
				afterwork.setTextColor(getResources().getColor(R.color.text_black));
				gotowork.setBackgroundResource(R.drawable.yello);
				afterwork.setBackgroundResource(R.drawable.white);
				// The row is re-read from the database so the write starts from its stored values;
				// the cached user gets the new markTime only when onResume reloads it.
				User nameBean = userDao.queryForId(PreferencesUtil.getUserId());
				nameBean.markTime = new Date(System.currentTimeMillis());
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String str = sdf1.format(nameBean.markTime);
				dakashijian.setText(str + "  打卡上班");
				userDao.createOrUpdate(nameBean);
				PreferencesUtil.saveShanBan(1);
				// Any pending tick is removed first, because mHandler reschedules itself and a
				// second send would run two ticking chains at once.
				mHandler.removeMessages(0);
				// mHandler reads gotoworkTime and afterworkTime, so the countdown only starts once
				// the cached user has a work time set.
				if (user.gotoworkTime != null)
					mHandler.sendEmptyMessage(0);
			

				RequestParams rParam = new RequestParams();
				rParam.put("userId", PreferencesUtil.getUserId());
				// The server status codes differ from the local flag: clock-in is workStatus 1
				// here and flag 1, clock-out is workStatus 2 but flag 0.
				rParam.put("workStatus", 1);
				RequestFactory.post(RequestFactory.Host_SERVER + "markWorkStatus.do", rParam, new JsonHandler() {
					@Override
					public void onSuccess(int codes, Header[] header, JSONObject resp) {
						System.out.println("markWorkStatus==" + resp);
						ToastUtil.toast("上班成功！");
					}
				});
			}
		}).setNegativeButton("取消", null).create().show();
	}

	// 下班
	@Click
	public void afterwork() {
		// Clock-out mirrors gotowork: flag 0, workStatus 2, and the countdown is stopped instead
		// of started.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定要下班吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotowork.setTextColor(getResources().getColor(R.color.text_black));
				afterwork.setTextColor(getResources().getColor(R.color.white));
				gotowork.setBackgroundResource(R.drawable.white);
				afterwork.setBackgroundResource(R.drawable.yello);
				User nameBean = userDao.queryForId(PreferencesUtil.getUserId());
				nameBean.markTime = new Date(System.currentTimeMillis());
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String str = sdf1.format(nameBean.markTime);
				dakashijian.setText(str + "  打卡下班");
				userDao.createOrUpdate(nameBean);
				PreferencesUtil.saveShanBan(0);
				// Removing message 0 ends the self-rescheduling countdown; the label and the
				// remaining time are then set by hand.
				mHandler.removeMessages(0);
				距离上下班文字.setText("下班");
				julishangbanshijian.setText("");

				RequestParams rParam = new RequestParams();
				rParam.put("userId", PreferencesUtil.getUserId());
				rParam.put("workStatus", 2);
				RequestFactory.post(RequestFactory.Host_SERVER + "markWorkStatus.do", rParam, new JsonHandler() {
					@Override
					public void onSuccess(int codes, Header[] header, JSONObject resp) {
						System.out.println("markWorkStatus==" + resp);
						ToastUtil.toast("下班成功！");
					}
				});
			}

		}).setNegativeButton("取消", null).create().show();
	}

	// 设置上下班时间
	@Click
	public void setGonToWorkTime() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, SetGoToWorkTimeActivity_.class);
		startActivity(intent);
	}

	// 工作地点
	@Click
	public void workPlace() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, ChoseCityActivity_.class);
		// Request code 2; onActivityResult reads the chosen city from the "result" extra.
		startActivityForResult(intent, 2);
	}

	// 已入职的公司
	@Click
	public void goMyCompanyDetails() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, MyCompanyDetailsActivity_.class);
		startActivity(intent);

	}

	// 我的关注(企业详情)
	@Click
	public void wodeguzhu() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, MyCompanyDetailsActivity_.class);
		startActivity(intent);

	}

	// 我关注的企业
	@Click
	public void goFocusCompany() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, FocusCompanyAndPositionsActivity_.class);
		startActivity(intent);

	}

	@Click
	public void back() {
		finish();
	}

	@Click({ R.id.msg, R.id.test })
	public void msg() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, MessageActivity_.class);
		startActivity(intent);

	}

	// 职业类别
	@Click
	public void tvZhiYeLeiBie() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, ProfessionalCategoryActivity_.class);
		// Request code 1; the chosen category comes back in the "name" extra.
		startActivityForResult(intent, 1);
	}

	// 行业类别
	@Click
	public void tvIndustryCategories() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, IndustryCategoriesActivity_.class);
		// Request code 3; the industry also comes back in the "name" extra.
		startActivityForResult(intent, 3);
	}

	// 清除所有搜索记录
	@Click
	public void clear() {
		// The delete builder has no where clause, so every SearchRecord row is removed whatever
		// its userId; the in-memory list is cleared too so the strip empties without a reload.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定要删除所有搜索记录吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					searchRecordDao.deleteBuilder().delete();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				data.clear();
				Adapter.notifyDataSetChanged();
				// INVISIBLE keeps the layout space, unlike GONE.
				clear.setVisibility(View.INVISIBLE);
			}
		}).setNegativeButton("取消", null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the picker, leaves the fields
		// unchanged.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 1) {
				tvZhiYeLeiBie.setText(data.getExtras().getString("name"));
				delJobClass.setVisibility(View.VISIBLE);
			} else if (requestCode == 2) {
				tvWorkPlace.setText(data.getExtras().getString("result"));
				delWorkPlace.setVisibility(View.VISIBLE);
			} else if (requestCode == 3) {
				tvIndustryCategories.setText(data.getExtras().getString("name"));
				delIndustry.setVisibility(View.VISIBLE);
			}
		}
	}

	@Click
	public void delJobClass() {
		// Each delete button clears its field and hides itself; an empty work place blocks
		// searchResults until a new one is chosen.
		tvZhiYeLeiBie.setText("");
		delJobClass.setVisibility(View.GONE);
	}

	@Click
	public void delWorkPlace() {
		tvWorkPlace.setText("");
		delWorkPlace.setVisibility(View.GONE);
	}

	@Click
	public void delIndustry() {
		tvIndustryCategories.setText("");
		delIndustry.setVisibility(View.GONE);
	}

	// 每秒刷新距离上班或下班的剩余时间
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Date d2 = new Date();
			// d1 keeps the current moment, and d2 is then moved to today at the configured time.
			Date d1 = new Date(d2.getTime());
			// Only the hour and minute of the stored times are used, so the countdown always
			// targets today in the device time zone.
			d2.setHours(user.gotoworkTime.getHours());
			d2.setMinutes(user.gotoworkTime.getMinutes());
			d2.setSeconds(0);
			if (d1.getTime() < d2.getTime()) {
				距离上下班文字.setText("距离上班还有 : ");
				// Negating d1 - d2 gives d2 - d1, which is positive in this branch.
				long diff = -(d1.getTime() - d2.getTime()) / 1000;
				if (diff >= 3600) {
					String text = diff / 3600 + "小时" + (diff % 3600) / 60 + "分" + diff % 60 + "秒";
					julishangbanshijian.setText(text);
				} else {
					String text = diff / 60 + "分" + diff % 60 + "秒";
					julishangbanshijian.setText(text);
				}
			} else {
				距离上下班文字.setText("距离下班还有 : ");
				d2.setHours(user.afterworkTime.getHours());
				d2.setMinutes(user.afterworkTime.getMinutes());
				d2.setSeconds(0);
				// Example: end 18:00, now 17:59:50 gives diff 10, shown as "0分10秒"; at or after
				// 18:00 diff is not positive and "今天下班啦" is shown.
				long diff = (d2.getTime() - d1.getTime()) / 1000;
				if (diff > 0) {
					if (diff >= 3600) {
						String text = diff / 3600 + "小时" + (diff % 3600) / 60 + "分" + diff % 60 + "秒";
						julishangbanshijian.setText(text);
					} else {
						String text = diff / 60 + "分" + diff % 60 + "秒";
						julishangbanshijian.setText(text);
					}
				} else {
					距离上下班文字.setText("今天下班啦");
					julishangbanshijian.setText("");
				}
			}
			// Rescheduling happens on every path, so ticks continue until removeMessages(0) in
			// gotowork, afterwork, onResume or onDestroy.
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	// 更新数据版本
	public void getCheckData() {
		System.out.println("正在检测版本信息");
		RequestParams rParam = new RequestParams();
		// dataId 3 identifies this table in the version check, and its cached version is stored
		// under key "3" in "datav".
		rParam.put("dataId", 3);
		rParam.put("date", 0);
		RequestFactory.post(RequestFactory.Host_SERVER + "checkDataVersion.do", rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				try {
					if (resp.getString("code").equals("ok")) {
						long udate = resp.getJSONObject("data").getLong("udate");
						SharedPreferences sp = getSharedPreferences("datav", Context.MODE_PRIVATE);
						// Any difference in udate triggers a reload, not only a newer one; with no
						// cached value the default 0 is compared. The new value is committed
						// before getJobData is called.
						if (sp.getLong("3", 0) != udate) {
							sp.edit().putLong("3", udate).commit();
							getJobData();
						}
					} else {
						ToastUtil.toast(resp.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same unread count as onResume, redone whenever a new-message broadcast arrives while
			// the activity is registered.
			int size = msgDao.queryForEq("isRead", false).size();
			if (size > 0) {
				msgNum.setVisibility(View.VISIBLE);
				msgNum.setText(size + "");
			} else {
				msgNum.setVisibility(View.GONE);
			}
		}
	};
	
	BroadcastReceiver refreshWorkStateRecever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast re-reads the employment state from the server, which also
			// re-runs checkLoginDevice.
			initScreenMode();
		}
	};

	// 获取职业类别的数据
	public void getJobData() {
		RequestParams rParam = new RequestParams();
		RequestFactory.post(RequestFactory.Host_SERVER + "getJobTypeList.do", rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("getJobTypeList==" + resp);
				hideLoading();
				// Parsing and the per-item createOrUpdate run on a separate thread, so the
				// callback returns at once.
				new Thread() {
					@Override
					public void run() {
						// 将数据转换成JSONObject，以便解析
						com.alibaba.fastjson.JSONArray jobType = JSON.parseObject(resp.toString()).getJSONArray("data");
						for (int i = 0; i < jobType.size(); i++) {
							JobType item = JSON.toJavaObject(jobType.getJSONObject(i), JobType.class);
							jobTypeDao.createOrUpdate(item);
						}
					}
				}.start();
			}
		});
	}

	// 更新行业数据表的版本
	public void getCheckIndData() {
		RequestParams rParam = new RequestParams();
		rParam.put("dataId", 2);
		rParam.put("date", 0);
		RequestFactory.post(RequestFactory.Host_SERVER + "checkDataVersion.do", rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				hideLoading();
				try {
					// Unlike getCheckData, "code" is not checked; a response without "data" throws
					// JSONException, which is printed and nothing is downloaded.
					long udate = resp.getJSONObject("data").getLong("udate");
					SharedPreferences sp = getSharedPreferences("datav", Context.MODE_PRIVATE);
					if (sp.getLong("2", 0) != udate) {
						sp.edit().putLong("2", udate).commit();
						getIndData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取行业的数据
	public void getIndData() {
		RequestParams rParam = new RequestParams();
		RequestFactory.post(RequestFactory.Host_SERVER + "getIndustryList.do", rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				new Thread() {
					@Override
					public void run() {
						// 将数据转换成JSONObject，以便解析
						com.alibaba.fastjson.JSONArray Industry = JSON.parseObject(resp.toString()).getJSONArray("data");
						for (int i = 0; i < Industry.size(); i++) {
							Industry item = JSON.toJavaObject(Industry.getJSONObject(i), Industry.class);
							IndustryDao.createOrUpdate(item);
						}
					}
				}.start();
			}
		});
	}


	// 根据入职状态更改界面模式
	public void initScreenMode() {
		// The server's "data" object decides the mode: with a beCorpName key the user counts as
		// employed and the company fields are copied into the stored row, otherwise they are
		// cleared. The panels and the toggle are switched to match. Once either branch finishes
		// without a JSONException, checkLoginDevice runs.
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		RequestFactory.post(RequestFactory.Host_SERVER + "getUserInfo.do", rParam, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				System.out.println("getUserInfo==" + resp);
				User nameBean = userDao.queryForId(PreferencesUtil.getUserId());
				try {
					ifhasjob = resp.getJSONObject("data");
					if (ifhasjob.has("beCorpName")) {
						isHasJob();
						nameBean.beCorpName = ifhasjob.getString("beCorpName");
						nameBean.beCorpId = ifhasjob.getInt("beCorpId");
						nameBean.job = ifhasjob.getString("job");
						// beInCorpTime arrives as epoch milliseconds.
						nameBean.beInCorpTime = new Date(ifhasjob.getLong("beInCorpTime"));
						userDao.createOrUpdate(nameBean);
						// The company panel texts are only refreshed when the cached user has no
						// company id or it differs from the one just stored; the cached user is
						// reloaded first so the panel shows the new values.
						if (user.beCorpId == null || user.beCorpId != nameBean.beCorpId) {
							user = userDao.queryForId(PreferencesUtil.getUserId());
							btnXiaLa.setVisibility(View.VISIBLE);
							suozaigongsi.setText(user.beCorpName);
							danrenzhiwu.setText(user.job);
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
							String str = sdf1.format(user.beInCorpTime);
							ruzhishijian.setText(str);
						}

					} else {
						// Clearing these fields keeps onResume from showing the employed panel for
						// a stale company.
						nameBean.beCorpName = null;
						nameBean.beCorpId = null;
						nameBean.beInCorpTime = null;
						userDao.createOrUpdate(nameBean);
						noHasJob();
						btnXiaLa.setVisibility(View.GONE);
					}
					checkLoginDevice();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Position in advArray of the next ad advHandler shows.
	 */
	int index = 0;
	// 广告
	JSONArray advArray = new JSONArray();
	// 广告图片
	@ViewById ImageView adv;

	@Override
	protected void onResume() {

		AvatarManager.setHttpAvatar(avater, user.avatar);

		// 最近搜索
		if (searchRecordDao.queryForAll().size() > 0) {
			try {
				clear.setVisibility(View.VISIBLE);
				// Descending startDate with limit 5, so the newest search comes first.
				data = searchRecordDao.queryBuilder().orderBy("startDate", false).limit(5L).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			gridview.setAdapter(Adapter);

		} else {
			clear.setVisibility(View.INVISIBLE);
		}
		//消息通知
		int msgCount = msgDao.queryForEq("isRead", false).size();
		if (msgCount > 0) {
			msgNum.setVisibility(View.VISIBLE);
			msgNum.setText(msgCount + "");
		} else {
			msgNum.setVisibility(View.GONE);
		}
		//工作信息
		user = userDao.queryForId(PreferencesUtil.getUserId());
		// initScreenMode sets beCorpName and beInCorpTime together, so beInCorpTime is expected to
		// be non-null whenever this branch runs.
		if (user.beCorpName != null) {
			// 显示已入职
			btnXiaLa.setVisibility(View.VISIBLE);
			suozaigongsi.setText(user.beCorpName);
			danrenzhiwu.setText(user.job);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			String str = sdf1.format(user.beInCorpTime);
			ruzhishijian.setText(str);
		}
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// markTime is formatted without a null check, so the stored user is expected to have a
		// clock time by now.
		String str2 = sdf2.format(user.markTime);
		dakashijian.setText(str2);
		// Flag 1 means clocked in and 0 means clocked out; any other value leaves the buttons as
		// the layout set them.
		if (PreferencesUtil.getShanBan() == 1) {
			afterwork.setBackgroundResource(R.drawable.white);
			afterwork.setTextColor(Color.BLACK);
			gotowork.setTextColor(Color.WHITE);
			gotowork.setBackgroundResource(R.drawable.yello);
			距离上下班文字.setText("距离下班还有 : ");
			SimpleDateFormat sdfgotiwork = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String strgotiwork = sdfgotiwork.format(user.markTime);
			dakashijian.setText(strgotiwork + "  打卡上班");
		} else if (PreferencesUtil.getShanBan() == 0) {
			afterwork.setBackgroundResource(R.drawable.yello);
			afterwork.setTextColor(Color.WHITE);
			gotowork.setTextColor(Color.BLACK);
			gotowork.setBackgroundResource(R.drawable.white);
			距离上下班文字.setText("下班");
			SimpleDateFormat sdfafterwork = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String strafterwork = sdfafterwork.format(user.markTime);
			dakashijian.setText(strafterwork + "  打卡下班");
		}

		SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date now=new Date();
		if(user.gotoworkTime==null)
			距离上下班文字.setText("请设置上下班时间");
		else{
			// DAY_OF_WEEK has the same value in every locale, so each weekday maps to one of the
			// user's seven day flags; the default branch is only a fallback.
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			boolean isWorkDay = false;
			switch (dayOfWeek) {
			case Calendar.SUNDAY:
				isWorkDay = user.zhouri;
				break;
			case Calendar.MONDAY:
				isWorkDay = user.zhouyi;
				break;
			case Calendar.TUESDAY:
				isWorkDay = user.zhouer;
				break;
			case Calendar.WEDNESDAY:
				isWorkDay = user.zhousan;
				break;
			case Calendar.THURSDAY:
				isWorkDay = user.zhousi;
				break;
			case Calendar.FRIDAY:
				isWorkDay = user.zhouwu;
				break;
			case Calendar.SATURDAY:
				isWorkDay = user.zhouliu;
				break;
			default:
				break;
			}
			// The countdown only runs on a work day while clocked in; otherwise a fixed message is
			// shown and no tick is sent.
			if(isWorkDay){
				if (PreferencesUtil.getShanBan() == 1) {
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessage(0);
				} else {
					距离上下班文字.setText("下班");
					julishangbanshijian.setText("");
				}
			}else {
				距离上下班文字.setText("今天是休息日哦");
				julishangbanshijian.setText("");
			}
		}
		
		super.onResume();
	}

	// 加入的圈子

	@Click
	public void goMyRobList() {
		Intent intent = new Intent();
		intent.setClass(MainPageActivity.this, MyRobListActivity_.class);
		startActivity(intent);

	}

	// 公司评价
	@Click
	public void goqiyepingjia() {
		// Until initScreenMode has stored a server reply there is nothing to pass, so the tap is
		// ignored.
		if (ifhasjob == null)
			return;
		Intent intent = new Intent();
		intent.putExtra("data", ifhasjob.toString());
		intent.setClass(MainPageActivity.this, BusinessValuationActivity_.class);
		startActivity(intent);

	}

	// 问卷评价
	@Click
	public void gowenjuandiaocha() {
		Intent intent = new Intent(MainPageActivity.this, WebAppActivity_.class);
		intent.putExtra("titleVal", "问卷评测");
		// The survey page is addressed by the current company id and the user id as query
		// parameters.
		intent.putExtra("url", RequestFactory.Host_SERVER + "wzrk.html?corpId=" + user.beCorpId + "&userId=" + PreferencesUtil.getUserId());
		startActivity(intent);
	}
	
	@Click
	public void jobType(){
		//全职，兼职，不限
		final String[]items={"不限","全职","兼职"};
		new AlertDialog.Builder(this).setTitle("请选择职位类型").setItems(items, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				jobType.setText(items[which]);
			}
		}).create().show();
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers and both self-rescheduling handlers are stopped, so no tick or broadcast
		// touches views after the activity is gone.
		super.onDestroy();
		unregisterReceiver(msgReceiver);
		unregisterReceiver(refreshWorkStateRecever);
		mHandler.removeMessages(0);
		advHandler.removeMessages(0);
	}
	
	@AfterViews
	public void init(){
		// A city saved under "location" overrides GlobalVar.currentCity; if neither is set, the
		// work place stays empty and must be picked before searching.
		String city=getSharedPreferences("location", Context.MODE_PRIVATE).getString("city", null);
		if(city!=null)
			GlobalVar.currentCity=city;
		if(GlobalVar.currentCity!=null){
			tvWorkPlace.setText(GlobalVar.currentCity);
			delWorkPlace.setVisibility(View.VISIBLE);
		}
		// getAdv sends GlobalVar.currentCity as the area, so it runs after the city is settled
		// above.
		initScreenMode();
		
		getAdv();
	}
	/**
	 * Registers this device for the user at loginDevice.do (userId, platform, username, IMEI). Any
	 * code other than "ok" logs out locally: login preferences are cleared, all rows of the user,
	 * education, work and project tables are deleted, and a dialog offers a new login or exit.
	 * Both dialog buttons finish this activity.
	 */
	private void checkLoginDevice(){
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		rParam.put("platform", "android");
		rParam.put("username", user.username);
		LogX.print("imei=="+GlobalVar.getImei(this));
		rParam.put("imei", GlobalVar.getImei(this));
		RequestFactory.post(RequestFactory.Host_SERVER + "loginDevice.do", rParam, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The literal is compared first, so a null code does not throw; a missing
					// "code" key throws JSONException and skips the logout.
					if(!"ok".equals(response.getString("code"))){
						PreferencesUtil.clearLoginInfo();
						try {
							userDao.deleteBuilder().delete();
							eduDao.deleteBuilder().delete();
							workDao.deleteBuilder().delete();
							projectDao.deleteBuilder().delete();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						new AlertDialog.Builder(MainPageActivity.this).setTitle("下线通知").setMessage(response.getString("msg")).setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								startActivity(new Intent(MainPageActivity.this, MainActivity_.class));
							}
						}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Click
	public void workEval(){
		jumpToActivity(WorkListActivity_.class);
	}
	
	@Click
	public void hoopBtn(){
		Intent intent=new Intent(this,MyHoopActivity_.class);
		intent.putExtra("corpId",user.beCorpId);
		startActivity(intent);
	}
	
	@Click
	public void set(){
		jumpToActivity(SettingsActivity_.class);
	}
	
	//广告
	private void getAdv(){
		RequestParams rParam = new RequestParams();
		rParam.put("isPic", true);
		rParam.put("area", GlobalVar.currentCity);
		rParam.put("client", "1");
		RequestFactory.post(RequestFactory.Host_SERVER + "getNews.do", rParam, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int codes, Header[] header, JSONObject resp) {
				try {
					// Replaces the ad list and starts the carousel; init is the only caller of
					// getAdv here.
					advArray = resp.getJSONArray("data");
					advHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
				
					e.printStackTrace();
			}
			}
	
		});
		
	}
	
	// 每5秒轮换一张广告
	Handler advHandler = new Handler() {
		// Shows the ad at index, tags the view with its id for adv(), then advances index and
		// wraps. Example with three ads: 0, 1, 2, 0, and so on every 5000 ms until onDestroy
		// removes the message.
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject item = advArray.getJSONObject(index);
				ImageLoader.getInstance().displayImage(RequestFactory.SERVER_FILE_FOLDER + item.getString("pic"), adv);
				// false makes the new image slide in from the right.
				adv.startAnimation(AnimationUtils.makeInAnimation(MainPageActivity.this, false));
				adv.setTag(item.getInt("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			index++;
			if (index == advArray.length()) {
				index = 0;
			}
			advHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};

	@Click
	public void adv(){
		// The tag stays null until advHandler has shown an ad, so taps before that do nothing.
		if (adv.getTag() == null)
			return;
		Intent intent=new Intent();
		// The tag holds the ad's int id; it is turned into text and back to pass as "newsId".
		intent.putExtra("newsId", Integer.valueOf(adv.getTag().toString()));
		intent.setClass(MainPageActivity.this, NewsDetailsActivity_.class);
		startActivity(intent);
	}
	
	@Click 
	public void ins(){
		// With four pages, taps at insIndex 0, 1 and 2 show p2, p3 and p4; the tap on p4 saves
		// "isView" and hides the overlay.
		if(insIndex<insArray.length-1){
			insIndex++;
			ins.setBackgroundResource(insArray[insIndex]);
		}else{
			getSharedPreferences("ins", Context.MODE_PRIVATE).edit().putBoolean("isView", true).commit();
			ins.setVisibility(View.GONE);
		}
	}
	
}
