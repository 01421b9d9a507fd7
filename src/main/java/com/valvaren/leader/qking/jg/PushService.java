package com.valvaren.leader.qking.jg;

import cn.jpush.android.service.JCommonService;

/**
 * 处理 Push 消息的响应事件
 *
 */
public class PushService extends JCommonService {

}
