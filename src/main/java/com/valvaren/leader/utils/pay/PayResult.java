/*
 * Holds the resultStatus and result entries of a payment result map; a null map, or a missing key,
 * leaves the matching field null.
 */
package com.valvaren.leader.utils.pay;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 map 中的 resultStatus、result
 */
public class PayResult
{
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult)
	{
		if (rawResult == null)
		{
			return;
		}

		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus()
	{
		return resultStatus;
	}

	public String getResult()
	{
		return result;
	}
}
