/*
 * ORMLite table of education entries, each linked to a user by userId. The id is either the
 * server's value or one generated by the database. jsonToJava builds an entity from one server
 * object: userId, startDate and endDate are required, while id, school, profession and degree are
 * copied only when present. Both dates come as epoch milliseconds.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 教育经历
 */
@DatabaseTable
public class EduExp {

	// 服务器的id原样保存，没有id时由数据库生成
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Integer id;
	/**
	 * The owning user; rows for one user are found by querying this column.
	 */
	@DatabaseField
	private int userId;
	//学校
	@DatabaseField
	private String school;
	//专业
	@DatabaseField
	private String profession;
	//学历
	@DatabaseField
	private String degree;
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

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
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
	 * 服务器返回的一条教育经历，日期为毫秒数
	 */
	public static EduExp jsonToJava(JSONObject json) throws JSONException {
		EduExp exp = new EduExp();
		// Without "id", the id stays null and an insert lets the database assign one. With "id",
		// allowGeneratedIdInsert keeps the server's value.
		if (json.has("id")) {
			exp.setId(json.getInt("id"));
		}
		// getInt and getLong throw JSONException when the key is missing, which aborts the whole
		// conversion, so these three keys are required.
		exp.setUserId(json.getInt("userId"));
		// The number is taken as milliseconds since the epoch: 1262304000000 becomes a Date whose
		// getTime() returns 1262304000000.
		exp.setStartDate(new Date(json.getLong("startDate")));
		exp.setEndDate(new Date(json.getLong("endDate")));
		// An absent text field stays null rather than becoming an empty string.
		if (json.has("school")) {
			exp.setSchool(json.getString("school"));
		}
		if (json.has("profession")) {
			exp.setProfession(json.getString("profession"));
		}
		if (json.has("degree")) {
			exp.setDegree(json.getString("degree"));
		}
		return exp;
	}
}
