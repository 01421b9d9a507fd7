package com.valvaren.leader.utils

import android.app.Activity

/**
 * Keeps the activities that are alive (LifeCycleCallBack adds them on create and removes them on
 * destroy), so size > 0 means the app is running.
 */
class RunningActivityManager private constructor() {
    private val activities = ArrayList<Activity>()

    val size: Int
        get() = activities.size

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private var instance: RunningActivityManager? = null

        fun getInstance(): RunningActivityManager? {
            if (instance == null) {
                instance = RunningActivityManager()
            }
            return instance
        }
    }
}
