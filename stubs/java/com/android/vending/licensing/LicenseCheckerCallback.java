package com.android.vending.licensing;

/**
 * Stand-in for the app store licence library's callback: the answer of a licence check.
 */
public interface LicenseCheckerCallback
{
    void allow();
    void dontAllow();
    void applicationError(ApplicationErrorCode errorCode);

    /**
     * Why a check could not be made.
     */
    enum ApplicationErrorCode
    {
        INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY, MISSING_PERMISSION
    }
}
