/*
 * Helpers used across screens for platform lookups, installing an APK, and sharing an image to
 * WeChat through XrushApp.mWxApi. They also convert data such as hex text, mm:ss times and
 * multipart image parts. No function keeps state between calls.
 */
package com.fenrarex.xrush.toothbrush.uitl

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.util.Patterns
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.fenrarex.xrush.toothbrush.XrushApp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object BaseTool {
    // 淘宝店铺地址（不含协议）
    private const val SHOP = "shop.example/xrush"

    fun checkPackage(packageName: String, context: Context) = try {
        // An uninstalled package throws NameNotFoundException, which is reported as false.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Draws the view at its current size; a view with zero width or height makes createBitmap
     * throw.
     */
    fun viewToBitmap(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * 分享图片到微信，scene 0:会话 1:朋友圈；transaction在WXEntryActivity回调时作为事件key
     */
    fun sharePic(bitmap: Bitmap, scene: Int, transaction: String) {
        val msg = WXMediaMessage(WXImageObject(bitmap))
        // The thumbnail is 150 wide and keeps the aspect ratio: a 300×600 bitmap gives 150×300.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.height / bitmap.width, true))
        val req = SendMessageToWX.Req()
        req.transaction = transaction
        req.message = msg
        req.scene = scene
        XrushApp.mWxApi.sendReq(req)
    }

    fun getVersionCode(context: Context) =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun installApk(path: String) {
        val context = XrushApp.CONTEXT
        val file = File(path)
        // From API 24 a content URI from the FileProvider authority packageName + ".fileprovider"
        // is needed; older versions use a file URI. The read grant lets the installer open it, and
        // NEW_TASK is needed when starting from the application context.
        val uri = if (Build.VERSION.SDK_INT >= 24)
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        else Uri.fromFile(file)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    // 秒 -> mm:ss
    fun timeConversion(seconds: Int): String {
        // Negative input clamps to 0; 125 gives "02:05" and 6000 gives "100:00".
        val s = seconds.coerceAtLeast(0)
        return String.format("%02d:%02d", s / 60, s % 60)
    }

    /**
     * Reads two hex digits per byte, so "0aFF" gives 10 and -1. An odd length drops the last
     * digit, and a non-hex digit throws NumberFormatException.
     */
    fun hexStringToByteArray(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    // 蓝牙数据为ASCII文本
    fun byteData(value: ByteArray) = String(value, Charsets.US_ASCII).trim { it <= ' ' }

    /**
     * Either the GPS or the network provider being on counts as enabled.
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun isEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * The whole string must be 11 digits, starting with 1 followed by a digit from 3 to 9.
     */
    fun checkPhoneNumber(phone: String) = Regex("1[3-9]\\d{9}").matches(phone)

    private fun filePart(path: String) = File(path).let {
        MultipartBody.Part.createFormData("file", it.name, RequestBody.create(MediaType.parse("image/*"), it))
    }

    fun filesToMultipartBodyPart(context: Context, paths: List<String>) = paths.map { filePart(it) }

    fun filesToMultipartBodyParts(context: Context, path: String) = filePart(path)

    fun openTaoBao(context: Context) {
        // The shop opens in the Taobao app when it is installed, otherwise over https.
        val scheme = if (checkPackage("com.taobao.taobao", context)) "taobao://" else "https://"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme + SHOP)))
    }

    fun getSystemModel(): String = Build.MODEL

    // 在[min, max]中取n个不重复的数放入set
    fun randomSet(min: Int, max: Int, n: Int, set: HashSet<Int>) {
        // Stops when the set holds n numbers or more than max - min of them, so n beyond the range
        // cannot loop forever; min 1, max 5 and n 10 stop at 5. Numbers already in the set count
        // toward both limits, and if max is below min nothing is added.
        while (set.size < n && set.size <= max - min) set.add((min..max).random())
    }
}
