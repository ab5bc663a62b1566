/*
 * Parses the signed purchase JSON once, in the constructor, and keeps the exact string beside the
 * fields read from it. optString turns a missing field into the empty string, which consumeAsync's
 * empty-token check relies on; JSON that cannot be parsed throws JSONException.
 */
package com.prilanor.iap.libs;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, read from the JSON that Google Play signed. */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
