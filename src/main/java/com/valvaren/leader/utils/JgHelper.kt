/*
 * Wraps the JPush SDK behind one lazily created instance: initPush turns off debug logging and
 * initialises the SDK, setAlias registers the current user, and the crash-log methods start or
 * stop JPush's crash handler.
 */
package com.valvaren.leader.utils

import android.content.Context
import cn.jpush.android.api.JPushInterface

class JgHelper private constructor() {

  companion object {
    val instance: JgHelper by lazy {
      JgHelper()
    }
  }

  fun initPush(context: Context) {
    JPushInterface.setDebugMode(false) // 关闭调试日志
    JPushInterface.init(context) // 初始化 JPush
  }

  fun setAlias(context: Context) {
    LogUtil.logE("setAlias---" + UserTool.mUser.phone)
    // The alias is the user's phone, falling back to mName when the phone is null or empty; the
    // sequence argument is always 0.
    JPushInterface.setAlias(context, 0, if (!UserTool.mUser.phone.isNullOrEmpty()) UserTool.mUser.phone.toString() else UserTool.mUser.mName.toString())
  }

  fun openCrashLog(context: Context) {
    JPushInterface.initCrashHandler(context)
  }

  fun closeCrashLog(context: Context) {
    JPushInterface.stopCrashHandler(context)
  }
}
