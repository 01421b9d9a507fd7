/*
 * Declares a fastjson type token for parsing a NetResult wrapping a list of ShoppingCartGood.
 */
package com.valvaren.leader.activity

import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.ShoppingCartGood

class ShoppingCartListType : TypeReference<NetResult<List<ShoppingCartGood>>>()
