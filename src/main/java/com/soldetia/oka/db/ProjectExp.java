/*
 * ORMLite table of project entries, each linked to a user by userId. The id is either the server's
 * value or one generated by the database. jsonToJava builds an entity from one server object:
 * userId, startDate and endDate are required, while id, projectName and introduce are copied only
 * when present. Both dates come as epoch milliseconds.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 项目经历
 */
@DatabaseTable
public class ProjectExp {

	// 服务器的id原样保存，没有id时由数据库生成
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Integer id;
	/**
	 * The owning user; rows for one user are found by querying this column.
	 */
	@DatabaseField
	private int userId;
	//项目名称
	@DatabaseField
	private String projectName;
	//项目介绍
	@DatabaseField
	private String introduce;
	@DatabaseField
	private Date startDate;
	@DatabaseField
	private Date endDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * 服务器返回的一条项目经历，日期为毫秒数
	 */
	public static ProjectExp jsonToJava(JSONObject json) throws JSONException {
		ProjectExp exp = new ProjectExp();
		// Without "id", the id stays null and an insert lets the database assign one. With "id",
		// allowGeneratedIdInsert keeps the server's value.
		if (json.has("id")) {
			exp.setId(json.getInt("id"));
		}
		// getInt and getLong throw JSONException when the key is missing, which aborts the whole
		// conversion, so these three keys are required.
		exp.setUserId(json.getInt("userId"));
		// The number is taken as milliseconds since the epoch: 1388534400000 becomes a Date whose
		// getTime() returns 1388534400000.
		exp.setStartDate(new Date(json.getLong("startDate")));
		exp.setEndDate(new Date(json.getLong("endDate")));
		// An absent text field stays null rather than becoming an empty string.
		if (json.has("projectName")) {
			exp.setProjectName(json.getString("projectName"));
		}
		if (json.has("introduce")) {
			exp.setIntroduce(json.getString("introduce"));
		}
		return exp;
	}
}
