/*
 * Shows one enterprise's card from the NewClubUnion passed in the "article" extra: its contact
 * fields and icon, plus a horizontal list of its goods fetched from the server. Buttons dial,
 * email, open related screens or launch an external meeting app, downloading and installing that
 * app's APK when it is missing. The "enterprises" list and "position" extras are only forwarded,
 * except that position also selects a fixed article. Installing goes from installApk(url) through
 * a cached or downloaded file to installApk(file), which may detour through the unknown-sources
 * settings screen; onActivityResult then retries using the shared file field.
 */
package com.valvaren.leader.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.adapter.ClubGoodAdapter
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.FileCallBack
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.LogUtil
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.permissionx.guolindev.PermissionX
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_enterprise_card.*

import okhttp3.Call

class EnterpriseCardActivity : BaseActivity() {
    /**
     * Created in initAdapter and filled by netClubPageGoods, so onCreate must call initAdapter
     * first; otherwise the safe calls in the response handler skip the update.
     */
    var mGoodAdapter: ClubGoodAdapter? = null
    private var rxPermissions: RxPermissions? = null

    /**
     * The "article" extra is required: casting a missing extra to this non-null type throws on
     * first access.
     */
    private val mArticle: NewClubUnion by lazy {
        intent?.getSerializableExtra("article") as NewClubUnion
    }
    /**
     * getIntExtra falls back to -1 when "position" is absent, and the value is null only when
     * there is no intent; -1 makes the news button do nothing.
     */
    private val mPosition: Int? by lazy {
        intent?.getIntExtra("position", -1)
    }

