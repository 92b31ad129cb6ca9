package com.mathworks.mwt;

import com.mathworks.util.PlatformInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 *
 * <p><code>MWClipboard</code> is a decorator for the <code>Clipboard</code>
 * class.  It provides a private clipboard that allows for the setting and getting
 * of contents that other applications do not have access to.  The MWClipboard
 * also provides access to the Native System clipboard.
 */
public class MWClipboard {
    //=============================================================================================
    // CONSTANTS.
    //=============================================================================================
    
    /**
     * MATLAB array data flavor
     */
    public static final DataFlavor MATLAB_ARRAY_DATAFLAVOR =
    new DataFlavor("text/x-matlab-array", "MATLAB Array");
    
    //=============================================================================================
    // MEMBER VARIABLES.
    //=============================================================================================
    private static		MWClipboard    sThis = null;
    
    /**
     * The only clipboard fPrivateClipboard is ever set back to, so private data always lives in a
     * clipboard that no other application can read.
     */
    private 			Clipboard       fVeryPrivateClipboard;
    /**
     * Set to null by PrivateClipboardOwner.lostOwnership when another application takes the system
     * clipboard. It stays null until the next setContents, and getContents skips it while it is
     * null.
     */
    private 			Clipboard       fPrivateClipboard;
    
    private static 		Clipboard 		sSystemClipboard;
    private static 		Clipboard 		sXSelectionClipboard;
    private static	    PrivateClipboardOwner		sClipboardOwner  = null;
    
    //=========================================================================
    // CONSTRUCTORS.
    //=========================================================================
    
    private MWClipboard()
    {

        // PrivateClipboardOwner is an inner class, so this owner is bound to the single instance
        // and clears that instance's private clipboard. The static fields are filled here, so they
        // are set only when the singleton is built.
        sClipboardOwner = new PrivateClipboardOwner();
        
        sSystemClipboard =  Toolkit.getDefaultToolkit().getSystemClipboard();
        // getSystemSelection returns null on toolkits without a selection clipboard;
        // getXSelectionContents checks for null before using it.
        sXSelectionClipboard = Toolkit.getDefaultToolkit().getSystemSelection();
        
        // Create a private clipboard, on which we can set contents, but
        // only our callback methods have access to it.
        fVeryPrivateClipboard = new Clipboard("MJClipboard private Clipboard");
        
        //start with the private clipboard in use
        fPrivateClipboard = fVeryPrivateClipboard;
    }
    
    /**
     * Ensures that the object is initialized.
     */
    private static synchronized void initialize()
    {
        if (sThis == null)
        {
            // Created lazily on the first call, so the toolkit clipboards are looked up only then.
            sThis = new MWClipboard();
        }
    }
    
    //============================================================================================
    // The Singleton Access Method.
    //============================================================================================
    
    /**
     * Returns the singleton <code>MWClipboard</code> instance.
     */
    public static MWClipboard getMWClipboard()
    {
        initialize();
        return sThis;
    }
    
    /**
     * Sets the current contents of the clipboard to the specified
     * string and registers the specified clipboard owner
     * as the owner of the new contents.
     *
     * If there is an exception while setting the contents
     * the exception is caught and the system clipboard is not used.
     *
     * @param newClipboardContents the string representing the clipboard content
     * @param owner the object which owns the clipboard content
     *
     * @param originator the originator of the string to be placed on the clip board;
     *                   ignored here.
     *
     */
    public synchronized void setContents(String newClipboardContents, ClipboardOwner owner,
    String originator)
    {
        // The originator is dropped, and no private transferable is supplied.
        this.setContents(newClipboardContents, null, owner);
    }
    
    
    /**
     * Sets the current contents of the clipboard to the specified
     * string and registers the specified clipboard owner
     * as the owner of the new contents.
     * <p>
     *
     * This method allows for the setting of a particluar transferable on the private clipboard, but
     * if there is an exception while setting the contents,  the exception is caught and
     * the system clipboard is not used.
     *
     * @param newClipboardContents the string representing the clipboard content
     * @param specialString the transferable to be used on the Private Clipboard.
     * @param owner the object which owns the clipboard content
     *
     * @param originator the originator of the string to be placed on the clip board;
     *                   ignored here.
     *
     *
     */
    public synchronized void setContents(String newClipboardContents, Transferable specialString,
    ClipboardOwner owner, String originator)
    {
        this.setContents(newClipboardContents,specialString, owner);
    }
    
    /**
     * Sets the current contents of the clipboard to the specified
     * string and registers the specified clipboard owner
     * as the owner of the new contents.
     * <p>
     *
     * If there is an exception while setting the contents,  the exception
     * is caught and the system clipboard is not used.
     *
     *
     * @param newClipboardContents the string representing the clipboard content
     * @param owner the object which owns the clipboard content
     *
     *
     */
    public synchronized void setContents(String newClipboardContents,
    ClipboardOwner owner)
    {
        this.setContents(newClipboardContents,null, owner);
    }
    
