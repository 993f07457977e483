/*
 * Every public method goes through connect, which logs in, switches to passive binary mode and
 * returns a client. The method releases that client in a finally block through disconnect.
 * download serves both strict methods: it creates the local directory, then fetches the files in
 * the given order over one connection. It stops at the first failure and leaves the files fetched
 * before it in place.
 */
package com.drametro.android.kone.util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 从盒子的FTP下载歌曲库文件（song.dat/song.cluster、singer.dat、kone.sql、topsinger.dat）。
 * Each call opens its own connection (passive mode, binary) and logs out at the end. The
 * "ForStrict" downloads throw on the first file that cannot be had, so the caller can tell a
 * complete download from a partial one.
 */
public class FTPHelper {
	private String mHost;
	private String mUserName;
	private String mPassword;

	public FTPHelper(String host, String userName, String password) {
		mHost = host;
		mUserName = userName;
		mPassword = password;
	}

	private FTPClient connect() throws IOException {
		FTPClient client = new FTPClient();
		client.setConnectTimeout(8000);
		client.setControlEncoding("UTF-8");
		client.connect(mHost);
		// A greeting outside 2xx or a rejected login closes the connection before the exception,
		// so no session stays open.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())
				|| !client.login(mUserName, mPassword)) {
			disconnect(client);
			throw new IOException("FTP login failed: " + mHost);
		}
		// In passive mode the client opens the data connections itself.
		client.enterLocalPassiveMode();
		// Binary type keeps the files byte for byte, without line-ending conversion.
		client.setFileType(FTP.BINARY_FILE_TYPE);
		return client;
	}

	private void disconnect(FTPClient client) {
		try {
			if (client.isConnected()) {
				client.logout();
				client.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 盒子上是否有该文件（新版本的盒子把topsinger.dat和其它歌曲库文件放在一起） */
	public boolean HaveTopsinger(String fileName) throws IOException {
		FTPClient client = connect();
		try {
			String[] names = client.listNames();
			if (names != null) {
				for (String name : names) {
					// Names are compared by their last path segment, since a listing may return
					// paths.
					if (fileName.equals(new File(name).getName())) {
						return true;
					}
				}
			}
			return false;
		} finally {
			disconnect(client);
		}
	}

	/** 直接下载到 localDir 下的同名文件 */
	public void directDownloadFileForStrict(String[] fileNames, String localDir) throws IOException {
		download(fileNames, localDir, false);
	}

	/** 先下载为 .tmp 文件，完整收到后再改为同名文件（旧版本盒子用另一账户提供topsinger.dat） */
	public void IndirectDownloadFileForStrict(String[] fileNames, String localDir) throws IOException {
		download(fileNames, localDir, true);
	}

	private void download(String[] fileNames, String localDir, boolean viaTemp) throws IOException {
		File dir = new File(localDir);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + localDir);
		}
		FTPClient client = connect();
		try {
			for (String fileName : fileNames) {
				File target = new File(dir, fileName);
				File out = viaTemp ? new File(dir, fileName + ".tmp") : target;
				OutputStream os = new FileOutputStream(out);
				boolean ok;
				try {
					ok = client.retrieveFile(fileName, os);
				} finally {
					os.close();
				}
				if (!ok) {
					out.delete();
					throw new IOException("FTP download failed: " + fileName);
				}
				if (viaTemp) {
					// The old file is removed only after the .tmp copy has arrived in full, so a
					// failed transfer leaves the previous copy untouched.
					target.delete();
					if (!out.renameTo(target)) {
						throw new IOException("cannot rename " + out);
					}
				}
			}
		} finally {
			disconnect(client);
		}
	}
}
