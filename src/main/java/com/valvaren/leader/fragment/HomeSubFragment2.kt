/*
 * Shows a pull-to-refresh list of club cards loaded from a server endpoint, with a clickable
 * header whose banner image is loaded separately. A cached copy of the list response is rendered
 * first, and then the network result replaces it and overwrites the cache. Each card's tabs are
 * dispatched by view id to actions such as opening detail screens, dialing, emailing, sharing,
 * launching other apps, or downloading and installing an APK. The APK path runs through
 * installApk(url), then installApk(File), and possibly the unknown-sources settings screen,
 * resuming in onActivityResult through the shared file field. newClubUnionList is shared by the
 * parser, setData and the click handlers, and the companion flag isJoinWelfare lets other screens
 * trigger a reload on resume.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.google.gson.reflect.TypeToken
import com.valvaren.leader.activity.DisplayActivity
import com.valvaren.leader.activity.EnterpriseActivity2
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.EnterpriseShopActivity
import com.valvaren.leader.activity.MapViewZoomActivity
import com.valvaren.leader.activity.QhWelfareActivity
import com.valvaren.leader.activity.VRDetailActivity
import com.valvaren.leader.adapter.AdapterEnterpriseCenterCard
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.FileCallBack
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.BannerModel
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.GsonProvider
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.permissionx.guolindev.PermissionX
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Fragment whose layout comes from getLayoutId; initView wires the views, and the network
 * callbacks fill the adapter later.
 */
class HomeSubFragment2 : BaseFrag() {

    /**
     * Target path of the downloaded APK, assigned at the start of installApk(url);
     * onActivityResult reads it again, and that request code is only issued from installApk(File),
     * which runs after this is set.
     */
    var file: File? = null
    private var rcvPublish: RecyclerView? = null
    private var ptrEnterprisePublish: SmartRefreshLayout? = null
    private var mAdapter2: AdapterEnterpriseCenterCard? = null
    /**
     * Not reassigned in this class, so setData always receives 0 here.
     */
    private var totalCount: Int = 0
    /**
     * Grows by the size passed to setData on every update; it is not reset on refresh.
     */
    private var mCurrentPage: Int = 0
    /**
     * Resolved lazily on first use; both the finished cloud.apk and the in-progress cloud.apk.part
     * live in this folder.
     */
    private val dir: File by lazy { Environment.getExternalStoragePublicDirectory("DomainLeader/apk") }
    /**
     * Passed to startActivityForResult for the unknown-sources settings screen and matched in
     * onActivityResult to resume the install.
     */
    private val INSTALL_PACKAGES_REQUEST_CODE = 201
    private val mRxPermissions by lazy { RxPermissions(activity!!) }
    /**
     * Replaced on every parse; item and tab clicks pass this whole list to EnterpriseActivity2
     * along with the clicked index.
     */
    var newClubUnionList: ArrayList<NewClubUnion>? = null
    var bannerImageView: ImageView? = null
    companion object {
        /**
         * When another screen sets this to true, the next onResume clears it and reloads the list
         * once.
         */
        var isJoinWelfare = false
        /**
         * Holds the score of the first club that remains after each parse; it is left unchanged
         * when the list is empty.
         */
        var mCurrentScore = 0
        /**
         * Builds the fragment with an empty arguments Bundle.
         */
        fun newInstance(): HomeSubFragment2 {
            val fragment = HomeSubFragment2()
            val args = Bundle()

            fragment.arguments = args
            return fragment

        }
    }

    /**
     * The order matters: views are looked up first, initAdapter needs rcvPublish to inflate the
     * header, netBanner needs the bannerImageView created by the header, and only then is the list
     * loaded.
     */
    override fun initView(v: View?, savedInstanceState: Bundle?) {
        rcvPublish = v?.findViewById(R.id.common_rcv)
        ptrEnterprisePublish = v?.findViewById(R.id.common_refresh)
        // A pull-to-refresh simply refetches the list; both network callbacks end the refresh
        // animation through completeRefresh.
        ptrEnterprisePublish?.setOnRefreshListener { netArticles() }
        initAdapter()
        netBanner()
        netArticles()
    }

