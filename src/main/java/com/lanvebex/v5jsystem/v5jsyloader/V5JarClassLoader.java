package com.lanvebex.v5jsystem.v5jsyloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The runtime view of a workspace: one loader per index file, shared by every project loader
 * built on it. It loads from the jars listed in the index file (one jar path per line, blank lines
 * ignored), then from the jars of the class path folders. Each call reads both again; jars are only
 * added, so a later call picks up the lines added to the index and the jars added to the folders.
 */
public class V5JarClassLoader extends URLClassLoader {

	/**
	 * Keyed by the index path as passed, so two spellings of the same file give two loaders.
	 */
	private static Hashtable _instances = new Hashtable();

	private V5JarClassLoader() {
		// The parent is the system class loader, which URLClassLoader asks first.
		super(new URL[0]);
	}

	public static synchronized V5JarClassLoader getInstance(String[] classPath, String indexFile) {
		V5JarClassLoader loader = (V5JarClassLoader) _instances.get(indexFile);
		if (loader == null) {
			loader = new V5JarClassLoader();
			_instances.put(indexFile, loader);
		}
		// Index jars are added before folder jars, so they come first in the search order.
		loader.readIndex(new File(indexFile));
		for (int i = 0; classPath != null && i < classPath.length; i++) {
			String[] jars = new File(classPath[i]).list();
			if (jars == null) continue;
			// Names are sorted case-sensitively, so the order within a folder does not depend on
			// the file system. Only names ending in lower-case ".jar" are added.
			Arrays.sort(jars);
			for (int j = 0; j < jars.length; j++) {
				if (jars[j].endsWith(".jar")) loader.addJar(new File(classPath[i], jars[j]));
			}
		}
		return loader;
	}

	private void readIndex(File index) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(index));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A relative line is resolved against the working directory.
					if (line.trim().length() > 0) addJar(new File(line.trim()));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// No index yet: only the class path folders.
		}
	}

	private void addJar(File jar) {
		try {
			URL url = jar.toURI().toURL();
			if (!Arrays.asList(getURLs()).contains(url)) addURL(url);
		} catch (IOException e) {
		}
	}

	/**
	 * The file system path of the jar of this loader that holds the class; the parent is not asked.
	 */
	public String getJarNameFromClassname(String className) throws ClassNotFoundException {
		URL url = findResource(className.replace('.', '/') + ".class");
		// A class found in a folder rather than a jar raises ClassNotFoundException.
		if (url == null || !"jar".equals(url.getProtocol())) throw new ClassNotFoundException(className);
		String jarUrl = url.getFile();
		try {
			// For example "jar:file:/C:/x/a%20b.jar!/com/Foo.class" gives "file:/C:/x/a%20b.jar"
			// and then the path "C:\x\a b.jar".
			return new File(new URL(jarUrl.substring(0, jarUrl.indexOf("!/"))).toURI()).getPath();
		} catch (Exception e) {
			throw new ClassNotFoundException(className, e);
		}
	}
}
