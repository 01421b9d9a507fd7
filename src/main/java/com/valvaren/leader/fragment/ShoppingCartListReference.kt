/*
 * Gives fastjson the generic type it needs to parse a result that wraps a list of cart goods.
 */
package com.valvaren.leader.fragment

import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.ShoppingCartGood

class ShoppingCartListReference : TypeReference<NetResult<List<ShoppingCartGood>>>()
