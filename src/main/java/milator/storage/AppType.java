package milator.storage;

/**
 * Facts about this build of the app.
 */
public class AppType {
	/**
	 * The publisher's licensing key is not part of this source, so none is given here.
	 */
	public static String getBase64LicensingKey() {
		return "";
	}
}
