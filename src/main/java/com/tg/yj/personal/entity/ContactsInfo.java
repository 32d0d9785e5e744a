/*
 * Stores a contact's name, phone and account, and sorts contacts by the pinyin of their names
 * through ContactsInfoComparator. setName also rebuilds the UserName object that the comparator
 * reads, so names should be set through setName.
 */
package com.tg.yj.personal.entity;

import com.tg.yj.personal.utils.StringMatcher;

import java.io.Serializable;
import java.util.Comparator;

public class ContactsInfo implements Serializable, Comparable {
	
	private String name;
	private String phone;
	private String account;
	private UserName nameObject;


	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public UserName getNameObject() {
		return nameObject;
	}

	public String getPhone() {
		return phone;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setName(String name) {
		this.name = name;
		this.nameObject = new UserName(name);
	}

	public void setNameObject(UserName nameObject) {
		this.nameObject = nameObject;
	}

	/** 
     * 排序方法
     */  
	public static class ContactsInfoComparator implements Comparator<ContactsInfo>{
		
		/**
		 * Walks both getPinyin() strings one character at a time, and the first unequal character
		 * decides the order. On an equal character where only one of the two names is Chinese, the
		 * Chinese one sorts after. If all shared characters match, the shorter string comes first:
		 * "li" sorts before "lin" because Integer.compare(2, 3) = -1. An empty pinyin skips the
		 * loop and returns 0. Both contacts need a non-null name object, which setName provides.
		 */
		@Override
		public int compare(ContactsInfo o1, ContactsInfo o2) {
	        UserName name1 = o1.getNameObject();
	        UserName name2 = o2.getNameObject();
			int minLen = Math.min(name1.getPinyin().length(), name2.getPinyin().length());
	        for(int i = 0; i < minLen; i ++) {
	        	char c1 = name1.getPinyin().charAt(i);
	        	char c2 = name2.getPinyin().charAt(i);
	        	// exactly one of the two names is Chinese
	        	if ((StringMatcher.isChinese(name1.getName()) != StringMatcher.isChinese(name2.getName())) && c1 == c2) {
	        		return StringMatcher.isChinese(name1.getName()) ? 1 : -1;
	        	}else if(c1 > c2) {
	        		return 1;
	        	}else if(c1 < c2) {
	        		return -1;
	        	}else {
	        		if(i == minLen-1) {
	        			return Integer.compare(name1.getPinyin().length(), name2.getPinyin().length());
	        		}
	        	}
	        }
	        return 0;
		}
    
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
    public int compareTo(Object another) {
        return 0;
    }

	public static long getSerialVersionUID() {
		return -3213177157958886472L;
	}
}