    /**
     * Sets the current contents of the clipboard to the specified
     * string and registers the specified clipboard owner
     * as the owner of the new contents.  Does nothing if the string is null.
     *
     * This method allows for the setting of a particluar transferable on the private clipboard, but
     * if there is an exception while setting the contents,  the exception is caught and
     * the system clipboard is not used.
     *
     * @param newClipboardContents the string representing the clipboard content
     * @param specialString the transferable to be used on the Private Clipboard.
     * @param owner the object which owns the clipboard content
     *
     */
    public synchronized void setContents(String newClipboardContents,
    Transferable specialString,ClipboardOwner owner)
    {
        // A null string leaves both clipboards and the registered owner unchanged.
        if (newClipboardContents == null) return;
        
        this.setContents(new StringSelection(newClipboardContents), specialString, owner);
    }
    
    /**
     * Sets the current contents of the clipboard to the specified
     * transferable object and registers the specified clipboard owner
     * as the owner of the new contents.
     * <p>
     *
     * If there is an exception while setting the contents,  the exception is caught.
     * <p>
     *
     * @param contents the transferable object representing the clipboard content
     * @param owner the object which owns the clipboard content
     *
     *
     */
    public synchronized void setContents(Transferable contents, ClipboardOwner owner)
    {
        setContents(contents,null,owner);
    }
    
    /**
     * Sets the current contents of the clipboard to the specified
     * transferable object and registers the specified clipboard owner
     * as the owner of the new contents.  Does nothing if the contents are null.
     *
     * If there is an exception while setting the contents,
     * the exception is caught and the system clipboard is not used.
     * <p>
     *
     * This method allows for the setting of a particluar transferable on the private clipboard.
     *
     * @param contents the transferable object representing the clipboard content
     * @param specialString the transferable to be used on the Private Clipboard.
     * @param owner the object which owns the clipboard content
     *
     */
    public synchronized void setContents(Transferable contents, Transferable specialString,
    ClipboardOwner owner)
    {
        // Null contents return before any clipboard or owner is touched.
        if (contents == null) return;
        
        try {
            // The system clipboard is always given the wrapper owner, not the caller's. That way
            // lostOwnership can clear the private clipboard before it forwards the event to the
            // caller's owner. This step runs first, so if it throws IllegalStateException, the
            // private clipboard keeps its old contents.
            sSystemClipboard.setContents(contents, sClipboardOwner);
            // With a null owner, the previously registered external owner stays in place and is
            // still told when ownership is lost.
            if (owner != null)
                sClipboardOwner.setExternalOwner(owner);
            
            // Brings the private clipboard back after a lostOwnership call nulled it.
            if (fPrivateClipboard == null)
                fPrivateClipboard = fVeryPrivateClipboard;
            
            // specialString is null when reached through the string-only overloads. The private
            // part is then empty, and CombinedTransferable skips it.
            fPrivateClipboard.setContents(specialString, owner);
            
        } catch (IllegalStateException e) {
            // Do nothing. The clipboard is currently unavailable,
            // so we fail quietly.
        }
    }
    
    /**
     * Returns a transferable object that combines the current contents
     * of the system clipboard and of the private clipboard.
     * <p>
     * @param requestor the object requesting the contents
     * @return the combined transferable content
     */
    public synchronized Transferable getContents(Object  requestor)
    {
        // The system contents go first in the array, so for a flavor that both offer, the system
        // clipboard's data wins.
        Transferable contents1 = null;
        Transferable contents2 = null;
        
        if (sSystemClipboard != null)
            contents1 = sSystemClipboard.getContents(requestor);
        
        if (fPrivateClipboard != null)
            contents2 = fPrivateClipboard.getContents(requestor);
        
        Transferable[] contents = {contents1, contents2};
        
        return new CombinedTransferable(contents);
    }
    
    /**
     * Sets the current contents of the X Selection clipboard to the specified
     * String object.  The X Selection is the second system clipboard on  X Windows.
     * <p>
     * @param contents the String content that is to be transferred to the clipboard
     */
    public void setXSelectionContents(String contents)
    {
        // On non-X platforms this does nothing.
        if (PlatformInfo.isXWindows()) {
            StringSelection ss = new StringSelection(contents);
            sXSelectionClipboard.setContents(ss, null);
        }
    }
    
    /**
     * Returns a transferable object that represents the current contents
     * of the X Selection clipboard or null if the clipboard currently contains no
     * contents.  A suggested object interface can be identified using the
     * specified requestor and the logic used to arbitrate multiple requests.
     * The X Selection is the second system clipboard on  X Windows.
     * <p>
     * @param requestor the object requesting the contents
     * @return the transferable content or null if there is none
     */
    public Transferable getXSelectionContents(Object requestor)
    {
        // Returns null on non-X platforms, when there is no selection clipboard, or when it is
        // unavailable.
        if (PlatformInfo.isXWindows()) {
            Transferable result = null;
            try {
                if (sXSelectionClipboard != null)
                    result = sXSelectionClipboard.getContents(requestor);
            } catch (IllegalStateException e) {
                // Do nothing. The clipboard is currently unavailable,
                // so we fail quietly.
            }
            return result;
        } else {
            return null;
        }
    }
    
