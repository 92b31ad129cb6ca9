package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Text field that installs the shared text context menu, the "select all on focus" listener and,
 * except on the Macintosh, the shared appearance focus dispatcher.
 */
public class MJTextField extends JTextField implements Antialiasable {
  protected ContextMenuListener fContextListener;

  private DocumentListener fDocumentSafetyListener;
  private boolean fAntialiased; 
  
  // selects all text when the field gains focus through a mouse press
  private SelectAllOnFocusListener fSelectAllOnFocusListener;
  
  /**
   * One dispatcher and one TextAppearanceFocusListener serve every field, so the saved selection
   * colors live in a single listener instance shared by all fields.
   */
  static AppearanceFocusDispatcher sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
  
  static {
    sAppearanceFocusDispatcher.addAppearanceFocusListener(new TextAppearanceFocusListener());    
  }
  
  static final boolean sCheckDocumentThreading = false;
  
  public MJTextField() {
    initialize();
  }
  
  public MJTextField(Document doc, String text, int columns) {
    super(doc, text, columns);
    initialize();
  }
  
  public MJTextField(int columns) {
    super(columns);
    initialize();
  }
  
  public MJTextField(String text) {
    super(text);
    initialize();
  }
  
  public MJTextField(String text, int columns) {
    super(text, columns);
    initialize();
  }

    /**
     * Turns anti-aliased text on or off.
     */
    public void setAntialiased(boolean antialiased) {
        if (fAntialiased != antialiased) {
            fAntialiased = antialiased;
            repaint();
        }
    }

    public boolean isAntialiased() {
        return fAntialiased;
    }

