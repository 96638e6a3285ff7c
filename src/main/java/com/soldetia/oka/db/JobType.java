/*
 * ORMLite entity for a job category, keyed by an id supplied by the caller rather than generated,
 * with name, level and parentId columns. level and parentId have setters only, so this class
 * writes them but never reads them.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 职业类别，level 1 为大类，level 2 为其下的小类(parentId 为大类的 id)
 */
@DatabaseTable
public class JobType {

	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int level;
	@DatabaseField
	private int parentId;

	// 界面上是否选中，不保存
	public boolean isChosen;

	/**
	 * ORMLite needs a no-argument constructor to build rows it reads back.
	 */
	public JobType() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
