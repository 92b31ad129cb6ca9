package com.mathworks.mwswing.datatransfer;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * MJClipboard provides access to the system clipboard, the X Windows
 * selection clipboard and a private clipboard whose contents are combined
 * with those of the system clipboard.
 *
 * @see java.awt.datatransfer.DataFlavor
 */
public class MJClipboard {

    // clipboards must be initialized and this happens only once
    private static Clipboard sSystemClipboard;

    /**
     * Null where the toolkit has no selection clipboard; the methods reading it check for null.
     */
    private static Clipboard sXSelectionClipboard;

    /**
     * Created lazily by initialize under the class lock.
     */
    private static MJClipboard sThis = null;

    // Owner registered with the system clipboard; forwards lost ownership
    // to the external owner.
    private static PrivateClipboardOwner sClipboardOwner = null;

    // fPrivateClipboard is cleared when ownership of the system clipboard is
    // lost; fVeryPrivateClipboard is the clipboard it is restored to.
    private Clipboard fPrivateClipboard;
    private Clipboard fVeryPrivateClipboard;

    /**
     * The class is a singleton.
     */
    private MJClipboard() {
        // Must be created before any setContents, which registers it with the system clipboard.
        sClipboardOwner = new PrivateClipboardOwner();
        
        sSystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        sXSelectionClipboard = getDefaultXSelectionClipboard();
        fVeryPrivateClipboard = new Clipboard("MJClipboard private Clipboard");
        // Both start as the same clipboard; only fPrivateClipboard is nulled when ownership is
        // lost.
        fPrivateClipboard = fVeryPrivateClipboard;
    }

    /**
     * Creates the single MJClipboard resource if it doesn't already exist.
     */
    private static synchronized void initialize() {
        if (sThis == null) {
            sThis = new MJClipboard();
        }
    }

    /**
     * Returns the single MJclipboard resource for this JVM.
     *
     * @return the single MJClipboard
     */
    public static synchronized MJClipboard getMJClipboard() {
        initialize();
        return sThis;
    }

    /**
     * Creates a <code>StringSelection</code> from the specified String and 
     * then inserts this StringSelection object on the system clipboard.
     *
     * @param string String to be copied to clipboard
     * @param owner  The object which owns the data, as for setContents
     *
     * @see java.awt.datatransfer.Clipboard#setContents
     */
    public synchronized void setContents(String string, ClipboardOwner owner) {
        // Same as the three-argument form with no private transferable.
        setContents(string, null, owner);
    }

    /**
     * Creates a <code>StringSelection</code> from the specified String and 
     * then inserts this StringSelection object on the system clipboard.
     *
     * @param string String to be copied to clipboard
     * @param privateTransferable The Transferable to be retained in a private clipboard
     * @param owner  The object which owns the data, as for setContents
     *
     * @see java.awt.datatransfer.Clipboard#setContents
     */
    public synchronized void setContents(String string, 
                                         Transferable privateTransferable, 
                                         ClipboardOwner owner) {
        if (string == null) {
            // A null string changes nothing on either clipboard.
            return;
        }

        setContents(new StringSelection(string), privateTransferable, owner);
    }

    /**
     * Set the contents of the clipboard     
     *
     * @param transferable Transferable object being inserted into the clipboard
     * @param owner    The object which owns the data being set onto the clipboard
     *
     * @see java.awt.datatransfer.Clipboard#setContents
     * @see java.awt.datatransfer.Transferable
     */
    public synchronized void setContents(Transferable transferable, 
                                         ClipboardOwner owner) {
        setContents(transferable, null, owner);
    }

