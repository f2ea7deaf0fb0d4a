/*
 * Stand-in for com.tgb.lk.ahibernate.annotation.Id (AHibernate), written from this app's callers only;
 * no registry serves the library. Marks the field holding the row's primary key: BaseDaoImpl.update
 * matches rows by it, and insert leaves it out while it is 0/null so SQLite assigns it.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
