/*
 * ORMLite entity for one received push message, keyed by the message's own id. It stores the
 * sender and receiver ids in columns named fromId and toId, along with the text, type, title,
 * time, an optional resumeApplyId and a read flag. from and to have setters only, so this class
 * writes them but never reads them.
 */
package com.soldetia.oka.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 推送消息(只存本地)
 */
@DatabaseTable
public class NotifyMsg {

	// 推送带来的消息id
	@DatabaseField(id = true)
	private int id;
	// 发送者用户id
	@DatabaseField(columnName = "fromId")
	private int from;
	// 接收者用户id
	@DatabaseField(columnName = "toId")
	private int to;
	@DatabaseField
	private String msg;
	// 1、3 为需要同意/拒绝的请求
	@DatabaseField
	private int type;
	@DatabaseField
	private String title;
	/**
	 * The time saved with the message; ORMLite stores it with its default Date mapping.
	 */
	@DatabaseField
	private Date indate;
	// 回复时作为 replyOka 的 id
	@DatabaseField
	private Integer resumeApplyId;
	/**
	 * A newly built message starts unread, because a boolean field defaults to false.
	 */
	@DatabaseField
	private boolean isRead;

	public void setId(int id) {
		this.id = id;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getIndate() {
		return indate;
	}

	public void setIndate(Date indate) {
		this.indate = indate;
	}

	/**
	 * Returns null when no id was set, since the field is an Integer rather than an int.
	 */
	public Integer getResumeApplyId() {
		return resumeApplyId;
	}

	public void setResumeApplyId(Integer resumeApplyId) {
		this.resumeApplyId = resumeApplyId;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
