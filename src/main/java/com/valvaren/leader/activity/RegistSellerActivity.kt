/*
 * Runs a merchant sign-up screen: the user fills in account and company fields, uploads four
 * images, picks a package and pays, and the screen then reflects the review status fetched from
 * the server. onCreate wires every view, then loads the package list and, when a mobile number was
 * saved earlier, the existing application. Each image tap records its target view in mClickIv, and
 * the upload reply writes the returned path into the matching URL field. mechantSetleIn reads
 * those fields, submits the form and hands the returned merchant id to pay. After payment,
 * onResume saves the mobile and password to SPUtils, and merchantInfo reads them on the next
 * visit.
 */
package com.valvaren.leader.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.reflect.TypeToken
import com.valvaren.leader.adapter.RegistPackageAdapter
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.MerchantInfo
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.RegistPackageBean
import com.valvaren.leader.obj.Order
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Encrypt
import com.valvaren.leader.utils.GsonProvider
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.utils.pay.PayUtil
import com.valvaren.leader.views.TimeCount
import com.valvaren.leader.views.dialog.BaseDialog
import com.valvaren.leader.views.dialog.SelectPicBottomDialogNew
import com.luck.picture.lib.tools.SPUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import okhttp3.Call

import org.json.JSONObject

class RegistSellerActivity : BaseActivity()  {

    /**
     * Set from the "data" field of a successful code-request reply in merchantVerifyCode.
     */
    var smsCode : String? = null
    /**
     * Built in onCreate around the code button, started only after a code request succeeds, and
     * cancelled and cleared in onDestroy.
     */
    private var mTime : TimeCount? = null

    /**
     * Formats a date as month and day; used only for the date text in the submit-success dialog.
     */
    private val sdf = SimpleDateFormat("MM月dd日")
    /**
     * Server paths of the four uploaded images, each set by uploadImg or initViewContent:
     * createUrl is the business licence, logoUrl the logo, and frontUrl and backUrl the two ID
     * card sides. mechantSetleIn refuses to submit while any of them is empty.
     */
    private var createUrl: String? = null
    private var logoUrl: String? = null
    private var frontUrl: String? = null
    private var backUrl: String? = null
    /**
     * Horizontal package list adapter; initAdapter gives it mPackageList, and setId tells it which
     * package is selected.
     */
    var mAdapter: RegistPackageAdapter? = null
    /**
     * Id of the chosen package. It is set to the first package when the list loads and replaced on
     * each tap; while it is empty, submission is blocked.
     */
    private var mealId : String? = null
    /**
     * The pay button last tapped; its identity decides the channel in pay. It is disabled when
     * settle-in starts and re-enabled when the settle-in or pay request answers.
     */
    private var mSelectPayView : TextView? = null

    /**
     * The image view whose tap opened the picker; the picker callback draws into it, and uploadImg
     * compares it with the four slot views to decide which URL field gets the new path.
     */
    private var mClickIv : ImageView? = null

    /**
     * Built on first use only, so the date text is fixed at that moment. If no SUBMMIT_DATE is
     * stored, it shows today's date and saves it; otherwise it shows the stored date, which is
     * reused whenever present.
     */
    private val mRegSuccessDialog by lazy {
        BaseDialog(this).contentView(R.layout.dialog_reg_success)
            .canceledOnTouchOutside(false).apply {
                var content = findViewById<TextView>(R.id.reg_dialog_content)
                val str = SPUtils.getInstance().getString("SUBMMIT_DATE", "")
                if (str.isNullOrEmpty()) {
                    content.text = "恭喜，您于${sdf.format(Date())}" + "成功提交商户注册申请。我们在3个工作日内完成审核，感谢您的耐心等待！"
                    SPUtils.getInstance().put("SUBMMIT_DATE", sdf.format(Date()))

                } else {
                    content.text = "恭喜，您于${str}" + "成功提交商户注册申请。我们在3个工作日内完成审核，感谢您的耐心等待！"
                }
            }
    }

