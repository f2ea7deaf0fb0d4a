/*
 * Plain holder of paging state: page numbers, row total and previous/next flags.
 */
package com.beltevan.yikouguo_m.pojo;

public class PageInfo{
	public int currentPage;
	public int previousPage;
	public int nextPage;
	public int totalPage;
	public int totalRow;
	public boolean previous;
	public boolean next;

}
