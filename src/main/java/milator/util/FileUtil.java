package milator.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes UTF-8 text files. Writes create the parent folders.
 */
public class FileUtil {
	public static void writeStringToFile(String path, String text) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) parent.mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static void writeBlcTextToFile(String path, String text) throws IOException {
		writeStringToFile(path, text);
	}

	/**
	 * Returns null when the file does not exist.
	 */
	public static String readBlcTextFromFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) return null;
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
