/*
 * Stand-in for org.simple.eventbus.Subscriber (AndroidEventBus), written from this app's callers only;
 * no registry serves the library. Marks a one-argument method that EventBus delivers events to.
 */
package org.simple.eventbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	/** 未指定 tag 时使用的默认 tag（EventBus.post(Object) 也用它） */
	String DEFAULT_TAG = "default_tag";

	/** 事件的 tag：只有 post 时给出相同 tag 的事件才会送到该方法 */
	String tag() default DEFAULT_TAG;
}