    /**
     * Set the contents of the clipboard     
     *
     * @param transferable Transferable object being inserted into the clipboard
     * @param privateTransferable The Transferable to be retained in a private clipboard
     * @param owner    The object which owns the data being set onto the clipboard
     *
     * @see java.awt.datatransfer.Clipboard#setContents
     * @see java.awt.datatransfer.Transferable
     */
    public synchronized void setContents(Transferable transferable, 
                                         Transferable privateTransferable, 
                                         ClipboardOwner owner) {
        if (transferable == null) {
            // A null transferable leaves both clipboards and the external owner untouched.
            return;
        }
        
        try {
            // Put the new contents on the system clipboard before the private one.
            sSystemClipboard.setContents(transferable, sClipboardOwner);
            if (owner != null) {
                // A null owner keeps the previously stored external owner, which is then still
                // notified on the next ownership loss.
                sClipboardOwner.setExternalOwner(owner);
            }

            // Replace the contents of the private clipboard
            if (fPrivateClipboard == null) {
                // Ownership was lost since the last copy; restoring the clipboard makes private
                // data available again.
                fPrivateClipboard = fVeryPrivateClipboard;
            }
            // Replaces any earlier private data, even when privateTransferable is null.
            fPrivateClipboard.setContents(privateTransferable, owner);
        
        } catch (IllegalStateException e) {
            // Clipboard unavailable
            showErrorMessage();
        }
    }    
    
    /**
     * A wrapper method for <code>getContents</code> of the system clipboard
     *
     * @param requestor The object requesting the clipboard data
     * @return A Transferable object holding the clipboard content
     *
     * @see java.awt.datatransfer.Clipboard#getContents
     * @see java.awt.datatransfer.Transferable
     *
     */
    public synchronized Transferable getContents(Object requestor) {
        // Either part can stay null: the private one after ownership loss, both if the clipboard
        // is unavailable.
        Transferable globalClipboard = null;
        Transferable localClipboard = null;
        try {
            globalClipboard = sSystemClipboard.getContents(requestor);            
            if (fPrivateClipboard != null) {            
                localClipboard = fPrivateClipboard.getContents(requestor);
            }
        } catch (IllegalStateException e) {
            // Clipboard unavailable
            showErrorMessage();
        }        
        
        // combine the global and private transferables
        return MJTransferable.getCombinedTransferable(new Transferable[] {globalClipboard,localClipboard});
    }
    
    /**
     * A wrapper method for <code>getAvailableDataFlavors</code> of the system clipboard
     *
     * @return An array of the data flavors in which data is currently
     * available on the clipboard.
     *
     */
    public synchronized DataFlavor[] getAvailableDataFlavors() {
        DataFlavor[] globalFlavors = sSystemClipboard.getAvailableDataFlavors();
        if (fPrivateClipboard == null)
            return globalFlavors;
        DataFlavor[] localFlavors = fPrivateClipboard.getAvailableDataFlavors();

        // Flavors present on both clipboards appear twice; nothing is deduplicated.
        DataFlavor[] combinedFlavors = new DataFlavor[globalFlavors.length + localFlavors.length];
        System.arraycopy(globalFlavors, 0, combinedFlavors, 0, globalFlavors.length);
        System.arraycopy(localFlavors, 0, combinedFlavors, globalFlavors.length, localFlavors.length);
        return combinedFlavors;
    }
    
    /**
     * A wrapper method for <code>isDataFlavorAvailable</code> of the system clipboard
     *
     * @param flavor
     * @return Boolean indicating if the data flavor is available.
     *
     */
    public synchronized boolean isDataFlavorAvailable(DataFlavor flavor) {
        return sSystemClipboard.isDataFlavorAvailable(flavor)
                || (fPrivateClipboard != null && fPrivateClipboard.isDataFlavorAvailable(flavor));
    }

    /**
     * A wrapper method for <code>getData</code> of the system clipboard.
     *
     * @param flavor The requested DataFlavor for the data
     * @return An object that represents the data to be transferred
     * @exception java.awt.datatransfer.UnsupportedFlavorException Unsupported Flavor
     * @exception java.io.IOException Cannot access the data
     * @see java.awt.datatransfer.Clipboard#getData
     *
     */
    public synchronized Object getData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {        
        // The system clipboard wins when both clipboards offer the flavor.
        if (sSystemClipboard.isDataFlavorAvailable(flavor)) {
            return sSystemClipboard.getData(flavor);
        } else {
            if (fPrivateClipboard == null) {
                // After ownership loss only the system clipboard is consulted.
                throw new UnsupportedFlavorException(flavor);
            }
            return fPrivateClipboard.getData(flavor);
        }
    }

