/*
 * Builds a multipart/form-data POST part by part on one HttpURLConnection. The constructor sets a
 * time-based boundary and the content type. Each part writes a boundary line and part headers
 * through the PrintWriter, while file bytes go straight to the raw stream, so the writer is
 * flushed around them to keep the bytes in order. finish() must come last: it ends the body, fails
 * on any status but 200, and returns the response lines joined without line breaks.
 */
package com.welmeto.nineonenine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a multipart/form-data POST: header fields, text fields and file parts, in the order they
 * are added. finish() sends the closing boundary and returns the server's response body.
 */
public class FileUploader {

	/**
	 * Multipart syntax separates lines with CRLF, not a bare "\n".
	 */
	private static final String LINE_FEED = "\r\n";
	private final String boundary;
	private final String charset;
	private final HttpURLConnection httpConn;
	// Opened at the first part, so that header fields can still be added before it.
	private OutputStream out;
	private PrintWriter body;

	public FileUploader(String requestURL, String charset) throws IOException {
		this.charset = charset;
		boundary = "===" + System.currentTimeMillis() + "===";
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		// With output enabled, HttpURLConnection sends the request as a POST.
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	public void addHeaderField(String name, String value) {
		httpConn.setRequestProperty(name, value);
	}

	private PrintWriter body() throws IOException {
		if (body == null) {
			out = httpConn.getOutputStream();
			body = new PrintWriter(new OutputStreamWriter(out, charset), true);
		}
		return body;
	}

	public void addFormField(String name, String value) throws IOException {
		body().append("--").append(boundary).append(LINE_FEED)
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED)
				.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED)
				.append(LINE_FEED).append(value).append(LINE_FEED);
		body.flush();
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		body().append("--").append(boundary).append(LINE_FEED)
				.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED)
				.append("Content-Type: application/octet-stream").append(LINE_FEED)
				.append(LINE_FEED);
		// Without this flush the part headers would still sit in the writer's buffer when the file
		// bytes reach the stream, and would land after them.
		body.flush();
		FileInputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
		out.flush();
		inputStream.close();
		// Ends the file part so that the next boundary starts on its own line.
		body.append(LINE_FEED);
		body.flush();
	}

	public String finish() throws IOException {
		// Calling body() here opens the stream even when no part was added, so the request still
		// carries its closing boundary.
		body().append("--").append(boundary).append("--").append(LINE_FEED);
		// Closing the writer also closes the connection's output stream, which ends the request
		// body before the status is read.
		body.close();
		StringBuilder response = new StringBuilder();
		int status = httpConn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			httpConn.disconnect();
			throw new IOException("Server returned status: " + status);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			response.append(line);
		}
		reader.close();
		httpConn.disconnect();
		return response.toString();
	}
}
