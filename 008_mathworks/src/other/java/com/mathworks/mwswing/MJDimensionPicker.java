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

import javax.swing.BorderFactory;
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
 * A component for choosing a "rectangular" dimension by moving a mouse over
 * a grid.  This component can be used without an invoking menu item (i.e.,
 * from within a toolbar).
 * The default behavior for closing this component includes canceling when
 * a mouse press occurs outside of it, or when the invoking window is
 * deactivated while the mouse is not over this component.
 * If the optional <code>setInvokingMenu</code> method is used to specify a
 * menu, then key and mouse events are forwarded to this component so that
 * it can also be navigated by keyboard.
 */
public class MJDimensionPicker extends MJPanel {
    
    protected Dimension fGridSize = new Dimension();
    protected Dimension fSelectedSize = new Dimension();
    /**
     * No limit applies until setSizeLimit is called.
     */
    protected Dimension fLimitSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * This is a count of cells, not a size. Occupied cells are taken from the selection in
     * row-major or column-major order.
     */
    protected int fOccupancy;
    protected boolean fColumnMajorOccupancy;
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

    protected Closer fCloser = new Closer();

    protected boolean fMouseIsOver;
    /**
     * Set once the pointer reaches the grid. Until then, drags are ignored.
     */
    protected boolean fMouseHasEntered;

    /** Optional overriding color for occupied cells. */
    private Color fOccupiedColor;
    /** Optional overriding color for selected cells. */
    private Color fSelectedColor;

    private static final Dimension DEFAULT_GRID_SIZE = new Dimension(4, 4);
    
    /** The width and height of each grid cell. */
    public static final Dimension CELL_SIZE = new Dimension(32, 32);

    /** This dimension picker's window name. */
    public static final String WINDOW_NAME = "DimensionPickerWindow";

    
    /** Creates a dimension picker with default size. */
    public MJDimensionPicker()
    {
        this(DEFAULT_GRID_SIZE, 0);
    }

    /** Creates a dimension picker with specified size. */
    public MJDimensionPicker(Dimension gridSize)
    {
        this(gridSize, 0);
    }

