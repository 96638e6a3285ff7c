/*
 * Shows job categories as list rows whose text colour and background mark each JobType's isChosen
 * flag. A check mark appears only when the adapter is built in multi-select mode. setData adopts
 * the caller's list, and addData appends to whichever list is current; both trigger a redraw.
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
import com.soldetia.oka.R;
import com.soldetia.oka.db.JobType;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalCategoryAdapter extends BaseAdapter {
	List<JobType> array = new ArrayList<JobType>();
    public RuntimeExceptionDao<JobType, Integer> jobTypeDao = null;

    int chosenIndex=0;
    Context context;
    int count=0;
    private boolean isMulti=false;

    /**
     * Single-select mode: isMulti stays false, so the check mark view is never changed.
     */
    public ProfessionalCategoryAdapter(Context context) {
		this.context = context;
	}

    public ProfessionalCategoryAdapter(Context context, boolean isMulti){
        this.context = context;
        this.isMulti = isMulti;
    }

    public void setjobTypeDao(RuntimeExceptionDao<JobType, Integer> jobTypeDao) {
        this.jobTypeDao = jobTypeDao;
    }

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_category, null);
		TextView name = (TextView) view.findViewById(R.id.name);
        ImageView duigou=(ImageView)view.findViewById(R.id.duigou);
        View bg=view.findViewById(R.id.bg);
		if (array.get(position).isChosen) {
			name.setTextColor(context.getResources().getColor(
					R.color.text_blue));
            bg.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
            if(isMulti)
            duigou.setVisibility(View.VISIBLE);
		}else if(isMulti){
            // INVISIBLE rather than GONE keeps the icon's space, so chosen and unchosen rows line
            // up in multi mode.
            duigou.setVisibility(View.INVISIBLE);
        }
        JobType jobType=array.get(position);
        name.setText(jobType.getName());
		return view;
	}

    private Context getContext() {
        return null;
    }

	public void setData(List<JobType> jobTypeList) {
        // The adapter now holds the caller's own list object, so later addData calls and outside
        // changes both act on that same list.
        array = jobTypeList;
		notifyDataSetChanged();
	}

    public void addData(List<JobType> data) {
		array.addAll(data);
		notifyDataSetChanged();
	}

}
