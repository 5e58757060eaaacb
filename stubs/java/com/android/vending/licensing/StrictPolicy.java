package com.android.vending.licensing;

/**
 * Stand-in for the app store licence library's strict policy (allows only a confirmed licence).
 */
public class StrictPolicy implements Policy
{
}
