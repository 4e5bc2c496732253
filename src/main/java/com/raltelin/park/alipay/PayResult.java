/*
 * The constructor splits the string into key={value} parts, and getValue strips each key's prefix
 * and final brace.
 */
package com.raltelin.park.alipay;

import android.text.TextUtils;

/**
 * The Alipay result string "resultStatus={..};memo={..};result={..}"; the callers read its
 * status and result. A part that is missing reads as null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Splits only at a ';' that starts the next key, so a result holding ';' stays whole.
		String[] parts = rawResult.split(";(?=(resultStatus|memo|result)=\\{)");
		for (String part : parts) {
			// resultStatus is tested first because "resultStatus" also starts with "result". The
			// memo part matches neither test and is dropped.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String part, String key) {
		String prefix = key + "={";
		// Takes the text after "key={" up to the last '}', so "result={a;b}" yields "a;b".
		return part.substring(prefix.length(), part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
