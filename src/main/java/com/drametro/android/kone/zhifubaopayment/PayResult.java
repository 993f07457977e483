/*
 * Copies the two entries out of the raw result map when built; a key missing from the map leaves
 * its getter returning null.
 */
package com.drametro.android.kone.zhifubaopayment;

import java.util.Map;

/**
 * 支付宝支付结果，取自PayTask.payV2返回的resultStatus、result
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