    /**
     * Creates a dimension picker with specified size.
     * @param gridSize the grid's size (in cells)
     * @param occupancy the number of cells already occupied (and hence
     *            drawn in a different color)
     */
    public MJDimensionPicker(Dimension gridSize, int occupancy)
    {
        fGridSize.setSize(gridSize);
        fOccupancy = occupancy;
        
        setLayout(new BorderLayout());

        fDimensionLabel = new MJLabel(MJUtilities.intlString("labelCancel"));
        fDimensionLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        fDimensionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fDimensionLabel.setBackground(UIManager.getColor("Menu.background"));
        fDimensionLabel.addMouseListener(new MouseAdapter() {
            // The label starts out showing the cancel text, and pressing it cancels the picker.
            public void mousePressed(MouseEvent e) { close(true); }
            });
        add(fDimensionLabel, BorderLayout.SOUTH);

        fGridPanel = new GridPanel();
        fGridPanel.addMouseListener(fMouseHandler);
        fGridPanel.addMouseMotionListener(fMouseHandler);
        add(fGridPanel, BorderLayout.CENTER);
        
        // For keyboard accelerators to work when this dimension picker
        // is in a panel popup.
        setFocusable(true);
        addKeyListener(fKeyHandler);
    }

    
    /**
     * Add an action listener to be notified when the user chooses a
     * size.  The action's source is this component and the action command is
     * "dimension".
     */
    public synchronized void addActionListener(ActionListener l)
    {
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    /** Removes a previously added listener. */
    public synchronized void removeActionListener(ActionListener l)
    {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    /**
     * Add an action listener to be notified when the user cancels the
     * operation, either by clicking on the "cancel" label or if the component
     * loses focus.  The action's source is this component and the action
     * command is "canceled".
     */
    public synchronized void addCancelationListener(ActionListener l)
    {
        fCancelListener = AWTEventMulticaster.add(fCancelListener, l);
    }

    /** Removes a previously added listener. */
    public synchronized void removeCancelationListener(ActionListener l)
    {
        fCancelListener = AWTEventMulticaster.remove(fCancelListener, l);
    }

    /** Sets the number of already occupied cells (drawn in a different color). */
    public void setOccupancy(int occupancy)
    {
        if (occupancy != fOccupancy) {
            fOccupancy = occupancy;
            repaint();
        }
    }

    /**
     * Sets the order in which the occupancy is indicated as column major
     * or (traditional) row major. This order determines which cells will
     * be colored occupied colored first if the specified occupancy is
     * non-zero. By default, the occupied order is row-major.
     */
    public void setColumnMajorOccupancy(boolean columnMajor)
    {
        fColumnMajorOccupancy = columnMajor;
    }

    /**
     * Changing "autogrow" from false to true will not increase the grid size,
     * it will only enable autogrowing from that point onward.
     * By default, autogrowing is disabled.
     */
    public void setAutoGrowEnabled(boolean autoGrow)
    {
        fAutoGrow = autoGrow;
    }

    /** Returns the currently selected size, which is a copy. */
    public Dimension getSelectedSize()
    {
        // A copy is returned because the handlers change fSelectedSize in place.
        return new Dimension(fSelectedSize);
    }

    /**
     * Sets the maximum dimension size and prevents the size from growing
     * larger than the specified values.  (The initial setting is that of
     * (Integer.MAX_VALUE, Integer.MAX_VALUE).)
     */
    public void setSizeLimit(Dimension size)
    {
        fLimitSize.setSize(size);
    }

    /** Returns the previously set size limit, which is a copy. */
    public Dimension getSizeLimit()
    {
        return new Dimension(fLimitSize);
    }

    /** Sets the color used to draw the occupancy as specified. */
    public void setOccupiedColor(Color occupiedColor)
    {
        fOccupiedColor = occupiedColor;
    }

    /** Returns the color used to draw the occupancy. */
    public Color getOccupiedColor()
    {
        return (fOccupiedColor != null) ? fOccupiedColor : UIManager.getColor("Menu.selectionBackground");
    }
   
    /** Sets the color used to draw the selected portion as specified. */
    public void setSelectedColor(Color selectedColor)
    {
        fSelectedColor = selectedColor;
    }

    /** Returns the color used to draw the selection. */
    public Color getSelectedColor()
    {
        return (fSelectedColor != null) ? fSelectedColor : Color.gray;
    }


    /**
     * Causes this dimension picker to be popped up at (x, y) (relative to
     * the upper left corner of the invoking component), which is ensured to
     * be completely onscreen.
     */
    public void show(Component invoker, int x, int y)
    {
        fInvoker = invoker;
        invoker.addKeyListener(fKeyHandler);
        invoker.addMouseListener(fMouseHandler);
        invoker.addMouseMotionListener(fMouseHandler);

        Window owner = (invoker instanceof Window)
                     ? (Window) invoker
                     : SwingUtilities.windowForComponent(invoker);
        fWindow = new MJWindow(owner);
        fWindow.setName(WINDOW_NAME);
        // The border is set before the preferred size is taken, so the bevel insets are part of
        // the window size.
        setBorder(BorderFactory.createRaisedBevelBorder());

        fWindow.getContentPane().setLayout(new BorderLayout());
        fWindow.getContentPane().add(this, BorderLayout.CENTER);

        Dimension d = this.getPreferredSize();
        Point pos = MJUtilities.getPopupLocation(invoker, d, new Point(x, y));
        // Reset so that a drag starting on the invoker is ignored until it reaches the grid.
        fMouseHasEntered = false;
        fWindow.setLocation(pos);
        fWindow.setSize(d);

        fWindow.setVisible(true);

        fInvokerWindow = SwingUtilities.getWindowAncestor(invoker);
        if (fInvokerWindow != null)
            fInvokerWindow.addWindowListener(fCloser);
        // A global listener is used because presses outside this window would otherwise never be
        // seen here.
        Toolkit.getDefaultToolkit().addAWTEventListener(fCloser, AWTEvent.MOUSE_EVENT_MASK);
    }

    
    /**
     *  Sets the menu invoking this dimension picker.  While a menu is set,
     *  key and mouse events are forwarded to this dimension picker.
     */
    public void setInvokingMenu(JMenu invokingMenu)
    {
        // The forwarder object is reused across menus, and it is unregistered when the menu is
        // cleared.
        if (fInvokingMenu != invokingMenu) {
            
            if (invokingMenu != null) {
                if (fEventForwarder == null) {
                    fEventForwarder = new EventForwarder();
                }
                Toolkit.getDefaultToolkit().addAWTEventListener(fEventForwarder,
                                            AWTEvent.MOUSE_EVENT_MASK
                                          | AWTEvent.MOUSE_MOTION_EVENT_MASK
                                          | AWTEvent.KEY_EVENT_MASK);
            }
            else if (fEventForwarder != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fEventForwarder);
            }
            
            fInvokingMenu = invokingMenu;
        }
        
        // When shown inside a popup menu, resize the popup to fit.
        Container container = this.getParent();
        // This runs even when the menu is unchanged, so repeated calls keep a hosting popup sized
        // to the grid.
        if (container instanceof JPopupMenu) {
            fPopupMenu = (JPopupMenu) container;
            grow();
        }
    }

    /** Closes this dimension picker and notifies the cancelation listeners. */
    public void close()
    {
        close(true);
    }

    private void close(boolean notifyListener)
    {
        // The closer is detached before the window is disposed, so events raised while the window
        // goes away do not reach it.
        Toolkit.getDefaultToolkit().removeAWTEventListener(fCloser);
        if (fInvokerWindow != null) {
            fInvokerWindow.removeWindowListener(fCloser);
            fInvokerWindow = null;
        }

        if (fWindow != null) {
            // The invoker's listeners are removed only here because show() is the only place that
            // both attaches them and creates fWindow.
            fInvoker.removeKeyListener(fKeyHandler);
            fInvoker.removeMouseListener(fMouseHandler);
            fInvoker.removeMouseMotionListener(fMouseHandler);
            
            // Detaches this picker from the window so a later show() can add it to a fresh window.
            fWindow.remove(this);
            fWindow.dispose();
            fWindow = null;
        }
        
        if (fInvokingMenu != null) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            Toolkit.getDefaultToolkit().removeAWTEventListener(fEventForwarder);
            fInvokingMenu = null;
        }

        fMouseIsOver = false;
        fMouseHasEntered = false;
        fInvoker = null;

        // Cancelation is reported on every call with notifyListener set, even when the picker was
        // already closed.
        if (notifyListener && (fCancelListener != null))
            fCancelListener.actionPerformed(new ActionEvent(this, 0, "canceled"));
    }

    
    protected void grow()
    {
        Dimension d = this.getPreferredSize();
        if (fWindow != null) {
            Point pos = fWindow.getLocation();
            // The window keeps its position and is only moved as needed to stay on screen after
            // growing.
            pos = MJUtilities.ensureOnScreen(pos, d, 10);
            fWindow.setLocation(pos);
            fWindow.setSize(d);
            fWindow.invalidate();
            fWindow.validate();
        }
        else if (fPopupMenu != null) {
            // Must account for the popup menu's insets.
            Insets insets = fPopupMenu.getInsets();
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom;
            fPopupMenu.setPopupSize(d);
        }
    }

    
    protected Dimension getSizeFromPoint(Point pos, boolean grow)
    {
        // Exclude coordinates that would otherwise be included in a cell's
        // border from causing that cell to be part of the selection.
        //
        Dimension d = new Dimension();
        if (pos.x > 2) {
            // A column counts only once the point is past the left edge of its outline. The grid
            // starts at x = 2 and each cell is 32 wide, so x = 3 through 34 give 1 and x = 35
            // gives 2. Points at or left of x = 2 leave the width at 0. Beyond the last column the
            // value is clamped to the grid width unless grow is set.
            d.width = (pos.x + CELL_SIZE.width - 3) / CELL_SIZE.width;
            if (d.width > fGridSize.width)
                d.width = grow ? d.width : fGridSize.width;
        }
        if (pos.y > 2) {
            d.height = (pos.y + CELL_SIZE.height - 3) / CELL_SIZE.height;
            if (d.height > fGridSize.height)
                d.height = grow ? d.height : fGridSize.height;
        }
        return d;
    }

    
    protected class GridPanel extends JPanel
    {
        public Dimension getPreferredSize()
        {
            // Pad by one-pixel insets around each length.
            int w, h;
            // Each cell takes its full size plus two pixels of padding. The default 4x4 grid gives
            // 32 * 4 + 2 = 130 pixels per side.
            w = CELL_SIZE.width * fGridSize.width + 2;
            h = CELL_SIZE.height * fGridSize.height + 2;
            return new Dimension(w, h);
        }

