package milator.aissupport;

import android.location.LocationListener;

/**
 * The part of a location manager that LocationManagerNmea provides.
 */
interface LocationManagerInterface
{
	boolean isProviderEnabled(String provider);

	void requestLocationUpdates(String provider, long minTimeMsec, float minDistance, LocationListener listener);

	void removeUpdates(LocationListener listener);
}
