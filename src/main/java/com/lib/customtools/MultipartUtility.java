package com.lib.customtools;

import com.lib.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST over HTTP or HTTPS: form fields and files are written as they
 * are added, and finish() ends the body and returns the response. Blocking, so not for the main
 * thread.
 */
public class MultipartUtility {
	private static final String Tag = "MultipartUtility";
	private static final String LINE_FEED = "\r\n";

	private final String boundary;
	private final HttpURLConnection httpConn;
	private final OutputStream outputStream;

	/**
	 * Opens the connection to requestURL; the body is written to it from here on.
	 */
	public MultipartUtility(String requestURL) throws IOException {
		// The boundary must not occur inside any field value or file content, or the server splits
		// the part there.
		boundary = "===" + System.currentTimeMillis() + "===";

		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);
		httpConn.setDoOutput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// getOutputStream connects, so the method and request properties have to be set before
		// this line.
		outputStream = httpConn.getOutputStream();
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE_FEED);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
		write("Content-Type: text/plain; charset=UTF-8" + LINE_FEED);
		write(LINE_FEED);
		// The value is written as is; the trailing CRLF ends the part before the next boundary
		// line.
		write(value + LINE_FEED);
	}

	/**
	 * Adds the content of uploadFile under fieldName, with the file's own name.
	 */
	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		// Null when the file name has no known extension, hence the octet-stream default.
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		write("--" + boundary + LINE_FEED);
		write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
		write("Content-Type: " + contentType + LINE_FEED);
		write(LINE_FEED);

		FileInputStream inputStream = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} finally {
			inputStream.close();
		}
		// Ends the file content so the next "--boundary" starts on its own line.
		write(LINE_FEED);
	}

	/**
	 * Ends the body and returns the raw bytes of the response. A status other than 2xx throws
	 * IOException.
	 */
	public byte[] finish() throws IOException {
		try {
			// The closing delimiter is the boundary with two trailing dashes; without it the body
			// has no end marker.
			write("--" + boundary + "--" + LINE_FEED);
			outputStream.close();

			// Sends the request and blocks until the status line is read.
			int status = httpConn.getResponseCode();
			Logger.i(Tag, "response code " + status, false);
			// Integer division keeps the class: 204 / 100 = 2 passes, 404 / 100 = 4 throws.
			if (status / 100 != 2) {
				throw new IOException("Server returned status " + status);
			}

			InputStream is = httpConn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					answer.write(buffer, 0, bytesRead);
				}
			} finally {
				is.close();
			}
			return answer.toByteArray();
		} finally {
			// Runs on every path, the non-2xx throw included.
			httpConn.disconnect();
		}
	}

	private void write(String text) throws IOException {
		// Headers and text fields all go out as UTF-8, matching the charset declared for fields.
		outputStream.write(text.getBytes("UTF-8"));
	}
}
