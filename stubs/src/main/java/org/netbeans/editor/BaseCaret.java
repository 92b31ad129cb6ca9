package org.netbeans.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Stands in for the early NetBeans editor library's BaseCaret: the caret of the editor panes
 * (dot and mark that follow edits, the view scrolled to a moved dot, mouse selection, blinking,
 * selection shown through the component's highlighter, insert and overwrite typing).
 */
public class BaseCaret implements Caret, MouseListener, MouseMotionListener, FocusListener,
    PropertyChangeListener, DocumentListener, ActionListener, SettingsChangeListener {

    public static final String BLOCK_CARET = "block-caret";
    public static final String LINE_CARET = "line-caret";
    public static final String THIN_LINE_CARET = "thin-line-caret";

    /** The component the caret is installed in. */
    protected JTextComponent component;
    protected Action selectWordAction;
    protected Action selectLineAction;

    private final EventListenerList listeners = new EventListenerList();
    private Position dotPos;
    private Position markPos;
    private int dot;
    private int mark;
    private boolean visible;
    private boolean blinkOn = true;
    private boolean selectionVisible;
    private boolean overwriteMode;
    private Point magicCaretPosition;
    private Timer blinkTimer;
    private int blinkRate = 500;
    private Object selectionTag;
    private Document listenDoc;

    public BaseCaret() {
    }

    public void install(JTextComponent c) {
        component = c;
        dot = 0;
        mark = 0;
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
        c.addFocusListener(this);
        c.addPropertyChangeListener(this);
        Settings.addSettingsChangeListener(this);
        listenTo(c.getDocument());
        Object rate = Settings.getValue(Utilities.getKitClass(c), SettingsNames.CARET_BLINK_RATE);
        if (rate instanceof Integer) setBlinkRate(((Integer) rate).intValue());
        if (c.isFocusOwner()) focusGained(null);
    }

    public void deinstall(JTextComponent c) {
        c.removeMouseListener(this);
        c.removeMouseMotionListener(this);
        c.removeFocusListener(this);
        c.removePropertyChangeListener(this);
        Settings.removeSettingsChangeListener(this);
        listenTo(null);
        if (blinkTimer != null) blinkTimer.stop();
        removeSelectionHighlight();
        component = null;
    }

    private void listenTo(Document doc) {
        if (listenDoc != null) listenDoc.removeDocumentListener(this);
        listenDoc = doc;
        if (doc != null) doc.addDocumentListener(this);
    }

    /** Called when the component gets another document. */
    protected void modelChanged(BaseDocument oldDoc, BaseDocument newDoc) {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("document".equals(evt.getPropertyName())) {
            Object o = evt.getOldValue();
            Object n = evt.getNewValue();
            listenTo((Document) n);
            dot = 0;
            mark = 0;
            dotPos = null;
            markPos = null;
            modelChanged((o instanceof BaseDocument) ? (BaseDocument) o : null,
                         (n instanceof BaseDocument) ? (BaseDocument) n : null);
            updateSelection();
            fireStateChanged();
        }
    }

    public void settingsChange(SettingsChangeEvent evt) {
        JTextComponent c = component;
        if (c != null) {
            Object rate = Settings.getValue(Utilities.getKitClass(c), SettingsNames.CARET_BLINK_RATE);
            if (rate instanceof Integer) setBlinkRate(((Integer) rate).intValue());
        }
    }

    /** Whether the caret is to be shown (when the component is enabled). */
    protected boolean shouldCaretBeDisplayed() {
        return component != null && component.isEnabled();
    }

    // ---- dot and mark

    private int clamp(int pos) {
        int len = (component == null) ? 0 : component.getDocument().getLength();
        return Math.max(0, Math.min(pos, len));
    }

    private Position pos(int offset) {
        try {
            return component.getDocument().createPosition(offset);
        } catch (BadLocationException e) {
            return null;
        }
    }

    public int getDot() {
        return dot;
    }

    public int getMark() {
        return mark;
    }

    public void setDot(int dot) {
        setDot(dot, true);
    }

    public void setDot(int offset, boolean scrollRect) {
        if (component == null) return;
        offset = clamp(offset);
        repaintCaret();
        dot = offset;
        mark = offset;
        dotPos = pos(offset);
        markPos = dotPos;
        changed(scrollRect);
    }

    public void moveDot(int dot) {
        moveDot(dot, true);
    }

    public void moveDot(int offset, boolean scrollRect) {
        if (component == null) return;
        offset = clamp(offset);
        repaintCaret();
        dot = offset;
        dotPos = pos(offset);
        changed(scrollRect);
    }

    private void changed(boolean scroll) {
        magicCaretPosition = null;
        blinkOn = true;
        updateSelection();
        repaintCaret();
        if (scroll) scrollToDot();
        fireStateChanged();
    }

    private void scrollToDot() {
        JTextComponent c = component;
        if (c == null) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (component == null) return;
                try {
                    Rectangle r = component.modelToView(Math.min(getDot(), component.getDocument().getLength()));
                    if (r != null) {
                        r.width = Math.max(r.width, 2);
                        component.scrollRectToVisible(r);
                    }
                } catch (BadLocationException e) {
                }
            }
        });
    }

    public void insertUpdate(DocumentEvent e) {
        follow(e);
    }

    public void removeUpdate(DocumentEvent e) {
        follow(e);
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /** Keeps dot and mark on their text after an edit (typing at the dot moves it on, the focused view with it). */
    private void follow(DocumentEvent e) {
        if (component == null) return;
        int oldDot = dot;
        if (e.getType() == DocumentEvent.EventType.INSERT) {
            int o = e.getOffset();
            int l = e.getLength();
            if (dot >= o) dot += l;
            if (mark >= o && !(mark == o && mark != oldDot)) mark += l;
        } else {
            int o = e.getOffset();
            int l = e.getLength();
            if (dot > o) dot = Math.max(o, dot - l);
            if (mark > o) mark = Math.max(o, mark - l);
        }
        dot = clamp(dot);
        mark = clamp(mark);
        dotPos = pos(dot);
        markPos = pos(mark);
        updateSelection();
        repaintCaret();
        if (oldDot != dot) {
            if (component.isFocusOwner()) scrollToDot();
            fireStateChanged();
        }
    }

    // ---- selection

    private void removeSelectionHighlight() {
        if (selectionTag != null && component != null) {
            component.getHighlighter().removeHighlight(selectionTag);
        }
        selectionTag = null;
    }

    private void updateSelection() {
        JTextComponent c = component;
        if (c == null) return;
        Highlighter h = c.getHighlighter();
        if (h == null) return;
        int p0 = Math.min(dot, mark);
        int p1 = Math.max(dot, mark);
        try {
            if (p0 == p1 || !selectionVisible) {
                removeSelectionHighlight();
            } else if (selectionTag == null) {
                selectionTag = h.addHighlight(p0, p1, new javax.swing.text.DefaultHighlighter.DefaultHighlightPainter(
                    c.getSelectionColor()));
            } else {
                h.changeHighlight(selectionTag, p0, p1);
            }
        } catch (BadLocationException e) {
            removeSelectionHighlight();
        }
    }

    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    public void setSelectionVisible(boolean v) {
        selectionVisible = v;
        updateSelection();
    }

    // ---- showing

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        visible = v;
        blinkOn = true;
        if (blinkTimer != null) {
            if (v && blinkRate > 0) blinkTimer.start(); else blinkTimer.stop();
        } else if (v && blinkRate > 0) {
            setBlinkRate(blinkRate);
        }
        repaintCaret();
    }

    public void setBlinkRate(int rate) {
        blinkRate = rate;
        if (blinkTimer == null) {
            blinkTimer = new Timer(Math.max(1, rate), new WeakTimerListener(this));
        }
        if (rate > 0) {
            blinkTimer.setDelay(rate);
            if (visible) blinkTimer.start();
        } else {
            blinkTimer.stop();
            blinkOn = true;
        }
    }

    public int getBlinkRate() {
        return blinkRate;
    }

    /** Blinks. */
    public void actionPerformed(ActionEvent evt) {
        blinkOn = !blinkOn;
        repaintCaret();
    }

    public void setMagicCaretPosition(Point p) {
        magicCaretPosition = p;
    }

    public Point getMagicCaretPosition() {
        return magicCaretPosition;
    }

    public boolean isOverwriteMode() {
        return overwriteMode;
    }

    public void setOverwriteMode(boolean overwriteMode) {
        this.overwriteMode = overwriteMode;
        EditorUI ui = Utilities.getEditorUI(component);
        if (ui != null) ui.putProperty(EditorUI.OVERWRITE_MODE_PROPERTY, Boolean.valueOf(overwriteMode));
        repaintCaret();
    }

    public int getLine() {
        JTextComponent c = component;
        return (c == null) ? 0 : c.getDocument().getDefaultRootElement().getElementIndex(getDot());
    }

    private Rectangle caretBounds() {
        JTextComponent c = component;
        if (c == null) return null;
        try {
            Rectangle r = c.modelToView(clamp(dot));
            if (r == null) return null;
            int w = 2;
            if (overwriteMode) {
                w = Math.max(2, c.getFontMetrics(c.getFont()).charWidth('W'));
            }
            return new Rectangle(r.x, r.y, w, r.height);
        } catch (BadLocationException e) {
            return null;
        }
    }

    protected void repaintCaret() {
        JTextComponent c = component;
        if (c == null) return;
        Rectangle r = caretBounds();
        if (r != null) c.repaint(r.x - 1, r.y, r.width + 2, r.height);
    }

    public void refresh() {
        repaintCaret();
    }

    public void paint(Graphics g) {
        if (!visible || !blinkOn || component == null) return;
        Rectangle r = caretBounds();
        if (r == null) return;
        Color col = null;
        Object cc = Settings.getValue(Utilities.getKitClass(component),
            overwriteMode ? SettingsNames.CARET_COLOR_OVERWRITE_MODE : SettingsNames.CARET_COLOR_INSERT_MODE);
        if (cc instanceof Color) col = (Color) cc;
        g.setColor((col != null) ? col : component.getCaretColor());
        if (overwriteMode) {
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        } else {
            g.fillRect(r.x, r.y, 1, r.height);
        }
    }

    // ---- listeners

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    protected void fireStateChanged() {
        ChangeEvent evt = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(evt);
        }
    }

    // ---- mouse and focus

    private int offsetAt(MouseEvent e) {
        return component.viewToModel(e.getPoint());
    }

    public void mouseClicked(MouseEvent e) {
        if (component == null || !SwingUtilities.isLeftMouseButton(e)) return;
        if (e.getClickCount() == 2) {
            Action a = (selectWordAction != null) ? selectWordAction : actionNamed("select-word");
            if (a != null) a.actionPerformed(new ActionEvent(component, 0, ""));
        } else if (e.getClickCount() == 3) {
            Action a = (selectLineAction != null) ? selectLineAction : actionNamed(BaseKit.selectLineAction);
            if (a != null) a.actionPerformed(new ActionEvent(component, 0, ""));
        }
    }

    private Action actionNamed(String name) {
        BaseKit kit = Utilities.getKit(component);
        return (kit == null) ? null : kit.getActionByName(name);
    }

    public void mousePressed(MouseEvent e) {
        if (component == null || !SwingUtilities.isLeftMouseButton(e) || e.isConsumed()) return;
        if (component.isEnabled() && component.isRequestFocusEnabled()) component.requestFocus();
        int off = offsetAt(e);
        if (off < 0) return;
        if (e.isShiftDown()) moveDot(off); else setDot(off);
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (component == null || !SwingUtilities.isLeftMouseButton(e) || e.isConsumed()) return;
        int off = offsetAt(e);
        if (off >= 0) moveDot(off);
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void focusGained(FocusEvent e) {
        if (component == null) return;
        setVisible(shouldCaretBeDisplayed() && component.isEditable());
        setSelectionVisible(true);
        Registry.activate(component);
    }

    public void focusLost(FocusEvent e) {
        setVisible(false);
        setSelectionVisible(e == null || e.isTemporary());
    }
}
