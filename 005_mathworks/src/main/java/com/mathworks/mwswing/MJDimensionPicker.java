package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MouseInputAdapter;

/**
 * A JPanel-like grid control that allows for a user to select a rectangular region.
 */
public class MJDimensionPicker extends MJPanel {

    protected Dimension fGridSize = new Dimension();
    protected Dimension fSelectedSize = new Dimension();
    /**
     * Both limits default to Integer.MAX_VALUE, so auto-grow is unbounded until setSizeLimit is
     * called.
     */
    protected Dimension fLimitSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    /**
     * Counted over selected cells in row order; see paintComponent.
     */
    protected int fOccupancy;
    protected boolean fAutoGrow;

    protected Component fInvoker;
    protected Window fInvokerWindow;
    protected JMenu fInvokingMenu;
    protected MouseHandler fMouseHandler = new MouseHandler();
    protected KeyHandler fKeyHandler = new KeyHandler();
    protected EventForwarder fEventForwarder;
    protected MJWindow fWindow;
    protected JPopupMenu fPopupMenu;

    protected MJLabel fDimensionLabel;
    protected GridPanel fGridPanel;
    protected ActionListener fActionListener;
    protected ActionListener fCancelListener;
    // Set when a size was chosen, so close() reports a cancelation only otherwise.
    private boolean fChosen;

    protected JPanel fGlassPane;
    protected Component fSaveGlassPane;
    protected boolean fSaveGlassVisible;
    protected WindowListener fWindowListener = new DeactivationListener();

    /**
     * Set while the pointer is over the grid or invoker; it keeps DeactivationListener from
     * closing the popup.
     */
    protected boolean fMouseIsOver;
    /**
     * Drags are ignored until this is set, so a drag that starts on the invoker selects nothing
     * until it reaches the grid.
     */
    protected boolean fMouseHasEntered;

    private static final Dimension DEFAULT_GRID_SIZE = new Dimension(4, 4);
    private static final Dimension CELL_SIZE = new Dimension(32, 32);

    /**
     * Creates a MJDimensionPicker widget.
     */
    public MJDimensionPicker() {
        this(DEFAULT_GRID_SIZE, 0);
    }

    /**
     * Creates a MJDimensionPicker that displays for a grid of the given size
     * 
     * @param gridSize the gridSize to display
     */
    public MJDimensionPicker(Dimension gridSize) {
        this(gridSize, 0);
    }

