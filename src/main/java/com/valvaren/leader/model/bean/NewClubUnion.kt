package com.valvaren.leader.model.bean

import java.io.Serializable

/**
 * 企业联盟成员 (/newunionclub/list). Properties live in the body, so the class has only the
 * no-argument constructor that fastjson needs (a data class with defaults also has a Kotlin
 * constructor, and fastjson then wants kotlin-reflect). Serializable because screens pass it on
 * under "article" and the whole list under "enterprises".
 */
class NewClubUnion : Serializable {

    var id: String? = null

    var name: String = ""

    var companyName: String? = null

    var brief: String? = null

    var icon: String? = null

    var industry: String? = null

    var city: String? = null

    var address: String? = null

    var supportPhone: String? = null

    var email: String? = null

    var website: String? = null

    var vrUrl: String? = null

    // comma-separated image paths shown by DisplayActivity
    var display: String? = null

    var adsImageUrl: String? = null

    var repairIntro: String? = null

    var repairReservation: String? = null

    var bizIntro: String? = null

    var aboutWe: String? = null

    var want: String? = null

    // "lng,lat" handed to MapViewZoomActivity as "location"
    var latitude: String? = null

    var createTime: Long = 0

    var score: Int = 0

    var addWelfare: Boolean = false
}
