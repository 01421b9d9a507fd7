/*
 * Unwraps a network result's data payload, giving null for a null result.
 */
package com.valvaren.leader.utils;

import com.valvaren.leader.model.bean.NetResult;

public class ParseUtil {

    public static <T> T getData(NetResult<T> result) {
        if (result != null) {
            return result.data;
        }
        return null;
    }

}
