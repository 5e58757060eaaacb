/*
 * Builds and drives the dialog for setting a depth or wind-speed NMEA alarm, chosen by the
 * controller type given to the constructor. toggleNmeaAlarm is the entry point. If the service
 * already has either flag bit of this type enabled, it asks whether to stop the alarm. Otherwise
 * it inflates the matching layout, prefills the min and max entry widgets from stored thresholds
 * and shows the dialog. Saving stores each usable threshold in TrackStorePreferences under its
 * flag bit, enables the collected bits in NmeaInstrumentsService and notifies the listener;
 * stopping disables both bits of the type.
 */
package milator.aissupport;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;

import milator.grib_supp.UnitEntryViewBuilder;
import milator.mbglintf.LengthEntryViewBuilder;
import milator.storage.TrackStorePreferences;
import milator.util.Pair;
import milator.view.ActivityWithBuiltInDialogs;
import milator.view.R;

public class NmeaAlarmViewBuilder
{
	/**
	 * The two controller types. Each maps to its own layout, title, entry widget class and pair of
	 * flag bits: depth uses 1 for min and 2 for max, and wind speed uses 4 and 8.
	 */
	public final static int DepthAlarmControllerType = 0;
	public final static int WindSpeedAlarmControllerType = 1;
		
	
	/**
	 * Called with true after a save that enabled at least one flag, and with false after the user
	 * confirms stopping the alarm.
	 */
	public static interface NmeaAlarmEnabledListener
	{
		public void nmeaAlarmEnabled(int controllerType, boolean enabled);
	};
	
	int _controllerType;
	
	private ActivityWithBuiltInDialogs _activity;
	NmeaAlarmEnabledListener _listener;

	private CheckBox _minCheckBox;
	private CheckBox _maxCheckBox;
	/**
	 * Typed as Object because the concrete class depends on the controller type:
	 * LengthEntryViewBuilder for depth and UnitEntryViewBuilder for wind speed.
	 * getEnabledAndThreshold casts back using the same type test.
	 */
	private Object _minBuilder;
	private Object _maxBuilder;
	
	public NmeaAlarmViewBuilder(ActivityWithBuiltInDialogs activity, int controllerType,  NmeaAlarmEnabledListener listener)
	{
		_activity = activity;
		_controllerType = controllerType;
		_listener = listener;
	}
	
	void showUiToLaunchAlarm()
	{
		setUpView(_controllerType);
	}
	
