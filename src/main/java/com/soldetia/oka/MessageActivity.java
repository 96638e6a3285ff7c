/*
 * Shows locally stored notification messages newest first and lets the user delete them, mark them
 * read, or answer request messages. The list field is loaded once in init() and shared by the
 * adapter, the click handlers and the reply listener. Each change updates the DAO row and the
 * in-memory object together, then refreshes the adapter. Replies to request messages are applied
 * before the server answers and rolled back if replyOka.do fails.
 */
package com.soldetia.oka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.NotifyMsg;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息
 * 
 * 
 */
@EActivity(R.layout.activity_message)
@NoTitle
@Fullscreen
public class MessageActivity extends BaseActivity {
	@ViewById
	ListView lv;
	@ViewById
	ImageView empty;
	@OrmLiteDao(helper = DataHelper.class, model = NotifyMsg.class)
	public RuntimeExceptionDao<NotifyMsg, Integer> msgDao;
	/**
	 * The adapter reads this list by position, so it must stay in the same order as the rows
	 * shown.
	 */
	List<NotifyMsg> list;

	@AfterViews
	public void init() {
		initTitle("消息");
		try {
			// orderBy with false sorts descending, putting the newest message at position 0.
			list = msgDao.queryBuilder().orderBy("indate", false).query();
			lv.setAdapter(mAdapter);
			// With no messages the list is hidden and the empty image shown instead. The list is
			// not reloaded later, so deleting the last item leaves an empty list view rather than
			// the image.
			if (list.size() == 0) {
				lv.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
			} else {
				empty.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@ItemLongClick
	public void lvItemLongClicked(final NotifyMsg msg) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确定要删除该消息吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removing the message from both the database and the list keeps positions
						// and rows in step before the refresh.
						msgDao.delete(msg);
						list.remove(msg);
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	@ItemClick
	public void lvItemClicked(final NotifyMsg msg) {
		// Type 1 rows become read only through their agree/disagree buttons; every other type,
		// including 3, is marked read by tapping the row.
		if (msg.getType() != 1) {
			msg.setIsRead(true);
			msgDao.update(msg);
			mAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("SimpleDateFormat")
	BaseAdapter mAdapter = new BaseAdapter() {

		// A fresh row is inflated on every call, so tags and listeners set here never carry over
		// from a recycled view.
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(MessageActivity.this).inflate(
					R.layout.item_msg, null);
			TextView msgV = (TextView) view.findViewById(R.id.msg);
			TextView dateV = (TextView) view.findViewById(R.id.date);
			TextView titleV = (TextView) view.findViewById(R.id.title);
			TextView timelineV = (TextView) view.findViewById(R.id.timeline);
			View opLineV = view.findViewById(R.id.opLine);
			NotifyMsg msg = list.get(position);
			titleV.setText(msg.getTitle());
			dateV.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(msg
					.getIndate()));
			// Types 1 and 3 are requests. Unread ones keep the action line, with agree/disagree
			// buttons tagged with the row position and, under key R.id.menu, the message type sent
			// in the reply. Read ones hide the line and show the text, and type 1 always shows its
			// text.
			if (msg.getType() == 1 || msg.getType() == 3) {
				// 未读的请求消息提供[同意][拒绝]操作
				if (msg.getIsRead())
				{
					opLineV.setVisibility(View.GONE);
					msgV.setText(msg.getMsg());
					msgV.setVisibility(View.VISIBLE);
				} else {
					View v;
					v = view.findViewById(R.id.agree);
					v.setTag(position);
					v.setTag(R.id.menu, msg.getType());
					v.setOnClickListener(listener);
					v = view.findViewById(R.id.disagree);
					v.setTag(position);
					v.setTag(R.id.menu, msg.getType());
					v.setOnClickListener(listener);
				}
				if (msg.getType() == 1) {
					msgV.setText(msg.getMsg());
					msgV.setVisibility(View.VISIBLE);
				}
			} else {
				// Plain notifications always show their text; while unread, tapping the text marks
				// them read.
				titleV.setBackgroundResource(R.drawable.msg_head_blue);
				opLineV.setVisibility(View.GONE);
				msgV.setText(msg.getMsg());
				msgV.setVisibility(View.VISIBLE);
				if (!msg.getIsRead()) {
					msgV.setTag(position);
					msgV.setOnClickListener(listener);
				}
			}
			if (msg.getIsRead()) {
				timelineV.setBackgroundResource(R.drawable.dot_read);
			} else {
				timelineV.setBackgroundResource(R.drawable.dot_unread);
			}
			return view;
		}

		public long getItemId(int position) {
			return 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public int getCount() {
			return list.size();
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			// getView set the position tag on every clickable view, but the type tag only on the
			// buttons, which is why it is read only in the button branch.
			int pos = (Integer) v.getTag();
			final NotifyMsg msg = (NotifyMsg) mAdapter.getItem(pos);
			if (v.getId() == R.id.msg) {
				msg.setIsRead(true);
				msgDao.update(msg);
				mAdapter.notifyDataSetChanged();
			} else {
				int type = (Integer) v.getTag(R.id.menu);
				RequestParams rParam = new RequestParams();
				rParam.put("userId",PreferencesUtil.getUserId());
				rParam.put("id", msg.getResumeApplyId());
				rParam.put("type",type);
				// The original text is kept so a failed reply can restore it.
				final String text = msg.getMsg();
				
				if (v.getId() == R.id.agree) {
					// reply is 1 for agree and 2 for disagree. The row is marked read and suffixed
					// before the request. The disagree branch writes the read flag to the database
					// first, while the agree branch writes nothing until the response arrives.
					rParam.put("reply", 1);
					msg.setIsRead(true);
					msg.setMsg(msg.getMsg() + "-已同意");
				} else if (v.getId() == R.id.disagree) {
					rParam.put("reply", 2);
					msg.setIsRead(true);
					msgDao.update(msg);
					msg.setMsg(msg.getMsg() + "-已拒绝");
				}
				showLoading();

				RequestFactory.post(RequestFactory.Host_SERVER + "replyOka.do", rParam,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								hideLoading();
								// Only on success are the suffixed text and read flag persisted
								// together.
								msgDao.update(msg);
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								hideLoading();
								// Both onFailure overloads, one for a text and one for a JSON
								// error body, undo the change: the message is unread again, with
								// its original text restored and saved.
								msg.setIsRead(false);
								msg.setMsg(text);
								msgDao.update(msg);
								mAdapter.notifyDataSetChanged();
								ToastUtil.toast("操作失败,消息已过期");
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								hideLoading();
								msg.setIsRead(false);
								msg.setMsg(text);
								msgDao.update(msg);
								mAdapter.notifyDataSetChanged();
								ToastUtil.toast("操作失败,消息已过期");
							}
						});
			}
		}
	};
}
