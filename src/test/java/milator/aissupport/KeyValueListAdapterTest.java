package milator.aissupport;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import milator.util.Pair;
import milator.view.R;

@RunWith(RobolectricTestRunner.class)
public class KeyValueListAdapterTest {
    /** Each Pair is one row with its two texts; a given row is reused; out of range is null. */
    @Test
    public void showsPairsAsRows() {
        Context context = RuntimeEnvironment.getApplication();
        Vector<Pair<String, String>> pairs = new Vector<>();
        pairs.add(new Pair<>("Name", "Alpha"));
        pairs.add(new Pair<>("Speed", "5 kn"));
        KeyValueListAdapter adapter = new KeyValueListAdapter(context, pairs);
        ListView list = new ListView(context);
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertNull(row.getParent());
        assertEquals("Name|Alpha", texts(row));
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Speed|5 kn", texts(row));
        assertNull(adapter.getItem(2));
        assertNull(adapter.getItem(-1));
        assertEquals(0, new KeyValueListAdapter(context, null).getCount());
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.leftText)).getText() + "|"
                + ((TextView) row.findViewById(R.id.rightText)).getText();
    }
}