        public void paintComponent(Graphics g) {
            // Counts the selected cells in painting order. The first fOccupancy of them take the
            // occupied color and the rest take the selected color. For example, a 2x3 selection
            // with occupancy 4 in row-major order colors all three cells of row 0 and the first
            // cell of row 1 as occupied. Cells outside the selection are white whatever the
            // occupancy.
            int remainingOccupancy = 0;

            // Normally, we want to paint all columns within a row.
            if (!fColumnMajorOccupancy) {
                for (int m = 0, y = 2; m < fGridSize.height; m++, y += CELL_SIZE.width) {
                    for (int n = 0, x = 2; n < fGridSize.width; n++, x += CELL_SIZE.height) {
                        outlineTile(g, x, y);
                        remainingOccupancy = fillTile(g, m, n, x, y, remainingOccupancy);
                    }
                }
            }
            // But optionally we may want to paint all rows within a column.
            else {
                for (int m = 0, y = 2; m < fGridSize.width; m++, y += CELL_SIZE.height) {
                    for (int n = 0, x = 2; n < fGridSize.height; n++, x += CELL_SIZE.width) {
                        // In column-major mode the outer loop walks columns. The position
                        // arguments are swapped so that the outer step still moves horizontally
                        // and the inner step vertically.
                        outlineTile(g, y, x);
                        remainingOccupancy = fillTile(g, n, m, y, x, remainingOccupancy);
                    }
                }
            }
        }