	/**
	 * Both limits start checked and are prefilled with the stored threshold for the same flag bit
	 * that saveAction writes, so reopening the dialog shows the last saved values.
	 */
	private void setUpView(int alarmType)
	{
		View view = null;

		if ( alarmType == DepthAlarmControllerType )
		{
			view = _activity.getLayoutInflater().inflate(R.layout.nmea_depth_alarm, null);
		}
		else if ( alarmType == WindSpeedAlarmControllerType )
		{
			view = _activity.getLayoutInflater().inflate(R.layout.nmea_windspeed_alarm, null);
		}

		TrackStorePreferences preferences = TrackStorePreferences.getInstance();
		
		double defThreshold;
		
		_minCheckBox  = (CheckBox)view.findViewById(R.id.enableMin);
		_minCheckBox.setChecked(true);
		
		EditText minEditText = (EditText)view.findViewById(R.id.minEditText);
		Spinner minUnitSpinner =  (Spinner)view.findViewById(R.id.unitForMin);
		
		if ( alarmType == DepthAlarmControllerType )
		{
			defThreshold = preferences.getThresholdForNmeaAlarm(1);
			_minBuilder = new LengthEntryViewBuilder(_activity, minEditText, minUnitSpinner, defThreshold);
		}
		else if ( alarmType ==  WindSpeedAlarmControllerType )
		{
			defThreshold = preferences.getThresholdForNmeaAlarm(4);
			_minBuilder = new UnitEntryViewBuilder(_activity, minEditText, minUnitSpinner, defThreshold, 1);
		}
		
		_maxCheckBox = (CheckBox)view.findViewById(R.id.enableMax);
		_maxCheckBox.setChecked(true);

		EditText maxEditText = (EditText)view.findViewById(R.id.maxEditText);
		Spinner maxUnitSpinner =  (Spinner)view.findViewById(R.id.unitForMax);

		if ( alarmType == DepthAlarmControllerType )
		{
			defThreshold = preferences.getThresholdForNmeaAlarm(2);
			_maxBuilder = new LengthEntryViewBuilder(_activity, maxEditText, maxUnitSpinner, defThreshold);
		}
		else if ( alarmType ==  WindSpeedAlarmControllerType )
		{
			defThreshold = preferences.getThresholdForNmeaAlarm(8);
			_maxBuilder = new UnitEntryViewBuilder(_activity, maxEditText, maxUnitSpinner, defThreshold, 1);
		}

		Button save = (Button)view.findViewById(R.id.save);
		
		// The button listeners call back into this instance, so the checkbox and builder fields
		// set above must stay in place until save or cancel.
		View.OnClickListener classListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveAction();
			}
		};
		
		save.setOnClickListener(classListener);
		
		Button cancel = (Button)view.findViewById(R.id.cancel);
		
		classListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancelAction();
			}
		};
		
		cancel.setOnClickListener(classListener);
		
		String titleText = "";
		
		if ( _controllerType == DepthAlarmControllerType )
		{
			titleText = "Depth Alarm";
		}
		else if ( _controllerType == WindSpeedAlarmControllerType )
		{
			titleText = "Wind Speed Alarm";
		}
		
		// The custom view is handed to the activity before managed dialog 12 is shown; saveAction
		// and cancelAction remove that same id.
		_activity.prepareDialogWithCustomView_2(titleText, view);
		
		_activity.showDialog(12);
		
	}

	/**
	 * Returns Pair(Boolean enabled, Double threshold). The threshold stays NaN when the box is
	 * unchecked. Otherwise it is read in the builder's base unit, metres for depth. Any error from
	 * reading the entry propagates to the caller.
	 */
	private Pair getEnabledAndThreshold(boolean isMin)
	throws IOException
	{
		CheckBox check;
		Object builder;
		
		if ( isMin )
		{
			check = _minCheckBox;
			builder  = _minBuilder;
		} else {
			check = _maxCheckBox;
			builder = _maxBuilder;
		}
		
		boolean enabled = check.isChecked();
		double thresholdInMKS = Double.NaN;
		
		if ( enabled )
		{
			if ( _controllerType == DepthAlarmControllerType )
			{
				LengthEntryViewBuilder localBuilder = (LengthEntryViewBuilder)builder;
				
				thresholdInMKS = localBuilder.getValueInMetres();
			}
			else if ( _controllerType == WindSpeedAlarmControllerType )
			{
				UnitEntryViewBuilder localBuilder = (UnitEntryViewBuilder)builder;
				
				thresholdInMKS = localBuilder.getValueInBaseUnit();
				
			}
		}
		
		return new Pair(enabled, thresholdInMKS);
	}
	
	/**
	 * The min limit is read first. A bad min value shows its error and returns before the max is
	 * read, and the alarm dialog stays open so the user can correct the entry.
	 */
	private void saveAction()
	{
		int alarmFlags = 0;
		
		Pair minEnableAndThreshold = null;
		Pair maxEnableAndThreshold  = null;
		
		boolean gotAnError = false;
		String errorText = "";
		
		try
		{
			minEnableAndThreshold = getEnabledAndThreshold(true);
		} 
		catch (Exception e )
		{
			gotAnError = true;
			errorText = e.toString();
		}
		
		if ( gotAnError )
		{
			_activity.prepareCustomInfoDialog("Invalid Min Value", errorText, null, "Ok");
			_activity.showDialog(1);
			return;
		}
		
		try
		{
			maxEnableAndThreshold= getEnabledAndThreshold(false);
		} 
		catch (Exception e )
		{
			gotAnError = true;
			errorText = e.toString();
		}
		
		if ( gotAnError )
		{
			_activity.prepareCustomInfoDialog("Invalid Max Value", errorText, null, "Ok");
			_activity.showDialog(1);
			return;
		}
		
		
		boolean minEnabled = ((Boolean)minEnableAndThreshold.first).booleanValue();
		boolean maxEnabled = ((Boolean)maxEnableAndThreshold.first).booleanValue();
		
		
		// With both boxes unchecked nothing is stored or enabled, and the dialog stays open.
		if ( !minEnabled && !maxEnabled )
		{
			_activity.prepareCustomInfoDialog("Error", "Neither Min nor Max alarm enabled", null, "Ok");
			_activity.showDialog(1);
			return;
		}
		

		TrackStorePreferences preferences = TrackStorePreferences.getInstance();
		double thresholdInMKS;
		
		if ( minEnabled )
		{
			thresholdInMKS = ((Double)minEnableAndThreshold.second).doubleValue();

			// A checked limit whose value came back NaN is skipped without any message.
			if ( !Double.isNaN(thresholdInMKS) )
			{
				if ( _controllerType == DepthAlarmControllerType )
				{
					alarmFlags |= 1;
					preferences.setThresholdForNmeaAlarm(1, thresholdInMKS);
				} 
				else if ( _controllerType == WindSpeedAlarmControllerType )
				{
					alarmFlags |= 4;
					preferences.setThresholdForNmeaAlarm(4, thresholdInMKS);
				}
			}
		}
		
		if ( maxEnabled )
		{
			thresholdInMKS = ((Double)maxEnableAndThreshold.second).doubleValue();

			if (!Double.isNaN(thresholdInMKS) )
			{
				if ( _controllerType == DepthAlarmControllerType )
				{
					alarmFlags |= 2;
					preferences.setThresholdForNmeaAlarm(2, thresholdInMKS);
				} 
				else if ( _controllerType == WindSpeedAlarmControllerType )
				{
					alarmFlags |= 8;
					preferences.setThresholdForNmeaAlarm(8, thresholdInMKS);
				}
			}
		}
		
		// Example: depth alarm with only max checked at 5 m gives alarmFlags = 2, stores 5 under
		// key 2 and enables flag 2. If every checked value was NaN, nothing is saved and the
		// listener is not called, but the dialog is still removed.
		if ( alarmFlags != 0 )
		{
			preferences.savePreferences();
			
			NmeaInstrumentsService.enableNmeaAlarms(alarmFlags);
		
			if ( _listener != null )
			{
				_listener.nmeaAlarmEnabled(_controllerType, true);
			}

		}
		// The dialog is closed whether or not any flag was enabled. A failure to remove it is
		// ignored so that the save itself still stands.
		try 
		{
			_activity.removeManagedDialog(12);
		}
		catch (Exception e )
		{
			
		}
	}
	
	private void cancelAction()
	{
		try 
		{
			_activity.removeManagedDialog(12);
		}
		catch (Exception e )
		{
			
		}
	}
	
	/**
	 * True when either bit of the type is enabled, so an alarm with only its min or only its max
	 * on still counts as on.
	 */
	private static boolean isNmeaAlarmTypeOn(int controllerType)
	{
		if ( controllerType == DepthAlarmControllerType )
		{
			if ( NmeaInstrumentsService.isNmeaAlarmTypeEnabled(1)||
					NmeaInstrumentsService.isNmeaAlarmTypeEnabled(2) )
			{
				return true;
			}
		}
		else if ( WindSpeedAlarmControllerType == controllerType )
		{
			if ( NmeaInstrumentsService.isNmeaAlarmTypeEnabled(4) ||
					NmeaInstrumentsService.isNmeaAlarmTypeEnabled(8))
			{
				return true;
			}
		}
		return false;
	}

	public void toggleNmeaAlarm()
	{

		if ( isNmeaAlarmTypeOn(_controllerType) )
		{
			askIfStopAlarm();
		} 
		else 
		{
			showUiToLaunchAlarm();
		}
		
	}

	private String getFeatureAlarmName()
	{
		return NmeaAlarmControllerTypeToString(_controllerType) + " Alarm";
	}
	
	private void askIfStopAlarm()
	{
		String alarmName = getFeatureAlarmName();
		
		String title = "Terminate " + alarmName + "?";
		String msg = "Do you wish to terminate " + alarmName + "?. Continue?";
		
		this._activity.prepareCustomAskDialog(title, msg, "Yes", "No", _clickedTerminateAlarm, null);
		this._activity.showDialog(2);
		
	}
	
	/**
	 * Bound only to the Yes button; the No button gets a null listener and simply closes.
	 */
	private DialogInterface.OnClickListener _clickedTerminateAlarm = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			try 
			{
				_activity.removeManagedDialog(2);
			} 
			catch (Exception e) 
			{

			} 

			stopNmeaAlarm();
		}
	};

	private void stopNmeaAlarm()
	{


		// Disables both bits of the type even if only one was on. An unknown type maps to 0.
		int alarmFlag = NmeaAlarmControllerTypeToFlags(_controllerType);
		NmeaInstrumentsService.disableNmeaAlarms(alarmFlag);

		if ( _listener != null )
		{
			_listener.nmeaAlarmEnabled(_controllerType, false);
		}
	}
	
	private static int NmeaAlarmControllerTypeToFlags(int controllerType)
	{
		if ( controllerType == DepthAlarmControllerType )
		{
			return 1 | 2;
		}
		else if ( WindSpeedAlarmControllerType == controllerType )
		{
			return 4 | 8;
		}
		
		return 0;
	}

	private static String NmeaAlarmControllerTypeToString(int controllerType)
	{
		switch ( controllerType )
		{
		case DepthAlarmControllerType:
			return "Depth";
			
		case WindSpeedAlarmControllerType:
			return "Wind Speed";
		}
		
		// An unknown type yields an empty string, so the alarm name becomes just " Alarm".
		return "";
	}
}
