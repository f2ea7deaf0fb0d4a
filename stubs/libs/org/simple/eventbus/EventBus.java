/*
 * Stand-in for org.simple.eventbus.EventBus (AndroidEventBus), written from this app's callers only;
 * no registry serves the library. Only the members the app calls: getDefault, register, unregister,
 * post(Object), post(Object, String).
 *
 * Subscribers are the @Subscriber methods with one parameter (private or public) declared anywhere up
 * the subscriber's class chain, up to the first android.* / java.* class. An event reaches every method
 * whose tag equals the post's tag and whose parameter type accepts the event (primitive parameters are
 * boxed, so an int parameter takes an Integer). Events are delivered on the main thread: at once when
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class EventBus {

	private static volatile EventBus sDefaultBus;

	/** 已注册的订阅者（按对象身份，保持注册顺序） -> 它的订阅方法 */
	private final Map<IdentityKey, List<SubscriberMethod>> mSubscribers = Collections
			.synchronizedMap(new LinkedHashMap<IdentityKey, List<SubscriberMethod>>());

	/** 每个类的订阅方法，只查找一次 */
	private final Map<Class<?>, List<SubscriberMethod>> mMethodCache = new ConcurrentHashMap<Class<?>, List<SubscriberMethod>>();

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
		IdentityKey key = new IdentityKey(subscriber);
		synchronized (mSubscribers) {
			if (!mSubscribers.containsKey(key)) {
				mSubscribers.put(key, methods);
			}
		}
	}

	/** 注销订阅者；正在分发的事件不会再送到它 */
	public void unregister(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		mSubscribers.remove(new IdentityKey(subscriber));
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
		List<Map.Entry<IdentityKey, List<SubscriberMethod>>> snapshot;
		synchronized (mSubscribers) {
			snapshot = new ArrayList<Map.Entry<IdentityKey, List<SubscriberMethod>>>(mSubscribers.entrySet());
		}
		for (Map.Entry<IdentityKey, List<SubscriberMethod>> entry : snapshot) {
			IdentityKey key = entry.getKey();
			for (SubscriberMethod sm : entry.getValue()) {
				if (!sm.tag.equals(tag) || !sm.eventType.isInstance(event)) {
					continue;
				}
				// 分发期间已被注销的订阅者跳过
				if (!mSubscribers.containsKey(key)) {
					break;
				}
				invoke(sm.method, key.subscriber, event);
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

	private List<SubscriberMethod> findSubscriberMethods(Class<?> clazz) {
		List<SubscriberMethod> cached = mMethodCache.get(clazz);
		if (cached != null) {
			return cached;
		}
		List<SubscriberMethod> methods = new ArrayList<SubscriberMethod>();
		// 非 private 方法被子类覆盖时只取最底层的一个，避免一次事件调用两次
		Set<String> overridable = new HashSet<String>();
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
				if (!Modifier.isPrivate(method.getModifiers())) {
					String signature = method.getName() + "(" + params[0].getName() + ")";
					if (!overridable.add(signature)) {
						continue;
					}
				}
				method.setAccessible(true);
				methods.add(new SubscriberMethod(method, box(params[0]), annotation.tag()));
			}
			c = c.getSuperclass();
		}
		List<SubscriberMethod> result = Collections.unmodifiableList(methods);
		mMethodCache.put(clazz, result);
		return result;
	}

	private static boolean isSystemClass(String name) {
		return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
				|| name.startsWith("javax.");
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == char.class) {
			return Character.class;
		}
		return Void.class;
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

	/** 按对象身份比较订阅者（订阅者可能覆盖 equals/hashCode） */
	private static final class IdentityKey {
		final Object subscriber;

		IdentityKey(Object subscriber) {
			this.subscriber = subscriber;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof IdentityKey && ((IdentityKey) o).subscriber == subscriber;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(subscriber);
		}
	}
}
