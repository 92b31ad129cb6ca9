package com.mathworks.widgets;

import com.mathworks.matlab.api.debug.ViewProviderKey;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.text.MWDrawLayerFactory;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWStatusBar;
import com.mathworks.widgets.text.MethodStyle;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.STPIncSearch;
import com.mathworks.widgets.text.STPViewModificationInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.ViewHierarchyModificationComponent;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.PrintUtils;
import com.mathworks.widgets.text.print.TextPrintable;
import com.mathworks.widgets.text.xml.XMLLanguage;
import com.mathworks.xml.XMLUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodHighlight;
import java.awt.im.InputMethodRequests;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.io.IOUtils;
import org.netbeans.editor.AnnotationTypes;
import org.netbeans.editor.BaseCaret;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtKit;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * Many methods cast the document to BaseDocument and the UI to BaseTextUI, so a plain Swing
 * document or UI makes them throw ClassCastException.
 */
class SyntaxTextPaneBase extends JEditorPane implements Autoscroll, STPBaseInterface, ViewProviderKey,
                                                        STPViewModificationInterface {
    // mime type
    public static final String M_MIME_TYPE = MLanguage.INSTANCE.getMimeType();
    private KitStore fKitStore = null;
    // drag and drop state
    private boolean fDragAndDropEnabled = false;
    private AutoScroller fAutoscroller;
    // incremental search
    private IncSearch fIncSearch;
    private STPIncSearch fIncSearchImpl;
    private Observer fIncSearchObserver = null;
    private boolean fIsIncSearch = false;

    /** Popup menu for right-click (context menu) */
    protected MJPopupMenu fContextMenu;

    /** String encoding of this pane's text content, if different to default. */
    private String fEncoding = null;

    private final List<ViewHierarchyChangeListener> fRegViewHierarchyChangeListeners
        = new ArrayList<ViewHierarchyChangeListener>();
    private final List<ViewHierarchyModificationComponent> fExtViewChangingComponents
        = new ArrayList<ViewHierarchyModificationComponent>();

    protected MJAbstractAction fCollapseAllFoldsAction;
    protected MJAbstractAction fCollapseFoldAction;
    protected MJAbstractAction fExpandFoldAction;
    protected MJAbstractAction fExpandAllFoldsAction;
    private MJAbstractAction fCodeFoldingMenuAction;

    private ViewHierarchyChangeListener fViewHierarchyChangeListener;


    protected SyntaxTextPaneBase() {
        super();

        // The kit store has to exist before setupDefaultKits, which subclasses use to register
        // kits.
        fKitStore = new KitStore();
        setupDefaultKits();

        /* reapply the drag and drop setting when the editor kit is replaced */

        this.addPropertyChangeListener(new PropertyChangeListener () {
            public void propertyChange(PropertyChangeEvent evt) {
                // Installing another kit can bring a different caret, so the saved drag-and-drop
                // choice is applied to it again. This happens only for MWKit kits.
                if (evt.getPropertyName().equals("editorKit")) {
                    if (SyntaxTextPaneBase.this.getEditorKit() instanceof MWKit) {
                        SyntaxTextPaneBase.this.setTextDragAndDropEnabled(fDragAndDropEnabled);
                    }
                }
            }
        });

        addMouseListener(new MouseAdapter() {
            /* x windows allows use of button 2 to paste at caret */

            @Override
            public void mouseReleased(MouseEvent e) {
                // On X Windows the middle button pastes the X selection at the click point, not
                // the clipboard.
                if (((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) &&
                    PlatformInfo.isXWindows()) {
                    try {
                        /*
                         * Position the caret where the click happened.
                         */
                        setCaretPosition(getPosFromPoint(e.getPoint()));

                        /*
                         * Get the contents of the XSelection
                         * as text and replace the selection
                         * with the contents of the paste
                         */
                        Transferable contents = MJClipboard.getMJClipboard().getXSelectionContents(this);
                        if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            String text = (String) contents.getTransferData(DataFlavor.stringFlavor);
                            replaceSelection(text);
                        }
                    } catch (Exception ex) {
                        // Any failure here, such as a bad click position or unreadable selection
                        // contents, is logged and nothing is pasted.
                        Log.logException(ex);
                    }
                }
            }
        });

        // This mouse listener is for keeping the cursor over the selected text
        // region constant
        this.addMouseMotionListener(new MouseMotionListener () {
            private Cursor fNonSelectedCursor;
            public void mouseDragged(MouseEvent evt) {}
            public void mouseMoved(MouseEvent evt) {
                if (evt.getSource() instanceof SyntaxTextPaneBase) {
                    SyntaxTextPaneBase source = (SyntaxTextPaneBase)evt.getSource();
                    if (source.getCaret() instanceof MWCaret) {
                        Cursor currCursor = source.getCursor();
                        // A wait cursor is never replaced, so busy feedback is left alone while
                        // the mouse moves.
                        if (currCursor.equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))) {
                            // leave the wait cursor alone
                            return;
                        }

                        // Over the selection the default cursor is shown, and the cursor it
                        // replaced is remembered for when the mouse leaves.
                        if (MWCaret.isClickInSelection(evt)) {
                            if (!currCursor.equals(Cursor.getDefaultCursor())) {
                                fNonSelectedCursor = currCursor;
                                source.setCursor(Cursor.getDefaultCursor());
                            }
                        }
                        // case when we've been over the selection and now we are not but the saved
                        // non selected cursor may be null if there wasn't any previous
                        else if (currCursor != fNonSelectedCursor) {
                            // if there has been a previous cursor then use it
                            if (fNonSelectedCursor != null) {
                                // Off the selection, the remembered cursor comes back. If none was
                                // ever saved, the text cursor is used.
                                source.setCursor(fNonSelectedCursor);
                            }
                            // there is no non selected cursor - did it change - if not then do so
                            else if (!currCursor.equals(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR))) {
                                source.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                            }
                        }
                    }
                }
            }
        });



        /*
         * Save it so that we can set the field as part of
         * calling setTextDnDValue independently of the caret
         * being an MWCaret already.
         */
        fDragAndDropEnabled = true;

        /*
         * Create the Autoscroller
         */
        fAutoscroller = new AutoScroller(this) {
            public int getAutoscrollRowHeight() {
                int h = getFontMetrics(getFont()).getHeight();
                // The step has a floor of 15 pixels, so a 12-pixel font still autoscrolls 15
                // pixels per row.
                if (h < 15) {
                    h = 15;
                }
                return h;
            }

            public int getAutoscrollColumnWidth() {
                int w = getFontMetrics(getFont()).charWidth('W');
                // The column step also has a floor of 15 pixels. It is based on the width of W,
                // one of the widest glyphs.
                if (w < 15) {
                    w = 15;
                }
                return w;
            }
        };
    }



    @Override
    public void registerViewHierarchyModificationComponent(final ViewHierarchyModificationComponent component) {
        // A null component is ignored. Registering the same component twice adds it twice.
        if (component != null) {
            fExtViewChangingComponents.add(component);
            // One listener instance is shared by all registered components and created on first
            // use.
            if (fViewHierarchyChangeListener == null) {
                fViewHierarchyChangeListener = new ViewHierarchyChangeListenerImpl(SyntaxTextPaneBase.this);
            }
            // Events from every component are passed on to this pane's own listeners, with the
            // pane as their source.
            component.addViewHierarchyChangeListener(fViewHierarchyChangeListener);
        }
    }

    @Override
    public void addViewHierarchyChangeListener(final ViewHierarchyChangeListener listener) {
        if (listener != null && fRegViewHierarchyChangeListeners != null) {
            fRegViewHierarchyChangeListeners.add(listener);
        }
    }

    @Override
    public void removeViewHierarchyChangeListener(final ViewHierarchyChangeListener listener) {
        if (listener != null && fRegViewHierarchyChangeListeners != null) {
            fRegViewHierarchyChangeListeners.remove(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPViewModificationInterface#getCollapseAllFoldsAction()
     */
    @Override
    public MJAbstractAction getCollapseAllFoldsAction() {
        return fCollapseAllFoldsAction;
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPViewModificationInterface#getCollapseFoldAction()
     */
    @Override
    public MJAbstractAction getCollapseFoldAction() {
        return fCollapseFoldAction;
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPViewModificationInterface#getExpandFoldAction()
     */
    @Override
    public MJAbstractAction getExpandFoldAction() {
        return fExpandFoldAction;
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPViewModificationInterface#getExpandAllFoldsAction()
     */
    @Override
    public MJAbstractAction getExpandAllFoldsAction() {
        return fExpandAllFoldsAction;
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPViewModificationInterface#getCodeFoldingMenuAction()
     */
    @Override
    public MJAbstractAction getCodeFoldingMenuAction() {
        if (fCodeFoldingMenuAction == null) {
            // The action does nothing when performed. It only carries the menu label and enabled
            // state.
            fCodeFoldingMenuAction = new MJAbstractAction(SyntaxTextPaneUtilities.intlString("codefolding-menu")) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                }
            };

            // The enabled state is fixed from the kit installed at the first call and is not
            // updated if the kit changes later.
            if (getEditorKit() instanceof MWKit) {
                fCodeFoldingMenuAction.setEnabled(((ExtKit)getEditorKit()).isCodeFoldingEnabled());
            } else {
                fCodeFoldingMenuAction.setEnabled(false);
            }
        }
        return fCodeFoldingMenuAction;
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPViewModificationInterface#validateCodeFoldActions()
     */
    @Override
    public void validateCodeFoldActions() {
        if (getEditorUI() != null && getEditorUI() instanceof MWEditorUI) {
            final MWEditorUI editorUI = ((MWEditorUI)getEditorUI());

            if (editorUI.getFoldSideBar() != null) {
                editorUI.getFoldSideBar().validateColdFoldActions();
            }
        }
    }

    /**
     * Cleans up and removes all registered view hierarchy modification components.
     */
    private void cleanUpViewHierarchyModificationComponents() {
        // After this loop every component has been cleaned up and the list is empty, so calling it
        // again does nothing.
        if (!fExtViewChangingComponents.isEmpty()) {
            // remember, they are listening to us too but that's ok
            final Iterator<ViewHierarchyModificationComponent> components = fExtViewChangingComponents.iterator();
            while (components.hasNext()) {
                components.next().cleanup();
                components.remove();
            }
        }
    }

    protected void setupDefaultKits() {}

    /**
     * Returns the editor kit for the given content type. If the type has not been
     * registered with the kit store, the default kit of a matching editor language
     * is installed first.
     *
     * @param type the content type
     * @return the EditorKit for the type, possibly null.
     */
    public EditorKit getEditorKitForContentType(String type) {
        EditorKit currentKit = null;

        // For a type not in the kit store, the default kit of the first editor language with that
        // MIME type is handed to JEditorPane. If no language matches, the result is likely null.
        if (!fKitStore.hasKit(type)) {
            /*
             * The unregistered type may be a valid type which
             * simply has not be registered by us yet, or this
             * type has not been given yet.
             */

            List<EditorLanguage> languages = EditorLanguageUtils.getLanguages();
            for (EditorLanguage language : languages) {
                if (language.getMimeType().equals(type)) {
                    // Only JEditorPane's own table receives this kit; the kit store is left as it
                    // is.
                    setEditorKitForContentType(type, language.createDefaultKit());
                    break;
                }
            }

            /*
             * Do our best here - call super but it's very likely this
             * will return null
             */
            return super.getEditorKitForContentType(type);
        }
        /*
         * Add a check here for content type not being registered with
         * the kit while there is an editor kit on this object
         */
        currentKit = super.getEditorKitForContentType(type);
        // Checked only with assertions on: the installed kit must be of the class the store holds
        // for this type.
        assert (currentKit.getClass().equals(fKitStore.getKit(type).getKitClass()));

        return currentKit;
    }


	/**
	 * Selects all text, unless all of it is already selected with the mark at
	 * the beginning and the dot at the end.
	 *
	 * @see javax.swing.text.JTextComponent#selectAll
	 */
	public void selectAll() {
	    /*
	     * Only select all if we haven't already.
	     */
	    if ((this.getSelectionMark() == 0) &&
	        (this.getSelectionDot() == this.getLength())) {
	        // Nothing happens when mark is 0 and dot is at the end, which includes an empty
	        // document. A selection with the dot at 0 and the mark at the end is selected again in
	        // the usual order.
	        return;
	    }
	    else {
	        super.selectAll();
	    }
	}

    /**
     * Update a setting of the current kit or of all registered kits.
     *
     * @param value The value of the property (must not be null).
     * @param name The name of the property
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     * @see SettingsAdapter#setValue
     */
    public synchronized void setValue(boolean oneFlag, String name, Object value) {
        EditorKit kit = null;
        // Note the inversion: true leaves the kit null, which means every registered kit class.
        // False means only the current kit.
        if (!oneFlag) {
            kit = getEditorKit();
        }
        setValue(kit, name, value);
    }

    /**
     * Update a setting of the given kit or of all registered kits.
     *
     * @param kit An editor kit or null (to update all).
     * @param value The value of the property (must not be null).
     * @param name The name of the property
     * @see SettingsAdapter#setValue
     */
    public synchronized void setValue(EditorKit kit, String name, Object value) {
        if (kit == null) {
            // A class registered under several content types gets the setting once per type.
            for (Iterator itr = fKitStore.getElements().iterator(); itr.hasNext();) {
                EditorKitInfo elem = (EditorKitInfo)itr.next();
                SettingsAdapter.setValue(this, elem.getKitClass(), name, value);
            }
        } else {
            // Registration is checked by exact class identity, so a subclass of a registered kit
            // is rejected.
            if (fKitStore.registeredKit(kit.getClass())) {
                SettingsAdapter.setValue(this, kit.getClass(), name, value);
            } else {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
        }
    }

    /*
     * Sets the tooltip text. If the editor UI provides its own tool tip
     * support, this component is unregistered from the shared ToolTipManager.
     *
     * @param text Tool tip text.
     */
    public void setToolTipText(String text) {
        super.setToolTipText(text);

        // super.setToolTipText registers the pane with the shared ToolTipManager. When the
        // extended editor UI has its own tooltip support, the pane is unregistered so tips are not
        // shown twice.
        if ((Utilities.getEditorUI(this) instanceof ExtEditorUI)) {
            if (ExtUtilities.getExtEditorUI(this).getToolTipSupport() != null) {
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }
        }
    }

    /**
     * Update the coloring settings of the current kit or of all registered kits.
     *
     * @param coloring The Coloring object  (must not be null).
     * @param name The name of the property
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public synchronized void setColoring(boolean oneFlag, String name, Coloring coloring) {
        EditorKit kit = null;
        if (!oneFlag) {
            kit = getEditorKit();
        }
        setColoring(kit, name, coloring);
    }

    /**
     * Update the coloring settings of the given kit or of all registered kits.
     *
     * @param kit An editor kit or null (to update all).
     * @param coloring The Coloring object  (must not be null).
     * @param name The name of the property
     */
    public synchronized void setColoring(EditorKit kit, String name, Coloring coloring) {
        // Null applies the coloring to every kit class in the store, in the same way as setValue.
        if (kit == null) {
            Collection<EditorKitInfo> set = fKitStore.getElements();
            for (Iterator itr = set.iterator(); itr.hasNext();) {
                EditorKitInfo elem = (EditorKitInfo)itr.next();
                SettingsAdapter.setColoring(this, elem.getKitClass(), name, coloring);
            }
        } else {
            // As in setValue, only the exact registered class of the current kit is accepted.
            if (fKitStore.registeredKit(kit.getClass())) {
                SettingsAdapter.setColoring(this, kit.getClass(), name, coloring);
            } else {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
        }
    }

    /**
     * Adds the kit's class to the kit store under the given content type and
     * installs the kit for that content type.
     * <P>
     * An IllegalArgumentException is thrown if the kit is an instance of MWKit and
     * its isModifiable() method returns false.
     *
     * @param contentType Non null string identifying a file type.
     * @param kit Editor kit.
     */
    public void registerEditorKit(String contentType, EditorKit kit) {
        // A kit that is not modifiable is rejected before anything is stored, so a failed call
        // leaves the store unchanged.
        if (kit instanceof MWKit && !((MWKit)kit).isModifiable()) {
            throw new IllegalArgumentException("Cannot call registerEditorKit with a kit whose isModifiable() method "+
                                               "returns false; use a custom kit subclass instead");
        }
        // Only the kit's class is stored. A later kit for the same content type replaces the
        // earlier entry.
        fKitStore.addKit(contentType, kit.getClass());

        setEditorKitForContentType(contentType, kit);
    }




    /**
     * This allows subclasses to add modifiable kits to the kit store without registering them
     * with the JEditorPane.
     */
    protected void addKitToStore(String contentType, EditorKit kit) {
        // Settings can then target this kit class, but JEditorPane does not use it for the type.
        fKitStore.addKit(contentType, kit.getClass());
    }


    /**
     * Enable or disable drag and drop of text.
     * <p>
     * If the caret is not an <code>MWCaret</code>, drag and drop is
     * left disabled.
     *
     * @param enabled true to enable text drag and drop.
     */
    public void setTextDragAndDropEnabled(boolean enabled) {
        // For a caret other than MWCaret the flag is forced to false. The kit-change listener then
        // keeps applying false.
        fDragAndDropEnabled = enabled;
        if (getCaret() instanceof MWCaret) {
            ((MWCaret)getCaret()).setTextDragAndDropEnabled(enabled);
        } else
            fDragAndDropEnabled = false;
    }


    /**
     * Returns the popup menu that is activated by a right-click.
     */
    public MJPopupMenu getContextMenu() {
        return fContextMenu;
    }

    /*
     * Methods to support Autoscroll
     */
    public java.awt.Insets getAutoscrollInsets() {
        return fAutoscroller.getAutoscrollInsets();
    }

    public void autoscroll(java.awt.Point p) {
        fAutoscroller.autoscroll(p);
    }

/*-----------------------------------------------------------------------------------
	Methods in this class specific to the STP
-----------------------------------------------------------------------------------*/

private static void handleUnsupportedEncodingException(String encoding) {
    final String msgPattern = SyntaxTextPaneUtilities.intlString("error.UnsupportedEncoding");
    final String encodingString = "'" + encoding + "'";
    final String msg = MessageFormat.format(msgPattern, encodingString);
    System.err.println(msg);
}

    /**
     * Get the scrollable unit increment.
     * @return the scrollable unit increment
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation, int direction) {

        // Both directions scroll by one line height, and the direction argument is ignored.
        switch(orientation) {

        case SwingConstants.VERTICAL:
            return getLineHeight();

        case SwingConstants.HORIZONTAL:
            return getLineHeight();

        default:
            // Only VERTICAL and HORIZONTAL are accepted.
            throw new IllegalArgumentException("Invalid orientation: " +
                                               orientation);
        }
    }

/*-----------------------------------------------------------------------------------
Editor Kit methods, local versions of the base class methods
-----------------------------------------------------------------------------------*/
    public void read(InputStream in, Object desc, String type) throws IOException {
        read(in, desc, type, null);
    }

    public void read(InputStream in, Object desc, String type, String encoding) throws IOException {
        // The content type is set before reading, so the kit for that type parses the text.
        setContentType(type);
        boolean readOk = false;

        if (encoding != null) {
            try {
                // InputStreamReader rejects an unknown encoding in its constructor, before any
                // byte is read. That is why the fallback below can still read the same stream from
                // the start.
                read(new InputStreamReader(in, encoding), desc);
                fEncoding = encoding;
                readOk = true;
            } catch (UnsupportedEncodingException e) {
                handleUnsupportedEncodingException(encoding);
            }
        }

        // After an unsupported encoding, or when no encoding is given, the platform default is
        // used. fEncoding is cleared so that write also uses it.
        if (!readOk) {
            // Use default encoding platform determines
            fEncoding = null;
            read(in, desc);
        }
    }

    public void read(File file) throws IOException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);

            // The content type comes from the file name, and the file name is also passed as the
            // stream description.
            String contentType = EditorLanguageUtils.getMimeTypeFromFilename(file.getName());

            String encoding = SyntaxTextPaneUtilities.getDefaultFileEncoding(file).name();

            read(inputStream, file.getName(), contentType, encoding);
        } finally {
            // The stream is closed whether reading succeeded or not. Errors while closing are
            // ignored.
            IOUtils.closeQuietly(inputStream);
        }
    }

    public void write(File file) throws IOException {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            write(stream);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // Errors while closing are only logged, so they do not hide an exception from
                // writing.
                Log.logException(e);
            }
        }
    }

    public void write(OutputStream out) throws IOException {
        try {
            Document doc = getDocument();
            boolean writeOk = false;

            // For XML the encoding declared in the document text wins over the one it was read
            // with.
            if (XMLLanguage.INSTANCE.getMimeType().equals(getContentType())) {
                Reader reader = new DocumentReader(doc);
                String encoding = XMLUtils.getEncoding(reader);

                // Generate an output writer to preserve the file's encoding when writing.
                if (encoding != null) {
                    try {
                        Writer writer = new OutputStreamWriter(out, encoding);
                        getUI().getEditorKit(this).write(writer, doc, 0, doc.getLength());
                        writeOk = true;
                    } catch (UnsupportedEncodingException e) {
                        // An unsupported declared encoding is reported, and then the remembered
                        // encoding or the platform default is used.
                        handleUnsupportedEncodingException(encoding);
                    }
                }
            }

            // Order of fallback: the encoding the text was read with, then the platform default
            // when that is null.
            if (!writeOk) {
                // We're not sure about the encoding - use what we remember it as instead.
                // If none, default platform encoding results.
                if (getEncoding() != null) {
                    getUI().getEditorKit(this).write(new OutputStreamWriter(out, getEncoding()),
                                                     doc, 0, doc.getLength());
                } else {
                    getUI().getEditorKit(this).write(out, doc, 0, doc.getLength());
                }
            }
        } catch (BadLocationException ble) {
            // A bad document range during writing is reported as IOException.
            throw new IOException(ble.getMessage());
        }
    }

    private String getEncoding() {
        return fEncoding;
    }

    /**
     * Returns the component to display for the given pane: the editor UI's
     * extended component, or a scroll pane around the pane if its UI is not
     * a BaseTextUI.
     */
    public static JComponent getDisplayComponent(SyntaxTextPaneBase pane) {
        // For a non-BaseTextUI a new scroll pane is made on every call, so the pane is moved into
        // the newest one.
        return pane.getUI() instanceof BaseTextUI ? Utilities.getEditorUI(pane).getExtComponent()
                                                  : new JScrollPane(pane);
    }

//-----------------------------------------------------------------------------------
// A few inner classes
//-----------------------------------------------------------------------------------
    // Internal class used to structure the association between an editor kit
    // class and its content type.
    private static class EditorKitInfo {
        /**
         * The key is the content type the class was registered under.
         */
        private Object fKey = null;
        private Class fKitClass = null;

        private EditorKitInfo(Object key, Class kitclass) {
            fKey = key;
            fKitClass = kitclass;
        }

        public Object getType() {
            return fKey;
        }

        public Class getKitClass() {

            return fKitClass;
        }

        public String getClassname() {
            return fKitClass.getName();
        }
        public ClassLoader getClassloader() {

            return fKitClass.getClassLoader();
        }
    }

    // Simple hashtable used store the editor kits
    private static class KitStore {
        /** Table of editor kit infos (mime type --> EditorKitInfo). */
        private Map<String, EditorKitInfo> fEditorKitTable = new Hashtable<String, EditorKitInfo>();

        /**
         * The store is a Hashtable, so a null content type throws NullPointerException here and in
         * getKit and addKit.
         */
        private boolean hasKit(String contentType) {
            return(fEditorKitTable.containsKey(contentType));
        }

        private EditorKitInfo getKit(String contentType) {
            return(fEditorKitTable.get(contentType));
        }

        private boolean registeredKit(Class kitclass) {
            for (EditorKitInfo elem : getElements()) {
                if (kitclass ==  elem.getKitClass()) {
                    return true;
                }
            }

            return false;
        }

        /** Adds (or replaces) a kit in the hashtable.
         * @param kitClass The kit class (must not be null).
         * @param contentType The MIME type the kit handles (must not be null).
         */
        private void addKit(String contentType, Class kitClass) {
            fEditorKitTable.put(contentType, new EditorKitInfo(contentType, kitClass));

            // Each added kit class is also registered with the preference manager for code folding
            // under the same content type.
            STPPrefsManager.getInstance().registerCodeFoldExtKitClass(contentType, kitClass);
        }

        private Collection<EditorKitInfo> getElements() {
            // This is a live view of the table; entries added later show up in it.
            return fEditorKitTable.values();
        }
    }


    /**
     * Sets the spaces per indent.
     *
     * @param spaces
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setSpacesPerIndent(int spaces, boolean oneFlag) {
        setValue(oneFlag, "indent-shift-width", spaces);
    }

    /**
     * Sets the spaces per tab.
     *
     * @param spaces
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setSpacesPerTab(int spaces, boolean oneFlag) {
        // Both the displayed tab width and the spaces inserted for a tab are set to the same
        // value.
        setValue(oneFlag, "tab-size", spaces);
        setValue(oneFlag, "spaces-per-tab", spaces);
    }

    /**
     * Sets whether tabs should be inserted using spaces or tabs.
     *
     * @param useSpaces
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setTabUsingSpaces(boolean useSpaces, boolean oneFlag) {
        setValue(oneFlag, "expand-tabs", Boolean.valueOf(useSpaces));
    }


//------------------------------------------------------------------------------------
// Simple methods performed on the document.

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPBaseInterface#getCharAt(int)
     */
    public char getCharAt(int pos) throws BadLocationException {
        BaseDocument doc = (BaseDocument) (getDocument());
        // A position at or past the document end throws BadLocationException.
        char[] items = doc.getChars(pos, 1);
        return items[0];
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPBaseInterface#getChars(int, int)
     */
    public char[] getChars(int pos, int len) throws BadLocationException {
        return ((BaseDocument) (getDocument())).getChars(pos, len);
    }

    public void delete(int startPos, int endPos) throws BadLocationException {
        // The end is exclusive: delete(4, 7) removes the three characters at 4, 5 and 6.
        getDocument().remove(startPos, endPos - startPos);
    }

    /**
     * Every startBlockEdit needs a matching endBlockEdit, best in a finally block, or the document
     * stays locked.
     */
    public void startBlockEdit() {
        ((BaseDocument) getDocument()).atomicLock();
    }

    public void endBlockEdit() {
        ((BaseDocument) getDocument()).atomicUnlock();
    }

    public int getTotalWidthInChars(int start, int end) throws BadLocationException {
        if (getLineFromPos(start) != getLineFromPos(end)) {
            throw new IllegalArgumentException("Arguments to getTotalWidthInChars must be on the same line.");
        }
        // Columns are visual, so tabs count at their expanded width. At tab size 4, from the line
        // start to just after one tab gives 4.
        return getColFromPos(end) - getColFromPos(start);
    }

    /** Returns the position immediately after the final character of the line.
     *  This will indicate the offset of the newline, if it exists. */

    public int getLineEnd(int line) throws BadLocationException {
        // The end includes the line terminator. In "ab\ncd", line 0 ends at 3, which is the start
        // of line 1, and the last line ends at 5, the document length.
        if (line < getNumLines() - 1) {
            return getLineStart(line + 1);
        } else {
            return getLength(); // last line
        }
    } // getLineEnd

    public int getLineEndNoEOL(int line) throws BadLocationException {
        /*
         * Returns offset of end of line, not including the end of
         * line marker.
         */

        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            // The row end excludes the terminator. In "ab\ncd", line 0 gives 2.
            int startStartPos = getLineStart(line);
            return Utilities.getRowEnd(doc, startStartPos);
        } finally {
            doc.readUnlock();
        }
    } // getLineEndNoEOL

    public int getLineLength(int line) throws BadLocationException {
        return (getLineEnd(line) - getLineStart(line));
    }


    public int getLineLengthNoEOL(int line) throws BadLocationException {
        /*
         * Returns length of line, not including the end of
         * line marker, if present.
         */
        return (getLineEndNoEOL(line) - getLineStart(line));
    } // getLineLengthNoEOL


    public int getLineStart(int line) throws BadLocationException {
        /*
         * Returns offset of where a line starts. The first
         * line is line 0.
         */

        BaseDocument doc = (BaseDocument) getDocument();
        int pos = 0;
        doc.readLock();
        try {
           pos = Utilities.getRowStartFromLineOffset(doc, line);
        } finally {
           doc.readUnlock();
        }

        // A line number past the last line gives -1, which becomes a BadLocationException with the
        // line number as its offset.
        if (pos == -1) {
            throw new javax.swing.text.BadLocationException("Invalid line number", line);
        }
        return pos;
    } // getLineStart

    /**
     * This method will return the offset of the first non-whitespace character
     * in the given line.
     */
    public int getFirstNonWhitespace(int line) throws BadLocationException {
        BaseDocument doc = (BaseDocument) getDocument();
        // The search is limited to this line, from its start to its end including the terminator.
        return Utilities.getFirstNonWhiteFwd(doc, getLineStart(line), getLineEnd(line));
    }


    public String getLineText(int line) throws BadLocationException {
        return getDocument().getText(getLineStart(line), getLineLength(line));
    }

    public String getLineTextNoEOL(int line) throws BadLocationException {
        return getDocument().getText(getLineStart(line), getLineLengthNoEOL(line));
    }



    public int getNumLines() {
        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            return Utilities.getRowCount(doc);
        } finally {
            doc.readUnlock();
        }
    }

    public String getTextStartEnd(int startPos, int endPos) throws BadLocationException {
        // The arguments may come in either order: (7, 3) and (3, 7) both return the text at 3..6.
        int smallPos = Math.min(startPos, endPos);
        int bigPos = Math.max(startPos, endPos);


        return getDocument().getText(smallPos, bigPos - smallPos);
    }

    /**
    * Returns the boundaries of the blocks of the given token types between
    * the two positions, as computed by the document's syntax support.
    *
    * @param startPos The starting position of the text where the tokens
    * will be looked for.
    * @param endPos The ending position of the text where the tokens will be
    * looked for.
    * @param tokenIDs The token types to look for.
    * @return Array of ints that are the locations of the boundaries of the
    * token blocks.
    * @exception BadLocationException if the position values of startPos
    * or endPos are invalid.
    */
    public int[] getTokenLocations(int startPos, int endPos, TokenID[] tokenIDs) throws BadLocationException {
        return((BaseDocument) getDocument()).getSyntaxSupport().getTokenBlocks(startPos, endPos, tokenIDs);
    }

     public void insert(int pos, String str) throws BadLocationException {
         getDocument().insertString(pos, str, null);
    }

     public void insert(int pos, char ch) throws BadLocationException  {
         String str = String.valueOf(ch);
         insert(pos, str);
    }

	public void replace(int startPos, int endPos, String s) throws BadLocationException {
		// Removal and insertion happen under one atomic lock, and the new text goes in at
		// startPos.
		startBlockEdit();
		try {
			delete(startPos, endPos);
			insert(startPos, s);
		}
        finally {
			endBlockEdit();
        }
    }

    public int getLength() {
        return getDocument().getLength();
    }

//------------------------------------------------------------------------------------
// Methods related to positions

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPBaseInterface#getLineFromPos(int)
     */
    public int getLineFromPos(int pos) throws BadLocationException {
        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            // A read lock keeps the line structure from changing during the lookup. The other
            // position helpers do the same.
            return Utilities.getLineOffset(doc, pos);
        } finally {
            doc.readUnlock();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.text.STPBaseInterface#getColFromPos(int)
     */
    public int getColFromPos(int pos) throws BadLocationException {
        BaseDocument doc = (BaseDocument) getDocument();
        doc.readLock();
        try {
            return Utilities.getVisualColumn(doc, pos);
        } finally {
            doc.readUnlock();
        }    }

    public int getLineFromY(int y) throws BadLocationException {
        // Only valid for a BaseTextUI.
        return getLineFromPos(((BaseTextUI) getUI()).getPosFromY(y));
    }

    public int getPosFromPoint(java.awt.Point point) throws BadLocationException {
	    return getUI().viewToModel(this,point);
    }

    public Point getPointFromPos(int pos) throws BadLocationException {
	    return getUI().modelToView(this, pos).getLocation();
    }

	public int getWordStartFromPos(int pos) throws BadLocationException {
		return Utilities.getWordStart(this,pos);
    }

	public int getWordEndFromPos(int pos) throws BadLocationException {
		return Utilities.getWordEnd(this, pos);
    }

    /**
     * Gets the height of a line in pixels.
     *
     * @return the line height
     * @see #getLineAscent
     */

    public int getLineHeight() {
		return Utilities.getEditorUI(this).getLineHeight();
    }
    /**
     * Gets the ascent of a line in pixels.
     *
     * @return the line ascent
     * @see #getLineHeight
     */
	public int getLineAscent() {
		return Utilities.getEditorUI(this).getLineAscent();
    }

// -------------------------------------------------------------------------------------
// Methods related to selection
    public int getSelectionMark() {
        return getCaret().getMark();
    }

    public int getSelectionDot() {
        return getCaret().getDot();
    }

    public boolean isSelectionEmpty() {
        return getSelectionMark() == getSelectionDot();
    }

//-------------------------------------------------------------------------------------
// Methods related to placement of other widgets

    /*
     * Attaches a panel to the left side of the editor.
     */
    public void setLeftPanel(JPanel panel) {
		((MWEditorUI) (Utilities.getEditorUI(this))).setLeftPanel(panel);

    }

    public Color getLineNumberBackgroundColor() {
       Coloring co = (Coloring)Utilities.getEditorUI(this).getColoringMap().get("line-number");
       Coloring dco = Utilities.getEditorUI(this).getDefaultColoring();
       // When the line-number coloring has no color of its own, the default coloring's color is
       // used.
       if (co.getBackColor() != null) // use line number's background color
          return co.getBackColor();
       else // use default background color
          return dco.getBackColor();
    }

    public Color getLineNumberForeColor() {
       Coloring co = (Coloring)Utilities.getEditorUI(this).getColoringMap().get("line-number");
       Coloring dco = Utilities.getEditorUI(this).getDefaultColoring();
       if (co.getForeColor() != null) // use line number's foreground color
          return co.getForeColor();
       else // use default foreground color
          return dco.getForeColor();
    }

//---------------------------------------------------------------------------------------------
// Methods related to new line terminator support
    public int getTerminatorLength( int line ) throws BadLocationException {
        // Gives 1 for lines ending in a newline and 0 for a last line without one. In "ab\ncd",
        // line 0 gives 3 - 2 = 1.
        return getLineLength(line)-getLineLengthNoEOL(line);
    }

    public String getTerminator() {
        // Always a newline, whatever terminator the file had, which matches how Swing documents
        // store line ends.
        return "\n";
    }

//---------------------------------------------------------------------------------------------
// Cleanup
    public void cleanup() {
        if (fContextMenu != null) {
            // The menu is disposed and emptied, and the field is cleared, so the pane holds no
            // menu afterwards.
            fContextMenu.dispose();
            fContextMenu.removeAll();
        }
        fContextMenu = null;

        getActionMap().clear();
        EditorUI eui = org.netbeans.editor.Utilities.getEditorUI(this);
        if (eui != null && eui instanceof MWEditorUI) {
            ((MWEditorUI)eui).cleanup();
        }

        Document doc = getDocument();
        // This removes the input method handler that getInputMethodRequests added to the document.
        if (doc != null && inputMethodRequestsHandler != null) {
            doc.removeDocumentListener((DocumentListener)inputMethodRequestsHandler);
        }

        JumpList.removeEntries(this);
        cleanUpViewHierarchyModificationComponents();
        // The fold actions are detached from their parents, so those parents keep no reference
        // through them.
        clearParentAction(fCollapseAllFoldsAction);
        clearParentAction(fCollapseFoldAction);
        clearParentAction(fExpandFoldAction);
        clearParentAction(fExpandAllFoldsAction);
    }

    private static void clearParentAction(final MJAbstractAction action) {
        if (action != null && action instanceof ChildAction) {
            ((ChildAction)action).setParent(null);
        }
    }


    /**
     * Ends an incremental search.
     */
    public void endIncSearch() {
        // Clearing the flag lets processKeyEvent go back to normal key handling.
        fIsIncSearch = false;

        removeKeyListener(fIncSearch);
        removeFocusListener(fIncSearch);
        removeMouseListener(fIncSearch);
    }
    /**
     * Initiates incremental search
     *
     * @param forward Boolean indicatin if forward or reverse search.
     */
    public void startIncSearch(boolean forward) {
// call only if we have an observer
        if (fIncSearchObserver != null) {
            // Nothing starts without an observer. Search objects are created on first use.
            fIsIncSearch = true;
            if (fIncSearch == null) {
                fIncSearchImpl = new STPIncSearch(this);
                fIncSearch = new IncSearch(fIncSearchImpl, true);
            }

            fIncSearchImpl.startingIncSearch();
            fIncSearch.initIncSearch(forward);
            // The search listens to keys, focus and the mouse, so a click or focus loss can end
            // it. endIncSearch removes all three.
            addKeyListener(fIncSearch);
// Add focus and mouse listener so that the search can be stopped gracefully.
            addFocusListener(fIncSearch);
            addMouseListener(fIncSearch);
        }
    }
    /**
     * Sets the single observable of this pane.
     * @param observer The Incremental Search observer that listens for
     * search successes, failures, and interruptions.
     * @see com.mathworks.widgets.incSearch.IncSearch
     */
    public void addIncSearchObserver(Observer observer) {
        // The field holds only the latest observer, and removeIncSearchObserver matches against
        // it.
        fIncSearchObserver = observer;
        if (fIncSearch == null) {
            fIncSearchImpl = new STPIncSearch(this);
            fIncSearch = new IncSearch(fIncSearchImpl, true);
        }
        fIncSearch.addObserver(fIncSearchObserver);
    }

// Pass in the observer
    public void removeIncSearchObserver(Observer observer) {
        // Only the current observer is removed. An active search is ended, and the search objects
        // are dropped so the next start creates new ones.
        if ((fIncSearch != null) && (fIncSearchObserver == observer)) {
            fIncSearch.removeObserver(observer);
            if (fIsIncSearch) {
                fIncSearch.searchDone(false);
            }
            fIncSearchObserver = null;
            fIncSearch = null;
        }
    }

    /**  Interposes key processing to pass keys to an incremental search
     *  and to post key listeners.
     */

    protected void processKeyEvent(KeyEvent e) {
        // The listener snapshot is taken once, so listeners added while this event is being
        // handled are not given it.
        EventListener[] eList = (EventListener[])getListeners(KeyListener.class);

        for (final EventListener anEList : eList) {
            // Incremental search receives keyPressed for pressed keys without AltGraph and for
            // typed keys with AltGraph. Characters made with AltGraph arrive only as typed events.
            if (anEList instanceof IncSearch) {
                // Key pressed without AltGraph, or key typed with AltGraph
                if (((e.getID() == KeyEvent.KEY_PRESSED) && (!e.isAltGraphDown()))
                    || ((e.getID() == KeyEvent.KEY_TYPED) && (e.isAltGraphDown()))){
                    ((KeyListener)anEList).keyPressed(e);
                }
            }
        }

        // During an incremental search the normal key handling is skipped completely, so no key
        // edits the document.
        if (!fIsIncSearch) {
            super.processKeyEvent(e);

            // Post listeners run after the normal handling has finished. They get typed and
            // pressed events only, never released ones.
            for (EventListener anEList : eList) {
                if (anEList instanceof PostKeyListener) {
                    if (e.getID() == KeyEvent.KEY_TYPED) {
                        ((PostKeyListener)anEList).postKeyTyped(e);
                    } else if (e.getID() == KeyEvent.KEY_PRESSED) {
                        ((PostKeyListener)anEList).postKeyPressed(e);
                    }
                }
            }

        }
    }

//----- Begin methods used by IDE ----------------

    /**
     * Returns the minimum line associated with the DocumentEvent.
     *
     * @return minimum line of event in document
     */
    public int getMinLineFromDocEvent(DocumentEvent e) {
        BaseDocumentEvent bde = (BaseDocumentEvent)e;
        return bde.getLine();
    }

    /**
     * Returns the maximum line associated with the DocumentEvent.
     *
     * @return maximum line of event in document
     */
    public int getMaxLineFromDocEvent(DocumentEvent e) {
        BaseDocumentEvent bde = (BaseDocumentEvent)e;
        int minLine = getMinLineFromDocEvent(e);
        // Maximum line is the first line plus the number of line feeds. Inserting "a\nb\n" at line
        // 5 gives 5..7.
        return minLine + bde.getLFCount();
    }

    /**
     * Sets whether line numbers will be visible.
     *
     * @param lines
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setShowLineNumbers(boolean lines, boolean oneFlag) {
        setValue(oneFlag, "line-number-visible", Boolean.valueOf(lines));
        // The glyph gutter follows the line number setting for all annotation types.
        AnnotationTypes.getTypes().setShowGlyphGutter(lines);
    }

    /**
     * Sets whether right margin will show
     *
     * @param show
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setShowRightMargin(boolean show, boolean oneFlag) {
        setValue(oneFlag, "text-limit-line-visible", Boolean.valueOf(show));
    }

    /**
     * Set the color of the right margin.
     *
     * @param color
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setRightMarginColor(Color color, boolean oneFlag) {
        setValue(oneFlag, "text-limit-line-color", color);
    }

    /**
     * Sets the width of the right margin (in characters)
     *
     * @param width Width in characters
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setRightMarginWidth(int width, boolean oneFlag) {
        setValue(oneFlag, "text-limit-width", Integer.valueOf(width));
    }

    /**
     * Turns on and off the highlighting of the current caret row.
     *
     * @param highlight
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setHighlightCaretRow(boolean highlight, boolean oneFlag) {
        setValue(oneFlag, "highlight-caret-row", Boolean.valueOf(highlight));
    }

    /**
     * Returns whether the editor is in insert mode versus overwrite mode.
     *
     * @return true if insert mode
     */
    public boolean isInsertMode() {
        Boolean val = (Boolean)Utilities.getEditorUI(SyntaxTextPaneBase.this).getProperty("overwriteMode");
        // An unset overwrite property counts as insert mode.
        return (val == null || !val.booleanValue());
    }

    /**
     * Adds a property change listener for the overwrite property.
     */
    public void addOverwriteListener(PropertyChangeListener listener) {
        Utilities.getEditorUI(this).addPropertyChangeListener("overwriteMode", listener);
    }

    /**
     * Removes a property change listener for the overwrite property.
     */
    public void removeOverwriteListener(PropertyChangeListener listener) {
        Utilities.getEditorUI(this).removePropertyChangeListener("overwriteMode", listener);
    }

    /**
     * Set the status bar.
     *
     * @param sb MJStatusBar to be embedded in our status bar
     */
    public void setClientStatusBar(MJStatusBar sb) {
        ((MWStatusBar)Utilities.getEditorUI(this).getStatusBar()).setClientStatusBar(sb);
    }

    /**
     * Set the position of the cursor in the window as a percentage.
     *
     * @param percent
     */
    public void setCursorPercentFromTop(int percent) {
        Utilities.getEditorUI(this).adjustWindow(percent);
    }

    /**
     * Get the position of the cursor in the window as a percentage.
     *
     * @return the percentage from the top, or 0 if the caret position is invalid
     */

    public int getCursorPercentFromTop() {
        try {
            final Rectangle extent = Utilities.getEditorUI(this).getExtentBounds();
            // The caret's distance below the top of the visible area, scaled by 100. With view top
            // 200, height 400 and caret y 300, the result is 100 * 100 / 400 = 25.
            final double percent = (getPointFromPos(getSelectionDot()).getY() - extent.y) * 100;
            return (int)percent / extent.height;
        } catch (BadLocationException ex) {
            return 0;
        }
    }

   /**
    * Selects from startPos (dot) to endPos (moved dot). For a BaseCaret, the window
    * is centered on the selection afterwards if the end position was not already
    * visible.
    *
    * @param startPos start position of the new caret
    * @param endPos end position of the new selection
    */
    public void selectAndCenterIfNotVisible(final int startPos, final int endPos) {
        if (getCaret() instanceof BaseCaret) {
             final int start = startPos;
             final int end = endPos;
             // Whether to scroll is decided from where end is before the caret moves. If end is
             // already visible, the view stays.
             boolean doScroll = true;
             try {
                 Rectangle endRect = modelToView(end);
                 if (endRect != null) {
                     Rectangle extent = getExtentBounds();
                     if (extent != null && extent.contains(endRect)) {
                         doScroll = false;
                     }
                 }
             } catch (BadLocationException e) {
                 Log.logException(e);
             }
             getCaret().setDot(start);
             getCaret().moveDot(end);
             final boolean scroll = doScroll;
             // Runs after pending events. It selects start..end again whenever the dot differs
             // from start. It then centers the caret at 50 percent only if scrolling was needed
             // and the component has a non-zero size.
             SwingUtilities.invokeLater(
				 new Runnable() {
                     public void run() {
                         JTextComponent jtc = getActiveTextComponent();
                         if (jtc != null) {
                             Caret caret = getCaret();
                             if (caret != null && caret instanceof BaseCaret && caret.getDot() != start) {
                                 caret.setDot(start);
                                 caret.moveDot(end);
                             }
                             // case of zero width or height - nothing to scroll
                             Rectangle vis = jtc.getBounds();
                             if ((vis != null) && ((vis.width > 0) && (vis.height > 0)) && scroll) {
                                 Utilities.getEditorUI(jtc).adjustWindow(50);
                             }
                         }

                     }
                   }
			  );
        } else {
            getCaret().setDot(startPos);
            getCaret().moveDot(endPos);
        }

        // Both branches add a jump list entry for the new location.
        JumpList.checkAddEntry(this);
    }


    /**
     * Selects the text between startPos and endPos and adds a jump list entry.
     *
     * @param startPos start position of the new caret
     * @param endPos end position of the new selection
     */
    public void select(int startPos, int endPos) {
        super.select(startPos, endPos);
        JumpList.checkAddEntry(this);
    }


    /* Keeps the cursor away from the top or bottom edge of the view: if the cursor
       is within percentFromEdge percent of the checked edge, the window is adjusted
       so the cursor ends up percentFromEdge percent from the opposite edge. */
    public void blockScroll(final boolean bottom, final int percentFromEdge) {
        if (!bottom) {
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run() {
                                               // With percentFromEdge 10, a caret at 8 percent from
                                               // the top is moved to 90 percent.
                                               if (getCursorPercentFromTop() <= percentFromEdge) {
                                                   setCursorPercentFromTop(100 - percentFromEdge);
											   }
                                           }
                                       }
                                      );
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                                           public void run() {
                                               // With percentFromEdge 10, a caret at 92 percent
                                               // from the top is moved to 10 percent.
                                               if (getCursorPercentFromTop() >= (100 - percentFromEdge)) {
                                                   setCursorPercentFromTop(percentFromEdge);
											   }
                                           }
                                       }
                                      );
		}
    }

    /**
     * Returns the bounding rectangle.
     *
     * @return Bounding rectangle.
     */
    public Rectangle getExtentBounds() {
		return Utilities.getEditorUI(this).getExtentBounds();
    }

    public Rectangle getExtentBounds(Rectangle a) {
		return Utilities.getEditorUI(this).getExtentBounds(a);
    }

    public void enableDelimiterMatchForTyping(boolean on, boolean oneFlag) {
         setValue(oneFlag, "mw-highlight-match-brace", Boolean.valueOf(on));
    }

    public void enableDelimiterMatchForArrows(boolean on, boolean oneFlag) {
         setValue(oneFlag, "mw-highlight-match-brace-on-arrow", Boolean.valueOf(on));
    }

    public void setDelimiterMatchOptionsForTyping(int matchType, int mismatchType, boolean oneFlag) {
        // Both values are checked before either setting is written, so a rejected call changes
        // nothing.
        if ((matchType == 3) || (matchType == 1) || (matchType == 2))  {
            if ((mismatchType == 4) || (mismatchType == 5) || (mismatchType == 6)) {
                setValue(oneFlag, "mw-bracematch-key", Integer.valueOf(matchType));
                setValue(oneFlag, "mw-bracemismatch-key", Integer.valueOf(mismatchType));
            } else {
                throw new IllegalArgumentException("Unsupported mismatchType argument specified to "+
                                                   "setDelimiterMatchingTypingOptions.");
            }
        } else {
            throw new IllegalArgumentException("Unsupported matchType argument specified to "+
                                               "setDelimiterMatchingTypingOptions.");
        }
    }

    public void setDelimiterMatchOptionsForArrows(int matchType, int mismatchType, boolean oneFlag) {
        // For arrows only match types 1 and 2 are accepted; mismatch types are 4, 5 or 6 as for
        // typing.
        if ((matchType == 2) || (matchType == 1)) {
            if ((mismatchType == 4) || (mismatchType == 5) || (mismatchType == 6)) {
                setValue(oneFlag, "mw-bracematch-arrow", Integer.valueOf(matchType));
                setValue(oneFlag, "mw-bracemismatch-arrow", Integer.valueOf(mismatchType));
            } else {
                throw new IllegalArgumentException("Unsupported mismatchType argument specified to "+
                                                   "setDelimiterMatchingArrowsOptions.");
            }
        } else {
            throw new IllegalArgumentException("Unsupported matchType argument specified to "+
                                               "setDelimiterMatchingArrowsOptions.");
        }
    }


    public void setEmacsStyleTabEnabled(boolean newTabAction, boolean oneFlag) {
        setValue(oneFlag, "emacs-smart-tab", Boolean.valueOf(newTabAction));
    }

    /**
     * Sets the font of the component.
     *
     * @param font Font to be used.
     */
    public final void setFont(Font font) {
        super.setFont(font);
    }

    /**
     * Sets the default font to be used.
     *
     * @param font Font to be used.
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setFont(final Font font, final boolean oneFlag) {
        // Starts from the current kit's default coloring, or from the text coloring preference
        // when the kit has none, and changes only its font.
        Coloring defcl= SettingsUtil.getColoring(getEditorKit().getClass(), "default", false);
        if (defcl == null) {
            defcl = EditorPrefsAccessor.getTextColoring();
        }
        setColoring(oneFlag, "default", Coloring.changeFont(defcl, font));
    }

    public void setSyntaxColor(EditorSyntaxHighlighting syntax, SyntaxHighlightingColor syntCol, Color color) {
        // Only a registered current kit class can be given syntax colors, and only that class is
        // changed.
        if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
            throw new IllegalArgumentException("Unregistered EditorKit: " + getEditorKit().getClass() + "; must call registerEditorKit() to modify settings");
        } else {
            STPPrefsManager.getInstance().setSyntaxColor(syntCol,
                                                         color,
                                                         this.getEditorKit().getClass(),
                                                         true,
                                                         syntax.getTokenContext());
        }
    }

    /**
     * Set the style of method highlighting to apply.
     *
     * @param style the MethodStyle to use (must not be null).
     */
    public void setJavaMethodType(MethodStyle style) {
        // Checked in order: a null style first, then an unregistered kit.
        if (style == null) {
            throw new IllegalArgumentException("'style' cannot be null");
        } else if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
            throw new IllegalArgumentException("Invalid EditorKit");
        }
        STPPrefsManager.getInstance().setJavaMethodType(style, this.getEditorKit().getClass());
    }

    /**
     * @return The style of method highlighting that is currently being applied.
     */
    public Coloring getJavaMethodStyle() {
        return STPPrefsManager.getInstance().getJavaMethodStyle(this.getEditorKit().getClass());
    }

    /**
     * Sets the default background color of the editor.
     *
     * @param color Bg color to be used.
     */
    public final void setBackground(Color color) {
        super.setBackground(color);
    }

    /**
     * Sets the foreground color of the component.
     *
     * @param color Foreground color to be used.
     */
    public final void setForeground(Color color) {
        super.setForeground(color);
    }

    public void setTextColor(Color color, boolean oneFlag) {
        Coloring textColoring = SettingsUtil.getColoring(getEditorKit().getClass(), "default", false);
        textColoring = Coloring.changeForeColor(textColoring, color);
        setColoring(oneFlag, "default", textColoring);
        // The caret colors in both modes follow the new text color.
        setValue(oneFlag, "caret-color-overwrite-mode", textColoring.getForeColor());
        setValue(oneFlag, "caret-color-insert-mode", textColoring.getForeColor());
    }

    public void setBackgroundColor(Color color, boolean oneFlag) {
        Coloring textColoring = SettingsUtil.getColoring(getEditorKit().getClass(), "default", false);
        textColoring = Coloring.changeBackColor(textColoring, color);
        setColoring(oneFlag, "default", textColoring);
    }

