package org.netbeans.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Stands in for the early NetBeans editor library's EditorUI: the per-component editor state (its
 * colorings from Settings, draw layers and marks, the scroll pane around it, status bar, gutter).
 */
public class EditorUI implements SettingsChangeListener, PropertyChangeListener {

    public static final String COMPONENT_PROPERTY = "component";
    public static final String OVERWRITE_MODE_PROPERTY = "overwriteMode";
    public static final String LINE_HEIGHT_CHANGED_PROP = "line-height-changed-prop";
    public static final String TAB_SIZE_CHANGED_PROP = "tab-size-changed-prop";

    public static final int SCROLL_DEFAULT = 0;
    public static final int SCROLL_MOVE = 1;
    public static final int SCROLL_SMALLEST = 2;
    public static final int SCROLL_FIND = 3;

    private JTextComponent component;
    private BaseDocument printDoc;
    private JComponent extComponent;
    private final List<DrawLayer> layers = new ArrayList<DrawLayer>();
    private final Map<DrawLayer, Integer> visibilities = new HashMap<DrawLayer, Integer>();
    private final List<MarkFactory.DrawMark> drawMarks = new ArrayList<MarkFactory.DrawMark>();
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private Map<String, Coloring> coloringMap;
    private StatusBar statusBar;
    private GlyphGutter glyphGutter;
    protected PopupManager popupManager;
    private boolean lineNumberEnabled;
    private Insets textMargin = new Insets(0, 2, 0, 0);

    public EditorUI() {
    }

    /** An editor UI for printing a document. */
    public EditorUI(BaseDocument printDoc) {
        this.printDoc = printDoc;
    }

    protected void installUI(JTextComponent c) {
        this.component = c;
        Settings.addSettingsChangeListener(this);
        c.addPropertyChangeListener(this);
        Registry.addComponent(c);
        settingsChange(null);
        pcs.firePropertyChange(COMPONENT_PROPERTY, null, c);
    }

    protected void uninstallUI(JTextComponent c) {
        c.removePropertyChangeListener(this);
        Settings.removeSettingsChangeListener(this);
        Registry.removeComponent(c);
        pcs.firePropertyChange(COMPONENT_PROPERTY, c, null);
        this.component = null;
    }

    public JTextComponent getComponent() {
        return component;
    }

    public BaseDocument getDocument() {
        if (component != null && component.getDocument() instanceof BaseDocument) {
            return (BaseDocument) component.getDocument();
        }
        return printDoc;
    }

    public Class getKitClass() {
        if (component != null && component.getUI() instanceof BaseTextUI) {
            javax.swing.text.EditorKit k = ((BaseTextUI) component.getUI()).getEditorKit(component);
            if (k != null) return k.getClass();
        }
        BaseDocument d = getDocument();
        return (d != null) ? d.getKitClass() : BaseKit.class;
    }

    public boolean isPrinting() {
        return printDoc != null;
    }

    private final Map<String, Object> props = new HashMap<String, Object>();

    public Object getProperty(String key) {
        synchronized (props) {
            return props.get(key);
        }
    }

