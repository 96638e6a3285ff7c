/*
 * Lists Industry records by name. Entries whose isChosen flag is set are highlighted with blue
 * text on a white background. setData swaps in the caller's own list, and addData appends to that
 * list and redraws, so the caller's list grows with it.
 */
package com.soldetia.oka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.R;
import com.soldetia.oka.db.Industry;

import java.util.ArrayList;
import java.util.List;

public class IndustryCategoriesAdapter extends BaseAdapter {

	Context context;
	/**
	 * Starts empty so the list has no rows until setData or addData is called.
	 */
	List<Industry> array = new ArrayList<Industry>();
	public RuntimeExceptionDao<Industry, Integer> IndustryDao;
	
	public void setindustryDao(RuntimeExceptionDao<Industry, Integer> industryDao) {
		IndustryDao = industryDao;
	}

	  int selectedPosition = 0;
	  int count = 0;

	  private Context getContext() {
		return null;
	}

	  public IndustryCategoriesAdapter(Context context) {
		this.context = context;
	  }

	  public int getCount() {
	    return array.size();
	  }

	  public Object getItem(int position) {
	    // Throws for a position outside the list rather than returning null.
	    return array.get(position);
	  }

	  public long getItemId(int position) {
	    return 0;
	  }

	  public View getView(int position, View convertView, ViewGroup parent) {
          // Each row is freshly inflated, so unchosen rows always start from the layout's default
          // colours.
          convertView = LayoutInflater.from(context).inflate(R.layout.item_category, null);
          
        TextView name = (TextView) convertView.findViewById(R.id.name);
        View bg = convertView.findViewById(R.id.bg);
              
              // The highlight is read from each Industry's own flag. Changing a selection means
              // setting isChosen and then calling notifyDataSetChanged.
              boolean selected = array.get(position).isChosen;  
              if (selected) {
            	  name.setTextColor(context.getResources().getColor(R.color.text_blue));
            	  bg.setBackgroundColor(context.getResources().getColor(R.color.white));
              }
        
        
        Industry jobType = array.get(position);
        name.setText(jobType.getName());
        return convertView;
	  }

	  public void setData(List<Industry> ja) {
	    array = ja;
	    notifyDataSetChanged();
	   
	  }

	public void addData(List<Industry> data) {
		// Appends to whatever list setData last stored, which is the caller's list rather than a
		// copy.
		array.addAll(data);
		notifyDataSetChanged();
	}
	
}