/**
 * Sets syntax highlighting enabled or disabled
 *
 * @param language The language whose highlighting is changed.
 * @param enabled true to enable syntax highlighting.
 */
    public void setSyntaxHighlightingEnabled(EditorLanguage language, boolean enabled) {
        // The current kit class must be registered, and the change applies to that class only.
        if (!fKitStore.registeredKit(this.getEditorKit().getClass())) {
            throw new IllegalArgumentException("Invalid EditorKit");
        }
        STPPrefsManager.getInstance().setSyntaxHighlightingEnabled(language, this.getEditorKit().getClass(), enabled);
    }

    /**
     * Enable or disable the context menu;
     *
     * @param contextMenu true to enable the context menu.
     * @param oneFlag true to change the setting for all registered kit classes;
     *                false to change it only for the current kit class.
     */
    public void setContextMenuEnabled(boolean contextMenu, boolean oneFlag) {
        setValue(oneFlag, "popup-menu-enabled", Boolean.valueOf(contextMenu));
    }

    /**
     * Creates the printable for the given range, widened to whole lines.
     *
     * @param startPos start of the range to print
     * @param endPos end of the range to print
     * @param f parent frame
     * @param job print job, or null when the native dialogs are used
     */
    private TextPrintable getTextPrintable(int startPos, int endPos, MJFrame f, DocPrintJob job) {
        // set extension-print to print line numbers
        SettingsAdapter.setValue(this, MWKit.class, "print-line-number-visible",
                                 EditorPrefsAccessor.isPrintLineNumbers());
        // set print block to the beginning or end of the line
        try {
            if (startPos != 0) {
                // The range is widened to whole lines, without the final terminator. In
                // "ab\ncd\nef", start 4 and end 4 become 3 and 5.
                startPos = getLineStart(getLineFromPos(startPos));
            }
            if (endPos != getLength()) {
                endPos = getLineEndNoEOL(getLineFromPos(endPos));
            }
        } catch (BadLocationException e) {
            // If the range cannot be mapped, the whole document is printed.
            startPos = 0;
            endPos = getLength();
        }

        final int start = startPos;
        final int end = endPos;
        final TextPrintable result;
        // A null job means the native dialog path, where the PrinterJob prints the printable
        // itself.
        if (job == null) {
            result = new TextPrintable(getDocument(), start, end, f);
        } else {
            result = new TextPrintable(getDocument(), start, end, f, job);
        }
        return result;
    }

    public void printDocument(final String title, final int startPos, final int endPos) {
        getDocument().putProperty("title", title);

        final PrintSettings settings = PrintSettings.getInstance();

        settings.setPrintOptions(EditorPrefsAccessor.getPrintOptions());
        settings.setWrap(EditorPrefsAccessor.isPrintWrapLines());
        settings.setHeaderFont(EditorPrefsAccessor.getPrintingHeaderFont());

        // The job name is the document title cut to 25 characters.
        final String jobname = FileUtils.truncatePathname(
            (String)getDocument().getProperty("title"), 25);
        final PrintRequestAttributeSet pras = settings.getLastPrintRequestAttributes(jobname);
        /* Must change the color attr based on user pref.
         */
        TextPrintPanel.addChromaticityToPrintAttributeSet(EditorPrefsAccessor.getPrintOptions(),
                                                          pras);

        // The pane stays read-only from the dialog until printing ends, so the text cannot change
        // while it is printed.
        setEditable(false);
        final PrinterJob job = settings.showPrintDialog(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                                                        MJFrame.getFrame(this), pras);

        if (job == null) {
            // A cancelled dialog makes the pane editable again at once.
            setEditable(true);
        } else {
            final MJFrame parentFrame = MJFrame.getFrame(this);
            // Printing runs on its own thread, so the event thread stays free.
            final Thread printThread = new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            if (PrintSettings.useNativeDialogs()) {
                                final TextPrintable printable =
                                    getTextPrintable(startPos, endPos, parentFrame, null);
                                job.setPrintable(printable);
                                job.print(pras);
                                printable.closeCancellationDialog();
                            } else {
                                // Without a print service or job nothing is printed, but the pane
                                // is still made editable again.
                                PrintService service = job.getPrintService();
                                if (service != null) {
                                    //paranoia
                                    final DocPrintJob dpj = service.createPrintJob();
                                    if (dpj != null) {
                                        TextPrintable printable =
                                            getTextPrintable(startPos, endPos, parentFrame, dpj);
                                        dpj.print(new SimpleDoc(printable,
                                                                DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                                                                new HashDocAttributeSet()),
                                                  pras);
                                    }
                                }
                            }
                        } catch (final PrintException e) {
                            PrintUtils.showPrintError(e, SyntaxTextPaneBase.this);
                        } catch (final PrinterException e) {
                            PrintUtils.showPrintError(e, SyntaxTextPaneBase.this);
                        } finally {
                            // The pane is made editable again on the event thread whether printing
                            // succeeded, failed or threw.
                            SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        SyntaxTextPaneBase.this.setEditable(true);
                                    }
                                });
                        }
                    }
                }
            );
            printThread.start();
        }
    }


