/*
 * A DownloadException subtype that only carries a message string.
 */
package com.lannoria.download.error;

public class NoMemoryException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message)
    {
        super(message);
    }
}
