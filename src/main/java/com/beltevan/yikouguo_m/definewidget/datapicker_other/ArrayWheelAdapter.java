/*
 * Feeds a wheel from an array, giving each item's toString. It returns null for an out-of-range
 * index or a null entry, and WheelView skips those rows.
 */
package com.beltevan.yikouguo_m.definewidget.datapicker_other;

/**
 * 数组数据的滚轮适配器
 * @param <T> 元素类型，显示其 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int length;

	/**
	 * @param items 条目
	 * @param length 条目文字的最大长度
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		// Returned as given by getMaximumLength; it is not checked against the items.
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.length) {
			T item = items[index];
			return item == null ? null : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
