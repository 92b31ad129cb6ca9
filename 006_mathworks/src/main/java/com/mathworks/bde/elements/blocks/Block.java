/*
 * Models one diagram block: its position and size in bounds, its look in a BlockStyle, and the
 * lines attached to it. Moves and resizes update bounds, shift or recompute outerBounds, keep the
 * block inside the diagram and then tell each attached Line so it can follow. Most look setters
 * post an undo edit with the old and new values, write into the style and call layoutBlock, which
 * asks the style for new outer bounds and repaints. Painting first works out a colour and stroke
 * from the selected, hilited and resizing state, then draws the icon or shape, the indicators and
 * the name in block-relative coordinates. mouseEntered, setStatus and adjustDepthOnSelection use
 * diagram without a null check.
 */
package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.actions.ShowBlockPropertiesAction;
import com.mathworks.bde.components.BlockUI;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.EditableText;
import com.mathworks.bde.elements.blocks.indicator.Indicator;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.bde.undo.BDEUndoBlockPropertyEdit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for all block elements. 
 */
public class Block extends DiagramElement implements ConnectionPoint, java.awt.event.MouseListener, java.awt.event.MouseMotionListener, EditableText {
    // Counter used to build default identifiers
    protected static int COUNT = 0;

    /**
     * Each block owns its style: copyProperties gives the copy a new BlockStyle, but setStyle
     * stores the given object itself.
     */
    protected BlockStyle style = new BlockStyle();
    /**
     * Block rectangle in diagram coordinates, 40 by 20 at (20,20) by default. getBounds returns
     * this object itself, so a caller that changes it skips clamping, constraining and line
     * updates.
     */
    protected java.awt.Rectangle bounds = new java.awt.Rectangle(20, 20, 40, 20);
    private String name;
    private String helpTopicKey = "";
    private String identifier = "";
    private boolean pinned = false;
    /**
     * These three are set in setContextColorAndStroke on each paint, so they stay null until the
     * block is first painted.
     */
    private Color contextForeground;
    private Stroke contextStroke;
    private Color resizeForeground;
    /**
     * Rotation in radians, passed to Graphics2D.rotate about the block centre in paintIcon.
     */
    private double orientation = 0;
    /**
     * Kept up by attach and detach, and walked whenever the bounds change, the block is hidden or
     * shown, or it leaves the diagram.
     */
    private final Collection lines = new Vector();
    /**
     * Shared by all blocks: a 3-wide stroke for hilite and a 2-wide stroke for selection.
     */
    private static BasicStroke hiliteStroke = new BasicStroke(3);
    private static BasicStroke selectionStroke = new BasicStroke(2);
    

    /**
     * Constructor.
     */
    public Block() {
        setResizeable(true);
        // The static counter is never reset, so the first block is "block0", the next "block1" and
        // so on. A copy made by copy() takes a new number here, but copyProperties then gives it
        // its source's identifier.
        identifier = "block" + COUNT;
        COUNT++;
    }
    
    protected void adjustDepthOnSelection() {
        // Brings this block to the front of the diagram's drawing order.
        diagram.moveToFront(this);
    }

    /**
     * Create a copy of this block.
     * @return copy of this object
     */
    public DiagramElement copy() {
        Block ret = null;
        try {
            // Reflection needs a public no-argument constructor in the runtime subclass; any
            // exception is caught below.
            ret = (Block) getClass().newInstance();
            copyProperties(ret);
        }
        catch (Exception e) {
            System.out.println("Block copy failure: no default contsructor for "
                    + getClass());
        }
        // Null when creation or copying failed, so callers must check.
        return ret;
    }

    public void copyProperties(DiagramElement copy) {
        // Throws ClassCastException if copy is not a Block.
        Block bcopy = (Block) copy;
        bcopy.setStyle(new BlockStyle(style));
        bcopy.name = name;
    
        // Fields are set directly, not through setBounds, so there is no clamping, pinning check,
        // constraint or line notice here.
        bcopy.bounds.x = bounds.x;
        bcopy.bounds.y = bounds.y;
        bcopy.bounds.width = bounds.width;
        bcopy.bounds.height = bounds.height;
        
        bcopy.setIdentifier(getIdentifier());
    
        super.copyProperties(bcopy);
        // Runs after the superclass copy so the copy's outerBounds come from its own new style and
        // bounds.
        bcopy.layoutBlock();
    }
    

