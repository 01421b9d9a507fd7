/*
 * Shows a pull-to-refresh list of NewClubUnion entries fetched with the session cookie, under a
 * fixed header that opens one article, and opens detail screens from row and child clicks.
 * initViews finds the views, wires the refresh listener, builds the adapter with its header, then
 * fires the banner and list requests. Each list response replaces enterprises, and updateListUi
 * pushes it to the adapter. The click handlers pass that same list on. An APK path downloads into
 * apkDir and installs; installApk may detour through the unknown-sources settings screen, after
 * which onActivityResult retries with the stored apkFile.
 */
package com.valvaren.leader.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valvaren.leader.activity.DisplayActivity
import com.valvaren.leader.activity.EnterpriseActivity2
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.EnterpriseCardActivity
import com.valvaren.leader.adapter.HomeSubAdapter2
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.FileCallBack
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.SessionHolder
import com.valvaren.leader.utils.ToastUtil
import com.valvaren.leader.views.UiFlags
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.d.d
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.LinkedList

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeSubFragment22 : BaseFrag(), BaseQuickAdapter.OnItemClickListener {

    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Accumulates each count passed to updateListUi; for example, calls with 0 and then 4 leave it
     * at 4.
     */
    private var pageIndex: Int = 0
    /**
     * Holds the latest list from the server and is null until the first response; each successful
     * response replaces it whole.
     */
    var enterprises: ArrayList<NewClubUnion>? = null
    private var adapter: HomeSubAdapter2? = null
    /**
     * Count handed to updateListUi after every load, where it is compared with loadMoreThreshold.
     */
    private var pageNo: Int = 0

    /**
     * Target of the APK download; onActivityResult reuses it, so it must be set before the
     * settings screen returns.
     */
    var apkFile: File? = null
    /**
     * Resolved once, on the first read of apkDir, by invoking ApkDirectorySupplier, and cached
     * afterwards.
     */
    private val apkDirLazy by lazy(ApkDirectorySupplier)
    /**
     * Links the settings screen launched in installApk to the check in onActivityResult.
     */
    private val installRequestCode = 201
    /**
     * Built on the first read of rxPermissions; activity!! means that read must happen while the
     * fragment is attached.
     */
    private val rxPermissionsLazy by lazy { RxPermissions(activity!!) }
    private val rxPermissions: RxPermissions
        get() = rxPermissionsLazy
    private val loadMoreThreshold = 4
    var articles: LinkedList<Article> = LinkedList()

    private val apkDir: File
        get() = apkDirLazy

    override fun getLayoutId(): Int {
        return R.layout.fragment_hyzx22
    }

    /**
     * Views must be found before initRecycler, because the header is inflated against the
     * RecyclerView's parent.
     */
    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        recyclerView = view?.findViewById<RecyclerView>(R.id.common_rcv)
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.common_refresh)

        // Pulling to refresh reruns the same list request, which replaces the whole list rather
        // than appending a page.
        refreshLayout?.a(object : d {
            override fun onRefresh(refreshlayout: j?) {
                loadEnterprises()
            }
        })

        initRecycler()

        loadBanner()
        loadEnterprises()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called first in both outcomes of the list request, so the refresh state is ended whether the
     * load succeeds or fails.
     */
    private fun stopRefresh() {
        refreshLayout?.g()
    }

    private fun loadEnterprises() {
        OkHttpUtils.get().url("http://203.0.113.1:8001/newunionclub/list")
                .addHeader("Cookie", SessionHolder.cookie)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        stopRefresh()
                    }

                    override fun onResponse(response: String, id: Int) {
                        stopRefresh()
                        // The type reference keeps the generic element type, so data arrives as
                        // ArrayList<NewClubUnion>; result!! throws if parsing yields null.
                        val result = JSON.parseObject(response, NetResultTypeReference())
                        enterprises = result!!.data
                        updateListUi(pageNo)
                    }

                })
    }

    private fun initRecycler() {
        adapter = HomeSubAdapter2()
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The header is added before the adapter is attached, so it sits above every list row.
        adapter?.addHeaderView(createHeaderView())
        recyclerView?.adapter = adapter
        adapter?.setOnItemClickListener(this)
        // Branches on which view inside the row was tapped; any other child id does nothing.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
                                    if (view.id === R.id.enterprise_card_home) {
                                        val intent = Intent(context, EnterpriseActivity2::class.java)
                                        // Uses the same extras as onItemClick, so the card area
                                        // and the row open EnterpriseActivity2 at the same entry.
                                        intent.putExtra("enterprises", enterprises)
                                        intent.putExtra("index", position)
                                        activity?.startActivity(intent)
                                    } else if (view.id === R.id.enterprise_mp) {
                                        val intent = Intent(context, EnterpriseCardActivity::class.java)
                                        // Only the tapped row's item is sent, under the key
                                        // article, not the whole list.
                                        intent.putExtra("article", this@HomeSubFragment22.adapter?.getItem(position) as NewClubUnion?)
                                        activity?.startActivity(intent)
                                    } else if (view.id === R.id.enterprise_card_display) {
                                        val intent = Intent(context, DisplayActivity::class.java)
                                        val s = this@HomeSubFragment22.adapter?.getItem(position)?.display
                                        intent.putExtra("display_imgs", s!!)
                                        startActivity(intent)
                                    }

        }
    }

    private fun createHeaderView(): View? {
        val layoutInflater = LayoutInflater.from(context)
        // With attachToRoot false, the header takes the parent's layout params without being added
        // to it; the adapter places it instead.
        val currentView = layoutInflater.inflate(R.layout.header_enterprise, recyclerView?.parent as ViewGroup, false)
        currentView.setOnClickListener {
            val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
            // The flag is cleared before the detail activity is started.
            UiFlags.showFlag = false
            intent.putExtra("articleId", "306069")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        return currentView
    }


    private fun downloadApk(url: String) {
        // The download always targets cloud.apk in apkDir; an existing file there is installed
        // directly, without downloading again.
        apkFile = File(apkDir, "cloud.apk")
        if (apkFile!!.exists()) {
            installApk(apkFile!!)
        } else {
            val mProgressDialog = ProgressDialog(context)
            mProgressDialog.progress = 0
            mProgressDialog.max = 100
            mProgressDialog.setTitle("正在下载")
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            mProgressDialog.setCancelable(false)
            mProgressDialog.show()

            OkHttpUtils.get().url(url)
                    .build()
                    .execute(object : FileCallBack(apkDir.absolutePath, "cloud.apk.part") {
                        override fun inProgress(progress: Float, total: Long, id: Int) {
                            // Progress is a fraction scaled to the dialog's 0–100 range; for
                            // example, 0.375 shows as 37 because toInt truncates.
                            mProgressDialog.progress = (100 * progress).toInt()
                        }

                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            mProgressDialog.dismiss()
                            ToastUtil.show(context, "错误！下载失败")
                        }

                        override fun onResponse(response: File, id: Int) {
                            mProgressDialog.dismiss()
                            // The file is renamed to cloud.apk before installing, so a later call
                            // finds it and skips the download.
                            response.renameTo(apkFile!!)
                            installApk(apkFile!!)
                        }
                    })
        }
    }

    private fun installApk(file: File) {
        var uri: Uri? = null
        val install = Intent(Intent.ACTION_VIEW)
        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // From Android N a file URI cannot be handed to another app, so a FileProvider content URI
        // is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //判读版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later, if installing unknown apps is not allowed, the settings page for
                // this package opens, and the install resumes from onActivityResult.
                val isInstallAllowed = context!!.packageManager!!.canRequestPackageInstalls()!!
                if (!isInstallAllowed) {
                    val packageURI = Uri.parse("package:" + context?.packageName)
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    startActivityForResult(intent, installRequestCode)
                    return
                }
            }
            // The authority must match a FileProvider declared for this app; the read-grant flag
            // lets the installer open the content URI.
            uri = FileProvider.getUriForFile(context!!, "com.valvaren.leader.qking.fileProvider", file)
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            install.setDataAndType(uri, "application/vnd.android.package-archive")

        } else {
            uri = Uri.fromFile(file)
            install.setDataAndType(uri, "application/vnd.android.package-archive")
        }
        startActivity(install)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retries only for installRequestCode and only when installing is now allowed; below O no
        // permission is needed, so the check passes.
        if (requestCode == installRequestCode && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context?.packageManager?.canRequestPackageInstalls() == true)) {
            installApk(apkFile!!)
        }
    }

    /**
     * Asks PackageManager for the package; only NameNotFoundException counts as not installed.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        var installed = true
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }

        return installed
    }


    /**
     * With i = 3, which is below the threshold of 4, loadMoreEnd(true) is called; with i = 4,
     * loadMoreComplete is called instead.
     */
    private fun updateListUi(i: Int) {
        if (enterprises == null) {
            return
        }
        // If the fragment view is already gone when the response arrives, the screen is left untouched.
        val textView = view?.findViewById<TextView>(R.id.enterprise_num) ?: return
        // Shows how many entries the latest response held.
        textView.text = enterprises?.size.toString()


        pageIndex += i
        // setNewData replaces the adapter's data with the whole list, matching how each response
        // replaces enterprises.
        adapter?.setNewData(enterprises)

        if (i < loadMoreThreshold) {
            adapter?.loadMoreEnd(true)
        } else {
            adapter?.loadMoreComplete()
        }


        adapter?.notifyDataSetChanged()
    }

    /**
     * Sends the whole list plus the tapped position, as the enterprise_card_home child click does.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val intent = Intent(context, EnterpriseActivity2::class.java)
        intent.putExtra("enterprises", enterprises)
        intent.putExtra("index", position)

        activity?.startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }

    /**
     * The banner is fetched with the session cookie, but BannerCallback discards both outcomes.
     */
    private fun loadBanner() {
        OkHttpUtils.get().url("http://203.0.113.1:8001/newunionclub/banner").addHeader("Cookie", SessionHolder.cookie)
                .build()
                .execute(BannerCallback())
    }

    companion object {
        /**
         * The arguments bundle is empty; nothing in this class reads arguments.
         */
        fun newInstance(): HomeSubFragment22 {
            val args = Bundle()
            val fragment = HomeSubFragment22()
            fragment.arguments = args
            return fragment
        }
    }

}
