/*
 * Packs payment data together with a JSON header carrying addCardMode and quickPayId into one
 * string, and splits it apart again. The layout is the EPAYHEAD marker, the header length as eight
 * zero-padded digits, the JSON header, then the raw pay data.
 */
package com.netease.nepaggregate.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class EPayDataWrapFactory {
    public static final String HEAD = "EPAYHEAD";
    public static final int HEAD_LEN = HEAD.length();
    public static final int LEN = 8;
    public static final String QUICK_PAY_ID = "quickPayId";
    public static final String ADD_CARD_MODE = "addCardMode";
    public static final int LEN_STRING_COUNT = LEN;

    /**
     * 解析包装后的paydata
     *
     * @param payData 包装的paydata
     * @return 0.真实的payData 1.包含quickPayId的JSON
     */
    public static String[] resolveWrapPayData(String payData) {
        if (payData == null) {
            return null;
        }
        String[] data = new String[2];
        // Strings without the marker, or not longer than marker plus length field, come back
        // unchanged in slot 0 and slot 1 stays null.
        if (payData.startsWith(HEAD) && payData.length() > HEAD_LEN + LEN) {
            // Throws NumberFormatException if the eight characters after the marker are not
            // digits.
            int length = Integer.valueOf(payData.substring(HEAD_LEN, HEAD_LEN + LEN));
            // For a 38-character header, the header spans 16 to 54 and the pay data starts at 54.
            data[0] = payData.substring(HEAD_LEN + LEN + length);
            data[1] = payData.substring(HEAD_LEN + LEN, HEAD_LEN + LEN + length);
        } else {
            data[0] = payData;
        }
        return data;
    }

    public static String wrap(String payData, boolean isAddCardMode, String quickPayId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ADD_CARD_MODE, isAddCardMode);
            jsonObject.put(QUICK_PAY_ID, quickPayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrap(jsonObject.toString(), payData);
    }

    private static String wrap(String head, String s) {
        // Example: a 38-character header gives EPAYHEAD00000038, then the JSON, then the pay data.
        return HEAD + String.format("%0" + LEN_STRING_COUNT + "d", head.length()) + head + s;
    }
}
