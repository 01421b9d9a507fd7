/*
 * Downloads an APK behind a progress dialog and hands it to the system installer, and separately
 * asks for call permission before opening the dialer. The two installApk overloads share the
 * top-level file: the download overload sets it, and the one-argument overload dereferences it
 * with !!. That overload must therefore run only after a download has set it.
 */
package com.valvaren.leader.ext

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.FileCallBack
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.tbruyelle.rxpermissions2.RxPermissions
import okhttp3.Call
import java.io.File

var file: File? = null
private val dir by lazy { Environment.getExternalStoragePublicDirectory("DomainLeader/apk") }
private var INSTALL_PACKAGES_REQUEST_CODE = 201

//安装apk
fun installApk(url: String, context: Activity, name: String = "cloud.apk") {
    // Deletes any earlier copy with this name before downloading anew.
    file = File(dir, name)
    if (file!!.exists()) {
        file!!.delete()
    }
    //弹出下载进度条
    val pd = ProgressDialog(context)
    pd.progress = 0
    //进度按百分比显示
    pd.max = 100
    pd.setTitle("正在下载")
    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
    pd.setCancelable(false)
    pd.show()

    OkHttpUtils.get()
        .url(url)
        .build()
        .execute(object : FileCallBack(dir.absolutePath, "$name.part") {
            override fun inProgress(progress: Float, total: Long, id: Int) {
                // Progress arrives as a fraction, so 0.37 becomes 37 on the dialog's 0 to 100
                // scale.
                pd.progress = (100 * progress).toInt()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                pd.dismiss()
                Util.ShowToast(context, "错误！下载失败")
            }

            override fun onResponse(response: File, id: Int) {
                pd.dismiss()
                response.renameTo(file!!)
                installApk(context)
            }
        })
}

//安装apk
fun installApk(context: Activity) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // From API 24 the file is shared through a FileProvider content URI with read access granted
    // to the installer. Older versions pass a plain file URI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, if this app may not yet install packages, the user is sent to
            // that settings screen and the function returns without installing. Nothing here
            // retries.
            val b = context.packageManager.canRequestPackageInstalls()
            if (!b) {
                val packageURI = Uri.parse("package:" + context.packageName)

                val intent2 = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    packageURI
                )
                //注意这个是8.0新API
                context.startActivityForResult(intent2, INSTALL_PACKAGES_REQUEST_CODE)
                return
            }
        }
        val contentUri =
            FileProvider.getUriForFile(
                context,
                "com.valvaren.leader.qking.fileProvider",
                file!!
            )
        //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
        //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(
            contentUri,
            "application/vnd.android.package-archive"
        )

    } else {  //版本在7.0以下不用设置
        intent.setDataAndType(
            Uri.fromFile(file),
            "application/vnd.android.package-archive"
        )
    }
    context.startActivity(intent)
}

/**
 * 权限的申请
 */
@SuppressLint("CheckResult")
fun requestPermissions(rxp: RxPermissions, context: Activity) {
    // The cast throws unless the Activity is a FragmentActivity. On grant the dialer opens; on
    // denial a dialog offers a retry that re-enters this function, or a dismiss.
    PermissionX.init(context as FragmentActivity)
        .permissions(Manifest.permission.CALL_PHONE)
        .request(object : RequestCallback {
            override fun onResult(
                allGranted: Boolean,
                grantedList: MutableList<String>,
                deniedList: MutableList<String>
            ) {
                if (allGranted) {
                    tell(context)
                } else {
                    AlertDialog.Builder(context)
                        .setPositiveButton(R.string.button_allow){ _, _ -> requestPermissions(rxp,context) }
                        .setNegativeButton(R.string.button_deny){di, _ -> di.dismiss() }
                        .setCancelable(false)
                        .setMessage(context.resources.getString(R.string.permission_denied))
                        .show()
                }
            }
        })

}

fun tell(context: Activity) {
    // ACTION_DIAL only fills the number into the dialer and does not place the call.
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}