        private void outlineTile(Graphics g, int x, int y) {
            g.setColor(Color.gray);
            // The outline spans 30 pixels, and fillRect at offset 1 with width 28 fills exactly
            // its interior.
            g.drawRect(x, y, CELL_SIZE.width - 3, CELL_SIZE.height - 3);
        }

        private int fillTile(Graphics g, int row, int col, int x, int y, int remainingOccupancy) {
            Color color = Color.white;
            boolean selected = (row < fSelectedSize.height) && (col < fSelectedSize.width);
            if (selected) {
                    remainingOccupancy++;
                    if (remainingOccupancy <= fOccupancy) {
                        color = getOccupiedColor();
                    }
                    else {
                        color = getSelectedColor();
                    }
            }
            g.setColor(color);
            g.fillRect(x + 1, y + 1, CELL_SIZE.width - 4, CELL_SIZE.height - 4);
            return remainingOccupancy;
        }
    }


    class MouseHandler extends MouseInputAdapter
    {

        public void mouseEntered(MouseEvent e)
        {
            fMouseHasEntered = true;
            fMouseIsOver = true;
        }

        public void mouseExited(MouseEvent e)
        {
            fMouseIsOver = false;
        }

        public void mouseMoved(MouseEvent e)
        {
            if (!isShowing())
                return;
            
            Point p1 = this.getPointFromEvent(e);
            Dimension newSelectedSize = getSizeFromPoint(p1, false);
            enforceSizeLimit(newSelectedSize);

            if (!newSelectedSize.equals(fSelectedSize)) {
                fSelectedSize.setSize(newSelectedSize);
                repaint();
            }
        }

        public void mouseDragged(MouseEvent e)
        {
            if (!isShowing())
                return;
            
            Point p1 = this.getPointFromEvent(e);

            // Do not repaint using mouse positions outside of the grid
            // until the mouse has had a chance to enter that area during
            // this drag.
            if (!fMouseHasEntered) {
                if (!fGridPanel.contains(p1))
                    return;
                fMouseHasEntered = true;
            }

            // Only drags may push the selection past the grid, and only with autogrow enabled. The
            // size limit is applied before the grid is enlarged, so the grid never grows past
            // fLimitSize this way.
            Dimension newSelectedSize = getSizeFromPoint(p1, fAutoGrow);
            enforceSizeLimit(newSelectedSize);

            if (!newSelectedSize.equals(fSelectedSize)) {
                fSelectedSize.setSize(newSelectedSize);

                boolean growWindow = false;
                if (newSelectedSize.width > fGridSize.width) {
                    fGridSize.width = newSelectedSize.width;
                    growWindow = true;
                }
                if (newSelectedSize.height > fGridSize.height) {
                    fGridSize.height = newSelectedSize.height;
                    growWindow = true;
                }
                if (growWindow)
                    grow();
                repaint();
            }
        }

