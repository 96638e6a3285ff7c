/*
 * Lists the members of the company given by corpId, grouped in an expandable list, and lets the
 * user like members. init fetches groups from getCorpOrgMembs.do into array, creates the adapter
 * and then calls refreshMyLikeList, which loads the user's like list for the day into likeArray.
 * The adapter reads both arrays on every bind, so each refresh followed by notifyDataSetChanged
 * redraws the like icons. Tapping an unliked member posts likeMemb.do and, on "ok", refreshes the
 * like list.
 */
package com.soldetia.oka;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_myhoop)
@Fullscreen
@NoTitle
public class MyHoopActivity extends BaseActivity {
	@Extra
	public Integer corpId;
	/**
	 * Groups, each with name, count and a membs array. It is set only in init's success path just
	 * before the adapter is built, so the adapter always binds against it.
	 */
	JSONArray array;

	MyAdapter mAdapter;
	@ViewById
	ExpandableListView main_expandablelistview;
	@ViewById
	TextView companyName, companySize;
	/**
	 * Starts empty so every member shows as unliked until the like list arrives.
	 */
	JSONArray likeArray = new JSONArray();

	@AfterViews
	public void init() {
		initTitle("我的圈");
		RequestParams rParam = new RequestParams();
		rParam.put("corpId", corpId + "");
		RequestFactory.post(RequestFactory.Host_SERVER + "getCorpOrgMembs.do", rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int codes, Header[] header,
							JSONObject resp) {
						System.out.println("getCorpOrgMembs==" + resp);
						try {
							if (resp.getString("code").equals("ok")) {
								array = resp.getJSONObject("data").getJSONArray(
										"groups");
								companySize.setText(resp.getJSONObject("data")
										.getInt("count") + "人");
								companyName.setText(resp.getJSONObject("data")
										.getString("corpName"));
								mAdapter = new MyAdapter();
								main_expandablelistview.setAdapter(mAdapter);
								// Opens the first group by default.
								main_expandablelistview.expandGroup(0);
								// Runs after mAdapter exists, because its callback calls
								// mAdapter.notifyDataSetChanged.
								refreshMyLikeList();
							} else if (resp.getString("code").equals("error")) {
								ToastUtil.toast(resp.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void refreshMyLikeList() {
		RequestParams rParam = new RequestParams();
		rParam.put("userId", PreferencesUtil.getUserId());
		rParam.put("corpId", corpId);
		RequestFactory.post(RequestFactory.Host_SERVER + "getMyTodayLikeList.do", rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Replaces the whole list; each entry's likeId is matched against
							// member ids in isMyLike.
							likeArray = response.getJSONArray("data");
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Linear scan that stops at the first match; for example, with likeArray
	 * [{likeId:5},{likeId:9}] and membId 9, it returns true on the second entry. An entry without
	 * likeId throws.
	 */
	public boolean isMyLike(int membId) throws JSONException {
		boolean isLike = false;
		for (int i = 0; i < likeArray.length(); i++) {
			if (likeArray.getJSONObject(i).getInt("likeId") == membId) {
				isLike = true;
				break;
			}
		}
		return isLike;
	}

	class MyAdapter extends BaseExpandableListAdapter {
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Rows are recycled, which is why both branches below reset the background and the
			// listener. Without that, a reused row would keep another member's like state or click
			// target.
			if (convertView == null)
				convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_children_staff_management, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView avater = (ImageView) convertView.findViewById(R.id.avater);
			TextView likeV = (TextView) convertView.findViewById(R.id.like);
			
			try {
				final JSONObject jsonObject = array.getJSONObject(groupPosition)
						.getJSONArray("membs").getJSONObject(childPosition);
				name.setText(jsonObject.getString("name"));
				if (isMyLike(jsonObject.getInt("id"))) {
					likeV.setBackgroundResource(R.drawable.like_on);
					likeV.setOnClickListener(null);
				} else {
					likeV.setBackgroundDrawable(null);
					// The member id travels in the view tag and is read back in onClick rather
					// than captured.
					likeV.setTag(jsonObject.getInt("id"));
					likeV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int likeId = (Integer) view.getTag();
							RequestParams rParam = new RequestParams();
							rParam.put("userId", PreferencesUtil.getUserId());
							rParam.put("corpId", corpId);
							rParam.put("likeId", likeId);
							showLoading();
							RequestFactory.post(RequestFactory.Host_SERVER + "likeMemb.do", rParam,
									new JsonHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											super.onSuccess(statusCode,
													headers, response);
											hideLoading();
											try {
												// On "ok" the like list is reloaded, so this row
												// redraws with like_on and its listener removed.
												if (response.getString("code").equals("ok")) {
													refreshMyLikeList();
												} else {
													ToastUtil.toast(response.getString("msg"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						}
					});
				}
				ImageLoader.getInstance().displayImage(RequestFactory.SERVER_IMAGE_FOLDER + jsonObject.getString("avatar"), avater, MyApplication.roundDispOption);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null, as getGroup does; the row views read array directly instead.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count comes from the group's "count" field, not from the length of membs,
			// while getChildView indexes membs by position, so the two must agree. A parse error
			// yields 0 children.
			int size = 0;
			try {
				size = array.getJSONObject(groupPosition).getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return array.length();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_parent_staff_management, null);
			TextView tv = (TextView) convertView.findViewById(R.id.parent_textview);
			TextView staffSize = (TextView) convertView.findViewById(R.id.staffSize);
			try {
				tv.setText(array.getJSONObject(groupPosition).getString("name"));
				staffSize.setText(array.getJSONObject(groupPosition)
						.getString("count") + "人");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
