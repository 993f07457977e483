/*
 * Builds a fixed name-to-code table once in a lazily created singleton and looks names up in it.
 * The two arrays are paired by index, so a name added to one must go at the same position in the
 * other.
 */
package com.drametro.android.kone.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市名称到地区编码（行政区划代码）的对照，用于作品的地区榜
 */
public class CityUtil {

	private static CityUtil instance;

	private final Map<String, Integer> cityCodes = new HashMap<String, Integer>();

	private CityUtil() {
		String[] names = { "北京", "天津", "上海", "重庆", "石家庄", "太原", "呼和浩特", "沈阳", "大连",
				"长春", "哈尔滨", "南京", "苏州", "杭州", "宁波", "合肥", "福州", "厦门", "南昌", "济南",
				"青岛", "郑州", "武汉", "长沙", "广州", "深圳", "南宁", "海口", "成都", "贵阳", "昆明",
				"拉萨", "西安", "兰州", "西宁", "银川", "乌鲁木齐", "台北", "香港", "澳门" };
		int[] codes = { 110100, 120100, 310100, 500100, 130100, 140100, 150100, 210100, 210200,
				220100, 230100, 320100, 320500, 330100, 330200, 340100, 350100, 350200, 360100, 370100,
				370200, 410100, 420100, 430100, 440100, 440300, 450100, 460100, 510100, 520100, 530100,
				540100, 610100, 620100, 630100, 640100, 650100, 710100, 810000, 820000 };
		for (int i = 0; i < names.length; i++) {
			cityCodes.put(names[i], codes[i]);
		}
	}

	public static synchronized CityUtil getInstance() {
		if (instance == null) {
			instance = new CityUtil();
		}
		return instance;
	}

	/**
	 * 城市名（可带"市"）对应的编码，找不到时返回-1
	 */
	public int Getcitycode(String cityName) {
		if (cityName == null) {
			return -1;
		}
		// Surrounding spaces and one trailing 市 are removed, so " 上海市 " and "上海" both give 310100.
		// An empty name, or one not in the table, gives -1.
		String name = cityName.trim();
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		Integer code = cityCodes.get(name);
		return code == null ? -1 : code;
	}
}
