/*
 * Shows a video-meeting screen: a RecyclerView fed by VideoAdapter, with a banner header and a
 * dial footer, both inflated here. initView binds the views, builds the adapter and fills the list
 * locally through netVRList and setData, and pull-to-refresh runs that same path again. An item's
 * child views either launch an external meeting app or offer to download and install it. The
 * install path goes storage permission, then installApk(url), which downloads into dir, then
 * installApk(File). On Android 8+ that last step may detour through the unknown-sources settings
 * screen, and onActivityResult resumes the install from the shared file field. The footer asks for
 * CALL_PHONE and then opens the dialer.
 */
package com.valvaren.leader.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.activity.ConveneMeetingActivity
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.adapter.VideoAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.FileCallBack
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.LinkedList

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoFragment : BaseFrag(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_vr
    }

    /**
     * Resolved lazily on first use in installApk. It is both the download target directory and the
     * parent of the final APK file.
     */
    private val dir   by lazy {
        Environment.getExternalStoragePublicDirectory("DomainLeader/apk")
    }

    /**
     * Matched in onActivityResult to resume the install after the user returns from the
     * unknown-sources settings screen.
     */
    private val INSTALL_PACKAGES_REQUEST_CODE = 201
    private var rcvPublish: RecyclerView? = null
    /**
     * Lazy, so activity is only read, and only throws if the fragment is detached, on first
     * access.
     */
    private val mRxPermissions by lazy {
        RxPermissions(activity!!)
    }
    private var mBannerView: ImageView? = null
    private var mAdapter: VideoAdapter? = null
    /**
     * Path of the downloaded APK. It is set at the start of installApk(url) and read with !! after
     * the download and in onActivityResult, so both of those rely on it having been set first.
     */
    var file: File? = null
    private var mDisplayTitle: TextView? = null
    private var ptrEnterprisePublish: SmartRefreshLayout? = null
    private var rxPermissions: RxPermissions? = null
    private var title: TextView? = null
    /**
     * Replaced by a new list on every netVRList call and handed to the adapter as its data.
     */
    var videoList: ArrayList<String>? = null
    var mArts = LinkedList<Article>()
    /**
     * Binds the views and wires the clicks. initAdapter must run before netVRList, because setData
     * reaches the adapter through mAdapter?. and would silently skip the update while mAdapter is
     * still null.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        rcvPublish = view?.findViewById(R.id.vr_rcv)
        title = view?.findViewById(R.id.vr_home_title)
        ptrEnterprisePublish = view?.findViewById(R.id.vr_refresh)
        ptrEnterprisePublish = view?.findViewById(R.id.vr_refresh)
        mDisplayTitle = view?.findViewById(R.id.vr_home_display_title)
        mDisplayTitle?.visibility = View.GONE
        title?.text = "视频会议"


        // Looks the icon up through getView() instead of the view parameter, so the fragment's
        // root view must already be set when initView runs.
        val imageView: ImageView = getView()!!.findViewById(R.id.vr_head_icon)

        // The cast requires the hosting activity to be a MainActivity; any other host throws
        // ClassCastException on click.
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (activity as MainActivity).goMyPage()
            }
        }
        )
        // Builds the avatar URL from a fixed server prefix plus the user's icon path, and uses
        // default_head both while loading and on failure.
        GlideUtils.setCircleImage(
            context, "http://203.0.113.10" + UserTool.mUser.mIcon, R.drawable.default_head,
            R.drawable.default_head, getView()!!.findViewById(R.id.vr_head_icon)
        )
        // Pull-to-refresh simply rebuilds the local list.
        ptrEnterprisePublish?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout ) {
                netVRList()
            }
        }
        )

        initAdapter()
        netVRList()
    }

    private fun completeRefresh() {
        ptrEnterprisePublish?.finishRefresh()
    }

    /**
     * Ends the refresh animation right away because no request is made. The list gets a single "1"
     * entry, so the adapter shows exactly one row between header and footer.
     */
    private fun netVRList() {
        completeRefresh()
        videoList=ArrayList<String>()
        videoList?.add("1")

setData()
    }

    /**
     * Header and footer are added before the adapter is attached to the RecyclerView. Child clicks
     * are dispatched by view id: ljsy starts or installs the meeting app, and zkhy opens
     * ConveneMeetingActivity.
     */
    private fun initAdapter() {
        mAdapter = VideoAdapter()
        rcvPublish?.layoutManager = LinearLayoutManager(context)
        mAdapter?.addHeaderView(headerView)
        mAdapter?.addFooterView(footerViewDial)
        rcvPublish?.adapter = mAdapter
        mAdapter?.setOnItemChildClickListener(object :
            OnItemChildClickListener {
           override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.ljsy) {

                    // When the package is installed, a fresh MAIN/LAUNCHER intent is built with
                    // the launch intent's component and NEW_TASK, and then started.
                    if (isAppInstalled(context!!, "com.chainhome.cloudmeeting")) {
                        val packageManager = context?.packageManager
                        val intent = packageManager?.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                        val intent1 = Intent(Intent.ACTION_MAIN)
                        intent1.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent1.component = intent?.component
                        startActivity(intent1)
                    }else{
                        // The dialog cannot be dismissed by back or outside taps. Confirming
                        // requests both storage permissions, and the download starts only if all
                        // are granted; any denial ends the flow silently.
                        android.app.AlertDialog.Builder(context)
                            .setMessage("是否要安装联合力量云视频？")
                            .setCancelable(false)
                            .setPositiveButton("确定",  DialogInterface.OnClickListener { dialogInterface, i ->
                                dialogInterface.dismiss()
                                PermissionX.init(requireActivity())
                                    .permissions(
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"
                                    )
                                    .request(object : RequestCallback{
                                        override fun onResult(
                                            allGranted: Boolean,
                                            grantedList: MutableList<String>,
                                            deniedList: MutableList<String>
                                        ) {
                                            if (allGranted) {
                                                // Passes a fixed download address to the downloading
                                                // overload of installApk.
                                                installApk("http://download.example:8001/main.html")
                                            }
                                        }
                                    })


                            }).setNegativeButton("取消",
                                 DialogInterface.OnClickListener{dialogInterface, i ->
                                    dialogInterface.dismiss()
                                }).show()

                    }
                } else if (view.id == R.id.zkhy) {
                    val intent = Intent()
                    intent.setClass(requireContext(), ConveneMeetingActivity::class.java)
                    startActivity(intent)
                }
            }
        })


     }
    /**
     * Each read of this property inflates and wires a new footer. The parent is used only for
     * layout params (attachToRoot is false), but the cast still requires rcvPublish to be
     * non-null.
     */
    private val footerViewDial: View
        private get() {
            val footerView =
                LayoutInflater.from(context).inflate(R.layout.footer_video_contact, rcvPublish?.getParent() as ViewGroup, false);
            footerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requestPermissions()
                }
            })
            return footerView
        }

    /**
     * If CALL_PHONE is granted, tell() runs. Otherwise a non-cancelable dialog appears whose allow
     * button calls requestPermissions again, so the cycle repeats until the permission is granted
     * or deny is tapped.
     */
    fun requestPermissions() {
        PermissionX.init(requireActivity())
            .permissions("android.permission.CALL_PHONE")
              .request(object:RequestCallback {
                  override fun onResult(
                      allGranted: Boolean,
                      grantedList: MutableList<String>,
                      deniedList: MutableList<String>
                  ) {
                      if (allGranted) {
                          tell();
                      } else {
                          AlertDialog.Builder(activity!!)
                              .setPositiveButton(
                                  R.string.button_allow,
                                  DialogInterface.OnClickListener { i, _ ->
                                      i.dismiss()
                                      requestPermissions()
                                  })
                              .setNegativeButton(R.string.button_deny,
                                  DialogInterface.OnClickListener { i, _ -> i.dismiss() })
                              .setCancelable(false)
                              .setMessage(resources.getString(R.string.permission_denied))
                              .show()
                      }
                  }
              })
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    fun tell() {
        val intent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:000-00000000")
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }


    /**
     * Each read inflates a new header. Tapping it clears the static
     * EnterpriseArticleContent.HAS_PUBLISH flag before opening the article detail screen with a
     * fixed article id and circle id "0".
     */
    private val headerView: View
        private get() {
            val headerView =
                LayoutInflater.from(context).inflate(R.layout.header_enterprise, rcvPublish?.getParent() as ViewGroup, false)

            mBannerView = headerView.findViewById(R.id.header_banner)
            mBannerView?.setBackgroundResource(R.mipmap.banner)
            headerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent: Intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "306069")
                    intent.putExtra("circleId", "0")
                    startActivity(intent)
                }
            })

            return headerView
        }

    /**
     * On a null or empty list it returns early, so the adapter keeps whatever data it already
     * showed. Otherwise setNewInstance swaps in videoList itself as the adapter's data, and
     * load-more is marked complete if that module exists.
     */
    private fun setData() {
if (videoList ==null || videoList!!.isEmpty() ){
    return
}
      mAdapter?.setNewInstance(videoList )
      mAdapter?.loadMoreModule?.loadMoreComplete()
    }
    /**
     * Deletes any earlier cloud.apk first, then downloads into cloud.apk.part so that an
     * unfinished download never takes the final name. On success the part file is renamed to file
     * and installed.
     */
    private fun installApk(url: String) {
        file = File(dir, File.separator + "cloud.apk")
        if (file!!.exists() && file!!.isFile) {
            file!!.delete()
        }
        val dialog: ProgressDialog
        dialog = ProgressDialog(activity)
        dialog.progress = 0
        dialog.max = 100
        dialog.setTitle("正在下载")
        dialog.setCancelable(false)
        dialog.show()
        OkHttpUtils.get().url(url)
            .build().execute(object : FileCallBack(dir.absolutePath, "cloud.apk.part") {
                override fun inProgress(progress: Float, total: Long, id: Int) {
                    // The callback's progress is a fraction; for example, 0.37 becomes 37 on the
                    // dialog's 0 to 100 scale.
                    dialog.progress = (100 * progress).toInt()
                }

                // Dismisses the dialog and shows a toast; no retry is attempted.
                override fun onError(call: Call, e: Exception, id: Int) {
                    dialog.dismiss()
                    Util.ShowToast(context, "错误！下载失败")
                }

                override fun onResponse(response: File?, id: Int) {
                    dialog.dismiss()
                    response?.renameTo(file!!)
                    installApk(file!!)
                }

            })

    }

    private fun installApk(file: File) {
        val install = Intent(Intent.ACTION_VIEW)
        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= 26) {
                val hasInstallPermission: Boolean =
                    context?.packageManager?.canRequestPackageInstalls() ?: throw NullPointerException()
                if (!hasInstallPermission) {
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context?.packageName)
                        ),
                        INSTALL_PACKAGES_REQUEST_CODE
                    )
                    return
                }
            }

            // The authority must match a FileProvider declared in the app manifest whose paths
            // cover dir, or getUriForFile throws IllegalArgumentException.
            val uri: Uri = FileProvider.getUriForFile(
                context!!,
                "com.valvaren.leader.qking.FileProvider",
                file
            )
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            install.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            install.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        startActivity(install)
    }


    /**
     * Retries the install only below Android 8 or once the install permission is granted. If the
     * user came back without granting it, nothing happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context?.packageManager?.canRequestPackageInstalls() == true) {
            when (requestCode) {
                INSTALL_PACKAGES_REQUEST_CODE -> installApk(file!!)
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is mapped to
     * false. On Android 11+ the answer also depends on package visibility declared in the
     * manifest.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        //通过包的管理者获得相关的应用程序包的信息
        return try{
            val packageInfo = packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES)
            true
        }catch (e: PackageManager.NameNotFoundException){
            false
        }
    }


    /**
     * Sends a GET carrying the session cookie from Http.mCookie; both callbacks are empty, so
     * neither the result nor an error has any effect.
     */
    private fun netBanner() {
        OkHttpUtils.get().url("http://203.0.113.20:8001/newunionclub/banner")
            .addHeader("Cookie", Http.mCookie)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {
                }
            })
    }


    override fun onClick(v: View?) {

    }



    /**
     * Delivered on the main thread while this instance is registered with EventBus; the body does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }


    /**
     * newInstance attaches an empty Bundle, so arguments is non-null from the start.
     */
    companion object {
        const val VR_LIST_URL = "https://portal.example/app/companyVr"
        fun newInstance(): VideoFragment {

            val args = Bundle()

            val fragment = VideoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
