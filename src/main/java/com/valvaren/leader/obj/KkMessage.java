/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

/**
 * 消息实体
 */
public class KkMessage implements Serializable{
    private static final long serialVersionUID = 78236758213387L;
}
