/*
 * Gathers unrelated static helpers for hashing, format checks, time and size text, version lookup,
 * WiFi addresses, file copying, a send-code limit and loading works. The only mutable state of its
 * own is lastClickTime, used by isFastDoubleClick. getAllRecords fills the shared
 * Constant.allRecords list and reports the outcome by broadcast, not by a return value. MD5Util
 * delegates to MD5 here. Several helpers return "" or 0 instead of throwing on bad input.
 */
package com.drametro.android.kone.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;

import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：校验、格式化、版本信息、网络地址等
 */
public class ToolUtil {

	/** Q10 绑定的有效时长：24小时 */
	private static final long Q10_BIND_VALID_MILLIS = 24L * 60 * 60 * 1000;

	/** 验证码每个账号最多发送的次数 */
	private static final int MAX_SEND_CODE_TIMES = 5;

	/**
	 * Starts at 0, so the first call to isFastDoubleClick never counts as a double click.
	 */
	private static long lastClickTime;

	/**
	 * 32位小写MD5；取前8位加"#"即盒子指令前缀
	 */
	public static String MD5(String str) {
		// A null input throws inside the try and returns "". Each byte is masked to 0 to 255 and
		// printed as two hex digits, so leading zeros survive and 16 bytes give 32 characters.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Q10绑定是否已过期：自绑定时间起超过24小时即过期，返回true
	 */
	public static boolean judgmentDate(long bindTime, long nowTime) {
		// Exactly 24 hours is not yet expired. With bindTime 0, a nowTime of 86400000 gives false,
		// and 86400001 gives true.
		return nowTime - bindTime > Q10_BIND_VALID_MILLIS;
	}

	/** 是否为合法的IPv4地址 */
	public static boolean isIPFormat(String ip) {
		if (ip == null) {
			return false;
		}
		String part = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
		return Pattern.matches(part + "(\\." + part + "){3}", ip);
	}

	/** 是否为邮箱格式 */
	public static boolean isEMailFormat(String email) {
		if (email == null) {
			return false;
		}
		// Requires at least one dot after the @ and a final label of two or more letters, so "a@b"
		// fails.
		return Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}

	/** 是否全部为数字 */
	public static boolean isAllDigitFormat(String str) {
		if (str == null) {
			return false;
		}
		return Pattern.matches("^\\d+$", str);
	}

	/** 地址是否以 http:// 或 https:// 开头 */
	public static boolean isHaveHttp(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/** 两次点击间隔小于800毫秒视为重复点击 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// lastClickTime is not updated on a fast click, so every click within 800 ms of the last
		// accepted one is rejected. A zero or negative gap, such as after the clock moves back, is
		// accepted and resets the time.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String GetVersionName(Context context) {
		try {
			// A failed lookup returns "" here and 0 in GetVersionCode.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int GetVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 秒数转为 mm:ss，超过一小时为 hh:mm:ss */
	public static String secToTime(int time) {
		// Zero or negative seconds give "00:00".
		if (time <= 0) {
			return "00:00";
		}
		int hour = time / 3600;
		// For example, 3725 gives hour 1, minute 125 / 60 = 2 and second 5, so the result is
		// "01:02:05". 125 gives "02:05".
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	/** 毫秒数转为 mm:ss */
	public static String getTime(int millis) {
		// Milliseconds are truncated to whole seconds, so 999 gives "00:00".
		return secToTime(millis / 1000);
	}

	/** 毫秒时间戳转为 yyyy-MM-dd HH:mm */
	public static String getTimeFull(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
	}

	/** 毫秒时间戳转为 yyyy-MM-dd */
	public static String getStringDateFromTimeMillis(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
	}

	/** 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss */
	public static String getStringMillisDateFromTimeMillis(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
	}

	/** 当前时间（秒） */
	public static int getCurrentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** 字节数转为 B/KB/MB/GB */
	public static String getotherFormatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// For example, 1536 gives "1.50KB", and 500 gives "500B".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 多位歌手之间的"@"换成"/" */
	public static String atConvertDiagonal(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("@", "/");
	}

	/** 当前WiFi网关地址，没有时返回"" */
	public static String getGateWay(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A gateway of 0 means there is no DHCP gateway, and it is reported as "".
		if (wm == null || wm.getDhcpInfo() == null || wm.getDhcpInfo().gateway == 0) {
			return "";
		}
		return intToIp(wm.getDhcpInfo().gateway);
	}

	/** 本机WiFi地址，没有时返回"" */
	public static String getLocalIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null || wm.getConnectionInfo() == null || wm.getConnectionInfo().getIpAddress() == 0) {
			return "";
		}
		return intToIp(wm.getConnectionInfo().getIpAddress());
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}

	/** 复制文件（内置歌曲库） */
	public static void CopyDBFile(String fromPath, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File to = new File(toPath);
			// Missing parent folders are created so that the target can be opened.
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			in = new FileInputStream(fromPath);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure after the target was opened deletes the partial target. When the source
			// failed to open, out is still null and the target is left alone.
			if (out != null) {
				new File(toPath).delete();
			}
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 验证码发送次数是否还未用完（ValidateAndResetPwActivity 以 "账号:send_code_times" 计数）
	 */
	public static boolean checkVerificationSentTimes(SharedPreferences spf, String email, String mobile) {
		// The larger of the two per-account counters decides. With a limit of 5, counts 0 to 4
		// allow another send, and 5 blocks it.
		int times = Math.max(spf.getInt(mobile + ":send_code_times", 0),
				spf.getInt(email + ":send_code_times", 0));
		return times < MAX_SEND_CODE_TIMES;
	}

	/**
	 * 获取全部作品放入 Constant.allRecords，完成后发送刷新完成/失败广播；
	 * 已有数据且不是下拉刷新时直接通知完成
	 */
	public static void getAllRecords(boolean isRefreshing, final Context context) {
		// With cached works and no pull-to-refresh, the finished broadcast is sent at once and no
		// request is made.
		if (!isRefreshing && !Constant.allRecords.isEmpty()) {
			context.sendBroadcast(new Intent("broadcast_action_kfriend_refresh_finished"));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("limit", 99);
		HttpGetPostUtil.get("http://api.example/api/get_audio_list2", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A false result, or a missing field that throws, falls through to the failed
					// broadcast below.
					if (response.getBoolean("result")) {
						List<RecordEntity> records = new Gson().fromJson(response.getJSONArray("data").toString(),
								new TypeToken<ArrayList<RecordEntity>>() {}.getType());
						// The list is cleared only after parsing succeeds, so a parse error leaves
						// the earlier works in place.
						Constant.allRecords.clear();
						Constant.allRecords.addAll(records);
						context.sendBroadcast(new Intent("broadcast_action_kfriend_refresh_finished"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				context.sendBroadcast(new Intent("broadcast_action_kfriend_refresh_failed"));
			}

			// Both failure overloads send the same failed broadcast, so listeners see one signal
			// whether or not the error body was JSON.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				context.sendBroadcast(new Intent("broadcast_action_kfriend_refresh_failed"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				context.sendBroadcast(new Intent("broadcast_action_kfriend_refresh_failed"));
			}
		});
	}
}
