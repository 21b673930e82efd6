// Stand-in for PRDownloader (com.downloader), not served by Maven Central: completion callbacks, on the main Looper.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
