/*
 * Checked exception for download failures that carries only a message.
 */
package com.lannoria.download.error;

public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}
}
