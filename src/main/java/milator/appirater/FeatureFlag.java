package milator.appirater;

/**
 * Features whose use counts as a significant event for the rating prompt.
 */
public enum FeatureFlag {
	WIND_OVERLAY_ENABLED
}
