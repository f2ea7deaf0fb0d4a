/*
 * Stand-in for com.tgb.lk.ahibernate.annotation.Column (AHibernate), written from this app's callers only;
 * no registry serves the library. Names the column a field is stored in (the field name when absent).
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/** 列名 */
	String name();
}
