/*
 * Builds the whole body in memory: addPart appends the token part and then a file part to a
 * buffer. The closing boundary is added only when the body is read, so each read gives the same
 * complete bytes.
 */
package com.zalrenia.glyboardcorse.utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart/form-data body with the boundary AaB03x (the one the callers put in their
 * Content-Type header): the caller's token as the form part "token" and one file part.
 */
public class MultipartEntity implements HttpEntity {

	private static final String BOUNDARY = "AaB03x";
	private static final String LINE = "\r\n";

	private ByteArrayOutputStream parts = new ByteArrayOutputStream();

	/**
	 * Each call writes its own token part as well, so two calls give two "token" fields. The
	 * stream is read to its end but not closed here.
	 */
	public void addPart(String token, String name, String fileName, InputStream in) {
		try {
			writeText("--" + BOUNDARY + LINE
					+ "Content-Disposition: form-data; name=\"token\"" + LINE + LINE
					+ token + LINE);
			// The name and file name go into the quoted header as given.
			writeText("--" + BOUNDARY + LINE
					+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE
					+ "Content-Type: application/octet-stream" + LINE + LINE);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				parts.write(buffer, 0, length);
			}
			// The line break ends the file's bytes before the next boundary.
			writeText(LINE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeText(String text) throws IOException {
		parts.write(text.getBytes("UTF-8"));
	}

	/**
	 * A new copy each call: parts plus "--AaB03x--", leaving parts unchanged so more reads give
	 * equal bytes.
	 */
	private byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			parts.writeTo(body);
			body.write(("--" + BOUNDARY + "--" + LINE).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body.toByteArray();
	}

	/**
	 * The body is rebuilt from memory on every read, so it can be sent again.
	 */
	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public long getContentLength() {
		// Builds the full body just to count it, so the length always matches what writeTo sends.
		return getBody().length;
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(getBody());
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(getBody());
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	@Deprecated
	public void consumeContent() {
	}

}
