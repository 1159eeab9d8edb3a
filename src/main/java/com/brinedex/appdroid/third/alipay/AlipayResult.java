/*
 * Holds the raw answer and extracts resultStatus only when parse is called, so getResultStatus
 * returns null before that call or when raw is null.
 */
package com.brinedex.appdroid.third.alipay;

/**
 * The Alipay SDK's answer to a pay call: "key={value}" parts joined with ';', of which
 * resultStatus is the outcome (9000 paid, 8000 being confirmed, anything else not paid).
 */
public class AlipayResult {
    private final String raw;
    private String resultStatus;

    public AlipayResult(String raw) {
        this.raw = raw;
    }

    public void parse() {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            int open = part.indexOf("={");
            // For the part "resultStatus={9000}", open is 12, the text before it is
            // "resultStatus", and the text between "={" and the closing brace, "9000", is kept; a
            // later matching part would overwrite it.
            if (open > 0 && part.endsWith("}") && "resultStatus".equals(part.substring(0, open).trim())) {
                resultStatus = part.substring(open + 2, part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
