package com.mathworks.mwt.text;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.undo.UndoListener;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

/**
 *   A text component that wraps an MWTextView of an MWTextModel, draws an
 *   optional beveled border and re-targets the view's events to itself.
 */
public abstract class MWTextComponent extends MWContainer {
    
    /**
     *   Used with setHScrollStyle(int)
     */
    public static final int SCROLLBAR_NEVER  = 1;
    
    /**
     *  Used with setHScrollStyle(int)
     */
    public static final int SCROLLBAR_ALWAYS = 2;
    
    private MWTextModel fModel;
    private MWTextView  fView;
    private boolean     fBevelOn = true;
    private boolean     fTextChangeOn = true;
    private FocusListener    fFocusMulticaster;
    private KeyListener      fKeyMulticaster;
    private MouseListener    fMouseMulticaster;
    private MouseMotionListener fMouseMotionMulticaster;
    private TextListener     fTextMulticaster;
    /**
     * Each of these inner adapters is created once on first use and reused. It is attached to the
     * view or model only while its multicaster holds at least one outside listener.
     */
    private FocusListener    fFocusListener;
    private KeyListener      fKeyListener;
    private MouseListener    fMouseListener;
    private MouseMotionListener fMouseMotionListener;
    private MWTextListener   fTextListener;
    /**
     * Undo listeners added through this component, kept so they can follow a new model.
     */
    private Vector           fUndoListeners = new Vector();
    
    /**
     *  The constructor.
     */
    public MWTextComponent() {
        this("");
    }
    
    /**
     *  The constructor
     *
     *  @param text initial text
     */
    public MWTextComponent(String text) {
        fModel = new MWTextModel();
        fModel.setSpacesPerTab(4);
        fModel.setText(text);
        /* Create a view of the newly created model. */
        fView = fModel.createNewView();
        if (PlatformInfo.isWindows()) {
            fView.setColorMode(1);
        }
        /* Layout and add our view to ourselves. */
        setLayout(new BorderLayout());
        
        // The view fills the centre. getInsets leaves a border around it for the bevel painted in
        // paint.
        add(fView, "Center");
    }
    
    /**
     *  Sets the text model for the text view.
     *
     * @param in the MWTextModel to be associated with this
     *        editor
     */
    public void setModel(MWTextModel in) {
        // Text and undo listeners already added are moved from the previous model to the new one.
        if (fTextMulticaster != null) {
            fModel.removeTextListener(fTextListener);
            in.addTextListener(fTextListener);
        }
        for (int i = 0; i < fUndoListeners.size(); i++) {
            UndoListener u = (UndoListener) fUndoListeners.elementAt(i);
            fModel.removeUndoListener(u);
            in.addUndoListener(u);
        }
        fModel = in;
        fView.setModel(in);
    }
    
    /**
     *  Determines if the beveled border is on
     *
     *  @return Returns the beveled border state
     */
    public boolean isBevelOn() {
        return fBevelOn;
    }
    
    /**
     *  Turns the bevel border on or off
     *
     *  @param bevelOn set to true to display a beveled border, false
     *                 otherwise
     */
    public void setBevelOn(boolean bevelOn) {
        if (bevelOn != fBevelOn) {
            // invalidate is needed because getInsets depends on fBevelOn, so the view's layout
            // space changes.
            fBevelOn = bevelOn;
            invalidate();
        }
    }
    
    /**
     *  Sets the CR mode of the underlying model.
     *
     *  @param doBackjump the new CR mode
     */
    public void setCRMode(boolean doBackjump) {
        fModel.setCRMode(doBackjump);
    }
    
    /**
     *  Sets the text shown in this <code>MWTextComponet</code>. A
     *  <code>null</code> argument is treated as the empty string.
     *  No text event is sent for this change.
     *
     *  @param t the new text to be shown in this component
     */
    public void setText(String t) {
        try {
            if (t==null) t="";
            // While this is false, TextComponentTextListener sends no TextEvent, so text set from
            // code is not reported as a user change.
            fTextChangeOn = false;
            fModel.setText(t);
        } finally {
            // The flag is restored in finally so a failing setText cannot leave text events
            // switched off.
            fTextChangeOn = true;
        }
    }
    
    /**
     *  Returns the text contained in this component.
     *
     *  @return the text of this component
     */
    public String getText() {
        return fModel.getText();
    }
    
    /**
     *  Returns the selected text contained in this component.
     *
     *  @return the selected text
     */
    public String getSelText() {
        return fView.getSelText();
    }
    
