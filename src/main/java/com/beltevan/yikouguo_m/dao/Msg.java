/*
 * Holds one message row. The annotations map each field to a column of the same name, with idInt
 * as the key, and the accessors expose only what the screens read or fill in locally.
 */
package com.beltevan.yikouguo_m.dao;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 消息（表 t_msg）。Gson 从服务器的 {id,title,msg,createTime} 填充，其余字段由本地补上。
 * 字段名即列名（MainActivity、MessageActivity 的 sql 直接使用）。
 */
@Table(name = "t_msg")
public class Msg {
	/** 服务器的消息 id："*..." 新订单，"#..." 通知 */
	@Column(name = "id")
	private String id;

	/** 本地行号（自增主键），分页以它为界 */
	@Id
	@Column(name = "idInt")
	private int idInt;

	/** 所属商家用户 id */
	@Column(name = "uid")
	private String uid;

	@Column(name = "title")
	private String title;

	/** 消息内容，可能含字面的 "\n" */
	@Column(name = "msg")
	private String msg;

	/** 1 未读，0 已读 */
	@Column(name = "msgState")
	private int msgState;

	/** 创建时间（毫秒） */
	@Column(name = "createTime")
	private long createTime;

	public String getId() {
		return id;
	}

	public int getIdInt() {
		return idInt;
	}

	/**
	 * Assigned by the store after insert, since the column auto-increments.
	 */
	public void setIdInt(int idInt) {
		this.idInt = idInt;
	}

	/**
	 * uid is not part of the server fields, so it must be set before saving for per-user queries
	 * to find the row.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public int getMsgState() {
		return msgState;
	}

	/**
	 * Pass 1 for unread or 0 for read; other values are stored as given.
	 */
	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public long getcreateTime() {
		return createTime;
	}
}
