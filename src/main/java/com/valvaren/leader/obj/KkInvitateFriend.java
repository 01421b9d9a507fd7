/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

/**
 * 带他玩
 */
public class KkInvitateFriend implements Serializable{
    private static final long serialVersionUID = 61116751518327007L;
}
