/*
 * Turns Chinese text into lowercase toneless pinyin through pinyin4j. One shared output format is
 * kept in a lazily created singleton.
 */
package com.drametro.android.kone.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转全拼（用于按首字母分组排序）
 */
public class CharacterParserUtil {

	private static CharacterParserUtil instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParserUtil() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V, ü is written as v, so 女 becomes "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParserUtil getInstance() {
		if (instance == null) {
			instance = new CharacterParserUtil();
		}
		return instance;
	}

	/**
	 * 汉字换成小写全拼（取第一个读音），其他字符原样保留，如 "上海市" 得到 "shanghaishi"
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			// Characters up to 128 are copied unchanged without asking pinyin4j, and so is a
			// character with no reading; e.g. "A1上海" becomes "A1shanghai".
			if (c > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
