/*
 * Builds a service page fragment whose sections are filled by four requests that initView starts:
 * a service-area record, a union list, the shopping cart and a goods list. The area, union and
 * goods loaders first render any body cached on disk under the request URL. They then fetch, save
 * the new body under the same key and render again, so cached content shows before the network
 * answers. Click handlers share state: the last entry of newClubList drives the enterprise card
 * buttons. mArticleTitle must be set before mInputDialog is shown, because netArticleInterest
 * submits it.
 */
package com.valvaren.leader.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.valvaren.leader.activity.DisplayActivity
import com.valvaren.leader.activity.EnterpriseActivity2
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.EnterpriseProductDetailActivity
import com.valvaren.leader.activity.EnterpriseShopActivity
import com.valvaren.leader.activity.HnwfwShopActivity
import com.valvaren.leader.activity.VRDetailActivity
import com.valvaren.leader.adapter.ClubShopAdapter
import com.valvaren.leader.adapter.HomeSubAdapter1
import com.valvaren.leader.adapter.TranslateAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.ext.installApk
import com.valvaren.leader.ext.requestPermissions
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.views.dialog.InputPop
import com.permissionx.guolindev.PermissionX
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig
import kotlinx.android.synthetic.main.fragment_service_sub.*
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class ServiceSubFragment : BaseFrag(){

    private var mDomainId: String? = null
    private var mAdapter: HomeSubAdapter1? = null
    /**
     * Backs the two-column goods grid; updatePrd replaces its whole contents on every cached or
     * network response.
     */
    private var mGoodAdapter: ClubShopAdapter? = null
    /**
     * Backs the horizontal translator strip, whose items come from translateImage split on commas
     * in updateUI.
     */
    private var mTranslateAdapter: TranslateAdapter? = null

    /**
     * Created on first use, after the fragment exists; the tel card button hands it to the
     * requestPermissions extension.
     */
    private val mRxPermissions: RxPermissions by lazy { RxPermissions(this@ServiceSubFragment) }
    /**
     * Request code that onActivityResult matches to resume an APK install once install permission
     * may have been granted.
     */
    private val INSTALL_PACKAGES_REQUEST_CODE = 201
    /**
     * updateClub replaces this list with parsed data; card handlers treat its last entry as the
     * current enterprise and return early while it is empty.
     */
    private var newClubList: ArrayList<NewClubUnion> = ArrayList()

    companion object {
        // Stores domainId in the arguments bundle so it survives fragment recreation; initView
        // reads it back under the same key.
        fun newInstance(domainId: String?): ServiceSubFragment {
            val args = Bundle()
            args.putString("domainId", domainId)
            val fragment = ServiceSubFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_sub
    }

    /**
     * 初始化
     *
     * @param view
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        arguments?.let { mDomainId = it.getString("domainId") }
        // Adapters and layout managers are attached before the loads start, because cached bodies
        // are rendered synchronously inside netGetData and getProduct, which call into these
        // adapters.
        initAdapter()
        initTranslateAdapter()
        netGetData()
        netClubList()
        gGetShoppingCart()
        getProduct()
        // Listeners are attached last; handlers that depend on newClubList simply return until a
        // cache read or a response fills it.
        initListener()
    }

    /**
     * Most handlers open the article detail screen with a fixed article id and circle id; each one
     * clears the static EnterpriseArticleContent.HAS_PUBLISH flag first.
     */
    private fun initListener() {
        tv_jj.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            // The static flag is reset before every start, so the detail screen always opens with
            // it false, whatever set it earlier.
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "312296")
            inte.putExtra("circleId","1648")
            startActivity(inte)
        }
        tv_dl.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "312297")
            inte.putExtra("circleId","1648")
            startActivity(inte)
        }
        tv_rw.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "312298")
            inte.putExtra("circleId","1648")
            startActivity(inte)
        }
        tv_cy.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "312299")
            inte.putExtra("circleId","1648")
            startActivity(inte)
        }
        tv_jd.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "312300")
            inte.putExtra("circleId","1648")
            startActivity(inte)
        }
        service_banner.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "312295")
            inte.putExtra("circleId","1648")
            startActivity(inte)
        }
        btn_share.setOnClickListener {
            // The link uses a fixed article id and circle id, while the title and description come
            // from the last union entry.
            if (newClubList.isEmpty()) return@setOnClickListener
            share(newClubList[newClubList.size - 1], "312582","1648")
        }
        ll_vr_prd.setOnClickListener {
            val vrIntent = Intent(context, VRDetailActivity::class.java)
            vrIntent.putExtra("title", "佳能EOS R单反")
            vrIntent.putExtra("url", "http://vr.example/e/product/28590")
            activity?.startActivity(vrIntent)
        }
        ll_rbdl.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "312301")
            inte.putExtra("circleId","1648")
            startActivity(inte)
        }
        ll_video_service.setOnClickListener {
            // When the external package is installed, its launcher activity is started in a new
            // task; otherwise a dialog offers to install it.
            if (isAppInstalled(activity!!, "com.chainhome.cloudmeeting")) {
                val packageManage = activity?.packageManager
                val packageInfo = packageManage?.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                val mIntent = Intent(Intent.ACTION_MAIN)
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The component is taken from the package's launch intent; if that intent is null,
                // the component stays null.
                mIntent.component = packageInfo?.component
                startActivity(mIntent)
            }else{
                // The dialog is not cancelable, so the user must choose confirm or cancel.
                AlertDialog.Builder(context!!)
                    .setMessage("是否要安装联合力量云视频？")
                    .setCancelable(false)
                    .setPositiveButton("确定"){dialog, which ->
                        dialog.dismiss()
                        // Storage permissions are requested first; installApk runs only when every
                        // requested permission is granted, and a denial does nothing.
                        PermissionX.init(requireActivity())
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .request{allGranted, grantedList, deniedLis->
                                if (allGranted) {
                                    val downloadUrl = "http://download.example:8001/main.html"
                                    installApk(downloadUrl, activity!!)
                                }
                            }
                    }.setNegativeButton("取消"){ dialog, which ->
                        dialog.dismiss()
                    }.show()
            }
        }
        ll_card_tab_home.setOnClickListener {
            if (newClubList.isEmpty()) return@setOnClickListener
            // Passes the whole list plus the last index, so the enterprise screen opens on the
            // same entry the card shows.
            activity?.startActivity(Intent(context, EnterpriseActivity2::class.java)
                .putExtra("enterprises", newClubList)
                .putExtra("index", newClubList.size - 1))

        }
        ll_card_tab_website.setOnClickListener {
            if (newClubList.isEmpty()) return@setOnClickListener
            val cLu:NewClubUnion? = newClubList[newClubList.size - 1]
            // A null or empty website ends the handler without starting anything.
            if (cLu?.website.isNullOrEmpty()){
                return@setOnClickListener
            }
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            //设置网址
            val website = cLu?.website
            if (website != null) {
                intent.data = Uri.parse(if (website.startsWith("http")) {
                    cLu?.website

                } else {
                    "http://" + cLu?.website
                })
            }
            // Starts a VIEW intent with the parsed URL and lets the system pick the app that
            // handles it.
            startActivity(intent)
        }
        ll_card_tab_news.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "310175")
            inte.putExtra("circleId","97")
            startActivity(inte)
        }
        ll_card_tab_product.setOnClickListener {
            if (newClubList.isEmpty()) return@setOnClickListener
            val intent = Intent(context, EnterpriseShopActivity::class.java)
            // The whole last union entry goes to the shop screen as the "article" extra.
            intent.putExtra("article", newClubList[newClubList.size - 1])
            startActivity(intent)
        }
        ll_card_tab_vr.setOnClickListener {
            if (newClubList.isEmpty()) return@setOnClickListener
            val cLu:NewClubUnion? = newClubList[newClubList.size - 1]
            // As with the website, a null or empty vrUrl ends the handler; otherwise the entry's
            // name and vrUrl become the VR screen's title and URL.
            if (cLu?.vrUrl.isNullOrEmpty()){
                return@setOnClickListener
            }
            val intent = Intent(context, VRDetailActivity::class.java)
            intent.putExtra("title", cLu?.name)
            intent.putExtra("url", cLu?.vrUrl)
            startActivity(intent)
        }
        ll_card_tab_display.setOnClickListener {
            if (newClubList.isEmpty()) return@setOnClickListener
            val cLu:NewClubUnion? = newClubList[newClubList.size - 1]
            // The last entry's display value is passed as the image list extra for
            // DisplayActivity.
            val items = cLu?.display!!
            val intent = Intent(context, DisplayActivity::class.java)
            intent.putExtra("display_imgs", items)
            startActivity(intent)
        }
        ll_card_tab_cloud_meeting.setOnClickListener {
            // Same launch-or-install flow as the ll_video_service handler, using the same package
            // name and download page.
            if (isAppInstalled(activity!!, "com.chainhome.cloudmeeting")) {
                val packageManage = activity?.packageManager
                val packageInfo = packageManage?.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                val mIntent = Intent(Intent.ACTION_MAIN)
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mIntent.component = packageInfo?.component
                startActivity(mIntent)
            }else{
                AlertDialog.Builder(context!!)
                    .setMessage("是否要安装联合力量云视频？")
                    .setCancelable(false)
                    .setPositiveButton("确定"){dialog, which ->
                        dialog.dismiss()
                        PermissionX.init(requireActivity())
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .request{allGranted, grantedList, deniedLis->
                                if (allGranted) {
                                    val downloadUrl = "http://download.example:8001/main.html"
                                    installApk(downloadUrl, activity!!)
                                }
                            }
                    }.setNegativeButton("取消"){ dialog, which ->
                        dialog.dismiss()
                    }.show()
            }
        }
        ll_card_tab_after_sale.setOnClickListener {
            val inte = Intent(context, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            inte.putExtra("articleId", "305370")
            inte.putExtra("circleId","0")
            startActivity(inte)
        }
        ll_card_tab_tel.setOnClickListener {
            // Hands off to the requestPermissions extension with the shared RxPermissions
            // instance; what runs after a grant is decided there.
            requestPermissions(mRxPermissions, activity!!)
        }
        ll_card_tab_email.setOnClickListener {
            if (newClubList.isEmpty()) return@setOnClickListener
            val cLu:NewClubUnion? = newClubList[newClubList.size - 1]
            // The last entry's email is both the mailto recipient and the CC extra; createChooser
            // asks the user to pick a mail app each time.
            val data = Uri.parse("mailto:${cLu?.email}")
            val mCC =cLu?.email
            val intent = Intent(Intent.ACTION_SENDTO, data)
            intent.putExtra(Intent.EXTRA_CC, mCC)
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"))
        }
        tv_sqbf1.setOnClickListener {
            // These buttons only set mArticleTitle and show the shared input dialog; that title is
            // what netArticleInterest later submits.
            mArticleTitle ="佳能EOS R单反"
            mInputDialog.showPopupWindow()
        }
        tv_apply_visit.setOnClickListener {
            mArticleTitle = "キヤノン株式会社"
            mInputDialog.showPopupWindow()
        }
        qyjyznch.setOnClickListener {
            mArticleTitle = "企业交易智能搓合"
            mInputDialog.showPopupWindow()
        }
        bdtzfw.setOnClickListener {
            mArticleTitle = "本地拓展服务"
            mInputDialog.showPopupWindow()
        }
        fl_shopping_cart.setOnClickListener {
            startActivity(Intent(requireContext(),HnwfwShopActivity::class.java))
        }
    }

    /**
     * Returns true when the package manager finds the package name; only NameNotFoundException
     * yields false, and any other exception propagates.
     */
    fun isAppInstalled(context: Context, uri: String): Boolean {
        val pm = context.packageManager
        var installed:Boolean
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }

        return installed
    }


    private fun initTranslateAdapter() {
        mTranslateAdapter = TranslateAdapter()
        // Positions 0 to 2 each select a fixed title; any later position keeps the previous
        // mArticleTitle before the dialog opens.
        mTranslateAdapter?.setOnItemClickListener { adapter, view, position ->
            if (position == 0){
                mArticleTitle = "李明"
            }else if (position == 1){
                mArticleTitle = "王芳"
            }else if (position == 2){
                mArticleTitle = "张磊"
            }
            mInputDialog.showPopupWindow()
        }
        // A horizontal linear layout makes the translator images scroll sideways.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_translate.layoutManager = layoutManager
        rv_translate.adapter = mTranslateAdapter

    }

    private fun initAdapter() {
        mGoodAdapter = ClubShopAdapter()
        // Tapping a product opens its detail screen with the current shared cart count, under
        // request code 5.
        mGoodAdapter?.setOnItemClickListener { adapter, view, position ->
            val inte = Intent(activity, EnterpriseProductDetailActivity::class.java)
            inte.putExtra("product", mGoodAdapter?.getItem(position))
            inte.putExtra("shoppingCartNum", Constant.CURRENT_SHOPPING_CART_NUM)
            startActivityForResult(inte,5)
        }

        val layoutManager = GridLayoutManager(context, 2)
        rv_mall.layoutManager = layoutManager
        // Every grid cell gets 10dp left, 10dp right and 20dp bottom spacing, converted to pixels
        // through Util.dip2px on each call.
        rv_mall.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.set(Util.dip2px(context, 10f), Util.dip2px(context, 0f), Util.dip2px(context, 10f), Util.dip2px(context, 20f)) //分别对应左上右下

            }
        })
        rv_mall.adapter = mGoodAdapter

    }

    /**
     * Loads in two phases: the body cached under the request URL is rendered at once, then the
     * network body replaces both the cache and the view.
     */
    private fun netGetData() {

        val cacheContent = Util.readObjectFile("http://203.0.113.10:8001/newunionclub/service/area")
        // With no cache, as on a first launch, the views keep their defaults until the response
        // arrives.
        if (cacheContent != null) {
            updateUI(cacheContent.toString())
        }
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/newunionclub/service/area")
                .build()
                .execute(object : StringCallback() {
                    // Errors are ignored, so a failed request leaves whatever the cache rendered.
                    override fun onError(call: Call, e: Exception, id: Int) {

                    }

                    override fun onResponse(response: String, id: Int) {
                        // The body is saved before the view check, so a response that arrives
                        // after the view is gone still refreshes the cache for the next visit.
                        Util.saveFile(response, "http://203.0.113.10:8001/newunionclub/service/area")
                        // updateUI writes into the layout's views, so it runs only while the
                        // fragment's view still exists.
                        if (view == null) return
                        updateUI(response)

                    }

                })
    }

    /**
     * Parses the body as NetResult<OutService> and fills four images, two product name labels and
     * the translator strip from its data.
     */
    private fun updateUI(response: String) {
        val result = JSON.parseObject(response, OutServiceReference())
        val data = result.data
        // Each image field is a path appended directly to a fixed host prefix, with no separator
        // added between them.
        val mImgUrl1= "http://203.0.113.11"+data.expandImage
        val mImgUrl2= "http://203.0.113.11"+data.matchImage
        val mImgUrl3= "http://203.0.113.11"+data.bannerImage
        val mImgUrl4= "http://203.0.113.11"+data.productImage
        GlideUtils.setRectImage(activity, mImgUrl1, R.drawable.default_art, R.drawable.default_art, bdtzfw)
        GlideUtils.setRectImage(activity, mImgUrl2, R.drawable.default_art, R.drawable.default_art, qyjyznch)
        GlideUtils.setRectImage(activity, mImgUrl3, R.drawable.default_art, R.drawable.default_art, service_banner)
        GlideUtils.setRectImage(activity, mImgUrl4, R.drawable.default_art, R.drawable.default_art, iv_vr_prd_img)
        tv_prd_name_jp.text = data.productName
        tv_prd_name.text = data.productZh

        val mTranslateImage = data.translateImage
        // A null or empty translateImage leaves the strip unchanged; otherwise a value like
        // "a.png,b.png" yields two entries, one for each comma-separated part.
        if (!mTranslateImage.isNullOrEmpty()){
            val urls:List<String> = mTranslateImage.split(",")
            mTranslateAdapter?.setNewInstance(urls as MutableList<String>)
        }
    }

    /**
     * 联盟
     */
    private fun netClubList() {
        // Uses the same cache-then-network pattern as netGetData, keyed by the list URL.
        val cacheContent = Util.readObjectFile("http://203.0.113.10:8001/newunionclub/list")

        if (cacheContent != null) {
            updateClub(cacheContent.toString())
        }
        val oB = OkHttpUtils.get()
            .url("http://203.0.113.10:8001/newunionclub/list")
        // A Cookie header is added only when Http.mCookie holds a non-empty value.
        if (Http.mCookie.isNullOrEmpty().not()){
            oB.addHeader("Cookie", Http.mCookie)
        }
        oB.build()
            .execute(object : StringCallback() {

                override fun onError(call: Call, e: Exception, id: Int) {

                }

                override fun onResponse(response: String, id: Int) {
                    Util.saveFile(response, "http://203.0.113.10:8001/newunionclub/list")
                    if (view == null) return
                    updateClub(response)
                }

            })
    }

    /**
     * Replaces newClubList with the parsed list, then fills the enterprise card from its last
     * entry.
     */
    private fun updateClub(response: String) {
        val result = JSON.parseObject(response,NewClubUnionListReference())
        newClubList= result.data
        // The card is filled only when the list has more than five entries; with five or fewer,
        // newClubList is still replaced but the card keeps its previous text.
        if (newClubList!=null && newClubList?.size!!>5) {
            val bean: NewClubUnion? = newClubList?.get(newClubList.size - 1)
            if (bean != null) {
                // The icon path is joined to the same host prefix as the service images.
                val img: String = "http://203.0.113.11" + bean.icon

                GlideUtils.setRoundedCorner5Images(activity, img, R.mipmap.display_default_img, R.mipmap.display_default_img, item_enterprise_center_card_logo)

                item_enterprise_center_card_name.text = bean.name
                item_enterprise_center_card_desc.text = bean.industry
                item_enterprise_center_card_location.text = bean.address
                // The label prefixes are part of the string templates, so a null field shows as
                // the text "null" after its prefix.
                item_enterprise_center_card_phone.text = "电话：${bean.supportPhone}"
                item_enterprise_center_card_email.text = "邮箱：${bean.email}"
                item_enterprise_center_card_net.text = "网址：${bean.website}"
            }
        }
    }


    /*商城商品*/
    private fun getProduct() {

        // The cache key spells out the same query string that the request below builds with
        // addParams, so reads and saves share one key.
        val cacheVipGoods = Util.readObjectFile("http://203.0.113.10:8001/newunionclub/goods?source=1&clubId=17")
        if (cacheVipGoods != null) {
            updatePrd(cacheVipGoods.toString())
        }
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/newunionclub/goods")
                .addParams("source","1")
                .addParams("clubId","17")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {

                    }

                    override fun onResponse(response: String, id: Int) {
                        Util.saveFile(response, "http://203.0.113.10:8001/newunionclub/goods?source=1&clubId=17")
                        updatePrd(response)
                    }

                })
    }

    /**
     * Replaces the grid contents with the parsed goods list, cast to MutableList for the adapter.
     */
    private fun updatePrd(response: String) {
        val result = JSON.parseObject(response,NewClubGoodListReference())
        val mGoods = result.data
        mGoodAdapter?.setNewInstance(mGoods as MutableList<NewClubGood>)
    }

    private fun tell() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:10000000000"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Resumes the APK install when the install-permission screen returns: below SDK O no extra
     * permission is needed, and from O on canRequestPackageInstalls must now be true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context?.packageManager?.canRequestPackageInstalls() == true)) {
            installApk(activity!!)
        }
    }

    /**
     * Built on first access and calls requireView, so it must only be touched while the view
     * exists; the cart callback checks that before using it.
     */
    private val mQBadge: Badge by lazy { QBadgeView(context).bindTarget(requireView().findViewById<FrameLayout>(R.id.fl_shopping_cart))
        .setBadgeBackground(ContextCompat.getDrawable(context!!,R.drawable.corner5_5_ec3d3d))
        .setBadgeGravity(Gravity.TOP or Gravity.END)
        .setBadgePadding(3f, true)
        .setBadgeTextSize(8f, true)
        .setBadgeText("")
    }

    /**
     * Sums cart item quantities into Constant.CURRENT_SHOPPING_CART_NUM, the shared count that
     * product detail screens receive, then updates the badge.
     */
    private fun gGetShoppingCart(){

        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/shopping/cart/list")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: okhttp3.Call, e: Exception, id: Int) {

                }

                override fun onResponse(response: String, id: Int) {
                    val result = JSON.parseObject(response, ShoppingCartListReference())
                    // The count is reset before summing, so repeated loads never add onto an
                    // earlier total; null or empty data leaves it at zero.
                    Constant.CURRENT_SHOPPING_CART_NUM = 0
                    val list = result.data
                    if (list!=null){
                        if (list.isEmpty()){
                            Constant.CURRENT_SHOPPING_CART_NUM = 0
                        }else{
                            // For example, items with num 2 and 3 give 5, which the badge shows as
                            // " 5 " with padding spaces.
                            for (cartItem in list){
                                Constant.CURRENT_SHOPPING_CART_NUM += cartItem.num
                            }
                        }
                    }else{
                        Constant.CURRENT_SHOPPING_CART_NUM = 0
                    }
                    // The count is stored even when the view is gone; only the badge update is
                    // skipped.
                    if (view == null) return
                    if (Constant.CURRENT_SHOPPING_CART_NUM>0){
                        mQBadge.setBadgeText(" "+ Constant.CURRENT_SHOPPING_CART_NUM +" ")
                    }else{
                        // A total of zero hides the badge rather than showing 0.
                        mQBadge.hide(false)
                    }


                }

            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {


    }

    /**
     * Builds a web share whose link carries enId and circleId, titled and described from item.
     */
    private fun share(item: NewClubUnion, enId: String,circleId:String) {
        val web = UMWeb("http://www.share.example/cms/app/article?articleId=$enId&circleId=$circleId")
        web.title = item.name//标题
        web.description = item.brief

        val config = ShareBoardConfig()
        // The board opens from the bottom, with no cancel button and no indicator.
        val sharepost: ShareBoardConfig.ShareBoardPostion = ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM
        config.setShareboardPostion(sharepost)
        config.setCancelButtonVisibility(false)
        config.setIndicatorVisibility(false)

        // Install checks narrow the board only when exactly WEIXIN and WEIXIN_CIRCLE are present,
        // or only QQ, or only QZONE; any other mix, such as WEIXIN with QQ, keeps the default
        // list.
        val supportWx = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN)
        val supportCircle = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)
        val supportQQ = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)
        val supportQZ = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QZONE)
        val share = ShareAction(activity).withMedia(web)
        if (supportWx && supportCircle && (!supportQQ) && (!supportQZ)){
            share.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
        }else if ((!supportWx) && (!supportCircle) && supportQQ && (!supportQZ)){
            share.setDisplayList(SHARE_MEDIA.QQ)
        }else if ((!supportWx) && (!supportCircle) && supportQZ && (!supportQQ)){
            share.setDisplayList(SHARE_MEDIA.QZONE)
        }

        share.setCallback(mShareListener)
                .open(config)
    }

    /**
     * Every share outcome (start, result, error, cancel) is ignored.
     */
    private val mShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
        }

        override fun onResult(share_media: SHARE_MEDIA) {
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
        }
    }

    /**
     * The click handlers set this just before the dialog shows; it is empty until the first such
     * click.
     */
    private var mArticleTitle:String=""
    /**
     * Created once, on first show, with the phone and name held at that moment; its callback
     * submits the entered values through netArticleInterest.
     */
    private val mInputDialog : InputPop by lazy { InputPop(activity!!, mInputPhone, mInputName) { phone, name ->
        netArticleInterest(phone, name)
    } }
    var mArts: List<Article> = ArrayList()
    var mInputPhone: String = ""
    var mInputName: String = ""
    /**
     * Posts the entered name and phone, a fixed circle id and the current mArticleTitle.
     */
    fun netArticleInterest(phone: String?, name: String?) {
        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/article/interest")
            .addParams("name", name)
            .addParams("phone", phone)
            .addParams("circleId", "0")
            .addParams("articleTitle", mArticleTitle)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {

                }

                override fun onResponse(response: String, id: Int) {
                   // On success the dialog closes and the entered name and phone are kept in
                   // mInputName and mInputPhone; an error changes nothing here.
                   Util. ShowToast(context, "已发申请")
                    mInputDialog.dismiss()
                    mInputName = name!!
                    mInputPhone = phone!!

                }

            })
    }


}
