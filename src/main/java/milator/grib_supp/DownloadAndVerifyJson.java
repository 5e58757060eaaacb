/*
 * Downloads one JSON document asynchronously, checks that it parses as a JSON object or array, and
 * saves it to a file path before reporting back. execute, or run when the object is used as a
 * thread body, hands the URL to an AsynchronousHttpUrlGetter. That getter's callbacks setUrlText
 * and unforeSeenException store the result and call issueCallback, which validates the text,
 * writes the file and notifies the listener, unless the download was cancelled.
 */
package milator.grib_supp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import milator.network.AsynchronousHttpUrlGetter;
import milator.network.HttpUrlTextReceiver;
import milator.util.Cancellable;
import milator.util.FileUtil;

class DownloadAndVerifyJson implements HttpUrlTextReceiver, Runnable, Cancellable {
	private AsynchronousHttpUrlGetter _ahug = null;
	private String _url;
	private String _fileUrl;
	private String _text;
	private DownloadAndVerifyJsonListener _listener;
	/**
	 * Declared volatile because cancel can be called from a different thread from the one that
	 * delivers the result.
	 */
	private volatile boolean _cancelled;
	private boolean _err;
	private String _errStr;

	
	public interface DownloadAndVerifyJsonListener {
		void availableJsonAsTextString(String text, boolean err, String errStr, String fileUrl);
	}
	
	DownloadAndVerifyJson(DownloadAndVerifyJsonListener listener, String url, String fileUrl) {
		_listener = listener;
		_url = url;
		_fileUrl = fileUrl;
		_text = "";
		_cancelled = false;
		_err = false;
		_errStr = "";
	}

	public void cancel() {
		// The flag is set before the getter is cancelled, so a result that arrives later is
		// dropped by issueCallback.
		_cancelled = true;
		if (_ahug != null) {
			try {
				_ahug.cancel();
			}
			catch (Exception e) {
				// ignore
			}
		}
	}
	
	private boolean getCancelled() {
		return _cancelled;
	}
	
	/**
	 * Tries an object first and then an array; any other exception counts as invalid, and an empty
	 * string fails both parses.
	 */
	private static boolean isJSONValid(String test) {
	    try {
	       new JSONObject(test);
	    } catch (JSONException ex) {
	        try {
	           new JSONArray(test);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    catch (Exception e)
	    {
	    	return false;
	    }
	    return true;
	}
	
	private void issueCallback() {
		// When cancelled or without a listener, nothing is validated, written or reported.
		if (_listener != null && !getCancelled()) {
			if (!_err) {
				if (!isJSONValid(_text)) {
					_err = true;
					_errStr = "Tile Json is invalid.";
				}
			}
			
			// If this is not error write the text to the file url
			if (!_err) {
				try {
					// The file is written only after validation passes, so invalid text never
					// replaces the saved file.
					FileUtil.writeStringToFile(_fileUrl, _text);
				}
				catch (Exception e) {
					_err = true;
					_errStr = e.toString();
				}
			}
			_listener.availableJsonAsTextString(_text, _err, _errStr, _fileUrl);
		}
	}

	public void allUrlsFetched() {
		// ignored
	}

	public void setUrlText(Object urlCookie, String url, String t, boolean err, String errStr) {
		_text = t;
		_err = err;
		_errStr = errStr;
		issueCallback();
	}

	public void unforeSeenException(String errStr) {
		_err = true;
		_errStr = errStr;
		issueCallback();
	}

	public void execute() {
		try {
			_ahug = new AsynchronousHttpUrlGetter(this);
			_ahug.addUrl(null, _url);
			_ahug.execute();
		}
		catch (Exception e) {
			_err = true;
			_errStr = e.toString();
			issueCallback();
		}
	}
	
	public void run() {
		execute();
	}
}