    public void paint(Graphics g) {
        // Antialiasing is switched on only when the graphics does not already have it, and
        // switched back off afterwards so the graphics is left as it came in.
        if (fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D)g)) {
            GraphicsUtils.setTextAntialiased((Graphics2D)g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D)g, false);
        } else {
            super.paint(g);
        }
    }

  public void updateUI() {	
    // The class name must match exactly, so a subclass of the Windows look and feel gets the
    // default UI.
    if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
      setUI(new MWindowsTextFieldUI());
    } else
      super.updateUI();
  }
  
  private void initialize() {
    MJUtilities.updateInputMap(this);
    addContextMenu(TextContextMenu.getSharedInstance());
    addSafetyListeners();
    addFocusSelectionListener();
    
    // On X Windows the field uses a Motif caret blinking at the rate from
    // MJUtilities.getCaretBlinkRate().
    if (PlatformInfo.isXWindows())
      setCaret(new TextFieldCaret());
    
    if (!PlatformInfo.isMacintosh())      
      this.addFocusListener(sAppearanceFocusDispatcher);
  }
  
  /*
   * Enables or disables selecting all text when the field gains focus.
   */
  public void setSelectAllOnFocus(boolean ena) {
    // Every constructor runs initialize(), which creates the listener, so it is never null here.
    fSelectAllOnFocusListener.setEnabled(ena);
  }
  
  /*
   * Enables mouse events and creates the "select all on focus" listener.
   */
  private void addFocusSelectionListener() {
    // Mouse events reach processMouseEvent even when no mouse listener is registered, for instance
    // after removeContextMenu().
    this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    fSelectAllOnFocusListener = new SelectAllOnFocusListener(this);
  }
  
  /*
   * Passes each mouse event to the "select all on focus" listener first.
   */
  protected void processMouseEvent(MouseEvent e) {
    // The listener sees each event before any registered mouse listener, including the context
    // menu listener.
    fSelectAllOnFocusListener.processMouseEvent(e);    
    super.processMouseEvent(e);
  }
  
  static class TextFieldCaret extends javax.swing.text.DefaultCaret {
    private static int BLINK_RATE = MJUtilities.getCaretBlinkRate();
    
    public TextFieldCaret() {
      setBlinkRate(BLINK_RATE);
    }
  }
  
  static class TextAppearanceFocusListener implements AppearanceFocusListener {
    /**
     * Null means nothing is saved. Colors saved on focus loss are put back on the next gain and
     * then cleared.
     */
    private Color fSaveSelectionColor, fSaveSelectedTextColor;
    
    public void appearanceFocusLost(AppearanceFocusEvent e) {
      if (e.getComponent() instanceof JTextComponent) {
        JTextComponent component = (JTextComponent)e.getComponent();
        if (fSaveSelectionColor != null) return;
             
        fSaveSelectionColor = component.getSelectionColor();
        fSaveSelectedTextColor = component.getSelectedTextColor();
             
        component.setSelectionColor(MJUtilities.getSecondarySelectionBackground(component));
        component.setSelectedTextColor(MJUtilities.getSecondarySelectionForeground(component)); 
             
        component.repaint();
      }
    }
    
    public void appearanceFocusGained(AppearanceFocusEvent e) {
      if (e.getComponent() instanceof JTextComponent) {
        JTextComponent component = (JTextComponent)e.getComponent();
        
        // A gain with no earlier loss leaves the current colors in place.
        if (fSaveSelectionColor != null) {
          component.setSelectionColor(fSaveSelectionColor);
          fSaveSelectionColor = null;
        }
        
        if (fSaveSelectedTextColor != null) {
          component.setSelectedTextColor(fSaveSelectedTextColor);
          fSaveSelectedTextColor = null;
        }
        
        component.repaint();
      }
    }
  }
  
  /**
   * Add a context menu to the field. There is only one context menu per field.
   * If a non-null menu is passed in, it replaces any existing menu.
   * If the menu is null, any existing menu is removed.
   */
  public void addContextMenu(JPopupMenu theMenu) {
    // At most one ContextMenuListener is registered. An existing one is reused with the new menu,
    // not added twice.
    if (fContextListener != null) {
      if (theMenu == null) {
        removeContextMenu();
      }
      else {
        fContextListener.setMenu(theMenu);
      }
    }
    else {
      if (theMenu != null) {
        fContextListener = new ContextMenuListener(theMenu);
        addMouseListener(fContextListener);
      }
    }
  }
  
  /**
  * Remove any context menu from the field.
  */
  public void removeContextMenu() {
    if (fContextListener != null)
      removeMouseListener(fContextListener);
    fContextListener = null;
  }
  
  //
  // CLASS ContextMenuListener
  // 
  protected class ContextMenuListener extends MouseAdapter {
    JPopupMenu fMenu;
    
    public ContextMenuListener(JPopupMenu theMenu) {
      fMenu = theMenu;
    }
    
    public void setMenu(JPopupMenu theMenu) {
      fMenu = theMenu;
    }
    
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger())
        showPopupMenu(e);
      else {
        // hide a menu that is still showing when the user presses on this component
        if (fMenu.isShowing()) {
          fMenu.setVisible(false);
        }
      }
    }
    
    // The popup trigger comes on the press on some platforms and on the release on
    // others, so the popup is handled in both.
    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger())
        showPopupMenu(e);
    }
    
    private void showPopupMenu(MouseEvent e) {
      requestFocus();
      fMenu.show(MJTextField.this, e.getX(), e.getY());
    }
  }
  //
  // END CLASS ContextMenuListener
  //
  
  /**
   * Add safety listeners.
   */
  private void addSafetyListeners() {
    if (MJUtilities.threadingChecksEnabled()) {
      // Whether threading checks are on is read once, at construction.
      addPropertyChangeListener(new PropertySafetyListener(this));
    }
  }
  
  /**
   * Move the document safety listener to the new document.
   */
  public void setDocument(Document doc) {
    // The listener is taken off the current document before super.setDocument replaces it, since
    // getDocument() returns the new one afterwards.
    if (fDocumentSafetyListener != null) {
      getDocument().removeDocumentListener(fDocumentSafetyListener);
      doc.addDocumentListener(fDocumentSafetyListener);
    }
    super.setDocument(doc);
  }

  private boolean fTipWhenTruncatedEnabled;

  /** With the switch on, the field shows its text as its tool tip while the text does not fit. */
  public void setTipWhenTruncatedEnabled(boolean enabled) {
    fTipWhenTruncatedEnabled = enabled;
    if (enabled) {
      javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
    }
  }

  public String getToolTipText() {
    if (fTipWhenTruncatedEnabled && getPreferredSize().width > getWidth()) {
      return getText();
    }
    return super.getToolTipText();
  }
}

// end class MJTextField
