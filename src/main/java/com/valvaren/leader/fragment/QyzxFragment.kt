/*
 * Shows a pull-to-refresh list of cards loaded from a remote list endpoint, and routes each card's
 * child buttons to the dialer, email, the clipboard, other screens of the app, or an external app.
 * initView finds the views, builds the adapter and its click handlers, then calls netArticles.
 * Each refresh calls netArticles again. The parsed list is stored in newClubUnionList and given to
 * the adapter by setData, and card taps pass that same list to the detail screen. When the meeting
 * app is missing, the fragment downloads an APK into a public folder and hands it to the system
 * installer. It returns through onActivityResult when the unknown-sources setting has to be
 * granted first.
 */
package com.valvaren.leader.fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.activity.DisplayActivity
import com.valvaren.leader.activity.EnterpriseActivity2
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.EnterpriseShopActivity
import com.valvaren.leader.activity.VRDetailActivity
import com.valvaren.leader.adapter.AdapterEnterpriseCenterCard
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.FileCallBack
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.permissionx.guolindev.PermissionX
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.Serializable
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Supplies its layout through getLayoutId and its setup through initView, and is normally built
 * with newInstance.
 */
class QyzxFragment :BaseFrag() {

    /**
     * Built on first access, and the activity!! assertion needs the fragment to be attached at
     * that moment.
     */
    private val mRxPermissions: RxPermissions by lazy { RxPermissions(activity!!) }

    /**
     * Public external folder that holds both the partial download and the final cloud.apk. It is
     * resolved once, on first use.
     */
    private val dir by lazy { Environment.getExternalStoragePublicDirectory("DomainLeader/apk") }
    /**
     * APK target set by installApk(url) and read again by onActivityResult, so it has to be
     * assigned before the settings screen is opened.
     */
    var file: File? = null
    private
    /**
     * Links the unknown-sources settings screen started in installApk(file) back to
     * onActivityResult.
     */
    val INSTALL_PACKAGES_REQUEST_CODE = 201

    private var rcvPublish: RecyclerView? = null

    private var ptrEnterprisePublish: SmartRefreshLayout? = null
    /**
     * Running total of the sizes passed to setData.
     */
    private var mCurrentPage = 0
    /**
     * Threshold that decides in setData whether load-more is ended or only completed.
     */
    private val mPageSize = 4
    /**
     * Value handed to setData as the size after each successful response.
     */
    private var totalCount:Int=0
    internal var mAdapter2: AdapterEnterpriseCenterCard? = null
    /**
     * Latest server list, replaced whole on each successful response. It is also sent with card
     * taps, so its indices must match the adapter's rows.
     */
    var newClubUnionList:ArrayList<NewClubUnion>?=null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {}

    override  fun getLayoutId(): Int {
        return R.layout.fragment_qyzx
    }

    /**
     * The adapter is attached before the first netArticles call, so the response always has a
     * target. A refresh reruns the same request and sends no page parameters.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        rcvPublish = view?.findViewById(R.id.qyzx_rcv)
        ptrEnterprisePublish = view?.findViewById(R.id.qyzx_refresh)
        ptrEnterprisePublish?.setOnRefreshListener {
            netArticles()

        }

        initAdapter()

        netArticles()
    }

    private fun netArticles() {
        // Fetches the whole list in one request. The builder is kept in a variable so the header
        // can be added conditionally.
        val builder = OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/list")
        // The empty if branch means a Cookie header is sent only when Http.mCookie is non-null and
        // non-empty.
        if (Http.mCookie ==null || Http.mCookie.isEmpty())
        else
            builder.addHeader("Cookie", Http.mCookie)
        builder.build()
            .execute(object : StringCallback() {
                // On failure the spinner stops and the current list and adapter stay unchanged.
                override fun onError(call: Call, e: Exception, id: Int) {
                    completeRefresh()
                }
                override fun onResponse(response: String, id: Int) {
                    // The spinner is stopped before parsing, so it ends even if parsing throws.
                    completeRefresh()
                    val result = JSON.parseObject<NetResult<ArrayList<NewClubUnion>>>(response, object : TypeReference<NetResult<ArrayList<NewClubUnion>>>() {
                    })
                    // data may be null, and setData then returns before touching the adapter.
                    newClubUnionList = result!!.data
                        // totalCount is passed as the size that decides the load-more state.
                        setData(totalCount)
                }

            })
    }

    /**
     * Sets the whole list on the adapter and adds size to mCurrentPage. A size below mPageSize
     * (4), such as 0 or 3, ends load-more, while 4 or more only marks it complete. If the adapter
     * or its loadMoreModule is null, the method returns before notifyDataSetChanged.
     */
    private fun setData(size:Int) {
        // With no list yet, nothing changes, not even mCurrentPage.
        newClubUnionList?:return
        mCurrentPage += size
        newClubUnionList?.let { mAdapter2?.setNewInstance(it) }?:return
        if (size < mPageSize) {
            mAdapter2?.run {
                loadMoreModule?.loadMoreEnd(true)
            }?:return
        } else {
            mAdapter2?.run {
                loadMoreModule?.loadMoreComplete()
            }?:return
        }
        mAdapter2?.notifyDataSetChanged()
    }

