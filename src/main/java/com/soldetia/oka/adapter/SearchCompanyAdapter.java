/*
 * Renders company search results held in a JSONArray, one row per JSONObject. Each row shows the
 * name, card number, a star-rating image, and the industry and size when present. setData replaces
 * the array and redraws, and addData appends into the current array. Any JSONException while
 * filling a row is logged, and the partly filled row is still returned.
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
import com.soldetia.oka.util.GlobalVar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCompanyAdapter extends BaseAdapter {

	JSONArray array = new JSONArray();
    /**
     * Star images are indexed by evaluation score, so only scores 0 to 10 map to a drawable; for
     * example, evaluation 7 selects R.drawable.seven.
     */
    int[]  starRes={R.drawable.zero,R.drawable.one,R.drawable.two,R.drawable.three,R.drawable.four,R.drawable.five,R.drawable.six,R.drawable.seven,R.drawable.eight,R.drawable.nine,R.drawable.ten};
	Context context;

	public SearchCompanyAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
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
				R.layout.item_search_comoany, null);
		TextView Corpname = (TextView) view.findViewById(R.id.Corpname);
        TextView corpOka=(TextView)view.findViewById(R.id.corpOka);
		ImageView levelStart = (ImageView) view.findViewById(R.id.levelStart);
        TextView industry=(TextView)view.findViewById(R.id.industry);
        TextView size=(TextView)view.findViewById(R.id.size);
		try {
			JSONObject json = array.getJSONObject(position);
			Corpname.setText(json.getString("corpName"));
            corpOka.setText("O卡号: "+json.getString("ocardNum"));
			// evaluation is required: if it is missing, getInt throws and industry and size are
			// left unset. A value outside 0 to 10 throws ArrayIndexOutOfBoundsException, which
			// this catch does not handle.
			int evl = json.getInt("evaluation");
			levelStart.setBackgroundResource(starRes[evl]);
            if(json.has("industry"))
            industry.setText(json.getString("industry"));
            if(json.has("size")){
                // size is an index into the companysize string array; for example, size 2 shows
                // its third entry.
                String[] companySize = GlobalVar.appContext.getResources().getStringArray(R.array.companysize);
                size.setText(companySize[json.getInt("size")]);
            }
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
		// Copies element by element: an element that is not a JSONObject is logged and skipped,
		// and the rest are still appended in order.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				array.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
