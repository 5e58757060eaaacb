/*
 * Shows a time series of forecast values for one map feature. Each row gives the date, the time
 * and the predicted value, and for wind and wave also a direction and a rotated icon. buildView
 * fills the adapter from a vector of Triplets (epoch seconds, value property key, direction
 * property key) by looking those keys up in the feature. It then sets the header labels and the
 * footer units for the forecast type. Type 0 is wind and type 1 is wave; types accepted by
 * isPptgForecastType show only three text columns, with no direction and no icon. Stored numbers
 * are divided by 100 before they are formatted.
 */
package milator.grib_supp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.services.commons.geojson.Feature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import milator.mbglintf.GetIconPaths;
import milator.mbglintf.TrackListScreenNavigator;
import milator.storage.TrackStorePreferences;
import milator.util.BitmapUtil;
import milator.util.MapConsts;
import milator.util.Triplet;
import milator.view.R;
import milator.view.VectorBasedListAdapter;

public class WindPredictionAtLocationBuilder
{
	protected WindPredsAtLocationAdapter _listAdapter;
	
	private View _topView;
	private View _headerView;
	private Button _legendButton;
	
	private ListView _listView;
	
	private LayoutInflater _inflater;
	
	private TrackListScreenNavigator _trackNavigator;

	/**
	 * For type 0 this gives "Speed in <units>, Degrees True, Device Time Zone". Grouped types get
	 * "<header> in <unit>, Device Time Zone". Any other type gives an empty string, because both
	 * parts are cleared.
	 */
	private String getFooterMessage(int forecastType) {
		
		String unitInfo = "";
		String footerMessage = ", Device Time Zone";
		TrackStorePreferences trackStorePrefs = TrackStorePreferences.getInstance();
		
		if (forecastType == 0) // wind
		{
			unitInfo = "Speed in " + trackStorePrefs.getSpeedUnits();
			footerMessage = ", Degrees True" + footerMessage;
		}
		else if (forecastType == 1) // wave
		{
			unitInfo = "Height in " + trackStorePrefs.getDepthUnitName();
			footerMessage = ", Degrees True" + footerMessage;

		}
		else if (MapConsts.WeatherForecastConsts.isPptgForecastType(forecastType))
		{
			String predictionUnitInfo = trackStorePrefs.getUnitName(forecastType);
			
			unitInfo = predictionColumnNameHeader(forecastType) + " in " + predictionUnitInfo;
		}
		else
		{
			footerMessage = "";
		}
		
		return unitInfo + footerMessage;
	}
	
	public WindPredictionAtLocationBuilder(TrackListScreenNavigator trackNavigator) {
		
		_trackNavigator = trackNavigator;
		
		Context context = _trackNavigator.getContext();
		initBuilder(context);
	}

