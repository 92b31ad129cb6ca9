/*
 * Models a named diagram block that lines attach to, with a position, a size, an optional rotation
 * and a look held in a BlockStyle. Most appearance setters write into the style, call layoutBlock
 * to rebuild iconBounds and outerBounds, and post a named property-change event when the value
 * differs. Moves and resizes change bounds and then call blockBoundsChanged on each attached line.
 * paint first picks a context colour and stroke, then draws the icon rotated about the block
 * centre, and draws indicators, the name and resize handles unrotated. Removal from a diagram
 * (setDiagram(null)) notifies the lines through a copy of the line list.
 */
package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.controllers.BDEDropTarget;
import com.mathworks.bde.controllers.BlockDroppedEvent;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.EditableText;
import com.mathworks.bde.elements.ElementStyle;
import com.mathworks.bde.elements.Port;
import com.mathworks.bde.elements.blocks.indicator.Indicator;
import com.mathworks.bde.elements.blocks.shapes.BlockShape;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.bde.elements.lines.terminator.ArrowHead;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class Block extends DiagramElement
    implements ConnectionPoint,
    MouseListener,
    MouseMotionListener,
    EditableText,
    BDEDropTarget
{
    /**
     * Shared by all blocks. paintForeground and paintBorder compare contextStroke to these two
     * instances by identity, so another stroke of the same width does not get the inset or the
     * thicker border.
     */
    private static BasicStroke hiliteStroke = new BasicStroke(3f);
    private static BasicStroke selectionStroke = new BasicStroke(2f);

    /**
     * Class-wide counter, incremented once per constructor call, that gives default identifiers:
     * the first block built gets "block0", the next "block1".
     */
    protected static int COUNT = 0;
    protected BlockStyle style;

    private String name;
    /**
     * Position and unrotated size in diagram coordinates; getBounds hands out this live object, so
     * changing it directly skips the minimum-size clamp, pinning, layout and line notification.
     */
    protected Rectangle bounds;
    /**
     * layoutBlock replaces this object rather than editing it, so a reference taken earlier from
     * getIconBounds() stops tracking the block after the next layout.
     */
    protected Rectangle iconBounds;           // This is the bounds of just the icon.
    private String helpTopicKey;
    private String identifier;
    private boolean pinned;
    /**
     * These three are recomputed at the start of each paint by setContextColorAndStroke; the two
     * colours fall back to black there, so they are non-null once painting has begun.
     */
    private Color contextForeground;
    protected Stroke contextStroke;
    private Color resizeForeground;

    /**
     * Passed straight to Graphics2D.rotate, so it is in radians; exactly 0 skips the rotation
     * transforms in paint.
     */
    private double orientation = 0;
    private String listImageName = null;
    private String listImagePath = null;
    private int indicatorXLoc = 0;
    private int indicatorYLoc = 0;
    /**
     * Offsets relative to the block's top-left corner; getTextLocation adds the block origin to
     * turn them into diagram coordinates.
     */
    private int textLocationX;
    private int textLocationY;

    /**
     * Passed to the style whenever the name is measured, hit-tested or set up for editing.
     */
    private boolean truncateName = true;
    /**
     * Lines connected to this block; attach keeps each line at most once.
     */
    private final Vector<Line> lines = new Vector<Line>();

    public Block()
    {
        style = new BlockStyle();
        bounds = new Rectangle(20, 20, 40, 20);
        iconBounds = new Rectangle(20, 20, 40, 20);
        pinned = false;
        helpTopicKey = "";
        identifier = "";
        setResizeable(true);
        // The empty identifier set above is replaced here by a counter-based one, so a new block's
        // identifier is "block" plus the count before the increment.
        identifier = "block" + COUNT;
        COUNT++;
    }

    public DiagramElement copy()
    {
        try {
            // Reflection needs an accessible no-argument constructor on the runtime subclass; if
            // it fails, the message is printed and null is returned, so callers must handle null.
            DiagramElement copyBlock = (DiagramElement) this.getClass().newInstance();
            this.copyProperties(copyBlock);
            return copyBlock;
        } catch (Exception ee) {
            System.out.println("Block copy failure: no default contsructor for " + this.getClass());
            return null;
        }
    }

    /**
     * do copy of properties for elements of this type
     */
    public void copyProperties(DiagramElement newElement)
    {
        // Any element that is not a Block throws ClassCastException here. The new block gets its
        // own BlockStyle object built from this one. Name and bounds are written straight into the
        // fields, so no name or bounds events are posted and pinning is not checked. The
        // identifier is copied too, so the copy shares this block's identifier instead of its own
        // counter-based one.
        Block newBlock = (Block) newElement;

        newBlock.setStyle(new BlockStyle(this.style));
        newBlock.name = this.name;
        newBlock.bounds.x = this.bounds.x;
        newBlock.bounds.y = this.bounds.y;
        newBlock.bounds.width = this.bounds.width;
        newBlock.bounds.height = this.bounds.height;
        newBlock.setIdentifier(this.getIdentifier());

        super.copyProperties(newBlock);
        // Run last so iconBounds and outerBounds match the copied bounds and style.
        newBlock.layoutBlock();
    }

    /**
     * Copies values into this block's existing style object instead of adopting the passed one.
     * The first eight values go through setters that post property events on change. Use-icon,
     * minimum sizes and border width are written straight into the style without events. The
     * current size is not re-clamped to the new minimums until the next setSize.
     */
    public void applyBlockStyle(BlockStyle style)
    {
        this.setFont(style.getFont());
        setBlockShapeName(style.getBlockShapeName());
        this.setForeground(style.getForeground());
        this.setBackground(style.getBackground());
        this.setTextColor(style.getTextColor());
        this.setTextPosition(style.getTextPosition());
        this.setImageString(style.getImageString());
        this.setTextVisible(style.isTextVisible());
        this.style.setUseIcon(style.getUseIcon());
        this.style.setMinimumWidth(style.getMinimumWidth());
        this.style.setMinimumHeight(style.getMinimumHeight());
        this.style.setBorderWidth(style.getBorderWidth());
        layoutBlock();
    }

    /**
     * Handle something being dropped on a block
     */
    public void handleDrop(BlockDroppedEvent event)
    {
    }


    /**
     * Empty hook for subclasses; the base block does nothing on a double click.
     */
    public void doubleClick(JFrame parentFrame, MouseEvent e)
    {
    }

    public void singleClick(MouseEvent e)
    {
        // Blocks not yet placed in a diagram ignore single clicks.
        if (diagram != null)
            diagram.postBlockSingleClick(this);
    }

    public void doPopup(DiagramView view, Point location, JFrame frame)
    {
        MJPopupMenu menu = new MJPopupMenu();
        // The menu is shown only if the populate step reports that it added something; the base
        // version returns false, so a plain block shows no popup.
        if (populateContextSensitiveMenu(menu, view, location, frame))
            menu.show(view, location.x, location.y);

    }

    /**
     * Subclasses override this to add items and return true so that doPopup shows the menu.
     */
    protected boolean populateContextSensitiveMenu(MJPopupMenu menu,
                                                   DiagramView view,
                                                   Point location,
                                                   JFrame parent)
    {
        return false;
    }

    /**
     * Set the bounds
     */
    public void setBounds(Rectangle rect)
    {
        // Each half runs only when it differs, so passing the current bounds causes no repaint or
        // notification. The move obeys pinning and the resize obeys the style minimums. Example:
        // for a pinned block, setBounds with a new x and a new width changes only the width.
        if (bounds.x != rect.x || bounds.y != rect.y)
            setLocation(rect.x, rect.y);
        if (bounds.width != rect.width || bounds.height != rect.height)
            setSize(rect.width, rect.height);
    }

    /**
     * Set the bounds
     */
    public void setBounds(int x, int y, int width, int height)
    {
        // Same rules as the Rectangle overload: location and size are applied separately, and only
        // when they differ.
        if (bounds.x != x || bounds.y != y)
            setLocation(x, y);
        if (bounds.width != width || bounds.height != height)
            setSize(width, height);
    }

    /**
     * Set the size of the box bounding this block based on the size of the
     * label
     */
    public void setSizeToFitName()
    {
        // The measured name size still goes through setSize, so it is raised to the style
        // minimums.
        Dimension d = style.getStringDimension(name, truncateName);
        setSize(d.width, d.height);
    }

    /**
     * Clamps each side up to the style minimum. For example, with minimums 30x15, setSize(10, 40)
     * gives 30x40. The first repaint covers the old area, and layoutBlock repaints the new one.
     * The location is left as it is.
     */
    public void setSize(int width, int height)
    {
        int w = width;
        int h = height;

        if (w < style.getMinimumWidth())
            w = style.getMinimumWidth();

        if (h < style.getMinimumHeight())
            h = style.getMinimumHeight();

        repaint();
        bounds.width = w;
        bounds.height = h;
        layoutBlock();
        notifyBoundsChanged();
    }

    /**
     * Set the location of the block in the diagram
     */
    public void setLocation(int x, int y)
    {
        // While the diagram reports isIgnorePinDuringDrag the block moves even if pinned;
        // otherwise a pinned block silently keeps its place.
        if (diagram != null && diagram.isIgnorePinDuringDrag())
            setLocationAlways(x, y);
        else {
            if (!isPinned())
                setLocationAlways(x, y);
        }
    }

    /**
     * Moves the block without rerunning the style layout. outerBounds and iconBounds are shifted
     * by the same delta as bounds. Example: moving from x=20 to x=50 gives xOffset=-30, so both
     * rectangles gain 30 in x. It repaints before the move to clear the old area and after it to
     * draw the new one.
     */
    private void setLocationAlways(int x, int y)
    {
        repaint();
        int xOffset = (bounds.x - x);
        int yOffset = (bounds.y - y);
        bounds.x = x;
        bounds.y = y;
        outerBounds.x -= xOffset;
        outerBounds.y -= yOffset;
        iconBounds.x -= xOffset;
        iconBounds.y -= yOffset;
        notifyBoundsChanged();
        repaint();
    }

    /**
     * Returns the location of this diagram element in the diagram
     */
    public void getLocation(Point pt)
    {
        // Fills a point that the caller supplies instead of allocating one.
        pt.x = bounds.x;
        pt.y = bounds.y;
    }

    /**
     * Get the width of the block
     */
    public int getWidth() { return bounds.width; }

    /**
     * Get the height of the block
     */
    public int getHeight() { return bounds.height; }

    /**
     * Setup a JTextField for editing the block's name
     */
    public void setupTextArea(JTextField textField)
    {
        style.setupTextArea(getName(), textField, truncateName);
    }

    /**
     * Get the location of the name text
     */
    public Point getTextLocation()
    {
        Point pt = new Point(getTextLocationX(), getTextLocationY());
        getOuterBounds(new Rectangle());
        // Adds the block origin to the stored text offset and then a fixed 2-pixel nudge to the
        // right.
        pt.x += bounds.x;
        pt.y += bounds.y;
        pt.x += 2;
        return pt;
    }

    /**
     * Get the dimensions of the text of the name
     */
    public Dimension getTextDimension()
    {
        return style.getStringDimension(getName(), truncateName);
    }

    /**
     * Test if the point given lies within the name region
     */
    public boolean isTextLocation(Point pt)
    {
        // Hit-testing works in block-relative coordinates. Example: with the block at (20,20), the
        // point (35,28) is tested as (15,8).
        Point pt2 = new Point(pt.x - bounds.x, pt.y - bounds.y);
        return style.hitName(pt2, this, name);
    }

    /**
     * Handle the mouse entering a block
     */
    public void mouseEntered(MouseEvent e)
    {
        // Shows the block name in the diagram status line and tells the diagram that the pointer
        // is over this block.
        setStatus();
        diagram.postOverBlock(this);
        repaint();
    }

    /**
     * Handle the mouse exiting a block
     */
    public void mouseExited(MouseEvent e)
    {
        // Clears the status line and reports the exit only when the block belongs to a diagram.
        if (diagram != null) {
            diagram.setStatus("");
            diagram.postExitedBlock(this);
            repaint();
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        // The cursor is updated only while the block is in resize mode, so it can reflect the
        // handle under the pointer.
        if (isResizing())
            SelectionHandles.setCursor(e, this);
    }

    /**
     * Process a mouse pressed
     */
    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * Process a mouse released
     */
    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    /* ConnectionPoints */

    /**
     * Return the connection point, if one of the right type
     */
    public ConnectionPoint okToStartLine(MouseEvent e)
    {
        // Attach on BLocks only.
        if (PlatformInfo.isMacintosh()) {
            // A line may start from this block only with the modifier held: Alt on macOS and
            // Control elsewhere. Without it the result is null, which means no connection point.
            if (e.isAltDown())
                return this;
        } else {
            if (e.isControlDown())
                return this;
        }
        return null;
    }

    /**
     * Connect a line to a block, if currently connecting
     */
    public boolean connectIfPossible(Line line)
    {
        // If the line is accepted, this block becomes its end and the line joins this block's line
        // list, so later moves and visibility changes reach it.
        if (canLineBeConnected(line)) {
            line.setEndConnection(this);
            attach(line);
            return true;
        } else
            return false;
    }

    public Line createLine(ConnectionPoint attachPoint)
    {
        // Starts a line from this block to attachPoint and adds the end terminator; the line is
        // not added to this block's list here.
        Line line = new Line(this, attachPoint);
        configureLine(line);
        return line;

    }

    /**
     * Base lines end in a filled arrowhead; subclasses override this to choose another end.
     */
    protected void configureLine(Line line)
    {
        ArrowHead termination = new ArrowHead();
        termination.setFilled(true);
        line.setEndTerminator(termination);
    }

    public Collection<Line> getLines()
    {
        // Returns the live list, not a copy, so changes made by callers change the block's own
        // connections.
        return lines;
    }

    public void attach(Line line)
    {
        // The contains check (by equals) stops a line from being added twice, so each line is
        // notified once per event.
        if (!lines.contains(line))
            lines.add(line);
    }

    /**
     * Detach a line from this connection point
     */
    public void detach(Line line)
    {
        // Removes the first matching entry; a line that is not attached is ignored.
        lines.remove(line);
    }

    /**
     * Get the point where the specified line ought to attach
     */
    public double getAttachPoint(Point intersect, double tryAngle)
    {
        // The style computes the attach angle from the block's full bounds and the intersection
        // point.
        return style.getAttachPoint(bounds, intersect, tryAngle);
    }

    /**
     * Get the center point
     */
    public Point getCenterPoint()
    {
        Point pt = new Point();
        getCenterPoint(pt);
        return pt;
    }

    /**
     * Get the center point
     */
    public void getCenterPoint(Point pt)
    {
        // Integer division rounds down: a block at x=20 with width 41 has its centre at x=40.
        pt.x = bounds.x + (bounds.width / 2);
        pt.y = bounds.y + (bounds.height / 2);
    }

    /*                                           
    * notification of events
    */

    /**
     * Notify all lines that the block has been removed
     */
    private void notifyLinesBlockRemovedFromDiagram()
    {
        // Iterating over a copy lets each line detach itself during the callback; on the live list
        // a removal would shift the indices and skip the next line.
        Vector temp = new Vector(lines);      // Allows self delete
        for (int i = 0; i < temp.size(); ++i) {
            Line l = (Line) temp.get(i);
            l.blockRemovedFromDiagram();
        }

    }

    private void notifyBoundsChanged()
    {
        notifyLinesThatBoundsChanged();
    }

    protected void notifyLinesThatBoundsChanged()
    {
        // Iterates the live list, then posts a single "Bounds" event per call, even if the bounds
        // did not actually change.
        for (int i = 0; i < lines.size(); ++i) {
            Line l = lines.get(i);
            l.blockBoundsChanged();
        }
        BlockPropertyChangedManager.postPropertyChangedEvent(this, "Bounds");
    }

    public void setDiagram(Diagram diagram)
    {
        super.setDiagram(diagram);
        // Only removal (a null diagram) informs the lines; joining a diagram does not.
        if (diagram == null) {
            notifyLinesBlockRemovedFromDiagram();
        }
    }

    public void setVisible(boolean isVisible)
    {
        // When the block becomes visible, each line decides its own visibility, so it can stay
        // hidden because of its other end; when the block is hidden, every attached line is forced
        // hidden. postBlockHidden is sent on every call, but the "Visible" event is sent only when
        // the state flips.
        boolean oldVisible = isVisible();
        super.setVisible(isVisible);
        for (int i = 0; i < lines.size(); ++i) {
            Line l = lines.get(i);
            if (this.isVisible())
                l.decideVisibility();
            else
                l.setVisible(false);
        }
        if (diagram != null)
            diagram.postBlockHidden(this);
        if (oldVisible != this.isVisible())
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "Visible");
    }

    /**
     * The base block has no ports, so it positions nothing and returns null.
     */
    public Rectangle positionPorts()
    {
        return null;
    }

    /**
     * Returns null: no port is ever found under a point on a plain block.
     */
    public Port overPort(int x, int y)
    {
        return null;
    }

    public String getHelpTopicKey()
    {
        return helpTopicKey;
    }

    public void setHelpTopicKey(String tp)
    {
        helpTopicKey = tp;
    }

    /**
     * Get the selectable state
     */
    public boolean isSelectable() {return isVisible();}

    public boolean isPinned()
    {
        return pinned;
    }

    /**
     * The diagram is told and the layout is rerun on every call, but the "Pinned" event is posted
     * only when the value changes.
     */
    public void setPinned(boolean isPinned)
    {
        boolean oldPinned = pinned;
        pinned = isPinned;
        if (diagram != null)
            diagram.postBlockPinned(this);
        layoutBlock();
        if (oldPinned != pinned)
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "Pinned");
    }

    /**
     * A null old name counts as a change. Calling setName("A") twice posts the "Name" event once,
     * while the diagram notice and relayout happen both times.
     */
    public void setName(String n)
    {
        String oldName = this.getName();
        name = n;
        if (diagram != null)
            diagram.postBlockNameChanged(this);
        layoutBlock();
        if (oldName == null || !oldName.equals(name))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "Name");
    }

    public String getName() { return name; }

    /**
     * Null names print as an empty string.
     */
    public String toString()
    {
        String name;
        name = this.getName();
        if (name == null)
            return "";
        else
            return name;
    }

    /**
     * Return the bounds
     */
    public Rectangle getBounds() { return bounds; }

    /**
     * Return the bounds
     */
    public void getBounds(Rectangle b)
    {
        b.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

    }

    public Rectangle getIconBounds()
    {
        return iconBounds;
    }

    /**
     * Copies the icon bounds as they stand now, so later layouts do not change the caller's
     * rectangle.
     */
    public void getIconBounds(Rectangle b)
    {
        b.setBounds(iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
    }

    /*
    * method for returning the indicators that would be placed on a block
    */
    public Collection<Indicator> getIndicators()
    {
        // The base block has no indicators; the null result makes paintIndicators draw nothing.
        return null;
    }

    /**
     * Changes the border width without relayout and without a property event.
     */
    public void setBorderWidth(int borderWidth)
    {
        getStyle().setBorderWidth(borderWidth);
        repaint();
    }

    public int getBorderWidth()
    {
        return getStyle().getBorderWidth();
    }

    public void setBackground(Color bg)
    {
        // A null old colour counts as a change, so setting null over null still posts
        // "Background"; otherwise the event is posted only when equals reports a difference.
        Color oldBackground = this.getBackground();
        getStyle().setBackground(bg);

        repaint();
        if (oldBackground == null || !oldBackground.equals(bg))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "Background");
    }

    public Color getBackground()
    {
        return getStyle().getBackground();
    }

    public void setForeground(Color fg)
    {
        // Same change test as setBackground, posting "Foreground".
        Color oldForeground = this.getForeground();
        getStyle().setForeground(fg);
        repaint();
        if (oldForeground == null || !oldForeground.equals(fg))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "Foreground");

    }

    public Color getForeground()
    {
        return getStyle().getForeground();
    }

    public Color getTextColor()
    {
        return getStyle().getTextColor();
    }

    public void setTextColor(Color fg)
    {
        // Same change test as setBackground, posting "TextColor".
        Color oldText = this.getTextColor();
        getStyle().setTextColor(fg);
        repaint();
        if (oldText == null || !oldText.equals(fg))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "TextColor");
    }


    /**
     * No relayout or event; only the style flag is updated.
     */
    public void setTextEditable(boolean editable)
    {
        getStyle().setTextEditable(editable);
    }

    public boolean getIsTextEditable()
    {
        return getStyle().isTextEditable();
    }


    /**
     * The layout is rerun on every call so the name moves; the event is posted only when the
     * position code differs.
     */
    public void setTextPosition(int pos)
    {
        int oldPos = this.getTextPosition();
        getStyle().setTextPosition(pos);
        layoutBlock();
        if (oldPos != pos)
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "TextPosition");
    }

    public int getTextPosition()
    {
        return getStyle().getTextPosition();
    }


    /**
     * The layout is rerun on every call; the event is posted only when visibility flips.
     */
    public void setTextVisible(boolean isVis)
    {
        boolean oldVis = getStyle().isTextVisible();
        getStyle().setTextVisible(isVis);
        layoutBlock();
        if (oldVis != isVis)
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "TextVisible");
    }

    public boolean isTextVisible()
    {
        return getStyle().isTextVisible();
    }


    /**
     * The layout is rerun, because the name size follows the font; a null old font counts as a
     * change when posting "TextFont".
     */
    public void setFont(Font f)
    {
        Font oldFont = this.getFont();
        getStyle().setFont(f);
        layoutBlock();
        if (oldFont == null || !oldFont.equals(f))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "TextFont");
    }

    public Font getFont()
    {
        return getStyle().getFont();
    }


    /**
     * Force the resizing value
     */
    public void setResizing(boolean force)
    {
        // Leaving resize mode also clears the hilite; entering it leaves the hilite as it is.
        // setHilited lays the block out as well, so leaving resize mode lays it out twice.
        super.setResizing(force);
        if (!force)
            setHilited(force);
        layoutBlock();
    }

    /**
     * Set the hilite flag
     * (Make visible the hilite)
     */
    public void setHilited(boolean hilite)
    {
        // The layout is rerun after the flag changes.
        super.setHilited(hilite);
        layoutBlock();
    }

    /**
     * Sets the shape used to draw this block
     */
    public void setShape(int sty)
    {
        getStyle().setShape(sty);
        layoutBlock();
    }

    public BlockShape getBlockShape()
    {
        return getStyle().getBlockShape();
    }

    /**
     * Installs the given shape object in the style and lays the block out again, without an event.
     */
    public void setBlockShape(BlockShape blockShape)
    {
        getStyle().setBlockShape(blockShape);
        layoutBlock();
    }

    public void setBlockShapeName(String shapeName)
    {
        String oldShape = this.getBlockShapeName();
        getStyle().setBlockShapeName(shapeName);
        layoutBlock();
        if (oldShape == null || !oldShape.equals(shapeName))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "BlockShape");
    }

    public String getBlockShapeName()
    {
        return getStyle().getBlockShapeName();
    }

    /**
     * Set the style of this block
     */
    public void setStyle(BlockStyle newStyle)
    {
        style = newStyle;
        layoutBlock();
    }

    /**
     * Get the style of this block
     */
    public BlockStyle getStyle()
    {
        return style;
    }

    /**
     * Configure this element to be edited at a given location
     */
    public void configureStyleForEditing(ElementStyle blockStyle)
    {
        // Installs a separate style built from the given one, with its text colour cleared to
        // null, while the given style is left untouched. The caller keeps that style and hands it
        // back to cancelTextEditing to restore it.
        BlockStyle baseBlockStyle = (BlockStyle) blockStyle;

        BlockStyle editBlockStyle = new BlockStyle(baseBlockStyle);
        editBlockStyle.setTextColor(null);
        setStyle(editBlockStyle);
    }

    public void cancelTextEditing(ElementStyle blockstyle)
    {
        // Restores the exact style object passed in, with relayout but without property events.
        setStyle((BlockStyle) blockstyle);
    }

    public void setImageString(String imageString)
    {
        // Reads the style field directly; it is the same object getStyle returns. A null old image
        // string counts as a change.
        String oldImage = getImageString();
        style.setImageString(imageString);
        layoutBlock();
        if (oldImage == null || !oldImage.equals(imageString))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "BlockImage");
    }


    public String getImageString()
    {
        return style.getImageString();
    }

    public void setUseIcon(boolean useIcon)
    {
        // The event is posted only when the flag flips; paintIcon uses the image only when this
        // flag is set and an image is loaded.
        boolean oldUseIcon = this.getUseIcon();
        style.setUseIcon(useIcon);
        layoutBlock();
        if (oldUseIcon != useIcon)
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "BlockUseImageIcon");
    }

    public boolean getUseIcon()
    {
        return style.getUseIcon();
    }


    /**
     * Set the status string to show in the status line when the mouse
     * is over us
     */
    protected void setStatus()
    {
        // The block name is shown as the diagram status text.
        diagram.setStatus(getName());
    }

    public void setText(String text)
    {
        // text must be non-null because equals is called on it; an unchanged name skips setName
        // and its events.
        if (!text.equals(name))
            setName(text);
    }

    /**
     * Empty: nothing is done when text editing finishes.
     */
    public void finished()
    {
    }

    public String getText()
    {
        return getName();
    }

    /**
     * Returns the identifier for this block
     */
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Accepts any value; nothing here checks that identifiers are unique.
     */
    public void setIdentifier(String ident)
    {
        identifier = ident;
    }

    public void setTruncateName(boolean truncateName)
    {
        // Only repaints, with no relayout, even though the truncation flag changes the measured
        // name size.
        this.truncateName = truncateName;
        repaint();
    }

    public boolean isTruncateName()
    {
        return truncateName;
    }

    public double getOrientation()
    {
        return orientation;
    }

    public void setOrientation(double orientation)
    {
        // Lays out and notifies lines on every call, so attached lines follow the rotated block;
        // "Orientation" is posted only when the angle differs.
        double oldOrientation = this.orientation;
        this.orientation = orientation;
        layoutBlock();
        notifyBoundsChanged();
        if (oldOrientation != orientation)
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "Orientation");
    }

    public String getListImageName()
    {
        return listImageName;
    }

    public void setListImageName(String listImageName)
    {
        // A null old name counts as a change; the event is "ListImageName".
        String oldListImageName = this.getListImageName();
        this.listImageName = listImageName;
        if (oldListImageName == null || !oldListImageName.equals(listImageName))
            BlockPropertyChangedManager.postPropertyChangedEvent(this, "ListImageName");
    }

    public String getListImagePath()
    {
        return listImagePath;
    }

    public void setListImagePath(String listImagePath)
    {
        // Unlike the list image name, this setter posts no event.
        this.listImagePath = listImagePath;
    }

    public int getIndicatorXLoc()
    {
        return indicatorXLoc;
    }

    /**
     * The starting x of the indicator row, relative to the block origin, because paint draws
     * indicators after translating to the block.
     */
    public void setIndicatorXLoc(int indicatorXLoc)
    {
        this.indicatorXLoc = indicatorXLoc;
    }

    public int getIndicatorYLoc()
    {
        return indicatorYLoc;
    }

    /**
     * The y of the indicator row, relative to the block origin.
     */
    public void setIndicatorYLoc(int indicatorYLoc)
    {
        this.indicatorYLoc = indicatorYLoc;
    }

    public int getTextLocationX()
    {
        return textLocationX;
    }

    /**
     * Offset from the block's left edge; getTextLocation adds bounds.x and 2.
     */
    public void setTextLocationX(int textLocationX)
    {
        this.textLocationX = textLocationX;
    }

    public int getTextLocationY()
    {
        return textLocationY;
    }

    /**
     * Offset from the block's top edge; getTextLocation adds bounds.y.
     */
    public void setTextLocationY(int textLocationY)
    {
        this.textLocationY = textLocationY;
    }

    /**
     * Paint into the given graphics context
     */
    public void paint(Graphics2D g, ImageObserver obs)
    {
        // If not visible, we do nothing
        if (!isVisible())
            return;

        // Must run first: the foreground and border helpers read the context colour and stroke it
        // sets.
        setContextColorAndStroke();

        // The icon, indicators and name are drawn in block-relative coordinates from here on.
        g.translate(bounds.x, bounds.y);
        double centerX = 0;
        double centerY = 0;
        if (orientation != 0) {
            // Integer halves widened to double, so a 41x20 block rotates about (20.0, 10.0);
            // translating, rotating and translating back turns the icon about its centre.
            centerX = bounds.width / 2;
            centerY = bounds.height / 2;
            g.translate(centerX, centerY);
            g.rotate(orientation);
            g.translate(-centerX, -centerY);
        }
        paintIcon(g, obs);
        if (orientation != 0) {
            // Undoes the rotation in reverse order, so indicators and the name are drawn upright.
            g.translate(centerX, centerY);
            g.rotate(-orientation);
            g.translate(-centerX, -centerY);
        }

        paintIndicators(g);

        style.paintName(g, this);
        // Back to diagram coordinates before the resize handles are drawn.
        g.translate(-bounds.x, -bounds.y);
        SelectionHandles.paintResize(this, g);
    }

    protected void paintIcon(Graphics2D g, ImageObserver obs)
    {
        // With an image loaded and use-icon set, the image is stretched to the block size and
        // replaces the background and border; the outline is drawn only while selected or hilited.
        // Otherwise the shape is drawn as background, outline and border.
        Image backgroundImg = style.getBackgroundImage();

        // If there is an image in use, draw it as the background
        if (backgroundImg != null && style.getUseIcon()) {
            g.drawImage(backgroundImg, 0, 0, bounds.width, bounds.height, obs);
            if (isSelected() || isHilited())
                paintForeground(g);
        } else {
            paintBackground(g);
            paintForeground(g);
            paintBorder(g);
        }
    }

    protected void paintBackground(Graphics2D g)
    {
        // With no background colour nothing is filled. The shape is given width-1 and height-1, so
        // a 40x20 block fills 0..39 by 0..19 and stays inside its pixels.
        Color bg = style.getBackground();

        // If block has a background color, fill it
        if (bg != null) {
            g.setColor(bg);
            style.getBlockShape().paintBackground(g, 0, 0, bounds.width - 1, bounds.height - 1);
        }
    }

    protected void paintForeground(Graphics2D g)
    {
        // Drawn when a foreground colour exists or the block is selected or hilited.
        if (isSelected() || isHilited() || getForeground() != null) {
            g.setStroke(contextStroke);
            int x = 0;
            int y = 0;
            int width = bounds.width - 1;
            int height = bounds.height - 1;

            // In resize mode the outline uses the block's own foreground (resizeForeground), while
            // contextForeground holds the resize colour.
            if (isResizing())
                g.setColor(resizeForeground);
            else
                g.setColor(contextForeground);


            // Inset the shape when drawn with the thicker selection or hilite stroke
            if (contextStroke == hiliteStroke || contextStroke == selectionStroke) {
                // Pulls the outline in for the thick strokes: a 40x20 block draws at x=1 with
                // width 37 and height 18 instead of 39 and 19.
                x = 1;
                width -= 2;
                height -= 1;
            }

            style.getBlockShape().paintForeground(g, x, y, width, height);
            // Restores the context colour after drawing in resize mode.
            if (isResizing())
                g.setColor(contextForeground);
        }
    }

    protected void paintBorder(Graphics2D g)
    {
        // No border is drawn when the style supplies no border stroke.
        Stroke borderStroke = style.getBorderStroke();

        if (borderStroke != null) {
            int width = bounds.width - 1;
            int height = bounds.height - 1;
            int borderX = 0;
            int borderY = 0;
            int borderWidth = style.getBorderWidth();

            if (contextStroke == hiliteStroke || contextStroke == selectionStroke) {
                // Thicken the border
                borderWidth += 2;
                // A new stroke 2 wider than the style width, so a 1-pixel border is drawn 3 pixels
                // wide while selected or hilited.
                borderStroke = new BasicStroke(borderWidth);
            }
            if (isResizing())
                g.setColor(resizeForeground);
            else
                g.setColor(contextForeground);
            style.getBlockShape().paintBorder(g, borderX, borderY, width, height, borderWidth, borderStroke);
        }
    }

    /**
     * paint all the indicators attached to the block
     */
    private void paintIndicators(Graphics2D g)
    {
        // Lays the visible indicators out left to right with a 2-pixel gap; hidden ones take no
        // space. Example: starting at x=5 with widths 10 and 8, the second one is drawn at x=17.
        Collection indicators = getIndicators();

        if (indicators != null) {
            int xLoc;
            int yLoc;


            xLoc = getIndicatorXLoc();
            yLoc = getIndicatorYLoc();

            for (Iterator itr = indicators.iterator(); itr.hasNext();) {
                Indicator currIndicator = (Indicator) itr.next();

                if (currIndicator.isVisible()) {
                    currIndicator.paint(g, xLoc, yLoc);
                    xLoc += currIndicator.getWidth() + 2;
                }
            }
        }
    }

    protected void setContextColorAndStroke()
    {
        // Order sets precedence: selection sets its colour and stroke, hilite then swaps only the
        // stroke, and resize mode overrides both. resizeForeground stays the block's foreground,
        // falling back to black.
        contextForeground = getForeground();
        resizeForeground = getForeground();
        contextStroke = SelectionHandles.handleStroke;

        if (isSelected()) {
            contextForeground = this.SELECTION_COLOR;
            contextStroke = selectionStroke;
        }
        if (isHilited())
            contextStroke = hiliteStroke;
        if (isResizing()) {
            contextForeground = SelectionHandles.RESIZE_COLOR;
            contextStroke = SelectionHandles.handleStroke;
        }
        if (this.contextForeground == null)
            contextForeground = Color.black;
        if (resizeForeground == null)
            resizeForeground = Color.black;
    }

    public Color getContextForeground()
    {
        return contextForeground;
    }

    public Stroke getContextStroke()
    {
        return contextStroke;
    }

    public void layoutBlock()
    {
        // The first repaint covers the area before layout and the last one the area after, in case
        // the size or placement changed.
        repaint();

        // The style gives a rectangle relative to the block, so the block origin is added: a
        // relative (0,0,40,20) for a block at (20,20) becomes (20,20,40,20).
        Rectangle newBounds = new Rectangle(style.calculateRotatedBounds(this));
        newBounds.x += bounds.x;
        newBounds.y += bounds.y;
        this.iconBounds = newBounds;
        this.outerBounds = style.layoutBlock(this);
        repaint();
    }
}