/**
 * Interface for listeners that only want post-event Key processing (pressed/typed).
 */
    static public interface PostKeyListener extends KeyListener {
        /**
         * These are called after the pane has processed the key, and never while an incremental
         * search is active.
         */
        void postKeyTyped(KeyEvent e);
        void postKeyPressed(KeyEvent e);
    }

    /* --------------------------------------------------------------------------------
     *
     *
     * This code handles IME committed text and then the composed text
     *
     */

    private transient InputMethodRequests inputMethodRequestsHandler;

    /**
     * AttributedString containing the current composed text
     */
    private AttributedString        composedText;

    /**
     * The text of the composed text
     */
    private String                  composedTextContent;

    /**
     * The start of the currently active composed text
     */
    private Position                composedTextStart;

    /**
     * The start of the latest returned committed text
     */
    private Position                latestCommittedTextStart;

    /**
     * The length of the latest returned committed text
     */
    private int                     latestCommittedTextLength;

    /** The composed text caret */
    private ComposedTextCaret       composedTextCaret;

    /** The original caret */
    private transient Caret originalCaret;

    /** Whether we have checked the override key events flag */
    private boolean                 checkedInputOverride;

    /** Whether we need to override key typed events */
    private boolean                 needToSendKeyTypedEvent;

    /**
     * Returns the modifiers of the event currently being dispatched, or 0.
     */
    private static int getCurrentEventModifiers() {
        int modifiers = 0;
        // Outside an input or action event, for example when the input method calls in some other
        // way, the modifiers are 0.
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent)currentEvent).getModifiers();
        } else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent)currentEvent).getModifiers();
        }
        return modifiers;
    }

    protected void processInputMethodEvent(InputMethodEvent e) {
        if (!e.isConsumed()) {
            // Input method events on a read-only pane are left unconsumed and change nothing.
            if (!isEditable()) {
                return;
            }
            switch (e.getID()) {
            // Falls through on purpose: a text change also moves the composition caret.
            case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
                replaceInputMethodText(e);
                // fall through
            case InputMethodEvent.CARET_POSITION_CHANGED:
                setInputMethodCaretPosition(e);
                break;
            default:
                break;
            }
            e.consume();
        }
    }

    public InputMethodRequests getInputMethodRequests() {
        // The handler is created once and also listens to the document it finds at this point.
        // cleanup removes it from whatever document is current at that time.
        if (inputMethodRequestsHandler == null) {
            inputMethodRequestsHandler = new InputMethodRequestsHandler();
            Document doc = getDocument();
            if (doc != null) {
                doc.addDocumentListener((DocumentListener)inputMethodRequestsHandler);
            }
        }
        return inputMethodRequestsHandler;
    }

    public void addInputMethodListener(InputMethodListener l) {
        super.addInputMethodListener(l);
        if (l != null) {
            // Once any input method listener is added, committed text goes through keymap actions
            // instead of synthesized key events. This stays so even if the listener is removed
            // later.
            needToSendKeyTypedEvent = false;
            checkedInputOverride = true;
        }
    }

    /**
     * Serves up the composed text and various positions.
     *
     */
    private class InputMethodRequestsHandler implements InputMethodRequests,
                                                        DocumentListener {

    /**
     * Cancels the latest committed text - removes it from the document
     */
    public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
        Document doc = getDocument();

        // Too late, can't cancel
        if (doc == null ||
            latestCommittedTextStart == null ||
            latestCommittedTextLength == 0) {

            return null;
        }

        try {
            int start = latestCommittedTextStart.getOffset();
            String ret = doc.getText(start, latestCommittedTextLength);
            // This removal itself fires removeUpdate and clears the latest committed text, so a
            // given commit can be cancelled at most once.
            doc.remove(start, latestCommittedTextLength);

            return (new AttributedString(ret)).getIterator();
        } catch (BadLocationException e) {
            Log.logException(e);
        }

        return null;
    }

    /**
     * Map the location for the beginningIndex to location for endIndex into
     * the committed text.
     *
     * @param beginIndex The begin index on horizontal text.
     * @param endIndex The end index on the horizontal text.
     * @see java.awt.im.InputMethodRequests#getCommittedText
     */
    public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
        int composedStart = 0;
        int composedEnd = 0;

        if (composedTextExists()) {
            composedStart = composedTextStart.getOffset();
            composedEnd = composedStart + composedTextContent.length();
        }

        try {
            String ret;

            // Attempt to remove the composed text
            if (beginIndex < composedStart) {
                if (endIndex <= composedStart) {
                    ret = getText(beginIndex, endIndex - beginIndex);
                } else {
                    // This range straddles the composition, so the text is read in two parts that
                    // skip it. With composition 10..13, committed 5..12 reads document 5..10 plus
                    // 13..15, giving 7 characters.
                    int partialLen = composedStart - beginIndex;
                    ret = getText(beginIndex, partialLen) +
                        getText(composedEnd, endIndex - beginIndex - partialLen);
                }
            } else {
                // Indexes are in committed-text coordinates: document offsets with the composed
                // text cut out. At or after the composition start they shift past it. With
                // composed text at 10 of length 3, committed 12..15 reads document 15..18. Without
                // composed text the start and end are both 0 and the shift is 0.
                ret = getText(beginIndex + (composedEnd - composedStart), endIndex - beginIndex);
            }

            return (new AttributedString(ret)).getIterator();

        } catch (BadLocationException e) {
            // A bad range is reported as IllegalArgumentException; the BadLocationException is not
            // passed on.
            throw new IllegalArgumentException("Invalid range");
        }
    }

    /**
     * Returns the length of the document text without the composed text.
     * @see java.awt.im.InputMethodRequests#getCommittedTextLength
     */
    public int getCommittedTextLength() {
        Document doc  = getDocument();
        int ret = 0;

        if (doc != null) {
            ret = doc.getLength();

            if (composedTextContent != null) {
                // The composed text is in the document but is not committed, so its length is left
                // out. For example, a 50-character document with 3 composed characters gives 47.
                ret = ret - composedTextContent.length();
            }
        }

        return ret;
    }

    /**
     * Returns the caret offset within the committed text.
     *
     * @see java.awt.im.InputMethodRequests#getInsertPositionOffset
     */
    public int getInsertPositionOffset() {
        int composedStart = 0;
        int composedEnd = 0;

        if (composedTextExists()) {
            composedStart = composedTextStart.getOffset();
            composedEnd = composedStart + composedTextContent.length();
        }

        int caretAt = getCaretPosition();

        if (caretAt < composedStart) {
            return caretAt;
        }

        if (caretAt < composedEnd) {
            return composedStart;
        }

        // The caret offset is mapped into committed-text coordinates. With composition 10..13,
        // caret 8 gives 8, any caret inside the composition gives 10, and caret 20 gives 17.
        return caretAt - (composedEnd - composedStart);
    }

    /**
     * Maps the coordinate to a position in the composed text.
     *
     *
     * @return A TextHitInfo representing the converted inWindowCoords.
     * @see java.awt.im.InputMethodRequests#getLocationOffset
     */
    public TextHitInfo getLocationOffset(int x, int y) {
        if (composedText == null) {
            return null;
        }

        Point ownerLoc = getLocationOnScreen();

        // The input method supplies screen coordinates. Subtracting the pane's on-screen origin
        // turns them into component coordinates for viewToModel.
        ownerLoc.x = x - ownerLoc.x;
        ownerLoc.y = y - ownerLoc.y;

        int modelPosition = viewToModel(ownerLoc);

        int composedStart = composedTextStart.getOffset();

        // Both ends are inclusive, so the point just after the last composed character maps to
        // leading(length). Any other position gives null, meaning outside the composed text.
        if (modelPosition >= composedStart &&
            modelPosition <= composedStart + composedTextContent.length()) {
            return (TextHitInfo.leading(modelPosition -
                                        composedTextStart.getOffset()));
        }

        return null;
    }

    /**
     * Returns the on-screen rectangle of the caret position.
     * @param offset a TextHitInfo representing the logical position
     * relative to the composed text.
     * @return The on-screen location of the caret.
     *
     * @see java.awt.im.InputMethodRequests#getTextLocation
     */
    public Rectangle getTextLocation(TextHitInfo offset) {
        Rectangle rect = null;

        // getLocationOnScreen throws IllegalComponentStateException for a component that is not
        // showing, so an empty rectangle is returned instead.
        if (!isShowing()) {
            return new Rectangle();
        }

        try {
            // The rectangle is always the caret's, whatever offset is passed. A failure to map it
            // gives an empty rectangle, never null.
            rect = modelToView(getCaretPosition());

            if (rect != null) {
                Point ownerLoc = getLocationOnScreen();

                rect.translate(ownerLoc.x, ownerLoc.y);
            }
        } catch (BadLocationException e) {
            rect = null;
        }

        if (rect == null) {
            rect = new Rectangle();
        }

        return rect;
    }

    /**
     * Returns the selected text within the component.
     *
     * @return The AttributedCharacterIterator representing the selected text.
     * @see java.awt.im.InputMethodRequests#getSelectedText
     */
    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
        String ret = SyntaxTextPaneBase.this.getSelectedText();

        if (ret != null) {
            return new AttributedString(ret).getIterator();
        }

        return null;
    }

    /**
     * Any document change makes the latest committed text unreliable, so cancelLatestCommittedText
     * then returns null. This happens only once this handler is listening, which starts in
     * getInputMethodRequests.
     */
    public void changedUpdate(DocumentEvent e) {
        latestCommittedTextStart = null;
        latestCommittedTextLength = 0;
    }

    public void insertUpdate(DocumentEvent e) {
        latestCommittedTextStart = null;
        latestCommittedTextLength = 0;
    }

    public void removeUpdate(DocumentEvent e) {
        latestCommittedTextStart = null;
        latestCommittedTextLength = 0;
    }
    } // InputMethodRequestsHandler

    /**
     * Every text-changed event carries the whole composed text again. So the old composed text is
     * removed first, the committed characters are applied at the caret, and the rest is inserted
     * as the new composed text.
     */
    private void replaceInputMethodText(InputMethodEvent event) {
        int commitCount = event.getCommittedCharacterCount();
        AttributedCharacterIterator text = event.getText();
        Document doc = getDocument();

        // Delete the current composed text
        if (composedTextExists()) {
            // The previous composed text is deleted before anything else, so the committed text
            // lands where the composition began. A failed removal is ignored, but the composition
            // state is still cleared.
            try {
                doc.remove(composedTextStart.getOffset(), composedTextContent.length());
            } catch (BadLocationException ble) {
                // Can't do anything about it
            }

            composedTextStart = null;
            composedText = null;
            composedTextContent = null;
        }

        if (text != null) {
            // The committed characters come first in the iterator. After they are consumed, the
            // iterator index sits on the first composed character, which is what getIndex reads
            // further down.
            text.first();

            // Insert the committed text
            int startPos = 0;
            int endPos = 0;

            if (commitCount > 0) {
                // Comparing the dot before and after committing measures how much text the commit
                // actually inserted. If a key action inserted nothing, the two are equal and no
                // latest committed text is recorded.
                startPos = getCaret().getDot();

                // Without an input method listener, each committed character goes back through
                // processKeyEvent as a KEY_TYPED event. That way incremental search and post-key
                // listeners see it like typed input.
                if (shouldSynthensizeKeyEvents()) {
                    char aChar = text.current();

                    while (commitCount > 0) {
                        // The event has modifier 0 and VK_UNDEFINED, and it takes the time of the
                        // most recent event, so only the key character carries meaning.
                        KeyEvent evt = new KeyEvent(this, KeyEvent.KEY_TYPED,
                                                    EventQueue.getMostRecentEventTime(),
                                                    0,
                                                    KeyEvent.VK_UNDEFINED, aChar);

                        processKeyEvent(evt);

                        aChar = text.next();
                        commitCount--;
                    }
                } else {
                    StringBuffer buffer = new StringBuffer();
                    char aChar = text.current();

                    while (commitCount > 0) {
                        buffer.append(aChar);
                        aChar = text.next();
                        commitCount--;
                    }

                    // With an input method listener present, the committed text is run as one
                    // keymap action instead of as separate key events.
                    mapCommittedTextToAction(new String(buffer));
                }
                endPos = getCaret().getDot();
            }

            // Create the composed text
            int composedTextIndex = text.getIndex();

            // There is composed text only when characters remain after the committed ones, e.g. 5
            // characters with commitCount 2 leave 3 to compose.
            if (composedTextIndex < text.getEndIndex()) {
                createComposedString(composedTextIndex, text);

                SimpleAttributeSet attrs = new SimpleAttributeSet();
                attrs.addAttribute(StyleConstants.ComposedTextAttribute, composedText);
                // The document stays atomically locked for the whole composition and is unlocked
                // only when setInputMethodCaretPosition restores the original caret. The check
                // avoids taking the lock again on each further text-changed event.
                try {
                    // Insert the composed text
                    if (!((BaseDocument)getDocument()).isAtomicLock()) {
                        startBlockEdit();
                    }
                    // Any selection is replaced by the composed text rather than kept beside it.
                    replaceSelection(null);
                    doc.insertString(getCaret().getDot(), composedTextContent, attrs);
                    // The caret is expected to sit after the inserted composed text, so the dot
                    // minus its length gives its start. For example, 3 characters inserted at 10
                    // leave the dot at 13 and the start at 10. A Position keeps that start right
                    // when text before it changes.
                    composedTextStart = doc.createPosition(getCaret().getDot() -
                                                           composedTextContent.length());
                } catch (BadLocationException ble) {
                    // If insertion fails, all three composition fields are cleared together, so
                    // composedTextExists reports false and no caret swap follows.
                    composedTextStart = null;
                    composedText = null;
                    composedTextContent = null;
                }
            }

            // Update the latestCommitted stuff
            if (startPos != endPos) {
                // This is recorded only after both inserts. Each insert fires insertUpdate on the
                // request handler, which clears these fields, so recording earlier would be wiped
                // at once.
                try {
                    latestCommittedTextStart = doc.createPosition(startPos);
                    latestCommittedTextLength = endPos - startPos;
                } catch (BadLocationException ble) {
                    // Shouldn't happen
                    latestCommittedTextStart = null;
                    latestCommittedTextLength = 0;
                }
            } else {
                latestCommittedTextStart = null;
                latestCommittedTextLength = 0;
            }
        }
    }

    /**
     * Stores the text from the given index to the end of the iterator as the
     * composed text.
     */
    private void createComposedString(int composedIndex, AttributedCharacterIterator text) {
        StringBuffer buffer = new StringBuffer();
        for (char aChar = text.setIndex(composedIndex);
             aChar != AttributedCharacterIterator.DONE;
             aChar = text.next()) {
            buffer.append(aChar);
        }
        composedTextContent = new String(buffer);
        // The attributed copy keeps the input method's highlight attributes. The plain string is
        // what goes into the document.
        composedText = new AttributedString(text, composedIndex, text.getEndIndex());
    }

    /**
     * Performs the keymap action bound to the committed text, or the keymap's
     * default action.
     */
    private void mapCommittedTextToAction(String committedText) {
        Keymap binding = getKeymap();
        if (binding != null) {
            Action action = null;
            // Only single-character text is looked up as a typed keystroke. Longer text, or an
            // unbound character, goes to the keymap's default action.
            if (committedText.length() == 1) {
                action = binding.getAction(KeyStroke.getKeyStroke(committedText.charAt(0)));
            }
            if (action == null) {
                action = binding.getDefaultAction();
            }
            if (action != null) {
                // The action command is the committed text, and the modifiers are those of the
                // event being dispatched.
                action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, committedText,
                                                       EventQueue.getMostRecentEventTime(),
                                                       getCurrentEventModifiers()));
            }
        }
    }

    private void setInputMethodCaretPosition(InputMethodEvent event) {
        MWDrawLayerFactory.InputModeLayer uil = getInputModeLayer();

        // While composed text exists, the composition caret is installed and placed inside it.
        // Once the composition is gone, the original caret comes back and the atomic lock taken in
        // replaceInputMethodText is released.
        if (composedTextExists()) {
            int dot = composedTextStart.getOffset();

            // Ensure we have a composition caret installed
            if (!(getCaret() instanceof ComposedTextCaret)) {
                // The original caret is saved only when switching in. If the composition caret is
                // already installed it is not saved again, so it never replaces the original.
                if (composedTextCaret == null) {
                    composedTextCaret = new ComposedTextCaret();
                }

                originalCaret = getCaret();
                exchangeCaret(originalCaret, composedTextCaret);
            }

            TextHitInfo caretPos = event.getCaret();

            // Update the position of the dot
            if (caretPos != null) {
                // The dot is the composition start plus the input method's insertion index. For
                // example, start 10 and index 2 give dot 12.
                int pos = caretPos.getInsertionIndex();
                dot += pos;

                if (pos == 0) {
                    try {
                        Rectangle r = modelToView(dot);
                        Rectangle r2 = modelToView(composedTextStart.getOffset() +
                                                   composedTextContent.length());
                        Rectangle visRect = getBounds();
                        // At index 0 the view is scrolled toward the composition end, but by no
                        // more than the visible width. With r.x 100, the end at 400 and width 250,
                        // the rectangle moves to x 350.
                        r.x = r.x + Math.min(r2.x - r.x, visRect.width);
                        scrollRectToVisible(r);
                    } catch (BadLocationException ble) {}
                }
                // The event text is moved to the caret's character, so the highlight attribute and
                // run limit read next belong to that character.
                event.getText().setIndex(caretPos.getInsertionIndex());
            }

            // Update the selection
            InputMethodHighlight imh = (InputMethodHighlight)event.getText().getAttribute(TextAttribute.INPUT_METHOD_HIGHLIGHT);

            if (imh != null && imh.isSelected()) {
                // The end of the highlight run, plus the composition start, gives the selection
                // end. For example, start 10, caret index 1 and a selected run ending at 3 select
                // 11..13, with the dot left at 11.
                int selectEnd = event.getText().getRunLimit(TextAttribute.INPUT_METHOD_HIGHLIGHT) +
                    composedTextStart.getOffset();

                // A run end outside the composed text is ignored, and then only the dot is placed.
                if (selectEnd > dot && selectEnd <= composedTextStart.getOffset() +
                    composedTextContent.length()) {
                    getCaret().setDot(selectEnd);
                    getCaret().moveDot(dot);
                } else {
                    getCaret().setDot(dot);
                }
            } else {
                getCaret().setDot(dot);
            }

            // Update the InputModeLayer
            uil.setArea(composedTextStart.getOffset(),
                        composedTextContent.length());

            // The input mode layer is given the composed range above and turned on, so the
            // composition is drawn with its own highlighting.
            if (!uil.isEnabled()) {
                uil.setEnabled(true);
            }

            // Repaint
            try {
                Utilities.getEditorUI(this).repaintOffset(uil.getOffset());
            } catch (BadLocationException ble) {}
        } else if (getCaret() instanceof ComposedTextCaret) {
            // Restore the original caret
            int dot = getCaret().getDot();
            // The dot is read from the composition caret before the swap and set on the original
            // one after it, so the caret stays where composition ended. The endBlockEdit that
            // follows balances the lock taken when composed text was inserted.
            exchangeCaret(getCaret(), originalCaret);
            uil.setEnabled(false);
            getCaret().setDot(dot);

            // Unlock the document
            endBlockEdit();

            // Repaint
            try {
                Utilities.getEditorUI(this).repaintOffset(uil.getOffset() );
            } catch (BadLocationException ble) {}
        }
    }

