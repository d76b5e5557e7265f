/*
 * Runs the launch screen. It asks for storage access, fetches online parameters, and then blocks
 * for maintenance, offers or forces an update, or goes straight to login or the main screen.
 * Control flows from initData to checkRequiredPermissions, initAppTools and
 * handlerOnlineParameter, then to checkVersion, which leads to startApp, downloadApkAndInstall or
 * installAPK. The shared updateInfo is filled once by handlerOnlineParameter and read by every
 * later step. The preference key "updateApkVersion" records which downloaded APK is cached.
 */
package com.sytenia.kehouxing.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.*
import com.sytenia.kehouxing.http.UpdateAppManager
import com.sytenia.kehouxing.http.UpdateInfo
import com.sytenia.kehouxing.http.progress.ProgressResponseListener
import com.sytenia.kehouxing.main.LoginActivity
import com.sytenia.kehouxing.main.MainActivity
import com.sytenia.kehouxing.main.login.LoginInterActor
import com.sytenia.kehouxing.tools.FilePathU
import com.sytenia.kehouxing.tools.PathU
import com.sytenia.kehouxing.view.dialog.UpdateAppDialog
import com.mcxiaoke.packer.helper.PackerNg
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.SettingService
import java.io.File

class SplashActivity : BaseActivity() {
    companion object {
        const val RC_PERMISSION_SETTING = 1001
    }

    val manager = UpdateAppManager()
    val updateInfo = UpdateInfo()
    lateinit var settingService: SettingService
    lateinit var permissionList: Array<out String>
    /**
     * Built lazily on the first permanent denial. Both buttons call settingService, so initView
     * must have assigned it first. Positive opens app settings with RC_PERMISSION_SETTING;
     * negative cancels that request and closes the activity.
     */
    val permissionDialog by lazy {
        MaterialDialog.Builder(this)
                .canceledOnTouchOutside(false)
                .title(R.string.tips)
                .cancelable(false)
                .positiveText("去授权")
                .onPositive { _, _ -> settingService.execute(RC_PERMISSION_SETTING) }
                .negativeText("退出应用")
                .onNegative { _, _ ->
                    settingService.cancel()
                    finish()
                }
    }
    /**
     * Assigned only in downloadApkAndInstall and replaced in onStart, so progress updates always
     * reach the most recently created dialog.
     */
    lateinit var updateDialog: MaterialDialog

    override fun layoutId(): Int = R.layout.aty_splash

    override fun initView() {
        super.initView()
        // A launcher MAIN start on top of an existing task finishes here, so the permission and
        // update flow does not run a second time.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        settingService = AndPermission.permissionSetting(this)
        MobclickAgent.openActivityDurationTrack(false)
    }

    override fun initData() {
        super.initData()
        permissionList = resources.getStringArray(R.array.external_storage)
        setTheme(R.style.AppTheme)
        // Starts the chain that ends in startApp, an update dialog, or finish.
        checkRequiredPermissions()
    }

    /**
     * Requests the storage permission group; asks again or shows the settings dialog when denied.
     */
    private fun checkRequiredPermissions() {
        L.d("start checkRequiredPermissions")
        AndPermission.with(this)
                .permission(Permission.Group.STORAGE)
                .onDenied { if (AndPermission.hasAlwaysDeniedPermission(this@SplashActivity, *Permission.Group.STORAGE)) {//处理权限被拒绝
                    val permissionText = Permission.transformText(this@SplashActivity, Permission.Group.STORAGE)
                    permissionDialog.content(permissionText.joinToString("、", "需要授予", "权限"))
                    permissionDialog.show()
                }else checkRequiredPermissions() }
                .onGranted { initAppTools() }//接受请求
                .start()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        L.d(requestCode)
    }

    private fun initAppTools() {
        PathU.init(this)
        // An empty map and a failed request both lead to startApp, so the app still opens without
        // remote configuration.
        LoginInterActor().getOnlineParameter()
                .httpRequest()
                .subscribe({
                    if (it.isNotEmpty()) handlerOnlineParameter(it)
                    else startApp()
                }, {
                    it.printStackTrace()
                    startApp()
                    L.d("在线参数获取失败，直接进入APP")
                })
    }

    private fun handlerOnlineParameter(parameters: Map<String, String>) {
        // getValue throws when a key is absent. toBoolean gives true only for "true" in any letter
        // case, and toInt throws on non-numeric text.
        val forceUpgrade = parameters.getValue("forceAndroidUpgrade").toBoolean()
        val minVersion = parameters.getValue("oldestAndroidUpgradeVersion").toInt()
        val systemUpgrading = parameters.getValue("systemUpgrading").toBoolean()
        val upgradingMessage = parameters.getValue("upgradingMessage")
        val apkUrl = parameters.getValue("androidDownloadAddress")
        updateInfo.minVersionCode = minVersion
        // Appends the packer channel name and ".apk" to the base address, so base "x/app_" with
        // channel "abc" gives "x/app_abc.apk".
        updateInfo.url = apkUrl + PackerNg.getChannel(context)+".apk"
        updateInfo.target = FilePathU.getUpdateApkPath().absolutePath
        updateInfo.isForceUpdate = forceUpgrade
        updateInfo.systemUpgrading = systemUpgrading
        // The server message is used only while systemUpgrading is true; otherwise a fixed text is
        // shown.
        updateInfo.upgradingMessage = if (!systemUpgrading) "当前版本过低，必须强制升级！" else upgradingMessage
        checkVersion()
    }

