package milator.backgroundmaps;

import milator.grib_supp.DownloadAndVerifyJsonUtil;
import milator.storage.RestUrls;
import milator.storage.TrackStorePreferences;
import milator.view.ActivityWithBuiltInDialogs;

/**
 * Downloads and verifies the list of base maps into the file BaseMapSources reads, then tells the
 * listener (on the UI thread) whether that worked.
 */
public class RefreshBaseMapSources implements DownloadAndVerifyJsonUtil.DownloadAndVerifyJsonUtilListener {
	private ActivityWithBuiltInDialogs _activity;
	private RefreshBaseMapSourcesListener _listener;

	public interface RefreshBaseMapSourcesListener {
		void refreshBaseMapSourceFinished(boolean success);
	}

	public RefreshBaseMapSources(ActivityWithBuiltInDialogs activity, RefreshBaseMapSourcesListener listener) {
		_activity = activity;
		_listener = listener;
	}

	public void execute() {
		new DownloadAndVerifyJsonUtil(_activity, this, RestUrls.getInstance().getBaseMapSourcesUrl(),
				TrackStorePreferences.getInstance().getBaseMapSourcesFilePath(), "Base Maps").execute();
	}

	public void jsonDownloadedAndVerified(boolean success) {
		_listener.refreshBaseMapSourceFinished(success);
	}
}