    /**
     * Copies twelve settings into this block's own style object, keeping it unshared, and posts no
     * undo edits.
     */
    public void applyBlockStyle(BlockStyle cstyle) {
        style.setFont(cstyle.getFont());
        style.setShape(cstyle.getShape());
        style.setForeground(cstyle.getForeground());
        style.setBackground(cstyle.getBackground());
        style.setTextColor(cstyle.getTextColor());
        style.setTextPosition(cstyle.getTextPosition());
        style.setImageString(cstyle.getImageString());
        style.setUseIcon(cstyle.getUseIcon());
        style.setComponent(cstyle.getComponent());
        style.setRotateAngle(cstyle.getRotateAngle());
        style.setMinimumWidth(cstyle.getMinimumWidth());
        style.setMinimumHeight(cstyle.getMinimumHeight());
        layoutBlock();
    }

    public void doubleClick(javax.swing.JFrame parent, java.awt.event.MouseEvent e) {
        (new ShowBlockPropertiesAction(this, parent)).actionPerformed(null);
    }

    public void doPopup(DiagramView view, java.awt.Point p, javax.swing.JFrame parent) {
        com.mathworks.mwswing.MJPopupMenu popup = new com.mathworks.mwswing.MJPopupMenu();

        // The popup shows only when populateContextSensitiveMenu returns true.
        if (populateContextSensitiveMenu(popup, view, parent)) {
            popup.show(view, p.x, p.y);
        }
    }

    /** A new line from this block to end (a block, a port or a point). */
    public Line createLine(ConnectionPoint end) {
        return new Line(this, end);
    }

    protected boolean populateContextSensitiveMenu(com.mathworks.mwswing.MJPopupMenu popup, DiagramView view, javax.swing.JFrame parent) {
        // Allows type-specific parts of the Block hierarchy to delegate
        // the specifics of the user interface for the block
        BlockUI user_interface = new BlockUI(this);
        // A new BlockUI is made on each call.
        return user_interface.populateContextSensitiveMenu(popup, view, parent);
    }

    /**
     * Set the bounds.
     * @param b rectangle specifying bounds
     */
    public void setBounds(java.awt.Rectangle b) {
        // Each part is set only when it changed, which avoids needless repaints and line updates.
        // Location goes first, so setSize then constrains the new location using the new size.
        if (bounds.x != b.x || bounds.y != b.y)
            setLocation(b.x, b.y);
        if (bounds.width != b.width || bounds.height != b.height)
            setSize(b.width, b.height);
    }

    /**
     * Set the bounds.
     * @param x left-most point of the rectangle
     * @param y top-most point of the rectangle
     * @param width width of rectangle
     * @param height height of rectangle
     */
    public void setBounds(int x, int y, int width, int height) {
        if (bounds.x != x || bounds.y != y)
            setLocation(x, y);
        if (bounds.width != width || bounds.height != height)
            setSize(width, height);
    }

    /**
     * Set the block to the minimum size needed to display its name.
     */
    public void setSizeToFitName() {
        // setSize still raises the result to the style's minimum width and height.
        java.awt.Dimension d = style.getStringDimension(name);
        setSize(d.width, d.height);
    }

    /**
     * Set the block size.
     * @param width the new width
     * @param height the new height
     */
    public void setSize(int width, int height) {
        // Clamps to the style minimum; for example, with a minimum width of 40, a request for 25
        // gives 40.
        if (width < style.getMinimumWidth())
            width = style.getMinimumWidth();
        if (height < style.getMinimumHeight())
            height = style.getMinimumHeight();

        // Repaints the old area before the size changes; layoutBlock repaints the new one.
        repaint();
        bounds.width = width;
        bounds.height = height;
        layoutBlock();
        // constrain location also
        constrainBlock(bounds.x, bounds.y);
        notifyLinesThatBoundsChanged();
    }

    /**
     * Place block a new point.
     * @param x the new left-most point
     * @param y the new top-most point
     */
    public void setLocation(int x, int y) {
        // Pinned blocks ignore moves, including the location part of setBounds, but they can still
        // be resized.
        if (!isPinned()) {
            repaint();

            // The delta is old minus new, and outerBounds moves by the same amount, so no new
            // layout is needed. For example, x going from 100 to 130 gives deltaX -30, and
            // outerBounds.x rises by 30.
            int deltaX = bounds.x - x;
            int deltaY = bounds.y - y;
            bounds.x = x;
            bounds.y = y;
            outerBounds.x -= deltaX;
            outerBounds.y -= deltaY;

            // With no diagram, the block moves without growing or constraining anything.
            if (diagram != null) {
                diagram.growIfNecessary(this);
                diagram.constrainIfNecessary(this);
            }

            notifyLinesThatBoundsChanged();
            repaint();
        }
    }

