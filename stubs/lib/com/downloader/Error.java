// Stand-in for PRDownloader (com.downloader), not served by Maven Central: why a download failed.
package com.downloader;

public class Error {
    private final Exception exception;

    public Error(Exception exception) {
        this.exception = exception;
    }

    public Exception getConnectionException() {
        return exception;
    }
}
