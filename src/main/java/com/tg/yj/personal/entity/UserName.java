/*
 * Wraps a display name with an upper-case pinyin spelling and an index letter, both worked out
 * once in the constructor, so that names can be grouped by initial and sorted by pronunciation.
 * UserNameComparator sorts names by that pinyin and puts a Chinese name after a non-Chinese one
 * when their letters match.
 */
package com.tg.yj.personal.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tg.yj.personal.utils.StringMatcher;

import java.io.Serializable;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class UserName implements Serializable, Comparable {
	private String name;
	private String pinyin;
	private char firstPY;

	public UserName(String name) {
		this.name = name;
		this.computePinyin();
	}

	/**
	 * 将 name 转为大写拼音，并取出拼音的首字母
	 */
	private void computePinyin() {
		// 将名字转为拼音
		String pinyinStr = "";
		if (TextUtils.isEmpty(getName())) {
			setFirstPY('#');
			pinyin = "";
			return;
		}
		// Each character that has a pinyin reading adds its first reading; any other character is
		// added unchanged, so a mixed name becomes one continuous string.
		char[] charArray = getName().toCharArray();

		String[] toHanyuPinyinStringArray;
		for (char c : charArray) {
			toHanyuPinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(c);
			if (toHanyuPinyinStringArray != null
					&& toHanyuPinyinStringArray.length > 0)
				pinyinStr += toHanyuPinyinStringArray[0];
			else
				pinyinStr += c;
		}
		// 获取首字母
		setFirstPY(pinyinStr.substring(0, 1).toUpperCase().charAt(0));
		pinyin = pinyinStr.toUpperCase();
	}

	/**
	 * 设置首字母，特殊字符记为 #
	 */
	private void setFirstPY(char c) {
		firstPY = c;
		// Any character that StringMatcher.isSpecialChar flags becomes '#', so all such names fall
		// into one index group.
		if(StringMatcher.isSpecialChar(firstPY)) {
			firstPY = '#';
		}
	}

	public char getFirstPY() {
		return firstPY;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return this.pinyin;
	}

	@Override
	public int compareTo(@NonNull Object another) {
		return 0;
	}

	/**
	 * Changes only name; pinyin and firstPY keep the values computed in the constructor.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 排序
	 */
	public static class UserNameComparator implements
			Comparator<UserName> {

		@Override
		public int compare(UserName name1, UserName name2) {
			// Compares pinyin one position at a time, up to the shorter length. For a Chinese name
			// spelled ZHANG against a non-Chinese ZOE, the first letters match, so the result is 1
			// and the Chinese name sorts after.
			int size = Math.min(name1.pinyin.length(), name2.pinyin.length());
			char name1_char;
			char name2_char;

			// 在不超出长度的情况下比较
			for (int i = 0; i < size; i++) {
				name1_char = name1.pinyin.charAt(i);
				name2_char = name2.pinyin.charAt(i);
				// 中英文混合且字符相同时，中文排在英文之后
				if ((StringMatcher.isChinese(name1.getName()) && !StringMatcher
						.isChinese(name2.getName()))
						|| (!StringMatcher.isChinese(name1.getName()) && StringMatcher
								.isChinese(name2.getName()))) {
					if (name1_char == name2_char)
						return StringMatcher.isChinese(name1.getName()) ? 1
								: -1;
				}

				if (name1_char > name2_char)
					return 1;
				else if (name1_char < name2_char)
					return -1;
				else
					continue;
			}
			// 如果长度不超出的情况下相等,则按照长度比较
			if (size > 0) {
				return name1.pinyin.length() > name2.pinyin.length() ? 1
						: (name1.pinyin.length() < name2.pinyin.length() ? -1 : 0);
			}
			return 0;
		}

	}
}
