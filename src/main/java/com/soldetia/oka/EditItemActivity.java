/*
 * Shows one form for adding or editing a single education, work or project entry, chosen by the
 * field extra. onCreate inflates the matching layout, then init fills the form from the stored row
 * when an id extra is present, or starts a new row tagged with the current user's id. Both date
 * views share one picker listener, which writes into whichever view was tapped last, kept in
 * dateV. save validates the fields of the active kind, copies them into the held entity and writes
 * it with createOrUpdate before closing.
 */
package com.soldetia.oka;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.EduExp;
import com.soldetia.oka.db.ProjectExp;
import com.soldetia.oka.db.WorkExp;
import com.soldetia.oka.util.PreferencesUtil;
import com.soldetia.oka.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EActivity
@NoTitle
public class EditItemActivity extends BaseActivity {
	/**
	 * Selects which layout, entity, DAO and validation are used; "edu", "work" and "project" are
	 * the values matched.
	 */
	@Extra
	public String field;
	/**
	 * Primary key of the row to edit; null means a new entry is created.
	 */
	@Extra
	public Integer id;
	@ViewById
	EditText projectName, introduce;
	@ViewById
	TextView endTime, startTime;
	/**
	 * Shared by init and the save methods, so text written by the date listener must parse back
	 * with this pattern.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// DatePicker months are zero-based, so month 2 becomes "3"; with year 2020 the view
			// reads 2020年3月, which sdf parses back as March 2020, while init formats the same date
			// as 2020年03月.
			String monStr = "" + (month + 1);
			String dateStr = year + "年" + monStr + "月";
			// dateV is set by setDate before the picker opens, so this fills the start or end view
			// that was tapped.
			dateV.setText(dateStr);
		}
	};
	/* edu */
	@ViewById
	EditText school, profession;
	@ViewById
	TextView degree;
	/* work */
	@ViewById
	EditText comp, job;

	/**
	 * Only the entity matching field is assigned in init; the other two stay null.
	 */
	WorkExp work;
	EduExp exp;
	ProjectExp project;
	DatePickerDialog dateDialog;
	TextView dateV;

	@OrmLiteDao(helper = DataHelper.class, model = EduExp.class)
	public RuntimeExceptionDao<EduExp, Integer> eduDao;

	@OrmLiteDao(helper = DataHelper.class, model = WorkExp.class)
	public RuntimeExceptionDao<WorkExp, Integer> workDao;

