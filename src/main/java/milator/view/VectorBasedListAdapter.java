package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * List adapter over a Vector of ListElement. The default row shows the element's name; subclasses
 * may draw their own rows with mInflater.
 */
public class VectorBasedListAdapter extends BaseAdapter {
	public interface ListElement {
		String getName();
	}

	protected LayoutInflater mInflater;
	private Context _context;
	private Vector<ListElement> _elements = new Vector<ListElement>();

	public VectorBasedListAdapter(Context context) {
		_context = context;
		mInflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return _context;
	}

	public void addElement(ListElement e) {
		_elements.addElement(e);
	}

	public void removeAllElements() {
		_elements.removeAllElements();
	}

	public int getCount() {
		return _elements.size();
	}

	/**
	 * Null for a position outside the list.
	 */
	public Object getItem(int position) {
		if (position >= 0 && position < _elements.size()) return _elements.elementAt(position);
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) row = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		ListElement e = (ListElement) getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(e == null ? "" : e.getName());
		return row;
	}
}
