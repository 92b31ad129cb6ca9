/*
 * Keeps one shared manager for a class path that can be changed at run time, plus a list of native
 * library directories. setClassPath only records the path, splitting it into local entries and
 * http:/ftp: URLs. loadClassPath, reached through load or the first getClassLoaderManager call,
 * builds a CustomClassLoader over the local entries. When URLs exist it also builds an
 * InternetClassLoader whose parent is that local loader. loadClass asks the URL loader first and
 * the local loader second. A rebuild is refused with a message while the current local loader
 * reports itself locked; otherwise the old loader is marked invalid and null is returned.
 */
package com.mathworks.jmi;

import com.mathworks.util.PlatformInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public class ClassLoaderManager {
	
	/**
	 * At level 1 or higher, loadClassPath prints each path entry while rebuilding.
	 */
	public static final int VERBOSE_0 = 0;
	public static final int VERBOSE_1 = 1;
	public static final int VERBOSE_2 = 2;
	
	/**
	 * Static, so a level set through any call applies to every later rebuild.
	 */
	private static int sCurrentVerboseLevel = VERBOSE_0;
	private static ClassLoaderManager sThis = null;
	
	/**
	 * Holds the non-URL entries of the last setClassPath call; null when there were none.
	 */
	private String []fFileSystemClassPath = null;
	/**
	 * Holds only the entries that parsed as URLs; null when none did.
	 */
	private URL []fURLClassPath = null;
	/**
	 * Starts from the java.library.path property and can be extended with
	 * addDirToNativeLibraryPath. Each new CustomClassLoader receives it.
	 */
	private Vector fNativeLibraryPath = null;
	
	private CustomClassLoader fCurrentFileSystemClassLoader = null;
	private InternetClassLoader fCurrentInternetClassLoader = null;
	
	/**
	 * Only stored and returned here; nothing else in this class reads it.
	 */
	private boolean fIsEnabled = false;
	
	/**
	 * Goes up by one on each rebuild and is handed to both new loaders, so each generation of
	 * loaders gets its own number, starting at 1.
	 */
	private int fDebuggingID = 0;
	
	private ClassLoaderManager() {
		fNativeLibraryPath = pathString2Vector(System.getProperty("java.library.path"));
	}
	
	public boolean isEnabled() {
		return fIsEnabled;
	}
	
	public void setEnabled(boolean pIsEnabled) {
		fIsEnabled = pIsEnabled;
	}
	
	public void setVerbose(int pLevel) {
		sCurrentVerboseLevel = pLevel;
	}
	
	public static int getCurrentVerboseLevel() {
		return sCurrentVerboseLevel;
	}
	
	public ClassLoader getCustomClassLoader() {
		return fCurrentFileSystemClassLoader;
	}
	
	public void addDirToNativeLibraryPath(String pDir) {
		// Changes the list that later-built loaders receive.
		fNativeLibraryPath.add(pDir);
	}
	
   	public static ClassLoaderManager getClassLoaderManager() {
   		if(PlatformInfo.getVersion() < 2) {
   			System.out.println("This feature requires Java 1.2 or greater");
   			return null;
   		}
   		
   		// The first call creates the manager and loads it at once. At that point no path is set,
   		// so an empty local loader is built.
   		if (sThis == null) {
   			sThis = new ClassLoaderManager();
   			sThis.loadClassPath();
   		}
   		
   		return sThis;
   }
    
	static boolean isReloadable(Class pClass) {
		boolean isIt = false;
		if (pClass != null) {
			if(pClass.getClassLoader() != null) {
				// Returns true only for a class whose loader's class name starts with
				// com.mathworks.; classes with a null loader give false.
				if(pClass.getClassLoader().getClass().getName().startsWith("com.mathworks.")) {
					isIt = true;
				}
			}
		}
		return isIt;
    }
	
	
	public static String load() {
	    String returnStr = null;
		if(PlatformInfo.getVersion() < 2) {
			returnStr = new String("This feature requires Java 1.2 or greater");
		} else {
		    // Rebuilds the loaders from the recorded path and passes back null or the refusal
		    // message.
		    returnStr = getClassLoaderManager().loadClassPath();
		}
		return returnStr;
	}
	
	private String loadClassPath() {
	    String returnStr = null;
		if(fCurrentFileSystemClassLoader != null) {
			// While native libraries are loaded through the old loader, nothing is replaced and
			// the message lists those libraries.
			if(fCurrentFileSystemClassLoader.isLocked()) {
				return new String("One or more java native libraries are loaded. Clearing java not permitted.\nPlease move any packages on the dynamic java path that use:\n"+fCurrentFileSystemClassLoader.getLoadedNativeLibrariesString()+"\nonto the static java path");
			} else {
				// The old loader is marked invalid before the reference to it is dropped.
				fCurrentFileSystemClassLoader.setValid(false);
				fCurrentFileSystemClassLoader = null;
			}
		}
		
		fDebuggingID++;
		
		if(fFileSystemClassPath != null) {
			
			if(sCurrentVerboseLevel >= VERBOSE_1) {
				System.out.println("Loading following class path(s) from local file system:");
				for(int i = 0; i < fFileSystemClassPath.length; i++) {
					System.out.println("* " + fFileSystemClassPath[i]);
				}
			}
			fCurrentFileSystemClassLoader = new CustomClassLoader(getClass().getClassLoader(), fFileSystemClassPath, fNativeLibraryPath, fDebuggingID);
		} else {
			// An empty local loader is still built, so loadClass and the native library path keep
			// working with no local entries.
			fCurrentFileSystemClassLoader = new CustomClassLoader(getClass().getClassLoader(), new String[0], fNativeLibraryPath, fDebuggingID);	
		}
		
		if(fURLClassPath != null) {
			
			if(sCurrentVerboseLevel >= VERBOSE_1) {
				System.out.println("Loading following class path(s) from Internet:");
				for(int i = 0; i < fURLClassPath.length; i++) {
					System.out.println("* " + fURLClassPath[i]);
				}
			}
			
			// The local loader becomes the parent of the URL loader.
			fCurrentInternetClassLoader = new InternetClassLoader(fURLClassPath, fCurrentFileSystemClassLoader, fDebuggingID);
		} else {
			// Clearing the old URL loader makes loadClass fall back to the local loader.
			fCurrentInternetClassLoader = null;
		}
		
		return returnStr;
	}

	public void setClassPath(String [] pPath) {
		// Both old arrays are cleared first, so a null argument leaves an empty path. The loaders
		// stay as they are until load is called.
		fFileSystemClassPath = null;
		fURLClassPath = null;
		if(pPath == null)
			return;
		
		int nURLs = 0;
		int nFileNames = 0;
		// The first pass only counts entries so both arrays can be sized exactly. The second pass
		// fills them in input order.
		for(int p = 0; p < pPath.length; p ++) {
			if((pPath[p].startsWith("http:")) || (pPath[p].startsWith("ftp:")))
				nURLs++;
			else
				nFileNames++;
		}
		
		if(nFileNames > 0)
			fFileSystemClassPath = new String[nFileNames];
		
		if(nURLs > 0)
			fURLClassPath = new URL[nURLs];
		
		int uIndex = 0;
		int fIndex = 0;
		for(int p = 0; p < pPath.length; p ++) {
			if((pPath[p].startsWith("http:")) || (pPath[p].startsWith("ftp:"))) {
				try {
					fURLClassPath[uIndex] = new URL(pPath[p]);
					uIndex++;
				} catch(MalformedURLException e) {
					// An entry that fails to parse is reported and skipped, so uIndex stops short
					// of the array length.
					System.out.println(pPath[p]+" is not a valid URL");
				}
			} else {
				fFileSystemClassPath[fIndex] = pPath[p];
				fIndex++;
			}
		}
		
		// Drop the slots left empty by invalid URLs
		if(fURLClassPath != null && uIndex < fURLClassPath.length) {
			URL [] validURLs = null;
			if(uIndex > 0) {
				validURLs = new URL[uIndex];
				System.arraycopy(fURLClassPath, 0, validURLs, 0, uIndex);
			}
			fURLClassPath = validURLs;
		}
	}
	
	public String [] getClassPath() {
		int fFileLen = 0;
		int fURLLen = 0;
		if(fFileSystemClassPath != null)
			fFileLen = fFileSystemClassPath.length;
		if(fURLClassPath != null)
			fURLLen = fURLClassPath.length;
		if((fFileLen + fURLLen) == 0)
			return null;
			
		String [] fullClassPath = new String[fFileLen + fURLLen];
		for(int k = 0; k < fFileLen; k++) {
			fullClassPath[k] = fFileSystemClassPath[k];	
		}
		
		for(int k = 0; k < fURLLen; k++) {
			fullClassPath[k + fFileLen] = fURLClassPath[k].toString();	
		}
		return fullClassPath;
	}


	
	public static java.lang.Class findClass(String className) throws ClassNotFoundException {
		ClassLoaderManager clm = getClassLoaderManager();
		if(clm != null) {
			return clm.loadClass(className);
		} else {
			// Thrown without a message when no manager can be obtained.
			throw new ClassNotFoundException();
		}
		
	}
	
	public java.lang.Class loadClass(String className) throws ClassNotFoundException {
		if(fCurrentInternetClassLoader != null) {
			return fCurrentInternetClassLoader.loadClass(className);
		} else if(fCurrentFileSystemClassLoader != null) {
			return fCurrentFileSystemClassLoader.loadClass(className);
		} else {
			throw new ClassNotFoundException();
		}
		
	}
		
	/**
	 * Splits on the first character of path.separator, trims each piece and drops empty ones. With
	 * ":" as separator, "a: :b" gives [a, b].
	 */
	private static Vector pathString2Vector(String pPath) {	
		
		int oldposition = 0;
		int newposition = 0;
		String fileseparator = null;
		Vector classpathvector = new Vector();
		fileseparator = System.getProperty("path.separator");               

//		Split the path at each path separator and add every
//		non-empty, trimmed element to the vector
		while ((newposition = pPath.indexOf(fileseparator.charAt(0),oldposition)) != -1) {
			String classpath = pPath.substring(oldposition, newposition).trim();
			if (classpath.length() > 0 && classpath != null)
			classpathvector.addElement(classpath);
			oldposition = newposition+1;
		}  

		// Handles the piece after the last separator, or the whole string when there is none.
		String classpath = pPath.substring(oldposition).trim();
		if (classpath.length() > 0 && classpath != null)
		classpathvector.addElement(classpath);

		return classpathvector;
	}
	
	public void debugPrintClassPath() {
	    for(int i = 0; fFileSystemClassPath != null && i < fFileSystemClassPath.length; i++) {
	        System.out.println(fFileSystemClassPath[i]);
	    }
	}
	
	public void debugPrintNativeLibraryPath() {
	    Enumeration e = fNativeLibraryPath.elements();
	    while(e.hasMoreElements()) {
	        System.out.println((String)e.nextElement());
	    }
	}
}
