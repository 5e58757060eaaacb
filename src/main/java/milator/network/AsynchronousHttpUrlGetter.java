package milator.network;

import java.io.IOException;
import java.util.Vector;

import milator.util.HttpUtil;
import milator.util.Pair;
import milator.util.StringUtil;

/**
 * Fetches the added urls one after another on a worker thread and hands each text to the
 * receiver, then calls allUrlsFetched. After cancel the receiver hears nothing more.
 */
public class AsynchronousHttpUrlGetter {
	private HttpUrlTextReceiver _receiver;
	private Vector<Pair<Object, String>> _urls = new Vector<Pair<Object, String>>();
	private volatile boolean _cancelled = false;

	public AsynchronousHttpUrlGetter(HttpUrlTextReceiver receiver) {
		_receiver = receiver;
	}

	public void addUrl(Object cookie, String url) {
		_urls.addElement(new Pair<Object, String>(cookie, url));
	}

	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				fetchAll();
			}
		}).start();
	}

	public void cancel() {
		_cancelled = true;
	}

	/**
	 * A failed fetch is reported for its url and the next one is tried; any other exception ends
	 * the run with unforeSeenException, without allUrlsFetched.
	 */
	private void fetchAll() {
		for (Pair<Object, String> p : _urls) {
			String text;
			try {
				text = StringUtil.BlcDataToNsString(new HttpUtil().fetchUrlData(p.second));
			} catch (IOException e) {
				if (!_cancelled) _receiver.setUrlText(p.first, p.second, "", true, e.toString());
				continue;
			} catch (Exception e) {
				if (!_cancelled) _receiver.unforeSeenException(e.toString());
				return;
			}
			if (!_cancelled) _receiver.setUrlText(p.first, p.second, text, false, "");
		}
		if (!_cancelled) _receiver.allUrlsFetched();
	}
}
