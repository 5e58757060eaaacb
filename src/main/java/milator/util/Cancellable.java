package milator.util;

/**
 * Something running that the user can cancel.
 */
public interface Cancellable {
	void cancel();
}
