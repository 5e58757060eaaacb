package milator.network;

/**
 * Receives the texts fetched by AsynchronousHttpUrlGetter, on its worker thread.
 */
public interface HttpUrlTextReceiver {
	/**
	 * Called once per url, in the order added. On failure err is true, text is "" and errStr says
	 * why.
	 */
	void setUrlText(Object urlCookie, String url, String text, boolean err, String errStr);

	void allUrlsFetched();

	void unforeSeenException(String errStr);
}
