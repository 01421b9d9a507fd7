/*
 * Wraps a list of Circles records; the list is null until it is assigned.
 */
package com.valvaren.leader.model.bean;

import java.util.List;

public class MyCircle {

    public List<Circles> circles;

}
