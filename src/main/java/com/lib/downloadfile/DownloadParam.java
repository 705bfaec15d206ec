package com.lib.downloadfile;

/**
 * One download for DownloadFileTask: the source URL, and the folder the file is saved in under the
 * last segment of the URL.
 */
public class DownloadParam {
	/**
	 * Both fields stay null until set; nothing here checks them.
	 */
	private String url;
	private String folder;

	public DownloadParam() {
	}

	public void set_url(String url) {
		this.url = url;
	}

	public String get_url() {
		return url;
	}

	public void set_folder(String folder) {
		this.folder = folder;
	}

	public String get_folder() {
		return folder;
	}
}
