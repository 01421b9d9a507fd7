package com.valvaren.leader.model.bean

/**
 * One ad of /article/adlist, shown as an article after every ten. image is a comma-separated list.
 * Properties live in the body, so fastjson finds the no-argument constructor.
 */
class AdList {

    var title: String? = null

    var body: String? = null

    var image: String? = null

    var brief: String? = null

    var score: Long = 0

    var publishTime: Long = 0

    var tag: String? = null
}