    /**
     * Get the selection clipboard data.  If the clipboard does not exists, return null.  
     * For the platform that does not support X Window, return null.
     * @param flavor The data flavor
     * @return The transferable data
     * @throws java.awt.datatransfer.UnsupportedFlavorException
     * @throws java.io.IOException
     */
    public synchronized Object getXSelectionData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
        if (!PlatformInfo.isXWindows()) {
            // Null here is a platform result, not empty clipboard data.
            return null;
        }

        Object object = null;

        try {
            if(sXSelectionClipboard != null){
                object = sXSelectionClipboard.getData(flavor);
            }
        } catch (IllegalStateException e) {
            // Clipboard unavailable
            showErrorMessage();
        }
        return object;
    }

    
    /**
     * Sets the XSelection clipboard.
     * @param xSelectionClipboard The selection clipboard of XWindow
     */
    public static synchronized void setXSelectionClipboard(Clipboard xSelectionClipboard)
    {
        // Only checked with assertions enabled; otherwise any platform can set it.
        assert PlatformInfo.isXWindows() : "Should not set the selection clipboard on non XWindows machine";
        MJClipboard.sXSelectionClipboard = xSelectionClipboard; 
    }

    /**
     * Gets the default XSelection clipboard from Java. May return null.
     * @return The selection clipboard of XWindow
     */
    public static synchronized Clipboard getDefaultXSelectionClipboard()
    {
        // The toolkit returns null on platforms without a selection clipboard.
        return Toolkit.getDefaultToolkit().getSystemSelection();
    }
    
    /**
     * A wrapper method for <code>setContents</code> of the X Windows selection clipboard.
     * @param s The input string
     * @see java.awt.datatransfer.Clipboard#setContents
     * @see java.awt.datatransfer.Transferable
     */
    public synchronized void setXSelectionContents(String s) {
        if (!PlatformInfo.isXWindows()) {
            return;
        }

        Transferable transferable = new StringSelection(s);
        // No owner is registered, so nothing is notified when the selection is replaced.
        if (sXSelectionClipboard != null) {
            sXSelectionClipboard.setContents(transferable, null);
        }
    }

    /**
     * 
     * A wrapper method for <code>getContents</code> of the X Windows
     * Selection clipboard.
     * @param requestor The object requesting the clipboard data.
     * @see java.awt.datatransfer.Clipboard#getContents
     * @see java.awt.datatransfer.Transferable
     */
    public synchronized Transferable getXSelectionContents(Object requestor) {
        if (!PlatformInfo.isXWindows()) {
            // Null both off X Windows and when no selection clipboard exists.
            return null;
        }

        Transferable contents = null;

        try {
            if(sXSelectionClipboard != null){
                contents = sXSelectionClipboard.getContents(requestor);
            }
        } catch (IllegalStateException e) {
            // Clipboard unavailable
            showErrorMessage();
        }
        
        return contents;
    }    
    
        
    // A class to handle lostOwnership for our private clipboard
    private class PrivateClipboardOwner implements ClipboardOwner {
        /**
         * Set only through setContents with a non-null owner; may be null.
         */
        private ClipboardOwner fExternalOwner = null;
        
        /** Handle losing ownership of the private clipboard */
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            // Nulling the private clipboard hides stale private data from reads until the next
            // setContents restores it. It takes the lock setContents holds, and not this owner's,
            // since setContents locks this owner inside its own lock.
            synchronized (MJClipboard.this) {
                fPrivateClipboard = null;
            }
            ClipboardOwner externalOwner = getExternalOwner();
            if (externalOwner != null)
                externalOwner.lostOwnership(clipboard, contents);
        }

        /*
         * Store the external owner that called setContents so that
         * lostOwnership can be properly called when the private
         * clipboard data are lost.
         */
        synchronized void setExternalOwner(ClipboardOwner externalOwner) {
            fExternalOwner = externalOwner;
        }
        
        /*
         * Get the external owner that called setContents. May be
         * null.
         */
        synchronized ClipboardOwner getExternalOwner() {
            return fExternalOwner;
        }
    }
    
    private static void showErrorMessage() {
        // Shows a modal error dialog with no parent window.
        MJOptionPane.showMessageDialog(null, 
                MJUtilities.intlString("error.ClipboardUnavailable"), 
                MJUtilities.intlString("error.ClipboardErrorTitle"),
                JOptionPane.ERROR_MESSAGE);
    }
}
