/*
 * Shows a club page with a header (name and brief), a paged list of audio items that drives a
 * bound playback service, and a horizontal list of goods that open a reader screen. initView finds
 * the views, builds both adapters, starts three HTTP requests, binds PlayService2 and registers
 * ServiceBR for download and next-track broadcasts. Player state comes back through mPlayCallback,
 * which is added once the service connects, and through ServiceBR; both update the title, the time
 * labels and the seek bar. mCurrentMedia is the shared selected item, and updatePosition re-points
 * it at the adapter's own copy. onDestroyView removes the receiver, the callback and the binding.
 */
package com.valvaren.leader.fragment

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.activity.ReadActivity
import com.valvaren.leader.adapter.ClubGoodAdapter
import com.valvaren.leader.adapter.ClubMediaAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubData
import com.valvaren.leader.obj.NewClubDetail
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.obj.NewClubMedia
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Mp3DownTask
import com.valvaren.leader.utils.Mp3File
import com.valvaren.leader.utils.PlayService2
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClubFragment : BaseFrag(), Handler.Callback, View.OnClickListener{

    override fun getLayoutId(): Int {
        return R.layout.fragment_club
    }

    /**
     * Adapters are created before the requests are started because the media and goods callbacks
     * dereference them. mBinder stays null until onServiceConnected runs, so play controls pressed
     * before that do nothing.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        mClubAdBg = view!!.findViewById(R.id.club_page_ad_bg)
        mClubName = view.findViewById(R.id.club_page_name)
        mClubBrief = view.findViewById(R.id.club_page_brief)
        mPtrFrame = view.findViewById(R.id.ptr_club_read)
        mMediaRcv = view.findViewById(R.id.club_media_rcv)
        mGoodRcv = view.findViewById(R.id.club_page_good_rcv)
        mProductTitle = view.findViewById(R.id.product_title)
        mPlayBtn = view.findViewById(R.id.club_read_play_btn)
        mPlayPrev = view.findViewById(R.id.club_read_play_left_btn)
        mPlayNext = view.findViewById(R.id.club_read_play_right_btn)
        mMediaStartTime = view.findViewById(R.id.club_media_start_time)
        mMediaProgress = view.findViewById(R.id.club_media_progress)
        mMediaEndTime = view.findViewById(R.id.club_media_end_time)
        mMediaCurrentTitle = view.findViewById(R.id.club_media_current_title)

        initPull()
        initMediaAdapter()
        initGoodAdapter()
        netClubPageDetail()
        netClubPageMedias()
        netClubPageGoods()

        // BIND_AUTO_CREATE starts the service if needed; the binder arrives asynchronously in
        // mConn.
        val serviceIntent = Intent(mActivity, PlayService2::class.java)
        mActivity!!.bindService(serviceIntent, mConn, Context.BIND_AUTO_CREATE)
        mServiceBR = ServiceBR()
        val intentFilter = IntentFilter()
        intentFilter.priority = 500
        intentFilter.addAction("com.valvaren.MUSIC_DOWNING")
        intentFilter.addAction("com.valvaren.MUSIC_NEXT")
        // On API 33 and later, registration must state whether the receiver is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent by this app. Older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity!!.registerReceiver(mServiceBR, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mActivity!!.registerReceiver(mServiceBR, intentFilter)
        }
        mMediaProgress!!.setOnSeekBarChangeListener(mSeekBarChangeListener)
        mPlayBtn!!.setOnClickListener(this)
        mPlayPrev!!.setOnClickListener(this)
        mPlayNext!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.club_read_play_btn -> {
                clickPlay()
            }
            R.id.club_read_play_left_btn -> {
                preview()
            }
            R.id.club_read_play_right_btn -> {
                next()
            }
        }
    }

    private var mMediaRcv : RecyclerView? = null

    private var mMediaAdapter : ClubMediaAdapter? = null

    /**
     * Sent as "count". A response with fewer items than this ends load-more.
     */
    private val mPageSize : Int = 20

    /**
     * Sent as "offset". It starts at 0, goes up by one per load-more, is reset to 0 by
     * pull-to-refresh and is rolled back on a failed load-more. For example, the second page
     * request sends offset=1 and count=20.
     */
    private var mCurrentPage : Int = 0

    /**
     * Null before the service connects, after it disconnects and after onDestroyView.
     */
    private var mBinder : PlayService2.PlayBinder? = null

    private var mClubAdBg: ImageView? = null

    private var mClubName : TextView? = null

    private var mClubBrief : TextView? = null

    private var mPtrFrame : SmartRefreshLayout? = null

    private var mGoodRcv : RecyclerView? = null

    private var mProductTitle : TextView? = null

    private var mGoodAdapter : ClubGoodAdapter? = null

    private var mServiceBR: ServiceBR? = null

    /**
     * True while the user drags the seek bar, so ACT_PROGRESS updates do not move the thumb from
     * under the finger.
     */
    private var mIsSeek : Boolean = false

    private var mPlayBtn : AppCompatImageButton? = null

    private var mPlayNext : AppCompatImageButton? = null

    private var mPlayPrev : AppCompatImageButton? = null

    /**
     * The selected list item. Items are matched by id, so this may point to an object the adapter
     * no longer holds until updatePosition re-points it.
     */
    private var mCurrentMedia : NewClubData? = null

    private var mMediaStartTime : AppCompatTextView? = null

    private var mMediaProgress : AppCompatSeekBar? = null

    private var mMediaEndTime : AppCompatTextView? = null

    private var mMediaCurrentTitle : AppCompatTextView? = null

    /**
     * Index -1 (nothing selected) and index 0 both return here. The outgoing item is marked
     * readStatus 1 before the switch, and updatePosition then marks the new item 2.
     */
    private fun preview() {
        val index = getCurIndex()
        if (index < 1) {
            return
        }

        if (mCurrentMedia != null) {
            mCurrentMedia!!.readStatus = 1
        }
        mCurrentMedia = (mMediaAdapter!!.data[index - 1] as NewClubData)
        updatePosition()
        play()
    }

    /**
     * The bound is size - 1. With no match (index -1) in a three-item list, -1 >= 2 is false, so
     * playback starts at data[0]. With an empty list, -1 >= -1 is true and the method returns.
     */
    private fun next() {
        val index = getCurIndex()
        if (index >= mMediaAdapter!!.data.size - 1) {
            return
        }
        if (mCurrentMedia != null) {
            mCurrentMedia!!.readStatus = 1
        }
        mCurrentMedia = (mMediaAdapter!!.data[index + 1] as NewClubData)
        updatePosition()
        play()
    }

    /**
     * MUSIC_DOWNING carries an Mp3File under "mp3" and is acted on only when its mArtId matches
     * the selected item. MUSIC_NEXT advances exactly as the right button does.
     */
    private inner class ServiceBR : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                "com.valvaren.MUSIC_DOWNING"-> {
                    val file = intent.getSerializableExtra("mp3") as Mp3File
                    if (mCurrentMedia != null && file.mArtId == mCurrentMedia!!.id) {
                        // While downloading, the play button is off and the seek bar is scaled in
                        // bytes. For example, mFileSize 1000 and mDownSize 400 show the secondary
                        // bar at 400 of 1000.
                        mPlayBtn!!.isEnabled = false
                        mMediaEndTime!!.text = "-${getTime(file.mDuration)}"
                        mMediaProgress!!.max = file.mFileSize
                        // When mDownSize equals -200, the button is enabled again and the bar is
                        // rescaled to the duration, with the secondary bar full.
                        if (file.mDownSize == -200) {
                            mPlayBtn!!.isEnabled = true
                            mMediaProgress!!.max = file.mDuration
                            mMediaProgress!!.secondaryProgress = (file.mDuration)
                            return
                        }
                        if (file.mDownSize <= file.mFileSize) {
                            mMediaProgress!!.secondaryProgress = (file.mDownSize)
                            return
                        }
                        // A downloaded size larger than mFileSize clears the secondary bar.
                        mMediaProgress!!.secondaryProgress = (0)
                    }
                }
                "com.valvaren.MUSIC_NEXT"-> {
                    next()
                }
            }
        }

    }

    /**
     * Inflated with the list's parent so its layout params resolve, but it is not attached there;
     * it is added as an adapter footer instead.
     */
    private fun getNoMoreMediaFootView() : View {
        return LayoutInflater.from(context).inflate(R.layout.view_club_media_load_more, mMediaRcv!!.parent as ViewGroup, false)
    }

    /**
     * Load-more bumps the page before requesting it. An item click marks the previous item as
     * read, selects the tapped one, scrolls to it and plays it.
     */
    private fun initMediaAdapter() {

        mMediaAdapter = ClubMediaAdapter()

        mMediaAdapter!!.loadMoreModule.setOnLoadMoreListener {
            mCurrentPage++
            netClubPageMedias()
        }

        mMediaAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (mCurrentMedia != null) {
                mCurrentMedia!!.readStatus = 1
            }
            mCurrentMedia = mMediaAdapter!!.getItem(position)
            updatePosition()
            play()
        }

        mMediaRcv!!.layoutManager = LinearLayoutManager(activity)
        mMediaRcv!!.adapter = mMediaAdapter
        mMediaAdapter!!.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
    }

    /**
     * With no selection, the first loaded item is started instead of toggling. Otherwise
     * isTruePlaying decides between pause and resume.
     */
    private fun clickPlay() {
        if (mBinder == null) {
            return
        }

        if (mCurrentMedia == null && mMediaAdapter != null) {
            if (mMediaAdapter!!.data.size > 0) {
                mCurrentMedia  = (mMediaAdapter!!.data[0] as NewClubData)
                updatePosition()
                play()
            }
            return
        }
        if (mBinder!!.isTruePlaying) {
            mBinder!!.pause()
        } else {
            mBinder!!.resume()
        }
    }

    /**
     * Requires mCurrentMedia to be non-null. The UI is reset to zero on a scale of 100 until
     * download broadcasts or ACT_PROGRESS rescale it. The service receives a new Mp3File built
     * from the item's id, URL and title.
     */
    private fun play() {
        if (mBinder == null) {
            return
        }
        mMediaCurrentTitle!!.text = mCurrentMedia!!.title
        mMediaStartTime!!.text = "00:00"
        mMediaEndTime!!.text = "-00:00"
        mMediaProgress!!.max = 100
        mMediaProgress!!.secondaryProgress = 0
        mMediaProgress!!.progress = 0

        mBinder!!.playMusic(Mp3File(mCurrentMedia!!.id, mCurrentMedia!!.mediaUrl, mCurrentMedia!!.title))
    }

    /**
     * time1 is the position and time2 the duration, both in ms, so the bar is scaled in ms. For
     * example, 65000 and 200000 show "01:05" and "-02:15". A position past the duration clamps the
     * remaining time to 0.
     */
    private fun setTime(time1 : Int, time2 : Int) {
        mMediaProgress!!.max = time2
        mMediaProgress!!.progress = time1
        mMediaProgress!!.secondaryProgress = time2
        mMediaStartTime!!.text = getTime(time1)
        var time = time2 - time1
        if (time < 0) {
            time = 0
        }
        mMediaEndTime!!.text = "-${getTime(time)}"
    }

    /**
     * Integer division drops the leftover milliseconds, and minutes are not wrapped into hours:
     * 3725000 ms gives "62:05". The format uses the default locale.
     */
    private fun getTime(ms : Int) : String {
        val allSecond = ms / 1000
        val minute = allSecond / 60
        val second = allSecond % 60
        return String.format("%02d:%02d", minute, second)
    }

    /**
     * Linear search by id over the loaded items. Returns null when the id is on a page that has
     * not been loaded.
     */
    private fun findArticle(id: Long): NewClubData? {
        for (i in 0 until mMediaAdapter!!.data.size) {
            if (id == mMediaAdapter!!.getItem(i)!!.id) {
                return mMediaAdapter!!.getItem(i)
            }
        }
        return null
    }

    /**
     * Returns -1 when nothing is selected, when the list is empty or missing, or when the selected
     * id is not in the current data (for example after a refresh replaced the list).
     */
    private fun getCurIndex(): Int {

        if (mCurrentMedia != null && mMediaAdapter != null && mMediaAdapter!!.data.size > 0) {
            for (i in 0 until mMediaAdapter!!.data.size) {
                if (mCurrentMedia!!.id == mMediaAdapter!!.getItem(i)!!.id) {
                    return i
                }
            }
            return -1
        } else {
            return -1
        }
    }

    /**
     * Preloads the following item through the Mp3DownTask singleton. The caller must ensure index
     * + 1 is in range; the ACT_PLAY branch checks this.
     */
    private fun downNext(index: Int) {
        val newClubData = (mMediaAdapter!!.data[index + 1] as NewClubData)
        Mp3DownTask.getInstance().loadFile(Mp3File(newClubData.id, newClubData.mediaUrl, newClubData.title))
    }

    /**
     * Picks the button background from the service's isTruePlaying. The seek bar accepts touches
     * only while audio is playing.
     */
    private fun checkPlaying() {
        if (mBinder != null) {
            val isPlaying = mBinder!!.isTruePlaying
            if (isPlaying) {
                mPlayBtn!!.setBackgroundResource(R.drawable.club_media_play_select)
            } else {
                mPlayBtn!!.setBackgroundResource(R.drawable.club_media_pause_select)
            }
            mMediaProgress!!.isEnabled = isPlaying
        }
    }

    /**
     * When the selection is not found, only the first item's title and readStatus change, and
     * mCurrentMedia is left as it was. Otherwise the selection is re-linked to the adapter's
     * instance, so later readStatus writes land on the row that is drawn.
     */
    private fun updatePosition() {
        if (getCurIndex() == -1) {

            if (mMediaAdapter != null && mMediaAdapter!!.data.size > 0) {
                mMediaCurrentTitle!!.text = mMediaAdapter!!.getItem(0)!!.title
                mMediaAdapter!!.getItem(0)!!.readStatus = 2
            }
            return
        }
        if (mCurrentMedia == null) {
            mCurrentMedia = mMediaAdapter!!.getItem(getCurIndex())
        }
        for (data in mMediaAdapter!!.data) {
            if (data.id == mCurrentMedia!!.id) {
                mCurrentMedia = data
                break
            }
        }
        mCurrentMedia!!.readStatus = 2
        mMediaCurrentTitle!!.text = mCurrentMedia!!.title
        mMediaProgress!!.secondaryProgress = mMediaProgress!!.max
        // A full rebind is used because the readStatus of two rows may have changed.
        mMediaAdapter!!.notifyDataSetChanged()
        // The first row gets a smooth scroll. Any other row jumps directly and sits 60 px below
        // the top of the list.
        if (getCurIndex() == 0) {
            mMediaRcv!!.smoothScrollToPosition(getCurIndex())
        } else {
            val layoutManager = mMediaRcv!!.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(getCurIndex(), 60)
        }
    }

    /**
     * The service reports a state plus two ints whose meaning depends on the state, as the branch
     * comments note.
     */
    private val mPlayCallback = object : PlayService2.PlayCallback {
        override fun updateState(state: Int, arg1: Int, arg2: Int) {
            when (state) {
                // other player state changes
                PlayService2.PlayCallback.ACT_PAUSE, PlayService2.PlayCallback.ACT_RESUME -> {
                    checkPlaying()
                }
                // a track started playing; arg1 is its id
                PlayService2.PlayCallback.ACT_PLAY -> {
                    // When the service started a different track (for example after advancing on
                    // its own), the selection is looked up by that id. If the track is not among
                    // the loaded items, only the button is refreshed.
                    if (mCurrentMedia?.id != arg1.toLong()) {
                        mCurrentMedia = findArticle(arg1.toLong())
                        if (mCurrentMedia == null) {
                            checkPlaying()
                            return
                        }
                        mMediaCurrentTitle!!.text = mCurrentMedia!!.title
                    }
                    mMediaCurrentTitle!!.text = mCurrentMedia!!.title
                    mMediaProgress!!.secondaryProgress = mMediaProgress!!.max
                    checkPlaying()
                    // Preloads the next item only when one exists. With 5 items, index 3 preloads
                    // item 4; index 4 preloads nothing.
                    val index = getCurIndex()
                    if (index < mMediaAdapter!!.data.size - 1) {
                        downNext(index)
                    }
                }
                // playback finished
                PlayService2.PlayCallback.ACT_OVER -> {
                    checkPlaying()
                    // Advances to the next item the same way the right button does; the last item
                    // stays put.
                    next()
                }
                // progress update: arg1 is the position, arg2 the duration
                PlayService2.PlayCallback.ACT_PROGRESS -> {
                    if (mIsSeek) {
                        return
                    }
                    mPlayBtn!!.isEnabled = true
                    setTime(arg1, arg2)
                }
                // playback stopped
                PlayService2.PlayCallback.ACT_STOP -> {
                    checkPlaying()
                    mMediaStartTime!!.text = "00:00"
                    mMediaEndTime!!.text = "-00:00"
                    mMediaProgress!!.progress = 0
                }
            }
        }
    }

    /**
     * The callback is added only after binding completes, and onDestroyView removes it before
     * unbinding.
     */
    private val mConn = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mBinder = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mBinder = service as PlayService2.PlayBinder
            mBinder!!.addCallback(mPlayCallback)
        }
    }

    /**
     * During a drag, only the start label follows the thumb. The seek is sent once on release, in
     * the bar's current units, which are ms after setTime has run.
     */
    private val mSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                mMediaStartTime!!.text = getTime(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            mIsSeek = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            mIsSeek = false
            if (mBinder == null) {
                return
            }
            mBinder!!.seek(seekBar.progress)
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty argument bundle; no arguments are read.
         */
        fun newInstance(): ClubFragment {
            val args = Bundle()
            val fragment = ClubFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Resetting the page to 0 makes setData replace the list instead of appending to it.
     */
    private fun initPull() {
        mPtrFrame!!.setOnRefreshListener {
            mCurrentPage = 0
            netClubPageMedias()
        }
    }

    /**
     * Requires the host activity to be MainActivity; any other host fails on the cast.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        (activity as MainActivity).bar.reset().init()
    }

    /**
     * A goods click copies the good's fields into an Article, sets fixed values for mDate and
     * mDomainId, and opens ReadActivity with it under "data". If the item is null, an empty
     * Article is still sent.
     */
    private fun initGoodAdapter() {

        mGoodAdapter = ClubGoodAdapter()

        mGoodAdapter!!.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(mActivity, ReadActivity::class.java)
            val detail = Article()
            val data = mGoodAdapter!!.getItem(position)
            if (data != null) {
                detail.mTitle = data.title
                detail.mAuthorIcon = data.img
                detail.mAuthorNick = data.name
                detail.mDate = 1518019200000L
                detail.mContent = data.detail
                detail.mImg = data.detailImage
                detail.mDomainId = 11113
            }
            intent.putExtra("data", detail)
            startActivity(intent)
        }

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL

        mGoodRcv!!.layoutManager = layoutManager
        mGoodRcv!!.adapter = mGoodAdapter
    }

    /**
     * Errors are ignored. Name and brief are set only when the response carries data.
     */
    private fun netClubPageDetail() {
        OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/detail")
                .build().execute(object : StringCallback() {

                    override fun onError(call: Call, e: Exception, id: Int) {

                    }

                    override fun onResponse(response: String, id: Int) {
                        val result = JSON.parseObject<NetResult<NewClubDetail>>(response, object : TypeReference<NetResult<NewClubDetail>>(){})
                        val bean = result.data
                        if (bean != null) {
                            mClubName!!.text = bean.name
                            mClubBrief!!.text = bean.brief
                        }
                    }
                })
    }

    /**
     * Serves the first load, refreshes and load-more, all driven by mCurrentPage.
     */
    private fun netClubPageMedias() {
        OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/medias")
                .addParams("offset", "" + mCurrentPage)
                .addParams("count", "" + mPageSize)
                .build().execute(object : StringCallback(){
                    // The spinner is stopped in every case. A failed later page rolls the counter
                    // back so a retry asks for the same page: if page 2 fails, the counter returns
                    // to 1, and the next load-more raises it to 2 again.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        mPtrFrame!!.finishRefresh()
                        if (mCurrentPage > 0) {
                            mCurrentPage--
                            mMediaAdapter!!.loadMoreModule.loadMoreFail()
                        }
                    }

                    override fun onResponse(response: String, id: Int) {
                        mPtrFrame!!.finishRefresh()
                        val result = JSON.parseObject<NetResult<NewClubMedia>>(response,
                                object : TypeReference<NetResult<NewClubMedia>>(){})
                        val bean = result.data
                        setData(bean)
                    }
                })
    }

    /**
     * Page 0 replaces the list only when it is non-empty; an empty first page leaves the old items
     * in place. Later pages append their items, and an empty later page just ends load-more.
     */
    private fun setData(bean : NewClubMedia?) {
        if (bean != null) {
            val medias = bean.medias
            if (mCurrentPage == 0) {
                if (medias != null && medias.isNotEmpty()) {
                    mMediaAdapter!!.setNewData(medias)
                    mMediaAdapter!!.removeAllFooterView()
                    // For example, a page of 12 items (fewer than 20) ends load-more and shows the
                    // no-more footer, while a full page of 20 keeps load-more enabled.
                    if (medias.size < mPageSize) {
                        mMediaAdapter!!.loadMoreModule.loadMoreEnd(true)
                        mMediaAdapter!!.addFooterView(getNoMoreMediaFootView())
                    } else {
                        mMediaAdapter!!.loadMoreModule.loadMoreComplete()
                    }

                    // Reassigns the adapter to the same RecyclerView after its data was replaced.
                    mMediaRcv!!.adapter = mMediaAdapter
                }
            } else {
                if (medias != null && medias.isNotEmpty()) {
                    mMediaAdapter!!.addData(medias)
                    if (medias.size < mPageSize) {
                        mMediaAdapter!!.loadMoreModule.loadMoreEnd(true)
                        mMediaAdapter!!.addFooterView(getNoMoreMediaFootView())
                    } else {
                        mMediaAdapter!!.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    mMediaAdapter!!.loadMoreModule.loadMoreEnd(true)
                    mMediaAdapter!!.addFooterView(getNoMoreMediaFootView())
                }
            }
            mMediaAdapter!!.notifyDataSetChanged()
            // Re-links the selection to the new item objects and redraws its highlight.
            updatePosition()
        } else {
            // A response without data hides the media list entirely.
            mMediaRcv!!.visibility = View.GONE
        }
    }

    /**
     * The goods list and its title are shown only when at least one good is returned, and are
     * hidden otherwise, including when the response has no data.
     */
    private fun netClubPageGoods() {
        OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/goods")
                .addParams("source", "1")
                .build().execute(object : StringCallback(){
                    override fun onError(call: Call, e: Exception, id: Int) {
                    }

                    override fun onResponse(response: String, id: Int) {
                        val result = JSON.parseObject<NetResult<List<NewClubGood>>>(response,
                                object : TypeReference<NetResult<List<NewClubGood>>>(){})
                        val goodList = result.data
                        if (goodList != null && goodList.isNotEmpty()) {
                            mGoodRcv!!.visibility = View.VISIBLE
                            mProductTitle!!.visibility = View.VISIBLE
                            // The parsed list is cast to MutableList before it is handed to the
                            // adapter.
                            mGoodAdapter!!.setNewInstance(goodList as MutableList<NewClubGood>)
                            mGoodAdapter!!.loadMoreModule.loadMoreEnd(true)
                            mGoodAdapter!!.notifyDataSetChanged()
                        } else {
                            mGoodRcv!!.visibility = View.GONE
                            mProductTitle!!.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * Guarded by mServiceBR so the teardown runs once. The callback is removed before unbinding so
     * the service stops calling into views that are being destroyed.
     */
    override fun onDestroyView() {
        if (mServiceBR != null) {
            mActivity!!.unregisterReceiver(mServiceBR)
            mServiceBR = null
            mBinder?.removeCallback(mPlayCallback)
            mActivity!!.unbindService(mConn)
            mBinder = null
        }
        super.onDestroyView()
    }

    /**
     * Returning false tells the Handler that this callback did not handle the message.
     */
    override fun handleMessage(msg: Message): Boolean {
        return false
    }

    /**
     * When subscribed, EventBus delivers events on the main thread; the body ignores them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }
}
