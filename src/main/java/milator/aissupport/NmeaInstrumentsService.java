package milator.aissupport;

/**
 * Remembers which NMEA alarms are on, as the flag bits of NmeaAlarmViewBuilder: depth min 1,
 * depth max 2, wind min 4, wind max 8.
 */
public class NmeaInstrumentsService
{
	private static int s_enabledAlarms = 0;

	public static void enableNmeaAlarms(int flags)
	{
		s_enabledAlarms |= flags;
	}

	public static void disableNmeaAlarms(int flags)
	{
		s_enabledAlarms &= ~flags;
	}

	public static boolean isNmeaAlarmTypeEnabled(int flag)
	{
		return (s_enabledAlarms & flag) != 0;
	}
}
