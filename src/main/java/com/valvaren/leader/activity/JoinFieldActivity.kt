/*
 * Switches one container between two field fragments using two header buttons, and posts a paged
 * request for fields. onCreate binds the views and creates both fragments, then shows the first
 * with setType(0) before starting the request. setType and hideAllFragment share the two fragment
 * fields, so both must exist before any setType call. The colours set by changeSkin are read each
 * time setType recolours the buttons.
 */
package com.valvaren.leader.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.valvaren.leader.fragment.FieldAddFragment
import com.valvaren.leader.fragment.FieldUnAddFragment
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.ZBaseTitle
import okhttp3.Call

class JoinFieldActivity : BaseActivity() {
    private var mTitle: ZBaseTitle? = null
    private var mBtnAll: Button? = null
    private var mBtnMe: Button? = null
    private var mFieldAddFragment: Fragment? = null
    private var mFieldUnAddFragment: Fragment? = null
    /**
     * 0xFFF63440 is a Long literal in Kotlin, so toInt keeps the same 32 ARGB bits as a negative
     * Int. mBtnMeColor1 marks the selected button and mBtnMeColor2 the other one.
     */
    private var mBtnMeColor1 = 0xFFF63440.toInt()
    private var mBtnMeColor2 = 0xFFCDCDCD.toInt()
    /**
     * Sent alongside count 20, so the request built here goes out as offset 0, count 20.
     */
    private var mOffset = 0
    override fun changeSkin() {
        // Skin index 0 replaces the selected colour and index 1 the unselected one; buttons change
        // only on the next setType call.
        mBtnMeColor1 = Util.getSkinColor("domianList", "btn_my", 0)
        mBtnMeColor2 = Util.getSkinColor("domianList", "btn_my", 1)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_field)

        mTitle = findViewById<View>(R.id.act_join_field_title) as ZBaseTitle;
        mBtnAll = findViewById<View>(R.id.view_more_btn_right_2) as Button
        mBtnMe = findViewById<View>(R.id.view_more_btn_right_1) as Button

        mTitle?.setOnClickListener(mClickListener);
        mBtnAll?.setOnClickListener(mClickListener);
        mBtnMe?.setOnClickListener(mClickListener);

        mFieldUnAddFragment = FieldUnAddFragment.newInstance()
        mFieldAddFragment = FieldAddFragment.newInstance()

        // Must follow the two newInstance calls, because setType dereferences both fragment fields
        // with !!.
        setType(0);


        netGetField()
    }

    //网络请求领域
    private fun netGetField() {
        val getBuilder = OkHttpUtils.post()
                .url("http://203.0.113.10:8001/circles")
        getBuilder.addParams("offset", mOffset.toString())
        getBuilder.addParams("count", "20")
        // partnerId is sent only for a positive app id; 0 or below leaves it out.
        if (Util.mAppId > 0)
            getBuilder.addParams("partnerId", Util.mAppId.toString())

        val build = getBuilder.build()
        build.execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {

            }

        })
    }

    private val mClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Right button 1 selects type 1 and right button 2 selects type 0.
            when (v.id) {
                R.id.base_title_btn_left -> finish()
                R.id.view_more_btn_right_1 -> setType(1)
                R.id.view_more_btn_right_2 -> setType(0)
            }

        }
    }

    /**
     * Type 0 shows mFieldAddFragment and highlights mBtnAll; any other value shows
     * mFieldUnAddFragment and highlights mBtnMe. Each call hides whatever is already added, then
     * shows the target or adds it on first use, all in one committed transaction. Example:
     * setType(1) right after onCreate hides the add fragment and adds the other one.
     */
    fun setType(type: Int) {
        if (type == 0) {
            mBtnAll?.setTextColor(mBtnMeColor1)
            mBtnMe?.setTextColor(mBtnMeColor2)
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            hideAllFragment(transaction)
            if (mFieldAddFragment!!.isAdded) {
                transaction.show(mFieldAddFragment!!)
            } else {
                transaction.add(R.id.view_more_container, mFieldAddFragment!!, "FieldAdd")
            }
            transaction.commit()
        } else {
            mBtnAll?.setTextColor(mBtnMeColor2)
            mBtnMe?.setTextColor(mBtnMeColor1)
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            hideAllFragment(transaction)
            if (mFieldUnAddFragment!!.isAdded) {
                transaction.show(mFieldUnAddFragment!!)
            } else {
                transaction.add(R.id.view_more_container, mFieldUnAddFragment!!, "FieldAdd")
            }
            transaction.commit()
        }
    }

    /**
     * Fragments not yet added are skipped instead of being passed to hide, as a hide before the
     * add in the same transaction would leave them hidden.
     */
    private fun hideAllFragment(transaction: FragmentTransaction) {
        if (mFieldAddFragment?.isAdded == true) {
            transaction.hide(mFieldAddFragment!!)
        }
        if (mFieldUnAddFragment?.isAdded == true) {
            transaction.hide(mFieldUnAddFragment!!)
        }
    }


}
