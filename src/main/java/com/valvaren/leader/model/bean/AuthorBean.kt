/*
 * Carries one author's profile values; only introduction is mutable and has a default, so callers
 * may omit it.
 */
package com.valvaren.leader.model.bean

data class AuthorBean(
        val id: Long,
        val username: String,
        val nickname: String,
        val friendRemark: String,
        var introduction: String = "暂无介绍",
        val rank: Int,
        val contribution: Long,
        val icon: String,
        val contributionNo: Long,
        val friendStatus: Int
)
