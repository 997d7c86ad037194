package com.lanvebex.catvbteclipse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The layout of a toolkit workspace on disk: frameworks are the folders of the root that hold an
 * entry ending in "IdentityCard"; the Java modules of a framework are its folders ending in ".mj"
 * or ".mjext"; the packages of a module are the folders under its "src" folder. Names come back
 * sorted.
 */
public class CATVBTFileTreeStructure {

	private File _root;

	public CATVBTFileTreeStructure(File root) throws FileNotFoundException {
		// The root must be an existing directory. A plain file or a missing path fails here with
		// its path as the message.
		if (!root.isDirectory()) throw new FileNotFoundException(root.getPath());
		_root = root;
	}

	public Vector GetFrameworks() {
		Vector frameworks = new Vector();
		String[] names = list(_root);
		for (int i = 0; i < names.length; i++) {
			String[] entries = list(new File(_root, names[i]));
			for (int j = 0; j < entries.length; j++) {
				// A folder counts once as soon as any entry name ends with "IdentityCard". Plain
				// files list as empty, so they never match.
				if (entries[j].endsWith("IdentityCard")) {
					frameworks.addElement(names[i]);
					break;
				}
			}
		}
		return frameworks;
	}

	/**
	 * The module folder names keep their suffix, for example "MyMod.mj".
	 */
	public Vector GetJavaModules(String framework) throws FileNotFoundException {
		File fw = new File(_root, framework);
		if (!fw.isDirectory()) throw new FileNotFoundException(fw.getPath());
		Vector modules = new Vector();
		String[] names = list(fw);
		for (int i = 0; i < names.length; i++) {
			// Both suffixes are tested because ".mjext" does not end with ".mj". A plain file with
			// either suffix is left out.
			if ((names[i].endsWith(".mj") || names[i].endsWith(".mjext")) && new File(fw, names[i]).isDirectory())
				modules.addElement(names[i]);
		}
		return modules;
	}

	/**
	 * The package folders under <framework>/<module>/src, as paths relative to src joined with
	 * backslashes ("com\a"). Unless withEmptyPackages is set, a folder holding no file (only
	 * subfolders) is left out.
	 */
	public Vector GetJavaPackages(String framework, String module, boolean withEmptyPackages) throws FileNotFoundException {
		File mod = new File(new File(_root, framework), module);
		if (!mod.isDirectory()) throw new FileNotFoundException(mod.getPath());
		Vector packages = new Vector();
		// A module without a src folder yields an empty vector, because list returns no names for
		// it.
		addPackages(new File(mod, "src"), "", withEmptyPackages, packages);
		return packages;
	}

	private void addPackages(File dir, String prefix, boolean withEmptyPackages, Vector packages) {
		String[] names = list(dir);
		for (int i = 0; i < names.length; i++) {
			File sub = new File(dir, names[i]);
			if (!sub.isDirectory()) continue;
			String pack = prefix + names[i];
			File[] content = sub.listFiles();
			boolean hasFile = false;
			// Only regular files count. A folder holding only subfolders counts as empty.
			for (int j = 0; j < content.length && !hasFile; j++) hasFile = content[j].isFile();
			if (hasFile || withEmptyPackages) packages.addElement(pack);
			addPackages(sub, pack + "\\", withEmptyPackages, packages);
		}
	}

	private static String[] list(File dir) {
		String[] names = dir.list();
		// File.list returns null when dir is not a readable directory. Returning an empty array
		// lets every caller loop without a check.
		if (names == null) return new String[0];
		// Sorting gives the same order on every file system, which is why all names come back
		// sorted.
		Arrays.sort(names);
		return names;
	}
}
