package com.mathworks.jmi;

import com.mathworks.services.message.MWMessage;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <tt>MatlabPath</tt> keeps track of the MATLAB path and current directory (cwd)
 * of the MATLAB associated with this JVM.
 * <br> Can be used to retrieve and set MATLAB's path, current directory, etc.
 * Notice that a file name can be a private directory or a MATLAB object directory;
 * to check whether a name may be added to the path use the static
 * function <tt>isValidPathEntry</tt>.
 *
 * <p>This is a static class: all methods are static and talk to the MATLAB
 * session associated with the JVM. Listeners added with
 * <tt>addActionListener</tt> are notified with {@link #PATH_EVENT} or
 * {@link #CWD_EVENT} when the path or current directory changes.
 *
 * @see <tt>Matlab</tt>
 */

public class MatlabPath {
	
	/**
	 * Fired when the path changes.
	 */
	public static final String PATH_EVENT = "PATH_CHANGE";
	
	/**
	 * Fired when the current directory changes.
	 */
	public static final String CWD_EVENT = "CWD_CHANGE";	

	/* Reply types handled by PathCallback.
	 */
	private static final int SAVE_PATH_REPLY = 200;
	/**
	 * These values only need to be distinct from one another. Each PathCallback keeps one of them
	 * to choose its branch.
	 */
	private static final int NEW_PATH_REPLY = 201;		
	private static final int NEW_CWD_REPLY = 202;
	private static final int CWD_REGISTER = 203;
	private static final int PATH_REGISTER = 204;		

	/* The .phl files found, grouped by product.
	 */
	private static Vector sMatlabPhls;
	private static Vector sSimulinkPhls;
	private static Vector sStateflowPhls;
	private static Vector sRtwPhls;
	private static Vector sToolboxPhls;
	private static Object sLock = new Object();

	/* Null if is not loaded; otherwise, it is the actual matlab root
	 * path
	 */
	private static String sMatlabroot = null;
	private static File sToolboxDir = null;
	private static File sPathDir = null;

	/**
	 * Matlab instance that tells what matlab the <tt>MatlabPath</tt> object
	 * is associated with.
	 */
	private static Matlab sMatlab = null;

	/**
	 * Contains the string of the current directory.
	 */
	private static String sCwdPath =  null;

	/**
	 * Contains the path entries, split at the path separator.
	 * In windows, this is semicolon ";". In unix, it is a colon ":".
	 */
	private static String[] sPathStrings = null;

	/**
	 * The single instance, used as event source and to hold the listeners.
	 */
	private static MatlabPath sThis = null;

	/**
	 * Creates the single instance.
	 */
	static {
		if (sThis == null)
				sThis = new MatlabPath();
	}


	/**
	 * Listener to notify any changes when path or cwd changes.
	 */
	protected ActionListener fListener;


	/**
	 * Registers for current directory and path notifications when MATLAB
	 * is available.
	 */
	private MatlabPath() { 
		// Without MATLAB, sMatlab stays null and nothing is registered. forceFcnTableUpdate
		// returns early in that case.
		if (Matlab.isMatlabAvailable()) {
			sMatlab = new Matlab();			

			PathCallback cwd = new PathCallback(CWD_REGISTER);
			// The second argument must match the event id compared in PathCallback.completed for
			// CWD_REGISTER. The same applies to the path registration below and PATH_REGISTER.
			sMatlab.registerInterest(2, 1073741824, cwd);
			PathCallback path = new PathCallback(PATH_REGISTER);
			sMatlab.registerInterest(2, Integer.MIN_VALUE, path);
		}
	}

	/**
	 * Add the specified action listener to receive path or
	 * current directory action events.
	 * @param      listener	a <b><tt>ActionListener</tt> to accept an action.</b>
	 */
	public static void addActionListener(ActionListener listener) {
		synchronized (sLock) {
			// A listener added after the current directory is known immediately receives CWD_EVENT
			// and PATH_EVENT, so it starts from the current state.
			if (sCwdPath != null) {
				fireActionListener(listener, CWD_EVENT);
				fireActionListener(listener, PATH_EVENT);				
			}
			sThis.fListener = AWTEventMulticaster.add(sThis.fListener, listener);
		}
	}


	/**
	 * Removes a <b><tt>ActionListener</tt></b> so it no longer receives action events.
	 * @param      listener	a <b><tt>ActionListener</tt> to remove.</b>
	 */
	public static void removeActionListener(ActionListener listener) {
		synchronized (sLock) {
			sThis.fListener = AWTEventMulticaster.remove(sThis.fListener, listener);
		}
	}

	private static void fireActionListener(ActionListener listener, String cmd) {
		if (listener != null) {
			// The event is posted to the queue instead of being invoked on the calling thread.
			QueueEvent.postQueueEvent(new DeferredActionEvent(listener, cmd));
		}
	}

	static class DeferredActionEvent extends QueueEvent {
		ActionListener fListener;
		String fCommand;

		DeferredActionEvent(ActionListener l, String cmd) {
			fListener = l;
			fCommand = cmd;
		}

		public void dispatch() {
			// use lock to guarantee order
			synchronized (sLock) {
				// dispatch takes the same lock as add and remove, so a listener call never
				// overlaps a change to the listener chain.
				fListener.actionPerformed(new ActionEvent(sThis, ActionEvent.ACTION_PERFORMED, fCommand) );
			}
		}
	}


	/**
	 * Sets the path from the given string if no path is known yet, and
	 * notifies the listeners.
	 */
	public static void setInitialPath(String name) {
		// This takes effect only until a path is known. Later changes arrive through PathCallback.
		if (sPathStrings == null) {
			updatePathArray(stripTrailingNewLines(name));
			if (sThis.fListener != null) {
				fireActionListener(sThis.fListener, PATH_EVENT);
			}
		}
	}


	/**
	 * Return the current directory. Will not return <tt>null</tt>.
	 * @return  The current directory, or an empty string if it is not known.
	 */
	/**
	 * Tells the engine that the file at path was written (existed: it was there before), so it
	 * reads the folder's contents again.
	 */
	public static void callFSChange(String path, boolean existed) {
		NativeMatlab.nativeCallFSChange(path, existed);
	}

	/** Tells the engine to forget where it found the function defined in the file at path. */
	public static void clearFunctionFullPath(String path) {
		NativeMatlab.nativeClearFunctionFullPath(path);
	}

	public static java.io.File getCurrentDirectory()
	{
		return new java.io.File(getCWD());
	}

	public static String getCWD()
	{
		return (sCwdPath == null) ? "" : sCwdPath;
	}


	/**
	 * Sets the current working directory to the specified <code>cwd</code>.
	 * @param cwd <b><tt>String</tt> the directory that will be the new current directory.</b>
	 */
	public static void setCWD(String cwd) {
		setCWD(cwd, null);
	}

	/**
	 * Sets the current working directory to the specified <code>cwd</code>.
	 * @param cwd <b><tt>String</tt> the directory that will be the new current directory.</b>
	 */
	public static void setCWD(String cwd, CompletionObserver callback) {
		if (!Matlab.isMatlabAvailable())
			return;
		if (cwd != null) { 
			String cdCmd = "cd('" + StringUtils.quoteSingleQuotes(cwd) + "');";
			if (callback != null)
				sMatlab.eval(cdCmd, callback);
			else
				sMatlab.evalConsoleOutput(cdCmd);
		}
	}


	/**
	 * Gets the current MATLAB path in the form of array of strings.
	 * @return <tt>String[]</tt> that contains the path where each index
	 * contains one entry in the path.
	 * 
	 */
	public static String[] getPath() {
		// The result is never null. When a path is known, the internal array itself is returned.
		if (sPathStrings == null) {
			String[] nullArray = {""};
			return nullArray;			
		} else {
			return sPathStrings;
		}
	}


	/** The folders of the current path (none while no path is known). */
	public static List<java.io.File> getPathFiles() {
		List<java.io.File> files = new ArrayList<java.io.File>();
		for (String folder : getPath()) {
			if (!folder.isEmpty()) {
				files.add(new java.io.File(folder));
			}
		}
		return files;
	}

	/**
	 * Gets the current MATLAB path in the form of array of strings.
	 * element 0 is the current working directory for this MATLAB.
	 * element 1..n are those directories in the path.
	 * 
	 * @return a <code>String[]</code> that contains all of the search directories.
	 */
	public static String[] getSearchPath() {

		String[] path = getPath();
		// The current directory comes first. For cwd "c" and path {"a", "b"} the result is {"c",
		// "a", "b"}; with nothing known it is {"", ""}.
		String[] fullSearchPath = new String[path.length+1];
		fullSearchPath[0] = getCWD();
		for (int i = 0; i < path.length; i++)
			fullSearchPath[i+1] = path[i];
		return fullSearchPath;
	}

	/**
	 * Sets the current MATLAB path in the form of array of strings.
	 */
	public static void setPath(String[] pathArray, CompletionObserver observer) {
		if (pathArray != null) {
			StringBuffer buf = new StringBuffer();
			// Each entry is followed by a separator, so {"a", "b"} becomes "a:b:" on Unix and an
			// empty array gives "".
			for (int i = 0; i < pathArray.length; i++)
				buf.append(pathArray[i]).append(File.pathSeparator);
			setPath(buf.toString(), observer);
		}
	}

	/**
	 * One folder of the path: the entry as the path holds it, and the folder it names now.
	 */
	public static final class PathEntry {
		private final String fEntry;

		PathEntry(String entry) {
			fEntry = entry;
		}

		public String getDisplayValue() {
			return fEntry;
		}

		public File getCurrentlyResolvedPath() {
			return new File(fEntry);
		}

		/** Two entries of the same folder are equal. */
		public boolean equals(Object other) {
			return other instanceof PathEntry && fEntry.equals(((PathEntry) other).fEntry);
		}

		public int hashCode() {
			return fEntry.hashCode();
		}
	}

	/**
	 * The folders of the current path, in order; empty while no path is known.
	 */
	public static List<PathEntry> getPathEntries() {
		List<PathEntry> entries = new ArrayList<PathEntry>();
		for (String entry : getPath()) {
			if (entry.length() > 0)
				entries.add(new PathEntry(entry));
		}
		return entries;
	}

	/** Sets the path to the given folders, in their order. */
	public static void setPath(List<PathEntry> entries, CompletionObserver observer) {
		setPath(entryStrings(entries), observer);
	}

	private static String[] entryStrings(List<PathEntry> entries) {
		String[] strings = new String[entries.size()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = entries.get(i).getDisplayValue();
		return strings;
	}

	public static void setPath(String pathStr, CompletionObserver observer)
	{
		// For "a:b:" on Unix this runs matlabpath('a:b:');
		String cmd = "matlabpath('" + StringUtils.quoteSingleQuotes(pathStr) + "');";
		if (observer != null)
			sMatlab.eval(cmd, observer);
		else
			sMatlab.evalNoOutput(cmd);
	}


	/**
	 * Prepends the given directory to the MATLAB path.
	 */
	public static void prepend(String directory, CompletionObserver observer) {
		String[] directoryArray = {directory};
		prepend(directoryArray, observer);
	}

	/**
	 * Prepends the given directory array to the MATLAB path.
	 */
	public static void prepend(String[] directoryArray, CompletionObserver observer) {
		String appendCmd = "";
		String recoverCmd = "";
		for (int i=0; i < directoryArray.length; i++) {
			String directory = StringUtils.quoteSingleQuotes(directoryArray[i]);
			appendCmd = appendCmd + "'" + directory + "', ";
			recoverCmd = recoverCmd + "'" + directory + File.pathSeparator + "', ";
		}
		appendCmd += "'-begin'";

		String cmd = "addpath(" + appendCmd + ");";
		recoverCmd = "matlabpath([" + recoverCmd + "matlabpath]);";
		// If addpath fails, the catch branch puts the raw entries in front of matlabpath. For "a"
		// and "b" on Unix it runs matlabpath(['a:', 'b:', matlabpath]), which keeps the given
		// order at the front.
		cmd = "try, " + cmd  + "catch, " + recoverCmd + "end;";

		if (observer != null)
			sMatlab.eval(cmd, observer);
		else
			sMatlab.evalNoOutput(cmd);
	}


	/**
	 * Prepends the given directory recursively to the MATLAB path.
	 */
	public static void prependRecursively(String directory, CompletionObserver observer) {
		String[] directoryArray = {directory};
		prependRecursively(directoryArray, observer);
	}

	/**
	 * Prepends the given directory array recursively to the MATLAB path.
	 */
	public static void prependRecursively(String[] directoryArray, CompletionObserver observer) {
		// With one directory "d" this builds addpath(genpath('d'), '-begin');
		String appendCmd = "addpath(";
		for (int i=0; i < directoryArray.length; i++) {
			String directory = StringUtils.quoteSingleQuotes(directoryArray[i]);
			appendCmd = appendCmd + "genpath('" + directory + "'), ";
		}
		appendCmd += "'-begin'";

		String cmd = appendCmd + ");";

		if (observer != null)
			sMatlab.eval(cmd, observer);
		else
			sMatlab.evalNoOutput(cmd);
	}

	/**
	 * Appends the given directory to the matlabpath.
	 */
	public static void append(String directory, CompletionObserver observer) {
		String[] directoryArray = {directory};
		append(directoryArray, observer);
	}

	/**
	 * Appends the given directory to array of strings of path.
	 */
	public static void append(String[] directoryArray, CompletionObserver observer) {
		String appendCmd = "";
		String recoverCmd = "";
		for (int i=0; i < directoryArray.length; i++) {
			String directory = StringUtils.quoteSingleQuotes(directoryArray[i]);
			appendCmd = appendCmd + "'" + directory + "', ";
			recoverCmd = recoverCmd + (i > 0 ? "'" + File.pathSeparator + "' " : "") + "'" + directory + "' ";
		}
		appendCmd += "'-end'";

		String cmd = "addpath(" + appendCmd + ");";
		// The fallback for a single directory "a" on Unix is matlabpath([matlabpath ':' 'a' '']).
		recoverCmd = "matlabpath([matlabpath '" + File.pathSeparator + "' " + recoverCmd + "'']);";
		cmd = "try, " + cmd  + "catch, " + recoverCmd + "end;";

		if (observer != null)
			sMatlab.eval(cmd, observer);
		else
			sMatlab.evalNoOutput(cmd);
	}


	/**
	 * Appends the given directory recursively to the matlabpath.
	 */
	public static void appendRecursively(String directory, CompletionObserver observer) {
		String[] directoryArray = {directory};
		appendRecursively(directoryArray, observer);
	}

	/**
	 * Appends the given array of directories recursively to the matlabpath.
	 */
	public static void appendRecursively(String[] directoryArray, CompletionObserver observer) {
		// With one directory "d" this builds addpath(genpath('d'), '-end');
		String appendCmd = "addpath(";
		for (int i=0; i < directoryArray.length; i++) {
			String directory = StringUtils.quoteSingleQuotes(directoryArray[i]);
			appendCmd = appendCmd + "genpath('" + directory + "'), ";
		}
		appendCmd += "'-end'";

		String cmd = appendCmd + ");";

		if (observer != null)
			sMatlab.eval(cmd, observer);
		else
			sMatlab.evalNoOutput(cmd);
	}

	/**
	 * Removes the specified directory from the MATLAB path.
	 */
	public static void remove(String directory, CompletionObserver observer) {
		String[] directoryArray = {directory};
		remove(directoryArray, observer);
	}

	/**
	 * Removes the specified common directories from the MATLAB path.
	 */
	public static void remove(String[] directoryArray, CompletionObserver observer) {
		String cmd = "rmpath(";
		for (int i=0; i < directoryArray.length - 1; i++) {
			String directory = StringUtils.quoteSingleQuotes(directoryArray[i]);
			cmd = cmd + "'" + directory + "', ";
		}
		// The last entry is written outside the loop so that no comma follows it. directoryArray
		// must therefore hold at least one entry, because index length-1 is read unconditionally.
		cmd = cmd + "'" + StringUtils.quoteSingleQuotes(directoryArray[directoryArray.length-1]) + "'";
		cmd += ");";

		if (observer != null)
			sMatlab.eval(cmd, observer);
		else
			sMatlab.evalNoOutput(cmd);
	}


	/** Removes the given folders from the path. */
	public static void remove(List<PathEntry> entries, CompletionObserver observer) {
		remove(entryStrings(entries), observer);
	}


	// Splits the path string at the path separator into the array of
	// path entries.
	private static void updatePathArray(String pathStr) {

		Vector pathVect = new Vector(32);
		// The leading "X" acts as a virtual separator at index 0, so the first entry also starts
		// at prevSeparator + 1; "X" can never match the path separator. On Unix "a:b" becomes
		// "Xa:b" and yields {"a", "b"}, "a:" yields {"a", ""}, and an empty string yields {""}.
		String p = "X" + pathStr;

		int nextSeparator;
		for (int prevSeparator = 0; prevSeparator != -1; prevSeparator = nextSeparator) {
			nextSeparator = p.indexOf(File.pathSeparator, prevSeparator + 1);
			if (nextSeparator != -1)
				pathVect.addElement(p.substring(prevSeparator + 1, nextSeparator));
			else
				pathVect.addElement(p.substring(prevSeparator + 1));
		}
		// put the full list of directories into the global string list
		sPathStrings = new String[pathVect.size()];
		for (int i = 0; i < pathVect.size(); i++)
			sPathStrings[i] = (String)pathVect.elementAt(i);
	}


	/**
	 * Indicates whether or not this is a valid path entry.  Directories
	 * below an '@' directory or ending in 'private' cannot be separately
	 * added to the path.
	 */
	public static boolean isValidPathEntry(String path) {
		return !isObject(path) && !isPrivate(path);
	}

	public static boolean isValidPathEntry(File dir) {
		return isValidPathEntry(dir.getPath());
	}

	/**
	 * The folder that can stand on the path for the given folder: itself, or the first parent
	 * outside package (+) and class (@) folders.
	 */
	public static File getValidPathEntryParent(File dir) {
		while (dir != null && isPackageOrClassFolder(dir)) {
			dir = dir.getParentFile();
		}
		String parent = getValidPathEntryParent(dir == null ? null : dir.getPath());
		return parent == null ? null : new File(parent);
	}

	/**
	 * The name a file is called by from its path entry: the file name less its extension, with the
	 * names of its enclosing package (+) and class (@) folders before it, joined by dots.
	 */
	public static String getQualifiedFunctionOrMethodName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		StringBuilder qualified = new StringBuilder(dot > 0 ? name.substring(0, dot) : name);
		for (File dir = file.getParentFile(); dir != null && isPackageOrClassFolder(dir); dir = dir.getParentFile()) {
			qualified.insert(0, dir.getName().substring(1) + ".");
		}
		return qualified.toString();
	}

	private static boolean isPackageOrClassFolder(File dir) {
		return dir.getName().startsWith("+") || dir.getName().startsWith("@");
	}

	/**
	 * Given a path entry, returns the first parent independently
	 * valid path entry or null if no such parent exists.
	 * 
	 * @param dir name of the path entry.
	 * @return the entry itself or its first valid parent, or <code>null</code>.
	 */
	public static String getValidPathEntryParent(String dir) {
		if (dir == null)
			return null;
		File file = new File(dir);
		if (MatlabPath.isValidPathEntry(dir))
			return dir;
		else
			return getValidPathEntryParent(file.getParent());
	}

	/**
	 * Used by isValidPathEntry(String);
	 * 
	 * <code><b>Implementation Notes: </b><br>
	 * This method check to see if the current name has an '@' sign in front of any directory
	 * Ex. on Windows:  "c:/anyFolder/@anything" will return true<br>
	 *                  "/usr/who/@whateever" will return true
	 * @param name of object <code>String</code>
	 * @return <code>boolean</code> Indicates whether or not this is an object directory.
	 */
	private static boolean isObject(String name) {
		// This matches an "@" directory anywhere in the name, so "/x/@foo/bar" counts as an object
		// directory as well.
		return (FileUtils.toJavaPath(name).indexOf(File.separator + "@") != -1);
	}

	private static boolean isPrivate(String name) {

		String javaname = FileUtils.toJavaPath(name);
		// A trailing separator is appended so that ".../private" and ".../private/" both match.
		// ".../myprivate" does not, because a separator must precede "private".
		if (!javaname.endsWith(File.separator))
				javaname += File.separator;

		return javaname.endsWith(File.separator + "private" + File.separator);
	}

	/**
	 * Resets the path to the default path.
	 * @param  observer  CompletionObserver for the operation, may be null.
	 */
	public static void restoreDefaultPath(CompletionObserver observer) {
		setPath(getDefaultPath(), observer);
	}

	/**
	 * Returns a string representation of the default path built from
	 * the .phl files below the toolbox directory.
	 * @return  The path with duplicates removed and a final trailing path
	 *          separator, or null if MATLAB is not available.
	 */
	public static String getDefaultPath(){

		StringBuffer allPHLpaths = null;
		String defaultPath = null;

		allPHLpaths = getAllData();
		if (allPHLpaths != null)
			defaultPath = removeDups(allPHLpaths).toString();

		return defaultPath;
	}


	private static StringBuffer getAllData() {

		StringBuffer allData;

		// Return quickly if Matlab is not attached to this JVM.
		if (!Matlab.isMatlabAvailable()) {
			return null;
		}

		// The root and the derived directories are cached after the first call. The vectors below
		// are rebuilt on each call so that the results don't accumulate.
		if (sMatlabroot == null) {
			sMatlabroot = Matlab.matlabRoot();
			sToolboxDir = new File(sMatlabroot, "toolbox");
			sPathDir = new File(new File(sToolboxDir, "local"), "path");
		}
		sMatlabPhls = new Vector(25);
		sSimulinkPhls = new Vector(10);
		sStateflowPhls = new Vector(10);
		sRtwPhls = new Vector(10);
		sToolboxPhls = new Vector(10);

		// If toolbox/local/path exists, only that directory is scanned. Otherwise each
		// subdirectory of the toolbox directory is scanned.
		if (sPathDir.exists())
			getPhlFiles(sPathDir);
		else
			getDeepPhlFiles(sToolboxDir);

		allData = new StringBuffer();

		// The groups are concatenated in a fixed order: matlab, simulink, stateflow, rtw, then the
		// rest. removeDups keeps the first occurrence, so earlier groups take precedence.
		for (int i = 0; i < sMatlabPhls.size(); i++)
			allData.append(readPhlFile((File)sMatlabPhls.elementAt(i)));
		for (int i = 0; i < sSimulinkPhls.size(); i++)
			allData.append(readPhlFile((File)sSimulinkPhls.elementAt(i)));
		for (int i = 0; i < sStateflowPhls.size(); i++)
			allData.append(readPhlFile((File)sStateflowPhls.elementAt(i)));
		for (int i = 0; i < sRtwPhls.size(); i++)
			allData.append(readPhlFile((File)sRtwPhls.elementAt(i)));
		for (int i = 0; i < sToolboxPhls.size(); i++)
			allData.append(readPhlFile((File)sToolboxPhls.elementAt(i)));

		return allData;
	} // end of getAllData


	private static void getDeepPhlFiles(File toolDir) {

		String[] list = toolDir.list();

		for (int i = 0; i < list.length; i++) {
			File dirFile = new File(sToolboxDir, list[i]);
			if (dirFile.isDirectory())
				getPhlFiles(dirFile);
		}
	} // end of getDeepPhlFiles


	private static void getPhlFiles(File toolDir) {

		File tempFile;
		String[] stringList = toolDir.list();

		for (int i = 0; i < stringList.length; i++) {
			if (stringList[i].endsWith(".phl")) {
				tempFile = new File(toolDir, stringList[i]);
				// The prefix tests are case-sensitive and checked in order, so the first matching
				// prefix decides the group.
				if (stringList[i].startsWith("matlab"))
					// MATLAB phl files
					sMatlabPhls.addElement(tempFile);
				else if (stringList[i].startsWith("simulink"))
					// SIMULINK phl files
					sSimulinkPhls.addElement(tempFile);
				else if (stringList[i].startsWith("stateflow"))
					// STATEFLOW phl files
					sStateflowPhls.addElement(tempFile);
				else if (stringList[i].startsWith("rtw"))
					// RTW phl files
					sRtwPhls.addElement(tempFile);
				else
					// All other phl files...
					sToolboxPhls.addElement(tempFile);
			}
		}
	} // end of getPhlFiles


	private static String readPhlFile(File phlFile) {

		BufferedReader reader = null;
		StringBuffer loadedPaths = new StringBuffer();

		// open the file named phlFile
		try {
			reader = new BufferedReader(new FileReader(phlFile));
		} catch (FileNotFoundException e) {
			// hopefully should never happen
			return loadedPaths.toString();
		}

		// loop through the lines in the file and read each paths file entry;
		// only existing directories are kept
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (PlatformInfo.isWindows()) {
					line = line.replace('/','\\');
				}
				// Lines are resolved relative to matlabroot. Only existing directories are kept,
				// each terminated by "\n", which removeDups relies on to split entries.
				File path = new File(sMatlabroot, line);
				if (path.isDirectory() && (!line.equals("")))
					loadedPaths.append(path.getAbsolutePath() + "\n");
			}
			if (reader != null)
				reader.close();
		} catch (IOException e) {
			// should never happen
		}

		return loadedPaths.toString();
	} // end of readPhlFile


	/**
	 * Entries are compared case-insensitively on every platform, and the first occurrence wins, so
	 * the group order in getAllData decides which spelling survives. For example, "A\na\nb\n"
	 * becomes "A:b:" on Unix. Text after the last '\n' is not kept, and empty input gives an empty
	 * buffer.
	 */
	private static StringBuffer removeDups(StringBuffer allData) {

		int prevColon = 0, count = 0;
		String dataString = null;
		StringBuffer noDupsSB = new StringBuffer();

		dataString = allData.toString();

		// count the lines to size the array
		int previousIndex = 0;
		// This count only sizes the array and may overshoot. For "a\nb\n" it reaches 4 while two
		// entries are stored.
		int lineCount = 1;
		while (previousIndex != -1) {
			previousIndex = dataString.indexOf('\n', previousIndex + 1);
			lineCount++;
		}

		//determine the number of elements needed
		String[] paths = new String[lineCount];

		// now go through all the string paths
		for (int currentColon = dataString.indexOf('\n', 0); currentColon != -1; )
		{
			paths[count] = dataString.substring(prevColon, currentColon);
			count++;
			prevColon = currentColon + 1;
			currentColon = dataString.indexOf('\n', prevColon);
		}
		// From here on, count is the last valid index. For empty input it is -1, so both loops
		// below are skipped.
		count--;  // index of the last entry

		for (int i = 0; i <= count; i++) {
			if (paths[i] != null) {
				for (int j = i + 1; j <= count; j++) {
					if (paths[i].equalsIgnoreCase(paths[j])) {
						paths[j] = null;
					}
				}  // end of for j
			} // end of if
		} // end of for i

		// MakeNoDups
		for (int i = 0; i <= count; i++) {
			if (paths[i] != null)
				// place to string buffer
				noDupsSB.append(paths[i] + File.pathSeparator);
		}

		return noDupsSB;
	} // end of removeDups


	/**
	 * Saves the current path by calling path2rc, passing the given file
	 * name when it is not null.
	 */
	public static void saveAs(String path) {
		Object[] params;
		// path2rc is called with no argument when path is null.
		if (path != null) {
			params = new Object[1];
			params[0] = path;
		}
		else {
			params = new Object[0];
		}
		// The reply is ignored, because SAVE_PATH_REPLY does nothing in completed.
		sMatlab.feval("path2rc", params, sThis.new PathCallback(SAVE_PATH_REPLY));
	}


	/** 
	 * Notifies MATLAB of a change to a file of the (.m), (.mdl), (.p),
	 * (Windows .dll) or (.mex*) format: calls fschange, clears the function
	 * from memory and rehashes the toolbox directory if needed.
	 * @param new_file a <tt>File</tt> that is either
	 * new, deleted, or reloaded. 
	 * @see java.io.File
	 */
	public static void forceFcnTableUpdate(File new_file, boolean projectPresent)
	{
		forceFcnTableUpdate(new_file, projectPresent, null, false);
	} 


	/** 
	 * Notifies MATLAB of a change to a file of the (.m), (.mdl), (.p),
	 * (Windows .dll) or (.mex*) format: calls fschange, clears the function
	 * from memory and rehashes the toolbox directory if needed.
	 * This method can take a second file that is handled the same way.
	 * @param m_file a <tt>File</tt> that is either new, deleted, or reloaded. 
	 * @param compagnion_mdl_file an optional second <tt>File</tt>, may be null.
	 * 
	 * @see java.io.File
	 */
	public static void forceFcnTableUpdate(File m_file, boolean projectPresent,
		File compagnion_mdl_file, boolean projectPresentForCompanion) {

		if (sMatlab == null) 
			return;

		//determine if file is in toolbox
		String toolboxPath = (PlatformInfo.isWindows() ? Matlab.matlabRoot().toLowerCase() : Matlab.matlabRoot()) + File.separator + "toolbox";
		String m_file_path = "";
		String mdl_file_path = "";
		int m_extLoc = -1;
		int mdl_extLoc = -1;
		// format for changes in the path
		boolean pathChanged = false;

		// do any fs change handling here

		if (m_file != null)
			sMatlab.evalNoOutput(new StringBuffer().append("fschange('")
				.append(StringUtils.quoteSingleQuotes(m_file.getAbsolutePath()))
				.append("');").toString());

		if (compagnion_mdl_file != null)
			sMatlab.evalNoOutput(new StringBuffer().append("fschange('")
				.append(StringUtils.quoteSingleQuotes(compagnion_mdl_file.getAbsolutePath()))
				.append("');").toString());

		m_file_path = m_file.getAbsolutePath();
		if (PlatformInfo.isWindows())
			m_file_path = m_file_path.toLowerCase();

		if (compagnion_mdl_file != null) {
			mdl_file_path = compagnion_mdl_file.getAbsolutePath();
			if (PlatformInfo.isWindows())
				mdl_file_path = mdl_file_path.toLowerCase();
		}

		m_extLoc = getMatlabExtLoc(m_file.getName());
		if (compagnion_mdl_file != null) {
			mdl_extLoc = getMatlabExtLoc(compagnion_mdl_file.getName());
		}

		// Ordinary MATLAB file
		if (m_extLoc > -1) {
			clearFunction(m_file.getName(), m_extLoc);
			if (m_file_path.startsWith(toolboxPath)) {
				// no rehash when a project is present
				if (!projectPresent)
					pathChanged = true;
			}
		}

		// Companion file
		if (mdl_extLoc > -1) {
			clearFunction(compagnion_mdl_file.getName(), mdl_extLoc);
			if (mdl_file_path.startsWith(toolboxPath)) {
				// no rehash when a project is present
				if (!projectPresentForCompanion)
				pathChanged = true;
			}
		}

		// rehash only the toolbox directory, and only when a toolbox
		// file changed
		if (pathChanged) {
			// The rehash happens only when a toolbox file changed and its project flag was false.
			sMatlab.evalNoOutput("rehash('toolbox');");
		}
	} // end of forceFcnTableUpdate

	/**
	 * returns -1 if the not a supported matlab file type.<br>
	 * returns the index of the extension otherwise.
	 */
	private static int getMatlabExtLoc(String file_name) {

		// The length test requires a name before the extension. For example, "foo.m" returns 3,
		// while a bare ".m" falls through.
		if (file_name.endsWith(".m") && file_name.length() > 2)
			return file_name.lastIndexOf(".m");
		else if (file_name.endsWith(".mdl") && file_name.length() > 4)
			return file_name.lastIndexOf(".mdl");
		else if (file_name.endsWith(".p") && file_name.length() > 2)
			return file_name.lastIndexOf(".p");
		else if (PlatformInfo.isWindows()) {
			if (file_name.endsWith(".dll") && file_name.length() > 4)
				return file_name.lastIndexOf(".dll");
			else
				return -1;
		} else {
		// On platforms other than Windows, this returns the position of ".mex" if present, so
		// "foo.mexglx" gives 3 and names without ".mex" give -1.
		return file_name.lastIndexOf(".mex");
		}
	}

	/**
	 * Clears the function named by the file name without its extension.
	 * On platforms other than unix the name is lowered first.
	 */
	private static void clearFunction(String name, int indexOfExtension) {
		if (name != null && indexOfExtension > -1) {
			// assume case sensitive conditions where applicable
			if (!PlatformInfo.isUnix()) {
				// The extension index was computed on the unchanged name. "Foo.m" with index 3
				// becomes clear('foo') on Windows.
				name = name.toLowerCase();
			}
			sMatlab.evalNoOutput("clear('" + StringUtils.quoteSingleQuotes(name.substring(0, indexOfExtension)) + "')");
		}
	}


	/*
	 * Truncates the string at its first line terminator ('\n' or '\r').
	 */
	private static String stripTrailingNewLines(String pathStr) {
		int firstNewLine = pathStr.indexOf('\n');
		int firstRetn = pathStr.indexOf('\r');

		// When only '\r' is present, firstNewLine is -1, so the cut is made at the '\r'. "a:b\n"
		// becomes "a:b", and a string with no terminator is returned unchanged.
		if (firstRetn > -1 && (firstNewLine == -1 || firstRetn < firstNewLine))
			firstNewLine = firstRetn;

		if (firstNewLine > -1)
			pathStr = pathStr.substring(0, firstNewLine);

		return pathStr;
	}

	class PathCallback implements CompletionObserver {
		int fReplyType;

		public PathCallback(int replyT)
		{
			fReplyType = replyT;
		}

		public void completed(int key, Object message) {

			// nothing to do for a save reply
			if (fReplyType == SAVE_PATH_REPLY) {
				;
			}
			else if (fReplyType == NEW_CWD_REPLY) {
				// Listeners are notified even when the eval failed or returned null. In that case
				// sCwdPath keeps its previous value.
				if (Matlab.getExecutionStatus(key) == 0 && message != null)
					sCwdPath = stripTrailingNewLines((String)message);
				fireActionListener(sThis.fListener, CWD_EVENT);
			}
			else if (fReplyType == NEW_PATH_REPLY) {
				if (Matlab.getExecutionStatus(key) == 0 && message != null)
					updatePathArray(stripTrailingNewLines((String) message));
				fireActionListener(sThis.fListener, PATH_EVENT);
			}
			else {
				MWMessage msg = (MWMessage) message;
				// The Class object is loaded once and cached in a static field for later calls.
				Integer eventId = (Integer) msg.findData("eventid", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);

				// Handle the MatlabPath's registered events.
				if (fReplyType == CWD_REGISTER) {
					if (eventId.intValue() == -8) {
						// The value is fetched asynchronously. The reply arrives as NEW_CWD_REPLY
						// and has its trailing line terminators stripped.
						sMatlab.eval("disp(cd)", new PathCallback(NEW_CWD_REPLY));
					}
					else if (eventId.intValue() == 1073741824) {
						// This event carries the directory in its "string" field, which is stored
						// as given without stripping.
						sCwdPath = (String) msg.findData("string", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
						fireActionListener(sThis.fListener, CWD_EVENT);
					}
				}
				else if (fReplyType == PATH_REGISTER) {
					if (eventId.intValue() == -8) {
						// Only want to do this when the path hasn't been initialized yet.
						if (sPathStrings == null) {
							sMatlab.eval("disp(matlabpath)", new PathCallback(NEW_PATH_REPLY));
						}
					}
					else if (eventId.intValue() == Integer.MIN_VALUE) {
						String newPath = (String) msg.findData("string", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
						updatePathArray(newPath);
						fireActionListener(sThis.fListener, PATH_EVENT);
					}
				}
			} // else MWMessage
		} // end of completed

	} // end of PathCallback


	static Class integerClass, stringClass;
	/**
	 * The ClassNotFoundException is rethrown as a NoClassDefFoundError, so callers need no checked
	 * handler.
	 */
	static Class loadClass(String name) {
		Class result = null;
		try {
			result = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return result;
	}


} // end of MatlabPath
