/*
 * Lists a user's education, work or project entries from a JSONArray. The field value chooses both
 * the row layout and which JSON keys fill the shared views, so setData must supply field together
 * with the data, since getView reads it for every row. Each row shows a start-to-end month range.
 * Edit and delete controls stay visible only for entries whose userId matches the stored user id.
 */
package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldetia.oka.R;
import com.soldetia.oka.util.LogX;
import com.soldetia.oka.util.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteOkaAdapter extends BaseAdapter {
    /**
     * Set only through setData; while it is null, rows use the project layout and only the dates
     * are filled.
     */
    String field;
    JSONArray array = new JSONArray();
    Context context;

    public WriteOkaAdapter(Context context) {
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
        View view=null;
        // Only "edu" gets its own layout; "work", "project" and any other value use
        // list_item_project, so the year, degree, school, profession, edit and del views must
        // exist in both layouts.
        if ("edu".equals(field))
            view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_edu, null);
        else
            view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_project, null);
        TextView yearV = (TextView) view.findViewById(R.id.year);
        TextView degree = (TextView) view.findViewById(R.id.degree);
        TextView school = (TextView) view.findViewById(R.id.school);
        TextView profession = (TextView) view.findViewById(R.id.profession);

        TextView edit = (TextView) view.findViewById(R.id.edit);
        TextView del = (TextView) view.findViewById(R.id.del);
        try {
            JSONObject json = array.getJSONObject(position);

            if ("edu".equals(field)) {
                // optString yields an empty string for a missing key, so these lines never throw.
                degree.setText(json.optString("degree"));
                school.setText(json.optString("school"));
                profession.setText(json.optString("profession"));
            }else if("work".equals(field)){
                // Work and project rows reuse the school and degree views for other keys, and
                // profession keeps its layout text.
                school.setText(json.optString("company"));
                degree.setText(json.optString("job"));
            }else if("project".equals(field)){
                school.setText(json.optString("introduce"));
                degree.setText(json.optString("projectName"));


            }

            // userId is required: if it is absent, getInt throws here and the date range is never
            // set.
            LogX.print("============"+field+","+json.getInt("userId")+","+ PreferencesUtil.getUserId());
            // Entries of other users cannot be edited or deleted
            if (json.getInt("userId") != PreferencesUtil.getUserId()) {
                // INVISIBLE keeps the controls' space so rows stay aligned.
                edit.setVisibility(View.INVISIBLE);
                del.setVisibility(View.INVISIBLE);
                LogX.print("==========hide========="+field);
            }


            // startDate and endDate are epoch milliseconds; a start in March and an end in June of
            // one year show as that year with 03月, a dash, then the year with 06月.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");
            String str1 = sdf1.format(new Date(json.getLong("startDate")));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月");
            String str2 = sdf2.format(new Date(json.getLong("endDate")));
            yearV.setText(str1+"-"+str2);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private Context getContext() {
        return null;
    }

    /**
     * field and data are set before the redraw, so no row is drawn with a layout choice from the
     * previous data.
     */
    public void setData(JSONArray jsonArray,String field) {
        this.field = field;
        array = jsonArray;
        notifyDataSetChanged();
    }

    public void addData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Elements that are not objects are logged and skipped.
                array.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
