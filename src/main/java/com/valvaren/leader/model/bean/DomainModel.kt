/*
 * Mutable domain record; every field is nullable and defaults to null, so an empty constructor
 * call is valid.
 */
package com.valvaren.leader.model.bean

data class DomainModel(

        var id: String? = null

        , var icon: String? = null

        , var createBy: String? = null

        , var createTime: Long? = null

        , var strCreateTime: String? = null

        , var lastModified: Long? = null

        , var enabled: Boolean? = null

        , var title: String? = null
)
