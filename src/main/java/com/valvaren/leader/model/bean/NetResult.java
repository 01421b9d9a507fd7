/*
 * Pairs an int error code and a message with a payload whose type is fixed by T.
 */
package com.valvaren.leader.model.bean;

/**
 * 网络请求返回的结果
 */
public class NetResult<T> {

    public int error;
    public T data;
    public String message;

}