/*---------------------------------------------------------------------------------
 *
 * Utility methods for switching carets during composition
 *
 *---------------------------------------------------------------------------------*/
    private void exchangeCaret(Caret oldC, Caret newC) {
        // The new caret takes the old one's blink rate, and it is visible only if the pane has
        // focus, so a swap during composition does not change how the caret looks.
        int blinkRate = oldC.getBlinkRate();

        setCaret(newC);
        getCaret().setBlinkRate(blinkRate);
        getCaret().setVisible(hasFocus());
    }

    /**
     * Returns whether committed text should be delivered as synthesized key typed
     * events; true unless an input method listener has been added.
     */
    private boolean shouldSynthensizeKeyEvents() {
        // The first call settles on synthesized key events unless addInputMethodListener has
        // already cleared that flag. After that the answer never changes.
        if (!checkedInputOverride) {
            checkedInputOverride = true;
            needToSendKeyTypedEvent = true;
        }

        return needToSendKeyTypedEvent;
    }

    /**
     * This can be true before the composition caret is installed. isComposing checks the caret
     * instead.
     */
    boolean composedTextExists() {
        return (composedTextStart != null);
    }

    public boolean isComposing() {
        return (getCaret() instanceof ComposedTextCaret);
    }

    /**
     * Always this pane; the deferred selection in selectAndCenterIfNotVisible relies on it.
     */
    public JTextComponent getActiveTextComponent() {
        return this;
    }

