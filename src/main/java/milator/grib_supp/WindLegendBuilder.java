/*
 * Shows a scrolling list with one row per wind-speed range from WindRanges. Each row has a label
 * converted to the user's speed units and an icon picked by the row's index. The builder owns a
 * ListView backed by an inner BaseAdapter. getView hands out the list, and buildView tells the
 * adapter to redraw. The adapter keeps no copy of the ranges: each call fetches the vector again,
 * so the count, items and labels follow whatever WindRanges returns at that moment.
 */
package milator.grib_supp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import milator.mbglintf.GetIconPaths;
import milator.storage.TrackStorePreferences;
import milator.util.BitmapUtil;
import milator.util.FloatPair;
import milator.util.UnitUtil;
import milator.view.R;

public class WindLegendBuilder 
{
	protected WindLegendAdapter _listAdapter;
	
	private ListView _listView;
	
	private View _topView;

	public WindLegendBuilder(Context context) 
	{
		initBuilder(context);
	}

	private void initBuilder(Context context) {
	
		_listView = new ListView(context);
		
		// Callers receive _topView, which here is the list itself.
		_topView = _listView;
		
		_listAdapter = new WindLegendAdapter(context);
		
		_listView.setAdapter(_listAdapter);
	}
	
	public View getView() {
		
		return _topView;
	}
	
	public void buildView()
	{
 		// The list then calls getCount and getView again, and these re-read WindRanges, so changed
 		// ranges appear only after this call.
 		_listAdapter.notifyDataSetChanged();
	}
	
	class WindLegendAdapter extends BaseAdapter 
	{
		private Context _context;
    	private LayoutInflater _inflater;

    	WindLegendAdapter(Context context) 
    	{
    		_context = context;
    		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

	    public int getCount() 
	    {
	    	
			// The row count equals the number of ranges and is read fresh on each call.
			return WindRanges.getWindRangesKnots().size();
		}

		public Object getItem(int position) 
		{
	    	Vector windRanges = WindRanges.getWindRangesKnots();
	    	
	    	// A position outside the vector gives null, and getView turns that into a row with
	    	// empty text and no icon.
	    	if ((windRanges != null)
	    			&& (position >= 0)
	    			&& (position < windRanges.size()))
	    	{
				return windRanges.elementAt(position);
	    	}
	    	else
	    		return null;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v;
            // A recycled row view is reused instead of inflating a new one, so every field set
            // below must be set on each call.
            if (convertView == null) 
            {
                v = _inflater.inflate(R.layout.wind_legend_entry, parent, false);
            } 
            else 
            {
                v = convertView;
            }

            TextView txtLine = (TextView) v.findViewById(R.id.textOnRight);
          
            ImageView iconView = (ImageView) v.findViewById(R.id.icon);
            
            String textStr = "";
            Bitmap bitmap = null;
            
        	// This vector is only needed to tell whether this row is the last range.
        	Vector windRanges = WindRanges.getWindRangesKnots();

        	Object o = getItem(position);
            
            if (o != null)
            {
            	FloatPair windRangeKnots = (FloatPair) o;
            	
            	double startRangeKnots = windRangeKnots.first;
            	double endRangeKnots = windRangeKnots.second;
            	// The midpoint is in knots, so a range of 5 to 10 knots gives 7.5 before
            	// conversion.
            	double avgRangeKnots = .5 * (startRangeKnots + endRangeKnots);
            	
            	// All three values are converted to metres per second before the preferences
            	// format them in the user's speed unit.
            	double startInMetresPerSecond = UnitUtil.knotsTometrespersecond(startRangeKnots);
            	double endInMetresPerSecond = UnitUtil.knotsTometrespersecond(endRangeKnots);
            	double avgInMetresPerSecond = UnitUtil.knotsTometrespersecond(avgRangeKnots);
            	
            	TrackStorePreferences trackStorePrefs = TrackStorePreferences.getInstance();
            	
            	String startRangeAsString = trackStorePrefs.getSpeed(startInMetresPerSecond);
            	String endRangeAsString = trackStorePrefs.getSpeed(endInMetresPerSecond);
            	String avgRangeAsString = trackStorePrefs.getSpeed(avgInMetresPerSecond);
            	
            	String speedUnitAsString = trackStorePrefs.getSpeedUnits();

            	// The label reads as a half-open interval: the start is included and the end is
            	// excluded, for example "Avg 7.5 … [5-10)" in the chosen unit.
            	textStr = "Avg " 
                		+ avgRangeAsString + " " + speedUnitAsString + " [" + startRangeAsString
                		+ "-" + endRangeAsString + ")";
            	
            	if (position == (windRanges.size() - 1))
            	{
            		// The last range has no upper bound
            		textStr = ">= " + startRangeAsString + " " + speedUnitAsString;
            	}
            	
            	// The icon is chosen by the row index, not by the speed values.
            	String iconPathName = GetIconPaths.get_gribwind_icon_path(position);
        		
             	bitmap = BitmapUtil.getBitmapFromAsset(_context, iconPathName); 
            } 
            
            // Text and bitmap are set even when there is no item, so a recycled view does not keep
            // the previous row's content.
            txtLine.setText(textStr);
            
            iconView.setImageBitmap(bitmap);

            return v;
		}
		
	}
}
