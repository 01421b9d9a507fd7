/*
 * Builds an enterprise home screen with a horizontal product list and a set of tiles. Once the
 * view exists, the tiles open article detail screens with fixed article ids, a display screen, a
 * card screen or the phone dialer. initViews must keep the root view first, then create the list
 * adapter, then fill it, because each step depends on the one before it. Tapping a product copies
 * its fields into an Article and passes it to ReadActivity. requestPermissions asks for a batch of
 * runtime permissions and dials on grant; on denial it shows a dialog whose Allow button repeats
 * the request.
 */
package com.valvaren.leader.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valvaren.leader.activity.DisplayActivity
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.EnterpriseCardActivity
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.activity.ReadActivity
import com.valvaren.leader.adapter.ClubGoodAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.ArticleFlags
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EnterpriseFragment : BaseFrag() {

    /**
     * Stored so the private helpers can find child views; it is assigned at the start of
     * initViews, before anything reads it.
     */
    private var rootView: View? = null
    /**
     * Null until initRecyclerView runs; loadDemoData asserts it with !!, so it must be created
     * first.
     */
    private var adapter: ClubGoodAdapter? = null
    /**
     * Created on the first requestPermissions call and reused by later calls, including the
     * retries from the denial dialog.
     */
    private var permissionHelper: RxPermissions? = null

    /**
     * The cast throws ClassCastException if this fragment is hosted by any activity other than
     * MainActivity.
     */
    override fun setupToolbar() {
        super.setupToolbar()
        (getActivity() as MainActivity).getTitleBar().reset().setVisible(true).commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hdzy
    }

    /**
     * The order matters: initRecyclerView finds the RecyclerView through rootView, and
     * loadDemoData needs the adapter that initRecyclerView creates.
     */
    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        rootView = view
        initRecyclerView()
        loadDemoData()
        // Each article tile clears the global ArticleFlags.enabled before it launches the detail
        // screen, passing its own articleId and circleId "0".
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_yw_layout)?.setOnClickListener {
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            ArticleFlags.enabled = false
            intent.putExtra("articleId" , "302632")
            intent.putExtra("circleId" , "0")
            startActivity(intent)
        }
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_hz_layout)?.setOnClickListener {
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            ArticleFlags.enabled = false
            intent.putExtra("articleId" , "302633")
            intent.putExtra("circleId" , "0")
            startActivity(intent)
        }
        // Unlike the article tiles, this launch adds no extras and leaves ArticleFlags as it is.
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_display_layout)?.setOnClickListener {
            val intent = Intent(activity, DisplayActivity::class.java)
            startActivity(intent)
        }
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_us_layout)?.setOnClickListener {
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            ArticleFlags.enabled = false
            intent.putExtra("articleId" , "302634")
            intent.putExtra("circleId" , "0")
            startActivity(intent)
        }
        rootView?.findViewById<RelativeLayout>(R.id.enterprise_home_article_layout)?.setOnClickListener {
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            ArticleFlags.enabled = false
            intent.putExtra("articleId" , "302635")
            intent.putExtra("circleId" , "0")
            startActivity(intent)
        }
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_wxsm_layout)?.setOnClickListener {
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            ArticleFlags.enabled = false
            intent.putExtra("articleId" , "304393")
            intent.putExtra("circleId" , "0")
            startActivity(intent)
        }
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_wxyy_layout)?.setOnClickListener {
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            ArticleFlags.enabled = false
            intent.putExtra("articleId" , "302637")
            intent.putExtra("circleId" , "0")
            startActivity(intent)
        }
        // Dials straight away, without going through requestPermissions.
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_tell_layout)?.setOnClickListener {
            dialPhone()
        }
        rootView?.findViewById<LinearLayout>(R.id.enterprise_home_share_layout)?.setOnClickListener {
            val intent = Intent(activity, EnterpriseCardActivity::class.java)
            startActivity(intent)
        }
    }


    /**
     * Takes MsgEvent on the main thread; the body is empty, so every event is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * JvmStatic lets Java callers write EnterpriseFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): EnterpriseFragment {
            return EnterpriseFragment()
        }
    }

    private fun initRecyclerView() {
        adapter = ClubGoodAdapter()
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, ReadActivity::class.java)
            val data = Article()
            // The cast is to a nullable type, so a null item doesn't throw; in that case an empty
            // Article is still sent.
            var good = this@EnterpriseFragment.adapter?.getItem(position) as NewClubGood?
            if(good != null) {
                data.mTitle = good.title
                data.mAuthorIcon = good.img
                data.mAuthorNick = good.name
                // The date and domain id are the same fixed constants for every product.
                data.mDate = 1518019200000L
                data.mContent = good.detail
                data.mImg = good.detailImage
                data.mDomainId = 11113L
            }

            // The cast selects the putExtra(String, Serializable) overload.
            intent.putExtra("data", data as Serializable)
            startActivity(intent)
        })

        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        // If rootView or the RecyclerView is missing, the safe calls skip both setters and the
        // adapter is never attached.
        rootView?.findViewById<RecyclerView>(R.id.enterprise_home_shop)?.setLayoutManager(manager)
        rootView?.findViewById<RecyclerView>(R.id.enterprise_home_shop)?.setAdapter(adapter)
    }

    /**
     * The item is added before its fields are set; this still works because the list holds the
     * same object reference.
     */
    private fun loadDemoData() {
        var good = NewClubGood()
        var list = ArrayList<NewClubGood>()
        list.add(good)
        good.name = "星语智能故事灯"
        good.brief = "无线AI智能语音控制儿童故事早教机"
        good.price = 488
        // setNewData replaces the adapter's list, and loadMoreEnd marks that no further pages
        // exist, so the adapter stops asking for more.
        adapter!!.setNewData(list)
        adapter!!.loadMoreEnd(true)
        adapter!!.notifyDataSetChanged()
    }


    /**
     * RxPermissions.request returns an Observable that emits a single Boolean, true only when
     * every listed permission is granted.
     */
    private fun requestPermissions() {
        if (permissionHelper == null)
            permissionHelper = RxPermissions(this)
        if (permissionHelper != null) {
            val result = permissionHelper!!.request(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE)
            result?.subscribe({ granted ->
                if (granted) {
                    dialPhone()
                } else {
                    // context!! throws if the fragment is detached by the time the result arrives.
                    AlertDialog.Builder(context!!)
                            .setPositiveButton(R.string.button_allow) { dialog, _ ->
                                dialog.dismiss()
                                // Allow runs the whole request again, so each denial shows a fresh
                                // dialog; this repeats until the user grants or presses Deny.
                                requestPermissions()
                            }
                            .setNegativeButton(R.string.button_deny, DismissClickListener)
                            .setCancelable(false)
                            .setMessage(getResources().getString(R.string.permission_denied))
                            .show()
                }
            })
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; NEW_TASK
     * starts it in its own task.
     */
    private fun dialPhone() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
