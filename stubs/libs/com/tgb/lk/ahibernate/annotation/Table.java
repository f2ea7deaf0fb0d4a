/*
 * Stand-in for com.tgb.lk.ahibernate.annotation.Table (AHibernate), written from this app's callers only;
 * no registry serves the library. Names the table an entity class is stored in.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/** 表名 */
	String name();
}
