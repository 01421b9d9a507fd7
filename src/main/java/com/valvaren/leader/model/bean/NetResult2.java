/*
 * Holds a payload of type T together with status and message strings.
 */
package com.valvaren.leader.model.bean;

//网络请求返回的结果（以字符串表示状态）
public class NetResult2<T> {

    public String status;
    public T data;
    public String message;

}
