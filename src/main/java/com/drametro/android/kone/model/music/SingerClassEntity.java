package com.drametro.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * A singer category (konebox_db.db, table singer_class (id, name, area, sex)); where is the
 * SQL condition on the singer table that lists its singers.
 */
@Table("singer_class")
public class SingerClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private long id;
	private String name;
	private String area;
	private String sex;
	@Ignore
	private String where;

	public SingerClassEntity() {
	}

	public SingerClassEntity(long id, String name, String area, String sex) {
		this.id = id;
		this.name = name;
		this.area = area;
		this.sex = sex;
	}

	public SingerClassEntity(String name, String sex, String area, String where) {
		this.name = name;
		this.sex = sex;
		this.area = area;
		this.where = where;
	}

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}

	public String getSex() {
		return sex;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}
}
