/*
 * Shows a pull-to-refresh list of VR entries fetched from a server, under a banner header, with
 * the user's avatar and a display title above it. initView finds the views, builds the adapter and
 * then requests the list; a pull-to-refresh runs the same request again. Each successful response
 * is stored in the shared VRList field and pushed into the adapter by setData. Item clicks read
 * the same VRList by position to open a detail screen, so the adapter and VRList must hold the
 * same list. MsgEvent messages are received on the main thread.
 */
package com.valvaren.leader.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.reflect.TypeToken
import com.valvaren.leader.activity.DisplayActivity2
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.activity.VRDetailActivity
import com.valvaren.leader.adapter.VRAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.VRModel
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.GsonProvider
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.views.EnterpriseArticleContent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.LinkedList

class VRFragment : BaseFrag(), View.OnClickListener {

    private var rcvPublish: RecyclerView? = null
    private var ptrEnterprisePublish: SmartRefreshLayout? = null
    private var mAdapter: VRAdapter? = null
    var mArts: LinkedList<Article> = LinkedList()
    private var mDisplayTitle: TextView? = null
    /**
     * Null until the first non-empty response arrives, and after that it is replaced only by
     * another non-empty list.
     */
    var VRList:ArrayList<VRModel>? = null

    override fun initView(parent: View?, savedState: Bundle?) {
        rcvPublish = parent?.findViewById(R.id.vr_rcv)
        ptrEnterprisePublish = parent?.findViewById(R.id.vr_refresh)
        ptrEnterprisePublish = parent?.findViewById(R.id.vr_refresh)
        mDisplayTitle = parent?.findViewById(R.id.vr_home_display_title)
        mDisplayTitle?.setVisibility(View.VISIBLE)
        // The avatar URL is a fixed host followed by the user's icon path; default_head is shown
        // while it loads and if it fails.
        GlideUtils.setCircleImage(context, "http://203.0.113.10" + UserTool.mUser.mIcon, R.drawable.default_head, R.drawable.default_head, view!!.findViewById<ImageView>(R.id.vr_head_icon))
        view!!.findViewById<ImageView>(R.id.vr_head_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var activity = getActivity()
                (activity as MainActivity).goMyPage()
            }
        })

        // A refresh reloads only page 0, so the list is replaced rather than extended.
        ptrEnterprisePublish?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                netVRList()
            }
        })

        mDisplayTitle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(getContext(), DisplayActivity2::class.java))
            }
        })

        // The adapter is built before the first request so that setData has an adapter to fill
        // when the response arrives.
        initAdapter()
        netVRList()
    }

    private fun completeRefresh() {
        ptrEnterprisePublish?.finishRefresh()
    }

    /**
     * Posts page 0 to VR_LIST_URL and parses the JSON array held in the response's "data" field
     * into VRModel objects.
     */
    private fun netVRList() {
        OkHttpUtils.post().url(VR_LIST_URL)
            .addParams("page", "0")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    // Stops the refresh spinner on a failed request; VRList and the shown list
                    // stay as they were.
                    completeRefresh()
                }
                override fun onResponse(response: String, id: Int) {
                    // The spinner is stopped before parsing, so it still stops if JSONObject or
                    // getString throws on a malformed body.
                    completeRefresh()
                    val jo = JSONObject(response)
                    val type: Type = object : TypeToken<List<VRModel?>?>() {}.type
                    // Gson builds a List type as an ArrayList, which fits the declared ArrayList
                    // type.
                    val list: ArrayList<VRModel>? = GsonProvider.fromJson(jo.getString("data"), type)
                    // An empty or null result keeps the old data: if the last load gave 5 entries
                    // and a refresh returns [], VRList keeps those 5 and setData shows them again.
                    if (!list.isNullOrEmpty()) VRList = list
                    setData()
                }
            })
    }



    private fun initAdapter() {
        mAdapter = VRAdapter()
        rcvPublish?.setLayoutManager(LinearLayoutManager(getContext()))
        mAdapter?.addHeaderView(getHeaderView())
        rcvPublish?.setAdapter(mAdapter)
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var intent = Intent(getContext(), VRDetailActivity::class.java)
                // Title and URL are read from VRList at the clicked position, and the detail
                // screen receives them as the "title" and "url" extras.
                intent.putExtra("title", VRList!!.get(position).getName())
                intent.putExtra("url", VRList!!.get(position).getVr_url())
                activity?.startActivity(intent)
            }
        })

    }

    private fun getHeaderView(): View {
        val inflater = LayoutInflater.from(getContext())
        // The RecyclerView's parent is used only so the header's layout params are built for it;
        // attachToRoot is false, so the adapter adds the header itself.
        val root = rcvPublish?.getParent() as ViewGroup
        val view: View = inflater.inflate(R.layout.header_enterprise, root, false)
        val head = view.findViewById<ImageView>(R.id.header_enterprise_article_img)
        head.setBackgroundResource(R.mipmap.banner)
        // The banner header opens a fixed article
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var i = Intent(getContext(), EnterpriseArticleDetailActivity::class.java)
                // The flag is cleared before the article screen opens.
                EnterpriseArticleContent.HAS_PUBLISH = false

                i.putExtra("articleId", "306069")
                i.putExtra("circleId", "0")
                startActivity(i)
            }
        })

        return view
    }
    private fun setData() {
        // Returning early leaves the adapter's current items in place when there is nothing to
        // show.
        if (VRList.isNullOrEmpty()) return
        // The adapter is given VRList itself, so position lookups in the click listener and the
        // shown rows read the same list.
        mAdapter?.setNewInstance(VRList)
        mAdapter?.loadMoreModule?.loadMoreComplete()
    }
    override fun onClick(v: View?) {
    }

    private fun netBanner() {
        OkHttpUtils.get().url("http://203.0.113.20:8001/club/banner").addHeader("Cookie", Http.mCookie)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {

                }
            })

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vr
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
    }

    companion object {

        const val VR_LIST_URL = "https://service.example/union" + "/app/companyVr"

        /**
         * Builds the fragment with an empty argument bundle; all its data comes from the network
         * request.
         */
        fun newInstance(): VRFragment {
            val args = Bundle()
            val fragment = VRFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
