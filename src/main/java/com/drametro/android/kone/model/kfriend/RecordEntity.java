/*
 * Holds one recorded work in two forms: as Gson reads it from a server's JSON, and as a row in the
 * local record table managed by the ORM. db_id is the local key, while id is the server's id.
 * Fields marked @Ignore are not stored, so they exist only in memory and must be set again after a
 * read from the database. Both constructors fill the stored fields only. The picture and
 * list-order fields are set through setters.
 */
package com.drametro.android.kone.model.kfriend;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;
import java.util.List;

/**
 * A recorded work (K song) of a user, from the server (Gson, under these field names) and kept
 * locally in kone_cloud.db, table record (looked up by id and user_id).
 */
@Table("record")
public class RecordEntity implements Serializable {
	/**
	 * Java serialization compares this id, so changing it breaks reading entities serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	/** local key, given by the database */
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	private long db_id;
	/** id of the work on the server */
	private String id;
	/**
	 * The field names match the server's JSON keys and are also used as column names, so renaming
	 * one breaks both parsing and stored rows.
	 */
	private String user_id;
	private String title;
	private String avatar;
	/** address of the recording file */
	private String attach;
	private String share;
	private String comment;
	/**
	 * Counts such as like, comment and share are kept as strings, as the server sends them.
	 */
	private String like;
	/** seconds */
	private String add_time;
	private String status;
	private String nickname;
	private String user_signature;
	private String local_name;
	private String score;
	/**
	 * The primitives default to false and 0 when Gson or the ORM finds no value.
	 */
	private boolean isSelect;
	/**
	 * The upload and download states are set locally and are not in the JSON.
	 */
	private int uploadStatus;
	private int downloadStatus;
	private String area_id;
	private String record_description;
	private String dianzan;
	private String plays;
	/**
	 * Like plays, this is left null by the shorter constructor.
	 */
	private String count;
	private String img2;
	/**
	 * No constructor sets img2 or share_times; they come from JSON or their setters.
	 */
	private String share_times;
	/** a list of paths, or of maps with "path", or "" / false from the server */
	@Ignore
	private Object img;
	/**
	 * Set from outside through setImageUrls and never read inside the class; it is not stored.
	 */
	@Ignore
	private List<String> imageUrls;
	/** 1-based place in the list shown */
	@Ignore
	private int recordSort;

	/**
	 * Gson and the ORM both create instances through this empty constructor before filling the
	 * fields.
	 */
	public RecordEntity() {
	}

	/**
	 * Delegates to the full constructor with plays and count set to null. The other fields are
	 * copied in the same order.
	 */
	public RecordEntity(long db_id, String id, String user_id, String title, String avatar, String attach, String share, String comment, String like, String add_time, String status, String nickname, String user_signature, String local_name, String score, boolean isSelect, int uploadStatus, int downloadStatus, String area_id, String record_description, String dianzan) {
		// img2, share_times, img, imageUrls and recordSort keep their defaults (null or 0) with
		// either constructor.
		this(db_id, id, user_id, title, avatar, attach, share, comment, like, add_time, status, nickname, user_signature, local_name, score, isSelect, uploadStatus, downloadStatus, area_id, record_description, dianzan, null, null);
	}

	/**
	 * db_id is passed in here; for a new row, the database assigns it when the row is saved.
	 */
	public RecordEntity(long db_id, String id, String user_id, String title, String avatar, String attach, String share, String comment, String like, String add_time, String status, String nickname, String user_signature, String local_name, String score, boolean isSelect, int uploadStatus, int downloadStatus, String area_id, String record_description, String dianzan, String plays, String count) {
		this.db_id = db_id;
		this.id = id;
		this.user_id = user_id;
		this.title = title;
		this.avatar = avatar;
		this.attach = attach;
		this.share = share;
		this.comment = comment;
		this.like = like;
		this.add_time = add_time;
		this.status = status;
		this.nickname = nickname;
		this.user_signature = user_signature;
		this.local_name = local_name;
		this.score = score;
		this.isSelect = isSelect;
		this.uploadStatus = uploadStatus;
		this.downloadStatus = downloadStatus;
		this.area_id = area_id;
		this.record_description = record_description;
		this.dianzan = dianzan;
		this.plays = plays;
		this.count = count;
	}

	/**
	 * Has no setter. Its value comes from the constructor or from the ORM.
	 */
	public long getDb_id() {
		return db_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getShare() {
		return share;
	}

	public String getComment() {
		return comment;
	}

	public String getLike() {
		return like;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getStatus() {
		return status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_signature() {
		return user_signature;
	}

	public String getLocal_name() {
		return local_name;
	}

	public void setLocal_name(String local_name) {
		this.local_name = local_name;
	}

	public String getScore() {
		return score;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getRecord_description() {
		return record_description;
	}

	public void setRecord_description(String record_description) {
		this.record_description = record_description;
	}

	public String getDianzan() {
		return dianzan;
	}

	public void setDianzan(String dianzan) {
		this.dianzan = dianzan;
	}

	public String getPlays() {
		return plays;
	}

	public String getCount() {
		return count;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getShare_times() {
		return share_times;
	}

	public void setShare_times(String share_times) {
		this.share_times = share_times;
	}

	/**
	 * Returns the raw parsed value, so a caller must check whether it is a list, a string or a
	 * boolean before using it.
	 */
	public Object getImg() {
		return img;
	}

	/**
	 * Accepts any object, and nothing is checked.
	 */
	public void setImg(Object img) {
		this.img = img;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	/**
	 * Stays 0 until a list sets it, because the value is not stored.
	 */
	public int getRecordSort() {
		return recordSort;
	}

	public void setRecordSort(int recordSort) {
		this.recordSort = recordSort;
	}
}
