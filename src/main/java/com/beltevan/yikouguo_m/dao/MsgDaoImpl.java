/*
 * DAO for Msg rows, opened through a DBHelper built from the given context.
 */
package com.beltevan.yikouguo_m.dao;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class MsgDaoImpl extends BaseDaoImpl<Msg> {
	public MsgDaoImpl(Context context) {
		super(new DBHelper(context));
	}
}
