/*
 * ORMLite row for one past search. It holds the owning user, the place, category, keyword, job
 * type and industry texts, and the time of the search in startDate. userId and startDate have
 * setters only, so this class writes them but never reads them.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 最近搜索记录(只存本地)
 */
@DatabaseTable
public class SearchRecord {

	/**
	 * Unlike the experience tables, this table has no allowGeneratedIdInsert, so the database
	 * always assigns the id; the field stays null until the row is inserted.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int userId;
	//工作地点
	@DatabaseField
	private String workPlace;
	//职业类别
	@DatabaseField
	private String category;
	//搜索关键字
	@DatabaseField
	private String search;
	//工作类型
	@DatabaseField
	private String jobType;
	//行业类别
	@DatabaseField
	private String tvIndustryCategories;
	//搜索时间
	@DatabaseField
	private Date startDate;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getTvIndustryCategories() {
		return tvIndustryCategories;
	}

	public void setTvIndustryCategories(String tvIndustryCategories) {
		this.tvIndustryCategories = tvIndustryCategories;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
