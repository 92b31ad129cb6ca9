package com.mathworks.mwt.dialog;

import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/** MWFileDialog This class displays the Java AWT FileDialog on the MAC and on UNIX and
 *  the Windows native file dialog on Windows.  This class displays and saves files 
 *  for the MATLAB application. 
 */
public class MWFileDialog {

    private String      fTitle;
    private Frame       fFrame;
    private FileDialog  fDialog;
    // hold on to the MWFileFilter used by this dialog...Windows needs it for it's native File Dialog
    private MWFileFilter fMWFileFilter;
    // hold on the the ActionListener used by this dialog if it's a Windows platform
    private ActionListener fAl;
    // hold on to whether the native events have been enabled on this dialog
    private boolean fNativeEventsEnabled = false;
    // remember the last directory used so this dialog comes up in default or the last directory visited
    private static String sCurrentDirectory = null;

    
    /** LOAD is used to make the dialog display a "load" file dialog */
    public static final int LOAD = 0;
    
    /** SAVE is used to make the dialog display a "save" file dialog */
    public static final int SAVE = 1;

    
    /** Instantiate a file dialog */
    public MWFileDialog(Frame parent, String title, int mode, int filterType) {        
            createFileDialog(parent, title,  mode, new MWFileFilter(filterType), null);
    }
    
    
    public MWFileDialog(Dialog parent, String title, int mode, int filterType) {
            // We must pass in a frame, so we create a dummy one for this particular
            // dialog, and attach the current dialog to the dummy frame.
            createFileDialog(parent, title,  mode, new MWFileFilter(filterType));
    }

    
    /** Instantiate a file dialog */
    public MWFileDialog(Frame parent, String title, int mode, MWFileFilter fileFilter) {        
            createFileDialog(parent, title,  mode, fileFilter, null);
    }
    
    
    public MWFileDialog(Dialog parent, String title, int mode, MWFileFilter fileFilter) {
            // We must pass in a frame, so we create a dummy one for this particular
            // dialog, and attach the current dialog to the dummy frame.
            createFileDialog(parent, title,  mode, fileFilter);
    }

    
    public MWFileDialog(Frame parent, String title, int mode, MWFileFilter fileFilter, ActionListener al) {        
            createFileDialog(parent, title, mode, fileFilter, al);
    }
    
 
    private void createFileDialog(Frame parent, String title, int mode, MWFileFilter fileFilter, ActionListener al) {
   	    fDialog = new AWTFileDialog(parent, title, mode);
        // On X Windows the AWT dialog gets no filename filter, so every file is listed there;
        // fMWFileFilter is still kept for the Windows native dialog.
        if (!PlatformInfo.isXWindows()) {
            fDialog.setFilenameFilter(fileFilter);
        }
        fMWFileFilter = fileFilter;
        fTitle = title;
        fFrame = parent;
        fAl = al;
    }


    /**
     * For Dialog parents: AWT FileDialog needs a Frame, so a DummyFrame stands in. fFrame stays
     * null and fAl is null here, so show() always takes the AWT path for these dialogs.
     */
    private void createFileDialog(Dialog parent, String title, int mode, MWFileFilter fileFilter) {
        // We must pass in a frame, so we create a dummy one for this particular
        // dialog, and attach the current dialog to the dummy frame.
        DummyFrame dummyFrame = new DummyFrame(title);
        fDialog = new AWTFileDialog(dummyFrame, title, mode);
        if (!PlatformInfo.isXWindows()) {
            fDialog.setFilenameFilter(fileFilter);
        }
        fMWFileFilter = fileFilter;
        fTitle = title;
        fAl =  null;
        if (PlatformInfo.isWindows()) {
        	dummyFrame.attachDialog(fDialog);
        }
    }    


