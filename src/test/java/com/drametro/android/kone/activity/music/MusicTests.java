package com.drametro.android.kone.activity.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dao.DBCopy;
import com.drametro.android.kone.dao.DaoFactory;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.music.TopEntity;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.stub.box.KtvBox;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the music screen tests: the bundled catalogue, a room bound to the box stand-in, screens and what their lists show. */
final class MusicTests {
	private MusicTests() {
	}

	/** First launch: the bundled catalogue imported. */
	static void catalogue() throws Exception {
		DaoFactory.Close("konebox_db.db");
		new DBCopy(RuntimeEnvironment.getApplication()).createDefaultDataBase();
	}

	/** The catalogue, and a room of the box on 127.0.0.1 bound (net mode, Wi-Fi). */
	static KtvBox catalogueAndBoundRoom() throws Exception {
		catalogue();
		KtvBox box = KtvBox.start();
		UDPClient.ADDRESS = KtvBox.HOST;
		AppConfig.MD5 = ToolUtil.MD5(KtvBox.DEFAULT_ROOM_CODE + "xgsnetwork-2012").trim().substring(0, 8) + "#";
		AppConfig.IS_BIND = true;
		AppConfig.IS_SINGLE = false;
		AppConfig.IS_GETUI_4G_MODE = false;
		return box;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		T a = Robolectric.buildActivity(screen, intent == null ? new Intent() : intent).setup().get();
		BoxTests.await(() -> false, 100);
		return a;
	}

	/** The next screen the given one started. */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** What a list shows: song ids, singer names, top ids or topic titles, in order (headers and footers left out). */
	static List<String> shown(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			out.add(o instanceof SongEntity ? ((SongEntity) o).getSONGID() : o instanceof SingerEntity ? ((SingerEntity) o).getSINGER()
					: o instanceof TopEntity ? ((TopEntity) o).getId() : o instanceof TopicEntity ? ((TopicEntity) o).getTitle() : String.valueOf(o));
		}
		return out;
	}

	/** Clicks the view with this id in row i of a song list, as the user taps it (past the double-click guard). */
	static void tapRow(AdapterView<?> list, int i, int id) throws InterruptedException {
		ListAdapter a = (ListAdapter) list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		Thread.sleep(850);
		View row = a.getView(i, null, list);
		row.findViewById(id).performClick();
	}

	/** Sends a command to the box as the phone would (prefixed), e.g. to set up its list. */
	static void boxGets(String command) throws Exception {
		BoxTests.boxGets(command);
	}

	/** Puts catalogue-style songs on the box's ordered list. */
	static void boxOrders(KtvBox box, String... ids) throws Exception {
		for (String id : ids) {
			int n = box.orderedIds().size();
			boxGets("ADD==>" + id + "\t1\tsong\t60\t1\t1\t2\tsinger\tS\t1\t1\n");
			BoxTests.await(() -> box.orderedIds().size() > n, 2000);
		}
	}

	/** Empties the box's ordered list (the box is shared by all tests of the run). */
	static void clearQueue(KtvBox box) throws Exception {
		for (String id : box.orderedIds()) {
			boxGets("DELETE==>" + id);
		}
		BoxTests.await(() -> box.orderedIds().isEmpty(), 5000);
	}
}