    /**
     * Clamps a proposed position so the outer rectangle lies within 0..diagram width and
     * 0..diagram height. For example, bounds.x 50 and outerBounds.x 45 give min 5; diagram width
     * 500 and outer width 60 give max 445. If the outer rectangle is wider than the diagram, max
     * is below min and max wins, since it is applied second.
     */
    public void constrainBlock(int x, int y) {
        if (diagram == null) {
            return;
        }
        // These locals shadow the fields and are read before the move below, which writes through
        // this.
        Rectangle outerBounds = getOuterBounds();
        Rectangle bounds = getBounds();

        // make sure block is on the diagram, if not move it there
        int min = bounds.x - outerBounds.x;
        if (x < min) {
            x = min;
        }
        int max = (diagram.getWidth() - outerBounds.width) + min;
        if (x > max) {
            x = max;
        }
        min = bounds.y - outerBounds.y;
        if (y < min) {
            y = min;
        }
        max = (diagram.getHeight() - outerBounds.height) + min;
        if (y > max) {
            y = max;
        }

        repaint();

        // Same shift as in setLocation: outerBounds moves with bounds by the old-minus-new delta.
        int deltaX = this.bounds.x - x;
        int deltaY = this.bounds.y - y;
        this.bounds.x = x;
        this.bounds.y = y;
        this.outerBounds.x -= deltaX;
        this.outerBounds.y -= deltaY;

        repaint();
    }

    public void getLocation(java.awt.Point p) {
        // Fills the caller's point, so no new object is made.
        p.x = bounds.x;
        p.y = bounds.y;
    }

    protected int getWidth() {
        return bounds.width;
    }

    protected int getHeight() {
        return bounds.height;
    }

    public void setupTextArea(javax.swing.JTextField textArea) {
        style.setupTextArea(getName(), textArea);
    }

    /**
     * Adds the style's text offset to the block origin, plus 2 in x. For example, an offset of
     * (5,22) with bounds at (100,40) gives (107,62).
     */
    public java.awt.Point getTextLocation() {
        java.awt.Point p = new java.awt.Point(style.getTextLocationX(), style.getTextLocationY());
        java.awt.Rectangle r = new java.awt.Rectangle();
        getOuterBounds(r);
        p.x += bounds.x;
        p.y += bounds.y;
        p.x += 2;
        return p;
    }

    public java.awt.Dimension getTextDimension() {
        return style.getStringDimension(getName());
    }

    public boolean isTextLocation(java.awt.Point pt) {
        // Turns the point into block-relative coordinates, which the style's hit test uses.
        java.awt.Point rp = new java.awt.Point(pt.x - bounds.x, pt.y - bounds.y);
        return style.hitName(rp, bounds, name);
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
        setStatus();
        diagram.postOverBlock(this);
        repaint();
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
        // Unlike mouseEntered, this checks for a null diagram.
        if (diagram != null) {
            diagram.setStatus("");
            diagram.postExitedBlock(this);
            repaint();
        }
    }

    public void mouseMoved(java.awt.event.MouseEvent e) {
        // Changes the cursor only while the block is in resize mode.
        if (isResizing()) {
            SelectionHandles.setCursor(e, this);
        }
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
    }

    public void mouseDragged(java.awt.event.MouseEvent e) {
    }

    public Collection getLines() {
        // Returns the collection itself, not a copy.
        return lines;
    }

    /**
     * Attach a line.
     * Called only by Line.
     * @param line the line to attach
     */
    public void attach(Line line) {
        lines.add(line);
    }

    /**
     * Detach a line.
     * Called only by Line.
     * @param line the line to detach
     */
    public void detach(Line line) {
        lines.remove(line);
    }

    /**
     * Get an angular direction for a connection point for the given point.
     * Direction is specified in radians, with 0 being straight to the right,
     * increasing in a counter-clock wise fashion.
     * @param pt the point of interest
     * @param ratio percentage of interesting part of the line length, expressed
     *              for example as a value of 0.4 or 0.6.
     * @return angular direction in radians
     */
    public double getAttachPoint(java.awt.Point pt, double ratio) {
        return style.getAttachPoint(bounds, pt, ratio);
    }

