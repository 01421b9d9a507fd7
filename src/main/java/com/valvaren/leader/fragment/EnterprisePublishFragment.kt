/*
 * Shows a refreshable list of articles for one fixed circle, together with a company count, and
 * handles the actions offered on each list item. A pull-to-refresh, also triggered once from
 * initView, fetches the company data and the first article batch. That batch is first filled from
 * a locally cached response and then replaced by the server's answer, with mCurrentPage tracking
 * the next offset. Item child clicks launch or else download and install an external app, dial a
 * fixed number once the call permission is granted, or open an input popup that posts an interest
 * request. The install path can detour through the system's unknown-sources settings and resumes
 * in onActivityResult.
 */
package com.valvaren.leader.fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.reflect.TypeToken
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.EnterpriseRechargeActivity
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.activity.SendActivity2
import com.valvaren.leader.adapter.EnterprisePublishAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.FileCallBack
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.ArticleFindInterest
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GsonProvider
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.views.dialog.InputPop
import com.permissionx.guolindev.PermissionX
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.LinkedList

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements View.OnClickListener itself, so the publish and recharge buttons share the single
 * onClick dispatcher below.
 */
class EnterprisePublishFragment : BaseFrag(), View.OnClickListener {
    private var rcvPublish: RecyclerView? = null
    private var ptrEnterprisePublish: SmartRefreshLayout? = null
    private var ivRecharge: ImageView? = null
    /**
     * Holds the last companyNums value from the company request; it is only written and displayed,
     * never read for logic.
     */
    private var companyNum: Int = 0
    private var tvTotal: TextView? = null

    /**
     * The adapter and refresh listener must exist before autoRefresh runs, because the refresh
     * callback ends in setData, which uses mAdapter; the interest lookup is fired in parallel to
     * prefill the popup fields.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        rcvPublish = view!!.findViewById<View>(R.id.enterprise_rcv) as RecyclerView?
        ptrEnterprisePublish = view.findViewById<View>(R.id.enterprise_refresh) as SmartRefreshLayout?
        ivRecharge = view.findViewById<View>(R.id.enterprise_list_recharge_btn) as ImageView?
        tvTotal = view.findViewById<View>(R.id.enterprise_list_total) as TextView?
        ivPublish = view.findViewById<View>(R.id.enterprise_list_btn) as ImageView?
        ivRecharge = view.findViewById<View>(R.id.enterprise_list_recharge_btn) as ImageView?
        ivPublish?.setOnClickListener(this)
        ivRecharge?.setOnClickListener(this)
        initAdapter()
        initPtr()
        ptrEnterprisePublish?.autoRefresh()
        netArticleFindInterest()
    }

    /**
     * Runs when the fragment becomes visible and resets the host MainActivity's bar with a dark
     * status-bar font; the cast fails if the host is not a MainActivity.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        (activity as MainActivity?)!!.bar.reset().statusBarDarkFont(true).init()
    }

    /**
     * Internal rather than private, so other code in the same module can reach the adapter.
     */
    internal var mAdapter: EnterprisePublishAdapter? = null
    private var ivPublish: ImageView? = null