	@OrmLiteDao(helper = DataHelper.class, model = ProjectExp.class)
	public RuntimeExceptionDao<ProjectExp, Integer> projectDao;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Calling setContentView here triggers view binding and then init; each kind's layout
		// fills only the injected views it uses.
		if ("edu".equals(field))
			setContentView(R.layout.item_edit_edu);
		else if ("work".equals(field))
			setContentView(R.layout.item_edit_work);
		else if ("project".equals(field))
			setContentView(R.layout.item_edit_proj);
	}

	@AfterViews
	public void init() {
		if ("edu".equals(field)) {
			// Editing: the stored row is loaded and its text and formatted dates are copied into
			// the form.
			if (id != null) {
				initTitle("修改教育经历");
				exp = eduDao.queryForId(id);
				school.setText(exp.getSchool());
				profession.setText(exp.getProfession());
				startTime.setText(sdf.format(exp.getStartDate()));
				endTime.setText(sdf.format(exp.getEndDate()));
				degree.setText(exp.getDegree());
			} else {
				exp = new EduExp();
				// New rows take the owner id from preferences now, so createOrUpdate later inserts
				// them under the current user.
				exp.setUserId(PreferencesUtil.getUserId());
				initTitle("添加教育经历");
			}
		} else if ("work".equals(field)) {
			if (id != null) {
				initTitle("修改工作经历");
				work = workDao.queryForId(id);
				comp.setText(work.getCompany());
				job.setText(work.getJob());
				startTime.setText(sdf.format(work.getStartDate()));
				endTime.setText(sdf.format(work.getEndDate()));
			} else {
				work = new WorkExp();
				work.setUserId(PreferencesUtil.getUserId());
				initTitle("添加工作经历");
			}
		} else if ("project".equals(field)) {
			if (id != null) {
				initTitle("修改项目经历");
				project = projectDao.queryForId(id);
				projectName.setText(project.getProjectName());
				introduce.setText(project.getIntroduce());
				startTime.setText(sdf.format(project.getStartDate()));
				endTime.setText(sdf.format(project.getEndDate()));
			} else {
				project = new ProjectExp();
				project.setUserId(PreferencesUtil.getUserId());
				initTitle("添加项目经历");
			}
		}
	}

	/**
	 * Dispatches on field to the matching validator; an unmatched kind does nothing.
	 */
	@Click
	public void save() {
		if ("edu".equals(field)) {
			saveEdu();
		} else if ("work".equals(field)) {
			saveWork();
		} else if ("project".equals(field)) {
			saveProject();
		}
	}

	private void saveEdu() {
		// Checks run in order and stop at the first failure: empty text fields get an inline
		// error, while pickers still showing the placeholder text raise a toast.
		if (TextUtils.isEmpty(school.getText())) {
			school.setError("请填写学校");
		} else if (TextUtils.isEmpty(profession.getText())) {
			profession.setError("请填写专业");
		} else if ("请选择".equals(startTime.getText())) {
			ToastUtil.toast("请选择入学时间");
		} else if ("请选择".equals(endTime.getText())) {
			ToastUtil.toast("请选择入学时间");
		} else if ("请选择".equals(degree.getText())) {
			ToastUtil.toast("请选择学历");
		} else {
			// Reached only when every check passes; values go onto the entity from init, so an
			// edited row keeps its id and createOrUpdate updates rather than inserts.
			exp.setDegree(degree.getText().toString());
			exp.setProfession(profession.getText().toString());
			exp.setSchool(school.getText().toString());
			// A date text that fails to parse is only logged; the entity keeps its earlier date
			// and is still saved.
			try {
				exp.setStartDate(sdf.parse(startTime.getText().toString()));
				exp.setEndDate(sdf.parse(endTime.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			eduDao.createOrUpdate(exp);
			// EduActivity reloads its list in onResume, so the saved row appears once this screen
			// closes.
			finish();
		}
	}

	/**
	 * Same flow as saveEdu for project rows, without a degree check.
	 */
	private void saveProject() {
		if (TextUtils.isEmpty(projectName.getText())) {
			projectName.setError("请填写项目名称");
		} else if (TextUtils.isEmpty(introduce.getText())) {
			introduce.setError("请填写项目介绍");
		} else if ("请选择".equals(startTime.getText())) {
			ToastUtil.toast("请选择项目时间");
		} else if ("请选择".equals(endTime.getText())) {
			ToastUtil.toast("请选择项目时间");
		} else {
			project.setProjectName(projectName.getText().toString());
			project.setIntroduce(introduce.getText().toString());
			try {
				project.setStartDate(sdf.parse(startTime.getText().toString()));
				project.setEndDate(sdf.parse(endTime.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			projectDao.createOrUpdate(project);
			finish();
		}
	}

	/**
	 * Same flow for work rows: company and job text, then both dates.
	 */
	private void saveWork() {
		if (TextUtils.isEmpty(comp.getText())) {
			comp.setError("请填写公司");
		} else if (TextUtils.isEmpty(job.getText())) {
			job.setError("请填写职位");
		} else if ("请选择".equals(startTime.getText())) {
			ToastUtil.toast("请选择工作时间");
		} else if ("请选择".equals(endTime.getText())) {
			ToastUtil.toast("请选择工作时间");
		} else {
			work.setCompany(comp.getText().toString());
			work.setJob(job.getText().toString());
			try {
				work.setStartDate(sdf.parse(startTime.getText().toString()));
				work.setEndDate(sdf.parse(endTime.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			workDao.createOrUpdate(work);
			finish();
		}
	}

	@Click
	public void cancel() {
		finish();
	}

	@Click
	public void degree() {
		// The same array resource backs both the dialog items and this lookup, so which indexes
		// the tapped entry directly.
		final String[] degreeArray = getResources()
				.getStringArray(R.array.degree);
		new AlertDialog.Builder(this).setItems(R.array.degree,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						degree.setText(degreeArray[which]);
					}
				}).create().show();
	}

	@Click({ R.id.endTime, R.id.startTime })
	public void setDate(View v) {
		// Remembers the tapped view so the shared listener knows which of the two to fill.
		dateV = (TextView) v;
		// The picker opens on today's date, not on the date already shown.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		dateDialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
}
