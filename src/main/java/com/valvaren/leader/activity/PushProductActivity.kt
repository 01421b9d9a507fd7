/*
 * Collects a product's name, price, a main image, a detail image and one or more categories, then
 * posts them to the server. Both image views open one shared picker dialog, and mClickIv records
 * which view opened it. After the upload, the returned file path is stored in mainUrl or detailUrl
 * according to that view. Categories come back from ProductCategoryActivity as the full list with
 * isSelect flags; they are stored in result and summarised in tv_type. netPushProduct checks the
 * fields in order and stops at the first gap with a toast, so both uploads must have succeeded
 * before a submit is sent.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.ProductCategoryBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.dialog.SelectPicBottomDialogNew
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.activity_push_product.*
import okhttp3.Call
import org.json.JSONObject
import java.io.File

class PushProductActivity : BaseActivity() {

    /**
     * Holds the full category list returned by ProductCategoryActivity. It is null until a result
     * carrying data arrives.
     */
    var result : List<ProductCategoryBean>? = null

    private var mainUrl:String? = null

    private var detailUrl:String? = null
    /**
     * This is set just before the picker opens. uploadImg's callback reads it when the response
     * arrives, not when the upload starts, so the URL goes to whichever view was tapped last.
     */
    internal var mClickIv : ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()

        setContentView(R.layout.activity_push_product)
        toolbar_back.setOnClickListener {
            onBackPressed()
        }
        toolbar_menu.visibility = View.VISIBLE
        toolbar_menu.text = "提交"
        toolbar_menu.setTextColor(resources.getColor(R.color.color_ec3d3d))
        toolbar_menu.setOnClickListener {
            netPushProduct()
        }
        tv_type.setOnClickListener{
            val intent = Intent(this,ProductCategoryActivity::class.java)
            // Request code 5 here; ProductCategoryActivity answers with result code 5.
            startActivityForResult(intent,5)
        }

        reg_merchant_logo_iv.setOnClickListener{
            mClickIv = reg_merchant_logo_iv as ImageView?
            mSelectPicPop.showPopupWindow()
        }

        iv_prd_detail.setOnClickListener {
            mClickIv = iv_prd_detail as ImageView?
            mSelectPicPop.showPopupWindow()
        }
    }

    override fun changeSkin() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any returned intent is used, whatever the request or result code. Backing out of the
        // category screen returns no data, which keeps the previous result and label.
        if(data!= null){
            val bundle = data.extras
            result = bundle?.getParcelableArrayList("category")

            // Each selected name is preceded by a semicolon, and the first character is dropped
            // afterwards. For example, A and B build ";A;B", which becomes "A;B". With nothing
            // selected, the label is cleared.
            val strBuf = StringBuffer()
            result?.forEach{
                if(it.isSelect){
                    strBuf.append(";")
                    strBuf.append(it.name)
                }
            }

            tv_type.text = if (strBuf.isNotEmpty()) strBuf.substring(1) else ""
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The dialog is created on the first image tap. Its callback uploads and previews only the
     * first item of the picked list, drawing the preview into mClickIv.
     */
    private val mSelectPicPop : SelectPicBottomDialogNew by lazy {
        SelectPicBottomDialogNew(this,SelectPicBottomDialogNew.SelectType.NO_CROP,{
            list ->
            uploadImg(list!![0]!!.compressPath)
            Glide.with(this)
                .load(list[0]!!.compressPath)
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCornersTransformation(15, 0)
                        )
                    )
                )
                .into(mClickIv!!)
        },1)
    }

    /**
     * Posts the file as the multipart field "file". A null or empty path returns before
     * showLoading, so no matching hideLoading is needed.
     */
    internal fun uploadImg(path: String?) {
        //本地路径是否有效
        if (path == null || path.isEmpty()) {
            return
        }

        showLoading()

        OkHttpUtils.post()
            .url("http://203.0.113.1:8001/fileupload")
            .addFile("file",path,File(path))
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideLoading()
                    Util.ShowToast(this@PushProductActivity, "上传图片失败")
                }

                override fun onResponse(json: String?, id: Int) {
                    hideLoading()
                    // A success needs a non-empty body, an "error" field equal to 0, and a "data"
                    // object. Any other outcome, including a parse failure caught below, shows the
                    // same toast and leaves the stored URLs unchanged.
                    if (json == null || json.isEmpty()) {
                        Util.ShowToast(this@PushProductActivity,"上传图片失败")
                        return
                    }

                    try {
                        val jsonObject = JSONObject(json)

                        val errorCode = jsonObject.getInt("error")
                        if (errorCode != 0) {
                            Util.ShowToast(this@PushProductActivity,"上传图片失败")
                            return
                        }
                        val resultObj = jsonObject.getJSONObject("data")
                        // optString returns "" when filePath is absent, and netPushProduct's
                        // isNullOrEmpty check then treats that image as not uploaded.
                        val url = resultObj.optString("filePath")
                        if (json.isNotEmpty()) {
                            // This compares against the view recorded when the picker opened.
                            if(mClickIv == reg_merchant_logo_iv)
                            {
                                mainUrl = url
                            }else if(mClickIv == iv_prd_detail)
                            {
                                detailUrl = url
                            }
                        }
                    } catch (e: Exception) {
                        Util.ShowToast(this@PushProductActivity,"上传图片失败")
                    }
                }
            })
    }

    private fun netPushProduct(){
        val name = et_name.text.toString()
        val price = et_price.text.toString()

        // The checks run in order: name, price, main image, detail image, then category. Only the
        // first failure is reported.
        if(name.isEmpty())
        {
            Util.ShowToast(this@PushProductActivity,"请填写名称")
            return
        }

        if(price.isEmpty())
        {
            Util.ShowToast(this@PushProductActivity,"请填写售价")
            return
        }

        if(mainUrl.isNullOrEmpty())
        {
            Util.ShowToast(this@PushProductActivity,"请上传主图")
            return
        }

        if(detailUrl.isNullOrEmpty()){
            Util.ShowToast(this@PushProductActivity,"请上传详情图")
            return
        }

        // A null result and a list with no selected entry both fail this check.
        if(result?.any { it.isSelect } != true){
            Util.ShowToast(this@PushProductActivity,"请选择分类")
            return
        }
        // The selected ids are joined with commas and no leading separator; ids 3 and 7 give "3,7".
        val sb = StringBuilder()
        result?.filter { it.isSelect }?.forEachIndexed { i, item ->
            if(i==0){
                sb.append("${item.id}")
            }else{
                sb.append(",${item.id}")
            }
        }

        // The page stays open after sending; neither callback closes it or clears the form.
        OkHttpUtils
            .post()
            .url("http://203.0.113.10:8001/newunionclub/goodsUp")
            .addParams("name",name)
            .addParams("price",price)
            .addParams("img",mainUrl)
            .addParams("detailImage",detailUrl)
            .addParams("source","0")
            .addParams("merchantId",UserTool.mUser.mId.toString())
            .addParams("goodsTypeId",sb.toString())
            .build()
            .execute(object : StringCallback(){
                override fun onError(call: Call, e: Exception, id: Int) {
                    Util.ShowToast(this@PushProductActivity,"提交失败")
                }

                override fun onResponse(json: String, id: Int) {
                    val data = JSON.parseObject<NetResult<List<ProductCategoryBean>>>(json, object : TypeReference<NetResult<List<ProductCategoryBean>>>() { })
                    val result = data.data
                }
            })
    }
}