    public void putProperty(String key, Object value) {
        Object old;
        synchronized (props) {
            old = props.put(key, value);
        }
        pcs.firePropertyChange(key, old, value);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        pcs.addPropertyChangeListener(propertyName, l);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        pcs.removePropertyChangeListener(propertyName, l);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        pcs.firePropertyChange(name, oldValue, newValue);
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    /** Reads the colorings again from Settings and repaints. */
    public void settingsChange(SettingsChangeEvent evt) {
        synchronized (this) {
            coloringMap = null;
        }
        lineNumberEnabled = SettingsUtil.getBoolean(getKitClass(), SettingsNames.LINE_NUMBER_VISIBLE, false);
        final JTextComponent c = component;
        if (c != null) {
            Runnable r = new Runnable() {
                public void run() {
                    Coloring dc = getDefaultColoring();
                    if (dc.getFont() != null && !dc.getFont().equals(c.getFont())) c.setFont(dc.getFont());
                    if (dc.getForeColor() != null) c.setForeground(dc.getForeColor());
                    if (dc.getBackColor() != null) c.setBackground(dc.getBackColor());
                    c.repaint();
                }
            };
            if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
        }
    }

    public Coloring getDefaultColoring() {
        Coloring c = getColoring(SettingsNames.DEFAULT_COLORING);
        return (c != null) ? c.apply(SettingsDefaults.defaultColoring)
                           : SettingsDefaults.defaultColoring;
    }

    public synchronized Coloring getColoring(String coloringName) {
        Map<String, Coloring> m = getColoringMap();
        if (m.containsKey(coloringName)) return m.get(coloringName);
        Object c = SettingsUtil.getColoring(getKitClass(), coloringName, isPrinting(), true);
        Coloring col = (c instanceof Coloring) ? (Coloring) c : null;
        m.put(coloringName, col);
        return col;
    }

    public synchronized Map<String, Coloring> getColoringMap() {
        if (coloringMap == null) {
            coloringMap = new HashMap<String, Coloring>();
            // The line numbers' coloring is always there: the kit's, else the default one.
            Coloring ln = getColoring(SettingsNames.LINE_NUMBER_COLORING);
            coloringMap.put(SettingsNames.LINE_NUMBER_COLORING,
                    ln != null ? ln : SettingsDefaults.defaultLineNumberColoring);
        }
        return coloringMap;
    }

    /** Adds a layer (shown over layers of lower visibility); false if one of that name is there. */
    public boolean addLayer(DrawLayer layer, int visibility) {
        synchronized (layers) {
            if (findLayer(layer.getName()) != null) return false;
            visibilities.put(layer, visibility);
            int i = 0;
            while (i < layers.size() && visibilities.get(layers.get(i)) <= visibility) i++;
            layers.add(i, layer);
        }
        repaint();
        return true;
    }

    public DrawLayer removeLayer(String layerName) {
        synchronized (layers) {
            DrawLayer l = findLayer(layerName);
            if (l != null) {
                layers.remove(l);
                visibilities.remove(l);
            }
            repaint();
            return l;
        }
    }

    public DrawLayer findLayer(String layerName) {
        synchronized (layers) {
            for (DrawLayer l : layers) {
                if (l.getName() != null && l.getName().equals(layerName)) return l;
            }
        }
        return null;
    }

    /** The layers, lowest visibility first. */
    public DrawLayer[] getLayers() {
        synchronized (layers) {
            return layers.toArray(new DrawLayer[0]);
        }
    }

    int getLayerVisibility(DrawLayer l) {
        synchronized (layers) {
            Integer v = visibilities.get(l);
            return (v == null) ? 0 : v;
        }
    }

    void addDrawMark(MarkFactory.DrawMark m) {
        synchronized (drawMarks) {
            drawMarks.add(m);
        }
    }

    void removeDrawMark(MarkFactory.DrawMark m) {
        synchronized (drawMarks) {
            drawMarks.remove(m);
        }
    }

    /** The valid draw marks of a layer. */
    public List<MarkFactory.DrawMark> getDrawMarks(String layerName) {
        List<MarkFactory.DrawMark> l = new ArrayList<MarkFactory.DrawMark>();
        synchronized (drawMarks) {
            for (MarkFactory.DrawMark m : drawMarks) {
                if (m.isValid() && layerName.equals(m.getLayerName())) l.add(m);
            }
        }
        return l;
    }

    public void repaint() {
        if (component != null) component.repaint();
    }

    public void repaint(int startY) {
        if (component != null) component.repaint(0, startY, component.getWidth(), component.getHeight() - startY);
    }

    public void repaint(int startY, int height) {
        if (component != null) component.repaint(0, startY, component.getWidth(), height);
    }

    public void repaintOffset(int pos) throws BadLocationException {
        repaintBlock(pos, pos);
    }

    /** Repaints the lines between the offsets. */
    public void repaintBlock(int startPos, int endPos) throws BadLocationException {
        JTextComponent c = component;
        if (c == null) return;
        int s = Math.max(0, Math.min(startPos, endPos));
        int e = Math.min(c.getDocument().getLength(), Math.max(startPos, endPos));
        Rectangle r1 = c.modelToView(s);
        Rectangle r2 = c.modelToView(e);
        if (r1 == null || r2 == null) {
            c.repaint();
            return;
        }
        int y = Math.min(r1.y, r2.y);
        int h = Math.max(r1.y + r1.height, r2.y + r2.height) - y;
        c.repaint(0, y, c.getWidth(), h);
    }

    public FontMetrics getFontMetrics() {
        JTextComponent c = component;
        Font f = getDefaultColoring().getFont();
        if (f == null) f = SettingsDefaults.defaultFont;
        return (c != null) ? c.getFontMetrics(f) : java.awt.Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    public int getLineHeight() {
        return getFontMetrics().getHeight();
    }

    public int getLineAscent() {
        return getFontMetrics().getAscent();
    }

    public int getDefaultSpaceWidth() {
        return getFontMetrics().charWidth(' ');
    }

    public Insets getTextMargin() {
        return textMargin;
    }

    public int getTextLimitWidth() {
        return SettingsUtil.getInteger(getKitClass(), SettingsNames.TEXT_LIMIT_WIDTH, 80);
    }

    public boolean isLineNumberEnabled() {
        return lineNumberEnabled;
    }

    public void setLineNumberEnabled(boolean lineNumberEnabled) {
        this.lineNumberEnabled = lineNumberEnabled;
        if (glyphGutter != null) glyphGutter.update();
    }

    public void updateLineNumberWidth(int digits) {
        if (glyphGutter != null) glyphGutter.update();
    }

    /** The component wrapped as it is shown: in a scroll pane (with gutter and status bar in ExtEditorUI). */
    public JComponent getExtComponent() {
        if (extComponent == null && component != null) {
            extComponent = createExtComponent();
        }
        return extComponent;
    }

    protected JComponent createExtComponent() {
        JScrollPane sp = new JScrollPane(component);
        return sp;
    }

    public JScrollPane getScrollPane() {
        JTextComponent c = component;
        if (c != null && c.getParent() instanceof JViewport && c.getParent().getParent() instanceof JScrollPane) {
            return (JScrollPane) c.getParent().getParent();
        }
        return null;
    }

    public Rectangle getExtentBounds() {
        JScrollPane sp = getScrollPane();
        if (sp != null) return sp.getViewport().getViewRect();
        return (component != null) ? component.getVisibleRect() : new Rectangle();
    }

    public Rectangle getExtentBounds(Rectangle r) {
        Rectangle b = getExtentBounds();
        if (r == null) return b;
        r.setBounds(b);
        return r;
    }

    protected void setExtentPosition(int x, int y) {
        JScrollPane sp = getScrollPane();
        if (sp != null) sp.getViewport().setViewPosition(new java.awt.Point(Math.max(0, x), Math.max(0, y)));
    }

    public void scrollRectToVisible(Rectangle r, int scrollPolicy) {
        if (component != null) component.scrollRectToVisible(r);
    }

    public void adjustWindow(int caretPercentFromWindowTop) {
        JTextComponent c = component;
        if (c == null) return;
        try {
            Rectangle r = c.modelToView(c.getCaretPosition());
            Rectangle ext = getExtentBounds();
            if (r != null) {
                setExtentPosition(ext.x, Math.max(0, r.y - ext.height * caretPercentFromWindowTop / 100));
            }
        } catch (BadLocationException e) {
        }
    }

    public void adjustCaret(int percentFromWindowTop) {
    }

    public StatusBar getStatusBar() {
        if (statusBar == null) statusBar = new StatusBar(this);
        return statusBar;
    }

    public GlyphGutter getGlyphGutter() {
        return glyphGutter;
    }

    protected void setGlyphGutter(GlyphGutter gg) {
        this.glyphGutter = gg;
    }

    public PopupManager getPopupManager() {
        if (popupManager == null && component != null) popupManager = new PopupManager(component);
        return popupManager;
    }

    public Dimension getPreferredSize() {
        return (component != null) ? component.getPreferredSize() : new Dimension();
    }

    /** The lock of the component's editor state. */
    protected final Object getComponentLock() {
        return this;
    }

    /** The viewport the component is shown in, or null. */
    public JViewport getParentViewport() {
        JTextComponent c = component;
        return (c != null && c.getParent() instanceof JViewport) ? (JViewport) c.getParent() : null;
    }

    public JPanel getLeftPanel() {
        return null;
    }
}
