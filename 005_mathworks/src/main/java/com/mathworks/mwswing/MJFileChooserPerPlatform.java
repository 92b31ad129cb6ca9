package com.mathworks.mwswing;

import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.NativeMacObjC;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.HeadlessException;
import java.io.File;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * MJFileChooserPerPlatform is a file selection dialog interface. It will use a
 * native file chooser dialog on Win32 and Mac platforms. On X Windows it will
 * use a pure Java version.
 * <p>
 * Users of this API can call the static method
 * MJFileChooserPerPlatform.setUseNativeDialog(true) to force the use of a
 * native dialog (or MJFileChooserPerPlatform.setUseNativeDialog(false) to
 * force the use of the pure java version).
 * <p>
 */
public class MJFileChooserPerPlatform
{
    private boolean fMultiSelectionEnabled = false;
    private boolean fFileMustExist = false;
    private boolean fIncludeFilterExtension = false;
    /**
     * Native dialogs are the default on Windows and Mac; only X Windows starts with the pure Java
     * chooser. setUseNativeDialog changes this static default for instances created afterwards.
     */
    private static boolean sDefaultUseJava =  PlatformInfo.isXWindows();
    /**
     * Captured once at construction, so an instance keeps its dialog type even if the static
     * default changes later.
     */
    private boolean fUseJava = sDefaultUseJava;

    private File fCurrentDirectory;       // For Windows and Mac filechoosers
    private String[] fSelectedFiles;      // For Windows and Mac filechoosers
    private Vector fFileFilters;          // For Windows filechooser
    private String fTitle;                // For Windows and Mac filechoosers
    private int fType;                    // For Windows filechooser
    private int fState;                   // For all platforms

    private Hashtable fFileFilterHash;

    /**
     * Written on whichever thread completes the dialog (the EDT, the Windows dispatch thread or
     * the Mac callback) and read by getState on the caller's thread.
     */
    private volatile boolean fValidState = false;

    private MJFileChooser fFileChooser;   // For pure java filechooser

    // For notification of state change
    private ChangeListener fChangeListener;

    /* Construct a filechooser that uses the directory seed as the
     * initial default directory
     */
	public MJFileChooserPerPlatform() {
        this(new File(FactoryUtils.getDirectorySeed()));
	}
    
	/* Construct a filechooser using a specified directory as the
     * initial default directory.
     */
	public MJFileChooserPerPlatform(File directory) {
		this(directory, sDefaultUseJava);
	}

	// The choice between Swing and native dialog is taken from useSwingDialog
	public MJFileChooserPerPlatform(File directory, boolean useSwingDialog) {
		fUseJava = useSwingDialog;
		fFileFilters = new Vector();
		fFileFilterHash = new Hashtable();
		fSelectedFiles = new String[0];
		if (fUseJava) {
			fFileChooser = new MJFileChooser(directory);

			fFileChooser.setApproveListener(new MJFileChooser.ApproveListener() {
				public boolean approveSelection() {
					// The existence check is only enforced here for open dialogs in the Java
					// chooser. The native Windows dialog receives fFileMustExist directly.
					if( fFileMustExist && (fFileChooser.getDialogType() == MJFileChooser.OPEN_DIALOG) ) {
					    File[] files = fFileChooser.getSelectedFiles();
					    if( files != null && files.length == 0 && fFileChooser.getSelectedFile() != null ) {
					    	//getSelectedFiles() return a zero-length array if a single file is initially selected
					    	files = new File[1];
					    	files[0] = fFileChooser.getSelectedFile();
					    }
					    // Returning false keeps the dialog open, so an empty selection cannot be
					    // approved.
					    if( files == null || files.length <= 0 )
					    	return false;
						// Stops at the first missing file, reports its absolute path and keeps the
						// dialog open.
						for( int i = 0; i != files.length; i++ ) {
							if( ! FileUtils.fileExists(files[i]) ) {
								Object[] args = { files[i].getAbsolutePath() };
								String message = MessageFormat.format(
										MJUtilities.intlString("mjfilechooser.fileMustExist"), args); //$NON-NLS-1$
								MJOptionPane.showMessageDialog(fFileChooser, message,
										fFileChooser.getDialogTitle(), MJOptionPane.ERROR_MESSAGE);
								return false;
							}
						}
					}
					return true;
				}
			} );
		}

        fCurrentDirectory = directory;
    }

