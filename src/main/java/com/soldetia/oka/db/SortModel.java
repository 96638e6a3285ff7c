/*
 * One city entry: the name, plus the initial letter that PinyinComparator sorts on and that
 * ChoseCityActivity uses to group rows under headers. No id column is declared.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 城市列表的一项：城市名和它拼音的首字母
 */
@DatabaseTable
public class SortModel {

	@DatabaseField
	private String name;
	// 拼音首字母(大写)，非字母为 "#"
	@DatabaseField
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
