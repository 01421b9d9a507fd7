/*
 * Serializable order holder whose name, amount, pay way code and prepay values are all strings.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class AliOrder implements Serializable {
    public String productName;
    public String orderAmount;
    public String payWayCode;
    public String prePay;
}
