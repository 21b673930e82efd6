package com.fenrarex.xrush.toothbrush.uitl

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * 视频播放内核：ijkplayer 没有可用的发布包，改用 JZ 自带的 android.media.MediaPlayer 内核
 */
class JZMediaIjk(jzvd: Jzvd) : JZMediaSystem(jzvd)
