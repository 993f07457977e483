/*
 * Turns a SongEntity into a JSON object string with fixed keys, which H3ControlHolder sends after
 * the '#' of its insert and add commands.
 */
package com.drametro.android.kone.holder.H3;

import com.drametro.android.kone.model.Song.SongEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class H3OperateHolder {

	public static String EntityToJsonString(SongEntity object) {
		JSONObject mJSON = new JSONObject();
		try {
			mJSON.put("id", object.getSong_id());
			mJSON.put("singer", object.getSinger());
			mJSON.put("name", object.getTitle());
			mJSON.put("shortName", object.getSpell());
			mJSON.put("wordCount", object.getNumber());
			mJSON.put("classify", object.getCategory());
			mJSON.put("style", object.getType());
			mJSON.put("hit", object.getClick());
			mJSON.put("volume", object.getVolume());
			mJSON.put("track", object.getTrack());
			mJSON.put("url", object.getHd());
			mJSON.put("language", object.getLanguage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJSON != null ? mJSON.toString() : "";
	}
}
