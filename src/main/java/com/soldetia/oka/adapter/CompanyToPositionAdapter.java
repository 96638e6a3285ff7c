/*
 * Adapts a JSONArray of evaluations to rows that show the company name, the job and a star picture
 * chosen by the integer "evaluation". setData replaces the array and refreshes the list; until it
 * is called, the array is empty and the list shows no rows.
 */
package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetia.oka.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 企业对个人的评价(getUserCorpEvaluation)：公司、在该公司的职位、评分 0..10
 */
public class CompanyToPositionAdapter extends BaseAdapter {

	Context context;
	JSONArray array = new JSONArray();

	public CompanyToPositionAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return array.length();
	}

	/**
	 * Returns null when the element at the position is not a JSON object, because the
	 * JSONException is caught here.
	 */
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = array.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Every row reports id 0, so the ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Indexed directly by the evaluation: values 0 through 10 map to these 11 drawables, and 7
	 * selects R.drawable.seven. A value outside 0..10 throws ArrayIndexOutOfBoundsException, which
	 * the JSONException handler does not catch.
	 */
	int[] starRes = { R.drawable.zero, R.drawable.one, R.drawable.two,
			R.drawable.three, R.drawable.four, R.drawable.five,
			R.drawable.six, R.drawable.seven, R.drawable.eight,
			R.drawable.nine, R.drawable.ten };

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused and no parent is given.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_company_to_position, null);

		TextView companyName = (TextView) convertView.findViewById(R.id.companyName);
		TextView job = (TextView) convertView.findViewById(R.id.job);
		ImageView levelStart = (ImageView) convertView.findViewById(R.id.levelStart);

		// A missing key stops filling at that field and leaves the earlier fields set. For
		// example, without "job" the company name is shown but the job and the stars are not.
		try {
			JSONObject json = array.getJSONObject(position);
			companyName.setText(json.getString("corpName"));
			job.setText(json.getString("job"));
			levelStart.setBackgroundResource(starRes[json.getInt("evaluation")]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Keeps the passed array itself rather than a copy, so later changes to ja show up on the next
	 * refresh.
	 */
	public void setData(JSONArray ja) {
		array = ja;
		notifyDataSetChanged();
	}
}
