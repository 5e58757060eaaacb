/*
 * toggleConnection decides by the static s_connectedListener: when it is set it asks to
 * disconnect, otherwise it builds the connection view, whose spinner of predefined configurations
 * fills the host and port fields. Connect checks the port, saves the pair in
 * TrackStorePreferences, closes the dialog and only then requests updates and records the
 * listener, so s_connectedListener stays null if the port is rejected. disconnect is static, so a
 * screen can stop its own updates without a builder.
 */
package milator.aissupport;

import android.content.DialogInterface;
import android.location.LocationListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import milator.storage.TrackStorePreferences;
import milator.view.ActivityWithBuiltInDialogs;
import milator.view.R;

/**
 * Dialog that connects the NMEA GPS to a host and port, or asks to disconnect it while connected.
 * Connecting stores the host and port as the last connection and requests location updates from
 * LocationManagerNmea for the listener.
 */
public class NmeaConnectionViewBuilder
{
	// The listener receiving updates, null while not connected. Static, as each toggle makes a new
	// builder.
	private static LocationListener s_connectedListener;

	private ActivityWithBuiltInDialogs _activity;
	private LocationListener _listener;

	private EditText _hostEditText;
	private EditText _portEditText;

	public NmeaConnectionViewBuilder(ActivityWithBuiltInDialogs activity, LocationListener listener)
	{
		_activity = activity;
		_listener = listener;
	}

	public void toggleConnection()
	{
		if ( s_connectedListener != null )
		{
			// Only the Yes button has a handler; No is passed null.
			_activity.prepareCustomAskDialog("Disconnect NMEA GPS?", "Do you wish to disconnect the NMEA GPS?", "Yes", "No", _clickedDisconnect, null);
			_activity.showDialog(2);
		}
		else
		{
			showConnectionView();
		}
	}

	private DialogInterface.OnClickListener _clickedDisconnect = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton)
		{
			_activity.removeManagedDialog(2);
			// The connected listener is passed as itself, so the identity check in disconnect
			// always matches here.
			disconnect(s_connectedListener);
		}
	};

	/**
	 * Stops the updates if the listener is the connected one, as when its screen is destroyed.
	 */
	public static void disconnect(LocationListener listener)
	{
		// Compared by identity: a listener that is not the connected one leaves the connection
		// untouched.
		if ( listener == s_connectedListener )
		{
			LocationManagerNmea.getLocationManager().removeUpdates(s_connectedListener);
			s_connectedListener = null;
		}
	}

	private void showConnectionView()
	{
		View view = _activity.getLayoutInflater().inflate(R.layout.nmea_connection, null);

		_hostEditText = (EditText)view.findViewById(R.id.hostEditText);
		_portEditText = (EditText)view.findViewById(R.id.portEditText);

		Spinner spinner = (Spinner)view.findViewById(R.id.configurations);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_spinner_item,
				NmeaConnectionConfiguration.getPredefinedConfigurationsNames());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// The spinner starts on the last-used configuration, and the fields are filled directly
		// because the item listener is attached only afterwards.
		int lastIndex = NmeaConnectionConfiguration.getLastConnectionSettingsIndex();
		spinner.setSelection(lastIndex);
		fillHostAndPort(lastIndex);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				fillHostAndPort(position);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		Button connect = (Button)view.findViewById(R.id.connect);
		connect.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				connectAction();
			}
		});

		Button cancel = (Button)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				_activity.removeManagedDialog(12);
			}
		});

		_activity.prepareDialogWithCustomView_2("NMEA GPS", view);
		_activity.showDialog(12);
	}

	private void fillHostAndPort(int index)
	{
		// The spinner position is used as the index into getPredefinedConfigurations, so that
		// vector and getPredefinedConfigurationsNames must be in the same order.
		NmeaConnectionConfiguration configuration = (NmeaConnectionConfiguration)NmeaConnectionConfiguration.getPredefinedConfigurations().elementAt(index);

		String host = configuration.getHostName();
		int port = configuration.getPort();

		// The last-connection entry takes its host and port from the saved preferences instead of
		// from the configuration itself.
		if ( configuration.isLastConnectionSettingsConfiguration() )
		{
			TrackStorePreferences preferences = TrackStorePreferences.getInstance();
			host = preferences.getLastNmeaHost();
			port = preferences.getLastNmeaPort();
		}

		_hostEditText.setText(host);
		// -1 means no port stored yet.
		_portEditText.setText(port == -1 ? "" : Integer.toString(port));
	}

	private void connectAction()
	{
		String host = _hostEditText.getText().toString().trim();
		String portText = _portEditText.getText().toString().trim();
		int port;

		try
		{
			// Worked cases: "10110" passes; "" or "abc" become -1 and fail the range check; "0"
			// and "70000" parse but fall outside 1 to 65535.
			port = Integer.parseInt(portText);
		}
		catch (NumberFormatException e)
		{
			port = -1;
		}

		if ( port < 1 || port > 65535 )
		{
			// The connection dialog is not removed here, so the entered values stay for
			// correction.
			_activity.prepareCustomInfoDialog("Error", "Invalid port: " + portText, null, "Ok");
			_activity.showDialog(1);
			return;
		}

		TrackStorePreferences preferences = TrackStorePreferences.getInstance();
		preferences.setLastNmeaConnection(host, port);
		preferences.savePreferences();

		_activity.removeManagedDialog(12);

		// The reader thread started here reads the host and port just stored.
		LocationManagerNmea.getLocationManager().requestLocationUpdates("nmea", 0, 0, _listener);
		// Recorded only after the request, so the next toggleConnection offers to disconnect.
		s_connectedListener = _listener;
	}
}
