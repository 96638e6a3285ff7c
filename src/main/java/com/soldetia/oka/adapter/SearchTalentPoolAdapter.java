/*
 * Renders talent-pool search results held in a JSONArray, one row per candidate, showing name,
 * optional job, city, degree, skills, gender and star rating. setData replaces the array and
 * redraws, and addData appends into the current one. A JSONException stops filling the row at that
 * point, but the row is still returned.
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

public class SearchTalentPoolAdapter extends BaseAdapter {

	JSONArray array = new JSONArray();
	int[]  starRes={R.drawable.zero,R.drawable.one,R.drawable.two,R.drawable.three,R.drawable.four,R.drawable.five,R.drawable.six,R.drawable.seven,R.drawable.eight,R.drawable.nine,R.drawable.ten};
	Context context;

	public SearchTalentPoolAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
        // Returns null when the position holds no JSONObject.
        JSONObject jsonObject = null;
		try {
			jsonObject = array.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_search_talentpool, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView job = (TextView) view.findViewById(R.id.job);
		TextView city = (TextView) view.findViewById(R.id.city);
		TextView degree = (TextView) view.findViewById(R.id.degree);
		TextView region = (TextView) view.findViewById(R.id.region);
		TextView sex = (TextView) view.findViewById(R.id.sex);
		ImageView levelStart = (ImageView) view.findViewById(R.id.levelStart);
		try {
			JSONObject json = array.getJSONObject(position);
			// name is read before the optional job, so a missing name throws before any view is
			// filled.
			String strTitle=json.getString("name");
            if(json.has("job")){
                job.setText(json.getString("job"));
                // The position icon is attached only when a job is present, so rows without a job
                // show neither the text nor the icon.
                job.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_position,0,0,0);
            }
			name.setText(strTitle);
			// city and degree are required; if either is missing, skills, gender and rating are
			// skipped.
			city.setText(json.getString("city"));
			degree.setText(json.getString("degree"));
            if(json.has("skills"))
			region.setText(json.getString("skills"));
            else
                region.setText("这家伙隐藏了技能");
			
			int gendera= json.getInt("gender");
			// Only 1 maps to 男; any other number, such as 0 or 2, shows 女.
			if(gendera==1)
				sex.setText("男");
			else 
				sex.setText("女");
			// A missing evaluation falls back to the zero-star image; a value that is present must
			// lie in 0 to 10 to index starRes.
			if (json.has("evaluation")) {
				int evl = json.getInt("evaluation");
				levelStart.setBackgroundResource(starRes[evl]);
			} else
				levelStart.setBackgroundResource(starRes[0]);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

    private Context getContext() {
        return null;
    }

	public void setData(JSONArray jsonArray) {
		array = jsonArray;
		notifyDataSetChanged();
	}

	public void addData(JSONArray jsonArray) {
		// Elements that are not objects are logged and skipped, and the others keep their order.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				array.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
