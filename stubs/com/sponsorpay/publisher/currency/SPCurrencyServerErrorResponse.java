/* Stand-in for the SponsorPay SDK (an ad service): a failed request for new coins. */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
    public enum ErrorType { ERROR_NO_INTERNET_CONNECTION, ERROR_INVALID_RESPONSE, ERROR_OTHER }

    private final ErrorType mErrorType;
    private final String mErrorCode;
    private final String mErrorMessage;

    public SPCurrencyServerErrorResponse(ErrorType errorType, String errorCode, String errorMessage) {
        mErrorType = errorType;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