    /**
     * Required like "article"; it is only logged and passed on unchanged to EnterpriseActivity2.
     */
    val enterpriseList: ArrayList<NewClubUnion> by lazy { intent.getSerializableExtra("enterprises") as ArrayList<NewClubUnion>}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar
                .statusBarDarkFont(true)
                .init()
        setContentView(R.layout.activity_enterprise_card)
        // Reading the size forces the lazy list to load here, so a missing "enterprises" extra
        // fails when the screen opens, not on a later click.
        LogUtil.logE(enterpriseList.size.toString())
        item_name.text = mArticle.name
        item_desc.text = mArticle.industry
        item_location.text = "地址：" + mArticle.address
        item_phone.text = "电话：" + mArticle.supportPhone
        item_email.text = "邮箱：" + mArticle.email
        item_net.text = "网址：" + mArticle.website
        // The icon field holds a path appended to the server host; the same default image is
        // passed for both placeholder slots.
        GlideUtils.setRoundedCorner5Images(this, "http://203.0.113.1" + mArticle.icon, R.mipmap.display_default_img, R.mipmap.display_default_img, item_icon)
        initAdapter()
        netClubPageGoods()
        toolbar_back.setOnClickListener {
            finish()
        }
        enterprise_card_tell.setOnClickListener {
            tell()

        }
        enterprise_card_home.setOnClickListener {
            val intent = Intent(this, EnterpriseActivity2::class.java)
            intent.putExtra("enterprises", enterpriseList as Serializable)
            // The position is boxed and sent as "index", so the next screen can select the same
            // enterprise in the forwarded list.
            intent.putExtra("index", mPosition as Serializable)
            startActivity(intent)
        }
        enterprise_card_display.setOnClickListener {
            val intent = Intent(this, DisplayActivity::class.java)
            // Throws if the enterprise has no display data.
            intent.putExtra("display_imgs", mArticle.display!!)
            startActivity(intent)
        }
        enterprise_news3.setOnClickListener {
            // Each position picks one fixed article in circle "97": 0 opens 310175, 1 opens
            // 310176, 2 opens 310177, 3 opens 309811 and 4 opens 309813. -1, 5 or any other value
            // matches no branch, so nothing starts.
            if (mPosition == null || mPosition != -1) {
                if (mPosition == null || mPosition != 0) {
                    if (mPosition == null || mPosition != 1) {
                        if (mPosition == null || mPosition != 2) {
                            if (mPosition == null || mPosition != 3) {
                                if (mPosition != null && mPosition == 4) {
                                    val intent = Intent(this@EnterpriseCardActivity, EnterpriseArticleDetailActivity::class.java)
                                    // Clears the shared static flag before each article detail
                                    // screen is started.
                                    EnterpriseArticleContent.HAS_PUBLISH = false
                                    intent.putExtra("articleId", "309813")
                                    intent.putExtra("circleId", "97")
                                    startActivity(intent)
                                }
                            } else {
                                val intent = Intent(this@EnterpriseCardActivity, EnterpriseArticleDetailActivity::class.java)
                                EnterpriseArticleContent.HAS_PUBLISH = false
                                intent.putExtra("articleId", "309811")
                                intent.putExtra("circleId", "97")
                                startActivity(intent)
                            }
                        } else {
                            val intent = Intent(this@EnterpriseCardActivity, EnterpriseArticleDetailActivity::class.java)
                            EnterpriseArticleContent.HAS_PUBLISH = false
                            intent.putExtra("articleId", "310177")
                            intent.putExtra("circleId", "97")
                            startActivity(intent)
                        }
                    } else {
                        val intent = Intent(this@EnterpriseCardActivity, EnterpriseArticleDetailActivity::class.java)
                        EnterpriseArticleContent.HAS_PUBLISH = false
                        intent.putExtra("articleId", "310176")
                        intent.putExtra("circleId", "97")
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(this@EnterpriseCardActivity, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    intent.putExtra("articleId", "310175")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                }
            }
        }
        enterprise_card_email.setOnClickListener {
            // The address is already the recipient in the mailto URI; it is also added again as
            // CC.
            val uri = Uri.parse("mailto:${mArticle.email}")
            val email = mArticle.email
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra(Intent.EXTRA_CC, email)
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"))

        }
        enterprise_card_sp.setOnClickListener {
            // Checks installation by package lookup; when found, the app is started through its
            // launcher activity rather than the returned launch intent itself.
            if (isAppInstalled(this,"com.chainhome.cloudmeeting")){
                val launchIntentForPackage = packageManager?.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Copying only the component means the ACTION_MAIN/LAUNCHER intent built above
                // targets that app's entry activity, with this screen's NEW_TASK flag.
                intent.component = launchIntentForPackage?.component
                startActivity(intent)
            }else{
                // When missing, a non-cancelable dialog asks first; only the positive button
                // starts the download-and-install path.
                AlertDialog.Builder(this)
                        .setMessage("是否要安装联合力量云视频？")
                        .setCancelable(false)
                        .setPositiveButton("确定") { di, _ ->
                            di.dismiss()
                            installApk("http://download-host.example:8001/main.html")
                        }
                        .setNegativeButton("取消") { di, _ ->
                            di.dismiss()
                        }
                        .show()
            }

        }
        enterprise_card_btn.setOnClickListener {
            // Builds the detail page from a fresh Article with a fixed title, the enterprise's
            // name, icon, creation time and "want" text as content.
            EnterpriseArticleContent.HAS_PUBLISH = false
            val intent = Intent(this, EnterpriseArticleDetailActivity::class.java)
            val article = com.valvaren.leader.obj.Article().apply {
                mTitle = "企业名片"
                mAuthorIcon = mArticle.icon
                mAuthorNick = mArticle.companyName
                mDate = mArticle.createTime
                mContent = mArticle.want
                mDomainId = 11111
            }
            intent.putExtra("data", article)
            startActivity(intent)
        }
        enterprise_product.setOnClickListener {
            val intent = Intent(this, EnterpriseShopActivity::class.java)
            intent.putExtra("article", mArticle)
            startActivity(intent)
        }
    }

    private fun initAdapter() {
        mGoodAdapter = ClubGoodAdapter()
        // On click the clicked good is copied into an Article: the inner apply reads title, img,
        // name, detail and detailImage from the good. If getItem returns null, the Article keeps
        // its defaults.
        mGoodAdapter?.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, ReadActivity::class.java)
            // Static flag set before starting the reader so it applies to the new screen.
            ReadActivity.HIDE_AD = 1
            val article = com.valvaren.leader.obj.Article().apply {
                mGoodAdapter?.getItem(position)?.apply {
                    mTitle = title
                    mAuthorIcon = img
                    mAuthorNick = name
                    // A fixed date value is used instead of anything from the good.
                    mDate = 1518019200000
                    mContent = detail
                    mImg = detailImage
                    mDomainId = 11113
                    clubId = mArticle.id
                }
            }
            intent.putExtra("data", article)
            startActivity(intent)
        }
        val manager = LinearLayoutManager(this)
        // Goods scroll sideways inside the vertical page.
        manager.orientation = LinearLayoutManager.HORIZONTAL
        enterprise_card_shop.layoutManager = manager
        enterprise_card_shop.adapter = mGoodAdapter
    }

    private fun netClubPageGoods() {
        if (mArticle == null) return
        // Asks for goods of this club by its id, with a fixed source value of "1".
        OkHttpUtils.get().url("http://203.0.113.2:8001/newunionclub/goods")
                .addParams("source", "1")
                .addParams("clubId", mArticle.id)
                .build()
                .execute(object : com.valvaren.leader.http.callback.StringCallback() {
                    // Failures are ignored; the list and its title keep whatever visibility the
                    // layout gives them.
                    override fun onError(call: Call, e: Exception, id: Int) {
                    }

                    override fun onResponse(response: String, id: Int) {
                        // The TypeReference keeps the generic type, so fastjson parses data as a
                        // list of NewClubGood rather than untyped JSON.
                        val result = JSON.parseObject<com.valvaren.leader.model.bean.NetResult<List<NewClubGood>>>(response, object : TypeReference<NetResult<List<NewClubGood>>>() {
                        })
                        val data = result.data
                        // A null or empty list hides both the list and its title, so no empty shop
                        // section is shown.
                        if (data!=null && data.isNotEmpty()){
                            enterprise_card_shop.visibility = View.VISIBLE
                            enterprise_card_shop_title.visibility = View.VISIBLE
                            mGoodAdapter?.setNewInstance(data as MutableList<NewClubGood>?)
                            // Marks loading as finished so the adapter does not ask for further
                            // pages.
                            mGoodAdapter?.loadMoreModule?.loadMoreEnd(true)
                            mGoodAdapter?.notifyDataSetChanged()
                            // 300 ms after the list is filled the page is scrolled back to the
                            // top, so adding the list does not leave the screen scrolled away from
                            // the header.
                            enterprise_card_scroll.postDelayed({
                                enterprise_card_scroll.scrollTo(0,0)
                            },300)
                        }else{
                            enterprise_card_shop.visibility = View.GONE
                            enterprise_card_shop_title.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * All permissions granted leads straight to dialing; on any denial a non-cancelable dialog
     * either asks again by calling this method recursively or closes the screen.
     */
    fun requestPermissions() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        tell()
                    } else {
                        androidx.appcompat.app.AlertDialog.Builder(this)
                                .setPositiveButton(R.string.button_allow) { _, _ -> requestPermissions() }
                                .setNegativeButton(R.string.button_deny) { _, _ -> finish() }
                                .setCancelable(false)
                                .setMessage(resources.getString(R.string.permission_denied)).show()
                    }
                }

    }

    fun tell() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mArticle.supportPhone}"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onDestroy() {
        if (mImmersionBar != null) {
            mImmersionBar.destroy()
        }
        super.onDestroy()
    }

    /**
     * 改变皮肤无作用
     */
    override fun changeSkin() {
    }

    /**
     * Downloads land in a fixed public folder, so the APK stays cached across visits.
     */
    private val dir: File by lazy { Environment.getExternalStoragePublicDirectory("DomainLeader/apk") }
    /**
     * Shared by both installApk overloads and onActivityResult; installApk(url) must set it before
     * the settings round trip returns.
     */
    var file: File? = null
    /**
     * Matched in onActivityResult to resume installing after the unknown-sources screen.
     */
    private val INSTALL_PACKAGES_REQUEST_CODE = 201
    private fun installApk(url: String) {
        file = File(dir,"cloud.apk")
        // An existing cloud.apk is installed directly with no new download.
        if (file!!.exists()){
            installApk(file!!)
        }else{
            val progress = ProgressDialog(this)
            progress.setProgress(0)
            progress.max = 100
            progress.setTitle("正在下载")
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progress.setCancelable(false)
            progress.show()
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(object : FileCallBack(dir.absolutePath, "cloud.apk.part") {
                        override fun onError(failedCall: Call, e: Exception, i: Int) {
                            progress.dismiss()
                            Util.ShowToast(this@EnterpriseCardActivity, "错误！下载失败")
                        }

                        override fun inProgress(progresss: Float, total: Long, i: Int) {
                            // With max 100 the fraction is scaled, so a progress of 0.42 shows 42.
                            progress.progress = (progresss * 100).toInt()
                        }

                        override fun onResponse(response: File, i: Int) {
                            progress.dismiss()
                            response.renameTo(file!!)
                            installApk(file!!)
                        }
                    })
        }
    }
    private fun installApk(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 the app needs the per-app unknown-sources permission; without
                // it the settings screen opens and this call returns, leaving onActivityResult to
                // try again.
                val haveInstallPermission = packageManager?.canRequestPackageInstalls()!!
                if (!haveInstallPermission) {//没有赋予APP安装未知来源跳转的权限
                    //请求安装未知应用来源的权限
                    val packageURI = Uri.parse("package:$packageName")
                    startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), INSTALL_PACKAGES_REQUEST_CODE)
                    return
                }
            }
            // The authority must match the FileProvider declared for this app, or getUriForFile
            // throws.
            val contentUri = FileProvider.getUriForFile(this, "com.valvaren.leader.qking.fileProvider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        startActivity(intent)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retries only when the install permission is now granted, or below Android 8.0, and the
        // result is for this request; if the user refused, nothing happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()) {
            if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
                installApk(file!!)
            }
        }
    }
    /**
     * The parameter holds a package name; a NameNotFoundException from the lookup is the only
     * thing that turns the result to false.
     */
    fun isAppInstalled(context: Context, uri: String): Boolean {
        val pm = context.packageManager
        var installed = true
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }
        return installed
    }
}