    public int getMode() {
        return fDialog.getMode();
    }
    
    
    public void setVisible(boolean b) {
        if (b) {
            show();
        }
    }
   

   
    public void setDirectory(String dir) {
        fDialog.setDirectory(dir);
    }
    
   	   
    /**
     * With a listener on Windows this returns at once and the listener is told later from another
     * thread. Otherwise it waits for the AWT dialog to close, records the directory, and disposes
     * it.
     */
    public void show() {
    	// On Windows with an ActionListener, show the native dialog on its own thread
    	if (PlatformInfo.isWindows() && fAl != null) {
    		NativeWinFileDialog nwfd = new NativeWinFileDialog(fFrame, this, fMWFileFilter, fTitle, fAl);
    		// run() waits for the native dialog's result, so it runs off the calling thread; the
    		// listener is therefore called on this new thread, not the AWT event thread.
    		Thread nwfdThread = new Thread(nwfd);
    		nwfdThread.start();
	    } else {        	
	        // Set the default directory for this dialog
	        fDialog.setDirectory(getCurrentDirectory());
	        
	        fDialog.show();
	        
	        // The user pressed okay in this dialog
	        if (fDialog.getFile() != null) {
				// Only a chosen file updates the shared directory; cancelling keeps the previous
				// one.
				setCurrentDirectory(fDialog.getDirectory());
	        }
	        dispose();
	    }
    }
    
    public void actionPerformed(){}

    public void dispose() {
        fDialog.dispose(); 
    }

    
    // Returns the last directory used, or the directory seed if none has been set.
    public static String getCurrentDirectory() { 
    	// Null until setCurrentDirectory accepts a non-empty path. The value is static, so it is
    	// shared by every MWFileDialog in the JVM.
    	if (sCurrentDirectory == null) {
            return FactoryUtils.getDirectorySeed(); 
    	} else {
            return sCurrentDirectory;
   		}    	
    }

	// Save the current directory
    public static void setCurrentDirectory(String newDir) {
    	// Null or empty input is ignored and the old value kept. A trailing separator is added if
    	// missing, e.g. "/home/u" is stored as "/home/u/".
    	if ((newDir == null) || (newDir.length() == 0)) {
    		return;
    	} else if (newDir.charAt(newDir.length()-1) != File.separatorChar) {
    		newDir += File.separator;
    	}
		sCurrentDirectory = newDir;

    }

    public String getDirectory() {
        String result = fDialog.getDirectory();
        // Only on the Mac is the path made absolute and given a trailing separator; elsewhere the
        // AWT value, possibly null, is returned unchanged.
        if (PlatformInfo.isMacintosh() && (result != null)) {
            result = FileUtils.absolutePathname(result);
            if (!result.endsWith(File.separator)) {
                result += File.separator;
            }
        }
        return result;
    }

    
    public String getFile() {
        return fDialog.getFile();
    }
    
    
    /**
     * Called both by users of this class and from the NativeWinFileDialog thread.
     */
    synchronized public void setFile(String file) {
        fDialog.setFile(file);
    }
    
