/*
 * Backs an Android list view with a Vector of Pair elements, each holding two Strings. getView
 * reuses or inflates a row and writes the pair's first string into the left text view and its
 * second string into the right one. The adapter stores the caller's Vector itself, not a copy.
 */
package milator.aissupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import milator.util.Pair;
import milator.view.R;

public class KeyValueListAdapter
extends BaseAdapter
{
	protected LayoutInflater mInflater;
	private Context mContext;
	protected Vector _entriesV;
	
	public KeyValueListAdapter(	Context context, Vector mapEntries)
	{
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContext = context;
		_entriesV = mapEntries;
	}
	
	public int getCount() 
	{
		// A null Vector counts as an empty list, so the view shows no rows.
		if ( _entriesV!= null  ) 
		{
			return _entriesV.size();
		}

        return 0;
    }
	
    public Object getItem(int position) 
	{
    	Object rv = null;

    	// Positions outside the Vector yield null; getView then leaves the row's text views as
    	// they are, which for a recycled row means its previous text.
    	if ( position >=0 && position < _entriesV.size() )
    	{
    		rv = _entriesV.elementAt(position);
    	} 

    	return rv;
    }
	
    public long getItemId(int i) 
    {
        return i;
    }

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rv = convertView;

		// A recycled row from the list is reused, and a new row is inflated only when none is
		// offered.
		if ( null == convertView )
		{
            rv = mInflater.inflate(R.layout.ais_target_detail_line_item, parent, false);
		} 
		else 
		{
			rv = convertView;
		}

		TextView leftText = (TextView) rv.findViewById(R.id.leftText);
		TextView rightText = (TextView) rv.findViewById(R.id.rightText);

		Object unknown = getItem(position);

		
		if ( unknown != null )
		{
			// Each element must be a Pair of two Strings; any other type makes these casts throw
			// ClassCastException.
			Pair thisEntry = (Pair)unknown;

			String leftSide = (String)thisEntry.first;
			String rightSide = (String)thisEntry.second;

			leftText.setText(leftSide);
			rightText.setText(rightSide);
		} 

		return rv;
	}
}