    private fun initAdapter() {
         // Each call creates a new adapter. The RecyclerView gets a LinearLayoutManager, which is
         // vertical by default.
         mAdapter2 = AdapterEnterpriseCenterCard()
        mAdapter2?.setType(2)
        rcvPublish?.setLayoutManager(LinearLayoutManager(context))
        rcvPublish?.adapter = mAdapter2

        // A card tap opens EnterpriseActivity2 with the whole list and the tapped position, so the
        // index refers to newClubUnionList.
        mAdapter2?.setOnItemClickListener { adapter, view, i ->
            val intent = Intent(context, EnterpriseActivity2::class.java)
            intent.putExtra("enterprises",newClubUnionList as Serializable?)
            intent.putExtra("index", i)
            activity?.startActivity(intent)

        }
        // Child buttons inside a card are told apart by view id. Each branch reads the item at
        // position i from the adapter.
        mAdapter2?.setOnItemChildClickListener { adapter, view14, i ->
            when {
                view14.id == R.id.item_enterprise_card_tab_home -> {
                    val intent = Intent(context, EnterpriseActivity2::class.java)
                    intent.putExtra("enterprises",newClubUnionList as Serializable?)
                    intent.putExtra("index", i)
                    activity?.startActivity(intent)
                }
                view14.id == R.id.item_enterprise_card_tab_wechat -> {
                    // Copies a fixed number to the clipboard and confirms with a toast. It then
                    // launches the package named below by copying the component of its launch
                    // intent into a new MAIN/LAUNCHER intent that starts a new task.
                    val cmb = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    //数据
                    val clipData = ClipData.newPlainText("Label", "10000000000")
                    //存入系统剪切板
                    cmb.setPrimaryClip(clipData)
                    //Toast信息
                    Util.ShowToast(requireContext(), "已为您成功复制微信号")
                    // If that package is not installed, intent1 is null and the new intent carries
                    // no component.
                    val intent1=requireContext().packageManager.getLaunchIntentForPackage("com.tencent.mm")
                    val intent2 = Intent("android.intent.action.MAIN")
                    intent2.addCategory("android.intent.category.LAUNCHER")
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent2.component = intent1?.component
                    startActivity(intent2)
                }
                view14.id == R.id.item_enterprise_card_tab_tel -> {
                    // Dials directly, without going through requestPermissions.
                    tell(i)
                }
                view14.id == R.id.item_enterprise_card_tab_product -> {
                    val intent2 = Intent(context, EnterpriseShopActivity::class.java)
                    // The item is cast to Serializable so it can be an extra, which requires the
                    // card type to implement it.
                    intent2.putExtra("article", mAdapter2?.getItem(i) as Serializable?)
                    startActivity(intent2)
                }
                view14.id == R.id.item_enterprise_card_tab_email -> {
                    // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme.
                    // The same address is also placed in EXTRA_CC.
                    val uri = Uri.parse("mailto:" + mAdapter2?.getItem(i)?.email)
                    val email = mAdapter2?.getItem(i)?.email
                    val it = Intent(Intent.ACTION_SENDTO, uri)
                    it.putExtra(Intent.EXTRA_CC, email) // 抄送人

                    startActivity(Intent.createChooser(it, "请选择邮件类应用"))
                }
                view14.id == R.id.item_enterprise_card_tab_display -> {
                    val intent13 = Intent(context, DisplayActivity::class.java)
                    val display = mAdapter2?.getItem(i)?.display
                    // A card with no display data ignores the tap.
                    if (display == null) {
                        return@setOnItemChildClickListener
                    }

                    intent13.putExtra("display_imgs", display)
                    startActivity(intent13)
                }
                view14.id == R.id.item_enterprise_card_tab_vr -> {

                    // A null or empty vrUrl ignores the tap. Otherwise the card's name and vrUrl
                    // go to the VR screen.
                    if (mAdapter2?.getItem(i)?.vrUrl.isNullOrEmpty()) {
                        return@setOnItemChildClickListener
                    }
                    val intent7 = Intent(context, VRDetailActivity::class.java)
                    intent7.putExtra("title", mAdapter2?.getItem(i)?.name)
                    intent7.putExtra("url", mAdapter2?.getItem(i)?.vrUrl)
                    startActivity(intent7)
                }

                view14.id == R.id.item_enterprise_card_tab_news -> {
                    // Positions 0 to 4 each open a fixed article id in a fixed circle, not taken
                    // from the card, and any other position does nothing. HAS_PUBLISH is a shared
                    // static field set to false before every launch.
                    if (i == 0) {
                        val intent5 = Intent(context, EnterpriseArticleDetailActivity::class.java)
                        EnterpriseArticleContent.HAS_PUBLISH = false
                        intent5.putExtra("articleId", "310175")
                        intent5.putExtra("circleId", "97")
                        startActivity(intent5)
                    } else if (i == 1) {
                        val intent4 = Intent(context, EnterpriseArticleDetailActivity::class.java)
                        EnterpriseArticleContent.HAS_PUBLISH = false
                        intent4.putExtra("articleId", "310176")
                        intent4.putExtra("circleId", "97")
                        startActivity(intent4)
                    } else if (i == 2) {
                        val intent3 = Intent(context, EnterpriseArticleDetailActivity::class.java)
                        EnterpriseArticleContent.HAS_PUBLISH = false
                        intent3.putExtra("articleId", "310177")
                        intent3.putExtra("circleId", "97")
                        startActivity(intent3)
                    } else if (i == 3) {
                        val intent2 = Intent(context, EnterpriseArticleDetailActivity::class.java)
                        EnterpriseArticleContent.HAS_PUBLISH = false
                        intent2.putExtra("articleId", "309811")
                        intent2.putExtra("circleId", "97")
                        startActivity(intent2)
                    } else if (i == 4) {
                        val intent2 = Intent(context, EnterpriseArticleDetailActivity::class.java)
                        EnterpriseArticleContent.HAS_PUBLISH = false
                        intent2.putExtra("articleId", "309813")
                        intent2.putExtra("circleId", "97")
                        startActivity(intent2)
                    }
                }
                view14.id == R.id.item_enterprise_card_tab_cloud_meeting -> {
                    // An installed app is launched the same way as in the clipboard branch.
                    // Otherwise a dialog that cannot be cancelled with Back offers to download it.
                    if (isAppInstalled(context!!, "com.chainhome.cloudmeeting")) {
                        val intent1 = context?.packageManager
                                ?.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                        val intent2 = Intent("android.intent.action.MAIN")
                        intent2.addCategory("android.intent.category.LAUNCHER")
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent2.component = intent1?.component
                        startActivity(intent2)
                    }else{
                        AlertDialog.Builder(context!!)
                                .setMessage("是否要安装联合力量云视频？")
                                .setCancelable(false)
                                .setPositiveButton("确定") { dialog, which ->
                                    dialog.dismiss()
                                    PermissionX.init(requireActivity())
                                            .permissions(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                            )
                                            .request { allGranted, grantedList, deniedList ->
                                                if (allGranted) {
                                                    // The download starts only when both storage
                                                    // permissions are granted. A denial ends without
                                                    // feedback.
                                                    installApk("http://download.example:8001/main.html")
                                                }
                                            }
                                }
                                .setNegativeButton("取消") { dialog, which ->
                                    dialog.dismiss()
                                }
                                .show()

                    }
                }
            }
        }

    }

