/*
 * Stand-in for org.simple.eventbus.EventBus (AndroidEventBus), written from this app's callers only;
 * no registry serves the library. Only the members the app calls: getDefault, register, unregister,
 * post(Object), post(Object, String).
 *
 * Subscribers are the @Subscriber methods with one parameter (private or public) declared anywhere up
 * the subscriber's class chain, up to the first android.* / java.* class. An event reaches every method
 * whose tag equals the post's tag and whose parameter type accepts the event (an int parameter takes
 * an Integer). Events are delivered on the main thread: at once when
 * post is called there, otherwise through a Handler of the main looper.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventBus {

	private static volatile EventBus sDefaultBus;

	/** 已注册的订阅者（保持注册顺序） -> 它的订阅方法 */
	private final Map<Object, List<SubscriberMethod>> mSubscribers = Collections
			.synchronizedMap(new LinkedHashMap<Object, List<SubscriberMethod>>());

	private volatile Handler mMainHandler;

	private EventBus() {
	}

	public static EventBus getDefault() {
		if (sDefaultBus == null) {
			synchronized (EventBus.class) {
				if (sDefaultBus == null) {
					sDefaultBus = new EventBus();
				}
			}
		}
		return sDefaultBus;
	}

	/** 注册订阅者；同一对象重复注册不会重复接收事件 */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		List<SubscriberMethod> methods = findSubscriberMethods(subscriber.getClass());
		synchronized (mSubscribers) {
			if (!mSubscribers.containsKey(subscriber)) {
				mSubscribers.put(subscriber, methods);
			}
		}
	}

	/** 注销订阅者；正在分发的事件不会再送到它 */
	public void unregister(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		mSubscribers.remove(subscriber);
	}

	/** 以默认 tag 发布事件 */
	public void post(Object event) {
		post(event, Subscriber.DEFAULT_TAG);
	}

	/** 以给定 tag 发布事件，在主线程分发 */
	public void post(final Object event, final String tag) {
		if (event == null) {
			return;
		}
		final String postTag = tag == null ? Subscriber.DEFAULT_TAG : tag;
		Looper mainLooper = Looper.getMainLooper();
		if (Looper.myLooper() == mainLooper) {
			dispatch(event, postTag);
		} else {
			getMainHandler(mainLooper).post(new Runnable() {
				@Override
				public void run() {
					dispatch(event, postTag);
				}
			});
		}
	}

	private Handler getMainHandler(Looper mainLooper) {
		Handler handler = mMainHandler;
		if (handler == null || handler.getLooper() != mainLooper) {
			handler = new Handler(mainLooper);
			mMainHandler = handler;
		}
		return handler;
	}

	private void dispatch(Object event, String tag) {
		// 快照：接收者在处理事件时可以注销自己或别人
		List<Map.Entry<Object, List<SubscriberMethod>>> snapshot;
		synchronized (mSubscribers) {
			snapshot = new ArrayList<Map.Entry<Object, List<SubscriberMethod>>>(mSubscribers.entrySet());
		}
		for (Map.Entry<Object, List<SubscriberMethod>> entry : snapshot) {
			Object subscriber = entry.getKey();
			for (SubscriberMethod sm : entry.getValue()) {
				if (!sm.tag.equals(tag) || !sm.eventType.isInstance(event)) {
					continue;
				}
				// 分发期间已被注销的订阅者跳过
				if (!mSubscribers.containsKey(subscriber)) {
					break;
				}
				invoke(sm.method, subscriber, event);
			}
		}
	}

	private static void invoke(Method method, Object subscriber, Object event) {
		try {
			method.invoke(subscriber, event);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static List<SubscriberMethod> findSubscriberMethods(Class<?> clazz) {
		List<SubscriberMethod> methods = new ArrayList<SubscriberMethod>();
		Class<?> c = clazz;
		while (c != null && !isSystemClass(c.getName())) {
			for (Method method : c.getDeclaredMethods()) {
				Subscriber annotation = method.getAnnotation(Subscriber.class);
				if (annotation == null || method.isBridge() || method.isSynthetic()
						|| Modifier.isStatic(method.getModifiers())) {
					continue;
				}
				Class<?>[] params = method.getParameterTypes();
				if (params.length != 1) {
					continue;
				}
				method.setAccessible(true);
				methods.add(new SubscriberMethod(method, box(params[0]), annotation.tag()));
			}
			c = c.getSuperclass();
		}
		return methods;
	}

	private static boolean isSystemClass(String name) {
		return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
				|| name.startsWith("javax.");
	}

	/** 订阅方法的参数是 String、int、PlayItem 或 Order：只有 int 需要装箱 */
	private static Class<?> box(Class<?> type) {
		return type == int.class ? Integer.class : type;
	}

	private static final class SubscriberMethod {
		final Method method;
		final Class<?> eventType;
		final String tag;

		SubscriberMethod(Method method, Class<?> eventType, String tag) {
			this.method = method;
			this.eventType = eventType;
			this.tag = tag == null ? Subscriber.DEFAULT_TAG : tag;
		}
	}
}
