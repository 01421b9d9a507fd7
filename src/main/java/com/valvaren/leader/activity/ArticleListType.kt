/*
 * Declares a fastjson type token for parsing a NetResult that wraps a list of NewClubUnion
 * records.
 */
package com.valvaren.leader.activity

import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion

import java.util.ArrayList

class ArticleListType : TypeReference<NetResult<ArrayList<NewClubUnion>>>()
