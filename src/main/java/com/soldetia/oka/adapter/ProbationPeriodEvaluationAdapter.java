/*
 * Lists probation-period evaluations from a JSONArray. Each row shows the company name, a numbered
 * label derived from the row position, and the score. setData replaces the array with the caller's
 * own array and redraws, and addData appends to it without redrawing.
 */
package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldetia.oka.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 试用期评价
 */
public class ProbationPeriodEvaluationAdapter extends BaseAdapter {

	
	Context context;
	JSONArray array = new JSONArray();
	  private Context getContext() {
		return null;
	}

	

	  public ProbationPeriodEvaluationAdapter(Context context) {
		this.context=context;
	  }
	  
	  

	  public int getCount() {
	    return array.length();
	  }
	  public Object getItem(int position) {
		    JSONObject jsonObject= null;
			try {
				jsonObject = array.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
	  }
	  public long getItemId(int position) {
	    return 0;
	  }
	  public View getView(final int position, View convertView, ViewGroup parent) {

          // Inflates a new row on every call, ignoring convertView.
          convertView = LayoutInflater.from(context).inflate(R.layout.item_probation_period_evaluation, null);
      
        TextView pingjiaNumTV = (TextView) convertView.findViewById(R.id.pingjiaNum);
        TextView CompanyNameTV = (TextView) convertView.findViewById(R.id.companyName);
        TextView ScoreAllTV = (TextView) convertView.findViewById(R.id.scoreAll);
    
        try {
        	final JSONObject json = array.getJSONObject(position);
        	
        	CompanyNameTV.setText(json.getString("corpName"));
        	// The label comes only from position, so position 0 gives 1.评价-1 and position 2 gives
        	// 3.评价-3.
        	pingjiaNumTV.setText((position+1)+"."+"评价"+"-"+(position+1));
        	// A score of 85 shows as "  评分 : 85分". A missing corpName or score throws and leaves
        	// the later fields at layout defaults.
        	ScoreAllTV.setText("  评分 : "+json.getInt("score")+"分");
			
        } catch (JSONException e) {
			e.printStackTrace();
		}
        return convertView;
	  }
	  
	  public void setData(JSONArray ja) {
	    array = ja;
	    notifyDataSetChanged();
	   
	  }

	/**
	 * Appends JSON objects in order into the array from setData. The caller must call
	 * notifyDataSetChanged to show them.
	 */
	public void addData(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				array.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {	e.printStackTrace();}
		}
	}
	
}
