/*
 * Lists every education, work or project row, picked by the field extra, newest start date first,
 * with edit and delete actions per row and a button to add one. onResume reloads data from the
 * matching DAO and reattaches the adapter, so returning from EditItemActivity or deleting a row
 * refreshes the list. Each row stores its record id in the tags of its edit and delete views; one
 * shared click listener reads that id to either delete after confirmation or open EditItemActivity
 * with the same field and id.
 */
package com.soldetia.oka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.WorkExp;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_edu)
@NoTitle
public class EduActivity extends BaseActivity {
	@ViewById
	TextView label;
	@Extra
	public String field;
	@ViewById
	ListView listV;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
	/**
	 * Holds rows of a single kind, replaced in onResume; the adapter casts items by field, so its
	 * contents must match the current kind.
	 */
	List data = new ArrayList();

	@OrmLiteDao(helper = DataHelper.class, model = EduExp.class)
	public RuntimeExceptionDao<EduExp, Integer> eduDao;

	@OrmLiteDao(helper = DataHelper.class, model = WorkExp.class)
	public RuntimeExceptionDao<WorkExp, Integer> workDao;

	@OrmLiteDao(helper = DataHelper.class, model = ProjectExp.class)
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;
	/**
	 * Inflates a fresh row for every position; edu rows use their own layout, while work and
	 * project rows share the project layout and hide the degree view.
	 */
	public BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; edit and delete read the record id from view tags instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if ("edu".equals(field))
				view = LayoutInflater.from(EduActivity.this).inflate(
						R.layout.list_item_edu, null);
			else
				view = LayoutInflater.from(EduActivity.this).inflate(
						R.layout.list_item_project, null);
			TextView yearV = (TextView) view.findViewById(R.id.year);
			TextView degree = (TextView) view.findViewById(R.id.degree);
			TextView school = (TextView) view.findViewById(R.id.school);
			TextView profession = (TextView) view.findViewById(R.id.profession);
			TextView edit = (TextView) view.findViewById(R.id.edit);
			TextView del = (TextView) view.findViewById(R.id.del);
			if ("edu".equals(field)) {
				EduExp item = (EduExp) getItem(position);
				edit.setTag(item.getId());
				del.setTag(item.getId());
				yearV.setText(sdf.format(item.getStartDate()) + "-"
						+ sdf.format(item.getEndDate()));
				degree.setText(item.getDegree());
				school.setText(item.getSchool());
				profession.setText(item.getProfession());
			} else if ("work".equals(field)) {
				WorkExp item = (WorkExp) getItem(position);
				edit.setTag(item.getId());
				del.setTag(item.getId());
				yearV.setText(sdf.format(item.getStartDate()) + "-"
						+ sdf.format(item.getEndDate()));
				profession.setText(item.getJob());
				// Work rows show the company in the school slot and the job in the profession
				// slot.
				degree.setVisibility(View.GONE);
				school.setText(item.getCompany());
			} else if ("project".equals(field)) {
				ProjectExp item = (ProjectExp) getItem(position);
				edit.setTag(item.getId());
				del.setTag(item.getId());
				yearV.setText(sdf.format(item.getStartDate()) + "-"
						+ sdf.format(item.getEndDate()));
				degree.setVisibility(View.GONE);
				school.setText(item.getProjectName());
				profession.setText(item.getIntroduce());
			}
			// One listener serves both actions and tells them apart by view id.
			del.setOnClickListener(mListener);
			edit.setOnClickListener(mListener);
			return view;
		}

	};
	private android.view.View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the record id set in getView.
			final int id = (Integer) v.getTag();

			if (v.getId() == R.id.del) {
				new AlertDialog.Builder(EduActivity.this).setTitle("提示")
						.setMessage("您确定要删除该条数据吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if ("edu".equals(field)) {
									eduDao.deleteById(id);
								} else if ("work".equals(field)) {
									workDao.deleteById(id);
								} else if ("project".equals(field)) {
									projectDao.deleteById(id);
								}
								// reload the list
								onResume();
							}
						}).setNegativeButton("取消", null).create().show();
			} else if (v.getId() == R.id.edit) {
				Intent intent = new Intent(EduActivity.this,
						EditItemActivity_.class);
				intent.putExtra("field", field);
				// Passing the id makes EditItemActivity load and update this row instead of
				// creating a new one.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		initTitle("编辑信息");
		// Runs on first show and after every return, so rows changed in EditItemActivity appear; a
		// SQLException is only logged and the previous list stays.
		if ("edu".equals(field)) {
			try {
				// orderBy with false sorts descending, so the most recent start date is listed
				// first.
				data = eduDao.queryBuilder().orderBy("startDate", false)
						.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			label.setText("教育经历");
		} else if ("work".equals(field)) {
			try {
				data = workDao.queryBuilder().orderBy("startDate", false)
						.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			label.setText("工作经历");
		} else if ("project".equals(field)) {
			try {
				data = projectDao.queryBuilder().orderBy("startDate", false)
						.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			label.setText("项目经历");
		}
		// Setting the adapter again makes the list redraw from the newly loaded data.
		listV.setAdapter(mAdapter);
	}

	@Click
	public void addEdu() {
		// No id extra is sent, so EditItemActivity starts a blank entry of the current kind.
		Intent intent = new Intent(EduActivity.this, EditItemActivity_.class);
		intent.putExtra("field", field);
		startActivity(intent);
	}
}