    /**
     *  Determines the selection start position of
     *  this component.
     *
     *  @return the start position of selected text
     */
    public int getSelStart() {
        return fView.getSelStart();
    }
    
    /**
     *  Determines the selection end position
     *  of this component.
     *
     *  @return the end position of selected text
     */
    public int getSelEnd() {
        return fView.getSelEnd();
    }
    
    /**
     *  Selects the text between the specified start and end
     *  positions.
     *
     *  @param start the start position of the text to be selected
     *  @param end the end position of the text to be selected
     */
    public void setSel(int start, int end) {
        fView.setSel(start, end);
    }
    
    /**
     *  Selects all the text in this component.
     */
    public void selectAll() {
        fView.bufferSelect();
    }
    
    /**
     *  Returns the position of the text insertion caret for the
     *  text component.
     *
     *  @return the position of the text insertion caret
     */
    public int getCaretPosition() {
        // The caret is taken to be the selection end. After setSel(3, 8), for example, this
        // returns 8.
        return getSelEnd();
    }
    
    /**
     *  Sets the position of the text insertion caret for the
     *  text component by calling
     *  <code>setSel(position, position)</code>.
     *
     *  @param position the position of the text insertion caret
     */
    public void setCaretPosition(int position) {
        // Equal start and end collapse the selection to an insertion point.
        setSel(position,position);
    }
    
    /**
     *  Dispatches low level events to the text view.
     *
     *  @param e the low-level event to dispatch
     */
    public void dispatchTextComponentEvent(AWTEvent e) {
        fView.dispatchTextComponentEvent(e);
    }
    
    /**
     *  Adds the specified focus listener to receive focus events
     *  from this text component.
     *
     *  @param l the focus listener
     */
    public void addFocusListener(FocusListener l) {
        // Only the first outside listener attaches the adapter to the view. Later ones just join
        // the multicaster, so the view never holds the adapter twice.
        if (fFocusMulticaster == null) {
            if (fFocusListener == null) {
                fFocusListener = new TextComponentFocusListener();
            }
            fView.addFocusListener(fFocusListener);
        }
        fFocusMulticaster = AWTEventMulticaster.add(fFocusMulticaster, l);
    }
    
    /**
     *  Removes the specified focus listener so that it no longer
     *  receives focus events from this text component.
     *
     *  @param l the focus listener
     */
    public void removeFocusListener(FocusListener l) {
        fFocusMulticaster = AWTEventMulticaster.remove(fFocusMulticaster, l);
        // When the last outside listener is gone, the adapter is detached from the view. Removing
        // a listener that was never added leaves the multicaster unchanged.
        if (fFocusMulticaster == null) {
            fView.removeFocusListener(fFocusListener);
        }
    }
    
    /**
     *  Adds the specified key listener to receive key events
     *  from this text component.
     *
     *  @param l the specified key listener
     */
    public void addKeyListener(KeyListener l) {
        if (fKeyMulticaster == null) {
            if (fKeyListener == null) {
                fKeyListener = new TextComponentKeyListener();
            }
            fView.addKeyListener(fKeyListener);
        }
        fKeyMulticaster = AWTEventMulticaster.add(fKeyMulticaster, l);
    }
    
    /**
     *  Removes the specified key listener so that it no longer
     *  receives key events from this text component.
     *
     *  @param l the key listener
     */
    public void removeKeyListener(KeyListener l) {
        fKeyMulticaster = AWTEventMulticaster.remove(fKeyMulticaster, l);
        if (fKeyMulticaster == null) {
            fView.removeKeyListener(fKeyListener);
        }
    }
    
    /**
     *  Adds the specified mouse listener to receive mouse events
     *  from this text component.
     *
     *  @param l the mouse listener
     */
    public void addMouseListener(MouseListener l) {
        if (fMouseMulticaster == null) {
            if (fMouseListener == null) {
                fMouseListener = new TextComponentMouseListener();
            }
            fView.addMouseListener(fMouseListener);
        }
        fMouseMulticaster = AWTEventMulticaster.add(fMouseMulticaster, l);
    }
    
    /**
     *  Removes the specified mouse listener so that it no
     *  longer receives mouse events from this text component.
     *
     *  @param l the mouse listener
     */
    public void removeMouseListener(MouseListener l) {
        fMouseMulticaster = AWTEventMulticaster.remove(fMouseMulticaster, l);
        if (fMouseMulticaster == null) {
            fView.removeMouseListener(fMouseListener);
        }
    }
    