        public void mousePressed(MouseEvent e)
        {
            // On Solaris, bring the window to the front so that it
            // receives subsequent mouse events.
            if (PlatformInfo.isSolaris() && (fWindow != null))
                fWindow.toFront();
        }

        public void mouseReleased(MouseEvent e)
        {
            if (!isShowing())
                return;
            
            // The context menu item should not be considered canceled
            // if the context menu is being popped down from selecting it.
            //
            if ((e.getSource() == fInvoker) && fInvoker.contains(e.getX(), e.getY()))
                return;
        
            Point pos = SwingUtilities.convertPoint((Component) e.getSource(),
                        e.getX(), e.getY(), fGridPanel);
        
            Point labelPos = SwingUtilities.convertPoint((Component) e.getSource(),
                                                         e.getX(), e.getY(), fDimensionLabel);
            // Releases outside the grid and the label leave the picker open.
            if (!fGridPanel.contains(pos) && !fDimensionLabel.contains(labelPos))
                return;
            
            if (fDimensionLabel.contains(labelPos))
                close(true);
            else
                reportResult();
        }

        Point getPointFromEvent(MouseEvent e)
        {
            Point pt = e.getPoint();
            Component source = (Component) e.getSource();
            if (source != fGridPanel) {
                pt = SwingUtilities.convertPoint(source, pt, fGridPanel);
            }
            return pt;
        }
    }


    private void enforceSizeLimit(Dimension selectedSize)
    {
        // Each dimension is clamped to the limit on its own. There is no lower bound.
        if (selectedSize.width > fLimitSize.width) {
            selectedSize.width = fLimitSize.width;
        }
        if (selectedSize.height > fLimitSize.height) {
            selectedSize.height = fLimitSize.height;
        }
    }

    
    private void reportResult()
    {
        // An empty selection counts as a cancel: no "dimension" event is sent and the cancelation
        // listeners are notified instead. A real choice fires the action and then closes without a
        // cancel notice.
        boolean hasZeroSize = (fSelectedSize.width <= 0) || (fSelectedSize.height <= 0);
        if (!hasZeroSize && (fActionListener != null))
            fActionListener.actionPerformed(new ActionEvent(this, 0, "dimension"));
        close(hasZeroSize);
    }


    // Handles Enter, Escape and the arrow keys, which change the selection.
    //
    class KeyHandler extends KeyAdapter implements MenuKeyListener
    {

