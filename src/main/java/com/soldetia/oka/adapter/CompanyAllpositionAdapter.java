package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.R;
import com.soldetia.oka.db.Salary;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司的职位列表(getCorpJobs、getMyCorpInfo 的 jobList)。setSalaryDao 须在第一次 getView 之前调用
 */
public class CompanyAllpositionAdapter extends BaseAdapter {

	Context context;
	JSONArray array = new JSONArray();

	public CompanyAllpositionAdapter(Context context) {
		this.context = context;
	}

	public RuntimeExceptionDao<Salary, Integer> salaryDao;

	public void setSalaryDao(RuntimeExceptionDao<Salary, Integer> salaryDao) {
		this.salaryDao = salaryDao;
	}

	public int getCount() {
		return array.length();
	}

	public Object getItem(int position) {
		JSONObject jsonObject = null;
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

	int[] starRes = { R.drawable.zero, R.drawable.one, R.drawable.two,
			R.drawable.three, R.drawable.four, R.drawable.five,
			R.drawable.six, R.drawable.seven, R.drawable.eight,
			R.drawable.nine, R.drawable.ten };

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_focus_positions, null);

		// 只显示，不能删除
		View deleteItemTwo = convertView.findViewById(R.id.deleteItemTwo);
		deleteItemTwo.setVisibility(View.GONE);
		TextView jobname = (TextView) convertView.findViewById(R.id.jobname);
		TextView companyname = (TextView) convertView.findViewById(R.id.companyname);
		TextView releasetime = (TextView) convertView.findViewById(R.id.releasetime);
		TextView wage = (TextView) convertView.findViewById(R.id.wage);
		ImageView levelStart = (ImageView) convertView.findViewById(R.id.levelStart);
		TextView region = (TextView) convertView.findViewById(R.id.region);

		try {
			JSONObject json = array.getJSONObject(position);

			jobname.setText(json.getString("title"));
			companyname.setText(json.getString("corpName"));
			List<Salary> salaryList = null;
			try {
				// salary 为本地 Salary 表的 id
				salaryList = salaryDao.queryBuilder().where().eq("id", json.getInt("salary")).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Salary salary = salaryList.get(0);
			if (!salary.getName().equals("面议")) {
				wage.setText(salary.getName() + "元");
			} else {
				wage.setText(salary.getName());
			}
			if (json.has("evaluation")) {
				levelStart.setBackgroundResource(starRes[json.getInt("evaluation")]);
			}
			region.setText(json.getString("city") + "  |  " + json.getString("education"));
			releasetime.setText("发布时间:"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(json.getLong("indate"))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void setData(JSONArray ja) {
		array = ja;
		notifyDataSetChanged();
	}
}
