package com.valvaren.leader.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

/**
 * 全局Gson实例获取入口
 */
object GsonProvider {

    /**
     * 全局Gson实例
     */
    val gson = Gson()

    /**
     * 将Object改为Json字符串
     */
    fun toJson(`object`: Any): String = gson.toJson(`object`)

    /**
     * 将Json字符串改为Object
     */
    fun <T : Any> fromJson(json: String, classOfT: Class<T>): T = gson.fromJson(json, classOfT)


    /**
     * Malformed JSON throws JsonSyntaxException to the caller.
     */
    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String, typeOfT: Type): T = gson.fromJson(json, typeOfT)

    /**
     * Reuses the shared gson instance rather than creating a new one.
     */
    fun <T : Any> fromJsonFile(context: Context, fileName: String, typeOfT: Type): T = KtoJKit.fromJsonFile(gson, context, fileName, typeOfT)

}
