/*
 * Downloads a list of files on a background thread, each into its own folder, and can show a
 * custom dialog with a progress bar and a cancel link. onPreExecute builds the dialog on the UI
 * thread. doInBackground walks the DownloadParam list, writes each response body to a file named
 * after the last URL segment, and publishes a percent and a text line. onProgressUpdate puts those
 * into the dialog. onPostExecute dismisses the dialog and hands the status code to delegate.
 */
package com.lib.downloadfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.customtools.R;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadFileTask extends AsyncTask<String, String, Integer> {
	
	// ===========================================================
    // Members
    // ===========================================================
	private static final String Tag = "DownloadApkTask";
	private Context context;
	private ArrayList<DownloadParam> urls;
	private String progress_caption;
	private Activity activity;

	private ProgressDialog progressDialog;
	private TextView custom_message;
	private ProgressBar custom_progress;
	/**
	 * Written by the cancel link on the UI thread and read by the download loop on the worker
	 * thread; volatile so the worker sees the change.
	 */
	private volatile boolean is_cancel_task;
	/**
	 * When false, no dialog is built and custom_message, custom_progress and progressDialog stay
	 * null, so every UI access is guarded by this flag.
	 */
	private boolean is_progress;
	/**
	 * Compared against FILE_IGNORE and FILE_REWRITE before each file is opened.
	 */
	private int do_if_exist;
	
	/**
	 * doInBackground returns OK when every file is loaded, PART when only some are, FAIL when none
	 * is, and INTERRUPT on cancel; a failed file is logged and the loop moves to the next one.
	 */
	public static final int DOWNLOAD_STATUS_OK = 1;
	public static final int DOWNLOAD_STATUS_PART = 2;
	public static final int DOWNLOAD_STATUS_INTERRUPT = 3;
	public static final int DOWNLOAD_STATUS_FAIL = 4;
	
	// Parameters fields for do_if_exist
	public static final int FILE_IGNORE = 1;
	/**
	 * FILE_IGNORE keeps an existing file and counts it as loaded; any other do_if_exist value
	 * still opens the file for writing, which truncates it.
	 */
	public static final int FILE_REWRITE = 2;
	
	/**
	 * Gets the status code in onPostExecute; if it is null, the resulting NullPointerException is
	 * caught and logged there.
	 */
	public DownloadTaskComplete delegate = null;
	
	
	// ===========================================================
    // Methods
    // ===========================================================
	
	public DownloadFileTask(Context context, ArrayList<DownloadParam> urls,  String progress_caption, Activity activity, boolean is_progress, int do_if_exist){
		this.context = context;
		this.urls = urls;
		this.activity = activity;
		this.progress_caption = progress_caption;
		this.is_progress = is_progress;
		this.do_if_exist = do_if_exist;
	}
	
	@Override
    protected void onPreExecute() {
		if(is_progress){
			is_cancel_task = false;
			// Create layout of custom progress
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = li.inflate(R.layout.custom_progress, null, false);
	
			// Getting geometry of the screen.
			Rect displayRectangle = new Rect();
			Window window = activity.getWindow();
			// The visible frame width sizes the dialog below to 90 percent, e.g. 972 px on a 1080
			// px frame.
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	
			// Define View fields
			custom_message = (TextView) dialogView.findViewById(R.id.custom_message);
			TextView custom_caption = (TextView) dialogView.findViewById(R.id.custom_caption);
			custom_caption.setText(progress_caption);
			custom_progress = (ProgressBar) dialogView.findViewById(R.id.custom_progress);
			// Determinate bar on a 0 to 100 scale, matching the percent that doInBackground
			// publishes.
			custom_progress.setIndeterminate(false);
			custom_progress.setMax(100);
			custom_progress.setProgress(0);
			
			TextView interrupt = (TextView) dialogView.findViewById(R.id.progress_cancel);
			interrupt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Greying the link is only feedback; the download stops when the loop next
					// reads the flag after its following read.
					interrupt.setTextColor(Color.GRAY);
					is_cancel_task = true;
				}
			});
	
			// Create dialog
			progressDialog = new ProgressDialog(context,
					android.R.style.Theme_Panel);
			progressDialog.getWindow()
			.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Back press cannot close the dialog, so the cancel link is the only way to stop the
			// download.
			progressDialog.setCancelable(false);
			progressDialog.show();
	
			progressDialog.setContentView(dialogView);
			// Width is 90 percent of the visible frame; height follows the inflated content.
			progressDialog.getWindow().setLayout(
					(int) (displayRectangle.width() * 0.9f), LayoutParams.WRAP_CONTENT);
		}
    }

	@Override
	protected Integer doInBackground(String... params) {
		// Stays 0 until set; a cancel sets INTERRUPT, which ends the loop and which the final check
		// then leaves in place.
		int status = 0;
		int loaded = 0;
		// The loop stops once status becomes INTERRUPT, so the remaining files are never opened.
		for (int index = 0; index < urls.size() && status != DOWNLOAD_STATUS_INTERRUPT; index++) {
			DownloadParam param = urls.get(index);
			String get_url = param.get_url();
			String folder = param.get_folder();
			
			// Example: a URL ending in "/files/app.apk" gives "app.apk".
			String file_name = get_file_name(get_url);
			FileOutputStream fos = null;
			InputStream is = null;
			
			try {
				File file = new File(folder);
				// The result of mkdirs is not checked; a folder that cannot be created shows up as
				// an IOException when the stream opens.
				file.mkdirs();
	
				File outputFile = new File(file, file_name);
				
				if(do_if_exist == FILE_REWRITE && outputFile.exists())
					outputFile.delete();
				else if(do_if_exist == FILE_IGNORE && outputFile.exists()){
					loaded++;
					// continue still runs the finally block, where both streams are null and are
					// skipped.
					continue;
				}
				
				// The output file is created before the connection opens, so a failed connection
				// leaves an empty file in place.
				fos = new FileOutputStream(outputFile);
				
				URLConnection connection = new URL(get_url).openConnection();
				connection.connect();
	
				long file_size = connection.getContentLength();
				is = connection.getInputStream();
	
				byte[] buffer = new byte[1024];
				int len = 0;
				int progress_len = 0;
				double progress_len_mb = 0;
	
				// Whole kilobytes come from long division before the double conversion, then
				// megabytes are rounded up to two decimals, e.g. 5,000,000 bytes gives 4882 KB and
				// 4.77 MB.
				double file_size_kb = file_size / 1024;
				double file_size_mb = new BigDecimal(file_size_kb).divide(new BigDecimal(1024), 2, RoundingMode.CEILING).doubleValue();
	
				// Loaded megabytes are recalculated every ten buffers
				int i = 0;
				// The cancel flag is checked after each read and before the write, so the chunk
				// just read is discarded on cancel.
				while ((len = is.read(buffer)) != -1) {
					if(is_cancel_task){
						status = DOWNLOAD_STATUS_INTERRUPT;
						break;
					}
					fos.write(buffer, 0, len);
					if(is_progress){
						progress_len = progress_len + len;
						// With full 1024-byte reads, the megabyte figure first changes at the
						// eleventh buffer (11 KB), then at 21 KB, 31 KB and so on.
						if(i >= 10){
							double progress_len_kb = progress_len / 1024.0;
							progress_len_mb = new BigDecimal(progress_len_kb).divide(new BigDecimal(1024), 2, RoundingMode.CEILING).doubleValue();
							i = 0;
						}
						
						i++;
						// The percent is recomputed on every buffer, e.g. 2,500,000 of 5,000,000
						// bytes gives 50; the text uses the megabyte figure from the last
						// recalculation.
						int percent = (int) ((double) progress_len / (double) file_size * 100.0);
						publishProgress(String.valueOf(percent), context.getString(R.string.progress_loaded) + " "
										+ String.format("%.2f", progress_len_mb)
										+ " " + context.getString(R.string.mb) + " "
										+ context.getString(R.string.progress_from)
										+ " " + String.valueOf(file_size_mb)
										+ " " + context.getString(R.string.mb) + " "
										+ "(" + String.valueOf(percent) + "%)");
					}
				}
				// A cancel also reaches this point through break, but loaded no longer matters
				// then because the final status stays INTERRUPT.
				fos.close();
				is.close();
				loaded++;
			} catch (IOException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				// A null folder from DownloadParam lands here through new File, and only that
				// entry is skipped.
				Logger.e(Tag, "", e, true);
			} finally {
				try {
					if(fos != null) fos.close();
					if(is != null) is.close();
				} catch (IOException e) {
					Logger.e(Tag, "", e, false);
				}
			}
		}
		
		// A run that was not cancelled reports how many of its files were loaded.
		if(is_cancel_task == false)
			status = (loaded == urls.size()) ? DOWNLOAD_STATUS_OK : (loaded > 0) ? DOWNLOAD_STATUS_PART : DOWNLOAD_STATUS_FAIL;
		
		return status;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if(is_progress){
			// values[0] is the percent string and values[1] is the text line, both built in
			// doInBackground.
			custom_progress.setProgress(Integer.valueOf(values[0]));
			custom_message.setText(values[1]);
		}
	}

	@Override
	protected void onPostExecute(Integer load_result) {
		super.onPostExecute(load_result);
		if(is_progress){
			try {
				progressDialog.dismiss();
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, false);
			}
		}
		
		try {
			delegate.download_process_finish(load_result);
		} catch (NullPointerException e) {
			Logger.e("Post Execute", "", e, false);
		}
	}

	/**
	 * Returns everything after the last slash, or the whole string when there is no slash, because
	 * lastIndexOf gives -1 and substring(0) follows; a URL ending in a slash gives an empty name.
	 */
	private String get_file_name(String url) {
		String file_name = "";
		try {
			int index = url.lastIndexOf("/");
			file_name = url.substring(index + 1);
		} catch (IndexOutOfBoundsException e) {
			Logger.e(Tag, "", e, true);
		}
		return file_name;
	}
}