    /**
     * Called from both request callbacks, so the refresh indicator stops on success and on
     * failure.
     */
    private fun completeRefresh() {
        ptrEnterprisePublish?.finishRefresh()
    }

    /**
     * Resumes installation after the unknown-sources screen. Below API 26 the request code alone
     * is enough; from API 26 the permission must now be granted. resultCode is not checked, and
     * file must still hold the path set by installApk(url).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context?.packageManager?.canRequestPackageInstalls() == true)) {
            installApk(file!!)
        }
    }
    /**
     * Returns true when getPackageInfo finds the package name passed as uri, and false when it
     * throws NameNotFoundException.
     */
    internal fun isAppInstalled(context: Context, uri: String): Boolean {
        val pm = context.packageManager
        var installed: Boolean
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }

        return installed
    }
    /**
     * Asks for six permissions and dials the card's number once all are granted. On any denial a
     * dialog's allow button calls this method again with the same position, so the request can
     * repeat until the user picks deny.
     */
    internal fun requestPermissions(position: Int) {
        PermissionX.init(requireActivity())
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                )
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        tell(position)
                    } else {
                        AlertDialog.Builder(context!!)
                                .setPositiveButton(R.string.button_allow) { dialog, which ->
                                    requestPermissions(position)
                                }
                                .setNegativeButton(R.string.button_deny) { dialog, which -> dialog.dismiss() }
                                .setCancelable(false)
                                .setMessage(resources.getString(R.string.permission_denied))
                                .show()
                    }
                }
    }

    private fun installApk(url : String) {
        // An existing cloud.apk is installed without downloading. Otherwise the download goes to
        // cloud.apk.part and is renamed only in onResponse, so a failed download leaves no file
        // under the final name for the existence check to accept.
        file = File(dir, "cloud.apk")
        if (file!!.exists()) {
            installApk(file!!)
        } else {
            val mProgressDialog = ProgressDialog(context)
            mProgressDialog.setProgress(0)//设置进度条的初始进度
            mProgressDialog.max = 100
            mProgressDialog.setTitle("正在下载")//设置ProgressDialog 标题
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)//设置ProgressDialog 样式（水平进度条）
            mProgressDialog.setCancelable(false)//设置是否可以通过点击Back键取消
            mProgressDialog.show()
            OkHttpUtils.get().url(url).build()
                    .execute(object : FileCallBack(dir.absolutePath, "cloud.apk.part") {
                        override fun inProgress(progress: Float, total: Long, id: Int) {
                            // progress is multiplied by 100 to fit the dialog's max of 100, so
                            // 0.42 shows as 42.
                            mProgressDialog.progress = (progress * 100).toInt()
                        }

                        override fun onError(call: Call, e: Exception, id: Int) {
                            // On failure the dialog closes and a toast is shown, and any .part
                            // file is left in dir.
                            mProgressDialog.dismiss()
                            Util.ShowToast(context, "错误！下载失败")
                        }

                        override fun onResponse(response: File, id: Int) {
                            mProgressDialog.dismiss()
                            // Moves the finished file to the cloud.apk path that the next call
                            // checks.
                            response.renameTo(file!!)

                            installApk(file!!)
                        }
                    })
        }
    }

    /**
     * 安装应用
     */
    private fun installApk(file: File) {
        // On API 26 and up, if this app may not install packages, it opens the unknown-sources
        // screen for this package and returns. onActivityResult then calls back here. From API 24
        // the APK is shared through FileProvider with a read grant, and older versions use a file
        // URI.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        /*android 7.0 起不能直接通过 file:// 访问文件*/if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val b = context!!.packageManager.canRequestPackageInstalls()
                if (!b) {
                    val packageURI = Uri.parse("package:" + context?.packageName)
                    //注意这个是8.0新API
                    val intent3 = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    startActivityForResult(intent3, INSTALL_PACKAGES_REQUEST_CODE)
                    return
                }
            }
            // The authority string has to match a FileProvider declared in the app manifest.
            val apkUri = FileProvider.getUriForFile(context!!, "com.valvaren.leader.qking.fileProvider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }

        startActivity(intent)
    }
    internal fun tell(position: Int) {
        // Builds a tel: URI from the card's supportPhone. ACTION_DIAL only fills in the dialer and
        // does not place the call.
        val number = "tel:" + mAdapter2?.getItem(position)?.supportPhone
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(number))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    companion object {

         /**
          * Attaches an empty arguments Bundle; nothing in this class reads it.
          */
         fun newInstance(): QyzxFragment {

            val args = Bundle()
            val fragment = QyzxFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
