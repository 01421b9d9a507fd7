/*
 * Carries the full generic type so fastjson can build NetResult<ArrayList<NewClubUnion>> from
 * JSON.
 */
package com.valvaren.leader.fragment

import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion

internal class NetResultTypeReference : TypeReference<NetResult<ArrayList<NewClubUnion>>>()