    /**
     *  Adds a mouse motion listener to receive mouse events
     *  from this text component.
     *
     *  @param l the mouse motion listener
     */
    public void addMouseMotionListener(MouseMotionListener l) {
        if (fMouseMotionMulticaster == null) {
            if (fMouseMotionListener == null) {
                fMouseMotionListener = new TextComponentMouseMotionListener();
            }
            fView.addMouseMotionListener(fMouseMotionListener);
        }
        fMouseMotionMulticaster = AWTEventMulticaster.add(fMouseMotionMulticaster, l);
    }
    
    /**
     *  Removes the specified motion listener so that it no
     *  longer receives motion events from this text component.
     *
     *  @param l the mouse motion listener
     */
    public void removeMouseMotionListener(MouseMotionListener l) {
        fMouseMotionMulticaster = AWTEventMulticaster.remove(fMouseMotionMulticaster, l);
        if (fMouseMotionMulticaster == null) {
            fView.removeMouseMotionListener(fMouseMotionListener);
        }
    }
    
    /**
     *  Adds the specified text listener to receive text events
     *  from this component.
     *
     *  @param l the text listener
     */
    public void addTextListener(TextListener l) {
        if (fTextMulticaster == null) {
            if (fTextListener == null) {
                fTextListener = new TextComponentTextListener();
            }
            // Text events come from the model, not the view, so this adapter is registered on
            // fModel.
            fModel.addTextListener(fTextListener);
        }
        fTextMulticaster = AWTEventMulticaster.add(fTextMulticaster, l);
    }
    
    /**
     *  Removes the specified text listener so that it no longer
     *  receives text events from this component.
     *
     *  @param l the text listener
     */
    public void removeTextListener(TextListener l) {
        fTextMulticaster = AWTEventMulticaster.remove(fTextMulticaster, l);
        if (fTextMulticaster == null) {
            fModel.removeTextListener(fTextListener);
        }
    }
    //
    // Undo stuff...
    //
    
    /**
     *   Adds a listener to the model interested in producing
     *   UndoInfo object with UndoListener.undoAdded
     */
    public void addUndoListener(UndoListener l) {
        fModel.addUndoListener(l);
        fUndoListeners.addElement(l);
    }
    
    /**
     *  Removes the specified listener from receiving UndoInfo
     *  objects.
     */
    public void removeUndoListener(UndoListener l) {
        fModel.removeUndoListener(l);
        fUndoListeners.removeElement(l);
    }
    
    /**
     *  The setCursor method sets the cursor for the component in the
     *  view.
     */
    public void setCursor(Cursor cursor) {
        fView.setCursor(cursor);
    }
    
    /**
     *  Returns whether the text of this component is editable.
     */
    public boolean isEditable() {
        return fModel.isEditable();
    }
    
    /**
     *  Sets the specified boolean to indicate whether or not this
     *  text component should be editable.
     *
     *  @param b a boolean value, true to allow editing
     *           and false to disallow editing.
     */
    public void setEditable(boolean b) {
        if (b != fModel.isEditable()) {
            fModel.setEditable(b);
            // Only when getPlatform returns 1, the container's background follows the view's,
            // since the view may dim its background when not editable.
            if (PlatformInfo.getPlatform() == 1) {
                setBackground(fView.getBackground());
                repaint();
            }
        }
    }
    
    /**
     *   Sets whether or not this component is enabled
     */
    public void setEnabled(boolean b) {
        if (b != isEnabled()) {
            super.setEnabled(b);
            fView.setEnabled(b);
            /* Repaint in case color mapping changed. */
            setBackground(fView.getBackground());
            repaint();
        }
    }
    
    /**
     *   Sets whether or not to grey out the background
     *   if the view becomes uneditable
     */
    public void setDimBGWhenNotEditable(boolean b) {
        if (b != fView.getDimBGWhenNotEditable()) {
            fView.setDimBGWhenNotEditable(b);
            /* Repaint in case color mapping changed. */
            setBackground(fView.getBackground());
            repaint();
        }
    }
    
    /**
     *   Sets whether or not to grey out the background
     *   if the view becomes disabled
     */
    public void setDimBGWhenDisabled(boolean b) {
        if (b != fView.getDimBGWhenDisabled()) {
            fView.setDimBGWhenDisabled(b);
            /* Repaint in case color mapping changed. */
            setBackground(fView.getBackground());
            repaint();
        }
    }
    
