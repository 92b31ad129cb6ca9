package com.mathworks.toolbox.coder.widgets;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerListener;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.UndoRedoManager;
import com.mathworks.toolbox.coder.proj.logui.BuildProgressTextArea;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.util.tree.TreeUtils;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.LayerUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A set of utility methods for commonly used patterns
 */
public final class Widgets {
    /**
     * Shared by all registered components. It holds only the components that currently have focus,
     * mapped to their tasks, and is created on first use.
     */
    private static Map<Component, Runnable> sFocusComponents;
    /**
     * One listener serves every registered component. It removes itself from the toolkit whenever
     * the map empties.
     */
    private static AWTEventListener sGlobalListener;

    /** The set of key bindings that are associated with undo. */
    private static List<KeyStrokeList> sUndoKeyStrokeList = getUndoKeyBindings();
    /** The set of key bindings that are associated with redo. */
    private static List<KeyStrokeList> sRedoKeyStrokeList = getRedoKeyBindings();

    /** A listener for changes to the undo keybindings of the MATLAB Editor. */
    private static final KeyBindingManagerListener UNDO_KEYBINDING_LISTENER = new KeyBindingManagerListener() {
        public void keyBindingChanged(String context, String actionId, List<KeyStrokeList> oldActiveBindings, List<KeyStrokeList> newActiveBindings) {
            // Each binding change replaces the whole list. The old list is not modified, so a
            // lookup already iterating it is not disturbed.
            sUndoKeyStrokeList = Collections.unmodifiableList(newActiveBindings); // no copy necessary
        }
    };

    /** A listener for changes to the redo keybindings of the MATLAB Editor. */
    private static final KeyBindingManagerListener REDO_KEYBINDING_LISTENER = new KeyBindingManagerListener() {
        public void keyBindingChanged(String context, String actionId, List<KeyStrokeList> oldActiveBindings, List<KeyStrokeList> newActiveBindings) {
            sRedoKeyStrokeList = Collections.unmodifiableList(newActiveBindings); // no copy necessary
        }
    };

    static {
        // Force Undo/Redo to be modeled after MATLAB Undo/Redo, rather than Tool-Specific Undo/Redo
        MatlabKeyBindings.getManager().addListener("undo", "MATLABEditor", UNDO_KEYBINDING_LISTENER);
        MatlabKeyBindings.getManager().addListener("redo", "MATLABEditor", REDO_KEYBINDING_LISTENER);
    }

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private Widgets() {}

