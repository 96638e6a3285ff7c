/*
 * Renders job-position search results from a JSONObject array, showing title, company, city,
 * education, publish date, company size, avatar, salary label and star rating. Each item stores
 * its salary as an id, which is resolved through the ORMLite Salary DAO, so setSalaryDao has to be
 * called before any row is drawn. setData swaps in a new array and redraws.
 */
package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.AvatarManager;
import com.soldetia.oka.R;
import com.soldetia.oka.db.Salary;
import com.soldetia.oka.util.GlobalVar;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPositionsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until setData is called.
     */
    JSONObject[] array = new JSONObject[0];
    /**
     * Indexed by evaluation score 0 to 10; for example, 4 picks R.drawable.four.
     */
    int[] starRes = {R.drawable.zero, R.drawable.one, R.drawable.two,
            R.drawable.three, R.drawable.four, R.drawable.five,
            R.drawable.six, R.drawable.seven, R.drawable.eight,
            R.drawable.nine, R.drawable.ten};
    public RuntimeExceptionDao<Salary, Integer> salaryDao = null;
    Context context;

    public SearchPositionsAdapter(Context context) {
        this.context = context;
    }

    public void setSalaryDao(RuntimeExceptionDao<Salary, Integer> salaryDao) {
        this.salaryDao = salaryDao;
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public Object getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // convertView is ignored, so each row is inflated anew.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_positions_new, null);
        TextView jobname = (TextView) view.findViewById(R.id.jobname);
        TextView companyname = (TextView) view.findViewById(R.id.companyname);
        TextView region = (TextView) view.findViewById(R.id.region);
        TextView degree = (TextView) view.findViewById(R.id.degree);
        TextView releasetime = (TextView) view.findViewById(R.id.releasetime);
        TextView wage = (TextView) view.findViewById(R.id.wage);
        TextView sizeV=(TextView) view.findViewById(R.id.sizeV);
        ImageView levelStart = (ImageView) view.findViewById(R.id.levelStart);
        ImageView iconV=(ImageView)view.findViewById(R.id.iconV);
        // Fields are read in order, and the first missing required key throws JSONException,
        // leaving every later view at its layout default.
        try {
            companyname.setText(array[position].getString("corpName"));
            jobname.setText(array[position].getString("title"));
            region.setText(array[position].getString("city"));
            degree.setText(array[position].getString("education"));
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // indate is epoch milliseconds formatted in the device time zone; for example, 0 shows
            // 1970-01-01 on a UTC device.
            String str = sdf1.format(new Date(array[position].getLong("indate")));
            releasetime.setText("发布时间:" + str);



            AvatarManager.setHttpAvatar(iconV, array[position].getString("avatar"));
            String[] companySize = GlobalVar.appContext.getResources().getStringArray(R.array.companysize);
            // size indexes the companysize array; without a size key, a fixed unknown-size label
            // is shown.
            if(array[position].has("size"))
            sizeV.setText("公司规模" + companySize[array[position].getInt("size")]);
            else
                sizeV.setText("公司规模未知");

            List<Salary> salaryList = null;
            try {
                // Selects Salary rows whose id column equals the item's salary value; only the
                // first match is used below.
                salaryList = salaryDao.queryBuilder().where().eq("id", array[position].getInt("salary")).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Salary salary = salaryList.get(0);
            // Any salary name other than 面议 gets the 元 suffix, so a name of 3000-5000 displays as
            // 3000-5000元.
            if (!salary.getName().equals("面议"))
                wage.setText(salary.getName() + "元");
            else
                wage.setText(salary.getName());

            // evaluation is optional and defaults to 0, the first star image; a value that is
            // present must lie in 0 to 10.
            int evl = 0;
            if (array[position].has("evaluation"))
                evl = array[position].getInt("evaluation");

            levelStart.setBackgroundResource(starRes[evl]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private Context getContext() {
        return null;
    }

    public void setData(JSONObject[] jsonArray) {
        array = jsonArray;
        notifyDataSetChanged();
    }

    public void addData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
        }
    }
}
