/*
 * Turns position sentences from the shared NMEA connection into Android Location updates and hands
 * each one to every registered LocationListener. The first requestLocationUpdates call subscribes
 * to NmeaConnectionManager. Removing the last listener unsubscribes and clears the static
 * instance, so getLocationManager builds a fresh object next time. The connection calls back
 * handleNonAisMessage, connectionError and connectionSuccessful. Position sentences become
 * Locations stamped with the current time and given a speed derived from successive fixes, while
 * connection events become provider status changes for the listeners.
 */
package milator.aissupport;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;

import dk.dma.ais.message.AisMessage;

import java.util.Vector;

import net.sf.marineapi.nmea.sentence.GGASentence;
import net.sf.marineapi.nmea.sentence.PositionSentence;
import net.sf.marineapi.nmea.sentence.Sentence;
import net.sf.marineapi.nmea.util.Position;

import milator.util.Dbg;

class LocationManagerNmea 
implements NmeaConnectionManager.NmeaConnectionManagerDelegate, LocationManagerInterface
{
	/**
	 * Single instance handed out by getLocationManager; stopGPS sets it back to null.
	 */
	private static LocationManagerNmea s_nmeaGeoLocator;
	private String NMEA_GPS_PROVIDER_STR = "LocationManagerNmea";
	
	private Vector _listenersV = null;
	
	private synchronized void addListener(LocationListener listener)
	{
		if ( _listenersV== null )
		{
			_listenersV = new Vector();
		}
		
		// Only the first registration opens the connection. Later listeners are told at once that
		// the provider is AVAILABLE, because startGPS already ran for the first one.
		boolean firstListener = (_listenersV.size() == 0);
		
		_listenersV.addElement(listener);
		
		if ( firstListener )
		{
			startGPS();
		} else {
			listener.onStatusChanged(NMEA_GPS_PROVIDER_STR, LocationProvider.AVAILABLE, null);
					}
	}
	
	private synchronized void removeListener(LocationListener listener)
	{
		// The size is read before removal, so the connection stops when the Vector held exactly
		// this one listener.
		boolean isLastListener = (_listenersV != null && _listenersV.size() == 1 && _listenersV.contains(listener));
		if ( _listenersV != null  )
		{
			_listenersV.remove(listener);
		}
		
		if ( isLastListener )
		{
			stopGPS();
		}
	}
	
	/**
	 * Sends the same status to each registered listener in registration order, tagged with this
	 * class's provider string and no extras.
	 */
	private synchronized void distributeOnStatusChanged(int status ) 
	{
		if ( _listenersV != null  )
		{
			int count = _listenersV.size();
			
			for ( int i = 0; i< count; i++ )
			{
				LocationListener now = (LocationListener) _listenersV.elementAt(i); 

				now.onStatusChanged(NMEA_GPS_PROVIDER_STR, status,null);
			}
		}
		
	}
	
	private synchronized void distributeOnLocationChanged(Location location ) 
	{
		if ( _listenersV != null )
		{
			int count = _listenersV.size();
			
			for ( int i = 0; i< count; i++ )
			{
				LocationListener now = (LocationListener) _listenersV.elementAt(i); 

				now.onLocationChanged(location);
			}
		}
		
	}
	
	private boolean _callbacksEnabled = false;
	
	NmeaConnectionManager _reader = null; 
	
	private void setEnableCallbacks(boolean flag)
	{
		_callbacksEnabled = flag;
	}
	
	public LocationManagerNmea()
	{
		
	}
	
	/**
	 * While a reader is held, a repeated start only logs and returns. The error count is reset so
	 * failures from an earlier session don't count toward the unavailable threshold.
	 */
	private void startGPS()
	{
		if ( _reader != null )
		{
			Dbg.println("Already connected to GPS Server.");
			return;
		}
		
		_connectingErrorCount  = 0;

		_reader = NmeaConnectionManager.getInstance();
		_reader.addListener(this);
		
		setEnableCallbacks(true);
	}

	/**
	 * Exceptions from unsubscribing are swallowed so that the reader reference, the static
	 * instance and the error count are still cleared.
	 */
	private void stopGPS()
	{
		try 
		{
			setEnableCallbacks(false);
			
			_reader.removeListener(this);
		} 
		catch (Exception e)
		{
			
		}
		
		_reader = null;
		
		resetNmeaGeoLocator();
		_connectingErrorCount = 0;
	}

	private int _connectingErrorCount = 0;
	
	/**
	 * A fatal error reports OUT_OF_SERVICE at once and leaves the counter alone. Non-fatal errors
	 * count up and notify TEMPORARILY_UNAVAILABLE from the third one on: counts 1 and 2 stay
	 * silent, while 3, 4 and later each notify. The count is reset by connectionSuccessful,
	 * startGPS and stopGPS.
	 */
	public void connectionError(boolean fatal, String message) 
	{
		if ( fatal )
		{
			distributeOnStatusChanged(LocationProvider.OUT_OF_SERVICE);
			return;
		}
		
		_connectingErrorCount++;
		
		if ( _connectingErrorCount >= 3 )
		{
			distributeOnStatusChanged(LocationProvider.TEMPORARILY_UNAVAILABLE);
		}
	}

	@Override
	public void handleAisMessage(AisMessage message) 
	{
	}

	/**
	 * Any success clears the error count, so the non-fatal threshold starts again from zero, and
	 * all listeners get AVAILABLE. The connected flag is not consulted.
	 */
	public void connectionSuccessful(boolean connected) 
	{
		_connectingErrorCount = 0;

		distributeOnStatusChanged(LocationProvider.AVAILABLE);

	}

	/**
	 * Sentences that are not position sentences, or that carry no position, are dropped without
	 * notifying anyone.
	 */
	public void handleNonAisMessage(Sentence sentence) 
	{
		
		if ( sentence != null  )
		{
			if  ( sentence instanceof PositionSentence )
			{
				PositionSentence positionSentence = (PositionSentence)sentence;
				
				Position position = positionSentence.getPosition();
				
				if ( position  != null )
				{
					double latitude = position.getLatitude();
					double longitude = position.getLongitude();
					double elevation = Double.NaN;
					
					boolean gotAltitude = false;

					// only GGA sentences carry an altitude
					if  ( sentence instanceof GGASentence )
					{
						gotAltitude = true;
						elevation = position.getAltitude( );
					}
					issueLocationUpdate(longitude, latitude, elevation, gotAltitude);
				}
			}
		}
	}
	
	/**
	 * Altitude is set only for GGA-derived fixes; other fixes carry none. Speed comes from the
	 * calculator after this fix has been added. The time is the moment of reception, not a time
	 * taken from the sentence.
	 */
	private void issueLocationUpdate(double longitude, double latitude, double elevation, boolean computedMSL )
	{
		Location aisGeoLoc = new Location(NMEA_GPS_PROVIDER_STR);

		aisGeoLoc.setLatitude(latitude);
		aisGeoLoc.setLongitude(longitude);
		
		if ( computedMSL )
		{
			aisGeoLoc.setAltitude(elevation);
			
		}
		
		_speedCalc.addGeolocation(longitude, latitude);
		
		
		aisGeoLoc.setSpeed((float)_speedCalc.getSpeed());
		
		aisGeoLoc.setTime(System.currentTimeMillis());
		
		distributeOnLocationChanged(aisGeoLoc);
	}


	/**
	 * Keeps earlier fixes so that each speed depends on the positions before it. It belongs to
	 * this instance, so the new instance created after stopGPS starts with no history.
	 */
	private	DeriveSpeedFromGeoloc _speedCalc = new DeriveSpeedFromGeoloc();


	/**
	 * Reports every provider name as enabled.
	 */
	public boolean isProviderEnabled(String locationProvider) 
	{
		return true;
	}

	/**
	 * The provider name, minimum time and minimum distance are ignored; every usable position
	 * sentence reaches the listener.
	 */
	public void requestLocationUpdates(String providerName, long minTimeMsec, float minDistance, LocationListener listener) 
	{
		this.addListener(listener);
		
	}

	@Override
	public void removeUpdates(LocationListener listener) 
	{
		this.removeListener(listener);
	}

	
	/**
	 * Created lazily. After the last listener leaves, stopGPS clears the field, so the next call
	 * yields a new instance.
	 */
	static LocationManagerInterface getLocationManager()
	{
		if ( s_nmeaGeoLocator == null ) 
		{
			s_nmeaGeoLocator = new LocationManagerNmea();
		}
		return s_nmeaGeoLocator;
	}

	private static void resetNmeaGeoLocator()
	{
		s_nmeaGeoLocator = null;
	}
	
	public void readerIsAlive()
	{
		
	}


}
