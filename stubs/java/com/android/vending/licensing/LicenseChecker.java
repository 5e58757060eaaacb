package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the app store's licence checker; it asks no server and always refuses, so the
 * licence check stays in force.
 */
public class LicenseChecker
{
    public LicenseChecker(Context context, String androidId, Policy policy, String base64PublicKey)
    {
    }
    /**
     * Answers dontAllow() at once.
     */
    public void checkAccess(LicenseCheckerCallback callback)
    {
        callback.dontAllow();
    }
    /**
     * Nothing is held, so nothing is released.
     */
    public void onDestroy()
    {
    }
}
