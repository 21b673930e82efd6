/*
 * Plays audio files from the app's assets through one shared MediaPlayer held by a lazily created
 * singleton. `playMP3` ignores requests while something is playing. Otherwise it loads the asset
 * and prepares asynchronously, then starts playback and notifies the optional `Completion` at
 * start and at end. `destroyMediaPlayer` releases the player and clears the singleton, so the next
 * `getInstance` builds a fresh instance with a new player.
 */
package com.fenrarex.xrush.toothbrush.widget

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer

import java.io.IOException

class MediaPlayerUtil {

    companion object {
        @Volatile
        private var mediaPlayerUtil: MediaPlayerUtil? = null

        /**
         * Double-checked locking: the unsynchronised check keeps later calls lock-free, and the
         * volatile field makes a newly created instance visible across threads.
         */
        fun getInstance():MediaPlayerUtil? {
            if (mediaPlayerUtil == null) {
                synchronized(MediaPlayerUtil::class.java) {
                    if (mediaPlayerUtil == null) {
                        mediaPlayerUtil = MediaPlayerUtil()
                    }
                }
            }
            return mediaPlayerUtil
        }

    }

    private val mediaPlayer = MediaPlayer()

    fun playMP3(context: Context, url: String, completion: Completion? = null) {
        val fd: AssetFileDescriptor
        if (!mediaPlayer.isPlaying) {
            // Reset returns the player to its idle state, which setDataSource requires after any
            // earlier use.
            mediaPlayer.reset()
            try {
                fd = context.assets.openFd(url)
                mediaPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                fd.close()
                mediaPlayer.prepareAsync()
                // Playback and the start notification wait for asynchronous preparation to finish.
                mediaPlayer.setOnPreparedListener { play()?.also {
                    completion?.start()
                } }
                mediaPlayer.setOnCompletionListener {
                    completion?.completionListener()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    fun play() {
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
        }
    }

    fun stopMP3() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    /**
     * 销毁播放器
     */
    fun destroyMediaPlayer() {
        // Releasing makes this instance's player unusable, so callers must fetch a new instance
        // through getInstance afterwards.
        if (mediaPlayerUtil != null) {
            mediaPlayer.stop()
            mediaPlayer.reset()
            mediaPlayer.release()
            mediaPlayerUtil = null
        }
    }

    interface Completion{
        fun start()
        fun completionListener()
    }



}
