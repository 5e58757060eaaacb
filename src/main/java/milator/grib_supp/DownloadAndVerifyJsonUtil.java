/*
 * Wraps DownloadAndVerifyJson in a cancellable progress dialog. executeBody shows dialog 0 and
 * runs the download on a new thread. The worker's result is posted to the UI thread, where the
 * dialog is removed, dialog 1 shows any error, and the listener receives a success flag.
 */
package milator.grib_supp;

import milator.view.ActivityWithBuiltInDialogs;

public class DownloadAndVerifyJsonUtil implements DownloadAndVerifyJson.DownloadAndVerifyJsonListener {
	ActivityWithBuiltInDialogs _activity;
	DownloadAndVerifyJsonUtilListener _listener;
	String _url;
	String _fileUrl;
	String _featureName;

	public DownloadAndVerifyJsonUtil(ActivityWithBuiltInDialogs activity, DownloadAndVerifyJsonUtilListener listener, String url, String fileUrl, String featureName) {
		_activity = activity;
		_listener = listener;
		_url = url;
		_fileUrl = fileUrl;
		_featureName = featureName;
	}

	void executeBody() {
		String message = "Verifying for " + _featureName + "...";
		
		// callback into PostAvailableJsonAsText
		DownloadAndVerifyJson instance = new DownloadAndVerifyJson(this, _url, _fileUrl);
		
		// The download instance is the dialog's Cancellable, so cancelling the dialog cancels the
		// download.
		_activity.prepareCancellableDialog(message, message, instance);
		_activity.showDialog(0);
		Thread thread = new Thread(instance);
		thread.start();
	}

	public void execute() {
		executeBody();
	}
	
	public void availableJsonAsTextString(final String text, final boolean err, final String errStr, final String fileUrl) {
		// Post the result back to main thread
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				PostAvailableJsonAsText(text, err, errStr, fileUrl);
			}
		});
	}
	
	public void PostAvailableJsonAsText(String text, boolean err, String errStr, String fileUrl) {
		try {
			// A failed removal, for example when the dialog is already gone, is ignored.
			_activity.removeManagedDialog(0);
		} catch (Exception e) {
		}

		if (err) {
			String title = "Error verifying for " + _featureName + ".";
			_activity.prepareInfoDialog(title, errStr, null);
			_activity.showDialog(1);
		}
		
		if (_listener != null) {
			// The listener is told on errors as well, with false.
			_listener.jsonDownloadedAndVerified(!err);
		}
	}
	
	public interface DownloadAndVerifyJsonUtilListener {
		void jsonDownloadedAndVerified(boolean success);
	}
}
