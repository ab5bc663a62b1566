/* Stand-in for the SponsorPay SDK (an ad service): the answer to a request for new coins. */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);

    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);
}
