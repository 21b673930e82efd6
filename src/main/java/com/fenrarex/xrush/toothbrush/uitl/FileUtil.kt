package com.fenrarex.xrush.toothbrush.uitl

import java.io.File

object FileUtil {
    /**
     * Also true for plain files, not only folders.
     */
    fun isFolderExist(path: String) = File(path).exists()
}
