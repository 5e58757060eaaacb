/*
 * Holds named NMEA link presets (name, link type, host, port) and a static preset list that is
 * built lazily. getPredefinedConfigurations puts the shared last-connection entry at index 0, as
 * getLastConnectionSettingsIndex expects, followed by one preset with a fixed host and port.
 * getPredefinedConfigurationsNames caches the names in the same order, so an index into the name
 * array picks the same entry in the Vector. Both caches are built once; names are not rebuilt if
 * the Vector later changes.
 */
package milator.aissupport;

import java.util.Vector;

class NmeaConnectionConfiguration
{
	static private NmeaConnectionConfiguration _lastConnectionSetting;
	
	static String LAST_CONNECTION_SETTINGS = "Last Use Connection Settings";

	NmeaConnectionConfiguration(String configurationName, int linkType, String hostName, int port)
	{
		_configuratonName = configurationName;
		_linkType = linkType;
		_hostName = hostName;
		_port = port;
	}

	String _configuratonName;

	int _linkType;
	String _hostName;
	int _port;

	String getConfigurationName()
	{
		return _configuratonName;
	}
	
	int getLinkType()
	{
		return _linkType;
	}

	String getHostName()
	{
		return _hostName;
	}
	
	int getPort()
	{
		return _port;
	}

	static NmeaConnectionConfiguration getLastConnectionSettingsConfiguration()
	{
		if ( null == _lastConnectionSetting)
		{
			// Starts with link type 0, an empty host and port -1. The same object is returned on
			// every call and is also the first element of the predefined list.
			_lastConnectionSetting = new NmeaConnectionConfiguration(LAST_CONNECTION_SETTINGS, 0, "", -1);
		}
		return _lastConnectionSetting;
	}
	
	static private Vector _predefConfigsV;
	
	static Vector getPredefinedConfigurations()
	{
		if ( _predefConfigsV == null) 
		{
			_predefConfigsV = new Vector();
			
			NmeaConnectionConfiguration lastConnection = getLastConnectionSettingsConfiguration();
			
			_predefConfigsV.addElement(lastConnection);
			
			NmeaConnectionConfiguration miniPlex = new NmeaConnectionConfiguration("MiniPlex Defaults", 0, "10.0.0.1", 10110);
			
			_predefConfigsV.addElement(miniPlex);
		}
		
		return _predefConfigsV;
	}
	
	/**
	 * Compares by name, so any configuration built with the LAST_CONNECTION_SETTINGS name counts,
	 * not just the shared instance; a null name gives false.
	 */
	boolean isLastConnectionSettingsConfiguration()
	{
		return (_configuratonName != null && _configuratonName.equals(LAST_CONNECTION_SETTINGS)) ;
	}
	
	static String[] _predefConfigNames;
	
	static String[] getPredefinedConfigurationsNames()
	{
		if ( _predefConfigNames == null )
		{
			Vector predefConfigsV = getPredefinedConfigurations();
			
			if ( predefConfigsV != null )
			{
				int count = predefConfigsV.size();

				_predefConfigNames = new String[count];

				for ( int i = 0; i< count; i++ )
				{
					NmeaConnectionConfiguration now = (NmeaConnectionConfiguration)predefConfigsV.elementAt(i);
					
					String name = now.getConfigurationName();

					_predefConfigNames[i] = name;
				}	
			}
		}

		return _predefConfigNames;
	}
	
	/**
	 * Fixed at 0 because getPredefinedConfigurations adds the last-connection entry first;
	 * reordering that list requires changing this value too.
	 */
	static int getLastConnectionSettingsIndex()
	{
		return 0;
	}
}
