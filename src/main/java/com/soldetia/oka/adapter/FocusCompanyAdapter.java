/*
 * Backs a list of favourited companies held as a JSONArray of JSON objects, drawing each row with
 * the O card number, company name, industry and a size label. setData replaces the array and
 * redraws the list. addData appends into that same array without redrawing. Each row's delete
 * control opens a confirmation dialog, then posts the user id and the row's id to delFavCorp.do.
 * An "ok" reply asks the owning FocusCompanyAndPositionsActivity to reload its data and redraws
 * this list, and an "error" reply shows the server's message as a toast.
 */
package com.soldetia.oka.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.FocusCompanyAndPositionsActivity;
import com.soldetia.oka.R;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusCompanyAdapter extends BaseAdapter {

	
	Context context;
	/**
	 * Starts empty, so getCount returns 0 before any data arrives. After setData this field holds
	 * the caller's own array, not a copy.
	 */
	JSONArray array = new JSONArray();
	  private Context getContext() {
		return null;
	}

	/**
	 * Activity whose refreshData is called after a successful delete, so the list is reloaded from
	 * the server.
	 */
	FocusCompanyAndPositionsActivity act;

	  public FocusCompanyAdapter(Context context,FocusCompanyAndPositionsActivity act) {
	    this.act = act;
		this.context=context;
	  }
	  
	  

	  public int getCount() {
	    return array.length();
	  }
	  /**
	   * Returns null when the position does not hold a JSON object, because the JSONException is
	   * only printed.
	   */
	  public Object getItem(int position) {
		    JSONObject jsonObject= null;
			try {
				jsonObject = array.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
	  }
	  /**
	   * Every row reports id 0, so row identity has to come from the JSON object's own id.
	   */
	  public long getItemId(int position) {
	    return 0;
	  }
	  public View getView(final int position, View convertView, ViewGroup parent) {
          // A fresh row is inflated on every call and convertView is not reused, so no state from
          // an earlier row carries over.
          convertView = LayoutInflater.from(context).inflate(R.layout.item_focus_company, null);
        TextView deleteItem = (TextView) convertView.findViewById(R.id.deleteItem);
        TextView corpOkaTV = (TextView) convertView.findViewById(R.id.Corpname);
        TextView corpOka = (TextView) convertView.findViewById(R.id.corpOka);
        TextView industryTV = (TextView) convertView.findViewById(R.id.industry);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        // A missing ocardNum or corpName throws inside this block. The remaining fields are then
        // left at layout defaults and no delete listener is attached, but the row is still
        // returned.
        try {
        	final JSONObject json = array.getJSONObject(position);
        	System.out.println("让我看看搜索信息"+json);
        	corpOka.setText("O卡号 : " + json.getString("ocardNum"));
        	corpOkaTV.setText(json.getString("corpName"));
        	if (json.has("industry")) {
        		industryTV.setText(json.getString("industry"));
        	}
        	if (json.has("size")) {
        		// size is used as an index into the companysize string array, so size 2 shows that
        		// array's third entry. The value must lie within the array's bounds.
        		String[] companysizeArray = GlobalVar.appContext.getResources().getStringArray(R.array.companysize);
        		size.setText(companysizeArray[json.getInt("size")]);
        	}
        	deleteItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog needs context to be one that can host dialogs, because it is
					// built from the context given to the constructor.
					new AlertDialog.Builder(context)  
                    .setTitle("提示")  
                    .setMessage("您确定要删除该条数据吗?")  
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                         
                        public void onClick(DialogInterface dialog, int which) {  
                        	RequestParams rParam = new RequestParams();
                    		// If the row has no id, the exception is printed and the request is
                    		// still sent with only userId.
                    		rParam.put("userId", PreferencesUtil.getUserId());
                    		try {
								rParam.put("id", json.getInt("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
                    		RequestFactory.post(RequestFactory.Host_SERVER + "delFavCorp.do", rParam, new JsonHttpResponseHandler(){
                    			
                    			@Override
                    			public void onSuccess(int statusCode,
                    					Header[] headers,
                    					JSONObject response) {
                    				    
                    				System.out.println("delFavCorp=="+response);
										try {
											// A reply without a code key lands in the catch below.
											// Codes other than ok and error change nothing.
											if (response.getString("code").equals("ok")) {
												act.refreshData();
												notifyDataSetChanged();
											}else if (response.getString("code").equals("error")){
												ToastUtil.toast(response.getString("msg"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
                    			}
                			});
                        }  
                    }).setNegativeButton("取消", null).create().show();  
				}
			});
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
	 * Copies elements in order and skips any that is not a JSON object. It writes into the array
	 * last given to setData and does not call notifyDataSetChanged, so the caller must do that
	 * before the new rows appear.
	 */
	public void addData(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				array.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {	e.printStackTrace();}
		}
	}
	
}