    /**
     *   Sets whether or not to grey out the foreground
     *   of text in the view if the view becomes disabled
     */
    public void setDimFGWhenDisabled(boolean b) {
        fView.setDimFGWhenDisabled(b);
    }
    
    public void setBackground(Color c) {
        // The colour is applied to both the container and the view, so the border area and the
        // text area match.
        super.setBackground(c);
        fView.setBackground(c);
    }
    
    public void setForeground(Color c) {
        super.setForeground(c);
        fView.setForeground(c);
    }

    /**
     *   Gets the model linked to this
     */
    public MWTextModel getModel() {
        return fModel;
    }
    
    /**
     *   Gets the view for the model
     */
    public MWTextView getView() {
        return fView;
    }
    
    /**
     *  Overrides base class method to set underlying model's font
     *  when you set the component's font
     */
    public void setFont(Font fontIn) {
        // A null font is rejected before anything changes, so the container and model fonts stay
        // in step.
        if (fontIn == null)
            throw new IllegalArgumentException("Null font not allowed for MWTextComponent");
        super.setFont(fontIn);
        fModel.setDefaultFont(fontIn);
    }
    
    /**
     *  Gets the width of the Gutter
     */
    public int getGutterWidth() {
        return fView.getGutterWidth();
    }
    
   /**
     *  Sets the width of the Gutter
     */
    public void setGutterWidth(int gutterWidth) {
        fView.setGutterWidth(gutterWidth);
    }

    /**
     *   Gets the current scrollbar mode
     */
    public int getVScrollStyle() {
        return fView.getVScrollStyle();
    }
    
    /**
     *   Sets how scrollbars will behave
     */
    public void setVScrollStyle(int styleIn) {
        fView.setVScrollStyle(styleIn);
    }
    
    /**
     *   Gets the current scrollbar mode
     */
    public int getHScrollStyle() {
        return fView.getHScrollStyle();
    }
    
    /**
     *   Sets how scrollbars will behave
     */
    public void setHScrollStyle(int styleIn) {
        fView.setHScrollStyle(styleIn);
    }
    
    /**
     *   Gets the key map we are using
     */
    public MWKeyMap getKeyMap() {
        return fView.getKeyMap();
    }
    
    /**
     *   Sets a new key map for the view
     */
    public void setKeyMap(MWKeyMap km) {
        fView.setKeyMap(km);
    }
    
    /**
     *  Gets the number of pixels of the edge of the extended border
     */
    protected int getBorderWidth() {
        // The bevel is 1 pixel wide under the modern Windows appearance and 2 pixels otherwise. It
        // is 0 when the bevel is off.
        if (fBevelOn)
            return (PlatformInfo.isWindowsModernAppearance() ? 1 : 2);
        else
            return 0;
    }
    
    /**
     *   Override Container.getInsets to return this specific border size
     */
    public Insets getInsets() {
        int size = getBorderWidth();
        // The same size applies on all sides. For example, with a 2-pixel bevel the view sits at
        // (2,2) and is 4 pixels narrower and shorter than this component.
        return new Insets(size, size, size, size);
    }
    
    /**
     *  Update method for this component.
     *  Calls paint, which draws this component.
     */
    public void update(Graphics g) {
        // paint is called directly without clearing first. The view covers the interior and paint
        // draws the bevel.
        paint(g);
    }
    
    /**
     *  Paint method for this component. Draws the bevel
     *  and calls it's base component's paint method.
     */
    public void paint(Graphics g) {
        /* Draw the bevel frame if it is turned on. */
        if (fBevelOn) {
            Dimension d = getSize();
            // The bevel is drawn first, then super.paint draws the view over the inset interior.
            Decorations.drawBevelFrame(g, 0, 0, d.width, d.height);
        }
        super.paint(g);
    }
    
    public void requestFocus() {
        // Focus is sent to the view, because the view is what receives keys and focus events.
        fView.requestFocus();
    }
    
    public boolean isFocusTraversable() {
        return fView.isFocusTraversable();
    }
    
    private class TextComponentFocusListener implements FocusListener {
        /**
         * Rebuilt events make this component the source, so outside listeners never see the view
         * as the source.
         */
        public void focusGained(FocusEvent e) {
            // We have to generate new events to re-target for ourselves
            FocusEvent now =
                new FocusEvent(MWTextComponent.this, e.getID(), e.isTemporary());
            // The multicaster is non-null here, because the adapter is detached as soon as it
            // becomes null.
            fFocusMulticaster.focusGained(now);
        }
        
