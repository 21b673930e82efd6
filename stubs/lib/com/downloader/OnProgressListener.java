// Stand-in for PRDownloader (com.downloader), not served by Maven Central: progress callback, on the main Looper.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