    private fun initAdapter() {
        mAdapter = EnterprisePublishAdapter()
        mAdapter!!.setStartPosition(0)
        rcvPublish!!.layoutManager = LinearLayoutManager(context)
        rcvPublish!!.adapter = mAdapter
        // Both flags on EnterpriseArticleContent are set before startActivity, so they are already
        // in place when the detail screen starts; the tapped Article travels under the "data"
        // extra.
        mAdapter!!.setOnItemClickListener(OnItemClickListener { _, _, position ->
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            EnterpriseArticleContent.isRealFromEnterprise = true
            intent.putExtra("data", mAdapter!!.getItem(position))
            startActivity(intent)
        })

        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.tv_enterprise_video) {
                // If the package is present, its launcher intent supplies only the component,
                // which is then started as a fresh MAIN/LAUNCHER task.
                if (isAppInstalled(context!!, "com.chainhome.cloudmeeting")) {
                    val mPackageManager = context?.packageManager
                    val intent = mPackageManager?.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                    val launchIntent = Intent(Intent.ACTION_MAIN)
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    launchIntent.component = intent?.component
                    startActivity(launchIntent)
                } else {
                    // If the package is missing, the user confirms first, then storage permissions
                    // are requested, and the download starts only when both are granted.
                    AlertDialog.Builder(context!!)
                        .setMessage("是否要安装联合力量云视频？")
                        .setCancelable(false)
                        .setPositiveButton(
                            "确定"
                        ) { dialog, which ->
                            dialog.dismiss()
                            PermissionX.init(requireActivity())
                                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request { allGranted, grantedList, deniedList ->
                                    if (allGranted) {
                                        installApk("http://downloads.example:8001/main.html")
                                    }
                                }
                        }
                        .setNegativeButton(
                            "取消"
                        ) { dialog, which -> dialog.dismiss() }
                        .show()
                }
            } else if (view.id == R.id.tv_enterprise_tel) {
                requestPermissions()
            } else if (view.id == R.id.tv_enterprise_follow) {
                // The title of the tapped row is remembered so netArticleInterest can send it as
                // articleTitle when the popup is submitted.
                mTitle =
                    mAdapter?.data!![i].mTitle
                mInputDialog.showPopupWindow()
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is mapped to null
     * and therefore false; any other exception propagates.
     */
    private fun isAppInstalled(context: Context, packagename: String): Boolean {
        var packageInfo: PackageInfo?
        try {
            packageInfo = context.packageManager.getPackageInfo(packagename, 1)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
        }
        return packageInfo != null
    }

    private var mInputPhone = ""
    private var mInputName = ""
    private var mTitle = ""
    /**
     * Built on first access, so it takes whatever mInputPhone and mInputName hold at that moment;
     * values fetched later do not change an already created popup. Submitting calls
     * netArticleInterest with the entered phone and name.
     */
    private val mInputDialog by lazy { InputPop(activity!!, mInputPhone, mInputName, { phone: String, name: String -> netArticleInterest(phone, name) }) }

    /**
     * Posts the popup's phone and name plus the remembered mTitle under the fixed circleId.
     */
    private fun netArticleInterest(phone: String, name: String) {
        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/article/interest")
            .addParams("name", name)
            .addParams("phone", phone)
            .addParams("circleId", "1644")
            .addParams("articleTitle", mTitle)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    Util.ShowToast(context, "申请失败，请重试")
                }

                // On success the popup closes and the stored name and phone are fetched again.
                override fun onResponse(response: String, id: Int) {
                    Util.ShowToast(context, "已发申请")
                    mInputDialog.dismiss()
                    netArticleFindInterest()
                }

            })
    }

    /**
     * Fetches the previously submitted interest details for the circle and keeps the name and
     * phone, so the popup can be prefilled.
     */
    private fun netArticleFindInterest() {
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/article/findInterest")
            .addParams("circleId", "1644")
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    val responseObject = JSONObject(response)
                    val articleType = object : TypeToken<ArticleFindInterest>() {}.type
                    // The "data" field is itself a JSON string or object read as a string and
                    // handed to Gson; a null result leaves the stored fields unchanged.
                    val atcInterset: ArticleFindInterest? = GsonProvider.fromJson(responseObject.getString("data"), articleType)
                    atcInterset?.let{
                        mInputName = it.getName()!!
                        mInputPhone = it.getPhone()!!
                    }
                }

                // Failures are ignored, leaving the previous name and phone in place.
                override fun onError(call: Call, e: Exception, id: Int) {}

            })
    }

    private fun initPtr() {
        // A refresh always restarts paging at offset 0 and reloads both the company summary and
        // the article list; only netArticles ends the refresh animation.
        ptrEnterprisePublish!!.setOnRefreshListener { refreshLayout -> mCurrentPage = 0; netEnterprisePublish(); netArticles() }
    }

    private fun completeRefresh() {
        ptrEnterprisePublish!!.finishRefresh()
    }

    /**
     * Delivered on the main thread. An event with msgId 2 reloads the articles from offset 0
     * without touching the company data or the refresh animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
        if (event.msgId == 2) {
            mCurrentPage = 0
            netArticles()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_enterprise_publish
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Publishing is allowed only when the shared user is flagged as a company; otherwise a
            // toast is shown and the recharge screen opens.
            R.id.enterprise_list_btn -> if (UserTool.mUser.mIsCompany) {
                startActivity(Intent(activity, SendActivity2::class.java))
            } else {
                Util.ShowToast(context, "请开通会员")
                startActivity(
                    Intent(activity, EnterpriseRechargeActivity::class.java)
                )
            }
            R.id.enterprise_list_recharge_btn -> {
                startActivity(
                    Intent(activity, EnterpriseRechargeActivity::class.java)
                )
            }
            else -> {
            }
        }
    }

    /**
     * Reads the company count and the company flag from the "data" object; any JSON error is only
     * logged, leaving the label and flag as they were.
     */
    private fun netEnterprisePublish() {
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/user/company")
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    try {
                        val data = JSONObject(response).getJSONObject("data")
                        companyNum = data.getInt("companyNums")
                        // The count is shown with a unit suffix, for example 12 becomes "12人".
                        tvTotal!!.text = "$companyNum" + "人"
                        UserTool.mUser.mIsCompany = data.getBoolean("isCompany")
                        UserTool.mUser.mIsCompany = true

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {}
            })
    }

    /**
     * The page size doubles as the end-of-list threshold in setData.
     */
    private val mPageSize = 100
    /**
     * Despite its name, this holds an item offset, not a page index: after a first batch of 100 it
     * becomes 100.
     */
    private var mCurrentPage = 0
    var mArts = LinkedList<Article>()

    /**
     * offset is captured before the request, so a second call made while one is pending cannot
     * change what this response is treated as.
     */
    private fun netArticles() {
        val offset = mCurrentPage
        // show the cached list for the first page, then refresh it from the server
        val response1 = if (offset == 0) Util.readObjectFile("http://203.0.113.10:8001/articles1644") else null
        // The cached copy goes through updateArticle too, which moves mCurrentPage forward by the
        // cached count.
        if (response1 != null) {
            updateArticle(response1.toString())
        }
        OkHttpUtils.get().url("http://203.0.113.10:8001/articles")
            .addParams("circleId", "1644")
            .addParams("sort", "0")
            .addParams("offset", offset.toString())
            .addParams("count", mPageSize.toString())
            .addParams("articleType", "0")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    completeRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    completeRefresh()
                    // The raw response is cached under the same key that is read back for offset
                    // 0.
                    Util.saveFile(response, "http://203.0.113.10:8001/articles1644")
                    // Resetting to the captured offset undoes the advance made by the cached copy,
                    // so for offset 0 the list is cleared again and not appended twice; with 30
                    // cached and 30 fresh items the list ends at 30, not 60.
                    mCurrentPage = offset
                    updateArticle(response)
                }
            })
    }

    private var totalCount = 0
    /**
     * Parses data.articles into Article objects and appends them to mArts, clearing it first when
     * mCurrentPage is 0; any JSON error is logged and leaves the list unchanged.
     */
    private fun updateArticle(response: String) {
        try {
            val data = JSONObject(response).getJSONObject("data")
            val articles = data.getJSONArray("articles")
            // This is the size of the current batch only, not a server-side total.
            totalCount = articles.length()
            if (mCurrentPage == 0) {
                mArts.clear()
            }
            for (i in 0 until articles.length()) {
                val object1 = articles.getJSONObject(i)
                val article = Article()
                article.readFromJson(object1)
                mArts.add(article)
            }
            setData(totalCount, mArts)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Advances the offset by the batch size and hands the whole accumulated list to the adapter. A
     * batch of 100 (equal to mPageSize) marks loading complete so more can follow, while a batch
     * of 37 ends load-more.
     */
    private fun setData(size: Int, data: MutableList<Article>) {
        mCurrentPage += size
        mAdapter!!.setNewInstance(data)
        if (size < mPageSize) {
            mAdapter!!.loadMoreModule.loadMoreEnd(true)
        } else {
            mAdapter!!.loadMoreModule.loadMoreComplete()
        }
        mAdapter!!.setLastItem(mAdapter!!.data.size)
        mAdapter!!.notifyDataSetChanged()
    }

    var file: File? = null
    /**
     * Resolved lazily on first use, under the public external storage root.
     */
    private val dir: File by lazy { Environment.getExternalStoragePublicDirectory("DomainLeader/apk") }

    /**
     * A cloud.apk already in the directory is installed directly. Otherwise the download goes to
     * cloud.apk.part and is renamed to cloud.apk only on success, so a failed download never
     * leaves a file that the exists check would accept.
     */
    private fun installApk(url: String) {
        file = File(dir, "cloud.apk")
        if (file!!.exists()) {
            installApk(file!!)
        } else {
            // 弹出提示框 显示下载进度
            val pro = ProgressDialog(context)
            pro.progress = 0
            pro.max = 100
            pro.setTitle("正在下载")
            pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // The dialog cannot be cancelled, so it stays until the download succeeds or fails.
            pro.setCancelable(false)
            pro.show()
            OkHttpUtils.get().url(url)
                .build()
                .execute(object : FileCallBack(dir.getAbsolutePath(), "cloud.apk.part") {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        // 下载失败
                        pro.dismiss()
                        Util.ShowToast(context, "错误！下载失败")
                    }

                    override fun onResponse(response: File?, id: Int) {
                        // 下载完成
                        pro.dismiss()
                        // If the rename fails, installApk still runs with the target path.
                        response?.renameTo(file!!)
                        installApk(file!!)
                    }

                    override fun inProgress(progress: Float, total: Long, id: Int) {
                        // The reported progress is scaled by 100 onto the dialog's 0..100 range,
                        // so 0.42 shows 42.
                        pro.progress = (100 * progress).toInt()
                    }
                })
        }
    }

    /**
     * From Android N a FileProvider content URI with a read grant is used; earlier versions get a
     * plain file URI.
     */
    private fun installApk(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later, if the app may not yet install packages, the user is
                // sent to the unknown-sources settings and the install stops here;
                // onActivityResult retries it.
                val permission = context?.packageManager?.canRequestPackageInstalls()!!
                if (!permission) {
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context?.packageName)
                        ), INSTALL_PACKAGES_REQUEST_CODE
                    )
                    return
                }
            }
            // The authority string must match a provider declared for this app, or getUriForFile
            // throws.
            val contentUri = FileProvider.getUriForFile(context!!, "com.valvaren.leader.qking.fileProvider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        startActivity(intent)
    }

    private val INSTALL_PACKAGES_REQUEST_CODE = 201

    private val mRxPermissions: RxPermissions by lazy { RxPermissions(activity!!) }

    /**
     * Requests the call permission and dials on success. On denial a dialog offers to ask again,
     * which calls this method recursively, or to give up.
     */
    private fun requestPermissions() {
        PermissionX.init(requireActivity())
            .permissions(Manifest.permission.CALL_PHONE)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    tell()
                } else {
                    AlertDialog.Builder(context!!)
                        .setPositiveButton(
                            R.string.button_allow
                        ) { dialog, _ -> requestPermissions() }
                        .setNegativeButton(
                            R.string.button_deny
                        ) { dialog, _ -> dialog.dismiss() }
                        .setCancelable(false)
                        .setMessage(resources.getString(R.string.permission_denied))
                        .show()
                }
            }
    }

    /**
     * Retries the install only for this request code and only once installs from this app are
     * allowed; the file path comes from the field set in installApk(url).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context?.packageManager?.canRequestPackageInstalls() == true)) {
            installApk(file!!)
        }
    }


    /**
     * ACTION_DIAL only fills in the dialer with the number; the user still has to place the call.
     */
    private fun tell() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:0755-00000000"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle; no arguments are read anywhere in
         * this class.
         */
        fun newInstance(): EnterprisePublishFragment {
            val args = Bundle()
            val fragment = EnterprisePublishFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
