/*
 * ORMLite entity for one salary choice, with an id supplied by the caller and a display name. The
 * id has a setter but no getter in this class.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 薪酬范围，如 "3000-5000"、"面议"
 */
@DatabaseTable
public class Salary {

	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;

	/**
	 * ORMLite needs a no-argument constructor to build rows it reads back.
	 */
	public Salary() {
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
}
