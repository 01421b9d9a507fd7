/*
 * Keeps RunningActivityManager's record of live activities in step with the lifecycle, adding each
 * activity when it is created and removing it when destroyed; the other callbacks do nothing.
 */
package com.valvaren.leader.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

class LifeCycleCallBack : Application.ActivityLifecycleCallbacks {
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    // The ?. call skips registration when getInstance returns null, so that activity is never
    // tracked.
    RunningActivityManager.getInstance()?.addActivity(activity)
  }

  override fun onActivityStarted(activity: Activity) {
  }

  override fun onActivityResumed(activity: Activity) {
  }

  override fun onActivityPaused(activity: Activity) {
  }

  override fun onActivityStopped(activity: Activity) {
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
  }

  override fun onActivityDestroyed(activity: Activity) {
    RunningActivityManager.getInstance()?.removeActivity(activity)
  }
}
