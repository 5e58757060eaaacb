package milator.util;

import java.nio.charset.StandardCharsets;

/**
 * Turns downloaded bytes into text.
 */
public class StringUtil {
	public static String BlcDataToNsString(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