    /* Construct a filechooser using a specified directory as the
     * initial default directory.
     */
	public MJFileChooserPerPlatform(String dir) {
        this(new File(dir));
    }

	/* Specify whether you want a native-dialog or a pure-java dialog
	 * for instances created afterwards (only on Windows and Mac).
	 * Existing instances of MJFileChooserPerPlatform keep their
	 * type of dialog.
	 */
	public static void setUseNativeDialog(boolean state) {
		if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
			sDefaultUseJava = !state;	
		}
	}

	/* Use the pure-java dialog (true) or the platform's default for
	 * instances created afterwards, until restoreUseDefaultSwingDialogSetting.
	 */
	public static void setUseSwingDialog(boolean useSwing) {
		sDefaultUseJava = useSwing || PlatformInfo.isXWindows();
	}

	public static void restoreUseDefaultSwingDialogSetting() {
		sDefaultUseJava = PlatformInfo.isXWindows();
	}

	public void setDialogTitle(String title) {
        if (fUseJava) {
            fFileChooser.setDialogTitle(title);
        } else {
            fTitle = title;
        }
    }

    public String getDialogTitle() {
        return fUseJava ? fFileChooser.getDialogTitle() : fTitle;
    }
	
	public void setCurrentDirectory(File directory) {
        if (fUseJava) {
            fFileChooser.setCurrentDirectory(directory);
        } else {
            fCurrentDirectory = directory;
        }
    }
	
	public File getCurrentDirectory() {
        if (fUseJava) {
            return fFileChooser.getCurrentDirectory();
        } else {
            return fCurrentDirectory;
        }
    }

	public void addChoosableFileFilter(FilePatternFilter filter) {
        if (fUseJava) {
            FileFilter f = getPatternBasedFilter(filter);
            FileFilter[] currFilters = fFileChooser.getChoosableFileFilters();
			// The FileFilter which is used as the default begins as the
			// AcceptAll filter.  In order to preserve the filter that
			// the user had chosen when adding new filters, we don't want
			// to replace that filter.
            FileFilter currFilter = f;
            // Finds the first choosable filter other than AcceptAll and reselects it after the
            // add. If only AcceptAll is present, the new filter becomes the selected one. Example:
            // with filters [AcceptAll, *.m], adding *.mat leaves *.m selected.
            for (int i=0; i!=currFilters.length; i++)
                if (!currFilters[i].equals(fFileChooser.getAcceptAllFileFilter())) {
                    currFilter = currFilters[i];
                    break;
                }
            
            fFileChooser.addChoosableFileFilter(f);
			fFileChooser.setFileFilter(currFilter);
        } else {
            fFileFilters.add(filter);
        }
    }

    /**
     * Whether the Java chooser offers its filter that accepts every file; the native dialogs list
     * only the filters added.
     */
    public void setAcceptAllFileFilterUsed(boolean used) {
        if (fUseJava) {
            fFileChooser.setAcceptAllFileFilterUsed(used);
        }
    }

    /**
     * Whether a name chosen without an extension in the Java chooser takes the chosen filter's
     * extension (read by getSelectedFile).
     */
    public void setIncludeFilterExtension(boolean include) {
        fIncludeFilterExtension = include;
    }

    /** The filter chosen in the Java chooser, as it was added; null with the native dialogs. */
    public FilePatternFilter getFileFilter() {
        if (fUseJava) {
            FileFilter chosen = fFileChooser.getFileFilter();
            for (Object key : fFileFilterHash.keySet()) {
                if (fFileFilterHash.get(key) == chosen) {
                    return (FilePatternFilter) key;
                }
            }
        }
        return null;
    }

    /** The chosen filter's place among the Java chooser's filters, in the order added; -1 with the native dialogs. */
    public int getFileFilterIndex() {
        return fUseJava ? java.util.Arrays.asList(fFileChooser.getChoosableFileFilters()).indexOf(fFileChooser.getFileFilter()) : -1;
    }

    public void addChoosableFileFilters(java.util.List<? extends FilePatternFilter> filters) {
        for (FilePatternFilter filter : filters) {
            addChoosableFileFilter(filter);
        }
    }

    public boolean removeChoosableFileFilter(FilePatternFilter filter) {
        boolean removed;
        if (fUseJava) {
            // The cache returns the same wrapper instance that was added. PatternBasedFilter does
            // not override equals, so removal matches by identity. The cache entry is dropped
            // afterwards.
            FileFilter f = getPatternBasedFilter(filter);
			removed = fFileChooser.removeChoosableFileFilter(f);
			releasePatternBasedFilter(filter);
            return removed;
        } else {
            removed = false;
            if (fFileFilters.contains(filter)) {
                removed = true;
                fFileFilters.remove(filter);
            }
            return removed;
		}
    }
	
	public void setSelectedFile(File file) {
        if (fUseJava) {
            fFileChooser.setSelectedFile(file);
        } else {
            // Windows dialog only expects a filename and not a full path
            // (it uses the same path as currently set for the dialog)
            fSelectedFiles = new String[1];
            // Only the name is kept. getSelectedFile and getSelectedFiles rejoin it with
            // fCurrentDirectory.
            fSelectedFiles[0] = file.getName();
        }
    }
	
	public void setSelectedFiles(File[] files) {
        if (fUseJava)
            fFileChooser.setSelectedFiles(files);
        else
            fSelectedFiles = getFilenames(files);
    }
	
	public void showOpenDialog(Component lComponent, ChangeListener changeListener)
                                        throws HeadlessException {
        if (fTitle == null)
            fTitle = MJUtilities.intlString("filechooser.platform.open");
        
        fChangeListener = changeListener;
        if (fUseJava) {
            // The dialog runs later on the EDT, so this method returns before the user chooses.
            // The result arrives through the change listener.
            SwingUtilities.invokeLater(new RunnableJavaOpen(lComponent));
        } else {
            fType = FileDialog.LOAD;
			if (PlatformInfo.isWindows())
		        showWindowsFileDialog(lComponent);
            else
                showMacOpenDialog(lComponent);
        }
	}

    /**
     * Shows the open dialog and returns once it is closed, getState then telling the choice. The
     * pure Java chooser runs here, on the calling (event) thread.
     */
    public void showOpenDialog(Component parent) {
        if (fUseJava) {
            fChangeListener = null;
            new RunnableJavaOpen(parent).run();
        } else {
            showOpenDialog(parent, null);
        }
    }

    /** The save dialog as showOpenDialog(Component) shows the open dialog. */
    public void showSaveDialog(Component parent) {
        if (fUseJava) {
            fChangeListener = null;
            new RunnableJavaSave(parent).run();
        } else {
            showSaveDialog(parent, null);
        }
    }

    /** Files, folders or both (JFileChooser's modes); the native dialogs choose files. */
    public void setFileSelectionMode(int mode) {
        if (fUseJava)
            fFileChooser.setFileSelectionMode(mode);
    }

    class RunnableJavaOpen implements Runnable {
        private Component lComponent;
        RunnableJavaOpen(Component component) {
            lComponent = component;
        }
        public void run() {
            // Overwrite confirmation is off for open dialogs and on for save dialogs.
            fFileChooser.setShowOverwriteDialog(false);
			fState = fFileChooser.showOpenDialog(lComponent);
			// Callers only ever see APPROVE_OPTION or CANCEL_OPTION.
			if (fState == MJFileChooser.ERROR_OPTION)
			    fState = MJFileChooser.CANCEL_OPTION;

            // The native-side fields are mirrored here as well, so state stays consistent with the
            // native paths.
            fCurrentDirectory = fFileChooser.getCurrentDirectory();
            fSelectedFiles = getFilenames(fFileChooser.getSelectedFiles());
            fireChangeEvent();
        }
    }

    /**
     * Creates file names through pruning the absolute paths from the
     * file array.
     */
	private static String[] getFilenames(File[] files) {
        // The files argument must not be null. Each entry keeps only its last path component, so
        // "/a/b/c.m" becomes "c.m".
        String[] names = new String[files.length];

        for (int i=0; i!=files.length; i++) {
            names[i] = files[i].getName();
        }
        
        return names;
	}

    public void showSaveDialog(Component parent, ChangeListener changeListener)
                                        throws HeadlessException {
        if (fTitle == null)
            fTitle = MJUtilities.intlString("filechooser.platform.save");

        fChangeListener = changeListener;
		if (fUseJava) {
		    SwingUtilities.invokeLater(new RunnableJavaSave(parent));
		} else {
			fType = FileDialog.SAVE;
			if (PlatformInfo.isWindows())
                showWindowsFileDialog(parent);
            else
                showMacSaveDialog(parent);
		}
	}

    class RunnableJavaSave implements Runnable {
        private Component lComponent;
        RunnableJavaSave(Component component) {
            lComponent = component;
        }
        public void run() {
            fFileChooser.setShowOverwriteDialog(true);
            fState = fFileChooser.showSaveDialog(lComponent);
			if (fState == MJFileChooser.ERROR_OPTION)
			    fState = MJFileChooser.CANCEL_OPTION;
            fCurrentDirectory = fFileChooser.getCurrentDirectory();
            fSelectedFiles = getFilenames(fFileChooser.getSelectedFiles());
            fireChangeEvent();
        }
	}

    /**
     * The Windows results are returned as one String, we need to in turn put that
     * into different parts.  The return string is of the form:
     * homedir|file1|file2|...|fileN
     * where the 'file1' etc. are only the filenames (not the complete path)
     */
    private void handleWindowsReturnValues(String str) {
        // A null result means the dialog was cancelled; directory and selection are left
        // unchanged.
        if (str != null) {
            int pos = str.indexOf("|"); //$NON-NLS-1$
            // A single result is a full path, split into parent and name. Example: "C:\d\a.m"
            // gives directory "C:\d" and file "a.m".
            if (str.indexOf("|") == -1) { //$NON-NLS-1$
                // There was only one filename returned
                File lFile = new File(str);
                fCurrentDirectory = lFile.getParentFile();
                fSelectedFiles = new String[1];
                fSelectedFiles[0] = lFile.getName();
            } else {
                // There were several filenames returned
                // The first filename is the current directory
                fCurrentDirectory = new File(str.substring(0, pos));
                // Example: "C:\d|a.m|b.m" gives directory "C:\d" and files [a.m, b.m]. A trailing
                // "|" adds no empty name, because the loop stops when pos reaches the end.
                LinkedList list = new LinkedList();
                pos++;
                while ( (pos != -1) && (pos < str.length()) ) {
                    int newPos = str.indexOf("|", pos); //$NON-NLS-1$
                    if (newPos != -1) {
                        list.add(str.substring(pos, newPos));
                        pos = newPos + 1;
                    } else {
                        list.add(str.substring(pos));
                        break;
                    }
                }
                
                fSelectedFiles = (String[]) list.toArray(new String[0]);
            }
        }
    }
    
    public int getState() {
        // Only becomes true once fireChangeEvent has run for some dialog.
        if (fValidState)
            return fState;
        else
            throw new IllegalStateException("State cannot be queried before a show*Dialog has been called and completed."); //$NON-NLS-1$
    }
	
	public void setMultiSelectionEnabled(boolean enable) {
        if (fUseJava)
            fFileChooser.setMultiSelectionEnabled(enable);
        else
            fMultiSelectionEnabled  = enable;
    }
	
	public boolean isMultiSelectionEnabled() {
        if (fUseJava)
            return fFileChooser.isMultiSelectionEnabled();
        else
            return fMultiSelectionEnabled;
    }
	
	public void setFileMustExist(boolean fileMustExist) {
		fFileMustExist  = fileMustExist;
	}

    /**
     * Return the selected file(s).
     */
    public File getSelectedFile() {
        if (fUseJava) {
            File file = fFileChooser.getSelectedFile();
            FilePatternFilter filter = getFileFilter();
            if (fIncludeFilterExtension && file != null && file.getName().indexOf('.') == -1
                    && filter instanceof FileExtensionFilter)
                file = new File(file.getPath() + ((FileExtensionFilter) filter).getSimpleFilterExtension());
            return file;
        }
        else {
            // With nothing selected, the directory itself is returned.
            if (fSelectedFiles.length == 0 || fSelectedFiles[0] == null)
                return fCurrentDirectory;
            else
                return new File(fCurrentDirectory, fSelectedFiles[0]);
        }
    }

    public File[] getSelectedFiles() {
        if (fUseJava)
            return fFileChooser.getSelectedFiles();
        else {
            File[] files = new File[fSelectedFiles.length];
            for (int i=0; i!=files.length; i++) {
                files[i] = new File(fCurrentDirectory, fSelectedFiles[i]);
            }
            return files;
        }
    }

    /** Shows the native Mac open dialog. */
    private void showMacOpenDialog(Component parent) {
        NativeMacObjC.showNativeMacOpenDialog(fCurrentDirectory,
                                              (fSelectedFiles.length == 0) ? null : fSelectedFiles[0],
                                              fTitle, parent, new MacCallbackClass(),
                                              fMultiSelectionEnabled, false);
    }

    /** Shows the native Mac save dialog. */
    private void showMacSaveDialog(Component parent) {
		NativeMacObjC.showNativeMacSaveDialog(fCurrentDirectory,
                                              (fSelectedFiles.length == 0) ? null : fSelectedFiles[0],
                                              fTitle, parent, new MacCallbackClass());
	}

    /** Receives the result of the native Mac dialog. */
    public class MacCallbackClass implements NativeMacObjC.FileDialogRequester {
		public void callback(File dir, String[] filenames, Boolean approved) {
            // FALSE means cancel; the previous directory and selection are kept.
            if (approved.equals(Boolean.FALSE)) {
                fState = JFileChooser.CANCEL_OPTION;
            } else {
                fState = JFileChooser.APPROVE_OPTION;
                fCurrentDirectory = dir;
                fSelectedFiles = filenames;
            }
            fireChangeEvent();
		}
    }

    /** Shows the native Windows dialog on a separate thread. */
    private void showWindowsFileDialog(Component parent) {
        // The native call blocks until the user closes the dialog, so it runs on its own thread.
        // The listener is then notified on that thread.
        Thread t = new Thread(new RunnableWindowsDispatch(
                NativeJava.hWndFromComponent(parent),
                (fType==FileDialog.LOAD),
                fCurrentDirectory.getAbsolutePath(),
                fSelectedFiles,
                fFileFilters, fTitle,
                fMultiSelectionEnabled, fFileMustExist));
        t.start();
    }

    class RunnableWindowsDispatch implements Runnable {
        private long lHWND;
        private boolean lOpen;
        private String lPath, lFile;
        private Vector lFilters;
        private String lTitle;
        private boolean lMultiSelect;
        private boolean lFileMustExist;

        RunnableWindowsDispatch(long HWND, boolean open, String path,
                                String[] files, Vector filters, String title,
                                boolean multiSelect, boolean fileMustExist) {
            lHWND = HWND;
            lOpen = open;
            lPath = path;
            // Only the first file is preselected, even when several were set.
            if( files == null || files.length == 0 )
            	lFile = null;
            else
            	lFile = files[0]; // only the first file is preselected
            // This is the same Vector held in fFileFilters, not a copy. It is read when run
            // executes.
            lFilters = filters;
            lTitle = title;
            lMultiSelect = multiSelect;
            lFileMustExist = fileMustExist;
        }

        // File filters are merged into one String with form
        // "Description1!WildCard1!...DescriptionN!WildCardN!" where
        // 'Description' is a description of the filter and 'WildCard' is a
        // string with wildcards like "*.mat;*.mdl".
        private void appendEntryForFilter(StringBuffer sb, FilePatternFilter f) {
            // Example: description "Data" with patterns {"*.mat", "*.m"} appends
            // "Data!*.mat;*.m!".
            sb.append(f.getDescription());
            String[] patterns = f.getPatterns();
            sb.append("!"); //$NON-NLS-1$
            for (int i=0; i<patterns.length; i++) {
                sb.append(patterns[i]);
                if (i < patterns.length-1) sb.append(";"); //$NON-NLS-1$
            }
            sb.append("!"); //$NON-NLS-1$
        }

        public void run() {
            StringBuffer filterList = new StringBuffer();
            int c = lFilters.size();
            for (int i=0; i<c; i++) {
                appendEntryForFilter(filterList,
                                     (FilePatternFilter) lFilters.elementAt(i));
            }
            // Always add an "All Files" filter entry at the end
            appendEntryForFilter(filterList,
                    new FileExtensionFilter(MJUtilities.intlString("filechooser.platform.all"),
                                            "*",
                                            true));
			
			String filenames = NativeJava.createWindowsFileDialogMulti(lHWND, lOpen,
									lPath, lFile,
									filterList.toString(),
									lTitle, lMultiSelect, lFileMustExist, null);
			    
			handleWindowsReturnValues(filenames);
			// The state is set before the event fires, so the listener can call getState.
			fState = (filenames == null) ? JFileChooser.CANCEL_OPTION : JFileChooser.APPROVE_OPTION;
			fireChangeEvent();
        }
    }

    private void fireChangeEvent() {
        // Set before the listener runs, so getState is valid inside stateChanged.
        fValidState = true;

        ChangeEvent event = new ChangeEvent(this);
        if (fChangeListener != null)
            fChangeListener.stateChanged(event);
    }
	
	// Pattern-based filters are usually constant, so we cache instances
	// for them.
	private FileFilter getPatternBasedFilter(FilePatternFilter pFilter) {
		// The Hashtable keys on the FilePatternFilter's own equals and hashCode, so equal filters
		// share one wrapper.
		if ( fFileFilterHash.containsKey(pFilter) )
			return (FileFilter)fFileFilterHash.get(pFilter);
		FileFilter f = new PatternBasedFilter(pFilter);
		fFileFilterHash.put(pFilter, f);
		return f;
	}

	// Remove the cached instance corresponding to the specified pattern-based filter
	private void releasePatternBasedFilter(FilePatternFilter pFilter) {
		if ( fFileFilterHash.containsKey(pFilter) )
			fFileFilterHash.remove(pFilter);
	}

    /**
     * A PatternBasedFilter is a wrapper for a FilePatternFilter, so that one
     * can use it in place of a FileFilter.
     */
    class PatternBasedFilter extends FileFilter {
        FilePatternFilter lOrigFilter;
        PatternBasedFilter(FilePatternFilter f) {
            lOrigFilter = f;
        }
        public String getDescription() {
            return lOrigFilter.getDescription();
        }
        public boolean accept(File file) {
            // Directories are always accepted so the user can still navigate into them.
            if (file.isDirectory()) {
                return true;
            }

            boolean accept = false;
            String[] patterns = lOrigFilter.getPatterns();
            for (int i=0; i<patterns.length; i++) {
                // Once a pattern matches, the remaining patterns are skipped.
                if (!accept) {
                    String pattern = patterns[i];
                    // "*.*" accepts every file. "*.ext" is a case-sensitive suffix match, so
                    // "*.mat" accepts "data.mat". Any other pattern must equal the whole file
                    // name.
                    if (pattern.equals("*.*")) {
                        return true;
                    } else if (pattern.startsWith("*.")) {
                        accept = file.getName().endsWith(pattern.substring(1));
                    } else {
                        accept = file.getName().equals(pattern);
                    }
                }
            }
            return accept;
        }
    }
}
