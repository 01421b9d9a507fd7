/*
 * Runs the sign-in screen as a two-page pager: page 0 is the login page and every other position
 * is the registration page, which also serves for password reset. A title bar follows the pager
 * position and sends its clicks back here. Two task listeners handle the reset-password and
 * phone-registration results. Each listener first dismisses the shared progress dialog. On failure
 * it re-enables the registration page and shows a toast. On success, a reset returns to the login
 * page and logs in with the parsed phone and password. A registration instead saves the session
 * and restarts the main screen.
 */
package com.valvaren.leader.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.valvaren.leader.obj.UserInfo
import com.valvaren.leader.parser.NParserRegPhone
import com.valvaren.leader.parser.NParserResetPsw
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.TaskPostBase
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.PageWelLogin
import com.valvaren.leader.views.PageWelReg
import com.valvaren.leader.views.PageWelTitle
import com.valvaren.leader.views.ZPagerAdapter
import com.valvaren.leader.views.ZPagerTitle
import com.valvaren.leader.views.ZViewPager

class LoginActivity : BaseActivity(), PageWelTitle.ILoginTitleBarClickListener{
    /**
     * Each page is created on first use and then reused. The adapter and showLogin both reach the
     * same instances.
     */
    private val mPageLogin by lazy { PageWelLogin(this) }
    private val mPageReg by lazy { PageWelReg(this) }
    private val mTitle by lazy { PageWelTitle(this) }

    /**
     * getView calls setData(0,0,null) on whichever page it returns, so a page starts from that
     * state each time the pager asks for it.
     */
    private val mAdapter = object : ZPagerAdapter(){
        override fun getView(container: ViewGroup, position: Int): View {
            if (position == 0){
                mPageLogin.setData(0,0,null)
                return mPageLogin
            }
            mPageReg.setData(0,0,null)
            return mPageReg
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getTitle(): ZPagerTitle? {
            // The activity registers itself as the click listener each time the title is
            // requested, so titleClick receives the title bar's events.
            mTitle.setLoginTitleClick(this@LoginActivity)
            return mTitle
        }

        // Updates the title position both while dragging and when a page settles, so it never lags
        // the pager.
        override fun onMoveDrag(index: Int, xPercent: Int) {
            mTitle.setPos(index)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: View) {
            mTitle.setPos(position)
        }
    }

    override fun titleClick(clickType: Int) {
        // 17: back, 18: go to the login page, 19: go to the register page
        when (clickType) {
            17 -> {
                // While reset-password mode is on, back only leaves that mode, and the activity
                // stays open.
                if (mPageReg != null && mPageReg.mIsResetPsw){
                    hideResetPsw()
                    return
                }
                finish()
            }
            18 -> findViewById<ZViewPager>(R.id.login_viewpager).goPage(-1)
            19 -> findViewById<ZViewPager>(R.id.login_viewpager).goPage(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<ZViewPager>(R.id.login_viewpager).setAdapter(mAdapter)
        showLogin()
    }

    fun showLogin() {
        val overLay = findViewById<ZViewPager>(R.id.login_viewpager)
        overLay.visibility = View.VISIBLE
        findViewById<ZViewPager>(R.id.login_viewpager).firstPage()
        // Fills the login page from the stored user, which may be null.
        mPageLogin.initUser(UserTool.mUser)
    }

    private fun goMainAct() {
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
    }

    override fun changeSkin() {

    }

    /**
     * Expects the finished task's parser to be an NParserResetPsw, because the cast fails on any
     * other type.
     */
    val mResetPswFinishListener: TaskPostBase.OnTaskPostFinishListener = object : TaskPostBase.OnTaskPostFinishListener {
        override fun onFinish(result: Int, isStop: Boolean, parser: TaskPostBase.ParserPost?) {
            hidDialog()
            val parserResetPsw = parser as NParserResetPsw
            // A nonzero result is a failure. The server message is preferred, and a fixed text is
            // shown when it is null or empty.
            if (result != 0) {
                mPageReg.setRegEnable()
                if (parserResetPsw.mMsg != null && parserResetPsw.mMsg.isNotEmpty()) {
                    Util.ShowToast(this@LoginActivity, parserResetPsw.mMsg)
                } else {
                    Util.ShowToast(this@LoginActivity, "重设密码失败")
                }
                return
            }
            Util.ShowToast(this@LoginActivity, "密码已经重设")
            // Resetting the pager to the login page comes before startLogin, so the login runs
            // from page 0.
            hideResetPsw()
            mPageLogin.startLogin(parserResetPsw.mPhone, parserResetPsw.mPsw, true)
        }
    }

    fun hideResetPsw() {
        // Moves back to page 0, turns dragging back on, clears the registration page and hides the
        // reset-password title.
        findViewById<ZViewPager>(R.id.login_viewpager).setCurView(0)
        findViewById<ZViewPager>(R.id.login_viewpager).setDragable(true)
        mPageReg.setData(0, 0, null)
        val title = findViewById<TextView>(R.id.login_reset_psw_title)
        title.visibility = View.GONE
    }

    var mPhoneRegListener: TaskPostBase.OnTaskPostFinishListener = object : TaskPostBase.OnTaskPostFinishListener {
        override fun onFinish(result: Int, isStop: Boolean, parser: TaskPostBase.ParserPost?) {
            hidDialog()
            // When the server sends no message, result 4 gets its own toast and every other
            // failure gets a generic one.
            if (result != 0) {
                mPageReg.setRegEnable()
                val parserReg = parser as NParserRegPhone
                if (parserReg.mMsg != null && parserReg.mMsg.isNotEmpty()) {
                    Util.ShowToast(this@LoginActivity, parserReg.mMsg)
                } else if (result == 4) {
                    Util.ShowToast(this@LoginActivity, "该手机号码已经注册过")
                } else {
                    Util.ShowToast(this@LoginActivity, "注册失败")
                }
                return
            }
            // Creates a user object when none exists; otherwise it keeps the existing user and
            // clears mHasRecharge.
            if (UserTool.mUser == null) {
                UserTool.mUser = UserInfo()
            } else {
                UserTool.mUser.mHasRecharge = false
            }
            mPageLogin.setData(0, 0, null)
            mPageReg.setData(0, 0, null)
            hideKeyBoard()
            UserTool.mIsReg = true
            UserTool.mUser.mIsGuest = false
            Util.mHasLogin = true
            // The cookie and user info are written to storage before the screens change.
            Util.saveFile(Http.mCookie, Util.PATH_COOKIE)
            UserTool.saveUserInfo()

            // Any running MainActivity is finished before this activity closes and a new
            // MainActivity starts.
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().finish()
            }
            finish()
            goMainAct()
        }
    }

    fun hideKeyBoard() {
        try {
            val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Throws when no view has focus; the empty catch turns that case into a no-op.
            inputmanger.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }
    }

    fun showDialog(msg: String) {
        // The dialog is built once, can't be cancelled, and is reused until hidDialog clears it;
        // later calls only change its message.
        if (mDialog == null) {
            mDialog = ProgressDialog(this)
            mDialog?.setCancelable(false)
        }
        mDialog?.setMessage(msg)
        mDialog?.show()
    }

    fun hidDialog() {
        try {
            mDialog?.dismiss()
        } catch (e: Exception) {
        }
        // Cleared even when dismiss throws, so the next showDialog builds a new dialog.
        mDialog = null
    }
}
