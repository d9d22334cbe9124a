/*
 * Holds an input stream together with the file name and MIME type to use for it, and returns them
 * through plain getters.
 */
package com.garrobex.ddt;

import java.io.InputStream;

public class DiagnosticFile {

	private InputStream stream;
	private String fileName;
	private String mimeType;

	public DiagnosticFile(final InputStream stream, final String fileName) {
		// When no type is given, "plain/text" is used.
		this(stream, fileName, "plain/text");
	}

	public DiagnosticFile(final InputStream stream, final String fileName, final String mimeType) {
		this.stream = stream;
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	public InputStream getInputStream() {
		// Returns the same stream object, so every caller reads from one shared position.
		return this.stream;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints one field per line and ends with a separator line.
		sb.append(super.toString()).append("\n").append("stream: ").append(stream).append("\n").append("fileName: ").append(fileName)
				.append("\n").append("mimeType: ").append(mimeType).append("\n")
				.append("================\n");
		return sb.toString();
	}

}
