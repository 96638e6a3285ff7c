/*
 * Backs a list of favourited job postings held as a JSONArray. Each row shows the title, company,
 * a salary label looked up through an ORMLite Salary DAO, a star image for the evaluation, and
 * "city | education". setSalaryDao must be called before rows are drawn, because getView queries
 * salaryDao for every row. The delete control confirms with a dialog and then posts the user id
 * and the job's id to delFavJob.do. An "ok" reply calls refreshJobData on the owning activity and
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
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldetia.oka.FocusCompanyAndPositionsActivity;
import com.soldetia.oka.R;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.http.RequestFactory;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusPositionsAdapter extends BaseAdapter {

	
	Context context;
	/**
	 * Empty until setData. After that it is the caller's array itself, and addData appends into
	 * it.
	 */
	JSONArray array = new JSONArray();
	  private Context getContext() {
		return null;
	}

	  public FocusPositionsAdapter(Context context,FocusCompanyAndPositionsActivity act) {
	    this.act = act;
		this.context=context;
	  }
	  /**
	   * Must be set through setSalaryDao before the list draws, since getView dereferences it for
	   * each row.
	   */
	  public RuntimeExceptionDao<Salary, Integer> salaryDao;

	 	FocusCompanyAndPositionsActivity act;
	  public void setSalaryDao(RuntimeExceptionDao<Salary, Integer> salaryDao) {
			this.salaryDao = salaryDao;
		}
	  public int getCount() {
	    return array.length();
	  }
	  /**
	   * Returns null when the position does not hold a JSON object.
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
	   * All rows report id 0.
	   */
	  public long getItemId(int position) {
	    return 0;
	  }
	  /**
	   * Eleven star drawables indexed directly by the evaluation value, so the value must be 0 to
	   * 10. For example, evaluation 4 selects R.drawable.four.
	   */
	  int[] starRes = { R.drawable.zero, R.drawable.one, R.drawable.two,
			  R.drawable.three, R.drawable.four, R.drawable.five,
			  R.drawable.six, R.drawable.seven, R.drawable.eight,
			  R.drawable.nine, R.drawable.ten};
	  public View getView(int position, View convertView, ViewGroup parent) {
          // A new row is inflated every time, so convertView is never recycled.
          convertView = LayoutInflater.from(context).inflate(R.layout.item_focus_positions, null);
          
          TextView deleteItemTwo = (TextView) convertView.findViewById(R.id.deleteItemTwo);
          TextView jobname = (TextView) convertView.findViewById(R.id.jobname);
          TextView companyname = (TextView) convertView.findViewById(R.id.companyname);
          TextView releasetime = (TextView) convertView.findViewById(R.id.releasetime);
          TextView wage = (TextView) convertView.findViewById(R.id.wage);
          ImageView levelStart = (ImageView) convertView.findViewById(R.id.levelStart);
          
          TextView region = (TextView) convertView.findViewById(R.id.region);
          
        try {
        	final JSONObject json = array.getJSONObject(position);
        	
        	jobname.setText(json.getString("title"));
        	companyname.setText(json.getString("corpName"));
			List<Salary> salaryList = null;
			try {
				// The job's salary field is an id into the Salary table. The first matching Salary
				// row supplies the label.
				salaryList = salaryDao.queryBuilder().where().eq("id", json.getInt("salary")).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Assumes the query found at least one row, because get(0) on an empty result throws.
			Salary salary = salaryList.get(0);
			// Any name other than 面议 gets 元 appended, so a name such as 3000 shows as 3000元. 面议 is
			// shown as is.
			if (!salary.getName().equals("面议")) {
				wage.setText(salary.getName()+"元");
			}else{
				wage.setText(salary.getName());
			}
        	
        	// Without an evaluation key the star image keeps the layout default.
        	if (json.has("evaluation")) {
				int evl = json.getInt("evaluation");
				levelStart.setBackgroundResource(starRes[evl]);
			}
			// Missing city or education throws and leaves this row without its delete listener.
			region.setText(json.getString("city") + "  |  " + json.getString("education"));
        	deleteItemTwo.setOnClickListener(new View.OnClickListener() {
				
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
								// If the job has no id, the exception is printed and the request
								// still goes out with only userId.
								rParam.put("id", json.getInt("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
                    		RequestFactory.post(RequestFactory.Host_SERVER + "delFavJob.do", rParam, new JsonHttpResponseHandler(){
                    			
                    			@Override
                    			public void onSuccess(int statusCode,
                    					Header[] headers,
                    					JSONObject response) {
                    				    
                    				System.out.println("delFavJob=="+response);
										try {
											// A reply with no code key is caught below. Codes
											// other than ok and error do nothing.
											if (response.getString("code").equals("ok")) {
												act.refreshJobData();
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
	 * Copies JSON objects in order into the current array, skipping non-objects. It does not call
	 * notifyDataSetChanged, so the caller must.
	 */
	public void addData(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				array.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {	e.printStackTrace();}
		}
	}
	
}