    // AWT file dialog that blocks the MATLAB window while it is shown and,
    // on Windows, hooks up native dialog events.
    private class AWTFileDialog extends FileDialog {
    	private boolean     blockMatlab = false;
        private MatlabWindowBlocker fBlocker;
        private long hWnd = 0;
        private long hWndParent = 0;

        
        public AWTFileDialog(Frame parent, String title, int mode) {
            this(parent, title, mode, true);
        }

        
        /**
         * The parent handle is looked up before this dialog has a peer. Failures are ignored and
         * leave it 0, so the dialog still opens without native support.
         */
        public AWTFileDialog(Frame parent, String title, int mode, boolean block) {
        	super(parent, title, mode);
            if (block) {
            	blockMatlab = true;
                try {
                    hWndParent = NativeJava.hWndFromComponent(parent);
                }
                catch (Exception e) {
                }
                fBlocker = new MatlabWindowBlocker();
                addComponentListener(fBlocker);
            }
        }
        
       
        /**
         * Native hooks need the peer, so they run after super.addNotify(). Without a window handle
         * the parent handle goes to setNextModalParent; otherwise native events are enabled once,
         * guarded by the outer fNativeEventsEnabled.
         */
        public void addNotify() {
            super.addNotify();
            if (blockMatlab) {
            	if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
	                try {
	                    // Get pointer to java dialog
	                    hWnd = NativeJava.hWndFromComponent(this);
	                } catch (Exception e) {
	                }
	                if (hWnd == 0) {
	                    NativeJava.setNextModalParent(hWndParent);
	                } else {
	                    // Turn on native event logic
	                    if (fNativeEventsEnabled == false) {
	                        NativeJava.enableNativeDialogEvents(this, hWnd);
	                        fNativeEventsEnabled = true;
	                    }
	                }
            	}
            	// On this version the blocker's componentShown is called directly, with a null
            	// event.
            	if (PlatformInfo.isVersion118()) {
                    // Fire the componentShown event
                    fBlocker.componentShown(null);
                } 
            	
             }
        }
            
           
        /**
         * Undoes addNotify along the same branches: the modal parent is reset to 0, or native
         * events are turned off.
         */
        public void removeNotify() {
            if (blockMatlab) {
               	if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
                    if (hWnd == 0) {
                        NativeJava.setNextModalParent(0);
                    } else {
                        // Turn off native event logic
                        if (fNativeEventsEnabled) {
                            NativeJava.disableNativeEvents(hWnd);
                            fNativeEventsEnabled = false;
                        }
                    }
                }
                if (PlatformInfo.isVersion118()) {
                    // Fire the componentHidden event	
                    fBlocker.componentHidden(null);
                }
                super.removeNotify();
            }
        }
    }
    
    // Displays the Windows native file dialog, as an Open or a Save As dialog
    // depending on the mode, and notifies the listener when it is closed.
    private class NativeWinFileDialog implements Runnable{

        String          fMsg;        
        String          fTitle;
        Frame           fFrame;
        MWFileFilter    fFilter;
        ActionListener  fListener;
        MWFileDialog    fMWDialog;
        
          
        public NativeWinFileDialog(Frame parentFrame, MWFileDialog d, MWFileFilter mwfFilter, String aTitle, ActionListener l) {
			fFrame = parentFrame;
			fListener = l;
			fMWDialog = d;
			fFilter = mwfFilter;
			fTitle = aTitle;
        }	

           
        public void run() {
            fFilter.getFilterList();
            
            // A name set earlier with setFile becomes the default file name in the native dialog.
            String defaultFileName = fMWDialog.getFile();
            
            long hWnd = NativeJava.hWndFromComponent(fFrame);            
            boolean openDlg = (fMWDialog.getMode() == LOAD);
            
            // The filter goes in as the '!'-separated description built by getFilterDescrip, not
            // as the extension list.
            String nativeMwtFileName = NativeJava.createWindowsFileDialog(hWnd, openDlg, MWFileDialog.getCurrentDirectory(), defaultFileName, fFilter.getFilterDescrip(), fTitle);
            
            // Update the dialog with the selected file, or clear it if the user cancelled
            if (nativeMwtFileName != null) {
                File f = new File(nativeMwtFileName);

                // Remember the last directory used
                setCurrentDirectory(f.getParent());

                // Set the current directory for this dialog
                fMWDialog.setDirectory(getCurrentDirectory());

                fMWDialog.setFile(f.getName());
            } else {
                fMWDialog.setFile(null);
            }
            // The listener is called on both OK and cancel, with this MWFileDialog as source and
            // an empty command, so it has to check getFile() for null.
            if (fListener != null) {
                ActionEvent ae = new ActionEvent(fMWDialog, ActionEvent.ACTION_PERFORMED, "");
                fListener.actionPerformed(ae);
            }
        }
    }
}
