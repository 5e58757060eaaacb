/*
 * Wraps a LicenseChecker so a caller can run a license check and hear the outcome through one
 * listener call. The constructor builds the checker with a StrictPolicy and the key from AppType.
 * startCheck passes the inner callback to checkAccess, and that callback turns each allow, deny or
 * error outcome into licenseCheckResult with a granted flag, an error flag and a message. cleanup
 * or cancel destroys and drops the checker, so they belong after any check the caller still wants
 * answered.
 */
package com.android.vending.licensing;

import android.content.Context;

import milator.storage.AppType;

/**
 * Just a helper class that encapsulates the the licensing
 * mechanism via the use of the LicenseChecker.
 * @exclude
 */
public class LicensingHelper
{
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * May be null; every callback then returns without reporting anything.
     */
    private LicensingHelperListener _receiver;
    /**
     * Maps allow to (true, false, ""), dontAllow to (false, false, "") and an application error to
     * (false, true, message), so the second flag tells a refusal from a failure to check.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {
        public void allow()
        {
            if(_receiver != null)
            {
                _receiver.licenseCheckResult(true,
                                             false,
                                             "");
            }
        }
        public void dontAllow()
        {
            if(_receiver != null)
            {
                _receiver.licenseCheckResult(false,
                                             false,
                                             "");
            }
        }
        public void applicationError(ApplicationErrorCode err)
        {
            if(_receiver != null)
            {
                String errStr = errorStringFromCode(err);
                _receiver.licenseCheckResult(false,
                                             true,
                                             errStr);
            }
        }
        /**
         * Builds "CODE:description" text for each known code; any other code yields "Unknown
         * error.".
         */
        String errorStringFromCode(ApplicationErrorCode err)
        {
            String result = "";
            switch (err)
            {
                case INVALID_PACKAGE_NAME:
                    result = "INVALID_PACKAGE_NAME:Package is not installed.";
                    break;
                case NON_MATCHING_UID:
                    result = "NON_MATCHING_UID:Requested for a package that is not the current app.";
                    break;
                case NOT_MARKET_MANAGED:
                    result = "NOT_MARKET_MANAGED:Market does not know about the package.";
                    break;
                case CHECK_IN_PROGRESS:
                    result = "CHECK_IN_PROGRESS:A previous check request is already in progress.  Only one check is allowed at a time.";
                    break;
                case INVALID_PUBLIC_KEY:
                    result = "INVALID_PUBLIC_KEY:Supplied public key is invalid.";
                    break;
                case MISSING_PERMISSION:
                    result = "MISSING_PERMISSION:App must request com.android.vending.CHECK_LICENSE permission.";
                    break;
                default:
                    result = "Unknown error.";
			}
			return result;
		}
    }

    public
    LicensingHelper(Context context,
			String androidId,
			LicensingHelperListener listener)
    {
        StrictPolicy policy = new StrictPolicy();
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        String base64LicensingKey = AppType.getBase64LicensingKey();
        mChecker = new LicenseChecker(context, androidId, policy, base64LicensingKey);
        _receiver = listener;
    }
    public void
    startCheck()
    {
        // Needs a live checker: after cleanup or cancel, mChecker is null.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
    public void cleanup()
    {
        // Destroys the checker once and nulls it, so a repeated call does nothing; any exception
        // from onDestroy is swallowed.
        try
        {
            if(mChecker != null)
            {
                mChecker.onDestroy();
                mChecker = null;
            }
        }
        catch(Exception ex){}
    }
    public void cancel()
    {
        cleanup();
    }
}
