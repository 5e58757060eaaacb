package milator.aissupport;

/**
 * Speed over ground in metres per second, from the great-circle distance between the last two
 * positions given and the time between their arrivals.
 */
class DeriveSpeedFromGeoloc
{
	private static final double EARTH_RADIUS_METRES = 6371000;

	private double _lastLongitude;
	private double _lastLatitude;
	// 0 until the first position arrives.
	private long _lastTimeMsec = 0;
	private double _speed = 0;

	void addGeolocation(double longitude, double latitude)
	{
		long now = System.currentTimeMillis();

		// Fixes arriving in the same millisecond keep the previous speed.
		if ( _lastTimeMsec != 0 && now > _lastTimeMsec )
		{
			_speed = distanceMetres(_lastLongitude, _lastLatitude, longitude, latitude) * 1000.0 / (now - _lastTimeMsec);
		}
		_lastLongitude = longitude;
		_lastLatitude = latitude;
		_lastTimeMsec = now;
	}

	double getSpeed()
	{
		return _speed;
	}

	/**
	 * Haversine distance on a sphere of the earth's mean radius.
	 */
	private static double distanceMetres(double longitude1, double latitude1, double longitude2, double latitude2)
	{
		double sinHalfDLat = Math.sin(Math.toRadians(latitude2 - latitude1) / 2);
		double sinHalfDLon = Math.sin(Math.toRadians(longitude2 - longitude1) / 2);
		double a = sinHalfDLat * sinHalfDLat
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * sinHalfDLon * sinHalfDLon;

		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
	}
}