    //=========================================================================
    // INNER CLASSES.
    //=========================================================================
    /**
     * This class is used to wrap the ClipboardOwner so that we can do things
     * like remove the private data from the Clipboard when somebody else
     * has gained access to the system Clipboard.
     */
    private class PrivateClipboardOwner implements ClipboardOwner
    {
        private ClipboardOwner	fExternalOwner = null;
        
        /**
         * Called when another application replaces the system clipboard. The private data is
         * dropped so it can never be combined with the other application's contents.
         */
        public void lostOwnership(Clipboard clipboard,Transferable contents)
        {
            // Here, we are called when after somebody else has put something on
            // the system Clipboard, so we are obligated to clear out the
            // private clipboard since it is no longer valid.
            synchronized (MWClipboard.this) {
                fPrivateClipboard = null;
            }
            
            // Is there also an external owner who needs to be apprised of the situation.
            if (fExternalOwner != null)
                fExternalOwner.lostOwnership(clipboard, contents);
        }
        
        void setExternalOwner(ClipboardOwner externalOwner)
        {
            fExternalOwner = externalOwner;
        }
        
        ClipboardOwner getExternalOwner()
        {
            return fExternalOwner;
        }
        
    }
    
    /**
     * A combination of Transferable objects, each of which is individually queried
     * for the requested DataFlavor.
     */
    private static class CombinedTransferable implements Transferable
    {
        private Transferable[] fTransferables;
        
        /**
         * The array is kept as given; entries may be null and are skipped by every method.
         */
        private CombinedTransferable (Transferable[] transferables)
        {
            fTransferables = transferables;
        }
        
        /**
         * Get the data for the requested DataFlavor by testing each Transferable instance
         * for that flavor, and returning the data from the first one that supports it.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            // Only the first transferable that supports the flavor and returns non-null data is
            // used. A supported flavor whose data is null in every entry still ends in
            // UnsupportedFlavorException.
            Object result = null;
            for (int i=0; i<fTransferables.length; i++) {
                if (result == null && fTransferables[i] != null) {
                    if (fTransferables[i].isDataFlavorSupported(flavor)) {
                        result = fTransferables[i].getTransferData(flavor);
                    }
                }
            }
            
            if (result == null) {
                throw new UnsupportedFlavorException(flavor);
            } else {
                return result;
            }
        }
        
        /**
         * Test each Transferable instance for the requested flavor, and return true
         * if any one of them returns true.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            boolean result = false;
            for (int i=0; i<fTransferables.length; i++) {
                // Stops querying once one transferable reports support.
                if (!result && fTransferables[i] != null) {
                    result = fTransferables[i].isDataFlavorSupported(flavor);
                }
            }
            
            return result;
        }
        
        /**
         * Ask each Transferable instance for its DataFlavors and return a union of all of those flavors.
         */
        public DataFlavor[] getTransferDataFlavors()
        {
            // This is not deduplicated: if both clipboards offer stringFlavor and the private one
            // also offers the MATLAB array flavor, three entries are returned, system flavors
            // first.
            Vector flavorList = new Vector();
            for (int i=0; i<fTransferables.length; i++) {
                if (fTransferables[i] != null) {
                    DataFlavor[] flavors = fTransferables[i].getTransferDataFlavors();
                    for (int j=0; j<flavors.length; j++) {
                        flavorList.addElement(flavors[j]);
                    }
                }
            }
            
            DataFlavor[] flavors = new DataFlavor[flavorList.size()];
            for (int i=0; i<flavors.length; i++) {
                flavors[i] = (DataFlavor) flavorList.elementAt(i);
            }
            
            return flavors;
        }
    }
    
    /**
     * Create a transferable string selection with a custom DataFlavor.
     * This lets you associate your own MIME type with the data being sent.
     */
    public static Transferable makeStringMimeSelection(String value, DataFlavor flavor)
    {
        return new StringMimeSelection(value, flavor);
    }
    
    /**
     * Matching uses only the MIME type, so the representation class of the requested flavor is
     * ignored and the data is always the String as given.
     */
    private static class StringMimeSelection implements Transferable {
        private String fArrayRep = null;
        private DataFlavor fDataFlavor = null;
        
        private StringMimeSelection(String data, DataFlavor flavor) {
            fArrayRep = data;
            fDataFlavor = flavor;
        }
        
        // getTransferData and getTransferDataFlavors  are Transferable methods
        public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
            
            // Compared by MIME type rather than equals, so a flavor with the same type but a
            // different representation class is still served.
            if (!flavor.isMimeTypeEqual(fDataFlavor))
                throw new UnsupportedFlavorException(flavor);
            
            return fArrayRep;
        }
        
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return (flavor.isMimeTypeEqual(fDataFlavor));
        }
        
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { fDataFlavor };
        }
    } // StringMimeSelection
    
} // MWClipboard
