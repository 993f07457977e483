/*
 * Turns a Serializable object into a Base64 string and reads a list back from such a string. The
 * two methods are meant to be used as a pair around storage.
 */
package com.drametro.android.kone.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 对象序列化为Base64字符串存入SharedPreferences，及反序列化
 */
public class SerializableUtil {

	/** 序列化失败时返回"" */
	public static String srializableObject(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			// Base64.DEFAULT may insert line breaks. Decoding with DEFAULT below accepts them.
			return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			// An object that is not Serializable makes writeObject throw, so the result is "".
			return "";
		}
	}

	/** 反序列化为列表，失败或为空时返回空列表 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deSrializableToList(String base64) {
		if (base64 == null || base64.length() == 0) {
			return new ArrayList<T>();
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			// A decoded object that is not a List falls through to an empty list. The element type
			// T is not checked, so a wrong type only fails where an element is used.
			if (obj instanceof List) {
				return (List<T>) obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<T>();
	}
}
