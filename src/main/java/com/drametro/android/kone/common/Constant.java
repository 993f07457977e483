package com.drametro.android.kone.common;

import java.util.ArrayList;
import java.util.List;

import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.kspace.KTVInfoEntity;

/**
 * The values that both Constant names carry (register codes, city code, location flag, score
 * list) are the fields of common.value.Constant, inherited here.
 */
public class Constant extends com.drametro.android.kone.common.value.Constant {

	public static final int SKINS_COUNT = 6;//可选皮肤数量

	public static String AUTO_LOCATION_CITY;//定位得到的城市
	public static String AUTO_LOCATION_PROVICE;//定位得到的省份

	public static List<KTVInfoEntity> KTVListEntities = new ArrayList<KTVInfoEntity>();//附近KTV

	public static List<RecordEntity> allRecords = new ArrayList<RecordEntity>();//全部作品
	public static List<RecordEntity> DiquRecords = new ArrayList<RecordEntity>();//地区榜作品
	public static List<RecordEntity> RenqiRecords = new ArrayList<RecordEntity>();//人气榜作品

	public static boolean canChangeRecord = true;//当前是否可以切换作品播放
}