/*
 * Caret used while composed text is being edited. A mouse press or release
 * outside the composed text ends the composition and moves the caret there.
 */
    private class ComposedTextCaret extends MWCaret {
        public void mouseReleased(MouseEvent e) {
            if (positionCaret(e)) {
                super.mouseReleased(e);
            }
        }

        public void mousePressed(MouseEvent e) {
            if (positionCaret(e)) {
                super.mousePressed(e);
            }
        }

/*
 * If the click is outside the boundaries of the composed text, the
 * composition is ended and the caret's position is set.
 */
        protected boolean positionCaret(MouseEvent e) {
            SyntaxTextPaneBase me = (SyntaxTextPaneBase)component;
            int mark = me.viewToModel(new Point(e.getX(), e.getY()));
            int composedTextOffset =
                me.getComposedTextStart().getOffset();
            // A press or release outside the composed text, whose end counts as inside, ends the
            // composition.
            if (mark<composedTextOffset ||
                mark>composedTextOffset+composedTextContent.length()) {
                try {
                    Position newPos = me.getDocument().createPosition(mark);
                    // The click offset is kept as a Position, so it stays right after ending the
                    // composition removes the composed text. For example, a click at 20 after
                    // composed text at 10..13 becomes 17.
                    me.getInputContext().endComposition();

                    // Since the JTextComponent isn't notified of the change in
                    // composition until it is in the processInputMethodEvent
                    // method, it will reset the caret to the position over the
                    // composed text if we don't postpone the set of the new
                    // caret position until after processInputMethodEvent has
                    // been called. This gets around that by queuing the setting
                    // of the new caret position.
                    EventQueue.invokeLater(new DoSetCaretPosition(me, newPos));
                    // The event is consumed and false is returned, so MWCaret does no mouse
                    // handling of its own for this click.
                    e.consume();
                    return false;
                } catch (BadLocationException dragException) {
                    System.out.println(dragException);
                    // fall through to perform a regular drag request
                    return true;
                }
            }
            return true;
        }
    }

    private Position getComposedTextStart() {
        return composedTextStart;
    }