    private fun completeRefresh() {
        ptrEnterprisePublish?.finishRefresh()
    }

    /**
     * Renders from cache, then from the network. The URL is the cache key for both reading and
     * writing, so the cached response is whatever the last successful fetch returned.
     */
    private fun netArticles() {
        val localData = Util.readObjectFile("http://203.0.113.10:8001/newunionclub/list")
        // If nothing is cached, for example on first launch, the list stays empty until the
        // request returns.
        if (localData != null) {
            updateClubList(localData.toString())
        }
        val builder = OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/list")
        // The Cookie header is only attached when a session cookie exists, so an anonymous request
        // is still sent.
        if (!Http.mCookie.isNullOrEmpty())
            builder.addHeader("Cookie", Http.mCookie)
        builder
                .build()
                .execute(object : StringCallback() {
                    // On failure only the refresh spinner stops, and any list already rendered
                    // from the cache stays on screen.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        completeRefresh()
                    }

                    override fun onResponse(response: String, id: Int) {
                        completeRefresh()
                        // The cache is written before parsing, so the next launch replays exactly
                        // this response text.
                        Util.saveFile(response, "http://203.0.113.10:8001/newunionclub/list")
                        updateClubList(response)
                    }
                })
    }

    /**
     * Parses a response in the NetResult wrapper. The anonymous TypeReference keeps the generic
     * ArrayList<NewClubUnion> type for fastjson, and result!! requires the text to parse to a
     * non-null object.
     */
    private fun updateClubList(response: String) {
        val result: NetResult<ArrayList<NewClubUnion>>? = JSON.parseObject(
                response,
                object : TypeReference<NetResult<ArrayList<NewClubUnion>>>() {} as TypeReference<NetResult<ArrayList<NewClubUnion>>>
        )
        newClubUnionList = result!!.data
        // The size check skips empty or null data. Otherwise the last club is dropped, so for
        // example five clubs from the server become four cards, and the displayed count shows
        // four.
        if (newClubUnionList != null && newClubUnionList!!.size > 0) {
            // 去掉列表中的最后一个俱乐部
            newClubUnionList?.removeAt(newClubUnionList!!.size - 1)
        }

        newClubUnionList?.firstOrNull()?.let { mCurrentScore = it.score }
        // The argument is totalCount, which is 0, and setData uses it to decide the load-more
        // state.
        setData(totalCount)
    }

    override fun onResume() {
        super.onResume()
        // The flag is checked and cleared in one place, so several settings of it before a resume
        // still cause only one reload.
        if (isJoinWelfare) {
            isJoinWelfare = false
            netArticles()
        }
    }

    /**
     * The header is added before the adapter is attached, so it takes adapter position 0, ahead of
     * the first card.
     */
    private fun initAdapter() {
        mAdapter2 = AdapterEnterpriseCenterCard()
        val layoutManager = LinearLayoutManager(context)
        rcvPublish?.layoutManager = layoutManager
        mAdapter2?.addHeaderView(getHeaderView())
        rcvPublish?.adapter = mAdapter2
        // A tap on the card body opens EnterpriseActivity2 with the full list and the clicked
        // position.
        mAdapter2?.setOnItemClickListener { adapter, _, position ->
            val intent = Intent(context, EnterpriseActivity2::class.java)
            intent.putExtra("enterprises", newClubUnionList as Serializable?)
            intent.putExtra("index", position)
            activity?.startActivity(intent)
        }
        // Every clickable child of a card comes through here and is told apart by its view id.
        // article can be null, and most branches guard that with id comparisons.
        mAdapter2?.setOnItemChildClickListener { _, view, position ->
            val article: NewClubUnion? = mAdapter2?.getItem(position)
            if (view.id == R.id.item_enterprise_card_tab_home) {
                val intent = Intent(context, EnterpriseActivity2::class.java)
                intent.putExtra("enterprises", newClubUnionList as Serializable?)
                intent.putExtra("index", position)
                activity?.startActivity(intent)
            } else if (view.id == R.id.item_enterprise_card_tab_tel) {
                requestPermissions(position)
            } else if (view.id == R.id.item_enterprise_card_tab_wechat) {
                // Copies a fixed text to the clipboard and shows a toast, then starts WeChat by
                // copying the component from its launch intent onto a fresh launcher intent.
                val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("Label", "13000000000")
                clipboardManager.primaryClip = clipData
                Util.ShowToast(requireContext(), "已为您成功复制微信号")

                val packageManager = requireContext().packageManager
                val launchIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
                //通过Action和Category找到WeChat主页面
                var intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = launchIntent?.component
                startActivity(intent)
            } else if (view.id == R.id.item_enterprise_card_tab_product) {
                // Only clubs "12" and "13" open the shop; for any other id the tap is ignored.
                if (!("12" == article?.id || "13" == article?.id))
                    return@setOnItemChildClickListener
                val intent = Intent(context, EnterpriseShopActivity::class.java)
                intent.putExtra("article", article as Serializable)
                startActivity(intent)
            } else if (view.id == R.id.item_enterprise_card_tab_email) {
                // Builds a mailto URI for the club address, also puts that address in CC, and lets
                // the user choose the mail app.
                val uri = Uri.parse("mailto:" + article?.email)
                val email = article?.email
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                intent.putExtra(Intent.EXTRA_CC, email) // 抄送人
                startActivity(Intent.createChooser(intent, "请选择邮件类应用"))
            } else if (view.id == R.id.item_enterprise_card_tab_display) {
                val intent = Intent(context, DisplayActivity::class.java)
                val imgs = article?.display
                // The club's display value must be non-null here, because !! throws otherwise.
                intent.putExtra("display_imgs", imgs!!)
                startActivity(intent)
            } else if (view.id == R.id.item_enterprise_card_tab_vr) {
                // The VR tab does nothing when vrUrl is null or empty.
                if (article?.vrUrl.isNullOrEmpty())
                    return@setOnItemChildClickListener
                val intent = Intent(context, VRDetailActivity::class.java)
                intent.putExtra("title", article?.name)
                intent.putExtra("url", article?.vrUrl)
                startActivity(intent)
            } else if (view.id == R.id.item_enterprise_card_tab_news) {
                // News is chosen by card position, not by club id. Positions 0 to 4 each map to a
                // fixed article in circle "97", and positions 5 and up do nothing. HAS_PUBLISH is
                // reset before each launch.
                if (position == 0) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "310175")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                } else if (position == 1) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "310176")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                } else if (position == 2) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "310177")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                } else if (position == 3) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "309811")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                } else if (position == 4) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "309813")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                }
            } else if (view.id == R.id.item_enterprise_card_tab_cloud_meeting) {
                // If the package is found, it is launched through its launcher component.
                // Otherwise the user confirms, the storage permissions are requested, and only
                // when all are granted does the download and install start. A denial ends the flow
                // silently.
                val isInstallCloudVideo = isAppInstalled(context!!, "com.chainhome.cloudmeeting")
                if (isInstallCloudVideo) {
                    val packageManager = context?.packageManager
                    val launchIntent = packageManager?.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                    //通过Action和Category找到云视频主页面
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.component = launchIntent?.component
                    startActivity(intent)
                } else {
                    AlertDialog.Builder(context!!)
                            .setMessage("是否要安装联合力量云视频？")
                            .setCancelable(false)
                            .setPositiveButton("确定") { d, _ ->
                                d.dismiss()

                                PermissionX.init(requireActivity())
                                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .request { allGranted, _, _ ->
                                            if (allGranted) {
                                                installApk("http://cloudapp.example:8001/main.html")
                                            }
                                        }
                            }
                            .setNegativeButton("取消") { d, _ -> d.dismiss() }.show()
                }
            } else if (view.id == R.id.item_enterprise_card_tab_position) {
                val intent = Intent()
                // Only the latitude is passed, under the key "location".
                intent.putExtra("location", article?.latitude)
                intent.setClass(requireContext(), MapViewZoomActivity::class.java)
                startActivity(intent)
            } else if (view.id == R.id.item_enterprise_card_tab_after_sale) {
                // After-sale info maps club ids "12" to "16" onto two fixed articles in circle
                // "0": "12", "15" and "16" share one article, "13" and "14" share the other, and
                // other ids do nothing.
                if ("12" == article?.id) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "305370")
                    intent.putExtra("circleId", "0")
                    startActivity(intent)
                } else if ("13" == article?.id) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "305569")
                    intent.putExtra("circleId", "0")
                    startActivity(intent)
                } else if ("14" == article?.id) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "305569")
                    intent.putExtra("circleId", "0")
                    startActivity(intent)
                } else if ("15" == article?.id) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "305370")
                    intent.putExtra("circleId", "0")
                    startActivity(intent)
                } else if ("16" == article?.id) {
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "305370")
                    intent.putExtra("circleId", "0")
                    startActivity(intent)
                }
            } else if (view.id == R.id.item_enterprise_card_tab_website) {
                if (article?.website.isNullOrEmpty())
                    return@setOnItemChildClickListener
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(if (article?.website!!.startsWith("http")) article?.website else "http://" + article?.website)
                startActivity(intent)
            } else if (view.id == R.id.item_enterprise_card_tab_welfare_service) {
                // Welfare service and the enjoy tab below open the same screen, and only for club
                // "12".
                if ("12" == article?.id) {
                    val intent = Intent(context, QhWelfareActivity::class.java)
                    intent.putExtra("article", article as Serializable)
                    startActivity(intent)
                }
            } else if (view.id == R.id.item_enterprise_card_tab_point) {

            } else if (view.id == R.id.item_enterprise_card_tab_join) {
                // Joining is only offered for club "12" and is skipped if it already joined;
                // addWelfare must be non-null because of !!.
                if ("12" == article?.id) {
                    if (!article?.addWelfare!!)
                        netAddWelfare()
                }
            } else if (view.id == R.id.item_enterprise_card_tab_enjoy) {
                if ("12" == article?.id) {
                    val intent = Intent(context, QhWelfareActivity::class.java)
                    intent.putExtra("article", article as Serializable)
                    startActivity(intent)
                }
            } else if (view.id == R.id.header_enterprise_center_share) {
                // Each club id "12" to "17" maps to a fixed article in circle "1648"; "17" reuses
                // the article of "12", and other ids share nothing.
                if ("12" == article?.id) {
                    share(article, "312375", "1648")
                } else if ("13" == article?.id) {
                    share(article, "312376", "1648")
                } else if ("14" == article?.id) {
                    share(article, "312377", "1648")
                } else if ("15" == article?.id) {
                    share(article, "312378", "1648")
                } else if ("16" == article?.id) {
                    share(article, "312379", "1648")
                } else if ("17" == article?.id) {
                    share(article, "312375", "1648")
                }
            }
        }
    }

    /**
     * Builds a web link from the article and circle ids and uses the club name and brief as the
     * title and description. The share board is narrowed only for three exact install
     * combinations; for example, with WeChat and Moments installed but neither QQ nor QZone, it
     * shows just those two. Any other combination keeps the default list.
     */
    fun share(item: NewClubUnion?, articleId: String?, circleId: String?) {
        val web = UMWeb("http://www.share.example/cms/app/article?articleId=" + articleId + "&circleId=" + circleId)
        web.title = item?.name
        web.description = item?.brief
        val config = ShareBoardConfig()
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM)
        config.setCancelButtonVisibility(false)
        config.setIndicatorVisibility(false)
        val wx: Boolean = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN)
        val circle: Boolean = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)
        val qq: Boolean = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)
        val zone: Boolean = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QZONE)
        val shareAction = ShareAction(activity).withMedia(web)
        if (wx && circle && !qq && !zone) {
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
        } else if (!wx && !circle && qq && !zone) {
            shareAction.setDisplayList(SHARE_MEDIA.QQ)
        } else if (!wx && !circle && !qq && zone) {
            shareAction.setDisplayList(SHARE_MEDIA.QZONE)
        }
        // The listener ignores every share outcome, so nothing changes after sharing.
        shareAction.setCallback(mShareListener).open(config) // 弹出分享窗口
    }

    /**
     * 俱乐部 12 申请加入福利
     */
    fun netAddWelfare() {
        OkHttpUtils.post().url("http://203.0.113.10:8001/newunionclub/welfare/add").addParams("clubId", "12").build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String, id: Int) {
                        val result = JSON.parseObject(response, NetResult::class.java)
                        // A non-zero error code shows the server's message and leaves the card
                        // unchanged.
                        if (result.error != 0) {
                            Util.ShowToast(context, result.message)
                            return
                        }
                        mAdapter2?.data!![0].addWelfare = true
                        mAdapter2?.notifyItemChanged(1)
                    }

                    override fun onError(call: Call, e: Exception, id: Int) {
                        Util.ShowToast(context, "加入失败，请稍后重试")
                    }
                })
    }

    /**
     * The header is inflated against the recycler's parent only for layout parameters and is not
     * attached to it. The banner starts hidden until netBanner finds an image, and a tap anywhere
     * on the header opens a fixed article.
     */
    private fun getHeaderView(): View {
        val inflater = LayoutInflater.from(context)
        // The cast throws if rcvPublish was not found or has no parent, so initView must have
        // located the recycler first.
        val parent = rcvPublish?.parent as ViewGroup
        val headView = inflater.inflate(R.layout.header_enterprise_center, parent, false)
        bannerImageView = headView.findViewById(R.id.header_enterprise_center_banner)
        bannerImageView?.visibility = View.GONE
        headView.setOnClickListener {
            val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("articleId", "306069")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        return headView

    }

    /**
     * Reuses cloud.apk when it already exists. Otherwise it downloads under a .part name and
     * renames the file only on success, so an interrupted download never passes this exists check.
     */
    private fun installApk(url: String) {
        file = File(dir, "cloud.apk")
        if (file!!.exists()) {
            installApk(file!!)
        } else {
            // The progress dialog cannot be cancelled and stays until the download succeeds or
            // fails.
            val dialog = ProgressDialog(context)
            dialog.progress = 0
            dialog.max = 100
            dialog.setTitle("正在下载")
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            dialog.setCancelable(false)
            dialog.show()
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(object : FileCallBack(dir.absolutePath, "cloud.apk.part") {
                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            dialog.dismiss()
                            Util.ShowToast(context, "错误！下载失败")
                        }

                        override fun onResponse(response: File?, id: Int) {
                            dialog.dismiss()
                            // After the rename, the file field points at the finished APK, which
                            // both install calls rely on.
                            response?.renameTo(file!!)
                            installApk(file!!)
                        }

                        override fun inProgress(progress: Float, total: Long, id: Int) {
                            // progress is a fraction from 0 to 1, so 0.375 shows as 37 percent
                            // after truncation.
                            dialog.progress = (progress * 100).toInt()
                        }
                    })
        }
    }


    /**
     * On API 26 and up without permission to install unknown apps, it opens that settings page and
     * returns, and onActivityResult resumes later. On API 24 and up a FileProvider content URI
     * with a read grant is used, because file URIs cannot be handed to other apps there. Below 24
     * the raw file URI is used.
     */
    private fun installApk(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //大于等于24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //大于等于26
                val b = context?.packageManager?.canRequestPackageInstalls()
                if (!b!!) {
                    startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context?.packageName)), INSTALL_PACKAGES_REQUEST_CODE)
                    return

                }
            }
            // The authority string must match the provider declared for this app, or getUriForFile
            // throws.
            val contentUri = FileProvider.getUriForFile(context!!, "com.valvaren.leader.qking.fileProvider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val type = "application/vnd.android.package-archive"
            intent.setDataAndType(contentUri, type)
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retries the install only for this request code, and only when installs are allowed now;
        // if the user left the permission off, nothing happens until they tap again.
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context?.packageManager?.canRequestPackageInstalls() == true)) {
            installApk(file!!)
        }
    }

    /**
     * The uri argument is used as a package name. getPackageInfo throws NameNotFoundException when
     * that package is absent, which maps to false.
     */
    fun isAppInstalled(context: Context, uri: String): Boolean {
        val pm = context.packageManager
        var installed = false
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }
        return installed
    }

    //Android 6.0以上要动态申请权限
    fun requestPermissions(position: Int) {
        PermissionX.init(requireActivity())
                .permissions(Manifest.permission.CALL_PHONE)
                .request { allGranted, _, _ ->
                    if (allGranted)
                        tell(position)
                    else
                        AlertDialog.Builder(context!!)
                                .setPositiveButton(R.string.button_allow) { _, _ ->
                                    requestPermissions(position)
                                }
                                .setNegativeButton(R.string.button_deny) { dialog, _ -> dialog.dismiss() }
                                .setCancelable(false)
                                .setMessage(resources.getString(R.string.permission_denied))
                                .show()
                }
    }

    /**
     * Looks up the card at the same position again and opens the dialer with its supportPhone
     * already filled in.
     */
    fun tell(position: Int) {
        val article: NewClubUnion? = mAdapter2?.getItem(position)
        val uri = Uri.parse("tel:" + article?.supportPhone)
        val intent = Intent(Intent.ACTION_DIAL, uri).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK

        }
        startActivity(intent)
    }

    /**
     * Does nothing while the list is null. Otherwise it shows the list size in the counter,
     * replaces the adapter data and sets the load-more state: a size below mPageSize (4) ends
     * loading more, so the value 0 passed here always takes that branch.
     */
    private fun setData(size: Int) {
        if (newClubUnionList == null)
            return
        view?.findViewById<TextView>(R.id.enterprise_num)?.text = newClubUnionList?.size.toString()
        mCurrentPage += size
        mAdapter2?.setNewData(newClubUnionList)
        if (size < mPageSize)
            mAdapter2?.loadMoreModule?.loadMoreEnd(true)
        else
            mAdapter2?.loadMoreModule?.loadMoreComplete()
        // Redraws every row after setNewData.
        mAdapter2?.notifyDataSetChanged()
    }

    /**
     * Fetches banners and shows only the first image, prefixed with the image host. An empty list
     * or a failed request leaves the banner hidden, and a response without a "data" field makes
     * getString throw a JSONException.
     */
    private fun netBanner() {
        val builder = OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/banner")
        if (!Http.mCookie.isNullOrEmpty()) {
            builder.addHeader("Cookie", Http.mCookie)
        }
        builder
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String, id: Int) {
                        val obj = JSONObject(response)
                        val listType = object : TypeToken<List<BannerModel>>() {}.type
                        val bannerList = GsonProvider.fromJson<List<BannerModel>>(obj.getString("data"), listType)
                        // The visibility change and the image load both depend on bannerImageView,
                        // which getHeaderView created earlier in initView.
                        if (bannerList != null && bannerList.isNotEmpty()) {
                            bannerImageView?.visibility = View.VISIBLE
                            if (bannerImageView != null) {
                                GlideUtils.setRectImage(context, "http://203.0.113.11" + bannerList[0].bannerImage, R.drawable.default_shop_pic, R.drawable.default_shop_pic, bannerImageView)
                            }
                        }

                    }

                    override fun onError(call: Call, e: Exception, id: Int) {

                    }
                })
    }

    /**
     * Share callbacks are accepted but nothing is done on start, result, error or cancel.
     */
    private val mShareListener = object : UMShareListener {
        override fun onCancel(arg0: SHARE_MEDIA) {

        }

        override fun onError(arg0: SHARE_MEDIA, arg1: Throwable) {

        }

        override fun onResult(arg0: SHARE_MEDIA) {

        }

        override fun onStart(arg0: SHARE_MEDIA) {

        }
    }

    /**
     * Page-size threshold used by setData to decide between ending and completing load more.
     */
    private val mPageSize = 4
    var mArts = LinkedList<Article>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msgEvent: MsgEvent) {

    }

    /**
     * The layout returned here must contain common_rcv and common_refresh, which initView looks
     * up.
     */
    override fun getLayoutId(): Int = R.layout.fragment_hyzx
}
