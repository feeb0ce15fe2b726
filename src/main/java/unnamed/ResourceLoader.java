package unnamed;

import java.io.InputStream;

/**
 * Opens files shipped with the program.
 */
public final class ResourceLoader {
	/** The resource at path (from the jar root), or null if there is none. */
	public static InputStream open(String path) {
		// A path without a leading '/' is looked up relative to this class's package.
		return ResourceLoader.class.getResourceAsStream(path);
	}
}
