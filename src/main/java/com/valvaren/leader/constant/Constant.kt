/*
 * Holds app-wide mutable counters and flags as shared global state, plus a 50 MB cache limit.
 */
package com.valvaren.leader.constant

object Constant {
    const val MAX_CACHE_SIZE = (1024 * 1024 * 50).toLong() // 50MB
    var WAIT_DEAL_ORDER_NUM: Int = 0
    var VALID_COUPON: Int = 0
    var CURRENT_SHOPPING_CART_NUM = 0

    var SCAN_ORDER: Boolean = false

    //通过极光进入
    var FROM_JG = false

}
