/*
 * Shows the settings screen and runs its actions. On start it requests upgrade info and the user's
 * profile through SettingViewMode. startObserve stores those results in update and phone and
 * refreshes the labels. Each row's click handler opens another screen, toggles JPush, clears the
 * cache or logs out. The version row builds an update dialog from the stored update and downloads
 * the package with PRDownloader into the external storage root. It installs the package only when
 * hasSameSigner finds the same package name and signer set as the installed app; otherwise it
 * deletes the file and re-enables the dialog.
 */
package com.fenrarex.xrush.toothbrush.ui.mine

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer

import cn.jpush.android.api.JPushInterface

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.base.BaseVMAppCompatActivity
import com.fenrarex.xrush.toothbrush.bean.UpdateAppEntity
import com.fenrarex.xrush.toothbrush.dialog.AlertDialog
import com.fenrarex.xrush.toothbrush.ui.launch.ChangePasswordActivity
import com.fenrarex.xrush.toothbrush.ui.launch.LoginActivity
import com.fenrarex.xrush.toothbrush.uitl.BaseTool
import com.fenrarex.xrush.toothbrush.uitl.DataCleanManager
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.getLanguageStr
import com.fenrarex.xrush.toothbrush.viewmodel.SettingViewMode

import java.io.File

import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.listeners.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

//设置
class SettingActivity : BaseVMAppCompatActivity<SettingViewMode>() {

    //版本更新信息
    private var update: UpdateAppEntity? =null
    /**
     * Holds the download id returned by PRDownloader's start; it stays -1 until the first download
     * starts.
     */
    private  var mDownLoadStatus = -1;
    /**
     * Overwritten with the phone number from each personal-data result in startObserve.
     */
    private var phone = ""//手机号
    /** 设置更新新版本的对话框 */
    private lateinit var upDateAppDialog: AlertDialog
    // 获取SD卡路径
    private var rootPath = Environment.getExternalStorageDirectory().toString() + File.separator


    override fun getLayoutResId(): Int = R.layout.activity_setting

    /**
     * Returns true only when the archive at apkPath parses, declares this app's package name, and
     * has a non-empty set of signature strings equal to the installed package's set. Any missing
     * data or thrown exception yields false. Sets compare contents regardless of order, so an
     * archive signed by a different or an extra certificate is rejected.
     */
    private fun hasSameSigner(apkPath: String): Boolean {
        return try {
            val archive = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != packageName) return false
            val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSigners = archive.signatures?.map { it.toCharsString() }?.toSet() ?: return false
            val installedSigners = installed.signatures?.map { it.toCharsString() }?.toSet() ?: return false
            archiveSigners.isNotEmpty() && archiveSigners == installedSigners
        } catch (e: Exception) {
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every download PRDownloader tracks, so a running update download does not keep
        // calling back into the dialog after the activity is gone.
        PRDownloader.cancelAll()
    }

    override fun initView() {
        // The result arrives through mSoftUpgrade in startObserve. Until then update stays null
        // and the version row does nothing.
        mViewModel.softUpgrade(SPUtil.getString("userID"),BaseTool.getVersionCode(this).toString())
        findViewById<TextView>(R.id.mb).text = DataCleanManager.getTotalCacheSize(this)
    }