        public void keyPressed(KeyEvent e)
        {
            boolean updateSelection = false;
            boolean grow = false;
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    reportResult();
                    break;
                case KeyEvent.VK_ESCAPE:
                    close(true);
                    break;
                case KeyEvent.VK_LEFT:
                    // The left and up keys never shrink a dimension below 1, so the keyboard
                    // cannot return to an empty selection.
                    if (fSelectedSize.width > 1) {
                        updateSelection = true;
                        fSelectedSize.width--;
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    if ((fSelectedSize.width < fGridSize.width) && (fSelectedSize.width < fLimitSize.width)) {
                        updateSelection = true;
                        fSelectedSize.width++;
                        // From an empty selection, the first right or down press selects a single
                        // cell rather than a zero-height or zero-width strip.
                        if (fSelectedSize.height == 0)
                            fSelectedSize.height = 1;
                    }
                    else if (fAutoGrow && (fSelectedSize.width < fLimitSize.width)) {
                        updateSelection = true;
                        grow = true;
                        fSelectedSize.width++;
                        fGridSize.width = fSelectedSize.width;
                    }
                    break;
                case KeyEvent.VK_UP:
                    if (fSelectedSize.height > 1) {
                        updateSelection = true;
                        fSelectedSize.height--;
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    if ((fSelectedSize.height < fGridSize.height) && (fSelectedSize.height < fLimitSize.height)) {
                        updateSelection = true;
                        fSelectedSize.height++;
                        if (fSelectedSize.width == 0)
                            fSelectedSize.width = 1;
                    }
                    else if (fAutoGrow && (fSelectedSize.height < fLimitSize.height)) {
                        updateSelection = true;
                        grow = true;
                        fSelectedSize.height++;
                        fGridSize.height = fSelectedSize.height;
                    }
                    break;
            }
            
            if (grow)
                grow();
            if (updateSelection)
                repaint();
            // Keys are consumed only while the picker is showing, so they still reach the invoker
            // once it is hidden.
            if (isShowing())
                e.consume();
        }

        public void keyReleased(KeyEvent e)
        {
            e.consume();
        }


        public void menuKeyPressed(MenuKeyEvent e)
        {
            // MenuKeyEvent is a KeyEvent, so menu key traffic goes through the same handling as
            // ordinary keys.
            if (isShowing())
            keyPressed(e);
        }

        public void menuKeyReleased(MenuKeyEvent e)
        {
            if (isShowing())
            keyReleased(e);
        }

        public void menuKeyTyped(MenuKeyEvent e)
        {
        }

    }

    class EventForwarder implements AWTEventListener
    {
    

        public void eventDispatched(AWTEvent e)
        {
            if (!isShowing())
                return;
            
            // Forward key events to the key handler, and mouse events
            // within the menu tree to the mouse handler.

            switch (e.getID()) {
                case KeyEvent.KEY_TYPED:
                    fKeyHandler.keyTyped((KeyEvent) e);
                    break;
                case KeyEvent.KEY_PRESSED:
                    fKeyHandler.keyPressed((KeyEvent) e);
                    break;
                case KeyEvent.KEY_RELEASED:
                    fKeyHandler.keyReleased((KeyEvent) e);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    // Only presses on the grid are passed on and consumed, leaving presses
                    // elsewhere to the menus.
                    if (e.getSource() == fGridPanel) {
                        fMouseHandler.mousePressed((MouseEvent) e);
                        ((MouseEvent) e).consume();
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    // Every release is passed to the mouse handler, but a release is consumed only
                    // within the menu tree, so a release there does not also act on the menu.
                    fMouseHandler.mouseReleased((MouseEvent) e);
                    if (isPartOfMenuTree((Component) e.getSource()))
                        ((MouseEvent) e).consume();
                    break;
                case MouseEvent.MOUSE_MOVED:
                    // Moves are followed only over the grid or the menus, so pointer motion
                    // elsewhere does not change the selection.
                    if (isPartOfMenuTree((Component) e.getSource()))
                        fMouseHandler.mouseMoved((MouseEvent) e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    fMouseHandler.mouseDragged((MouseEvent) e);
                    break;
            }
        }

        boolean isPartOfMenuTree(Component component)
        {
            // The menu tree consists of the grid panel and any menu bar
            // or menu.
            return ((component == fGridPanel) ||
                    (component instanceof JMenuBar) ||
                    (component instanceof JMenu));
        }
    }


    class Closer
            extends WindowAdapter
            implements AWTEventListener
    {

        public void windowDeactivated(WindowEvent e) {
            // Don't close the window while the mouse is over the dimension
            // picker.
            if (!fMouseIsOver)
                close();
        }


        // Closes on any mouse press outside of this dimension picker.
        //
        public void eventDispatched(AWTEvent e)
        {
            if (e.getID() != MouseEvent.MOUSE_PRESSED)
                return;
            
            MouseEvent mouseEvent = (MouseEvent) e;
            Component origin = mouseEvent.getComponent();
            // A press inside the picker or any of its children keeps it open. Any other press is
            // consumed, so it does not also act on what lies beneath, and it cancels the picker.
            if ((origin != MJDimensionPicker.this) 
                        && !SwingUtilities.isDescendingFrom(origin, MJDimensionPicker.this)) {
                mouseEvent.consume();
                close();
            }
        }
    }

}
