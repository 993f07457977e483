/*
 * Pairs an item of any type with public progress, status and download-flag fields for loading.
 */
package com.drametro.android.kone.holder;

import java.io.Serializable;

public class LoadStatusHolder<T> implements Serializable {
	public T t;//实例
	public int progress;//进度
	public int status;//状态
	public boolean isDownload;//是否下载
	public LoadStatusHolder(T t) {
		this.t = t;
	}
	
}
