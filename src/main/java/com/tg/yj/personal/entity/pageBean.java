/*
 * Holds paging state for a list: current page, page size, record and page counts, and the first
 * and last page index to show. Every value is kept exactly as set; nothing here works out
 * pageCount or the index range from recordCount and pageSize, so callers must fill them in.
 */
package com.tg.yj.personal.entity;

public class pageBean {
	/**
	 * Pages count from 0 and hold 10 records each unless set otherwise.
	 */
	private int currentPage = 0;// 当前页
	private int pageSize = 10;// 每页显示记录数目
	private int recordCount;// 总记录数
	private int pageCount;// 页数
	private int beginPageIndex;//开始页
	private int endPageIndex;//结束页
	
	public int getBeginPageIndex() {
		return beginPageIndex;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public int getEndPageIndex() {
		return endPageIndex;
	}
	public int getPageCount() {
		return pageCount;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getRecordCount() {
		return recordCount;
	}
	public void setBeginPageIndex(int beginPageIndex) {
		this.beginPageIndex = beginPageIndex;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void setEndPageIndex(int endPageIndex) {
		this.endPageIndex = endPageIndex;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	
	
	
	
}