// see note in ComposedTextCaret#positionCaret
    private class DoSetCaretPosition implements Runnable {
        JTextComponent host;
        Position newPos;

        DoSetCaretPosition(JTextComponent host, Position newPos) {
            this.host = host;
            this.newPos = newPos;
        }

        public void run() {
            // Runs after processInputMethodEvent has dealt with the end of the composition, so the
            // caret it places is not reset over the old composed text.
            host.setCaretPosition(newPos.getOffset());
        }
    }

    private MWDrawLayerFactory.InputModeLayer getInputModeLayer() {
        // The layer is looked up by name on each call.
        return (MWDrawLayerFactory.InputModeLayer)Utilities.getEditorUI(this).findLayer("input-mode-layer");
    }

/*
 * Returns the component of this STP for use with dialogs.
 *
 * @return Component that can be used with dialogs.
 */
    @Override
    public Component getComponentForDialog() {
        return this;
    }

/*
 * Returns the end of the row containing the given position.
 *
 * @param pos position in the document
 *
 * @return the offset of the end of the row
 */
    @Override
    public int getLineEndFromPos(final int pos) throws BadLocationException {
        return Utilities.getRowEnd((BaseDocument)getDocument(), pos);
    }

/*
 * Returns the EditorUI of this STP
 *
 * @return the EditorUI of this STP
 */
    @Override
    public EditorUI getEditorUI() {
        return Utilities.getEditorUI(this);
    }

    /*
     * Sets the selection focus override of the caret.
     *
     * @param value true if the selection should be treated as focused when
     * determining the color of the selection.
     */
    @Override
    public void setSelFocusOverride(boolean value) {
        ((MWCaret)getCaret()).setSelFocusOverride(value);
    }

    private class ViewHierarchyChangeListenerImpl implements ViewHierarchyChangeListener {
        private STPBaseInterface iBaseSyntaxPane;

        private ViewHierarchyChangeListenerImpl(final STPBaseInterface iBaseSyntaxPane) {
            this.iBaseSyntaxPane = iBaseSyntaxPane;
        }

        public void viewHierarchyChanged(final ViewHierarchyChangeEvent e) {
            if (fRegViewHierarchyChangeListeners != null && !fRegViewHierarchyChangeListeners.isEmpty()) {
                final Iterator<ViewHierarchyChangeListener> listeners = fRegViewHierarchyChangeListeners.iterator();

                while (listeners.hasNext()) {
                    final ViewHierarchyChangeListener viewHierarchyChangeListener = listeners.next();
                    // A new event is built for each listener, with the pane as source and the
                    // original hint and external source kept.
                    viewHierarchyChangeListener.viewHierarchyChanged(new ViewHierarchyChangeEvent(iBaseSyntaxPane,
                                                                                                  e.getChangeHint(),
                                                                                                  e.getExtSource()));
                }
            }
        }
    }
}
