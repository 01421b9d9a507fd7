package com.valvaren.leader.obj;

/**
 * 企业卡列表实体
 */
public class CompanyCardBean {
    public String card;//企业卡编号
    public String strExpireDate;//到期日期
    /**
     * Held as a double, so decimal amounts such as 0.1 are not stored exactly.
     */
    public double amount;//企业卡现额
    public int status;//状态
}
