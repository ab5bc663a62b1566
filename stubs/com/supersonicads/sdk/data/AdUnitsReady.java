/* Stand-in for the Supersonic SDK (an ad service): the rewarded-video ad units ready to show. */
package com.supersonicads.sdk.data;

public class AdUnitsReady {
    private final String mType;
    private final String mProductType;
    private final String mNumOfAdUnits;
    private final String mFirstCampaignCredits;
    private final String mTotalNumberCredits;

    public AdUnitsReady(String type, String productType, String numOfAdUnits,
            String firstCampaignCredits, String totalNumberCredits) {
        mType = type;
        mProductType = productType;
        mNumOfAdUnits = numOfAdUnits;
        mFirstCampaignCredits = firstCampaignCredits;
        mTotalNumberCredits = totalNumberCredits;
    }

    public String getType() {
        return mType;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getNumOfAdUnits() {
        return mNumOfAdUnits;
    }

    public String getFirstCampaignCredits() {
        return mFirstCampaignCredits;
    }

    public String getTotalNumberCredits() {
        return mTotalNumberCredits;
    }

    public boolean isNumOfAdUnitsExist() {
        return mNumOfAdUnits != null && !mNumOfAdUnits.equals("0");
    }
}