    /**
     * Shown for status 1. Its button removes the saved mobile and password keys, so merchantInfo
     * returns early on later visits; it then marks the current user as a company and leaves the
     * screen.
     */
    private val mRegPassDialog by lazy {
        BaseDialog(this).contentView(R.layout.dialog_reg_status)
            .canceledOnTouchOutside(false).apply {
                var title = findViewById<TextView>(R.id.reg_status_dialog_title)
                title.text = "恭喜，注册成功！"
                var content = findViewById<TextView>(R.id.reg_status_dialog_content)
                content.text = "您的商户已通过审核，欢迎使用！"
                var btnTV = findViewById<TextView>(R.id.reg_status_dialog_confirm_btn)
                btnTV.text = "立即使用"
                btnTV.setOnClickListener {
                    //成为企业用户
                    SPUtils.getInstance().remove("sp_reg_mobile")
                    SPUtils.getInstance().remove("sp_reg_pwd")
                    UserTool.mUser.mIsCompany = true
                    this@RegistSellerActivity.onBackPressed()
                }
            }
    }

    /**
     * Shown for status 2; its button only dismisses, leaving the form that initViewContent filled
     * open for editing.
     */
    private val mRegFailedDialog by lazy {
        BaseDialog(this).contentView(R.layout.dialog_reg_status)
            .canceledOnTouchOutside(false).apply {
                var title = findViewById<TextView>(R.id.reg_status_dialog_title)
                title.text = "很遗憾，本次审核未通过"
                var content = findViewById<TextView>(R.id.reg_status_dialog_content)
                content.text = "已安排客服为您解答具体原因"
                var btnTV = findViewById<TextView>(R.id.reg_status_dialog_confirm_btn)

                btnTV.text = "立即修改"
                btnTV.setOnClickListener {
                    dismiss()
                }
            }
    }

    /**
     * Backing list for the package adapter; merchantPackage appends to it, and item taps index
     * into it by position.
     */
    private val mPackageList = ArrayList<RegistPackageBean>()