        public void focusLost(FocusEvent e) {
            // We have to generate new events to re-target for ourselves
            FocusEvent now =
                new FocusEvent(MWTextComponent.this, e.getID(), e.isTemporary());
            fFocusMulticaster.focusLost(now);
        }
    }
    
    private class TextComponentKeyListener implements KeyListener {
        /**
         * Only id, time, modifiers, key code and key char are carried over to the new event.
         */
        public void keyPressed(KeyEvent e) {
            // We have to generate new events to re-target for ourselves
            KeyEvent now =
                new KeyEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                             e.getModifiers(), e.getKeyCode(), e.getKeyChar());
            fKeyMulticaster.keyPressed(now);
        }
        
        public void keyReleased(KeyEvent e) {
            // We have to generate new events to re-target for ourselves
            KeyEvent now =
                new KeyEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                             e.getModifiers(), e.getKeyCode(), e.getKeyChar());
            fKeyMulticaster.keyReleased(now);
        }
        
        public void keyTyped(KeyEvent e) {
            // We have to generate new events to re-target for ourselves
            KeyEvent now =
                new KeyEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                             e.getModifiers(), e.getKeyCode(), e.getKeyChar());
            fKeyMulticaster.keyTyped(now);
        }
    }
    
    private class TextComponentMouseListener implements MouseListener {
        /**
         * x and y are copied unchanged, so they are relative to the view, not this component. With
         * a 2-pixel bevel, the view's (0,0) is reported as (0,0) although it lies at (2,2) here.
         */
        public void mouseClicked(MouseEvent e) {
            // We have to generate new events to re-target for ourselves
            MouseEvent now =
                new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                               e.isPopupTrigger());
            fMouseMulticaster.mouseClicked(now);
        }
        
        public void mouseEntered(MouseEvent e) {
            // We have to generate new events to re-target for ourselves
            MouseEvent now =
                new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                               e.isPopupTrigger());
            fMouseMulticaster.mouseEntered(now);
        }
        
        public void mouseExited(MouseEvent e) {
            // We have to generate new events to re-target for ourselves
            MouseEvent now =
                new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                               e.isPopupTrigger());
            fMouseMulticaster.mouseExited(now);
        }
        
        public void mousePressed(MouseEvent e) {
            // We have to generate new events to re-target for ourselves
            MouseEvent now =
                new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                               e.isPopupTrigger());
            // The press is only forwarded if an outside mouse listener is still registered.
            if (fMouseMulticaster != null) {
                fMouseMulticaster.mousePressed(now);
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            // We have to generate new events to re-target for ourselves
            MouseEvent now =
                new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                               e.isPopupTrigger());
            fMouseMulticaster.mouseReleased(now);
        }
    }
    
    private class TextComponentMouseMotionListener implements MouseMotionListener {
        public void mouseDragged(MouseEvent e) {
            // We have to generate new events to re-target for ourselves
            MouseEvent now =
                new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                               e.isPopupTrigger());
            fMouseMotionMulticaster.mouseDragged(now);
        }
        
        public void mouseMoved(MouseEvent e) {
            // We have to generate new events to re-target for ourselves
            MouseEvent now =
                new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
                               e.isPopupTrigger());
            fMouseMotionMulticaster.mouseMoved(now);
        }
    }
    
    private class TextComponentTextListener implements MWTextListener {
        /*
         *  gets called when text changes
         */
        public void textChanged(MWTextEvent evt) {
            // Every model text change sends one TEXT_VALUE_CHANGED event, unless setText has
            // switched this off. The other callbacks below send nothing.
            if (fTextChangeOn) { // Send TextEvent
                TextEvent now =
                    new TextEvent(MWTextComponent.this, TextEvent.TEXT_VALUE_CHANGED);
                fTextMulticaster.textValueChanged(now);
            }
        }
        /*
         *  needed for high level line changes
         */
        public void lineChange(MWTextEvent evt) {
        }
        /*
         *  gets called when text is inserted into the model
         */
        public void textInserted(MWTextEvent evt) {
        }
        /*
         *  gets called when text is deleted from the model
         */
        public void textDeleted(MWTextEvent evt) {
        }
        /*
         *  gets called when the style of something changes
         */
        public void styleChanged(MWTextEvent evt) {
        }
        /*
         * this fires at the beginning of a compound command
         */
        public void commandStarted(MWTextEvent evt) {
        }
        /*
         *  this fires at the end of a compound command
         */
        public void commandEnded(MWTextEvent evt) {
        }
    }
}
