package com.android.vending.licensing;

/**
 * Stand-in for the app store licence library's policy: how a licence answer is judged.
 */
public interface Policy
{
}
