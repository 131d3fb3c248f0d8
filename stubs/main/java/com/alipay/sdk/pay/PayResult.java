/*
 * Stand-in for the Alipay SDK's PayResult (the SDK is not served): reads a pay result string of the
 * form key={value};key={value}.
 */
package com.alipay.sdk.pay;

public class PayResult {
    private String resultStatus;

    public PayResult(String result) {
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}"))
                resultStatus = part.substring(14, part.length() - 1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
