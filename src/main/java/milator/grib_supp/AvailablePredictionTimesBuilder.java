/*
 * Builds a screen that lists forecast prediction times for the user to pick from. The constructor
 * inflates the layout once and wires up the list and the legend button. Each call to buildView
 * refills the shared list adapter from a vector of triplets and sets the footer and legend for the
 * forecast type. Each row shows the triplet's first element, read as Unix seconds and formatted in
 * the device time zone. A tap passes the row position straight to the track navigator, so row
 * order must match the index order the navigator uses.
 */
package milator.grib_supp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import milator.mbglintf.TrackListScreenNavigator;
import milator.util.MapConsts;
import milator.util.Triplet;
import milator.view.R;
import milator.view.VectorBasedListAdapter;

public class AvailablePredictionTimesBuilder {
	private LayoutInflater _inflater;
	private View _topView;
	/**
	 * Gives text such as "Mar 5, 02:30 PM" (hh is the 12-hour clock plus an AM/PM marker) and
	 * formats in the default time zone, which is what the footer text tells the user.
	 */
	private SimpleDateFormat _dateFormatter = new SimpleDateFormat("MMM d, hh:mm a");
	private ListView _listView;
	private Button _legendButton;
	/**
	 * Created once in initBuilder and reused; buildView replaces its contents instead of making a
	 * new adapter.
	 */
	protected AvailablePredictionTimesAdapter _listAdapter;
	
	private TrackListScreenNavigator _trackNavigator;
	
	public AvailablePredictionTimesBuilder(TrackListScreenNavigator trackNavigator) {
		_trackNavigator = trackNavigator;
		// initBuilder reads the context from the navigator, so the field must be assigned first.
		initBuilder(_trackNavigator.getContext());
	}
	
	private void initBuilder(Context context) {
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the caller fetches it through getView and attaches it itself.
		_topView = _inflater.inflate(R.layout.wind_preds_avail_times, null);

		_listView = (ListView) _topView.findViewById(R.id.predslist);
		_listAdapter = new AvailablePredictionTimesAdapter(context);
		_listView.setAdapter(_listAdapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parentView, View v, int position, long id) {
				ListView listView = (ListView) parentView;
				ListItemClickBody(listView, v, position, id);					
			}
		});
		
		_legendButton = (Button) _topView.findViewById(R.id.legendButton);
		_legendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_trackNavigator.showWindLegend();
			}
		});
	}
	
	/**
	 * For a forecast type that matches neither branch, the legend button keeps whatever visibility
	 * an earlier buildView gave it.
	 */
	private void setUpFooter(int forecastType) {
		TextView footer = (TextView) _topView.findViewById(R.id.footerText);
		footer.setText(getFooterMessage());
		
		// legend is shown for forecast type 0, hidden for type 1 and precipitation forecasts
		if (forecastType == 0) {
			_legendButton.setVisibility(View.VISIBLE);
		} else if (forecastType == 1 ||
				   MapConsts.WeatherForecastConsts.isPptgForecastType(forecastType)) {
			_legendButton.setVisibility(View.GONE);
		}
	}
	
	public View getView() {
		return _topView;
	}
	
	/**
	 * Every element of predTimes must be a Triplet, or setUpAdapter throws ClassCastException;
	 * notifyDataSetChanged makes the list redraw with the new rows.
	 */
	public void buildView(Vector predTimes, int forecastType) {
		_listAdapter.setUpAdapter(predTimes);
		_listAdapter.notifyDataSetChanged();	
		
		setUpFooter(forecastType);
	}

	
	private void ListItemClickBody(ListView listView, View v, int position,
			long id) {
		// Only the position is used, and it indexes the rows in the same order as the vector last
		// given to buildView.
		_trackNavigator.showWindPredictionsAtIndex(position);
	}

	private String getFooterMessage() {
		return "Time in Device/System Time Zone";
	}
	
	///////////////////////////////////////////////////////////////////////
	// List View Related Classes
	///////////////////////////////////////////////////////////////////////
	class AvailablePredictionTimesAdapter extends VectorBasedListAdapter {
    	AvailablePredictionTimesAdapter(Context context) {
    		super(context);
    	}
    	
    	/**
    	 * Clearing first makes repeated calls replace the rows rather than append to them; an
    	 * empty vector leaves the list empty.
    	 */
    	void setUpAdapter(Vector predColTimes) {
    		removeAllElements();
    		for (int i=0; i<predColTimes.size(); i++) {
    			Triplet t = (Triplet)predColTimes.elementAt(i);
    			TripletWrapper wrapper = new TripletWrapper(t);
    			addElement(wrapper);
    		}
    	}
    }
	
	class TripletWrapper implements VectorBasedListAdapter.ListElement {
		Triplet triplet;
		TripletWrapper(Triplet triplet) {
			this.triplet = triplet;
		}
		/**
		 * The first element must be a Number of seconds since the epoch; multiplying by 1000 gives
		 * Date its milliseconds, so 1700000000 becomes 1700000000000.
		 */
		public String getName() {
			Number n = (Number)triplet.first;
			long seconds = n.longValue();
			Date dateObject = new Date(seconds*1000);
			String dateStr = _dateFormatter.format(dateObject);
			return dateStr;
		}
	}
}