    /**
     * Creates a mouse listener, meant for the {@link Toolkit the defaultToolkit}, which ignores all
     * mouse events that take place on a descendant of one of the {@code relativeRoots}.
     *
     * If absoluteRoot is defined, filters all events outside it as well.
     *
     * Every other mouse event is passed to {@code eventRunnable}.
     */
    public static AWTEventListener createScopedMouseListener(
        @Nullable final Component absoluteRoot,
        final ParameterRunnable<MouseEvent> eventRunnable,
        final Component... relativeRoots) {
        if (absoluteRoot != null) {
            for (Component relativeRoot : relativeRoots) {
                // Checked once, when the listener is created. Roots that move later are not
                // rechecked.
                if (!SwingUtilities.isDescendingFrom(relativeRoot, absoluteRoot)) {
                    throw new IllegalArgumentException("The relative root must descend from the absolute root if" +
                        "an absolute root is specified.");
                }
            }
        }
        return new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                // The toolkit may deliver other event types to this listener, so anything that is
                // not a mouse event is dropped.
                if (!(event instanceof MouseEvent)) {
                    return;
                }
                MouseEvent mouseEvent = (MouseEvent) event;
                if (absoluteRoot != null && !SwingUtilities.isDescendingFrom(mouseEvent.getComponent(), absoluteRoot)) {
                    return;
                }
                Component innerComponent = mouseEvent.getComponent();
                // It will often be the case that the mouse listener is attached to a window.
                // In that case, the root pane of the window will get the mouse event, but none
                // of the children.  Therefore, we drill down to find the deepest component at
                // the mouse coordinates.
                if (innerComponent instanceof JRootPane) {
                    innerComponent = SwingUtilities
                        .getDeepestComponentAt(
                            mouseEvent.getComponent(),
                            mouseEvent.getX(),
                            mouseEvent.getY()
                        );
                }

                // If there was no component at the specified coordinates, ignore the event.
                if (innerComponent == null) {
                    return;
                }

                // With no relative roots, every mouse event that passes the absolute-root filter
                // reaches eventRunnable.
                for (Component relativeRoot : relativeRoots) {
                    // Check to see if the component is a descendant of the container to
                    // which the extra handling should be applied.
                    if (SwingUtilities.isDescendingFrom(
                        innerComponent,
                        relativeRoot
                    )) {
                        return;
                    }
                }
                eventRunnable.run(mouseEvent);
            }
        };
    }

    /**
     * Returns a listener that will monitor undo/redo key strokes on the
     * specified component, causing the specified manager to undo or redo.
     */
    public static AWTEventListener createUndoRedoKeyStrokeListener(final Component component, final UndoRedoManager undoRedoManager) {
        return new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                // While the manager is frozen, undo and redo keys are ignored.
                if (!undoRedoManager.isFrozen()) {
                    // Filter to just key events
                    if (event.getID() == KeyEvent.KEY_PRESSED && event instanceof KeyEvent) {
                        KeyEvent keyEvent = (KeyEvent) event;
                        if (SwingUtilities.isDescendingFrom(keyEvent.getComponent(), component)) {
                            KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(keyEvent);
                            // The event becomes a one-stroke list. Only bindings made of exactly
                            // that single stroke match.
                            KeyStrokeList keyStrokeList = new KeyStrokeList(new KeyStroke[]{keyStroke});
                            if (isUndo(keyStrokeList)) {
                                undoRedoManager.undo();
                            } else if (isRedo(keyStrokeList)) {
                                undoRedoManager.redo();
                            }
                        }
                    }
                }
            }
        };
    }

    public static List<KeyStrokeList> getUndoKeyBindings() {
        KeyBindingManager manager = MatlabKeyBindings.getManager();
        // Bindings are read from the MATLAB Editor context, not from this tool's own context.
        return manager.getCurrentKeyBindingSet().getKeyBindings(manager.getContext("MATLABEditor"), manager.getActionData("undo"));
    }

    public static List<KeyStrokeList> getRedoKeyBindings() {
        KeyBindingManager manager = MatlabKeyBindings.getManager();
        return manager.getCurrentKeyBindingSet().getKeyBindings(manager.getContext("MATLABEditor"), manager.getActionData("redo"));
    }

    public static boolean isUndo(final KeyStrokeList keyStrokeList) {
        for (KeyStrokeList undos : sUndoKeyStrokeList) {
            if (undos.equals(keyStrokeList)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRedo(final KeyStrokeList keyStrokeList) {
        for (KeyStrokeList redos : sRedoKeyStrokeList) {
            if (redos.equals(keyStrokeList)) {
                return true;
            }
        }
        return false;
    }

    public static Runnable behaveAsCellEditor(final Component component,
                                              final boolean listenForFocusLoss,
                                              final FauxEditorStrategy editorStrategy) {

        // Holders let the listeners below reference each other for cleanup
        final Holder keyListener = new Holder();
        final Holder clickListener = new Holder();
        final Holder focusListener = new Holder();

        final ParameterRunnable cleanup = new ParameterRunnable<Boolean>() {
            public void run(Boolean commitWork) {
                // The commit or cancel path passes false, so it removes the listeners only when
                // the strategy asks for cleanup on activation. The runnable returned to the caller
                // passes true and always removes them.
                if (commitWork || editorStrategy.isCleanupOnActivation()) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener((AWTEventListener) clickListener.get());
                    // Removing a listener that was never added has no effect, so this is fine when
                    // the focus listener was not installed.
                    component.removeKeyListener((KeyListener) keyListener.get());
                    component.removeFocusListener((FocusListener) focusListener.get());
                }
            }
        };

        final ParameterRunnable onCommitOrCancel = new ParameterRunnable<Boolean>() {
            public void run(Boolean shouldPropagate) {
                // When listeners are removed here, they are removed before the strategy callback
                // runs, so focus or click changes made by the callback cannot trigger another
                // commit or cancel.
                cleanup.run(false);
                editorStrategy.onCommitOrCancel(shouldPropagate);
            }
        };

        // Track ENTER and ESCAPE key events
        keyListener.set(new KeyAdapter() {
            // Every key release is consumed, not just ENTER and ESCAPE.
            public void keyReleased(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    onCommitOrCancel.run(true);
                } else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    onCommitOrCancel.run(false);
                }

                // Consume every key release so other listeners in the chain
                // do not handle it.
                event.consume();
            }
        });
        component.addKeyListener((KeyListener) keyListener.get());

        // Track the component losing focus.
        focusListener.set(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                // Losing focus counts as a commit, never a cancel.
                onCommitOrCancel.run(true);
            }
        });
        if (listenForFocusLoss) {
            component.addFocusListener((FocusListener) focusListener.get());
        }

        // Track mouse clicks outside the component anywhere in the same window
        clickListener.set(new AWTEventListener() {
            public void eventDispatched(AWTEvent awtEvent) {
                // Press, release and click are all handled. If the listeners stay installed after
                // a commit or cancel, one click outside can report up to three times.
                if (awtEvent.getID() == MouseEvent.MOUSE_RELEASED ||
                    awtEvent.getID() == MouseEvent.MOUSE_CLICKED ||
                    awtEvent.getID() == MouseEvent.MOUSE_PRESSED) {
                    if (awtEvent instanceof MouseEvent) {
                        MouseEvent mouseEvent = (MouseEvent) awtEvent;
                        Component source;

                        // Rather than rely on the mouseEvent being on the target, we
                        // obtain the deepest component at the click coordinates.
                        source = SwingUtilities.getDeepestComponentAt(mouseEvent.getComponent(),
                            mouseEvent.getX(), mouseEvent.getY());
                        // No component at the click coordinates means the click is ignored.
                        if (source != null) {

                            // Filter to just mouse clicks in the component's window.
                            Window sourceWindow = SwingUtilities.getWindowAncestor(source);
                            Window windowAncestor = SwingUtilities.getWindowAncestor(component);

                            // Only clicks in the component's own window, outside the component and
                            // its descendants, count. A component with no window never reacts.
                            if (windowAncestor != null && windowAncestor.equals(sourceWindow) &&
                                !component.equals(source) && !SwingUtilities.isDescendingFrom(source, component)) {

                                // Only react to sources the strategy considers actionable
                                if (editorStrategy.isActionableSource(source)) {
                                    // A click outside commits or cancels according to the
                                    // strategy's view of the clicked component.
                                    onCommitOrCancel.run(editorStrategy.isTreatAsCommit(source));
                                }
                            }
                        }
                    }
                }
            }
        });

        // Add the click listener later so the click that started editing is not caught.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Toolkit.getDefaultToolkit().addAWTEventListener((AWTEventListener) clickListener.get(),
                    AWTEvent.MOUSE_EVENT_MASK);
            }
        });

        // Calling this runnable always removes all three listeners, whatever the strategy says.
        return new Runnable() {
            public void run() {
                cleanup.run(true);
            }
        };
    }

    /**
     * A strategy for interpreting UI events and fitting them in to an enter commit/
     * ESCAPE cancel editor paradigm.
     */
    public interface FauxEditorStrategy {
        /**
         * Callback fired when a commit or cancel occurs.
         *
         * @param isCommit false if cancelled, true if commit
         */
        void onCommitOrCancel(boolean isCommit);

        /**
         * Determines whether the specified source component is the source of an action that should
         * trigger the commit/cancel paradigm (as opposed to a passive/non-interfering action)
         *
         * @return true if the given source is actionable
         */
        boolean isActionableSource(Component source);

        /**
         * Determines whether or not the given source should be handled by treating the event as a commit instead
         * of a cancel.
         *
         * @return true if the source should commit rather than cancel
         */
        boolean isTreatAsCommit(Component source);

        /**
         * @return true if cleanup listeners should be attached to the component and toolkit at the beginning of editing
         * (and removed by a call to the cleanup runnable)
         */
        boolean isCleanupOnActivation();
    }

    public static void makeComponentLoseFocusOnClicks(Component component, @NotNull final Runnable lostFocusTask) {

        if (sFocusComponents == null) {
            sFocusComponents = new HashMap<Component, Runnable>();
        }

        if (sGlobalListener == null) {
            sGlobalListener = new AWTEventListener() {
                public void eventDispatched(AWTEvent event) {
                    // Mouse presses are ignored, so the task runs on the release or click that
                    // ends the press.
                    if (event.getID() == MouseEvent.MOUSE_RELEASED ||
                        event.getID() == MouseEvent.MOUSE_CLICKED) {
                        if (event instanceof MouseEvent) {
                            MouseEvent me = (MouseEvent) event;
                            Component source = me.getComponent();
                            Window sourceWindow;
                            // A Window is used directly, because getWindowAncestor on a window
                            // looks at its owner, not at the window itself.
                            if (source instanceof Window) {
                                sourceWindow = (Window) source;
                            } else {
                                sourceWindow = SwingUtilities.getWindowAncestor(source);
                            }
                            if (sFocusComponents != null) {
                                Iterator<Map.Entry<Component, Runnable>> iterator = sFocusComponents.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Component, Runnable> entry = iterator.next();
                                    Component focusComponent = entry.getKey();
                                    Window focusWindow = SwingUtilities.getWindowAncestor(focusComponent);
                                    // Only components in the same window as the click are
                                    // considered.
                                    if (!Utilities.areValuesDifferent(focusWindow, sourceWindow)) {
                                        // Clicks on the focused component or its descendants leave
                                        // it registered.
                                        if (!SwingUtilities.isDescendingFrom(source, focusComponent)) {
                                            entry.getValue().run();
                                            // Each task runs at most once per focus period. The
                                            // component is registered again on its next focus
                                            // gain.
                                            iterator.remove();
                                        }
                                    }
                                }
                                if (sFocusComponents.isEmpty()) {
                                    Toolkit.getDefaultToolkit().removeAWTEventListener(sGlobalListener);
                                }
                            }
                        }
                    }
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(sGlobalListener, AWTEvent.MOUSE_EVENT_MASK);
        }

        component.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
                // The listener is re-added only when the map is empty, because that is the only
                // time it removes itself.
                if (sFocusComponents.isEmpty()) {
                    Toolkit.getDefaultToolkit().addAWTEventListener(sGlobalListener, AWTEvent.MOUSE_EVENT_MASK);
                }
                sFocusComponents.put(component, lostFocusTask);
            }

            public void focusLost(FocusEvent event) {
                // Focus loss drops the component without running its task. The task runs only for
                // a click elsewhere in the same window.
                sFocusComponents.remove(component);
                if (sFocusComponents.isEmpty()) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener(sGlobalListener);
                }
            }
        });
    }

    /**
     * When laying out objects from a list in an N x N grid, you will often run
     * into one of two problems:
     * <ul><li>
     *     If the final row of objects is insufficient to fill all of the columns,
     *     the objects will get pushed out to the extremes of the grid.  In other
     *     words, assuming the list contains abcde, and there are 3 columns, the
     *     resulting display will be ab[]c[]d[]e[] instead of just abcde[].
     * </li><li>
     *     If the window gets small enough for only one object to fit, then
     *     the grid layout will ignore the number of columns and display as
     *     a 1 column list.
     * </li></ul>
     *
     * This method provides such a list using a JScrollPane and table model which
     * guarantee that neither of these things will occur.
     */
    public static JComponent createScrollableGrid(List<String> ordinalPropertyNames, int numColumns, int maxDisplayedRows) {

        JTable propertyTable = new MJTable(new NbyNGridModel(ordinalPropertyNames, numColumns));
        propertyTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable jTable, Object o, boolean b, boolean b1, int i, int i1) {
                // The border and opacity are removed so the focused cell shows no border and the
                // transparent table shows what is behind it.
                super.getTableCellRendererComponent(jTable, o, b, b1, i, i1);
                setBorder(null);
                setOpaque(false);
                return this;
            }
        });
        propertyTable.setBorder(null);
        propertyTable.setShowGrid(false);
        propertyTable.setOpaque(false);
        propertyTable.setTableHeader(null);
        // The viewport shows at most maxDisplayedRows rows. With 16-pixel rows, 3 rows of data and
        // a maximum of 2, the height is 32.
        propertyTable.setPreferredScrollableViewportSize(new Dimension(
            propertyTable.getPreferredSize().width,
            propertyTable.getRowHeight() * Math.min(maxDisplayedRows, propertyTable.getRowCount())));

        JScrollPane propertyPane = new MJScrollPane(propertyTable) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                // The pane is never shorter than the table's preferred viewport height.
                return new Dimension((int) dim.getWidth(), Math.max((int) dim.getHeight(), (int) propertyTable.getPreferredScrollableViewportSize().getHeight()));
            }
        };
        propertyPane.setBorder(BorderFactory.createEmptyBorder());
        propertyPane.setViewportBorder(null);

        return propertyPane;
    }

    /**
     * A model that holds a list of Strings and lays them out in an N by N grid.
     * If the list of strings is less than N^2 in length, the grid fills in the
     * offending cell with blank space, rather than pushing the next row up.
     */
    private static class NbyNGridModel extends AbstractTableModel {
        private final List<String> fStrings;
        private final int fColumnCount;

        NbyNGridModel(List<String> strings, int columns) {
            // The model keeps its own copy, so later changes to the caller's list do not alter the
            // grid.
            fStrings = new ArrayList<String>(strings);
            // The column count is capped at the number of strings, so a short list forms one row
            // with no empty columns. An empty list gives zero columns.
            fColumnCount = Math.min(columns, strings.size());
        }

        public int getRowCount() {
            // Zero or negative columns give zero rows, which also avoids dividing by zero below.
            if (getColumnCount() <= 0) {
                return 0;
            }
            // Rounds up. 7 strings in 3 columns give 2 full rows plus 1 partial row, so 3 rows.
            return (fStrings.size() / getColumnCount()) + (fStrings.size() % getColumnCount() != 0 ? 1 : 0);
        }

        public int getColumnCount() {
            return fColumnCount;
        }

        public Object getValueAt(int row, int column) {
            // Cells past the end of the list show an empty string. With 7 strings in 3 columns,
            // row 2 column 1 is index 7, which is blank.
            return (row * getColumnCount() + column) >= fStrings.size() ? "" : fStrings.get((row * getColumnCount()) + column);
        }
    }

    /**
     * Wraps the component in a container that centers it on the rectangle
     * supplied by {@code centerRectGetter}.
     */
    public static Component wrapAndCenter(Component component, final ReturnRunnable<Rectangle> centerRectGetter) {
        CenteringContainer container = new CenteringContainer(component,
            false) {
            @Override
            protected Rectangle getRectToCenter() {
                return centerRectGetter.run();
            }
        };
        return container;
    }

    /**
     * Wraps the content in a container that ignores revalidate calls while its
     * preferred size stays equal to the most recently saved preferred size.
     */
    public static Component wrapAndIgnoreRedundantInvalidates(JComponent content) {
        final JComponent fContent = content;
        JComponent container = new ValidationInterceptor() {
            @Override
            public void doLayout() {
                if (getComponentCount() > 0) {
                    Insets insets = getInsets();
                    fContent.setBounds(insets.left,
                        insets.top,
                        getWidth() - insets.left - insets.right,
                        getHeight() - insets.top - insets.bottom);
                }
            }
        };
        // There is no layout manager. doLayout alone sizes the content to fill the area inside the
        // insets.
        container.setLayout(null);
        container.add(fContent);
        return container;
    }

    /**
     * Wrap the content component in a scrollpane with an always opaque viewport whose background
     * mirrors the background of the viewport's view component.
     *
     * @param content the content component, used as the viewport's view; may be null
     * @return a scrollpane whose viewport reflects the background of the viewport's view component
     */
    @NotNull
    public static JScrollPane createColorMatchedScrollPane(@Nullable final Component content) {
        JScrollPane sp = new CoderScrollPane();
        sp.setViewport(new JViewport() {
            // The viewport is always opaque and uses the view's background, so space beyond the
            // view matches the view. With no view it uses its own background.
            public boolean isOpaque() { return true; }
            public Color getBackground() { return getView() != null ? getView().getBackground() : super.getBackground(); }
        });
        sp.setViewportView(content);
        return sp;
    }

    public static void showErrorTextAreaDialog(Component parent, String title, String html) {
        MJOptionPane.showMessageDialog(parent, printErrorToTextArea(html), title, JOptionPane.ERROR_MESSAGE);
    }

    private static Component printErrorToTextArea (String theText) {
        BuildProgressTextArea textArea = new BuildProgressTextArea();
        LogDisplay display = textArea.getDisplay();

        // Only the exact text "<br/>" splits lines. Each piece becomes one OUTPUT message, and any
        // other markup stays in the text.
        String[] lines = theText.split("<br/>");
        for (String line : lines) {
            display.write(new LogMessage(line, LogMessageType.OUTPUT));
        }
        JScrollPane sp = new MJScrollPane(textArea.getComponent());
        // The dialog body has a fixed preferred size, and longer logs scroll.
        sp.setPreferredSize(new Dimension(310,150));
        return sp;
    }


    public static <T extends JLabel> T convertToEndBiasedLabel(T label) {
        // Only this label's UI is replaced. A later setUI or updateUI call, such as on a
        // look-and-feel change, installs the default label UI again.
        label.setUI(new EndBiasedLabelUI());
        return label;
    }

    /**
     * A container that lays out its single content component at its preferred size,
     * centered on the rectangle returned by {@link #getRectToCenter()}.
     */
     private static class CenteringContainer extends MJComponent {

        private final Component fContent;
        private final boolean fForceCenter;
        private Dimension fForcedPreferredSize;
        private Dimension fOffset;

        CenteringContainer(Component content, boolean forceCenter) {
            fContent = content;
            fForceCenter = forceCenter;
            setLayout(null);
            add(fContent);
        }

        protected Rectangle getRectToCenter() {
            return new Rectangle(0,0,getWidth(),getHeight());
        }

        private Dimension getOffset() {
            // The cached offset is reused only while the container is valid. Any invalidation
            // makes the next call recompute it from the content's current preferred size.
            if (!isValid() || fOffset == null) {
                Dimension prefSize = fContent.getPreferredSize();
                Rectangle centeringRect = getRectToCenter();
                // The offset is the centre of the container minus the centre of the target
                // rectangle. A rectangle equal to a 200x100 container gives an offset of (0, 0).
                int offsetWidth = (int) (getWidth() / 2.0 - centeringRect.getCenterX());
                int offsetHeight = (int) (getHeight() / 2.0 - centeringRect.getCenterY());
                fOffset = new Dimension(offsetWidth, offsetHeight);
            }
            return fOffset;
        }

        @Override
        public final void doLayout() {
            // This starts from the centre of the whole container, then subtracts the offset. In a
            // 200x100 container with 60x20 content, x = 70 and y = 40, and the offset from the
            // default rectangle is (0, 0), so both stay centred.
            int x = (getWidth() - fContent.getPreferredSize().width) / 2;
            int y = (getHeight() - fContent.getPreferredSize().height) / 2;
            int width = fContent.getPreferredSize().width;
            int height = fContent.getPreferredSize().height;

            Dimension offset = getOffset();
            x -= offset.width;
            y -= offset.height;

            // Without forced centring, the content is never placed at a negative coordinate, so
            // its top-left corner stays visible.
            if (!fForceCenter) {
                x = Math.max(0, x);
                y = Math.max(0, y);
            }
            fContent.setBounds(x, y, width, height);
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension prefSize = fContent.getPreferredSize();

            if (fForceCenter) {
                if (!isValid() || fForcedPreferredSize == null) {
                    Dimension offset = getOffset();
                    // With forced centring, the preferred size grows by the absolute offset on
                    // each axis. 60x20 content with an offset of (70, 40) asks for 130x60.
                    fForcedPreferredSize = new Dimension(prefSize.width + Math.abs(offset.width),
                        prefSize.height + Math.abs(offset.height));
                }
                return fForcedPreferredSize;
            }

            return prefSize;
        }
    }

    /**
     * A component that ignores revalidate calls (but still repaints) while its preferred
     * size has not changed since the last check.
     */
    public static class ValidationInterceptor extends MJComponent {
        private Dimension fPrefSize;

        @Override
        public void revalidate() {
            if (!shouldIgnore()) {
                super.revalidate();
            }
            // Repaints even when the revalidate is skipped, so content changes that keep the same
            // size still show.
            repaint();
        }

        @Override
        public boolean isValidateRoot() {
            // While the preferred size is unchanged, invalidation from descendants stops at this
            // component instead of reaching its ancestors.
            return shouldIgnore();
        }

        /**
         * Each call stores the current preferred size. The first call ever returns false, and
         * later calls return true only when the size equals the one stored by the previous call,
         * whether that call came from revalidate or isValidateRoot.
         */
        protected boolean shouldIgnore() {
            boolean shouldIgnore;
            if (fPrefSize == null) {
                fPrefSize = getPreferredSize();
                shouldIgnore = false;
            } else {
                Dimension existingPrefSize = fPrefSize;
                fPrefSize = getPreferredSize();
                shouldIgnore = existingPrefSize.equals(fPrefSize);
            }
            return shouldIgnore;
        }
    }

    public static Icon padAndCenterIcon(final Icon icon, final int paddingWidth, final int paddingHeight) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // Each axis is offset by half the extra padding, never less than 0. A 10-pixel
                // icon in 16-pixel padding is offset by 3.
                icon.paintIcon(c,
                    g,
                    x + Math.max(0, (getIconWidth() - icon.getIconWidth()) / 2),
                    y + Math.max(0, (getIconHeight() - icon.getIconHeight()) / 2));
            }

            @Override
            public int getIconWidth() {
                return paddingWidth;
            }

            @Override
            public int getIconHeight() {
                return paddingHeight;
            }
        };
    }

    /**
     * Emulates the default drop-down button widget, sans animation.  Also minimizes
     * the height
     */
    public static class MinimalDropDownButton extends MJButton {
        private final Component fHost;
        private final ReturnRunnable<Boolean> fPaintApprover;

        private final static int ARROW_WIDTH = 9;
        private final static int ARROW_HEIGHT = 6;

        public MinimalDropDownButton(Component host,
                                     ReturnRunnable<Boolean> paintApprover) {
            fHost = host;
            fPaintApprover = paintApprover;
            setBorder(null);
        }

        public MinimalDropDownButton(Component host) {
            this(host, new ReturnRunnable<Boolean>() {
                public Boolean run() { return true; }
            });
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(fHost.getBackground());
            // The host's background is painted first, so the button area is cleared even when the
            // arrow is suppressed.
            g2.fillRect(0, 0, getWidth(), getHeight());
            // If the approver returns false, only the background is painted.
            if (!fPaintApprover.run()) {
                g2.dispose();
                return;
            }
            GeneralPath arrow = new GeneralPath();
            // Integer division halves the arrow to 4 by 3. On the 18x9 preferred size, the arrow
            // is a down-pointing triangle with its top edge from x 5 to 13 at y 1 and its tip at
            // (9, 7).
            Line2D side1 = new Line2D.Double(getWidth() / 2 - ARROW_WIDTH / 2,
                getHeight() / 2 - ARROW_HEIGHT / 2,
                getWidth() / 2 + ARROW_WIDTH / 2,
                getHeight() / 2 - ARROW_HEIGHT / 2);

            Line2D side2 = new Line2D.Double(getWidth() / 2 + ARROW_WIDTH / 2,
                getHeight() / 2 - ARROW_HEIGHT / 2,
                getWidth() / 2,
                getHeight() / 2 + ARROW_HEIGHT / 2);
            Line2D side3 = new Line2D.Double(getWidth() / 2,
                getHeight() / 2 + ARROW_HEIGHT / 2,
                getWidth() / 2 - ARROW_WIDTH / 2,
                getHeight() / 2 - ARROW_HEIGHT / 2);
            arrow.append(side1, true);
            arrow.append(side2, true);
            arrow.append(side3, true);
            g2.setColor(Color.BLACK);
            g2.fill(arrow);
            g2.draw(arrow);
            g2.dispose();
        }

        public Dimension getPreferredSize() {
            // The size is fixed and does not depend on text, icon or border.
            return new Dimension(18, 9);
        }
    }

    /**
     * A component painter which grays out its contents and prevents mouse input.
     */
    public static class BlockingLayerUI<V extends Component> extends LayerUI<V> {

        private final Color fBlockingColor;
        private JLayer fLayer;
        private boolean fBlocking;

        public BlockingLayerUI(Color color) {
            fBlockingColor = color;
        }

        public BlockingLayerUI() {
            // The default is light gray with an alpha of 80, so the blocked content stays faintly
            // visible.
            this(new Color(238, 238, 238, 80));
        }

        public Color getBlockingColor() {
            return fBlockingColor;
        }

        @Override
        public void installUI(JComponent c) {
            super.installUI(c);

            // Blocking set before installation takes effect here, since setBlocking only records
            // the flag while no layer is installed.
            fLayer = (JLayer) c;
            if (isBlocking()) {
                enableEventHandling();
            }
        }

        @Override
        public void uninstallUI(JComponent c) {
            // Events are disabled while the layer reference is still set, because
            // disableEventHandling expects a layer.
            assert fLayer == c;

            disableEventHandling();

            fLayer = null;

            super.uninstallUI(c);
        }
        
        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);

            // Gray out the layer if it should be blocked.
            if (fBlocking) {
                g.setColor(getBlockingColor());
                g.fillRect(0, 0, c.getWidth(), c.getHeight());
            }
        }

        public void setBlocking(boolean blocking) {
            if (fBlocking != blocking) {
                fBlocking = blocking;

                // Before installation, only the flag changes, and installUI applies it later.
                if (fLayer != null) {
                    if (blocking) {
                        enableEventHandling();
                    } else {
                        disableEventHandling();
                    }

                    fLayer.repaint();
                }
            }
        }

        public boolean isBlocking() {
            return fBlocking;
        }

        private void enableEventHandling() {
            assert fLayer != null;

            // Enable the appropriate events for blocking.
            fLayer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK |
                AWTEvent.MOUSE_MOTION_EVENT_MASK |
                AWTEvent.MOUSE_WHEEL_EVENT_MASK |
                AWTEvent.KEY_EVENT_MASK);
            fLayer.repaint();

            // Request focus on the layer so we can capture key events.
            fLayer.requestFocusInWindow();
        }

        private void disableEventHandling() {
            assert fLayer != null;

            // A mask of 0 stops the layer from passing events to this UI.
            fLayer.setLayerEventMask(0);
            fLayer.repaint();
        }

        /**
         * Wheel events are left unconsumed, so blocked content can still be scrolled.
         */
        @Override
        protected void processMouseWheelEvent(MouseWheelEvent e, JLayer<? extends V> l) {
            // Disregard.
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends V> l) {
            // Don't consume mouse events on scroll bars or scroll bar parents.
            consumeIfNotScrollbar(e);
        }

        @Override
        protected void processMouseEvent(MouseEvent e, JLayer<? extends V> l) {
            // Don't consume mouse events on scroll bars or scroll bar parents.
            consumeIfNotScrollbar(e);
        }

        @Override
        protected void processKeyEvent(KeyEvent e, JLayer<? extends V> l) {
            // Block all key events.
            e.consume();
        }

        private void consumeIfNotScrollbar(MouseEvent e) {
            // Scroll bars and components inside them still get mouse input, so blocked content
            // stays scrollable.
            if (!(e.getComponent() instanceof JScrollBar) &&
                TreeUtils.findAncestorComponent(e.getComponent(), JScrollBar.class) == null) {
                e.consume();
            }
        }
    }

    public static final class Divider extends MJComponent {
        private static final Stroke STROKE = new BasicStroke(1);
        private static final Color DIVIDER_CENTER_COLOR = new Color(186, 186, 186);
        /**
         * The edge color is the center color with zero alpha, so the line fades to transparent.
         */
        private static final Color DIVIDER_EDGE_COLOR = new Color(
            DIVIDER_CENTER_COLOR.getRed(),
            DIVIDER_CENTER_COLOR.getGreen(),
            DIVIDER_CENTER_COLOR.getBlue(),
            0);
        private static final Color[] COLORS = {DIVIDER_EDGE_COLOR, DIVIDER_CENTER_COLOR, DIVIDER_CENTER_COLOR, DIVIDER_EDGE_COLOR};
        private static final Color[] LEFT_TO_RIGHT_GRADIENT_COLORS = {DIVIDER_CENTER_COLOR, DIVIDER_CENTER_COLOR, DIVIDER_CENTER_COLOR, DIVIDER_EDGE_COLOR};
        /**
         * The default colors are solid from 20% to 80% and fade at both ends. The left-to-right
         * colors are solid from the start and fade only over the last 20%.
         */
        private static final float[] FRACTIONS = {0f, 0.2f, 0.8f, 1f};

        private Component fParent;
        private final double fWidthFraction;
        private boolean fLeftToRight;

        public Divider(Component parent) {
            this(parent, 0.80);
        }

        public Divider(Component parent, double widthFraction) {
            this(parent, widthFraction, false);
        }

        public Divider(Component parent, double widthFraction, boolean leftToRight) {
            fParent = parent;
            fWidthFraction = widthFraction;
            fLeftToRight = leftToRight;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // The gradient runs corner to corner. On an 8-pixel-tall divider much wider than it is
            // tall, the color along the middle line changes almost only with x.
            LinearGradientPaint paint = new LinearGradientPaint(0, 0, getWidth(), getHeight(),
                FRACTIONS, fLeftToRight ? LEFT_TO_RIGHT_GRADIENT_COLORS : COLORS);
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setPaint(paint);
            g2d.setStroke(STROKE);
            g2d.drawLine(0, getHeight()/2, getWidth(), getHeight()/2);
            g2d.dispose();
        }

        public Dimension getPreferredSize() {
            // The width follows the parent's current width, so it is 0 until the parent has been
            // laid out. With the default of 0.80 and a 500-pixel parent, the width is 400.
            return new Dimension((int) (fWidthFraction * fParent.getWidth()), 8);
        }
    }

    /**
     * A simple composite component which displays a
     * red-x-error-icon as well as text indicating the specific error next to
     * it.
     */
    public static class SettingsErrorLabel {

        private final JLabel fLabel;
        private final JComponent fComponent;
        private boolean fErrorMode;

        public SettingsErrorLabel(String componentName) {

            fLabel = new MJLabel();
            fLabel.setName(componentName);
            fComponent = new MJPanel(new BorderLayout());
            fComponent.setOpaque(false);
            fComponent.add(fLabel);

            if (PlatformInfo.isMacintosh()) {
                Font f = fLabel.getFont();
                // On the Mac, the label font is one point smaller.
                fLabel.setFont(f.deriveFont(f.getSize()-1f));
            }
            // The label starts hidden with no text.
            exitErrorMode();
        }

        public Component getComponent() {
            return fComponent;
        }

        public void enterErrorMode(String text) {
            fErrorMode = true;
            fLabel.setIcon(DialogIcon.ERROR_12x12.getIcon());
            fLabel.setText(text);
            // The red line border is added only off the Mac.
            if (!PlatformInfo.isMacintosh()) {
                fLabel.setBorder(new LineBorder(Color.RED));
            }
            fLabel.setOpaque(true);
            fLabel.setBackground(new Color(230,180,180));
            fComponent.setBorder(new EmptyBorder(4,0,1,0));
            // The panel is visible only in error mode.
            fComponent.setVisible(true);

            // Revalidates because the visibility, border and text change the layout.
            getComponent().revalidate();
            getComponent().repaint();
        }

        public void exitErrorMode() {
            fErrorMode = false;
            fLabel.setIcon(null);
            // The error background stays set but is not painted while the label is not opaque.
            fLabel.setOpaque(false);
            fLabel.setText("");
            fComponent.setBorder(null);
            fComponent.setVisible(false);

            getComponent().revalidate();
            getComponent().repaint();
        }

        public boolean isErrorMode() {
            return fErrorMode;
        }
    }

    public static class ForcedSizePanel extends MJPanel {
        private Dimension fForcedPrefSize;

        public ForcedSizePanel(@NotNull LayoutManager layout) {
            super(layout);
        }

        @Nullable
        public Dimension getForcedPrefSize() {
            return fForcedPrefSize;
        }

        public void setForcedPrefSize(Dimension forcedPrefSize) {
            fForcedPrefSize = forcedPrefSize;
            // Revalidates so the parent's layout picks up the new minimum.
            revalidate();
            repaint();
        }

        public Dimension getPreferredSize() {
            Dimension defaultPrefSize = super.getPreferredSize();
            if (fForcedPrefSize != null) {
                // The forced size is a minimum on each axis separately. A default of 100x30 with a
                // forced size of 80x50 gives 100x50.
                defaultPrefSize.setSize(
                    Math.max(fForcedPrefSize.getWidth(), defaultPrefSize.getWidth()),
                    Math.max(fForcedPrefSize.getHeight(), defaultPrefSize.getHeight()));
            }
            return defaultPrefSize;
        }
    }

    private static class EndBiasedLabelUI extends BasicLabelUI {

        private Rectangle fTextRect = new Rectangle();

        @Override
        protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
            // The clipped string passed in is discarded. The label's full text is refitted to the
            // width saved by the last layoutCL call.
            super.paintEnabledText(l, g, getFittedText(l, g), textX, textY);
        }

        @Override
        protected void paintDisabledText(JLabel l, Graphics g, String s, int textX, int textY) {
            super.paintDisabledText(l, g, getFittedText(l, g), textX, textY);
        }

        @Override
        protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR) {
            // BasicLabelUI lays out the label before painting its text, so this saves the text
            // rectangle that the following paintEnabledText or paintDisabledText call uses to fit
            // the text.
            fTextRect = textR;
            return super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
        }

        private String getFittedText(JLabel l, Graphics g) {
            return GuiDefaults.trimToLength(l.getText(), g.getFontMetrics(), fTextRect.width, false);
        }
    }
}