	private void initBuilder(Context context)
	{
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		_topView = _inflater.inflate(R.layout.wind_preds_at_location_screen, null);
		_headerView = _topView.findViewById(R.id.headerrow);

		_listView = (ListView) _topView.findViewById(R.id.predslist);

		// The adapter starts as wind (type 0), matching the setUpFooter(0) call below, until
		// buildView supplies the real type.
		_listAdapter = new WindPredsAtLocationAdapter(context, 0);
		
		_listView.setAdapter(_listAdapter);

		_legendButton = (Button) _topView.findViewById(R.id.legendButton);

		_legendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				_trackNavigator.showWindLegend();

			}
		});
		
		// This must run after _legendButton is looked up, because setUpFooter changes its
		// visibility.
		setUpFooter(0);

	}
	
	private void setUpFooter(int forecastTypeOption) {
		
		TextView footer = (TextView) _topView.findViewById(R.id.footerText);
		
		String footerText = getFooterMessage(forecastTypeOption);
		
		footer.setText(footerText);
	
		// The legend button is visible only for wind and is hidden for wave and grouped types;
		// other types leave it as it was.
		if (forecastTypeOption == 0)
		{
			_legendButton.setVisibility(View.VISIBLE);
		}
		else 
		if ((forecastTypeOption == 1)
				|| MapConsts.WeatherForecastConsts.isPptgForecastType(forecastTypeOption))
		{
			_legendButton.setVisibility(View.GONE);
		}
	}

	public View getView() {
		
		return _topView;
	}

	
	private void setUpHeader(int forecastTypeOption) {
		
		// Grouped types hide the header's fourth column and show the fifth; all other types do the
		// reverse.
		boolean isGroupedForecastType =
				MapConsts.WeatherForecastConsts.isPptgForecastType(forecastTypeOption);
		
		View fourth = _headerView.findViewById(R.id.fourth);
		
		View fifth = _headerView.findViewById(R.id.fifth);
		
		fourth.setVisibility(isGroupedForecastType ? View.GONE : View.VISIBLE);
		fifth.setVisibility(!isGroupedForecastType ? View.VISIBLE : View.GONE);

		String txtForPrediction = predictionColumnNameHeader(forecastTypeOption);
		
		TextView directionText = (TextView) _headerView.findViewById(R.id.third);
		
		directionText.setText(txtForPrediction);
	}
	
	public void buildView(Feature predFeature, Vector timeStamps, 
			int forecastTypeOption)
	{
		// The adapter is refilled before the redraw is requested, and the header and footer are
		// then set for the same type.
		_listAdapter.setUpAdapter(predFeature, timeStamps, forecastTypeOption);
		
 		_listAdapter.notifyDataSetChanged();
 		
 		setUpHeader(forecastTypeOption);
 		
 		setUpFooter(forecastTypeOption);
	}
	
	/**
	 * Any type outside 0 to 5 gives an empty header.
	 */
	private static String predictionColumnNameHeader(int forecastTypeOption)
	{
		String txtForPrediction = "";
		
		switch (forecastTypeOption)
		{
			case 0:
				txtForPrediction = "Speed";
				break;
				
			case 1:
				txtForPrediction = "Height";
				break;
				
			case 2:
				txtForPrediction = "Prec";
				break;
	
			case 3:
				txtForPrediction = "Pres";
				break;
				
			case 4:
				txtForPrediction = "Temp";
				break;
	
			case 5:
				txtForPrediction = "Gust";
				break;
		}
		
		return txtForPrediction;
 
	}

	/**
	 * Wraps a row Triplet so that it can be stored in VectorBasedListAdapter; its name is always
	 * empty.
	 */
	class TripletWrapper implements VectorBasedListAdapter.ListElement 
	{
		Triplet triplet;
		
		TripletWrapper(Triplet aTriplet) {
			triplet = aTriplet;
		}

		public String getName() {
			return "";

		}
	}

	class WindPredsAtLocationAdapter extends VectorBasedListAdapter
	{
		private int _forecastType;

		WindPredsAtLocationAdapter(Context context, int forecastType) 
		{
    		super(context);
    		_forecastType = forecastType;
    	}
	
		void setUpAdapter(Feature predFeature, Vector timeStamps, int forecastType)
		{
			// Old rows are cleared, so calling buildView again replaces the list rather than
			// adding to it.
			removeAllElements();
			
			_forecastType = forecastType;
			
			boolean isGroupedForecastType =
					MapConsts.WeatherForecastConsts.isPptgForecastType(forecastType);
			
			for (int index = 0; index < timeStamps.size(); ++index)
			{
				Triplet timeForecast = (Triplet) timeStamps.elementAt(index);
				
				Number timeInEpochSeconds = (Number) timeForecast.first;
				
				String valueKey = (String) timeForecast.second;
				
				// A key that is missing from the feature gives a null value, which the value
				// column shows as "N/A".
				Number predValue = (predFeature.hasProperty(valueKey) ? 
						predFeature.getNumberProperty(valueKey)  : null);
						
				String directionKey = (String) timeForecast.third;
				
				// Grouped types never get a direction; other types get null when the direction key
				// is missing.
				Number predDirection = (isGroupedForecastType || 
						!predFeature.hasProperty(directionKey) ? null
						  : predFeature.getNumberProperty(directionKey));
				
				// The row triplet holds (time, value, direction), not the keys from the input
				// triplet.
				Triplet pred = new Triplet(timeInEpochSeconds, predValue, predDirection);
				
				TripletWrapper tw = new TripletWrapper(pred);

				addElement(tw);
			}
		}
		
		private String getColumnText(Triplet pred, int column)
		{
			String columnTextStr = "";
			
			switch (column)
			{		
				// Value column: the stored number is truncated by intValue and then divided by
				// 100, so a stored wind value of 1234 becomes 12.34, which getSpeed then formats.
				case 2:
					{
						// Prediction must be formatted based on type
						TrackStorePreferences trackStorePrefs =
								TrackStorePreferences.getInstance();
						
						Number predictionNumber = (Number) pred.second;
						
						boolean valid = (predictionNumber != null);
						
						switch (_forecastType)
						{
							case 0: // wind

								columnTextStr = valid ? trackStorePrefs.
										getSpeed(predictionNumber.intValue()/100.0) : "N/A";
								
								break;
								
							case 1: // wave
							
								if (valid)
								{
									columnTextStr = trackStorePrefs.
											getDepthWithUnit(predictionNumber.intValue()/100.0);
								}
								else 
								{
									columnTextStr = "N/A";
								}
								break;
								
							// A type that is neither wind, wave nor grouped leaves this column
							// empty.
							default:
								
								if (!MapConsts.WeatherForecastConsts.isPptgForecastType(_forecastType))
								{
									break;
								}
								
								if (valid)
								{
									columnTextStr = trackStorePrefs.
											getPredictionWithUnit(predictionNumber.intValue()/100.0,
													_forecastType);
								}
								else 
								{
									columnTextStr = "N/A";
								}
								
								break;
						}
						
						break;
					}
					
				// Direction column: wind shows the scaled value with two decimals (27050 becomes
				// "270.50"), wave formats it through getBearing, and other types leave it empty.
				case 3:
					{
						Number predictionNumber = (Number) pred.third;
						
						switch (_forecastType)
						{
							case 0: // wind
								
								if (predictionNumber == null)
									return "N/A";
								String formattedPrediction =
									String.format(Locale.US, "%.2f", predictionNumber.intValue()/100.0);
								
								return formattedPrediction;
				
							case 1: // wave
								
								boolean valid = (predictionNumber != null);
								
								if (valid)
								{
									TrackStorePreferences trackStorePrefs =
											TrackStorePreferences.getInstance();

									columnTextStr = trackStorePrefs.
											
														getBearing(predictionNumber.intValue()/100.0);
								}
								else 
								{
									columnTextStr = "N/A";
								}
								
	
								break;
								
						}
						
						// This break stops the direction case from falling through into the date
						// and time case.
						break;
					
						
					}
					
				// Epoch seconds are multiplied by 1000 to get the milliseconds Date expects;
				// 1700000000 becomes 1700000000000.
				case 0:
				case 1:
					{
						Number timeInEpochSecondsNumber = (Number) pred.first;
						
						long timeInEpochSeconds = timeInEpochSecondsNumber.longValue();
						
						Date predictionDate = new Date(1000*timeInEpochSeconds);
						
						if (column == 0)
							columnTextStr = _dateFormatter.format(predictionDate);
							
						else if (column == 1)
							columnTextStr = _timeFormatter.format(predictionDate);
						
						break;
					}	
			}
			
			return columnTextStr;
		}
		
		/**
		 * These formatters carry no explicit time zone, so they use the device default, which
		 * matches the footer's "Device Time Zone".
		 */
		private SimpleDateFormat _dateFormatter = new SimpleDateFormat("MM/dd");
		private SimpleDateFormat _timeFormatter = new SimpleDateFormat("HH:mm");

		private int getNumTextColumns() {
			
			boolean isGrouped = 
				MapConsts.WeatherForecastConsts.isPptgForecastType(_forecastType);
			
			// Grouped types show date, time and value; wind and wave add a fourth column for
			// direction.
			return isGrouped ? 3 : 4;
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) 
		{
			LinearLayout item;
			
            if (convertView == null) 
            {
                // A recycled row is reused, so visibility, text and icon are all set again below.
                item = (LinearLayout) mInflater.inflate(R.layout.wind_preds_at_location_row, parent, false);
            } 
            else 
            {
                item = (LinearLayout) convertView;
            }
            
			boolean isGroupedForecastType =
					MapConsts.WeatherForecastConsts.isPptgForecastType(_forecastType);

			View fourth = item.findViewById(R.id.fourth);
			
			// This hides the row's fourth column for grouped types, matching the header set in
			// setUpHeader.
			fourth.setVisibility(isGroupedForecastType ? View.GONE : View.VISIBLE);
			
			Object element = getItem(position);
			
			if (element != null) 
			{
				TripletWrapper wrapper = (TripletWrapper) element;
				
				Triplet pred = wrapper.triplet;
				
				int numColumns = getNumTextColumns();
				
				for (int col = 0; col < numColumns; ++col)
				{
					
					// Children 0 to 3 of the row layout are the text columns in column order, and
					// child 4 is the icon.
					TextView currColumnView = (TextView) item.getChildAt(col);

					currColumnView.setTypeface(Typeface.DEFAULT_BOLD);
					
					String columnText = getColumnText(pred, col);
					
					currColumnView.setText(columnText);
				}		
				
				int iconColumn = 4;
				
				ImageView iconView = (ImageView) item.getChildAt(iconColumn);
				
				iconView.setVisibility(isGroupedForecastType ? View.GONE : View.VISIBLE);
				
				// A wind or wave with no direction, or a wind with no speed, gets no icon; grouped
				// types never get one.
				boolean iconValid = !((_forecastType == 1 || _forecastType == 0)
										&& (pred.third == null))
									&& !((_forecastType == 0) && (pred.second == null));
				
				iconValid &= !isGroupedForecastType;
				
				if (iconValid)
				{
					Bitmap bitmap = null;
					
					String directionIconPath = "";
					
					switch (_forecastType)
					{
						case 0: // wind
						{
							// The wind icon is chosen from the raw scaled speed, which is not
							// divided by 100.
							Number windSpeedNumber = (Number) pred.second;
							
							int windSpeed = windSpeedNumber.intValue();
							
							directionIconPath = GetIconPaths.get_gribwind_icon_path_for_speed(windSpeed);
							
							break;
						}
						
						case 1: // wave
						{
							// Wave rows always use the icon at index 0, so only its rotation
							// varies.
							int iconIndex = 0;
							
							directionIconPath = GetIconPaths.get_gribwave_icon_path(iconIndex);
							
							break;
						}								
					}
					
					bitmap = BitmapUtil.getBitmapFromAsset(getContext(), directionIconPath);
					
					iconView.setImageBitmap(bitmap);
					
					Number windDirectionNumber = (Number) pred.third;		
						
					int windDirection = windDirectionNumber.intValue();
					
					// The scaled direction becomes degrees of clockwise rotation, so 9000 turns
					// the icon 90 degrees.
					iconView.setRotation((float) (windDirection / 100.0));
				}
				else 
				{
					// The bitmap is cleared so a recycled row does not show the previous row's
					// icon.
					iconView.setImageBitmap(null);
				}

			}

			return item;
		}
	}
}
