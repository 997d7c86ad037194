/*
 * Lists the classes in a jar file as dotted class names. On any failure the constructor prints the
 * stack trace and leaves _jar null, and getContainedClassNames then returns an empty Vector.
 */
package com.lanvebex.catvbtjbase;

import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;


public class CATVBTJarUtilities {
	JarFile _jar = null;

	public CATVBTJarUtilities(String jar_filename) {
		try {
			_jar = new JarFile(jar_filename);
		} catch (Exception e) {
			e.printStackTrace();
		}    	
	}

	public Vector getContainedClassNames() {
		Vector list=null;
		
		if (_jar != null) {
	        list=new Vector();
	        Enumeration entries = _jar.entries();
			while(entries.hasMoreElements()) {
				String entry = ((JarEntry)entries.nextElement()).toString();
				if(entry.endsWith(".class")){
					// Example: com/x/Foo.class becomes com.x.Foo, and a nested class keeps its $
					// part.
					String e = entry.replace('/','.');
					list.addElement(e.substring(0,e.lastIndexOf(".class")));
				}
			}
		} else {
			list = new Vector();
		}
		
		return list;
	}	

}
