package com.borland.bms.common.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ResourceUtil {

	/**
	 * Lists the names of the entries directly inside a classpath folder, such as
	 * "initscripts/DDL/MySQL/", whether the classes run from a folder or from a jar. A folder that
	 * does not exist gives an empty array.
	 */
	public static String[] getResourceListing(Class clazz, String path) throws URISyntaxException, IOException {
		URL dirURL = clazz.getClassLoader().getResource(path);
		if (dirURL != null && "file".equals(dirURL.getProtocol())) {
			return new File(dirURL.toURI()).list();
		}
		if (dirURL == null) {
			// A jar may hold no entry for the folder itself: look in the jar of the class.
			dirURL = clazz.getClassLoader().getResource(clazz.getName().replace('.', '/') + ".class");
		}
		Set<String> result = new TreeSet<String>();
		if ("jar".equals(dirURL.getProtocol())) {
			String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!"));
			JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));
			try {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					if (name.startsWith(path) && name.length() > path.length()) {
						String entry = name.substring(path.length());
						int slash = entry.indexOf('/');
						result.add(slash < 0 ? entry : entry.substring(0, slash));
					}
				}
			} finally {
				jar.close();
			}
		}
		return result.toArray(new String[result.size()]);
	}
}