    override fun initData() {
        mViewModel.personalData(SPUtil.getString("userID"))
    }
    override fun initListener() {

        //关于我们
        find<FrameLayout>(R.id.above_layout).onClick {
            startActivity<AboveActivity>()
        }
        // The switch shows the inverse of JPush's stopped state. It is set before the listener is
        // attached, so this initial value does not call stopPush or resumePush.
        val isPush = JPushInterface.isPushStopped(this)
        findViewById<SwitchCompat>(R.id.push_switch).isChecked =!isPush
        //点击切换推送开关
        findViewById<SwitchCompat>(R.id.push_switch).setOnCheckedChangeListener{ buttonView, isChecked ->
            if(isChecked){

                JPushInterface.resumePush(this)
            }else{

                JPushInterface.stopPush(this)
            }
        }
       //给应用评分
        find<FrameLayout>(R.id.score_layout).onClick {
            try {
                // Opens the store page for this package. If no app handles market URIs,
                // startActivity throws and the exception is only printed.
                val uri = Uri.parse("market://details?id=${packageName}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // 版本更新
        find<FrameLayout>(R.id.version_update_layout).onClick {
            // Nothing happens while update is null. A status of true builds the dialog, and false
            // shows a toast.
            update?.let { up ->
                if (up.status) {
                    // When force_status is true the dialog cannot be cancelled by back or outside
                    // touch, but the close button still dismisses it.
                    upDateAppDialog = AlertDialog.Builder(this)
                        .setContentView(R.layout.dialog_update_app_layout)
                        .setOnClickListener(R.id.close, View.OnClickListener {
                            upDateAppDialog.dismiss()
                        }).setOnClickListener(R.id.update_tv, View.OnClickListener {
                            // While downloading, the dialog cannot be cancelled and both buttons
                            // are disabled. A rejected package in onDownloadComplete and onError
                            // both restore them.
                            upDateAppDialog.setCancelable(false)
                            upDateAppDialog.findViewById<TextView>(R.id.update_tv).setText("0%")
                            upDateAppDialog.findViewById<ImageView>(R.id.close).setEnabled(false)
                            upDateAppDialog.findViewById<TextView>(R.id.update_tv).setEnabled(false)
                            mDownLoadStatus =  PRDownloader.download(
                                up.apk_url,
                                rootPath,
                                "xrush.apk")
                                .build()
                                .setOnProgressListener {
                                    // The percentage is the byte ratio times 100, cut at the
                                    // decimal point. For example, 512 of 1024 bytes gives 50.0 and
                                    // shows 50%.
                                    upDateAppDialog.findViewById<TextView>(R.id.update_tv)
                                        .setText(it.currentBytes.toFloat()
                                            .div(it.totalBytes)
                                            .times(100).toString().split(".")[0] +"%")
                                }
                                .start(object : OnDownloadListener {
                                    override fun onDownloadComplete() {
                                        val apkPath = rootPath + "xrush.apk"
                                        // The package is installed only when its name and signers
                                        // match this app. Otherwise the file is deleted and the
                                        // dialog is re-enabled so the user can retry or close.
                                        if (hasSameSigner(apkPath)) {
                                            BaseTool.installApk(apkPath)
                                        } else {
                                            File(apkPath).delete()
                                            upDateAppDialog.setCancelable(true)
                                            upDateAppDialog.findViewById<TextView>(R.id.update_tv)
                                                .setEnabled(true)
                                            upDateAppDialog.findViewById<ImageView>(R.id.close)
                                                .setEnabled(true)
                                        }
                                    }
                                    // Re-enables closing and the update button so the user can
                                    // retry; the error itself is not shown.
                                    override fun onError(error: com.downloader.Error) {
                                        upDateAppDialog.setCancelable(true)
                                        upDateAppDialog.findViewById<TextView>(R.id.update_tv)
                                            .setEnabled(true)
                                        upDateAppDialog.findViewById<ImageView>(R.id.close)
                                            .setEnabled(true)
                                    }
                                })
                        })
                        .fullWidth()
                        .setCancelable(!up.force_status)
                        .show()
                    // Filled after show so the dialog's views exist. The time keeps only the text
                    // before its first space, so "A B" gives "A". Literal backslash-n sequences in
                    // the description become line breaks.
                    upDateAppDialog.findViewById<TextView>(R.id.content_tv).text =
                        "${getString(R.string.app_update_time) + "："+ up.apk_time.split(" ")[0]}\n${getString(
                            R.string.app_update_des) + "："}\n${up.apk_description.replace("\\n","\n")}"
                }else{
                    Toast.makeText(this,R.string.already_latest_version,Toast.LENGTH_SHORT).show()
                }
            }
        }
        //清除缓存
        find<FrameLayout>(R.id.clear_cache_layout).onClick { DataCleanManager.clearAllCache(this@SettingActivity)
            // The label is set to 0KB directly instead of recomputing the cache size.
            findViewById<TextView>(R.id.mb).text = "0KB"
        }

        findViewById<ImageView>(R.id.setting_back_iv).onClick { finish() }
        //退出登录
        findViewById<TextView>(R.id.login_out_tv).onClick {
            // The language preference is read before SPUtil.clear and written back afterwards
            // along with the Guide flag, so logout keeps both while clearing the rest, including
            // userID.
            val languageType=SPUtil.getString("language_type","follow_system")
          SPUtil.clear()
            SPUtil.saveValue("Guide", true)
            SPUtil.saveValue("language_type",languageType)
            val intent=intentFor<LoginActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to settings
            // or other screens opened before logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
        //隐私政策
        find<FrameLayout>(R.id.yinsi_layout).onClick {
            // The English page is chosen only when getLanguageStr returns en; every other language
            // gets the default page. The two rows below use the same rule.
            val url =if(getLanguageStr()=="en"){ "https://privacy.example/English"}else{"https://privacy.example/"}
            startActivity<ToolbarActivity>(
                "url" to url, "Title" to ""
            )
        }
        //第三方信息分享清单
        find<FrameLayout>(R.id.disanfang_layout).onClick {
            val url =if(getLanguageStr()=="en"){"http://203.0.113.10:8020/ThirdPartySharingListEnglish.html"}else{"http://203.0.113.10:8020/ThirdPartySharingList.html"}
            startActivity<ToolbarActivity>(
                "url" to url, "Title" to ""
            )
        }
        //服务协议
        find<FrameLayout>(R.id.fuwu_layout).onClick {
            val url = if(getLanguageStr()=="en"){"http://203.0.113.10:8020/UseProtocolEnglish.html"}else{"http://203.0.113.10:8020/UseProtocol.html"}
            startActivity<ToolbarActivity>(
                "url" to url, "Title" to ""
            )

        }
        //注销账号
        find<FrameLayout>(R.id.unregister_account_layout).onClick {
            startActivity<UnregisterAccountActivity>()
        }
        //修改手机号码
        find<FrameLayout>(R.id.phone_layout).onClick {
            // Request code 2000 is matched in onActivityResult to reload the phone number.
            startActivityForResult<ModifyPhoneActivity>(2000)
        }
        //修改密码
        find<FrameLayout>(R.id.change_password_layout).onClick {
            val intent=intentFor<ChangePasswordActivity>()
            intent.putExtra("type",0)
            startActivity(intent)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mSoftUpgrade.observe(this, Observer {
            update = it
            // The tip label follows status, and the full entity is kept in update for the version
            // row's click.
            findViewById<TextView>(R.id.tip).text = if(it.status){getString(R.string.find_new_app_version)}else{getString(R.string.already_latest_version)}

        })

        // Fires after initData's request and again after each return from ModifyPhoneActivity.
        mViewModel.mPersonalData.observe(this, Observer {
            findViewById<TextView>(R.id.phone_tv).text = it.phone
            phone = it.phone
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Reloads personal data for any result code, including a cancelled edit.
            2000 -> {mViewModel.personalData(SPUtil.getString("userID"))}
        }
    }
}
