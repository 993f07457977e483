/*
 * Maps one language_class row through LiteOrm annotations, with id and name as the stored columns;
 * count lies outside the table and is only written through setCount.
 */
package com.drametro.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * A song language (konebox_db.db, table language_class (name, id)).
 */
@Table("language_class")
public class LanguageClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The ORM does not generate this key; the id given to a constructor becomes the row's key.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private long id;
	private String name;
	/** number of songs, shown only */
	@Ignore
	private String count;

	public LanguageClassEntity() {
	}

	public LanguageClassEntity(long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Builds the same entry as the (long, String) constructor; only the argument order differs.
	 */
	public LanguageClassEntity(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
