/*
 * Serializable download task holding a source URL, save directory, AppType and saved path. The
 * four-argument constructor reuses the three-argument one through this(...) and then sets the
 * path; with the other constructors savedPath stays an empty string.
 */
package com.dravevo.model;

import java.io.Serializable;

public class TaskModel implements Serializable{

	private String downloadUrl;
	private String saveDir;
	private String savedPath = "";
	private AppType type;

	public TaskModel() {
	}

	public TaskModel(String downloadUrl, String saveDir, AppType type) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.type = type;
	}

	public TaskModel(String downloadUrl, String saveDir, AppType type,String savedPath) {
		this(downloadUrl,saveDir,type);
		this.savedPath = savedPath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public AppType getType() {
		return type;
	}

	public void setType(AppType type) {
		this.type = type;
	}

	/**
	 * The accessors are named savePath while the field is savedPath; a fresh instance returns an
	 * empty string here, not null.
	 */
	public String getSavePath() {
		return savedPath;
	}

	public void setSavePath(String savedPath) {
		this.savedPath = savedPath;
	}
}