    /**
     * Get the block's geometric center.
     * @return the block's geometric center.
     */
    public java.awt.Point getCenterPoint() {
        java.awt.Point pt = new java.awt.Point();
        getCenterPoint(pt);
        return pt;
    }

    /**
     * Get the block's geometric center.
     * @param pt Point to populate with this block's center point
     */
    public void getCenterPoint(java.awt.Point pt) {
        pt.x = bounds.x + (bounds.width / 2);
        pt.y = bounds.y + (bounds.height / 2);
    }

    private void notifyLinesBlockRemovedFromDiagram() {
        // Walks a snapshot copy, so the loop is unaffected if a callback changes lines.
        Iterator iter = new Vector(lines).iterator();
        while (iter.hasNext()) {
            ((Line) iter.next()).blockRemovedFromDiagram(this);
        }
    }

    /**
     * Notifies the attached lines that the bounds of this block changed.
     */
    protected void notifyLinesThatBoundsChanged() {
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Line line = (Line) it.next();
            line.blockBoundsChanged(this);
        }
    }

    public void setDiagram(Diagram dg) {
        // Leaving the diagram, shown by a null argument, tells every attached line; joining one
        // does not.
        super.setDiagram(dg);
        if (dg == null) {
            notifyLinesBlockRemovedFromDiagram();
        }
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);

        Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            Line line = (Line) iterator.next();
            // Showing lets each line decide its own visibility; hiding hides all of them.
            if (visible) {
                line.decideVisibility();
            } else {
                line.setVisible(false);
            }
        }
        if (diagram != null) {
            diagram.postBlockHidden(this);
        }
    }

    public String getHelpTopicKey() {
        return helpTopicKey;
    }

    /**
     * Set the help topic key.
     * @param tk String that is used by the help browser to display the topic
     */
    public void setHelpTopicKey(String tk) {
        helpTopicKey = tk;
    }

    public boolean isSelectable() {
        // Hidden blocks cannot be selected.
        return isVisible();
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * Sets the state of the pinned property
     * @param b true to pin block, false to unpin it
     */
    public void setPinned(boolean b) {
        pinned = b;
        if (diagram != null) {
            diagram.postBlockPinned(this);
        }
        // Posts the change, then lays out again so outerBounds are recomputed.
        layoutBlock();
    }

    /**
     * Sets the name of the  block
     * @param s the name to display in the block
     */
    public void setName(String s) {
        // No undo edit is posted for a name change; layout runs because the name's size feeds the
        // style layout.
        name = s;
        layoutBlock();
    }

    /**
     * Get the name of this block
     */
    public String getName() {
        return name;
    }

    public String toString() {
        String name = getName();
        // A null name prints as an empty string.
        if (name == null)
            return "";
        return name;
    }

    public java.awt.Rectangle getBounds() {
        return bounds;
    }

    public void getBounds(java.awt.Rectangle r) {
        // Copies into the caller's rectangle, unlike getBounds(), which returns the block's own
        // object.
        r.setBounds(bounds);
    }

    /**
     * Get the indicators associated with the block;
     * none by default.
     */
    public Collection getIndicators() {
        // Null means paintIndicators draws nothing; subclasses return their indicators.
        return null;
    }
    
   
    private void postPropertyUndoEdit(String propName, Object oldVal, Object newVal){
        // Edits are posted only while the block is in a diagram, and before the new value is
        // stored, so the old value is still readable.
        if(diagram != null)
            diagram.postBlockUndoAction(new BDEUndoBlockPropertyEdit(this, propName, oldVal, newVal));
    }
    
    private void postPropertyUndoEdit(String propName, int oldVal, int newVal){
        if(diagram != null)
            diagram.postBlockUndoAction(new BDEUndoBlockPropertyEdit(this, propName, new Integer(oldVal), new Integer(newVal)));
    }

    public void setBackground(Color c) {
        postPropertyUndoEdit("Background", getStyle().getBackground(), c);
        getStyle().setBackground(c);
        // Colours only repaint; geometry changes such as font, shape and text position also call
        // layoutBlock.
        repaint();
    }

    public Color getBackground() {
        return getStyle().getBackground();
    }

    public void setForeground(Color c) {
        postPropertyUndoEdit("Foreground", getStyle().getForeground(), c);
        getStyle().setForeground(c);
        repaint();
    }

    public Color getForeground() {
        return getStyle().getForeground();
    }

    public Color getTextColor() {
        return getStyle().getTextColor();
    }

    public void setTextColor(Color c) {
        postPropertyUndoEdit("TextColor", getStyle().getTextColor(), c);
        getStyle().setTextColor(c);
        repaint();
    }

    public void setTextPosition(int pos) {
        postPropertyUndoEdit("TextPosition", getStyle().getTextPosition(), pos);
        getStyle().setTextPosition(pos);
        layoutBlock();
    }

    public int getTextPosition() {
        return getStyle().getTextPosition();
    }

    public int getLastTextPosition() {
        return getStyle().getLastTextPosition();
    }

    public void setFont(Font f) {
        postPropertyUndoEdit("Font", getStyle().getFont(), f);
        getStyle().setFont(f);
        layoutBlock();
    }

    public Font getFont() {
        return getStyle().getFont();
    }

    public void setResizing(boolean value) {
        super.setResizing(value);
        layoutBlock();
    }

    public void setShape(int s) {
        postPropertyUndoEdit("Shape", getStyle().getShape(), s);
        getStyle().setShape(s);
        layoutBlock();
    }

    public void setHilited(boolean hilited) {
        super.setHilited(hilited);
        layoutBlock();
    }

    public int getShape() {
        return getStyle().getShape();
    }

    public void setStyle(BlockStyle s) {
        this.style = s;
        layoutBlock();
    }

    public BlockStyle getStyle() {
        return style;
    }

    public void setImageString(String s) {
        // Unlike the colour setters, the image, icon and component setters post no undo edit.
        style.setImageString(s);
        layoutBlock();
    }

    public String getImageString() {
        return style.getImageString();
    }

    public void setUseIcon(boolean e) {
        style.setUseIcon(e);
        layoutBlock();
    }

    public boolean getUseIcon() {
        return style.getUseIcon();
    }

    public javax.swing.JComponent getComponent() {
        return style.getComponent();
    }

    public void setComponent(javax.swing.JComponent component) {
        style.setComponent(component);
        layoutBlock();
    }

    protected void setStatus() {
        // diagram is not null-checked here.
        diagram.setStatus(getName());
    }

    /**
     * Set the text of this object.  
     */
    public void setText(String s) {
        // Calls setName only for a changed text; a null s throws NullPointerException.
        if (!s.equals(name)) {
            setName(s);
        }
    }

    /**
     * Signal that the editing of text is complete.
     */
    public void finished() {

    }

    public String getText() {
        return getName();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTruncateName(boolean truncateName) {
        style.setTruncateName(truncateName);
        // Only repaints; no layout is run.
        repaint();
    }

    public boolean isTruncateName() {
        return style.isTruncateName();
    }
    
    public double getOrientation(){
        return orientation;
    }
    
    public void setOrientation(double orientation){
        this.orientation = orientation;
        layoutBlock();
    }

    /**
     * Paint this block and its indicators.
     */
    public void paint(java.awt.Graphics2D g, java.awt.image.ImageObserver observer) {
        // Invisible blocks draw nothing, not even their resize handles.
        if (isVisible()) {
            // Must run before paintIcon, because paintForeground uses the colour and stroke fields
            // it sets.
            setContextColorAndStroke();
            // Moves the origin to the block's top-left corner so shapes, indicators and name are
            // drawn in block-relative coordinates.
            g.translate(bounds.x, bounds.y);
            paintIcon(g, observer);
            paintIndicators(g);
            style.paintName(g, bounds, this);
            // The translation is undone before the resize handles are drawn in diagram
            // coordinates.
            g.translate(-bounds.x, -bounds.y);
            SelectionHandles.paintResize(this, g);
        }
    }
    
    private void paintIcon(java.awt.Graphics2D g, java.awt.image.ImageObserver observer){
        double deltaX=0, deltaY=0;
        
        if(orientation != 0){
            // Integer division before widening: a width of 41 gives 20.0.
            deltaX = bounds.width/2;
            deltaY = bounds.height/2;
            // Translate, rotate, translate back turns the drawing about the block centre, not its
            // corner.
            g.translate(deltaX,deltaY);
            g.rotate(orientation);
            g.translate(-deltaX,-deltaY);
        }
        
        Component c = style.getComponent();
        Image bi = style.getBackgroundImage();
        // Order of priority: an embedded component, then the background image if useIcon is on,
        // else the drawn shape.
        if(c != null){
            c.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            c.paint(g);
        }else if (bi != null && style.getUseIcon()) {
            g.drawImage(bi, 0, 0, bounds.width, bounds.height, observer);
            // Over an image, the outline is drawn only while the block is selected or hilited.
            if (isSelected() || isHilited()) {
                paintForeground(g);
            }
        } else {
            paintBackground(g);
            paintForeground(g);
        }
        
        if(orientation != 0){
            // Undoes the rotation in reverse order so the indicators and name are drawn without
            // it.
            g.translate(deltaX,deltaY);
            g.rotate(-orientation);
            g.translate(-deltaX,-deltaY);
        }
    }

    
    protected void paintBackground(java.awt.Graphics2D g) {
        Color background = style.getBackground();
        if (background != null) {
            g.setColor(background);
            // Shape codes: 0 oval, 1 rectangle, 2 rounded rectangle, 3 raised 3D rectangle; any
            // other value fills nothing. The minus 1 keeps the shape within width by height
            // pixels.
            switch (style.getShape()) {
                case 0:
                    g.fillOval(0, 0, bounds.width - 1, bounds.height - 1);
                    break;
                case 1:
                    g.fillRect(0, 0, bounds.width - 1, bounds.height - 1);
                    break;
                case 2:
                    int arcSize = 12;
                    g.fillRoundRect(0, 0, bounds.width - 1, bounds.height - 1, arcSize, arcSize);
                    break;
                case 3:
                    g.fill3DRect(0, 0, bounds.width - 1, bounds.height - 1, true);
                    break;
            }
        }
    }

    protected void paintForeground(java.awt.Graphics2D g) {
        // An outline is drawn when the block is selected or hilited, or when it has a foreground
        // colour.
        if (isSelected() || isHilited() || getForeground() != null) {
            g.setStroke(contextStroke);
            if (isResizing())
                g.setColor(resizeForeground);
            else
                g.setColor(contextForeground);
            int width = bounds.width - 1;
            int height = bounds.height - 1;
            // Shape 3 has no case here, so the 3D rectangle gets no outline.
            switch (style.getShape()) {
                case 0:
                    g.drawOval(0, 0, width, height);
                    break;
                case 1:
                    g.drawRect(0, 0, width, height);
                    break;
                case 2:
                    g.drawRoundRect(0, 0, width, height, 12, 12);
                    break;
            }
            // Restores the normal context colour after drawing in the resize colour.
            if (isResizing())
                g.setColor(contextForeground);
        }
    }

    private void paintIndicators(java.awt.Graphics2D g) {
        Collection indicators = getIndicators();
        if (indicators != null) {
            Indicator indicator;
            // Indicators run left to right from the style's start point. Each visible one advances
            // x by its width plus a 2-pixel gap; hidden ones take no space. For example, from x 4,
            // a 10-wide indicator puts the next at 16.
            int x = style.getIndicatorXLoc();
            int y = style.getIndicatorYLoc();
            Iterator i = indicators.iterator();
            while (i.hasNext()) {
                indicator = (Indicator) i.next();
                if (indicator.isVisible()) {
                    indicator.paint(g, x, y);
                    x += indicator.getWidth() + 2;
                }
            }
        }
    }

    /**
     * Later checks override earlier ones. Selected and hilited gives the selection colour with the
     * 3-wide stroke; resizing replaces both with the resize colour and the handle stroke.
     * resizeForeground keeps the plain foreground for paintForeground's resize case.
     */
    private void setContextColorAndStroke() {
        contextForeground = getForeground();
        resizeForeground = getForeground();

        contextStroke = SelectionHandles.handleStroke;
        if (isSelected()) {
            contextForeground = SELECTION_COLOR;
            contextStroke = selectionStroke;
        }
        if (isHilited()) {
            contextStroke = hiliteStroke;
        }
        if (isResizing()) {
            contextForeground = SelectionHandles.RESIZE_COLOR;
            contextStroke = SelectionHandles.handleStroke;
        }

        // Fall back to black when no foreground color is set
        if (contextForeground == null)
            contextForeground = Color.black;
        if (resizeForeground == null)
            resizeForeground = Color.black;
    }

    public Color getContextForeground() {
        return contextForeground;
    }

    public Stroke getContextStroke() {
        return contextStroke;
    }

    protected void layoutBlock() {
        // Repaints the old area, asks the style for new outer bounds, then repaints the new area.
        repaint();
        outerBounds = style.layoutBlock(this);
        repaint();
    }

}
