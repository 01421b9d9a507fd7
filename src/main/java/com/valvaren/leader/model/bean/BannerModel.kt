/*
 * Holds one banner; createTime and bannerImage have no defaults, so every constructor call must
 * supply them.
 */
package com.valvaren.leader.model.bean

data class BannerModel(

        var id: String? = null

        , var body: String? = null

        , var title: String? = null

        , var brief: String? = null

        , var createTime: Long

        , var image: String? = null

        , var bannerImage: String?
)
