package com.lib.downloadfile;

/**
 * Callback of DownloadFileTask when all downloads have ended.
 */
public interface DownloadTaskComplete {
	/**
	 * output is the download status: 1 OK, 2 PART, 3 INTERRUPT, 4 FAIL.
	 */
	void download_process_finish(int output);
}
