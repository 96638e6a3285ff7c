/*
 * Backs a list of favourited people held as a JSONArray, reusing the company row layout to show
 * each entry. The name goes in the company-name slot, "city | degree" goes in the industry slot,
 * and gender goes in the size slot. setData replaces the array and redraws. addData appends
 * without redrawing. The delete control confirms with a dialog and then posts the user id and the
 * entry's id to delMyFavUser.do. An "ok" reply calls refreshJianLiData on the owning activity and
 * redraws, and an "error" reply shows the server's message as a toast.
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
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收藏的简历列表适配器
public class FocusJianLiAdapter extends BaseAdapter {

	
	Context context;
	/**
	 * Empty until setData, so the list starts with no rows. Afterwards it is the caller's array
	 * itself.
	 */
	JSONArray array = new JSONArray();
	  private Context getContext() {
		return null;
	}

	FocusCompanyAndPositionsActivity act;

	  public FocusJianLiAdapter(Context context,FocusCompanyAndPositionsActivity act) {
	    this.act = act;
		this.context=context;
	  }
	  
	  

	  public int getCount() {
	    return array.length();
	  }
	  /**
	   * Yields null for a position that holds no JSON object, since the exception is only printed.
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
	  public long getItemId(int position) {
	    return 0;
	  }
	  public View getView(final int position, View convertView, ViewGroup parent) {
          // Inflates a new row on every call; convertView is ignored.
          convertView = LayoutInflater.from(context).inflate(R.layout.item_focus_company, null);
        TextView deleteItem = (TextView) convertView.findViewById(R.id.deleteItem);
        TextView corpOkaTV = (TextView) convertView.findViewById(R.id.Corpname);
        TextView corpOka = (TextView) convertView.findViewById(R.id.corpOka);
        TextView industryTV = (TextView) convertView.findViewById(R.id.industry);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        // Requires ocardNum, name, city, degree and gender. Any missing key stops filling at that
        // point and leaves the row without a delete listener.
        try {
        	final JSONObject json = array.getJSONObject(position);
        	System.out.println("让我看看收藏的信息"+json);
        	corpOka.setText("O卡号 : " + json.getString("ocardNum"));
        	corpOkaTV.setText(json.getString("name"));
        	industryTV.setText(json.getString("city")+" | "+json.getString("degree"));
        	// gender "1" shows 男 and "2" shows 女. Any other value leaves the size slot at the
        	// layout default.
        	if (json.getString("gender").equals("1")) {
        		size.setText("男");
        	}else if (json.getString("gender").equals("2")) {
        		size.setText("女");
        	}
        	deleteItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)  
                    .setTitle("提示")  
                    .setMessage("您确定要删除该条数据吗?")  
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                         
                        public void onClick(DialogInterface dialog, int which) {  
                        	RequestParams rParam = new RequestParams();
                    		rParam.put("userId", PreferencesUtil.getUserId());
                    		try {
								// A missing id is only printed, and the request then goes out with
								// userId alone.
								rParam.put("id", json.getInt("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
                    		RequestFactory.post(RequestFactory.Host_SERVER + "delMyFavUser.do", rParam, new JsonHttpResponseHandler(){
                    			
                    			@Override
                    			public void onSuccess(int statusCode,
                    					Header[] headers,
                    					JSONObject response) {
                    				    
                    				System.out.println("delMyFavUser=="+response);
										try {
											// A reply with no code key is caught below. Codes
											// other than ok and error have no effect.
											if (response.getString("code").equals("ok")) {
												act.refreshJianLiData();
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
	 * Appends each JSON object in order into the array from setData, skipping non-objects. It does
	 * not notify, so the caller must call notifyDataSetChanged.
	 */
	public void addData(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				array.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {	e.printStackTrace();}
		}
	}
	
}
