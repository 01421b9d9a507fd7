/*
 * Read-only package record in which amount is the sole non-nullable field.
 */
package com.valvaren.leader.model.bean

data class ClubPackage(
        val id: String?,
        val title: String?,
        val content: String?,
        val amount: Int,
        val createTime: Long?
)
