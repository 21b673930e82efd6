/*
 * Launch screen that plays launch.mp4 in JzvdStdAssert from a copy kept in the cache directory.
 */
package com.fenrarex.xrush.toothbrush.ui.launch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.widget.JzvdStdAssert
import java.io.File

/**
 * 启动页：播放启动视频，播放完成后由JzvdStdAssert跳转到下一页面
 */
class LaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        // 视频放在assets中，播放器需要文件路径
        val video = File(cacheDir, "launch.mp4")
        // The asset is copied only when no cached file exists; an existing file is reused as is.
        if (!video.exists()) {
            assets.open("launch.mp4").use { input -> video.outputStream().use { input.copyTo(it) } }
        }
        val launchJz = findViewById<JzvdStdAssert>(R.id.launch_jz)
        launchJz.setUp(video.absolutePath, "")
        launchJz.startVideo()
    }
}
