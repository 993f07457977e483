/*
 * Maps one song_class row through LiteOrm; the two constructors serve different uses, one for
 * database rows and one for built-in categories drawn from a picture resource.
 */
package com.drametro.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * A song category (konebox_db.db, table song_class (name, id, classId)); classId is the group.
 */
@Table("song_class")
public class SongClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private long id;
	private String classId;
	private String name;
	/** picture of the built-in categories */
	@Ignore
	private int drawableRes;

	public SongClassEntity() {
	}

	/**
	 * Database form: drawableRes stays 0, and the ORM ignores it anyway.
	 */
	public SongClassEntity(long id, String classId, String name) {
		this.id = id;
		this.classId = classId;
		this.name = name;
	}

	/**
	 * Built-in form: the int id widens to long, classId stays null, and drawableRes lives only in
	 * memory.
	 */
	public SongClassEntity(String name, int id, int drawableRes) {
		this.name = name;
		this.id = id;
		this.drawableRes = drawableRes;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
