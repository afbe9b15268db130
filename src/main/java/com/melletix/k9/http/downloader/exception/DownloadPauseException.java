/*
 * Subclass of DownloadException, so a pause can be caught apart from other download errors; each
 * constructor passes its error code, and any message or cause, to the matching super constructor.
 */
package com.melletix.k9.http.downloader.exception;

public class DownloadPauseException extends DownloadException {
    public DownloadPauseException(int errorCode) {
        super(errorCode);
    }

    public DownloadPauseException(int errorCode, String message) {
        super(errorCode, message);
    }

    public DownloadPauseException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public DownloadPauseException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
