/*
 * Stand-in for the SponsorPay SDK's mediation settings (an ad service): no mediation adapter is
 * bundled, so none has a configuration.
 */
package com.sponsorpay.mediation;

import java.util.Map;

public enum SPMediationConfigurator {
    INSTANCE;

    public Map<String, Object> getConfigurationForAdapter(String adapter) {
        return null;
    }
}
