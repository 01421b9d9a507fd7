/*
 * Fetches the goods categories from the server into a shared list and shows them in a vertical
 * RecyclerView. Tapping an entry marks it selected, and the submit menu hands the whole list back
 * to the caller. The adapter is bound to the same list instance that the network callback clears
 * and refills, so notifyDataSetChanged after the refill is what makes the fetched entries appear.
 * The submit menu returns every category, selected or not, with result code 5 under the key
 * "category". The caller reads each entry's isSelect flag to learn the choice.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.reflect.TypeToken
import com.valvaren.leader.adapter.ProductCategoryAdapter
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.ProductCategoryBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GsonProvider
import kotlinx.android.synthetic.main.activity_product_category.*
import okhttp3.Call
import org.json.JSONObject

class ProductCategoryActivity : BaseActivity() {

    private var mAdapter: ProductCategoryAdapter? = null
    /**
     * Shared by the adapter through setNewInstance and by the submit button. It stays empty until
     * a fetch succeeds, and a submit before then returns an empty list.
     */
    val list = ArrayList<ProductCategoryBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()

        setContentView(R.layout.activity_product_category)
        toolbar_back.setOnClickListener {
            onBackPressed()
        }
        toolbar_menu.visibility = View.VISIBLE
        toolbar_menu.text = "提交"
        toolbar_menu.setTextColor(resources.getColor(R.color.color_ec3d3d))
        toolbar_menu.setOnClickListener {
            val intent = Intent()
            intent.putParcelableArrayListExtra("category", list)
            setResult(5, intent)
            finish()
        }
        mAdapter = ProductCategoryAdapter()
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A tap only ever sets the flag to true. Because the adapter's data is this
                // activity's list, the flag travels with the result on submit.
                mAdapter?.data!![position].isSelect = true
                mAdapter?.notifyItemChanged(position)
            }
        })
        rv_prd_category.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rv_prd_category.adapter = mAdapter
        // The adapter is bound before the fetch starts, so the callback only has to refill list
        // and notify.
        mAdapter?.setNewInstance(list)
        netGetPrdCategory()
    }

    override fun changeSkin() {
    }

    private fun netGetPrdCategory(){
        OkHttpUtils
            .get()
            .url("http://203.0.113.1:8001/newunionclub/goodsType")
            .addParams("source", "0")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    Toast.makeText(this@ProductCategoryActivity, "获取分类失败", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(json: String, id: Int) {
                    // getString throws JSONException if the body has no "data" key. The category
                    // array is expected under that key.
                    val data = JSONObject(json).getString("data")
                    val result = GsonProvider.fromJson<MutableList<ProductCategoryBean>>(data, object : TypeToken<MutableList<ProductCategoryBean>>() {}.type)
                    // The old entries are cleared before the new ones are added, so a repeated
                    // fetch does not duplicate categories.
                    list.clear()
                    list.addAll(result as ArrayList<ProductCategoryBean>)
                    mAdapter?.notifyDataSetChanged()
                }
            })
    }
}
