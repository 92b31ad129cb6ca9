/*
 * A JEditorPane subclass that hosts syntax-aware editor kits built on the org.netbeans.editor
 * classes and adds file reading and writing with encodings, line and column queries, setters that
 * store editor settings for the current kit or for every registered kit, incremental search,
 * printing and input method composition. Kits recorded through registerEditorKit and addKit go
 * into the per-pane KitStore, and each setter taking an "all" flag either walks that store or
 * first checks that the current kit's class is in it. Most document queries cast the document to
 * BaseDocument and hold its read lock around a Utilities call, so they need a BaseDocument-based
 * kit. Input method events go through processInputMethodEvent to replaceInputMethodText, which
 * commits text and inserts the composed text. setInputMethodCaretPosition then installs a
 * ComposedTextCaret while composing and puts the original caret back once the composition is gone.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeUtil;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.text.MWDrawLayerFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWSettingsDefaults;
import com.mathworks.widgets.text.MWSettingsInitializer;
import com.mathworks.widgets.text.MWStatusBar;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.STPIncSearch;
import com.mathworks.widgets.text.ccode.DefaultCPPKit;
import com.mathworks.widgets.text.html.DefaultHTMLKit;
import com.mathworks.widgets.text.java.DefaultJavaKit;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.plain.DefaultPlainKit;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.TextPrintable;
import com.mathworks.widgets.text.xml.DefaultXMLKit;
import com.mathworks.xml.XMLUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTargetListener;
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
import java.awt.print.PageFormat;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Observer;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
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
import org.netbeans.editor.ext.ExtUtilities;

public class SyntaxTextPaneBase
    extends JEditorPane
    implements Autoscroll,
               STPBaseInterface,
               com.mathworks.widgets.text.STPViewModificationInterface,
               SyntaxTextPaneMultiView.ViewProviderKey
{
    /**
     * Content types that getEditorKitForContentType maps to kit classes and that
     * getContentTypeFromFilename returns for file extensions.
     */
    public static final String M_MIME_TYPE = "text/m-MATLAB";
    public static final String PLAIN_MIME_TYPE = "text/txt-MATLAB";
    public static final String JAVA_MIME_TYPE = "text/java-MATLAB";
    public static final String HTML_MIME_TYPE = "text/html-MATLAB";
    /**
     * CPP_MIME_TYPE and C_MIME_TYPE are the same string, so C and C++ files share one content
     * type, one kit (DefaultCPPKit) and one description.
     */
    public static final String CPP_MIME_TYPE = "text/c-MATLAB";
    public static final String C_MIME_TYPE = "text/c-MATLAB";
    public static final String XML_MIME_TYPE = "text/xml-MATLAB";
    /**
     * Scheme ids accepted by setKeyBindingScheme; any other value makes it throw.
     */
    public static final int EMACS_KEYBINDINGS = 2;
    public static final int WINDOWS_KEYBINDINGS = 1;
    public static final int MAC_KEYBINDINGS = 3;
    /**
     * Style ids for delimiter matching, checked by setDelimiterMatchOptionsForTyping and
     * setDelimiterMatchOptionsForArrows before they are stored as settings.
     */
    public static final int DELIMITER_MATCH_HIGHLIGHT = 0;
    public static final int DELIMITER_MATCH_UNDERLINE = 1;
    public static final int DELIMITER_MATCH_BALANCE = 2;
    public static final int DELIMITER_MATCH_BOLD = 3;
    public static final int DELIMITER_MISMATCH_BEEP = 4;
    public static final int DELIMITER_MISMATCH_STRIKETHROUGH = 5;
    public static final int DELIMITER_MISMATCH_NONE = 6;
    public static final int DELIMITER_MISMATCH_GRAY = 7;
    public static final int DELIMITER_MATCH_HIGHLIGHT_ARROW = 10;
    public static final int DELIMITER_MATCH_UNDERLINE_ARROW = 11;
    public static final int DELIMITER_MISMATCH_BEEP_ARROW = 13;
    public static final int DELIMITER_MISMATCH_STRIKETHROUGH_ARROW = 14;
    public static final int DELIMITER_MISMATCH_NONE_ARROW = 15;
    /**
     * Colour preference keys re-exported from EditorPrefsAccessor so callers can name them through
     * this class.
     */
    public static final String JAVA_KEYWORD_COLOR = EditorPrefsAccessor.JAVA_KEYWORD_COLOR;
    public static final String JAVA_CHAR_COLOR = EditorPrefsAccessor.JAVA_CHAR_COLOR;
    public static final String JAVA_ERROR_COLOR = EditorPrefsAccessor.JAVA_ERROR_COLOR;
    public static final String JAVA_STRING_COLOR = EditorPrefsAccessor.JAVA_STRING_COLOR;
    public static final String JAVA_COMMENT_COLOR = EditorPrefsAccessor.JAVA_COMMENT_COLOR;
    public static final String C_KEYWORD_COLOR = EditorPrefsAccessor.C_KEYWORD_COLOR;
    public static final String C_CHAR_COLOR = EditorPrefsAccessor.C_CHAR_COLOR;
    public static final String C_ERROR_COLOR = EditorPrefsAccessor.C_ERROR_COLOR;
    public static final String C_STRING_COLOR = EditorPrefsAccessor.C_STRING_COLOR;
    public static final String C_COMMENT_COLOR = EditorPrefsAccessor.C_COMMENT_COLOR;
    public static final String C_PREPROCESSOR_COLOR = EditorPrefsAccessor.C_PREPROCESSOR_COLOR;
    public static final String HTML_ERROR_COLOR = EditorPrefsAccessor.HTML_ERROR_COLOR;
    public static final String HTML_TAG_COLOR = EditorPrefsAccessor.HTML_TAG_COLOR;
    public static final String HTML_ARGUMENT_COLOR = EditorPrefsAccessor.HTML_ARGUMENT_COLOR;
    public static final String HTML_VALUE_COLOR = EditorPrefsAccessor.HTML_VALUE_COLOR;
    public static final String HTML_CHAR_COLOR = EditorPrefsAccessor.HTML_CHAR_COLOR;
    public static final String HTML_COMMENT_COLOR = EditorPrefsAccessor.HTML_COMMENT_COLOR;
    public static final String HTML_DECLARATION_COLOR = EditorPrefsAccessor.HTML_DECLARATION_COLOR;
    public static final String BOLD_METHOD = "bold";
    public static final String ITALIC_METHOD = "italic";
    public static final String PLAIN_METHOD = "none";
    /**
     * registerEditorKit rejects any kit whose class belongs to this package.
     */
    private static final String EDITOR_PACKAGE = "com.mathworks.mde.editor";
    /**
     * Per-pane record of kit classes by content type, filled by addKit; the "all kits" loops and
     * the registered-kit checks read it.
     */
    private KitStore fKitStore = null;
    /**
     * Static and so shared by every pane; addKit stores each kit class keyed by itself.
     */
    private static Hashtable sKitList = new Hashtable();
    /**
     * Desired drag-and-drop state; setTextDragAndDropEnabled forces it to false when the caret is
     * not an MWCaret.
     */
    private boolean fDragAndDropEnabled = false;
    private AutoScroller fAutoscroller;
    private IncSearch fIncSearch;
    private STPIncSearch fIncSearchImpl;
    /**
     * Only one observer is held; startIncSearch does nothing until addIncSearchObserver has set
     * it.
     */
    private Observer fIncSearchObserver = null;
    /**
     * True between startIncSearch and endIncSearch; while true processKeyEvent keeps key events
     * from normal processing.
     */
    private boolean fIsIncSearch = false;
    protected MJPopupMenu fContextMenu;
    /**
     * Encoding that the last read applied, reused by write; null means the kit's byte-stream read
     * or write is used.
     */
    private String fEncoding = null;
    /**
     * Creates the kit store before calling setupDefaultKits so that kits a subclass registers
     * there reach fKitStore through addKit, then installs the listeners and the autoscroller.
     */
    protected SyntaxTextPaneBase()
    {
        super();
        fKitStore = new KitStore();
        setupDefaultKits();
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // When an MWKit is installed, the stored drag-and-drop flag is applied again to
                // whatever caret is current after the kit change.
                if ( evt.getPropertyName().equals("editorKit") &&
                     getEditorKit() instanceof MWKit ) {
                    setTextDragAndDropEnabled(fDragAndDropEnabled);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent ev)
            {
                // Middle-button release on X Windows pastes the X selection at the click point;
                // other buttons and platforms are ignored.
                if ( (ev.getModifiers() & InputEvent.BUTTON2_MASK) != 0 &&
                     PlatformInfo.isXWindows() ) {
                    try {
                        // The caret moves to the click first, so replaceSelection inserts at that
                        // spot instead of over an older selection.
                        setCaretPosition(getPosFromPoint(ev.getPoint()));
                        Transferable transferable = MJClipboard.getMJClipboard().getXSelectionContents(this);
                        if ( transferable.isDataFlavorSupported(DataFlavor.stringFlavor) ) {
                            String s = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                            replaceSelection(s);
                        }
                    }
                    catch ( BadLocationException ex ) {
                        // Boolean.getBoolean reads a system property, so the trace is printed only
                        // when netbeans.debug.exceptions is set to true.
                        if ( Boolean.getBoolean("netbeans.debug.exceptions" ) )
                            ex.printStackTrace();
                    }
                    catch ( UnsupportedFlavorException ex ) {
                        ex.printStackTrace();
                    }
                    catch ( IOException ex ) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Shows the default arrow over selected text and restores the earlier cursor elsewhere;
        // fNonSelectedCursor remembers the cursor in use before the pointer entered the selection.
        addMouseMotionListener(new MouseMotionListener() {
            private Cursor fNonSelectedCursor;
            public void mouseDragged(MouseEvent evt) { } // Needed to implement MouseMotionListener
            public void mouseMoved(MouseEvent evt) {
                if ( evt.getSource() instanceof SyntaxTextPaneBase ) {
                    SyntaxTextPaneBase source = (SyntaxTextPaneBase)evt.getSource();
                    if ( source.getCaret() instanceof MWCaret ) {
                        Cursor cursor = source.getCursor();
                        // Predefined cursors are shared instances, so the identity test works; a
                        // wait cursor is left alone so busy feedback isn't overwritten.
                        if ( cursor == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) ) {
                            return;
                        }
                        if ( MWCaret.isClickInSelection(evt) ) {
                            if ( cursor != Cursor.getDefaultCursor() ) {
                                fNonSelectedCursor = cursor;
                                source.setCursor(Cursor.getDefaultCursor());
                            }
                        } else {
                            // Outside the selection the remembered cursor comes back; if none was
                            // ever remembered, the text cursor is used.
                            if ( cursor != fNonSelectedCursor ) {
                                if ( fNonSelectedCursor != null ) {
                                    source.setCursor(fNonSelectedCursor);
                                } else {
                                    if ( cursor != Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR) ) {
                                        source.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Set after the listeners are installed; a later setTextDragAndDropEnabled call can still
        // turn it off.
        fDragAndDropEnabled = true;
        // Scroll steps for drag autoscrolling: one line height vertically and the width of 'W'
        // horizontally, each at least 15 pixels, so a 12-point font with height 14 still scrolls
        // 15.
        fAutoscroller = new AutoScroller(this){
            public int getAutoscrollRowHeight() {
                int h = getFontMetrics(getFont()).getHeight();
                // To ensure there's no chance of getting down to one pixel or so if someone
                // manages to get the font size really small
                if ( h < 15 ) { h = 15; }
                return h;
            }
            public int getAutoscrollColumnWidth() {
                int w = getFontMetrics(getFont()).charWidth('W');
                // To ensure there's no chance of getting down to one pixel or so if someone
                // manages to get the font size really small
                if ( w < 15 ) { w = 15; }
                return w;
            }
        };
    }
    /**
     * Hook for subclasses to set up their default kits; called from the constructor.
     */
    protected void setupDefaultKits() {
    }
    /**
     * Allows our subclasses to call super.getEditorKitForContentType().
     * We need to wrap this call in a protected method of our own
     * because within our instance of getEditorKitForContentType() we
     * want to be able to access our parent's implementation instead.
     *
     * Unfortunately, if a subclass ever wants to overload
     * getEditorKitForContentType(), it will need to add an
     * equivalent call to superGetEditorKitForContentType().
     *
     * @param type String
     * @return EditorKit
     */
    protected final EditorKit superGetEditorKitForContentType(String type) {
        return super.getEditorKitForContentType(type);
    }
    /**
     * When the parent has no kit for the type or returns a javax.swing kit, registers this
     * library's kit class for the type and builds a new kit with createEditorKitForContentType; a
     * kit from any other package is returned as is.
     */
    public EditorKit getEditorKitForContentType(String type) {
        // If the requested EditorKit from our parent comes from
        // javax.swing, then we've probably never used it before.
        // Instead, register the proper MWKit for use by our parent.
        EditorKit parentsKit = superGetEditorKitForContentType(type);
        // getPackage can be null for classes without package information, so the package name is
        // read only after that check.
        if ( parentsKit == null ||
             ( parentsKit.getClass().getPackage() != null &&
               parentsKit.getClass().getPackage().getName().startsWith("javax.swing")) ) {
            if ( type.equals(M_MIME_TYPE) ) {
                JEditorPane.registerEditorKitForContentType(M_MIME_TYPE, DefaultMKit.class.getName(), DefaultMKit.class.getClassLoader());
            }
            else if ( type.equals(JAVA_MIME_TYPE) ) {
                JEditorPane.registerEditorKitForContentType(JAVA_MIME_TYPE, DefaultJavaKit.class.getName(), DefaultJavaKit.class.getClassLoader());
            }
            else if ( type.equals(HTML_MIME_TYPE) ) {
                JEditorPane.registerEditorKitForContentType(HTML_MIME_TYPE, DefaultHTMLKit.class.getName(), DefaultHTMLKit.class.getClassLoader());
            }
            else if ( type.equals(C_MIME_TYPE) ) {
                JEditorPane.registerEditorKitForContentType(C_MIME_TYPE, DefaultCPPKit.class.getName(), DefaultCPPKit.class.getClassLoader());
            }
            else if ( type.equals(XML_MIME_TYPE) ) {
                JEditorPane.registerEditorKitForContentType(XML_MIME_TYPE, DefaultXMLKit.class.getName(), DefaultXMLKit.class.getClassLoader());
            }
            else {
                JEditorPane.registerEditorKitForContentType(PLAIN_MIME_TYPE, DefaultPlainKit.class.getName(), DefaultPlainKit.class.getClassLoader());
            }
            return createEditorKitForContentType(type);
        }
        else {
            return parentsKit;
        }
    }
    public void selectAll() {
        // Skips reselecting when the whole document is already selected with the mark at 0 and the
        // dot at the end; for length 10, mark 0 and dot 10 return at once, while a reversed
        // selection is selected again.
        if ( getSelectionMark() == 0  &&
             getSelectionDot() == getLength() )
            return;
        super.selectAll();
    }
    /**
     * true passes a null kit, which the overload below reads as "every registered kit"; false
     * targets the current kit.
     */
    public synchronized void setValue(boolean setAllKits, String key, Object value)
    {
        EditorKit theKit = null;
        if ( !setAllKits ) {
            theKit = getEditorKit();
        }
        setValue(theKit, key, value);
    }
    public synchronized void setValue(EditorKit theKit, String key, Object value)
    {
        // A null kit stores the value for each kit class in fKitStore, and nothing happens when
        // the store is empty; a kit whose class isn't registered gets an IllegalArgumentException.
        if ( theKit == null ) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                EditorKitInfo theKitInfo = (EditorKitInfo)e.nextElement();
                SettingsAdapter.setValue(this,theKitInfo.getKitClass(),key,value);
            }
        }
        else {
            if ( !fKitStore.registeredKit(theKit.getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                SettingsAdapter.setValue(this, theKit.getClass(), key, value);
            }
        }
    }
    public void setToolTipText(String text)
    {
        // JComponent.setToolTipText registers the pane with the shared ToolTipManager; when the
        // extended editor UI has its own tool tip support, the pane is unregistered again so only
        // that support handles tips.
        super.setToolTipText(text);
        EditorUI editorUI = Utilities.getEditorUI(this);
        if ( editorUI instanceof ExtEditorUI ) {
            if ( ExtUtilities.getExtEditorUI(this).getToolTipSupport() != null ) {
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }
        }
    }
    /**
     * Same current-kit or all-kits choice as setValue, for a named Coloring.
     */
    public synchronized void setColoring(boolean setAllKits, String name, Coloring coloring)
    {
        EditorKit theKit = null;
        if ( !setAllKits ) {
            theKit = getEditorKit();
        }
        setColoring(theKit, name, coloring);
    }
    public synchronized void setColoring(EditorKit theKit, String name, Coloring coloring)
    {
        // Stores the coloring for every registered kit when the kit is null, and otherwise only
        // for a kit whose class is registered, throwing for any other.
        if ( theKit == null ) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                EditorKitInfo theKitInfo = (EditorKitInfo)e.nextElement();
                SettingsAdapter.setColoring(this,theKitInfo.getKitClass(),name,coloring);
            }
        }
        else {
            if ( !fKitStore.registeredKit(theKit.getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                SettingsAdapter.setColoring(this, theKit.getClass(), name, coloring);
            }
        }
    }
    /**
     * Package.getPackage returns null until a class of that package has been loaded, and then no
     * kit is rejected by this test; an accepted kit's class is recorded and the given instance is
     * installed for the type.
     */
    public void registerEditorKit(String type, EditorKit kit) {
        Package thisPackage = Package.getPackage(EDITOR_PACKAGE);
        if ( kit.getClass().getPackage() != null && kit.getClass().getPackage().equals(thisPackage) ) {
            throw new IllegalArgumentException("Invalid EditorKit");
        }
        else {
            addKit(type,kit.getClass());
            setEditorKitForContentType(type, kit);
        }
    }
    public void registerEditorKit(String type, Class kitClass)
    {
        registerEditorKit(type, kitClass, kitClass.getClassLoader());
    }
    /**
     * The kit class is recorded before it is instantiated with its no-argument constructor, so a
     * kit that fails to instantiate stays in the store; any such failure becomes an
     * IllegalArgumentException carrying the cause's message.
     */
    public void registerEditorKit(String type, Class kitClass, ClassLoader loader)
    {
        Package thisPackage = Package.getPackage(EDITOR_PACKAGE);
        if ( kitClass.getPackage().equals(thisPackage) ) {
            throw new IllegalArgumentException("Invalid EditorKit");
        }
        else {
            addKit(type,kitClass);
            try {
                setEditorKitForContentType(type, (EditorKit)kitClass.newInstance());
            }
            catch ( Exception e ) {
                throw new IllegalArgumentException(e.getLocalizedMessage());
            }
        }
    }
    /**
     * Rejects classes that match the package and name test; others go into fKitStore under the
     * type, replacing an earlier kit of that type, and into the shared sKitList.
     */
    protected void addKit(String type, Class klass) {
        if ( klass != null && klass.getPackage() != null &&
             klass.getPackage().getName().startsWith("com.mathworks.widgets.text") &&
             (klass.getName().equals("DefaultPlainKit") ||
              klass.getName().equals("DefaultHTMLKit") ||
              klass.getName().equals("DefaultMKit") ||
              klass.getName().equals("DefaultJavaKit") ||
              klass.getName().equals("DefaultCPPKit")) ) {
            throw new IllegalArgumentException("Invalid EditorKit");
        }
        else {
            fKitStore.addKit(type,klass);
            sKitList.put(klass, klass);
        }
    }
    /**
     * Only an MWCaret supplies a drop target listener; with any other caret the result is null.
     */
    public DropTargetListener getDropTargetListener()
    {
        DropTargetListener toReturn = null;
        if ( this.getCaret() instanceof MWCaret ) {
            toReturn = ((MWCaret) this.getCaret()).getDropTargetListener();
        }
        return toReturn;
    }
    /**
     * A caret other than MWCaret can't do text drag and drop, so the flag is cleared, and the
     * constructor's listener later applies false to an MWKit's caret.
     */
    public void setTextDragAndDropEnabled(boolean useDND)
    {
        fDragAndDropEnabled = useDND;
        if ( this.getCaret() instanceof MWCaret ) {
            ((MWCaret) this.getCaret()).setTextDragAndDropEnabled(useDND);
        }
        else {
            fDragAndDropEnabled = false;
        }
    }
    public MJPopupMenu getContextMenu()
    {
        return fContextMenu;
    }
    /**
     * Both autoscroll methods delegate to the AutoScroller built in the constructor.
     */
    public Insets getAutoscrollInsets()
    {
        return fAutoscroller.getAutoscrollInsets();
    }
    public void autoscroll(java.awt.Point p)
    {
        fAutoscroller.autoscroll(p);
    }
    /**
     * Returns the amount that a view should be scrolled
     * to show the previous tokenized unit.
     * @param rect Don't call this function for smart scrolling!
     * @param orientation Don't call this function for smart scrolling!
     * @param direction Direction to scroll
     * @return The "unit increment for scrolling" in the
     * specified direction.
     */
    public int getScrollableUnitIncrement(java.awt.Rectangle rect,
                                          int orientation, int direction)
    {
        // Scrolls one line height in both orientations and ignores the rectangle and direction;
        // any other orientation is rejected.
        switch (orientation) {
          case SwingConstants.VERTICAL:
            return getLineHeight();
          case SwingConstants.HORIZONTAL:
            return getLineHeight(); // No support for smart horizontal scrolling
          default:
            throw new IllegalArgumentException("Invalid orientation: " + orientation);
        }
    }
    /**
     * Reads with no explicit encoding, so the byte-stream read is used.
     */
    public void read(InputStream in, Object stylePropsObj, String type) throws IOException
    {
        read(in, stylePropsObj, type, null);
    }
    /**
     * This read method needs to sometimes handle InputStreamReader exceptions, so it goes ahead and does it
     */
    public void read(InputStream in, Object stylePropsObj, String type, String enc) throws IOException
    {
        // The content type is set first so the matching kit is installed before the text is read;
        // stylePropsObj is passed on as JEditorPane.read's description object.
        setContentType(type);
        boolean fileEncodingApplied = false;
        if ( enc != null ) {
            try {
                read(new InputStreamReader(in, enc), stylePropsObj);
                fEncoding = enc;
                fileEncodingApplied = true;
            }
            catch (UnsupportedEncodingException e) {
                handleUnsupportedEncodingException(enc);
            }
        }
        if ( !fileEncodingApplied ) {
            fEncoding = null;
            read(in, stylePropsObj);
        }
    }
    /**
     * Uses the file name as the description, the content type from its extension and the encoding
     * from getFileEncoding; the stream is closed in finally, and a failed close is printed only
     * with the debug property set.
     */
    public void read(File file) throws IOException
    {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            read(in,
                 file.getName(),
                 getContentTypeFromFilename(file.getName()),
                 getFileEncoding(file));
        }
        finally {
            try {
                if ( in != null ) { in.close(); }
            } catch (IOException e1) {
                if ( Boolean.getBoolean( "netbeans.debug.exceptions" ) )
                    e1.printStackTrace();
            }
        }
    }
    /**
     * For XML files, the encoding named by the file is read through a separate stream so the one
     * used for reading stays untouched; IOExceptions are swallowed and leave null. On Macintosh, a
     * null result is replaced by NativeUtil's character encoding, and elsewhere null stays.
     */
    public static String getFileEncoding(File file)
    {
        assert(file != null);
        String type = getContentTypeFromFilename(file.getName());
        String enc = null;
        if ( XML_MIME_TYPE.equals(type) ) {
            try (FileInputStream in = new FileInputStream(file)) {
                enc = XMLUtils.getEncoding(in);
            }
            catch (IOException e) { }
        }
        if ( enc == null && PlatformInfo.isMacintosh() ) {
            enc = NativeUtil.getMatlabCharEncoding();
        }
        return enc;
    }
    /**
     * Takes the text after the last dot; a name with no dot or ending in a dot gives the plain
     * type. The m- extensions are compared without case on every platform, the others through
     * isInExtList, and the first list that matches wins, in the order m, c, html, java, xml.
     */
    public static String getContentTypeFromFilename(String name)
    {
        int dotIndex = name.lastIndexOf(".");
        if ( dotIndex != -1 && name.length() > dotIndex + 1 ) {
            String ext = name.substring(dotIndex + 1);
            String[] exts = EditorPrefsAccessor.getFileExtensions("m-");
            for ( int i = 0; i != exts.length; i++ ) {
                if ( ext.equalsIgnoreCase(exts[i]) ) {
                    return SyntaxTextPaneBase.M_MIME_TYPE;
                }
            }
            if ( isInExtList(ext, EditorPrefsAccessor.getFileExtensions("c-")) ) {
                return SyntaxTextPaneBase.C_MIME_TYPE;
            }
            else if ( isInExtList(ext, EditorPrefsAccessor.getFileExtensions("html-")) ) {
                return SyntaxTextPaneBase.HTML_MIME_TYPE;
            }
            else if ( isInExtList(ext, EditorPrefsAccessor.getFileExtensions("java-")) ) {
                return SyntaxTextPaneBase.JAVA_MIME_TYPE;
            }
            else if ( isInExtList(ext, EditorPrefsAccessor.getFileExtensions("xml-")) ) {
                return SyntaxTextPaneBase.XML_MIME_TYPE;
            }
        }
        return SyntaxTextPaneBase.PLAIN_MIME_TYPE;
    }
    private static boolean isInExtList(String ext, String[] exts) {
        for ( int i = 0; i != exts.length; i++ ) {
            // Extension matching ignores case on Windows only; with "java" in the list, "Foo.JAVA"
            // is a Java file on Windows and plain text elsewhere.
            if ( PlatformInfo.isWindows() ) {
                if ( ext.equalsIgnoreCase(exts[i]) ) {
                    return true;
                }
            }
            else if ( ext.equals(exts[i]) ) {
                return true;
            }
        }
        return false;
    }
    /**
     * Opens the file, writes the document with write(OutputStream) and closes the stream in
     * finally, printing a failed close only with the debug property set.
     */
    public void write(File file) throws IOException
    {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            write(out);
        }
        finally {
            try {
                if ( out != null ) { out.close(); }
            } catch (IOException e1) {
                if ( Boolean.getBoolean("netbeans.debug.exceptions") )
                    e1.printStackTrace();
            }
        }
    }
    /**
     * Picks the encoding in priority order: for XML content, the encoding declared in the
     * document's own text; then fEncoding from the last read; otherwise the kit's byte-stream
     * write.
     */
    public void write(OutputStream out) throws IOException {
        try {
            Document doc = getDocument();
            boolean fileEncodingUsed = false;
            if ( XML_MIME_TYPE.equals(getContentType()) ) {
                // DocumentReader lets XMLUtils read the declaration from the live document, so an
                // edited declaration takes effect on save.
                String enc = XMLUtils.getEncoding(new DocumentReader(doc));
                if ( enc != null ) {
                    try {
                        getUI().getEditorKit(this).write(new OutputStreamWriter(out, enc), doc, 0, doc.getLength());
                        fileEncodingUsed = true;
                    }
                    catch (UnsupportedEncodingException e) {
                        // An unknown declared encoding only prints a message, and the write falls
                        // back to fEncoding or the byte stream below.
                        handleUnsupportedEncodingException(enc);
                    }
                }
            }
            if ( !fileEncodingUsed ) {
                if ( getEncoding() != null ) {
                    getUI().getEditorKit(this).write(new OutputStreamWriter(out, getEncoding()), doc, 0, doc.getLength());
                }
                else {
                    getUI().getEditorKit(this).write(out, doc, 0, doc.getLength());
                }
            }
        }
        catch (BadLocationException e) {
            // BadLocationException is turned into IOException so callers handle a single failure
            // type.
            throw new IOException(e.getMessage());
        }
    }
    private String getEncoding() {
        return fEncoding;
    }
    private void handleUnsupportedEncodingException(String enc) {
        // Prints the localized message to standard error with the encoding name in quotes; nothing
        // is thrown.
        System.err.println(MessageFormat.format(SyntaxTextPaneUtilities.intlString("error.UnsupportedEncoding"), "'"+enc+"'"));
    }
    /**
     * Localized description per content type; any unknown type gets the unrecognized-file-type
     * text.
     */
    public static String getContentTypeDescription(String mimeType)
    {
        if ( mimeType.equals(SyntaxTextPaneBase.PLAIN_MIME_TYPE) ) {
            return SyntaxTextPaneUtilities.intlString("plain-file-type");
        }
        else if ( mimeType.equals(SyntaxTextPaneBase.M_MIME_TYPE) ) {
            return SyntaxTextPaneUtilities.intlString("m-file-type");
        }
        else if ( mimeType.equals(SyntaxTextPaneBase.JAVA_MIME_TYPE) ) {
            return SyntaxTextPaneUtilities.intlString("java-file-type");
        }
        else if ( mimeType.equals(SyntaxTextPaneBase.HTML_MIME_TYPE) ) {
            return SyntaxTextPaneUtilities.intlString("html-file-type");
        }
        else if ( mimeType.equals(SyntaxTextPaneBase.C_MIME_TYPE) ) {
            return SyntaxTextPaneUtilities.intlString("c-file-type");
        }
        else if ( mimeType.equals(SyntaxTextPaneBase.XML_MIME_TYPE) ) {
            return SyntaxTextPaneUtilities.intlString("xml-file-type");
        }
        else {
            return SyntaxTextPaneUtilities.intlString("unrecognized-file-type");
        }
    }
    public static JComponent getDisplayComponent(SyntaxTextPaneBase editor)
    {
        // A BaseTextUI supplies its editor UI's extended component; any other UI gets a new
        // JScrollPane around the editor on each call.
        if ( editor.getUI() instanceof BaseTextUI ) {
            return Utilities.getEditorUI(editor).getExtComponent();
        }
        else {
            return new JScrollPane(editor);
        }
    }
    public void setSpacesPerIndent(int spaces, boolean all) {
        setValue(all, "indent-shift-width", new Integer(spaces));
    }
    public void setSpacesPerTab(int spaces, boolean all) {
        // Both tab-size and spaces-per-tab get the same value, so tab width and tab expansion stay
        // in step.
        setValue(all, "tab-size", new Integer(spaces));
        setValue(all, "spaces-per-tab", new Integer(spaces));
    }
    public void setTabUsingSpaces(boolean state, boolean all) {
        setValue(all, "expand-tabs", new Boolean(state));
    }
    public void setFormattingType(String type, boolean all) {
        // Only these three indent styles are accepted; anything else throws before a setting is
        // stored.
        if( type.equals("SmartIndent") ||
            type.equals("BlockIndent") ||
            type.equals("NoIndent") ) {
            setValue(all, "indenting-type", type);
        }
        else {
            throw new IllegalArgumentException("Unsupported formatting type.");
        }
    }
    public String getFormattingType() {
        // Reads the current kit class's setting, with null when none is stored.
        return SettingsUtil.getString(getEditorKit().getClass(), "indenting-type", null);
    }
    public char getCharAt(int absolutePos) throws BadLocationException
    {
        // Fetches a single char through BaseDocument.getChars, so the document must be a
        // BaseDocument.
        return ((BaseDocument) getDocument()).getChars(absolutePos, 1)[0];
    }
    public char[] getChars(int pos, int len) throws BadLocationException {
        return ((BaseDocument) getDocument()).getChars(pos,len);
    }
    public void delete(int start, int end) throws BadLocationException
    {
        // end is exclusive: delete(3, 7) removes the four characters at offsets 3 to 6.
        getDocument().remove(start, end - start);
    }
    /**
     * atomicLock and atomicUnlock must be paired; replace uses try/finally for that, and the input
     * method code holds the lock for a whole composition.
     */
    public void startBlockEdit() {
        ((BaseDocument) getDocument()).atomicLock();
    }
    public void endBlockEdit() {
        ((BaseDocument) getDocument()).atomicUnlock();
    }
    public int getTotalWidthInChars(int startAbsPos, int endAbsPos) throws BadLocationException
    {
        // Both offsets must be on one line, and the result is the difference of their visual
        // columns as Utilities.getVisualColumn reports them.
        if( getLineFromPos(startAbsPos) != getLineFromPos(endAbsPos) ) {
            throw new IllegalArgumentException("Arguments to getTotalWidthInChars must be on the same line.");
        }
        return getColFromPos(endAbsPos) - getColFromPos(startAbsPos);
    }
    public int getLineEnd(int line) throws BadLocationException
    {
        if( line < getNumLines() - 1 ) {
            return getLineStart(line + 1);
        }
        else {
            return getLength();
        }
    }
    public int getLineEndNoEOL(int line) throws BadLocationException
    {
        BaseDocument doc = (BaseDocument)getDocument();
        doc.readLock();
        try {
            return Utilities.getRowEnd(doc,getLineStart(line));
        }
        finally {
            doc.readUnlock();
        }
    }
    public int getLineLength(int line) throws BadLocationException
    {
        // Length with the terminator: 3 for "ab\n"; getLineLengthNoEOL gives 2 for that line.
        return getLineEnd(line) - getLineStart(line);
    }
    public int getLineLengthNoEOL(int line) throws BadLocationException
    {
        return getLineEndNoEOL(line) - getLineStart(line);
    }
    public int getLineStart(int line) throws BadLocationException
    {
        int lineStart = -1;
        BaseDocument doc = (BaseDocument)getDocument();
        doc.readLock();
        try {
            // Utilities reports -1 for a line outside the document; that becomes a
            // BadLocationException carrying the line number as its offset.
            lineStart = Utilities.getRowStartFromLineOffset(doc,line);
        }
        finally {
            doc.readUnlock();
        }
        if ( lineStart == -1 ) {
            throw new BadLocationException("Invalid line number", line);
        }
        return lineStart;
    }
    public int getFirstNonWhitespace(int line) throws BadLocationException {
        // Searches from the line start up to getLineEnd, which includes the terminator.
        return Utilities.getFirstNonWhiteFwd((BaseDocument)getDocument(), getLineStart(line),getLineEnd(line));
    }
    public String getLineText(int line) throws BadLocationException
    {
        Document doc = getDocument();
        // Line text with its terminator; getLineTextNoEOL below drops it.
        return doc.getText(getLineStart(line),getLineLength(line));
    }
    public String getLineTextNoEOL(int line) throws BadLocationException
    {
        Document doc = getDocument();
        return doc.getText(getLineStart(line),getLineLengthNoEOL(line));
    }
    public int getNumLines()
    {
        BaseDocument doc = (BaseDocument)getDocument();
        doc.readLock();
        try {
            // Row count under the read lock so the line structure can't change mid-count.
            return Utilities.getRowCount(doc);
        }
        finally {
            doc.readUnlock();
        }
    }
    public String getTextStartEnd(int start, int end) throws BadLocationException
    {
        // Argument order doesn't matter: getTextStartEnd(7, 3) returns the characters at offsets 3
        // to 6.
        int min = Math.min(start,end);
        int max = Math.max(start,end);
        Document doc = getDocument();
        return doc.getText(min,max - min);
    }
    public int[] getTokenLocations(int start, int end, TokenID[] tokens) throws BadLocationException {
        // Delegates to the document's syntax support, and the array has whatever layout
        // getTokenBlocks gives it.
        return ((BaseDocument)getDocument()).getSyntaxSupport().getTokenBlocks(start,end,tokens);
    }
    public void insert(int offset, String text) throws BadLocationException
    {
        // Inserts with no attributes, so the kit's own coloring applies.
        getDocument().insertString(offset, text, null);
    }
    public void insert(int offset, char ch) throws BadLocationException
    {
        insert(offset, String.valueOf(ch));
    }
    public void replace(int start, int end, String text) throws BadLocationException
    {
        // Removal and insertion run under one atomic lock; insertion at start puts the text where
        // the removed range began, and endBlockEdit runs even when either step throws.
        startBlockEdit();
        try {
            delete(start, end);
            insert(start, text);
        }
        finally {
            endBlockEdit();
        }
    }
    public int getLength()
    {
        return getDocument().getLength();
    }
    public int getLineFromPos(int absPos) throws BadLocationException
    {
        BaseDocument doc = (BaseDocument)getDocument();
        doc.readLock();
        try {
            // Line index of an offset, taken under the read lock.
            return Utilities.getLineOffset(doc,absPos);
        }
        finally {
            doc.readUnlock();
        }
    }
    public int getColFromPos(int absPos) throws BadLocationException
    {
        BaseDocument doc = (BaseDocument)getDocument();
        doc.readLock();
        try {
            return Utilities.getVisualColumn(doc,absPos);
        }
        finally {
            doc.readUnlock();
        }
    }
    public int getLineFromY(int y) throws BadLocationException
    {
        // Needs a BaseTextUI to turn a y coordinate into an offset, then maps that offset to its
        // line.
        return getLineFromPos(((BaseTextUI)getUI()).getPosFromY(y));
    }
    public int getPosFromPoint(java.awt.Point point) throws BadLocationException
    {
        // Both conversions go through the installed UI, with points in this component's
        // coordinates.
        return getUI().viewToModel(this,point);
    }
    public Point getPointFromPos(int absPos) throws BadLocationException
    {
        return getUI().modelToView(this, absPos).getLocation();
    }
    public int getWordStartFromPos(int absPos) throws BadLocationException
    {
        // Word bounds as org.netbeans.editor.Utilities defines words.
        return Utilities.getWordStart(this,absPos);
    }
    public int getWordEndFromPos(int absPos) throws BadLocationException
    {
        return Utilities.getWordEnd(this,absPos);
    }
    public int getLineHeight()
    {
        // Line metrics come from the editor UI, so they follow the current default coloring's
        // font.
        return Utilities.getEditorUI(this).getLineHeight();
    }
    public int getLineAscent()
    {
        return Utilities.getEditorUI(this).getLineAscent();
    }
    public int getSelectionMark()
    {
        // The mark is where the selection started and the dot where the caret is; the selection is
        // empty when they are equal.
        return getCaret().getMark();
    }
    public int getSelectionDot()
    {
        return getCaret().getDot();
    }
    public boolean isSelectionEmpty()
    {
        return getSelectionMark() == getSelectionDot();
    }
    public void setKeyBindingScheme(int scheme, boolean all) {
        // The scheme is selected through the static MWSettingsInitializer.setBindingSet before
        // getBindings is read, so the bindings stored are those of the scheme just chosen.
        if ( scheme == MAC_KEYBINDINGS || scheme == EMACS_KEYBINDINGS || scheme == WINDOWS_KEYBINDINGS ) {
            MWSettingsInitializer.setBindingSet(scheme);
            setValue(all, "key-bindings-mwswing", MWSettingsInitializer.getBindings());
        }
        else {
            throw new IllegalArgumentException("Invalid scheme type passed to setKeyBindingScheme.");
        }
    }
    public void setLeftPanel(JPanel leftPanel) {
        // The cast requires the editor UI to be an MWEditorUI.
        final MWEditorUI editorUI = (MWEditorUI)Utilities.getEditorUI(this);
        editorUI.setLeftPanel(leftPanel);
    }
    public Color getLineNumberBackgroundColor() {
        // Uses the line-number coloring's background when it has one, and the default coloring's
        // otherwise.
        Coloring lineNumberColoring = Utilities.getEditorUI(this).getColoringMap().get("line-number");
        Coloring defaultColoring = Utilities.getEditorUI(this).getDefaultColoring();
        if ( lineNumberColoring.getBackColor()!=null ) {
            return lineNumberColoring.getBackColor();
        }
        else {
            return defaultColoring.getBackColor();
        }
    }
    public Color getLineNumberForeColor() {
        // Same fallback for the foreground colour.
        Coloring lineNumberColoring = Utilities.getEditorUI(this).getColoringMap().get("line-number");
        Coloring defaultColoring = Utilities.getEditorUI(this).getDefaultColoring();
        if ( lineNumberColoring.getForeColor()!=null ) {
            return lineNumberColoring.getForeColor();
        }
        else {
            return defaultColoring.getForeColor();
        }
    }
    public int getTerminatorLength(int line) throws BadLocationException
    {
        // 1 for a line ending in "\n", and 0 for a last line without a terminator.
        return getLineLength(line) - getLineLengthNoEOL(line);
    }
    public String getTerminator()
    {
        // A constant, not read from the text; getTerminatorLength measures the real text instead.
        return "\n";
    }
    /**
     * Created lazily by getCodeFoldingMenuAction.
     */
    private MJAbstractAction fCodeFoldingMenuAction;
    // The fold actions: a SyntaxTextPane makes them from its kit and gives its cloned views the same ones
    MJAbstractAction fCollapseAllFoldsAction;
    MJAbstractAction fExpandAllFoldsAction;
    MJAbstractAction fExpandFoldAction;
    MJAbstractAction fCollapseFoldAction;

    public MJAbstractAction getCollapseAllFoldsAction() {
        return fCollapseAllFoldsAction;
    }

    public MJAbstractAction getExpandAllFoldsAction() {
        return fExpandAllFoldsAction;
    }

    public MJAbstractAction getExpandFoldAction() {
        return fExpandFoldAction;
    }

    public MJAbstractAction getCollapseFoldAction() {
        return fCollapseFoldAction;
    }

    /** The code folding menu's action: it only carries the menu's name and is enabled while the kit folds code. */
    public MJAbstractAction getCodeFoldingMenuAction() {
        // Whether the action is enabled is decided once, at creation, from the kit installed then;
        // the cast expects an MWKit to be an ExtKit.
        if (fCodeFoldingMenuAction == null) {
            fCodeFoldingMenuAction = new MJAbstractAction(SyntaxTextPaneUtilities.intlString("codefolding-menu")) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                }
            };
            fCodeFoldingMenuAction.setEnabled(getEditorKit() instanceof MWKit
                    && ((org.netbeans.editor.ext.ExtKit) getEditorKit()).isCodeFoldingEnabled());
        }
        return fCodeFoldingMenuAction;
    }

    /** Enables the fold actions as the folds at the caret allow, through the fold side bar of the editor UI. */
    public void validateCodeFoldActions() {
        // Does nothing unless the editor UI is an MWEditorUI with a fold side bar.
        if (getEditorUI() instanceof MWEditorUI && ((MWEditorUI) getEditorUI()).getFoldSideBar() != null) {
            ((MWEditorUI) getEditorUI()).getFoldSideBar().validateColdFoldActions();
        }
    }

    /**
     * Each listener in fViewListeners is attached to each component in fViewModifiers, whichever
     * is added first: a modifier registered later is given the existing listeners, and a listener
     * added later is given to the existing modifiers.
     */
    private final java.util.List<com.mathworks.widgets.text.ViewHierarchyModificationComponent> fViewModifiers =
            new java.util.ArrayList<com.mathworks.widgets.text.ViewHierarchyModificationComponent>();
    private final java.util.List<com.mathworks.widgets.text.ViewHierarchyChangeListener> fViewListeners =
            new java.util.ArrayList<com.mathworks.widgets.text.ViewHierarchyChangeListener>();

    /**
     * A component that changes this pane's views (the fold side bar) tells this pane's view
     * hierarchy listeners of its changes.
     */
    public void registerViewHierarchyModificationComponent(com.mathworks.widgets.text.ViewHierarchyModificationComponent comp) {
        // Modifiers are never removed, and registering the same one twice gives it each listener
        // twice.
        fViewModifiers.add(comp);
        for (com.mathworks.widgets.text.ViewHierarchyChangeListener listener : fViewListeners) {
            comp.addViewHierarchyChangeListener(listener);
        }
    }

    public void addViewHierarchyChangeListener(com.mathworks.widgets.text.ViewHierarchyChangeListener listener) {
        fViewListeners.add(listener);
        for (com.mathworks.widgets.text.ViewHierarchyModificationComponent comp : fViewModifiers) {
            comp.addViewHierarchyChangeListener(listener);
        }
    }

    public void removeViewHierarchyChangeListener(com.mathworks.widgets.text.ViewHierarchyChangeListener listener) {
        // List.remove drops only the first matching entry, while every modifier is asked to remove
        // the listener.
        fViewListeners.remove(listener);
        for (com.mathworks.widgets.text.ViewHierarchyModificationComponent comp : fViewModifiers) {
            comp.removeViewHierarchyChangeListener(listener);
        }
    }

    /**
     * Releases what the pane hooked up: the popup menu, its actions, the MWEditorUI's resources,
     * the input method document listener and the pane's jump list entries.
     */
    public void cleanup() {
        EditorUI editorUI;
        Document doc;
        // Remove the menuItem listeners on the popup menu, if it's not null
        if ( fContextMenu != null ) {
            fContextMenu.dispose();
            fContextMenu.removeAll();
        }
        fContextMenu = null;
        // Clear the ActionMap of any actions
        getActionMap().clear();
        // Clean up the editorUI if it is an MWEditorUI
        editorUI = Utilities.getEditorUI(this);
        if ( editorUI != null && (editorUI instanceof MWEditorUI) ) {
            ((MWEditorUI)editorUI).cleanup();
        }
        doc = getDocument();
        // The handler is detached only from the current document; the handler field itself stays
        // set.
        if ( doc != null && inputMethodRequestsHandler != null ) {
            doc.removeDocumentListener( (DocumentListener)inputMethodRequestsHandler );
        }
        // Remove the entries from the jump list
        JumpList.removeEntries(this);
    }
    public void endIncSearch() {
        // Clearing the flag lets key events reach normal processing again, and the IncSearch
        // listeners added by startIncSearch are removed.
        fIsIncSearch = false;
        removeKeyListener(fIncSearch);
        removeFocusListener(fIncSearch);
        removeMouseListener(fIncSearch);
    }
    public void startIncSearch(boolean backwards) {
        // Needs an observer set by addIncSearchObserver; without one nothing starts. The IncSearch
        // is built on first use, and its listeners are added on each start.
        if ( fIncSearchObserver != null ) {
            fIsIncSearch = true;
            if ( fIncSearch == null ) {
                fIncSearchImpl = new STPIncSearch(this);
                fIncSearch = new IncSearch(fIncSearchImpl, true);
            }
            fIncSearchImpl.startingIncSearch();
            fIncSearch.initIncSearch(backwards);
            addKeyListener(fIncSearch);
            addFocusListener(fIncSearch);
            addMouseListener(fIncSearch);
        }
    }
    public void addIncSearchObserver(Observer observer) {
        // Only the latest observer is remembered in the field, and removeIncSearchObserver acts
        // only for that one.
        fIncSearchObserver = observer;
        if ( fIncSearch == null ) {
            fIncSearchImpl = new STPIncSearch(this);
            fIncSearch = new IncSearch(fIncSearchImpl, true);
        }
        fIncSearch.addObserver(fIncSearchObserver);
    }
    public void removeIncSearchObserver(Observer observer) {
        // Ends an active search with searchDone(false) and drops the IncSearch, so the next
        // observer gets a new one.
        if ( fIncSearch != null && fIncSearchObserver == observer ) {
            fIncSearch.removeObserver(observer);
            if ( fIsIncSearch ) {
                fIncSearch.searchDone(false);
            }
            fIncSearchObserver = null;
            fIncSearch = null;
        }
    }
    protected void processKeyEvent(KeyEvent e) {
        // IncSearch listeners get key presses directly, while everything else waits for
        // super.processKeyEvent, which is skipped during incremental search.
        EventListener[] aListeners = getListeners(KeyListener.class);
        for (int i = 0; i < aListeners.length; i++) {
            if (aListeners[i] instanceof IncSearch) {
                // && binds tighter than ||: the test is (KEY_PRESSED without AltGr) or (KEY_TYPED
                // with AltGr), because AltGr characters arrive as typed events.
                if (e.getID() == KeyEvent.KEY_PRESSED && !e.isAltGraphDown() || e.getID() == KeyEvent.KEY_TYPED && e.isAltGraphDown() ) {
                    IncSearch is = (IncSearch)aListeners[i];
                    is.keyPressed(e);
                }
            }
        }
        // While searching, neither key listeners nor key bindings see the event, so the search
        // keys don't edit the text.
        if (!fIsIncSearch) {
            super.processKeyEvent(e);
            // PostKeyListeners are called after normal processing of each KEY_TYPED, so they see
            // the text with the typed character already applied; the input method code's
            // synthesized events also come here.
            if ( e.getID() == KeyEvent.KEY_TYPED ) {
                for (int i = 0; i < aListeners.length; i++) {
                    if (aListeners[i] instanceof PostKeyListener) {
                        PostKeyListener is = (PostKeyListener)aListeners[i];
                        is.postKeyTyped(e);
                    }
                }
            }
        }
    }
    /**
     * Delegates to MTokenContext.isType.
     */
    public boolean isMReservedKeyword(String token){
        return MTokenContext.isType(token);
    }
    public int getMinLineFromDocEvent(DocumentEvent docEvent)
    {
        // The cast requires a BaseDocumentEvent; its line is where the change starts.
        return ((BaseDocumentEvent)docEvent).getLine();
    }
    public int getMaxLineFromDocEvent(DocumentEvent docEvent)
    {
        return getMinLineFromDocEvent(docEvent) + ((BaseDocumentEvent)docEvent).getLFCount();
    }
    public void setShowLineNumbers(boolean show, boolean setAllKits) {
        setValue(setAllKits, "line-number-visible", new Boolean(show));
        // The glyph gutter is switched through the static AnnotationTypes.getTypes(), whatever
        // setAllKits says.
        AnnotationTypes.getTypes().setShowGlyphGutter(new Boolean(show));
    }
    public void setShowRightMargin(boolean show, boolean setAllKits) {
        setValue(setAllKits, "text-limit-line-visible", new Boolean(show));
    }
    public void setRightMarginColor(Color color, boolean setAllKits) {
        setValue(setAllKits, "text-limit-line-color", color);
    }
    public void setRightMarginWidth(int column, boolean setAllKits) {
        setValue(setAllKits, "text-limit-width", new Integer(column));
    }
    public void setHighlightCaretRow(boolean highlight, boolean setAllKits) {
        setValue(setAllKits, "highlight-caret-row", new Boolean(highlight));
    }
    public boolean isInsertMode() {
        Boolean mode = (Boolean)Utilities.getEditorUI(this).getProperty("overwriteMode");
        // With no overwriteMode property yet, the pane counts as in insert mode.
        return mode == null ? true : !mode.booleanValue();
    }
    public void addOverwriteListener(PropertyChangeListener listener) {
        Utilities.getEditorUI(this).addPropertyChangeListener("overwriteMode", listener);
    }
    public void removeOverwriteListener(PropertyChangeListener listener) {
        Utilities.getEditorUI(this).removePropertyChangeListener("overwriteMode", listener);
    }
    public void setClientStatusBar(MJStatusBar clientStatusBar) {
        ((MWStatusBar)Utilities.getEditorUI(this).getStatusBar()).setClientStatusBar(clientStatusBar);
    }
    public void setCursorPercentFromTop(int percent) {
        Utilities.getEditorUI(this).adjustWindow(percent);
    }
    public int getCursorPercentFromTop() {
        try {
            Rectangle extents = Utilities.getEditorUI(this).getExtentBounds();
            // Caret top relative to the visible area, in percent of its height: extent y 200,
            // height 400 and caret y 300 give 25; a bad caret offset gives 0.
            return 100 * (int)(getPointFromPos(getSelectionDot()).getY()-extents.y) / extents.height;
        }
        catch (BadLocationException e) {
            return 0;
        }
    }
    public void selectAndCenter(int start, int end)
    {
        // setDot then moveDot leaves the mark at start and the caret at end; the change is then
        // offered to the jump list.
        if ( getCaret() instanceof BaseCaret ) {
            ((BaseCaret) getCaret()).setDot(start);
            ((BaseCaret) getCaret()).moveDot(end);
        }
        else {
            getCaret().setDot(start);
            getCaret().moveDot(end);
        }
        JumpList.checkAddEntry(this);
    }
    /**
     * Selects from start to end; as selectAndCenter, the view scrolls to the selection only when
     * it is out of sight.
     */
    public void selectAndCenterIfNotVisible(int start, int end)
    {
        selectAndCenter(start, end);
    }
    public void select(int start, int end)
    {
        // Adds a jump list entry after the plain selection, as selectAndCenter does.
        super.select(start, end);
        JumpList.checkAddEntry(this);
    }
    public void blockScroll(final boolean top,final int percent) {
        // Deferred with invokeLater so it runs after pending events; with percent 10 and top
        // false, a caret at or above 10% is moved to 90%, and with top true, one at or below 90%
        // is moved to 10%.
        if (!top) {
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    if (getCursorPercentFromTop()<=percent) {
                        setCursorPercentFromTop(100-percent);
                    }
                }
            });
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    if (getCursorPercentFromTop()>=100-percent) {
                        setCursorPercentFromTop(percent);
                    }
                }
            });
        }
    }
    public Rectangle getExtentBounds() {
        return Utilities.getEditorUI(this).getExtentBounds();
    }
    public Rectangle getExtentBounds(Rectangle rect) {
        return Utilities.getEditorUI(this).getExtentBounds(rect);
    }
    public void enableDelimiterMatchForTyping(boolean enable, boolean setAllKits) {
        // Both delimiter switches are stored as Boolean settings under the mw- keys.
        setValue(setAllKits, "mw-highlight-match-brace", new Boolean(enable));
    }
    public void enableDelimiterMatchForArrows(boolean enable, boolean setAllKits) {
        setValue(setAllKits, "mw-highlight-match-brace-on-arrow", new Boolean(enable));
    }
    public void setDelimiterMatchOptionsForTyping(int matchType, int mismatchType, boolean setAllKits) {
        // Typing accepts the match styles BOLD, UNDERLINE and BALANCE and the mismatch styles
        // BEEP, STRIKETHROUGH and NONE; both values are checked before either is stored.
        if ( matchType != DELIMITER_MATCH_BOLD &&
             matchType != DELIMITER_MATCH_UNDERLINE &&
             matchType != DELIMITER_MATCH_BALANCE ) {
            throw new IllegalArgumentException("Unsupported matchType argument specified to setDelimiterMatchingTypingOptions.");
        }
        if ( mismatchType != DELIMITER_MISMATCH_BEEP &&
             mismatchType != DELIMITER_MISMATCH_STRIKETHROUGH &&
             mismatchType != DELIMITER_MISMATCH_NONE ) {
            throw new IllegalArgumentException("Unsupported mismatchType argument specified to setDelimiterMatchingTypingOptions.");
        }
        setValue(setAllKits, "mw-bracematch-key", new Integer(matchType));
        setValue(setAllKits, "mw-bracemismatch-key", new Integer(mismatchType));
    }
    public void setDelimiterMatchOptionsForArrows(int matchType, int mismatchType, boolean setAllKits) {
        // Arrow movement accepts only the BALANCE and UNDERLINE match styles, with the same
        // mismatch styles as typing.
        if ( matchType != DELIMITER_MATCH_BALANCE &&
             matchType != DELIMITER_MATCH_UNDERLINE ) {
            throw new IllegalArgumentException("Unsupported matchType argument specified to setDelimiterMatchingArrowsOptions.");
        }
        if ( mismatchType != DELIMITER_MISMATCH_BEEP &&
             mismatchType != DELIMITER_MISMATCH_STRIKETHROUGH &&
             mismatchType != DELIMITER_MISMATCH_NONE ) {
            throw new IllegalArgumentException("Unsupported mismatchType argument specified to setDelimiterMatchingArrowsOptions.");
        }
        setValue(setAllKits, "mw-bracematch-arrow", new Integer(matchType));
        setValue(setAllKits, "mw-bracemismatch-arrow", new Integer(mismatchType));
    }
    public void setEmacsStyleTabEnabled(boolean enabled, boolean setAllKits)
    {
        // Stored as the emacs-smart-tab setting for the current or every kit.
        setValue(setAllKits, "emacs-smart-tab", new Boolean(enabled));
    }
    public final void setFont(Font font) {
        // checkStackTrace throws UnsupportedOperationException for the callers it detects, naming
        // the two-argument setFont as the one to use.
        checkStackTrace("Use setFont method that takes 2 arguments.");
        super.setFont(font);
    }
    // Throws if the frame following the second SyntaxTextPane frame of the
    // current stack trace belongs to com.mathworks code.
    private void checkStackTrace(String message) {
        Throwable throwable = new Throwable();
        CharArrayWriter writer = new CharArrayWriter();
        // The trace is printed to a string so frames can be searched as text, one frame per line.
        throwable.printStackTrace(new PrintWriter(writer));
        String dStackTrace = writer.toString();
        String stackTraceItemToCheck = "com.mathworks.widgets.SyntaxTextPane";
        String maxPreferencesCategoryItem="";
        int eol_2=0,eol_3=0,index=0;
        if ((index = dStackTrace.indexOf(stackTraceItemToCheck))!=-1 && index<dStackTrace.length()-1) {
            if ((index = dStackTrace.indexOf(stackTraceItemToCheck,index+1))!=1 && index<dStackTrace.length()-1) {
                eol_2 = dStackTrace.indexOf('\n',index);
                eol_3 = dStackTrace.indexOf('\n',eol_2+1);
                maxPreferencesCategoryItem = dStackTrace.substring(eol_2,eol_3);
                if (maxPreferencesCategoryItem.indexOf("com.mathworks")!=-1) {
                    throw new UnsupportedOperationException(message);
                }
            }
        }
    }
    /**
     * Starts from the current kit's stored default coloring, or the text coloring from
     * EditorPrefsAccessor when there is none, swaps only the font and stores it under "default",
     * so colours are kept.
     */
    public void setFont(Font font, boolean all) {
        EditorKit theKit = getEditorKit();
        Coloring currentColoring;
        if ( (currentColoring = SettingsUtil.getColoring(theKit.getClass(), "default", false)) == null ) {
            currentColoring = EditorPrefsAccessor.getTextColoring();
        }
        setColoring(all, "default", Coloring.changeFont(currentColoring, font));
    }
    /**
     * The same current-or-all pattern as setValue, with STPPrefsManager storing the colour per kit
     * class; unregistered current kits throw IllegalArgumentException.
     */
    public void setMSyntaxColor(String token, Color color, boolean all) {
        EditorKitInfo theKitInfo;
        if (all) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setMSyntaxColor(token,color,theKitInfo.getKitClass(),true);
            }
        } else {
            if ( !fKitStore.registeredKit(getEditorKit().getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setMSyntaxColor(token,color,getEditorKit().getClass(),true);
            }
        }
    }
    /**
     * Java token colour, stored per kit class through STPPrefsManager with the same kit checks.
     */
    public void setJavaSyntaxColor(String token, Color color, boolean all) {
        EditorKitInfo theKitInfo;
        if (all) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setJavaSyntaxColor(token, color, theKitInfo.getKitClass(),true);
            }
        } else {
            if ( !fKitStore.registeredKit(getEditorKit().getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setJavaSyntaxColor(token, color, getEditorKit().getClass(),true);
            }
        }
    }
    /**
     * C token colour, with the same kit checks.
     */
    public void setCSyntaxColor(String token, Color color, boolean all) {
        EditorKitInfo theKitInfo;
        if (all) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setCSyntaxColor(token, color, theKitInfo.getKitClass(),true);
            }
        } else {
            if ( !fKitStore.registeredKit(getEditorKit().getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setCSyntaxColor(token, color, getEditorKit().getClass(),true);
            }
        }
    }
    /**
     * HTML token colour, with the same kit checks.
     */
    public void setHTMLSyntaxColor(String token, Color color, boolean all) {
        EditorKitInfo theKitInfo;
        if (all) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setHTMLSyntaxColor(token, color, theKitInfo.getKitClass(),true);
            }
        } else {
            if ( !fKitStore.registeredKit(getEditorKit().getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setHTMLSyntaxColor(token, color, getEditorKit().getClass(),true);
            }
        }
    }
    /**
     * Java method display type, stored per kit class with the same kit checks.
     */
    public void setJavaMethodType(String method, boolean all) {
        EditorKitInfo theKitInfo;
        if (all) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setJavaMethodType(method,theKitInfo.getKitClass());
            }
        } else {
            if ( !fKitStore.registeredKit(getEditorKit().getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setJavaMethodType(method,getEditorKit().getClass());
            }
        }
    }
    /**
     * C method display type, with the same kit checks.
     */
    public void setCMethodType(String method, boolean all) {
        EditorKitInfo theKitInfo;
        if (all) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setCMethodType(method,theKitInfo.getKitClass());
            }
        } else {
            if ( !fKitStore.registeredKit(getEditorKit().getClass()) ) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setCMethodType(method,getEditorKit().getClass());
            }
        }
    }
    public final void setBackground(Color color) {
        // Guarded by checkStackTrace like setFont; the message names setBackgroundColor.
        String message = "Use setBackgroundColor instead.";
        checkStackTrace(message);
        super.setBackground(color);
    }
    public final void setForeground(Color color) {
        // Guarded by checkStackTrace; the message names setTextColor.
        String message = "Use setTextColor instead.";
        checkStackTrace(message);
        super.setForeground(color);
    }
    public void setTextColor(Color color, boolean setAllKits) {
        EditorKit theKit = getEditorKit();
        // The new foreground replaces only the colour of the current kit's default coloring; both
        // caret colours are then set to it so the caret matches the text.
        Coloring coloring = Coloring.changeForeColor(SettingsUtil.getColoring(theKit.getClass(),"default",false),color);
        setColoring(setAllKits, "default", coloring);
        setValue(setAllKits, "caret-color-overwrite-mode", coloring.getForeColor());
        setValue(setAllKits, "caret-color-insert-mode", coloring.getForeColor());
    }
    public void setBackgroundColor(Color color, boolean setAllKits) {
        EditorKit theKit = getEditorKit();
        // Replaces only the background of the current kit's default coloring.
        Coloring coloring = Coloring.changeBackColor(SettingsUtil.getColoring(theKit.getClass(),"default",false),color);
        setColoring(setAllKits, "default", coloring);
    }
    /**
     * Switches the M highlighting colours on or off through STPPrefsManager, for every registered
     * kit or only the current one, which must be registered.
     */
    public void setMSyntaxHighlightingEnabled(boolean enabled, boolean setAllKits) {
        EditorKitInfo theKitInfo;
        if (setAllKits) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setMHighlightColors(enabled,theKitInfo.getKitClass());
            }
        } else {
            if (!fKitStore.registeredKit(getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setMHighlightColors(enabled,getEditorKit().getClass());
            }
        }
    }
    public void setSyntaxHighlightingEnabled(com.mathworks.matlab.api.editor.EditorLanguage language, boolean enabled) {
        // Acts only for MLanguage.INSTANCE, applied to the current kit.
        if (language == com.mathworks.widgets.text.mcode.MLanguage.INSTANCE) setMSyntaxHighlightingEnabled(enabled, false);
    }
    /** Draws the tokens of one of the highlighting's colours in the given colour, in this pane's kit. */
    public void setSyntaxColor(com.mathworks.matlab.api.editor.EditorSyntaxHighlighting highlighting,
                               com.mathworks.matlab.api.editor.SyntaxHighlightingColor color, java.awt.Color newColor) {
        // Each token name is widened to its full name through the token context path, and a
        // Coloring with only a foreground is stored for the current kit, which must be registered.
        for (String tokenName : color.getAllTokenNames()) {
            setColoring(false, highlighting.getTokenContext().getContextPath().getFullTokenName(tokenName),
                        new Coloring(null, newColor, null));
        }
    }
    /**
     * Java highlighting colours, with the same kit checks as the M variant.
     */
    public void setJavaSyntaxHighlightingEnabled(boolean enabled, boolean setAllKits) {
        EditorKitInfo theKitInfo;
        if (setAllKits) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setJavaHighlightColors(enabled,theKitInfo.getKitClass());
            }
        } else {
            if (!fKitStore.registeredKit(getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setJavaHighlightColors(enabled,getEditorKit().getClass());
            }
        }
    }
    /**
     * C highlighting colours, with the same kit checks.
     */
    public void setCSyntaxHighlightingEnabled(boolean enabled, boolean setAllKits) {
        EditorKitInfo theKitInfo;
        if (setAllKits) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setCHighlightColors(enabled,theKitInfo.getKitClass());
            }
        } else {
            if (!fKitStore.registeredKit(getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setCHighlightColors(enabled,getEditorKit().getClass());
            }
        }
    }
    /**
     * HTML highlighting colours, with the same kit checks.
     */
    public void setHTMLSyntaxHighlightingEnabled(boolean enabled, boolean setAllKits) {
        EditorKitInfo theKitInfo;
        if (setAllKits) {
            for ( Enumeration e = fKitStore.getElements(); e.hasMoreElements(); ) {
                theKitInfo = (EditorKitInfo)e.nextElement();
                STPPrefsManager.getInstance().setHTMLHighlightColors(enabled,theKitInfo.getKitClass());
            }
        } else {
            if (!fKitStore.registeredKit(getEditorKit().getClass())) {
                throw new IllegalArgumentException("Invalid EditorKit");
            }
            else {
                STPPrefsManager.getInstance().setHTMLHighlightColors(enabled,getEditorKit().getClass());
            }
        }
    }
    public void setSelectedTextColor(Color backgroundColor, Color foregroundColor, boolean setAllKits) {
        EditorKit theKit = getEditorKit();
        // A null colour keeps that part of the existing in-focus selection coloring, so either
        // colour can be changed alone.
        Coloring coloring = SettingsUtil.getColoring(theKit.getClass(), "mw-selection-in-focus",false);
        if ( foregroundColor != null) {
            coloring = Coloring.changeForeColor(coloring, foregroundColor);
        }
        if ( backgroundColor != null){
            coloring = Coloring.changeBackColor(coloring, backgroundColor);
        }
        setColoring(setAllKits, "mw-selection-in-focus", coloring);
    }
    public void revertSelectedTextColor(boolean all) {
        // Puts back the default in-focus selection coloring from MWSettingsDefaults.
        setColoring(all, "mw-selection-in-focus", MWSettingsDefaults.defaultMWInFocusSelectionColor);
    }
    public void setContextMenuEnabled(boolean enabled, boolean setAll) {
        // Stored as the popup-menu-enabled setting.
        setValue(setAll,"popup-menu-enabled", new Boolean(enabled));
    }
    private TextPrintable getTextPrintable(final int start, final int end, final MJFrame parentFrame, final DocPrintJob printJob) {
        // The print line-number preference is copied into the MWKit settings on each call, so the
        // latest preference applies.
        SettingsAdapter.setValue(this, MWKit.class, "print-line-number-visible", EditorPrefsAccessor.isPrintLineNumbers());
        int newStart, newEnd;
        try {
            // The range widens to whole lines: for "ab\ncd\nef", start 4 and end 4 become 3 and 5
            // and print "cd"; a start of 0 and an end equal to the length are kept, and a bad
            // offset prints the whole document.
            newStart = start != 0 ? getLineStart(getLineFromPos(start)) : start;
            newEnd = end != getLength() ? getLineEndNoEOL(getLineFromPos(end)) : end;
        }
        catch (BadLocationException e) {
            newStart = 0;
            newEnd = getLength();
        }
        final int printStart = newStart;
        final int printEnd = newEnd;
        // A null print job selects the constructor used by the PrinterJob path.
        if (printJob == null) {
            return new TextPrintable(getDocument(),printStart,printEnd,parentFrame);
        }
        else {
            return new TextPrintable(getDocument(),printStart,printEnd,parentFrame,printJob);
        }
    }
    public void printDocument(String title, int startIndex, int endIndex) {
        // The title is stored as a document property, and the javax.print path below reads it back
        // for the request attributes.
        getDocument().putProperty("title",title);
        PrintSettings settings = PrintSettings.getInstance();
        settings.setPrintOptions(EditorPrefsAccessor.getPrintOptions());
        settings.setWrap(EditorPrefsAccessor.isPrintWrapLines());
        settings.setHeaderFont(EditorPrefsAccessor.getPrintingHeaderFont());
        // Two printing paths: a PrinterJob run on the calling thread, or javax.print run on a
        // background thread.
        if (!settings.getUse14Printing()) {
            PrinterJob job = PrinterJob.getPrinterJob();
            // Without a print service, a message is shown and nothing is printed.
            if (job.getPrintService() == null) {
                settings.showNoPrintersMessage(MJFrame.getFrame(this));
                return;
            }
            PageFormat format = PrintSettings.getPageFormat(job);
            job.setPrintable(getTextPrintable(startIndex, endIndex, null, null), format);
            if (job.printDialog()) {
                try {
                    job.print();
                }
                catch (PrinterException e) {
                    // A user abort isn't reported; other printer errors show a dialog.
                    if (!(e instanceof PrinterAbortException)) {
                        MJOptionPane.showMessageDialog(MJFrame.getFrame(this),SyntaxTextPaneUtilities.intlString("errorPrinting") + "\n\n" + e.getLocalizedMessage(),SyntaxTextPaneUtilities.intlString("errorPrintingTitle"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
        else {
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            HashDocAttributeSet asDoc = new HashDocAttributeSet();
            PrintRequestAttributeSet asRequest = settings.getLastPrintRequestAttributes(FileUtils.truncatePathname((String)getDocument().getProperty("title"),25));
            final DocPrintJob job = settings.showPrintDialog(flavor, MJFrame.getFrame(this), asRequest);
            // A null job means the dialog was cancelled.
            if ( job != null ) {
                final SimpleDoc doc = new SimpleDoc(getTextPrintable(startIndex, endIndex, MJFrame.getFrame(this), job),flavor,asDoc);
                // The pane is read-only while the background thread prints; the finally block
                // makes it editable again on the event thread, even after a failure.
                setEditable(false);
                final PrintRequestAttributeSet pras = asRequest;
                Thread printingThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            job.print((Doc)doc,pras);
                        }
                        catch (PrintException e1) {
                            if (!(e1.getCause() instanceof PrinterAbortException)) {
                                MJOptionPane.showMessageDialog(MJFrame.getFrame(SyntaxTextPaneBase.this), SyntaxTextPaneUtilities.intlString("errorPrinting") + "\n\n" + e1.getLocalizedMessage(), SyntaxTextPaneUtilities.intlString("errorPrintingTitle"), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        finally {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    setEditable(true);
                                }
                            });
                        }
                    }
                });
                printingThread.start();
            }
        }
    }
    /**
     * Maps content type to EditorKitInfo in a Hashtable; registeredKit scans the values and
     * compares classes by identity, so a subclass of a registered kit doesn't count.
     */
    private static class KitStore {
        Hashtable fEditorKitTable;
        public KitStore() {
            fEditorKitTable = new Hashtable();
        }
        public boolean registeredKit(Class askedKitClass) {
            boolean toReturn = false;
            for (Enumeration e = getElements(); e.hasMoreElements();){
                EditorKitInfo currentKit = (EditorKitInfo)e.nextElement();
                Class specifiedKitClass = currentKit.getKitClass();
                if (askedKitClass == specifiedKitClass) {
                    toReturn = true;
                    break;
                }
            }
            return toReturn;
        }
        public void addKit(Object type, Class klass) {
            // Hashtable.put replaces an earlier entry for the same type.
            fEditorKitTable.put(type,new EditorKitInfo(type,klass));
        }
        public EditorKitInfo getKit(Object type) {
            return (EditorKitInfo)fEditorKitTable.get(type);
        }
        public Enumeration getElements() {
            return fEditorKitTable.elements();
        }
    }
    /**
     * Pairs a content type with its kit class.
     */
    private static class EditorKitInfo {
        private Object fKey = null;
        private Class fKitClass = null;
        public EditorKitInfo(Object key, Class klass) {
            fKey = key;
            fKitClass = klass;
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
    ////////////////////////////////////////////////////////////////
    //    Create InputMethodEvents to receive from Text input system
    ///////////////////////////////////////////////////////////////
    // During composition, all Required Text Method's will be bypassed.
    // So, during composition, the caret position on the underlying
    // implementation will have no effect even though its effect is
    // seen in the visual rendition of input text.
    ///////////////////////////////////////////////////////////////
    private int getCurrentEventModifiers() {
        // Modifiers of the event now being dispatched, or 0 when there is none or it isn't an
        // input or action event; mapCommittedTextToAction puts them on its ActionEvent.
        int ktModifiers = 0;
        AWTEvent ae = EventQueue.getCurrentEvent();
        if (ae instanceof InputEvent) {
            ktModifiers = ((InputEvent)ae).getModifiers();
        } else if (ae instanceof ActionEvent) {
            ktModifiers = ((ActionEvent)ae).getModifiers();
        }
        return ktModifiers;
    }
    protected void processInputMethodEvent(final InputMethodEvent e) {
        // Consumed events and non-editable panes are ignored, so read-only text takes no composed
        // input.
        if ( e.isConsumed() ) {
            return;
        }
        if ( !isEditable() ) {
            return;
        }
        switch (e.getID()) {
          case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
            replaceInputMethodText(e);
            // falls through to update the caret
          case InputMethodEvent.CARET_POSITION_CHANGED:
            setInputMethodCaretPosition(e);
            break;
          default:
            break;
        }
        // Marks the event as handled once this pane has applied it.
        e.consume();
    }
    public InputMethodRequests getInputMethodRequests() {
        // Created on first request and attached to the document present then, so any edit clears
        // the latest committed text; cleanup detaches it.
        if ( inputMethodRequestsHandler == null ) {
            inputMethodRequestsHandler = new InputMethodRequestsHandler();
            final Document doc = getDocument();
            if (doc != null) {
                doc.addDocumentListener((DocumentListener)inputMethodRequestsHandler);
            }
        }
        return inputMethodRequestsHandler;
    }
    public void addInputMethodListener(InputMethodListener l) {
        // A non-null listener marks the input check as done and turns off key event synthesis, so
        // committed text goes through mapCommittedTextToAction.
        super.addInputMethodListener(l);
        if (l != null) {
            needToSendKeyTypedEvent = false;
            checkedInputOverride = true;
        }
    }
    private transient InputMethodRequests inputMethodRequestsHandler;
    /**
     * Answers input method queries in committed-text coordinates, which are document offsets with
     * the composed run taken out.
     */
    private class InputMethodRequestsHandler
            implements InputMethodRequests,
                       DocumentListener {
        // DocumentListener methods, so we know when the latest committed
        // text is no longer valid.
        public void changedUpdate(DocumentEvent e) {
            // Any document change invalidates the record, so only text committed by the latest
            // event, with no edit since, can be cancelled.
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
        // InputMethodRequests methods
        public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
            // Removes and returns the latest committed text; with no record, an empty record or a
            // bad offset it returns null, and the attributes are ignored.
            Document document = getDocument();
            if (document != null &&
                latestCommittedTextStart != null &&
                latestCommittedTextLength != 0) {
                try {
                    int offset = latestCommittedTextStart.getOffset();
                    String result = document.getText(offset, latestCommittedTextLength);
                    document.remove(offset, latestCommittedTextLength);
                    return new AttributedString(result).getIterator();
                }
                catch(BadLocationException ble) {
                    return null;
                }
            }
            return null;
        }
        public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
            // Committed indices map to document offsets by skipping the composed run; with
            // "abXYcd" and "XY" composed at 2, the range 1 to 4 reads "b" and then 2 chars from
            // offset 4, giving "bcd".
            int composedBeginIndex = 0;
            int composedEndIndex = 0;
            if (composedTextExists()) {
                composedBeginIndex = composedTextStart.getOffset();
                composedEndIndex = composedBeginIndex + composedTextContent.length();
            }
            String result;
            try {
                if (beginIndex < composedBeginIndex) {
                    if (endIndex <= composedBeginIndex) {
                        result = getText(beginIndex, endIndex-beginIndex);
                    } else {
                        int firstPartLength = composedBeginIndex - beginIndex;
                        result = getText(beginIndex, firstPartLength) +
                            getText(composedEndIndex, endIndex-beginIndex-firstPartLength);
                    }
                } else {
                    // A range starting at or after the composition is shifted by the composed
                    // length; with no composition that length is 0 and the offsets pass through.
                    result = getText(beginIndex + composedEndIndex-composedBeginIndex,
                                     endIndex-beginIndex);
                }
            } catch (BadLocationException ble) {
                throw new IllegalArgumentException("Invalid range");
            }
            return new AttributedString(result).getIterator();
        }
        public int getCommittedTextLength() {
            Document doc = getDocument();
            int length = 0;
            if (doc != null) {
                // Document length minus composed length: 6 - 2 = 4 in the example above.
                length = doc.getLength();
                if (composedTextContent != null) {
                    length -= composedTextContent.length();
                }
            }
            return length;
        }
        public int getInsertPositionOffset() {
            int composedBeginIndex = 0;
            int composedEndIndex = 0;
            if (composedTextExists()) {
                composedBeginIndex = composedTextStart.getOffset();
                composedEndIndex = composedBeginIndex + composedTextContent.length();
            }
            int pos = getCaretPosition();
            // Caret offset in committed coordinates: before the composition as is, inside it the
            // composition start, after it minus the composed length, so caret 5 gives 3.
            if (pos < composedBeginIndex) {
                return pos;
            } else {
                if (pos < composedEndIndex) {
                    return composedBeginIndex;
                } else {
                    return pos - (composedEndIndex-composedBeginIndex);
                }
            }
        }
        public TextHitInfo getLocationOffset(int x, int y) {
            // Turns screen coordinates into component coordinates and gives a leading hit relative
            // to the composition start when the offset lies within the composed text, both ends
            // included; with the composition at 10 and a hit at 12, that is leading(2).
            if (composedText == null) {
                return null;
            } else {
                Point p =  getLocationOnScreen();
                p.x = x - p.x;
                p.y = y - p.y;
                int mdlPosition = viewToModel(p);
                int compositionStartOffset = composedTextStart.getOffset();
                if (mdlPosition >= compositionStartOffset &&
                    mdlPosition <= compositionStartOffset + composedTextContent.length()) {
                    return TextHitInfo.leading(mdlPosition - composedTextStart.getOffset());
                }
                return null;
            }
        }
        public Rectangle getTextLocation(TextHitInfo offset) {
            Rectangle rect;
            try {
                // The caret's rectangle in screen coordinates, whatever offset is asked for; an
                // empty rectangle stands for failure.
                rect = modelToView(getCaretPosition());
                if (rect!=null) {
                    Point p =  getLocationOnScreen();
                    rect.translate(p.x,p.y);
                }
            } catch (BadLocationException e) {
                rect = null;
            }
            if (rect == null) rect = new Rectangle();
            return rect;
        }
        public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
            // The selected text, or null when nothing is selected.
            String selectedText = SyntaxTextPaneBase.this.getSelectedText();
            if (selectedText!=null) {
                return new AttributedString(selectedText).getIterator();
            } else {
                return null;
            }
        }
    }
    /**
     * Removes the previous composed text, commits the event's committed characters, inserts the
     * rest as new composed text at the caret and records the committed range for
     * cancelLatestCommittedText.
     */
    private void replaceInputMethodText(InputMethodEvent e) {
        int commitCount = e.getCommittedCharacterCount();
        AttributedCharacterIterator text = e.getText();
        Document doc = getDocument();
        // We have received new composed text - so remove previous composed text
        if (composedTextExists()) {
            try {
                // A failed removal is ignored; the composition state is cleared either way.
                doc.remove(composedTextStart.getOffset(), composedTextContent.length());
            } catch (BadLocationException ble) {
            }
            composedTextStart = null;
            composedText = null;
            composedTextContent = null;
        }
        if (text != null) {
            // The iterator's committed characters come first and the composed ones follow.
            text.first();
            // Commit the committed text
            int dot = 0;
            int mark = 0;
            if (commitCount > 0) {
                dot = getCaret().getDot();
                // Committed characters become typed key events unless an input method listener was
                // registered, in which case they go as one string to the keymap.
                if (shouldSynthensizeKeyEvents()) {
                    // Send as a sequence of key events
                    char ch = text.current();
                    while (commitCount > 0) {
                        // Goes through this class's processKeyEvent, so each character is handled
                        // like a typed key, including the PostKeyListener callback.
                        processKeyEvent(new KeyEvent(this,
                                                     KeyEvent.KEY_TYPED,
                                                     EventQueue.getMostRecentEventTime(),
                                                     0,
                                                     KeyEvent.VK_UNDEFINED,
                                                     ch));
                        ch = text.next();
                        commitCount--;
                    }
                } else {
                    // Insert as a string
                    StringBuffer commitedTextBuffer = new StringBuffer();
                    char ch = text.current();
                    while (commitCount > 0) {
                        commitedTextBuffer.append(ch);
                        ch = text.next();
                        commitCount--;
                    }
                    String committedText = new String(commitedTextBuffer);
                    mapCommittedTextToAction(committedText);
                }
                // dot and mark bracket the committed text: caret 5 and committed "ab" give dot 5
                // and mark 7.
                mark = getCaret().getDot();
            }
            // Save away constructed composed text to the caret position
            int composedTextIndex = text.getIndex();
            if (composedTextIndex<text.getEndIndex()) {
                createComposedString(composedTextIndex, text);
                SimpleAttributeSet attrSet = new SimpleAttributeSet();
                attrSet.addAttribute(StyleConstants.ComposedTextAttribute,composedText);
                try {
                    // The atomic lock opened here stays held through the composition and is
                    // released by endBlockEdit when setInputMethodCaretPosition puts the original
                    // caret back.
                    if (!((BaseDocument)getDocument()).isAtomicLock()) {
                        startBlockEdit();
                    }
                    // Removes any selection first so the composed text takes its place.
                    replaceSelection(null);
                    doc.insertString(
                        getCaret().getDot(),
                        composedTextContent,
                        attrSet);
                    // The start is the caret dot after insertion minus the composed length, held
                    // as a Position so later edits before it move it.
                    composedTextStart = doc.createPosition(getCaret().getDot()-composedTextContent.length());
                } catch (BadLocationException ble) {
                    composedTextStart = null;
                    composedText = null;
                    composedTextContent = null;
                }
            }
            // The record is set after the composed insertion because that insertion's document
            // event would clear it through the handler.
            if (dot != mark) {
                try {
                    latestCommittedTextStart = doc.createPosition(dot);
                    latestCommittedTextLength = mark - dot;
                } catch (BadLocationException ex) {
                    latestCommittedTextStart = null;
                    latestCommittedTextLength = 0;
                }
            } else {
                // Nothing was committed
                latestCommittedTextStart = null;
                latestCommittedTextLength = 0;
            }
        }
    }
    /**
     * Copies the characters from composedIndex to the iterator's end into composedTextContent and
     * builds composedText over the same range with its attributes.
     */
    private void createComposedString(int composedIndex, AttributedCharacterIterator ci) {
        // prepare StringBuffer and AttributedString which hold the composed text
        StringBuffer strbuf = new StringBuffer();
        char c = ci.setIndex(composedIndex);
        while (c != CharacterIterator.DONE) {
            strbuf.append(c);
            c = ci.next();
        }
        composedTextContent = new String(strbuf);
        composedText = new AttributedString(ci, composedIndex, ci.getEndIndex());
    }
    private void mapCommittedTextToAction(String committedText) {
        Keymap binding = getKeymap();
        if (binding != null) {
            Action a = null;
            if (committedText.length() == 1) {
                // A single character uses its bound keymap action if it has one; otherwise, or for
                // longer text, the keymap's default action gets the whole string as its command.
                a = binding.getAction(KeyStroke.getKeyStroke(committedText.charAt(0)));
            }
            if (a == null) {
                a = binding.getDefaultAction();
            }
            if (a != null) {
                ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                                 committedText, EventQueue.getMostRecentEventTime(), getCurrentEventModifiers());
                a.actionPerformed(ae);
            }
        }
    }
    /**
     * While composing, installs ComposedTextCaret, puts the dot at the composition start plus the
     * input method's insertion index, selects a highlighted run and repaints the input layer.
     * After the composition ends, it puts back the original caret at the composed caret's offset
     * and disables the layer.
     */
    private void setInputMethodCaretPosition(InputMethodEvent e) {
        MWDrawLayerFactory.JapaneseInputLayer japaneseInputLayer = getJapaneseInputLayer();
        if (composedTextExists()) {
            int dot;
            dot = composedTextStart.getOffset();
            // The input method is going to change the caret's values,
            // so fake him out so he doesn't overwrite the real caret.
            if (!(getCaret() instanceof ComposedTextCaret)) {
                if (composedTextCaret == null) {
                    composedTextCaret = new ComposedTextCaret();
                }
                originalCaret = getCaret();
                exchangeCaret(originalCaret, composedTextCaret);
            }
            TextHitInfo caret = e.getCaret();
            int index = 0;
            if (caret != null) {
                index = caret.getInsertionIndex();
                dot += index;
                if (index == 0) {
                    // position caret for composition
                    try {
                        Rectangle dotRect = modelToView(dot);
                        Rectangle compRect = modelToView(composedTextStart.getOffset()+composedTextContent.length());
                        Rectangle bounds = getBounds();
                        // Moves the dot rectangle toward the composition's end, by at most the
                        // component width, so scrolling brings the composed text into view: a dot
                        // at x 100 and an end at x 180 give x 180.
                        dotRect.x += Math.min(compRect.x - dotRect.x, bounds.width);
                        scrollRectToVisible(dotRect);
                    } catch (BadLocationException ble) {
                    }
                }
            }
            // Set up the caret.
            e.getText().setIndex(caret.getInsertionIndex());
            InputMethodHighlight attrib =
                (InputMethodHighlight)e.getText().getAttribute(TextAttribute.INPUT_METHOD_HIGHLIGHT);
            if (attrib!=null && attrib.isSelected()) {
                // The run end is turned into a document offset by adding the composition start;
                // when it is past dot and inside the composition, the run is selected back to dot,
                // so with the composition at 10, index 1 and limit 3, the selection is from 13
                // back to 11.
                int limit = e.getText().getRunLimit(TextAttribute.INPUT_METHOD_HIGHLIGHT) + composedTextStart.getOffset();
                if (limit>dot && limit<=composedTextStart.getOffset()+composedTextContent.length()) {
                    getCaret().setDot(limit);
                    getCaret().moveDot(dot);
                } else {
                    getCaret().setDot(dot);
                }
            } else {
                getCaret().setDot(dot);
            }
            // The input layer covers the composed range so it can be drawn distinctly.
            japaneseInputLayer.setArea(composedTextStart.getOffset(), composedTextContent.length());
            if(!japaneseInputLayer.isEnabled()) {
                japaneseInputLayer.setEnabled(true);
            }
            try {
                Utilities.getEditorUI(this).repaintOffset(japaneseInputLayer.getOffset());
            } catch (BadLocationException ble) {
            }
        } else {
            // Need to clean up the shadow if it exists.
            if (getCaret() instanceof ComposedTextCaret) {
                // The composed caret's position is read before the swap so the original caret can
                // be placed at the same offset.
                int composedTextCaretPosition = getCaret().getDot();
                exchangeCaret(getCaret(), originalCaret);
                japaneseInputLayer.setEnabled(false);
                getCaret().setDot(composedTextCaretPosition);
                // Releases the atomic lock opened by replaceInputMethodText for the composition.
                endBlockEdit();
                try {
                    Utilities.getEditorUI(this).repaintOffset(japaneseInputLayer.getOffset());
                } catch (BadLocationException ble) {
                }
            }
        }
    }
    private void exchangeCaret(Caret out, Caret in) {
        // The new caret keeps the old blink rate and is visible only while the pane has focus.
        int blinkRate = out.getBlinkRate();
        setCaret(in);
        getCaret().setBlinkRate(blinkRate);
        getCaret().setVisible(hasFocus());
    }
    private boolean shouldSynthensizeKeyEvents() {
        // The first call without an input method listener settles on synthesizing key events, and
        // that choice is kept afterwards.
        if (!checkedInputOverride) {
            checkedInputOverride =true;
            needToSendKeyTypedEvent = true;
        }
        return needToSendKeyTypedEvent;
    }
    // Properties of composed text
    private AttributedString composedText;
    /**
     * composedTextContent holds the composed text plainly and composedText with its attributes.
     */
    private String composedTextContent;
    /**
     * composedTextStart and latestCommittedTextStart are Positions, so they follow edits made
     * before them.
     */
    private Position composedTextStart;
    private Position latestCommittedTextStart;
    private int latestCommittedTextLength;
    /**
     * Reused across compositions; originalCaret is the caret to put back after one.
     */
    private ComposedTextCaret composedTextCaret;
    private transient Caret originalCaret;
    // This is true when input is verified to work.
    private boolean checkedInputOverride;
    // This is true when frontend handles unmapped Character.
    private boolean needToSendKeyTypedEvent;
    boolean composedTextExists() {
        // replaceInputMethodText sets or clears the start, content and attributed text together.
        return (composedTextStart != null);
    }
    public boolean isComposing() {
        // Tests the caret type, which can differ from composedTextExists between a text change and
        // the caret update that follows.
        Caret caret = getCaret();
        return (caret instanceof ComposedTextCaret);
    }
    public JTextComponent getActiveTextComponent() {
        return this;
    }
    //
    // Composed text Caret
    // (used only when composing)
    //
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
        /**
         * Accepts positions inside the composition, both ends included. Outside, it makes a
         * Position first so the target offset survives the text endComposition commits, then sets
         * the caret later and consumes the event; returning false stops MWCaret's handling.
         */
        protected boolean positionCaret(MouseEvent e) {
            SyntaxTextPaneBase host = (SyntaxTextPaneBase)component;
            Point p = new Point(e.getX(), e.getY());
            int pos = host.viewToModel(p);
            int composedTextIndex = composedTextStart.getOffset();
            if (pos >= composedTextIndex &&
                pos <= composedTextIndex+composedTextContent.length()) {
                return true;
            } else {
                // Committing in the middle of composition
                try {
                    Position newPos = host.getDocument().createPosition(pos);
                    host.getInputContext().endComposition();
                    // We don't want to set the caret position until AFTER
                    // the InputContext has ended the composition.
                    EventQueue.invokeLater(new DoSetCaretPosition(host,newPos));
                    e.consume();
                }
                catch(BadLocationException ble) {
                    System.out.println(ble);
                    // If no Position can be made, the exception is printed and the click is
                    // handled normally.
                    return true;
                }
                return false;
            }
        }
    }
    private class DoSetCaretPosition implements Runnable {
        JTextComponent host;
        Position newPos;
        DoSetCaretPosition(JTextComponent host, Position p) {
            this.host = host;
            newPos = p;
        }
        /**
         * Reads the Position's offset when it runs, after the composition's edits have moved it.
         */
        public void run() {
            host.setCaretPosition(newPos.getOffset());
        }
    }
    private MWDrawLayerFactory.JapaneseInputLayer getJapaneseInputLayer() {
        EditorUI editorUI = Utilities.getEditorUI(this);
        // Finds the input layer by name and casts it, so the editor UI must have that layer.
        return (MWDrawLayerFactory.JapaneseInputLayer)editorUI.findLayer("japanese-input-layer");
    }
    public Component getComponentForDialog() {
        return this;
    }
    public int getLineEndFromPos(int position) throws BadLocationException {
        // End of the row holding the offset, before its terminator.
        return Utilities.getRowEnd(this, position);
    }
    public EditorUI getEditorUI() {
        return Utilities.getEditorUI(this);
    }
    public void setSelFocusOverride(boolean selFocusOverride) {
        ((MWCaret)getCaret()).setSelFocusOverride(selFocusOverride);
    }
    /**
     * Key listeners of this type, added with addKeyListener, also get postKeyTyped after normal
     * processing of each typed key.
     */
    public interface PostKeyListener extends KeyListener {
        void postKeyTyped(KeyEvent e);
    }
}