    /**
     * Creates a MJDimensionPicker that displays for a grid of the given size and the given number
     * of already occupied sub regions
     * 
     * @param gridSize the gridSize to display
     * @param occupancy the number of cells that are already occupied
     */
    public MJDimensionPicker(Dimension gridSize, int occupancy) {
        // Copies the values, so the caller's Dimension is never changed when auto-grow enlarges
        // fGridSize.
        fGridSize.setSize(gridSize);
        fOccupancy = occupancy;

        setLayout(new BorderLayout());
        // Pressing the label closes without notifying listeners.
        fDimensionLabel = new MJLabel(MJUtilities.intlString("labelCancel"));
        fDimensionLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        fDimensionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fDimensionLabel.setBackground(UIManager.getColor("Menu.background"));
        fDimensionLabel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                close();
            }
        });
        add(fDimensionLabel, BorderLayout.SOUTH);

        fGridPanel = new GridPanel();
        fGridPanel.addMouseListener(fMouseHandler);
        fGridPanel.addMouseMotionListener(fMouseHandler);
        add(fGridPanel, BorderLayout.CENTER);
    }

    /**
     * Set this action listener to be notified when a selection occurs
     * 
     * @param listener the action listener
     */
    public synchronized void addActionListener(ActionListener listener) {
        // AWTEventMulticaster accepts a null current listener, so the first add needs no special
        // case.
        fActionListener = AWTEventMulticaster.add(fActionListener, listener);
    }

    /**
     * Stop notifying this action listener when a selection occurs
     * 
     * @param listener the action listener
     */
    /**
     * Adds a listener told when the picker closes with no size chosen (the "canceled" command).
     */
    public synchronized void addCancelationListener(ActionListener listener) {
        fCancelListener = AWTEventMulticaster.add(fCancelListener, listener);
    }

    public synchronized void removeActionListener(ActionListener listener) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, listener);
    }

    /**
     * Set how many of the currently visible items in the square grid are already occupied and should
     * be highlighted
     * 
     * @param occupancy the number of cells that are already occupied
     */
    public void setOccupancy(int occupancy) {
        if (occupancy != fOccupancy) {
            fOccupancy = occupancy;
            repaint();
        }
    }

    /**
     * Sets whether selecting outside of the displayed grid size will cause the grid to grow
     * 
     * @param enabled true to enable
     */
    public void setAutoGrowEnabled(boolean enabled) {
        fAutoGrow = enabled;
    }

    /**
     * Get the selected region size
     */
    public Dimension getSelectedSize() {
        // Returns a copy; callers cannot change the live selection.
        return new Dimension(fSelectedSize);
    }

    /**
     * Sets an upper bound for how large the selected size could be
     * 
     * @param limitSize an upper bound for the dimension picker
     */
    public void setSizeLimit(Dimension limitSize) {
        fLimitSize.setSize(limitSize);
    }

    /**
     * Returns an upper bound for how large the selected size could be
     */
    public Dimension getSizeLimit() {
        return new Dimension(fLimitSize);
    }

    /**
     * Display the dimension picker in a popup window
     */
    public void show(Component invoker, int x, int y) {
        fInvoker = invoker;
        // Listening on the invoker lets a press that starts there and drags into the grid be
        // tracked; close() removes these listeners.
        invoker.addKeyListener(fKeyHandler);
        invoker.addMouseListener(fMouseHandler);
        invoker.addMouseMotionListener(fMouseHandler);

        // Create the window
        Window window = SwingUtilities.windowForComponent(invoker);
        fWindow = new MJWindow(window);
        setBorder(BorderFactory.createRaisedBevelBorder());
        fWindow.getContentPane().setLayout(new BorderLayout());
        fWindow.getContentPane().add(this, BorderLayout.CENTER);

        // Show it
        Dimension size = getPreferredSize();
        Point p = MJUtilities.getPopupLocation(invoker, size, new Point(x, y));
        // Reset on every show so a previous session's entry does not let a new drag select at
        // once.
        fMouseHasEntered = false;
        fWindow.setLocation(p);
        fWindow.setSize(size);
        fWindow.setVisible(true);

        // Close when the parent window is deactivated
        fInvokerWindow = SwingUtilities.getWindowAncestor(invoker);
        if (fInvokerWindow != null) {
            fInvokerWindow.addWindowListener(fWindowListener);
        }

        // Make sure the user can't interact with the rest of the parent frame
        if (fInvokerWindow instanceof JFrame) {
            JFrame frame = (JFrame) fInvokerWindow;
            fSaveGlassPane = frame.getGlassPane();
            fSaveGlassVisible = fSaveGlassPane.isVisible();
            // Created once and reused on later shows.
            if (fGlassPane == null) {
                fGlassPane = new JPanel();
                fGlassPane.setOpaque(false);
                fGlassPane.addMouseListener(new GlassListener());
            }
            frame.setGlassPane(fGlassPane);
            fGlassPane.setVisible(true);
        }
    }

    /**
     * Specify which menu invoked the selector
     * 
     * @param invokingMenu the associated menu
     */
    public void setInvokingMenu(JMenu invokingMenu) {

        /*
         * While a menu invokes the picker, collect events directly from the Toolkit and
         * dispatch them back to this class when needed.
         */
        if (fInvokingMenu != invokingMenu) {
            if (invokingMenu != null) {
                if (fEventForwarder == null) {
                    fEventForwarder = new EventForwarder();
                }
                // The masks are distinct bits, so adding them equals OR-ing them. This listener
                // sees every such event in the application until it is removed.
                Toolkit.getDefaultToolkit().addAWTEventListener(fEventForwarder,
                        AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK + AWTEvent.KEY_EVENT_MASK);
            } else if (fEventForwarder != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fEventForwarder);
            }
            fInvokingMenu = invokingMenu;
        }

        // If we're in a popup menu, then we need to size ourselves differently
        Container parent = getParent();
        // Inside a popup menu there is no own window, so grow() resizes the popup instead.
        if (parent instanceof JPopupMenu) {
            fPopupMenu = (JPopupMenu) parent;
            grow();
        }
    }

    /**
     * Can be called again after closing: each step is guarded by its field, and each field is
     * cleared as it is undone.
     */
    public void close() {
        // Restore the parent's glass pane
        if (fInvokerWindow instanceof JFrame) {
            ((JFrame) fInvokerWindow).setGlassPane(fSaveGlassPane);
            fSaveGlassPane.setVisible(fSaveGlassVisible);
            fSaveGlassPane = null;
        }

        // Stop listening for events
        if (fInvokerWindow != null) {
            fInvokerWindow.removeWindowListener(fWindowListener);
            fInvokerWindow = null;
        }

        // Hide the popup window
        if (fWindow != null) {
            // fInvoker is non-null here because show() sets it together with fWindow.
            fInvoker.removeKeyListener(fKeyHandler);
            fInvoker.removeMouseListener(fMouseHandler);
            fInvoker.removeMouseMotionListener(fMouseHandler);
            fWindow.remove(this);
            fWindow.dispose();
            fWindow = null;
        }

        // Tell the menu we're not active anymore
        if (fInvokingMenu != null) {
            // Closes the whole open menu chain, not only the picker.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            Toolkit.getDefaultToolkit().removeAWTEventListener(fEventForwarder);
            fInvokingMenu = null;
        }

        fMouseIsOver = false;
        fMouseHasEntered = false;
        fInvoker = null;

        boolean chosen = fChosen;
        fChosen = false;
        if (!chosen && fCancelListener != null)
            fCancelListener.actionPerformed(new ActionEvent(this, 0, "canceled"));
    }

    protected void grow() {
        Dimension size = getPreferredSize();
        if (fWindow != null) {
            // As the window grows it may run off the screen; it is moved back with a 10-pixel
            // margin.
            Point p = MJUtilities.ensureOnScreen(fWindow.getLocation(), size, 10);
            fWindow.setLocation(p);
            fWindow.setSize(size);
            fWindow.invalidate();
            fWindow.validate();
        } else if (fPopupMenu != null) {
            // The preferred size doesn't contain the popup menu's insets, so add them
            Insets insets = fPopupMenu.getInsets();
            size.width += (insets.left + insets.right);
            size.height += (insets.top + insets.bottom);
            fPopupMenu.setPopupSize(size);
        }
    }

    /**
     * Converts a grid-panel point to a cell count. The grid starts 2 pixels in, and each cell is
     * 32 wide. For example, x=3 gives (3+29)/32 = 1, x=34 gives 1, and x=35 gives 2. A value of 2
     * or less, or a negative one, gives 0. When lenient, counts past the grid are kept so a drag
     * can grow it.
     */
    protected Dimension getSizeFromPoint(Point p, boolean lenient) {
        Dimension d = new Dimension();
        if (p.x > 2) {
            d.width = (p.x + CELL_SIZE.width - 3) / CELL_SIZE.width;
            if (d.width > fGridSize.width) {
                d.width = lenient ? d.width : fGridSize.width;
            }
        }
        if (p.y > 2) {
            d.height = (p.y + CELL_SIZE.height - 3) / CELL_SIZE.height;
            if (d.height > fGridSize.height) {
                d.height = lenient ? d.height : fGridSize.height;
            }
        }
        return d;
    }

    /**
     * Perform grid picking
     */
    protected class GridPanel extends JPanel {

        public Dimension getPreferredSize() {
            // The extra 2 is the leading border offset. A 4x4 grid gives 130x130.
            return new Dimension(CELL_SIZE.width * fGridSize.width + 2, CELL_SIZE.height * fGridSize.height + 2);
        }

        public void paintComponent(Graphics g) {
            int occupied = 0;
            for (int y = 2, i = 0; i < fGridSize.height; i++, y += CELL_SIZE.width) {
                for (int x = 2, j = 0; j < fGridSize.width; j++, x += CELL_SIZE.height) {
                    // draw background
                    g.setColor(Color.gray);
                    g.drawRect(x, y, CELL_SIZE.width - 3, CELL_SIZE.height - 3);

                    // draw in occupancy and selection
                    Color c = Color.white;
                    // The first fOccupancy selected cells, in row order, use the menu selection
                    // colour; later selected cells are gray. For example, a 3x2 selection with
                    // occupancy 4 highlights row 0 and the first cell of row 1, leaving two gray.
                    boolean selectionOverlay = (i < fSelectedSize.height && j < fSelectedSize.width);
                    if (selectionOverlay) {
                        occupied++;
                        if (occupied <= fOccupancy) {
                            c = UIManager.getColor("Menu.selectionBackground");
                        } else {
                            c = Color.gray;
                        }
                    }
                    g.setColor(c);
                    g.fillRect(x + 1, y + 1, CELL_SIZE.width - 4, CELL_SIZE.height - 4);
                }
            }
        }
    }

    /** Handle mouse events in a sane manner */
    class MouseHandler extends MouseInputAdapter {
        public void mouseEntered(MouseEvent evt) {
            fMouseHasEntered = true;
            fMouseIsOver = true;
        }

        public void mouseExited(MouseEvent evt) {
            fMouseIsOver = false;
        }

        public void mouseMoved(MouseEvent evt) {
            // Ignore events while the picker is not showing
            if (!isShowing()) {
                return;
            }

            Point p = getPointFromEvent(evt);
            // Moving never grows the grid; only a drag may, and only with auto-grow on.
            Dimension d = getSizeFromPoint(p, false);
            if (!d.equals(fSelectedSize)) {
                fSelectedSize.setSize(d);
                repaint();
            }
        }

        public void mouseDragged(MouseEvent evt) {
            // Ignore events while the picker is not showing
            if (!isShowing()) {
                return;
            }

            Point p = getPointFromEvent(evt);
            if (!fMouseHasEntered) {
                if (!fGridPanel.contains(p)) {
                    return;
                }
                fMouseHasEntered = true;
            }

            Dimension d = getSizeFromPoint(p, fAutoGrow);

            // Clamped before fGridSize is updated, so dragging never grows the grid beyond the
            // limit.
            if (d.width > fLimitSize.width) {
                d.width = fLimitSize.width;
            }

            if (d.height > fLimitSize.height) {
                d.height = fLimitSize.height;
            }

            if (!d.equals(fSelectedSize)) {
                fSelectedSize.setSize(d);
                boolean grow = false;
                if (d.width > fGridSize.width) {
                    fGridSize.width = d.width;
                    grow = true;
                }
                if (d.height > fGridSize.height) {
                    fGridSize.height = d.height;
                    grow = true;
                }
                if (grow) {
                    grow();
                }
                repaint();
            }
        }

        public void mousePressed(MouseEvent evt) {
            // Bring the dimension picker window to the front on Solaris
            if (PlatformInfo.isSolaris() && fWindow != null) {
                fWindow.toFront();
            }
        }

        public void mouseReleased(MouseEvent evt) {
            // Ignore events while the picker is not showing
            if (!isShowing()) {
                return;
            }

            // Ignore the release if it's over the invoking menu
            if (evt.getSource() == fInvoker) {
                if (fInvoker.contains(evt.getX(), evt.getY())) {
                    return;
                }
            }

            // Set the selected size
            Point p = SwingUtilities.convertPoint((Component) evt.getSource(), evt.getX(), evt.getY(), fGridPanel);
            // A release outside the grid and the label leaves the picker open. A release over
            // either closes it, but fires only for a non-empty selection not over the label.
            Point c = SwingUtilities.convertPoint((Component) evt.getSource(), evt.getX(), evt.getY(), fDimensionLabel);
            if (fGridPanel.contains(p) || fDimensionLabel.contains(c)) {
                if (fSelectedSize.width > 0 && fSelectedSize.height > 0 && (fActionListener != null & !fDimensionLabel.contains(c))) {
                    fChosen = true;
                    fActionListener.actionPerformed(new ActionEvent(MJDimensionPicker.this, 0, "dimension"));
                }
                close();
            }
        }

        Point getPointFromEvent(MouseEvent evt) {
            Point p = evt.getPoint();
            Component c = (Component) evt.getSource();
            // Events can come from the invoker, the menu bar or a menu, so coordinates are mapped
            // into grid-panel space.
            if (c != fGridPanel) {
                p = SwingUtilities.convertPoint(c, p, fGridPanel);
            }
            return p;
        }
    }

    /** Intercept key events */
    class KeyHandler extends KeyAdapter implements MenuKeyListener {
        public void keyPressed(KeyEvent evt) {
            boolean grow = false;
            boolean repaint = false;

            int keyCode = evt.getKeyCode();
            switch (keyCode) {
            case KeyEvent.VK_ENTER:
                if (fSelectedSize.width > 0 && fSelectedSize.height > 0 && fActionListener != null) {
                    fChosen = true;
                    fActionListener.actionPerformed(new ActionEvent(MJDimensionPicker.this, 0, "dimension"));
                }
                close();
                break;

            case KeyEvent.VK_ESCAPE:
                close();
                break;

            case KeyEvent.VK_LEFT:
                // Left and Up stop at 1, so keys cannot empty a selection. An empty selection
                // stays empty until Right or Down is pressed.
                if (fSelectedSize.width > 1) {
                    fSelectedSize.width--;
                    repaint = true;
                }
                break;

            case KeyEvent.VK_UP:
                if (fSelectedSize.height > 1) {
                    fSelectedSize.height--;
                    repaint = true;
                }
                break;

            case KeyEvent.VK_RIGHT:
                if (fSelectedSize.width < fGridSize.width && fSelectedSize.width < fLimitSize.width) {
                    fSelectedSize.width++;
                    // The first Right from an empty selection gives 1x1, not a zero-height
                    // selection.
                    if (fSelectedSize.height == 0) {
                        fSelectedSize.height = 1;
                    }
                    repaint = true;
                } else if (fAutoGrow && fSelectedSize.width < fLimitSize.width) {
                    fSelectedSize.width++;
                    fGridSize.width = fSelectedSize.width;
                    grow = true;
                    repaint = true;
                }
                break;

            case KeyEvent.VK_DOWN:
                if (fSelectedSize.height < fGridSize.height && fSelectedSize.height < fLimitSize.height) {
                    fSelectedSize.height++;
                    if (fSelectedSize.width == 0) {
                        fSelectedSize.width = 1;
                    }
                    repaint = true;
                } else if (fAutoGrow && fSelectedSize.height < fLimitSize.height) {
                    fSelectedSize.height++;
                    fGridSize.height = fSelectedSize.height;
                    grow = true;
                    repaint = true;
                }
                break;
            }

            if (grow) {
                grow();
            }

            if (repaint) {
                repaint();
            }

            // Consume the event while the picker is showing
            if (MJDimensionPicker.this.isShowing()) {
                evt.consume();
            }
        }

        public void keyReleased(KeyEvent evt) {
            // Every release that reaches here is consumed; the forwarder only calls this while the
            // picker is showing.
            evt.consume();
        }

        public void menuKeyPressed(MenuKeyEvent evt) {
            // Forward the keystrokes if needed
            if (MJDimensionPicker.this.isShowing()) {
                keyPressed(evt);
            }
        }

        public void menuKeyReleased(MenuKeyEvent evt) {
            // Forward the keystrokes if needed
            if (MJDimensionPicker.this.isShowing()) {
                keyReleased(evt);
            }
        }

        public void menuKeyTyped(MenuKeyEvent evt) {
        }
    }

    /** Collect AWT events and forward them through to the dimension picker */
    class EventForwarder implements AWTEventListener {
        public void eventDispatched(AWTEvent evt) {
            // Only forward events while the picker is showing
            if (!MJDimensionPicker.this.isShowing()) {
                return;
            }

            // Key events are forwarded from any source. Mouse events are forwarded only from the
            // grid or the menu components, so the rest of the application is not affected.
            switch (evt.getID()) {
            case KeyEvent.KEY_PRESSED:
                fKeyHandler.keyPressed((KeyEvent) evt);
                break;
            case KeyEvent.KEY_TYPED:
                fKeyHandler.keyTyped((KeyEvent) evt);
                break;
            case KeyEvent.KEY_RELEASED:
                fKeyHandler.keyReleased((KeyEvent) evt);
                break;
            case MouseEvent.MOUSE_MOVED:
                if (isPartOfMenuTree((Component) evt.getSource())) {
                    fMouseHandler.mouseMoved((MouseEvent) evt);
                }
                break;
            case MouseEvent.MOUSE_DRAGGED:
                if (isPartOfMenuTree((Component) evt.getSource())) {
                    fMouseHandler.mouseDragged((MouseEvent) evt);
                }
                break;
            case MouseEvent.MOUSE_PRESSED:
                // Presses are taken only from the grid. Consuming them and the releases below
                // keeps the menu from acting on clicks that belong to the picker.
                if (evt.getSource() == fGridPanel) {
                    fMouseHandler.mousePressed((MouseEvent) evt);
                    ((MouseEvent) evt).consume();
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                if (isPartOfMenuTree((Component) evt.getSource())) {
                    fMouseHandler.mouseReleased((MouseEvent) evt);
                    ((MouseEvent) evt).consume();
                }
                break;
            }
        }

        boolean isPartOfMenuTree(Component c) {
            return c == fGridPanel ||
                    c instanceof JMenuBar ||
                    c instanceof JMenu;
        }
    }

    /** Intercept events from the parent frame so that we can close the window */
    class GlassListener extends MouseAdapter {
        public void mousePressed(MouseEvent evt) {
            close();
        }
    }

    /** Watch for deactivation events */
    class DeactivationListener extends WindowAdapter {
        public void windowDeactivated(WindowEvent evt) {
            // Clicking into the picker's own window deactivates the invoking window. The pointer
            // flag keeps that click from closing the picker.
            if (!fMouseIsOver) {
                close();
            }
        }
    }
}
