/*
 * Turns Chinese text into uppercase pinyin initials for search matching, using pinyin4j.
 */
package com.drametro.android.kone.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音首字母
 */
public class Pinyin4jUtil {

	/**
	 * 每个汉字取其（第一个）读音的大写首字母，其他字符原样保留，
	 * 如 "朋友Live" 得到 "PYLive"
	 */
	public static String converterToFirstSpell(String chines) {
		// Null gives "" so that callers can store the result directly as FIRSTCHAR.
		if (chines == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyins = null;
			// Characters at 128 or below are copied without asking pinyin4j. Characters above 128
			// that have no reading, such as symbols, come back as null and are also copied
			// unchanged.
			if (c > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					// A conversion error is only printed, and the original character is kept in
					// the output.
					e.printStackTrace();
				}
			}
			// Only the first reading of a character with several readings is used.
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