    /**
     * One picker without cropping is shared by all four image slots. Its callback uses only the
     * first result: it starts the upload of that result's compressed file and at once draws the
     * file into mClickIv with a centre crop and corners of radius 15.
     */
    private val mSelectPicPop: SelectPicBottomDialogNew by lazy {
        SelectPicBottomDialogNew(this,
            SelectPicBottomDialogNew.SelectType.NO_CROP,  { result ->
                // 图片选择结果回调
                uploadImg(result!![0]!!.compressPath)
                Glide.with(this)
                    .load(result[0]!!.compressPath) // 图片数据，
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(CenterCrop(),
                            RoundedCornersTransformation(15, 0))
                        )
                    )
                    .into(mClickIv!!)
            }, 1)
    }


    /**
     * Order matters: the layout must be set before any findViewById, and initAdapter runs before
     * merchantPackage so the later package load reaches an adapter that already holds
     * mPackageList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()
        setContentView(R.layout.activity_regist_seller)
        mTime = TimeCount(60000, 1000, findViewById<TextView>(R.id.reg_code_btn))
        initAdapter()

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_show_pass).setOnClickListener {
            switchPwdShow()
        }

        findViewById<TextView>(R.id.reg_code_btn).setOnClickListener {
            merchantVerifyCode()
        }

        // Tapping anywhere on the agreement row flips the checkbox; mechantSetleIn requires it to
        // be checked.
        findViewById<LinearLayout>(R.id.reg_protrocl).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.reg_protrocl_check).isChecked = !findViewById<AppCompatCheckBox>(
                R.id.reg_protrocl_check).isChecked
        }

        // Each image slot records itself in mClickIv before opening the picker, because both the
        // picker callback and the upload reply read that field.
        findViewById<ImageView>(R.id.iv_reg_card_back).setOnClickListener {
            mClickIv = findViewById<ImageView>(R.id.iv_reg_card_back)
            mSelectPicPop.showPopupWindow()
        }

        findViewById<ImageView>(R.id.iv_reg_card_face).setOnClickListener {
            mClickIv = findViewById<ImageView>(R.id.iv_reg_card_face)
            mSelectPicPop.showPopupWindow() }

        findViewById<ImageView>(R.id.reg_merchant_logo_iv).setOnClickListener {
            mClickIv = findViewById<ImageView>(R.id.reg_merchant_logo_iv)
            mSelectPicPop.showPopupWindow() }

        findViewById<ImageView>(R.id.reg_merchant_license_iv).setOnClickListener {
            mClickIv = findViewById<ImageView>(R.id.reg_merchant_license_iv)
            mSelectPicPop.showPopupWindow() }

        // Both pay buttons record themselves in mSelectPayView before submitting, so pay can tell
        // which channel was chosen.
        findViewById<TextView>(R.id.tv_wechat_pay).setOnClickListener {
            mSelectPayView = findViewById<TextView>(R.id.tv_wechat_pay)
            mechantSetleIn()
        }
        findViewById<TextView>(R.id.tv_ali_pay).setOnClickListener {
            mSelectPayView = findViewById<TextView>(R.id.tv_ali_pay)
            mechantSetleIn()
        }

        initEditListener()

        // Both requests start together and their replies arrive independently.
        merchantPackage()
        merchantInfo()

    }

    /**
     * A tap at position i marks mPackageList[i] as selected in the adapter, shows its price in
     * tv_fee and stores its id as mealId. A tap at position 2, for example, makes the third
     * package the one submitted and paid for.
     */
    private fun initAdapter() {
        mAdapter = RegistPackageAdapter()
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                mAdapter?.setId(mPackageList[i].id)
                findViewById<TextView>(R.id.tv_fee).text =   mPackageList[i].price.toString()

                mealId = mPackageList[i].id
            }

        })
        mAdapter?.setNewInstance(mPackageList)
        findViewById<RecyclerView>(R.id.rv_mall_regist_package)
            .layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_mall_regist_package).adapter = mAdapter
    }


    /**
     * Checks the seven form fields, the four image paths, the agreement box and mealId in a fixed
     * order, and stops at the first failure with a toast naming it. If every check passes, it
     * posts the form; a reply with data present is taken as the new merchant id and passed to pay.
     */
    private fun mechantSetleIn() {
        // The variable called name holds the phone input and is sent as mobile; fullName is what
        // goes out as name.
        var name : String = findViewById<EditText>(R.id.et_reg_phone).text.toString()
        var code : String = findViewById<EditText>(R.id.et_reg_code).text.toString()
        var pwd :String =  findViewById<EditText>(R.id.et_reg_pwd).text.toString()


        var fullName : String = findViewById<EditText>(R.id.et_reg_merchant_full_name).text.toString()
        var uniformCode : String = findViewById<EditText>(R.id.et_reg_merchant_code).text.toString()
        var shortName : String = findViewById<EditText>(R.id.et_reg_merchant_short_name).text.toString()
        var address  : String = findViewById<EditText>(R.id.et_reg_merchant_address).text.toString()


        // Because the checks run in order, an empty code field with everything else filled reports
        // only the code, even if the agreement box is also unchecked.
        if (TextUtils.isEmpty(name)) {
            Util.ShowToast(this, "请输入账号")
            return
        }
        if (TextUtils.isEmpty(code)) {
            Util.ShowToast(this, "请输入验证码")
            return
        }
        if (TextUtils.isEmpty(pwd)) {
            Util.ShowToast(this, "请输入密码")
            return
        }

        if (TextUtils.isEmpty(frontUrl)) {
            Util.ShowToast(this, "请上传身份证正面")
            return
        }
        if (TextUtils.isEmpty(backUrl)) {
            Util.ShowToast(this, "请上传身份证反面")
            return
        }
        if (TextUtils.isEmpty(fullName)) {
            Util.ShowToast(this, "请填写商户全称")
            return
        }
        if (TextUtils.isEmpty(shortName)) {
            Util.ShowToast(this, "请填写简称")
            return
        }
        if (TextUtils.isEmpty(logoUrl)) {
            Util.ShowToast(this, "请上传LOGO")
            return
        }
        if (TextUtils.isEmpty(createUrl)) {
            Util.ShowToast(this, "请上传营业执照")
            return
        }
        if (TextUtils.isEmpty(uniformCode)) {
            Util.ShowToast(this, "请填写统一社会信用代码")
            return
        }
        if (TextUtils.isEmpty(address)) {
            Util.ShowToast(this, "请填写地址")
            return
        }

        if (!findViewById<AppCompatCheckBox>(R.id.reg_protrocl_check).isChecked) {
            Util.ShowToast(this, "请勾选注册协议")
            return
        }
        if (TextUtils.isEmpty(mealId)) {
            Util.ShowToast(this, "请选择套餐")
            return
        }

        // Disabled so that repeated taps cannot submit twice while this request runs; both
        // callbacks re-enable it.
        mSelectPayView?.isEnabled = false


        // The password is sent through Encrypt.createHash, while onResume later saves the field's
        // raw text.
        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/merchant/settleIn")
            .addParams("name", fullName)
            .addParams("briefName", shortName)
            .addParams("mobile", name)
            .addParams("pwd", Encrypt.createHash(pwd))
            .addParams("idCardFront", frontUrl)
            .addParams("idCardBack", backUrl)
            .addParams("logoUrl", logoUrl)
            .addParams("businessLicense", createUrl)
            .addParams("creditCode", uniformCode)
            .addParams("address", address)
            .addParams("mealId", mealId)
            .build()
            .execute(object: StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    mSelectPayView?.isEnabled = true
                    // Parsed with fastjson into NetResult<String>. A null result or null data
                    // counts as failure; otherwise the data is the merchant id used for payment.
                    var result  = JSON.parseObject<NetResult<String>>(
                        response,
                        object : TypeReference<NetResult<String>>() {})
                    if (result == null || result.data == null) {
                        Util.ShowToast(this@RegistSellerActivity, "提交失败")
                        return
                    }
                    pay(result.data)
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    mSelectPayView?.isEnabled = true
                    Util.ShowToast(this@RegistSellerActivity, "提交失败")
                }

            })
    }

    /**
     * Maps the tapped pay view to ALIPAY or WEIXIN, leaving the code empty if neither matches. It
     * then posts a payment request for the price currently shown in tv_fee, with fixed
     * business-type and operation-type values.
     */
    private fun pay(merchantId : String) {
        var payWay = ""
        if (mSelectPayView == findViewById<TextView>(R.id.tv_ali_pay)) {
            payWay = "ALIPAY"
        } else if (mSelectPayView == findViewById<TextView>(R.id.tv_wechat_pay)){
            payWay = "WEIXIN"
        }

        //走支付
        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/pay")
            .addParams("payWayCode", payWay)
            .addParams("orderPrice", findViewById<TextView>(R.id.tv_fee).text.toString())
            .addParams("merchantId", merchantId)
            .addParams("businessTypeId", "1")
            .addParams("operateType", "5")
            .build()
            .execute(object : StringCallback() {
                // Re-enables the pay button first. A missing order, or a missing payBody or prePay
                // for the chosen channel, ends the callback without a toast.
                override fun onResponse(
                    response: String?,
                    id: Int
                ) {
                    mSelectPayView?.isEnabled = true
                    val result =
                        JSON.parseObject<NetResult<Order>>(
                            response,
                            object : TypeReference<NetResult<Order>>() {})
                    if (result == null || result.data == null) {
                        return
                    }
                    val order = result.data
                    // Any channel other than ALIPAY, including the empty one, takes the WeChat
                    // path.
                    if (payWay == "ALIPAY") {
                        if (TextUtils.isEmpty(order.payBody)) return
                        // The payment result is not read in this callback; in this class, success
                        // is acted on only through Constant.PAY_OK in onResume.
                        PayUtil.goAliPay(
                            this@RegistSellerActivity,
                            order.payBody
                        )
                    } else {
                        val prePay = order.prePay
                        if (prePay == null) return
                        PayUtil.goWXPay(
                            this@RegistSellerActivity,
                            prePay.partnerid,
                            prePay.prepayid,
                            prePay.packageValue,
                            prePay.noncestr,
                            prePay.timestamp,
                            prePay.sign,
                            prePay.appid
                        )
                    }
                }

                override fun onError(
                    call: Call?,
                    e: Exception?,
                    id: Int
                ) {
                    Util.ShowToast(
                        this@RegistSellerActivity,
                        resources.getString(R.string.kk_failed_get_order)
                    )
                    mSelectPayView?.isEnabled = true
                }
            })

    }


    /**
     * Checks the phone field with Util.isMobile before sending any request. On a valid reply, the
     * "data" value is decoded with Gson into smsCode, and only then does mTime start and the
     * success toast appear.
     */
    fun merchantVerifyCode() {
        val mobile : String = findViewById<EditText>(R.id.et_reg_phone).text.toString()

        if (!Util.isMobile(mobile)) {
            Util.ShowToast(this, "手机号错误")
            return
        }

        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/merchant/findVerifyCode")
            .addParams("mobile", mobile)
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    // A reply without a "data" key, or a body that is not JSON, lands in the
                    // catch; it shows the failure toast and leaves mTime stopped.
                    try {
                        val jsonObj  = JSONObject(response)
                        val type1 = object : TypeToken<String>() {

                        }.type
                        smsCode = GsonProvider.fromJson<String>(jsonObj.getString("data"), type1)
                    } catch (e: Exception) {
                        Util.ShowToast(this@RegistSellerActivity, "验证码发送失败")
                        return
                    }
                    mTime?.start()
                    Util.ShowToast(this@RegistSellerActivity, "验证码发送成功")

                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    Util.ShowToast(this@RegistSellerActivity, "验证码发送失败")
                }
            })
    }

    /**
     * Fetches the packages with a GET and appends them to mPackageList. When at least one arrives,
     * the first is preselected just as a tap on position 0 would, so a user who never taps still
     * has a mealId and a price in tv_fee.
     */
    fun merchantPackage() {
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/merchant/package")
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    var result  = JSON.parseObject<NetResult<List<RegistPackageBean>>>(response, object :
                        TypeReference<NetResult<List<RegistPackageBean>>>() {
                    })

                    // addAll appends to the same list the adapter was given in initAdapter.
                    this@RegistSellerActivity.mPackageList.addAll(result.data)
                    if (mPackageList.size > 0) {
                        mAdapter?.setId(mPackageList[0].id)
                        findViewById<TextView>(R.id.tv_fee).text =   mPackageList[0].price.toString()

                        mealId = mPackageList[0].id

                    }

                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    Util.ShowToast(this@RegistSellerActivity, "获取套餐失败")
                }
            })
    }

    //首次进入获取商户信息
    fun merchantInfo() {
        // Runs only when onResume saved a mobile after payment. Status 0 refills the form, shows
        // the submit-success dialog and swaps the pay controls for tv_submit. Status 1 refills the
        // form and shows the approved dialog. Status 2 refills the form, swaps the controls and
        // shows the failed dialog. Any other status, or an error, changes nothing.
        var mobile : String? =  SPUtils.getInstance().getString("sp_reg_mobile")
        if (mobile.isNullOrEmpty()) {
            return
        }
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/merchant/info")
            .addParams("mobile", mobile)
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    var result  = JSON.parseObject<NetResult<MerchantInfo>>(
                        response,
                        object : TypeReference<NetResult<MerchantInfo>>() {})
                    if (result == null || result.data == null) {
                        return
                    }
                    if (result.data.status == 0) {
                        initViewContent(result.data)
                        mRegSuccessDialog.show()
                        updateBottomBtn(0)
                    } else if (result.data.status == 1){
                        initViewContent(result.data)
                        //成功
                        mRegPassDialog.show()
                    } else if (result.data.status == 2){
                        initViewContent(result.data)
                        updateBottomBtn(2)
                        mRegFailedDialog.show()
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                }
            })
    }



    /**
     * Copies the four stored image paths back into the URL fields, so a resubmission passes the
     * empty checks without new uploads. It draws each image through Util.getRealImgUrl with the
     * same crop and rounding as the picker, then fills the text fields. The password comes only
     * from the locally saved copy, not from merchantInfo.
     */
    private fun initViewContent(merchantInfo : MerchantInfo?) {
        if (merchantInfo != null) {
            backUrl = merchantInfo.idCardBack
            frontUrl = merchantInfo.idCardFront
            logoUrl = merchantInfo.logoUrl
            createUrl = merchantInfo.businessLicense

            Glide.with(this@RegistSellerActivity)
                .load(Util.getRealImgUrl(logoUrl)) // 图片数据，
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(CenterCrop(),
                        RoundedCornersTransformation(15, 0))
                    )
                )
                .into(findViewById<ImageView>(R.id.reg_merchant_logo_iv))


            Glide.with(this@RegistSellerActivity)
                .load(Util.getRealImgUrl(createUrl)) // 图片数据，
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(CenterCrop(),
                        RoundedCornersTransformation(15, 0))
                    )
                )
                .into(findViewById<ImageView>(R.id.reg_merchant_license_iv))


            Glide.with(this@RegistSellerActivity)
                .load(Util.getRealImgUrl(backUrl)) // 图片数据，
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(CenterCrop(),
                        RoundedCornersTransformation(15, 0))
                    )
                )
                .into(findViewById<ImageView>(R.id.iv_reg_card_back))

            Glide.with(this@RegistSellerActivity)
                .load(Util.getRealImgUrl(frontUrl)) // 图片数据，
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(CenterCrop(),
                        RoundedCornersTransformation(15, 0))
                    )
                )
                .into(findViewById<ImageView>(R.id.iv_reg_card_face))
            findViewById<EditText>(R.id.et_reg_phone).setText(merchantInfo.mobile)

            val pwd = SPUtils.getInstance().getString("sp_reg_pwd", "")

            if (!pwd.isNullOrEmpty()) {
                findViewById<EditText>(R.id.et_reg_pwd).setText(pwd)
            }
            findViewById<EditText>(R.id.et_reg_merchant_full_name).setText(merchantInfo.name)

            findViewById<EditText>(R.id.et_reg_merchant_short_name).setText(merchantInfo.briefName)

            findViewById<EditText>(R.id.et_reg_merchant_code).setText(merchantInfo.creditCode)

            findViewById<EditText>(R.id.et_reg_merchant_address).setText(merchantInfo.address)

        }
    }

    /**
     * Toggles masked and plain display by comparing the current transformation with the shared
     * PasswordTransformationMethod instance, and swaps the eye icon to match. Each time, it moves
     * the cursor to the end, for example to index 8 when 8 characters are typed.
     */
    private fun switchPwdShow() {
        val etPwd = findViewById<EditText>(R.id.et_reg_pwd)
        if (etPwd.transformationMethod == PasswordTransformationMethod.getInstance()) {//隐藏密码
            etPwd.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.iv_show_pass)
                .setImageResource(R.mipmap.icon_show_pwd)
            etPwd.setSelection(etPwd.text.length)
        } else { //显示密码
            etPwd.transformationMethod =
                PasswordTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.iv_show_pass)
                .setImageResource(R.mipmap.icon_hide_pwd)
            etPwd.setSelection(etPwd.text.length)
        }
    }

    /**
     * Uploads the picked file as the multipart field "file" after a null-or-empty check, with a
     * loading indicator that both callbacks hide. A reply with error 0 yields data.filePath, which
     * goes into the URL field matching mClickIv as it stands when the reply arrives. A nonzero
     * error, a missing key or unparsable JSON only shows a toast and keeps the previous path.
     */
    fun uploadImg(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }

        showLoading()
        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/fileupload")
            .addFile("file", url, File(url))
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    hideLoading()
                    if (response.isNullOrEmpty()) {
                        Util.ShowToast(this@RegistSellerActivity, "上传图片失败")
                    } else {
                        try {
                            var jsonObj = JSONObject(response)
                            if (jsonObj.getInt("error") != 0) {
                                Util.ShowToast(this@RegistSellerActivity, "上传图片失败")
                            } else {
                                val data = jsonObj.getJSONObject("data")
                                val mUrl = data.optString("filePath")
                                if (!response.isNullOrEmpty()) {
                                    if (mClickIv == findViewById<ImageView>(R.id.iv_reg_card_back)) {
                                        backUrl = mUrl
                                    } else if (mClickIv == findViewById<ImageView>(R.id.iv_reg_card_face)){
                                        frontUrl = mUrl
                                    } else if (mClickIv == findViewById<ImageView>(R.id.reg_merchant_logo_iv)){
                                        logoUrl = mUrl
                                    } else if (mClickIv == findViewById<ImageView>(R.id.reg_merchant_license_iv)){
                                        createUrl = mUrl
                                    }
                                }
                            }
                        }catch (e : Exception) {
                            Util.ShowToast(this@RegistSellerActivity, "上传图片失败")
                        }
                    }
                }
                override fun onError(call: Call, e: Exception, id: Int) {
                    hideLoading()
                    Util.ShowToast(this@RegistSellerActivity, "上传图片失败")
                }
            })
    }

    /**
     * Flags 0 and 2 hide the amount row and both pay buttons and show tv_submit; any other flag,
     * such as 1, leaves the bottom bar as it is.
     */
    private fun updateBottomBtn(flag : Int) {
        if (flag == 0 || flag == 2) {
            findViewById<RelativeLayout>(R.id.ll_amount).visibility = View.GONE
            findViewById<TextView>(R.id.tv_wechat_pay).visibility = View.GONE
            findViewById<TextView>(R.id.tv_ali_pay).visibility = View.GONE
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
        }
    }

    /**
     * Left empty, so this screen does nothing when the base class asks for a skin change.
     */
    override fun changeSkin() {

    }

    override fun onDestroy() {
        mTime?.cancel()
        mTime = null
        super.onDestroy()
    }

    /**
     * PAY_OK is checked on every resume and reset first, so this block runs once each time the
     * flag is raised. It saves the phone and password fields under the keys that merchantInfo and
     * the approved dialog use, swaps the pay controls for tv_submit and shows the submit-success
     * dialog.
     */
    override fun onResume() {
        if (Constant.PAY_OK) {
            Constant.PAY_OK = false
            SPUtils.getInstance().put("sp_reg_mobile", findViewById<EditText>(R.id.et_reg_phone).text.toString())
            SPUtils.getInstance().put("sp_reg_pwd", findViewById<EditText>(R.id.et_reg_pwd).text.toString())
            updateBottomBtn(0)
            mRegSuccessDialog.show()
        }
        super.onResume()
    }

    /**
     * Empty phone text always disables the code button. Non-empty text enables it and sets its
     * colour, but only while its label still reads the initial text; otherwise its state is left
     * alone. The password field's eye icon is visible only while that field has focus.
     */
    private fun initEditListener() {
        findViewById<EditText>(R.id.et_reg_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.length!! > 0) {
                    if (findViewById<TextView>(R.id.reg_code_btn).text == "获取验证码") {
                        findViewById<TextView>(R.id.reg_code_btn).isEnabled = true
                        findViewById<TextView>(R.id.reg_code_btn).setTextColor(Color.parseColor("#EF3024"))
                    }
                } else {
                    findViewById<TextView>(R.id.reg_code_btn).isEnabled = false
                    if (findViewById<TextView>(R.id.reg_code_btn).text == "获取验证码") {
                        findViewById<TextView>(R.id.reg_code_btn).setTextColor(Color.parseColor("#DCDCDC"))
                    }
                }
            }

        })

        findViewById<EditText>(R.id.et_reg_pwd).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                findViewById<ImageView>(R.id.iv_show_pass).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_show_pass).visibility = View.INVISIBLE
            }
        }

    }
}
