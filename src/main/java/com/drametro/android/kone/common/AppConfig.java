package com.drametro.android.kone.common;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.drametro.android.kone.model.user.UserEntity;

/**
 * The flags, box values, city and paths that both AppConfig names carry are the fields of
 * common.value.AppConfig, inherited here, so a value set under either name is read under both.
 */
public class AppConfig extends com.drametro.android.kone.common.value.AppConfig {

	public static final String RECORDS_PATH = Environment.getExternalStorageDirectory().getPath() + "/Kone/records/";//下载的录音作品

	public static String UP_SONG_ID = "";//优先(置顶)点播的歌曲编号

	public static UserEntity getUser(Context ctx) {
		return AboutPreferences.getUser(ctx);
	}

	public static void setUser(Context ctx, UserEntity user, int type) {
		AboutPreferences.setUser(ctx, user, type);
	}

	public static void deleteUser(Context ctx) {
		AboutPreferences.deleteUser(ctx);
	}

	/** 设备唯一识别码 */
	public static String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
