package com.android.vending.licensing;

/**
 * Told the outcome of a LicensingHelper check.
 */
public interface LicensingHelperListener {
    void licenseCheckResult(boolean allowed, boolean isError, String message);
}
