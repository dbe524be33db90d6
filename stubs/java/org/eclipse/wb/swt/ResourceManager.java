/*
 * Stand-in for WindowBuilder's ResourceManager helper, which no package registry serves: only the
 * member this program calls. Images are loaded once per bundle and path and shared.
 */
package org.eclipse.wb.swt;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ResourceManager {

	private static final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * The image at the path inside the named bundle, or null when the bundle has no such entry.
	 */
	public static synchronized Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + '/' + path;
		Image image = images.get(key);
		if (image == null) {
			URL url = Platform.getBundle(symbolicName).getEntry(path);
			if (url == null) {
				return null;
			}
			image = ImageDescriptor.createFromURL(url).createImage();
			images.put(key, image);
		}
		return image;
	}
}