    /**
     * 检查版本更新
     */
    private fun checkVersion() {
        // Maintenance is checked first and wins over an update. Otherwise minVersionCode 14 shows
        // the update dialog, while 13 or lower deletes any cached APK and starts the app.
        when {
            updateInfo.systemUpgrading -> MaterialDialog.Builder(this)
                    .iconRes(R.mipmap.ic_launcher)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .limitIconToDefaultSize()
                    .title("系统维护中")
                    .content(updateInfo.upgradingMessage)
                    .positiveText(R.string.ok)
                    .onPositive { _, _ -> finish() }
                    .show()
            13 < updateInfo.minVersionCode -> {
                val builder = MaterialDialog.Builder(this)
                        .iconRes(R.mipmap.ic_launcher)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .limitIconToDefaultSize()
                        .title("发现新版本")
                        .content(updateInfo.upgradingMessage)

                // Forced updates get no cancel button, and the dialog cannot be dismissed, so OK
                // is the only way out.
                if (!updateInfo.isForceUpdate) builder.negativeText(R.string.cancel).onNegative { dialog, _ ->
                    dialog.dismiss()
                    startApp()
                }
                builder.positiveText(R.string.ok)
                        .onPositive { _, _ ->
                            if (getInt("updateApkVersion", 0) < updateInfo.newestVersionCode) {
                                deleteApkCacheInfo()
                            }
                            if (FilePathU.getUpdateApkPath().exists()) installAPK(FilePathU.getUpdateApkPath())
                            else downloadApkAndInstall()
                        }.show()

            }
            else -> {
                deleteApkCacheInfo()
                startApp()
            }
        }
    }

    /**
     * 开始下载最新版本并安装
     */
    private fun downloadApkAndInstall() {
        // The "prepare" dialog shows until the download starts. Cancelling it, or the progress
        // dialog that replaces it, goes to whenCancelUpdateApp.
        updateDialog = UpdateAppDialog().prepare(context) { whenCancelUpdateApp(updateInfo) }
        manager.updateApp(updateInfo, object : UpdateAppManager.RequestCallBack {
            override fun onSuccess() {
                // The saved version lets a later launch reuse this file through the check in the
                // OK handler.
                save("updateApkVersion", updateInfo.newestVersionCode)
                updateDialog.dismiss()
                installAPK(FilePathU.getUpdateApkPath())
            }

            override fun onFailure() {
                startApp()
            }
        }, object : ProgressResponseListener {
            override fun onStart(contentLength: Long) {
                runOnUiThread{
                    updateDialog.dismiss()
                    updateDialog = UpdateAppDialog().init(context) { whenCancelUpdateApp(updateInfo) }
                }
            }

            override fun onResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                // Integer percentage: 512 of 2048 bytes gives 25. It is posted to the UI thread
                // because the dialog is a view.
                runOnUiThread { updateDialog.setProgress((bytesRead * 100 / contentLength).toFloat().toInt()) }
            }

        })
    }

    /**
     * 当取消更新APP
     */
    internal fun whenCancelUpdateApp(updateInfo: UpdateInfo) {
        // Flags the manager as canceled. A forced update then deletes the cache and closes; an
        // optional one continues into the app.
        manager.canceled = true
        if (updateInfo.isForceUpdate) {
            deleteApkCacheInfo()
            finish()
        } else startApp()
    }

    /**
     * 执行安装APK程序
     * @param apkFile  apk文件
     */
    private fun installAPK(apkFile: File) {
        // A file whose package name or signatures do not match is deleted, and the flow closes or
        // continues depending on isForceUpdate.
        if (!isSignedLikeThisApp(apkFile)) {
            deleteApkCacheInfo()
            if (updateInfo.isForceUpdate) finish()
            else startApp()
            return
        }
        // On Android O and later without install permission, it requests it. On denial it opens
        // the unknown-sources settings with request code 7, which onActivityResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            AndPermission.with(activity).permission(Manifest.permission.REQUEST_INSTALL_PACKAGES).onDenied { val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                startActivityForResult(intent, 7)
            }.onGranted { L.d("dwf") }.start()
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // From Android N on, a file URI cannot be handed to another app. A FileProvider
                // content URI with authority packageName + ".provider" and a read grant is used
                // instead.
                val contentUri = FileProvider.getUriForFile(context, packageName + ".provider", apkFile)
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            finish()
        }
    }

    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(apkFile: File): Boolean {
        // Returns false when the archive cannot be parsed, its package differs, or either
        // signature array is null.
        val archive = packageManager.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
        // Compares the two sets, so order does not matter; an archive with no signatures is
        // rejected.
        return archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
    }

    /**
     * 正常启动APP
     */
    private fun startApp() {
        // Goes to login when no login_id is stored or on the first run. isFirstRun is then
        // cleared, so a later launch with a stored login_id goes to the main screen.
        if (getInt("login_id", 0) == 0 || getBoolean("isFirstRun", true)) {
            startActivity(LoginActivity::class.java, true)
            save("isFirstRun", false)
        } else {
            startActivity(MainActivity::class.java, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.d("$resultCode |--| $requestCode")
        when (requestCode) {
            // Back from settings: if installs are still not allowed, it shows a tip and closes or
            // continues by isForceUpdate; otherwise it retries the install.
            7 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                onTip("未授予允许安装位置来源，无法安装新版本!")
                if (updateInfo.isForceUpdate) finish()
                else startApp()
            } else {
                installAPK(FilePathU.getUpdateApkPath())
            }
        }
    }

    /**
     * 删除已经下载好的APK
     */
    private fun deleteApkCacheInfo() {
        // Runs asynchronously. The preference key is cleared only after a successful delete, so a
        // failed delete keeps the version record.
        FilePathU.getUpdateApkPath().rxDeleteFile()
                .subscribe({
                    clear("updateApkVersion")
                }, {
                    L.e("删除已经下载好的APK文件失败!(${it.message})")
                })
    }
}
