package com.mathworks.bde.components;

import com.mathworks.bde.actions.BDEAbstractAction;
import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.actions.ClipBoard;
import com.mathworks.bde.actions.LayoutAction;
import com.mathworks.bde.actions.ShowAllAction;
import com.mathworks.bde.actions.ShowDiagramPropertiesAction;
import com.mathworks.bde.actions.ShowLayoutPanelAction;
import com.mathworks.bde.controllers.DiagramController;
import com.mathworks.bde.controllers.DragHandler;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.DiagramListener;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.ImageAssistant;
import com.mathworks.bde.elements.blocks.InLineTextEditor;
import com.mathworks.bde.util.BDEUtil;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main Diagram Viewer panel. This draws the
 * {@link DiagramElement elements} of a {@link Diagram Diagram}.
 */
public class DiagramView extends MJPanel
    implements DiagramListener {

    private DiagramController diagramController;
    /**
     * Listeners are kept in insertion order; adding one twice notifies it twice.
     */
    private Collection scaleChangedListeners = new Vector();
    private Diagram diagram = null;
    private BDEAppContext appContext = null;
    private Rectangle r = new Rectangle();
    private Rectangle clipRectangle = new Rectangle();
    private Dimension viewDimension = new Dimension();

    protected double scale = 1;

    private int xGrid = 14;
    private int yGrid = 14;
    private boolean showGrid = false;
    private Color minorGridColor = new Color(229, 229, 229);
    private Color majorGridColor = minorGridColor.darker();
    private boolean uniformGridColor = false;
    private int gridInterval = 8;

    private Color cornerGripColor = new Color(212, 208, 200);
    private boolean paintCornerGrip = true;

    private boolean copyOnRightClickDrag = true;
    private boolean dragSource = true;

    private String imageString = "";
    private boolean useImage = false;
    private Image backgroundImage = null;


    private boolean draft = true;

    public DiagramView() {

        // A fresh empty diagram is used, so a view always has one.
        this(new Diagram());
    }

    public DiagramView(Diagram diagram) {

        // setDiagram runs before the controller exists; it is final, so no override can run during
        // construction. A null diagram fails when the listener is added.
        setDiagram(diagram);
        setLayout(null);
        diagramController = new DiagramController(this);

        // Recomputes the major grid color through BDEUtil.darkenRGB, replacing the field
        // initializer's darker() value.
        setMinorGridColor(minorGridColor);
        setBackground(UIManager.getColor("window"));
    }

    /**
     * Copies only these visual settings. Scale, draft mode, grid color uniformity and drag
     * settings keep this view's values.
     */
    public void configure(final DiagramView view) {

        setBackground(view.getBackground());
        setMinorGridColor(view.getMinorGridColor());
        setImageString(view.getImageString());
        setUseImage(view.isUseImage());
        setShowGrid(view.isShowGrid());
        setXGrid(view.getXGrid());
        setYGrid(view.getYGrid());
    }

    public void paintComponent(Graphics g) {

        // The gray fill covers any panel area beyond the scaled diagram; localPaint then paints
        // the diagram area over it.
        setPaintingRenderingMode(g);
        g.setColor(Color.gray);
        g.fillRect(0, 0, getWidth(), getHeight());
        localPaint(g);
    }

    public void print(Graphics g) {

        // Setup rendering mode for printing.
        setPrintingRenderingMode(g);

        // Don't print a corner grip.
        boolean isPaintCornerGrip = isPaintCornerGrip();
        // The flag is flipped only for this print and restored afterwards. setPaintCornerGrip does
        // not repaint, so toggling it here schedules no screen repaint.
        setPaintCornerGrip(false);
        localPaint(g);
        setPaintCornerGrip(isPaintCornerGrip);
    }

    private void localPaint(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;

        // Everything below is drawn in diagram units; the clip read afterwards is in the same
        // units, which the element and grid tests rely on.
        g2.scale(scale, scale);

        // Draw the background:
        if (backgroundImage != null && useImage) {
            g2.drawImage(backgroundImage, 0, 0, diagram.getWidth(), diagram.getHeight(), this);
        } else {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, diagram.getWidth(), diagram.getHeight());
        }

        // Save current clip:
        Shape clip = g2.getClip();
        // With no clip set, the component's full area stands in for it.
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
            System.out.println("Create clip");
        }

        // Paint grid and corner grip on top of background:
        paintGrid(g2);
        paintCornerGrip(g2);

        // Paint elements on top of background:
        paintElements(g2, clip);

        // Let the diagram controller paint on top of the elements:
        g2.setClip(clip);
        diagramController.paint(g2);

        // Undoes the scaling. Division is possible because setScale rejects 0.
        g2.scale(1 / scale, 1 / scale);
    }

    private void paintElements(Graphics2D g2d, Shape clip) {

        // Iterates from the end of the list backwards, so the first element is painted last and
        // appears on top.
        List collection = (List) diagram.getElements().getCollection();
        ListIterator li = collection.listIterator(collection.size());
        while (li.hasPrevious()) {
            DiagramElement element = (DiagramElement) li.previous();
            // Reuses the shared rectangle to avoid allocating one per element on every paint.
            // Elements whose outer bounds miss the clip are skipped.
            element.getOuterBounds(r);
            if (clip.intersects(r)) {
                element.paint(g2d, this);
            }
        }
    }

    private void setPrintingRenderingMode(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    }

    private void setPaintingRenderingMode(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;

        // Draft mode favors speed. Otherwise only antialiasing is turned on and the other hints
        // keep their current values.
        if (isDraft()) {
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
            g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);

        } else {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
    }

    public void repaint(int x, int y, int width, int height) {

        // Converts a rectangle in diagram units to component pixels, widening it by one unit on
        // each side plus two pixels so rounding and stroke edges are covered. At scale 2, (10, 10,
        // 5, 5) repaints (18, 18, 16, 16).
        super.repaint((int) ((x - 1) * scale),
                (int) ((y - 1) * scale),
                (int) ((width + 2) * scale) + 2,
                (int) ((height + 2) * scale) + 2);
    }

    private void paintGrid(Graphics2D g2d) {

        if (isShowGrid()) {
            g2d.getClipBounds(clipRectangle);

            int xStart = clipRectangle.x;
            int xEnd = clipRectangle.x + clipRectangle.width;
            int yStart = clipRectangle.y;
            int yEnd = clipRectangle.y + clipRectangle.height;

            // Grid lines stop one unit inside the diagram's edge even when the clip reaches
            // further.
            xEnd = Math.min(xEnd, diagram.getWidth() - 1);
            yEnd = Math.min(yEnd, diagram.getHeight() - 1);

            // Skips vertical lines when their on-screen spacing is 5 pixels or less. With xGrid 14
            // at scale 0.35 (4.9 pixels), none are drawn.
            if (xGrid * scale > 5) {
                // Starts at the first grid multiple at or after the clip edge. With xStart 30 and
                // xGrid 14, ceil(30/14) = 3, so the first line is at 42.
                for (int x = (int) (xGrid * Math.ceil((double) xStart / (double) xGrid)); x < xEnd; x += xGrid) {
                    // Every gridInterval-th line is major. With spacing 14 and interval 8, x = 0,
                    // 112, 224 are major.
                    if ((x / xGrid) % gridInterval == 0) {
                        g2d.setColor(majorGridColor);
                    } else {
                        g2d.setColor(minorGridColor);
                    }
                    g2d.drawLine(x, yStart, x, yEnd);
                }
            }
            if (yGrid * scale > 5) {
                for (int y = (int) (yGrid * Math.ceil((double) yStart / (double) yGrid)); y < yEnd; y += yGrid) {
                    if ((y / yGrid) % gridInterval == 0) {
                        g2d.setColor(majorGridColor);
                    } else {
                        g2d.setColor(minorGridColor);
                    }
                    g2d.drawLine(xStart, y, xEnd, y);
                }
            }
        }
    }

    private void paintCornerGrip(Graphics2D g2d) {

        if (isPaintCornerGrip()) {

            // The grip sits 3 units in from the diagram's bottom-right corner and is drawn as 12
            // diagonals reaching 11 units back, repeating grip color, gray, gray, white.
            int xStart = getDiagram().getWidth() - 3;
            int yStart = getDiagram().getHeight() - 3;
            Object oldAntiAliasingValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            // Antialiasing is off so single-pixel diagonals stay crisp; the previous hint is
            // restored at the end.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            g2d.setColor(cornerGripColor);
            g2d.drawLine(xStart, yStart, xStart, yStart);

            g2d.setColor(Color.gray);
            g2d.drawLine(xStart - 1, yStart, xStart, yStart - 1);
            g2d.drawLine(xStart - 2, yStart, xStart, yStart - 2);
            g2d.setColor(Color.white);
            g2d.drawLine(xStart - 3, yStart, xStart, yStart - 3);

            g2d.setColor(cornerGripColor);
            g2d.drawLine(xStart - 4, yStart, xStart, yStart - 4);

            g2d.setColor(Color.gray);
            g2d.drawLine(xStart - 5, yStart, xStart, yStart - 5);
            g2d.drawLine(xStart - 6, yStart, xStart, yStart - 6);
            g2d.setColor(Color.white);
            g2d.drawLine(xStart - 7, yStart, xStart, yStart - 7);

            g2d.setColor(cornerGripColor);
            g2d.drawLine(xStart - 8, yStart, xStart, yStart - 8);
            g2d.setColor(Color.gray);
            g2d.drawLine(xStart - 9, yStart, xStart, yStart - 9);
            g2d.drawLine(xStart - 10, yStart, xStart, yStart - 10);

            g2d.setColor(Color.white);
            g2d.drawLine(xStart - 11, yStart, xStart, yStart - 11);

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasingValue);
        }
    }

    public boolean isOnCornerGrip(final Point point) {

        if (isPaintCornerGrip()) {
            // The point must be in diagram units, since it is compared with the unscaled diagram
            // size. The hot zone lies strictly inside the last 14 units in each direction. A
            // hidden grip can never be hit.
            return (point.x > (diagram.getWidth() - 14) &&
                    point.y > (diagram.getHeight() - 14) &&
                    point.x < diagram.getWidth() &&
                    point.y < diagram.getHeight());

        }
        return false;
    }

    public void doPopup(final Component component, final Point point) {

        MJPopupMenu popupMenu = new MJPopupMenu();
        BDEAppContext appContext = getAppContext();
        // The containing window must be an MJFrame, or the cast fails.
        MJFrame frame = (MJFrame) SwingUtilities.windowForComponent(component);
        
        BDEAbstractAction pasteAction = new ClipBoard(appContext).getPasteWithLocationAction(point);
        // Removing the icons leaves the popup entries as text only.
        pasteAction.putValue("SmallIcon", null);

        BDEAbstractAction layoutAction = new ShowAllAction(appContext);
        layoutAction.putValue("SmallIcon", null);
        layoutAction.setName("Show All Blocks");

        BDEAbstractAction reLayoutAction = new LayoutAction(appContext);
        reLayoutAction.putValue("SmallIcon", null);
        reLayoutAction.setName("Layout");
        
        popupMenu.add(pasteAction);
        popupMenu.addSeparator();
        popupMenu.add(layoutAction);
        popupMenu.addSeparator();
        popupMenu.add(reLayoutAction);
        popupMenu.add(new ShowLayoutPanelAction(frame, appContext));
        popupMenu.addSeparator();
        popupMenu.add(new ShowDiagramPropertiesAction(this));

        popupMenu.show(component, point.x, point.y);
    }

    public void doubleClick(MouseEvent mouseEvent) {

        Block block = new Block();
        block.setBounds(mouseEvent.getX(), mouseEvent.getY(), 0, 0);
        block.setTextPosition(4);
        block.setShape(4);
        block.setName("");

        // Uses the event's source rather than this view, so the source must be a DiagramView.
        DiagramView diagramView = (DiagramView) mouseEvent.getSource();
        // The zero-size block is added to the diagram before in-line editing begins on it.
        diagramView.getDiagram().add(block);

        InLineTextEditor inLineTextEditor = new InLineTextEditor(diagramView);
        inLineTextEditor.editText(block, mouseEvent);
    }

    /**
     * Gets the {@link BDEAppContext BDEAppContext}.
     *
     * @return the {@link BDEAppContext BDEAppContext}.
     */
    public BDEAppContext getAppContext() {

        return appContext;
    }

    /**
     * Sets the {@link BDEAppContext BDEAppContext}.
     *
     * @param appContext the new {@link BDEAppContext BDEAppContext}.
     */
    public void setAppContext(BDEAppContext appContext) {

        this.appContext = appContext;
    }

    /**
     * Gets the background {@link Image Image}.
     *
     * @return the background {@link Image Image}.
     */
    public Image getBackgroundImage() {

        return backgroundImage;
    }

    /**
     * Sets the background {@link Image Image}.
     *
     * @param backgroundImage the new background {@link Image Image}.
     */
    public void setBackgroundImage(Image backgroundImage) {

        this.backgroundImage = backgroundImage;
        repaint();
    }

    /**
     * Gets whether dragging with the right mouse button copies.
     *
     * @return true if dragging with the right mouse button copies. false otherwise.
     */
    public boolean isCopyOnRightClickDrag() {

        return copyOnRightClickDrag;
    }

    /**
     * Sets whether dragging with the right mouse button copies.
     *
     * @param copyOnRightClickDrag true if dragging with the right mouse button copies. false otherwise.
     */
    public void setCopyOnRightClickDrag(final boolean copyOnRightClickDrag) {

        this.copyOnRightClickDrag = copyOnRightClickDrag;
    }

    /**
     * Gets the flag telling whether this diagram view is a drag source or not.
     *
     * @return true if this diagram view is a drag source. false otherwise.
     */
    public boolean isDragSource() {

        return dragSource;
    }

    /**
     * Sets the flag telling whether this diagram view is a drag source or not.
     *
     * @param dragSource true if this diagram view is a drag source. false otherwise.
     */
    public void setDragSource(boolean dragSource) {

        this.dragSource = dragSource;
    }

    /**
     * Sets the {@link DragHandler DragHandler}
     * used to handle dragging of the background.
     *
     * @param dragHandler the {@link DragHandler DragHandler} to use.
     */
    public void setBackgroundDragHandler(DragHandler dragHandler) {

        diagramController.setBackgroundDragHandler(dragHandler);
    }

    /**
     * Sets the {@link DragHandler DragHandler}
     * used to handle dragging of elements.
     *
     * @param dragHandler the {@link DragHandler DragHandler} to use.
     */
    public void setElementDragHandler(DragHandler dragHandler) {

        diagramController.setElementDragHandler(dragHandler);
    }

    /**
     * Sets the {@link Diagram Diagram}.
     *
     * @param diagram the {@link Diagram Diagram}.
     */
    public final void setDiagram(final Diagram diagram) {

        if (this.diagram != null) {
            this.diagram.removeDiagramListener(this);
        }
        this.diagram = diagram;
        this.diagram.addDiagramListener(this);
        sizeDiagramViewCentering();
        repaint();
    }

    /**
     * Gets the {@link Diagram Diagram}.
     *
     * @return the {@link Diagram Diagram}.
     */
    public Diagram getDiagram() {

        return diagram;
    }

    /**
     * Sets the current scale.
     *
     * @param scale the new scale.
     */
    public void setScale(final double scale) {

        // 0 and NaN are rejected because painting divides by the scale. Negative and infinite
        // values are not checked.
        if (scale == 0) {
            throw new IllegalArgumentException("Scale cannot be 0.");
        }
        if (Double.isNaN(scale)) {
            throw new IllegalArgumentException("Scale cannot be NaN.");
        }
        this.scale = scale;
        sizeDiagramViewCentering();
        // Listeners run later on the event thread and read the field then, so two quick changes
        // report the latest scale twice.
        postScaleChanged();
    }

    /**
     * Gets the current scale.
     *
     * @return the current scale.
     */
    public double getScale() {

        return scale;
    }

    /**
     * Gets whether to show the grid or not.
     *
     * @return true if we are showing a grid, false otherwise
     */
    public boolean isShowGrid() {

        return showGrid;
    }

    /**
     * Sets whether to show the grid or not.
     *
     * @param showGrid true if we are showing a grid, false otherwise
     */
    public void setShowGrid(final boolean showGrid) {

        this.showGrid = showGrid;
        repaint();
    }

    /**
     * Gets the horizontal grid spacing.
     *
     * @return the horizontal grid spacing.
     */
    public int getXGrid() {

        return xGrid;
    }

    /**
     * Sets the horizontal grid spacing.
     *
     * @param xGrid the horizontal grid spacing.
     */
    public void setXGrid(int xGrid) {

        this.xGrid = xGrid;
        repaint();
    }

    /**
     * Gets the vertical grid spacing.
     *
     * @return the vertical grid spacing.
     */
    public int getYGrid() {

        return yGrid;
    }

    /**
     * Sets the vertical grid spacing.
     *
     * @param yGrid the vertical grid spacing.
     */
    public void setYGrid(int yGrid) {

        this.yGrid = yGrid;
        repaint();
    }

    /**
     * Gets the current minor grid color.
     *
     * @return the current minor grid color.
     */
    public Color getMinorGridColor() {

        return minorGridColor;
    }

    /**
     * Sets the current minor grid color.
     *
     * @param minorGridColor the current minor grid color.
     */
    public void setMinorGridColor(Color minorGridColor) {

        this.minorGridColor = minorGridColor;
        if (uniformGridColor) {
            this.majorGridColor = minorGridColor;
        } else {
            this.majorGridColor = BDEUtil.darkenRGB(minorGridColor);
        }
        repaint();
    }

    /**
     * Sets whether the minor and major grid colors are
     * the same.
     *
     * @param uniformGridColor true if the minor and major grid colors are
     *                         the same.
     */
    public void setUniformGridColor(boolean uniformGridColor) {

        this.uniformGridColor = uniformGridColor;
        // Reapplies the minor color so the major color is recomputed under the new setting.
        setMinorGridColor(minorGridColor);
    }

    /**
     * Gets whether the minor and major grid colors are
     * the same.
     *
     * @return true if the minor and major grid colors are
     *         the same.
     */
    public boolean isUniformGridColor() {

        return uniformGridColor;
    }

    /**
     * Gets the draft state.
     *
     * @return true if this view is painted in draft mode.
     *         false otherwise.
     */
    public boolean isDraft() {

        return draft;
    }

    /**
     * Sets the draft state.
     *
     * @param draft true if we want to paint this view in
     *              draft mode. false otherwise.
     */
    public void setDraft(final boolean draft) {

        this.draft = draft;
        repaint();
    }

    /**
     * Gets the background image's file name {@link String String}.
     *
     * @return the background image's file name {@link String String}.
     */
    public String getImageString() {

        return imageString;
    }

    /**
     * Sets the background image's file name {@link String String}.
     *
     * @param imageString the background image's file name {@link String String}.
     */
    public void setImageString(String imageString) {

        this.imageString = imageString;
        // The image is loaded as soon as the name is set; useImage alone decides whether it is
        // drawn.
        backgroundImage = ImageAssistant.fileNameToImage(imageString);
        repaint();
    }

    /**
     * Gets the use image flag.
     *
     * @return true if we are using an image for the background. false otherwise.
     */
    public boolean isUseImage() {

        return useImage;
    }

    /**
     * Sets the use image flag.
     *
     * @param useImage true if we are using an image for the background. false otherwise.
     */
    public void setUseImage(boolean useImage) {

        this.useImage = useImage;
        repaint();
    }

    public boolean isPaintCornerGrip() {

        return paintCornerGrip;
    }

    public void setPaintCornerGrip(boolean paintCornerGrip) {

        this.paintCornerGrip = paintCornerGrip;
    }

    /**
     * Gets the {@link DiagramController DiagramController}.
     *
     * @return the {@link DiagramController DiagramController}.
     */
    public DiagramController getController() {

        return diagramController;
    }

    /**
     * Adds a key action.
     *
     * @param keyCode        the key code.
     * @param modifiers     the modifiers.
     * @param action         the action.
     */
    public void addKeyAction(int keyCode, int modifiers, MJAbstractAction action) {

        diagramController.addKeyAction(keyCode, modifiers, action);
    }

    /**
     * Sets the size of the diagram viewer.
     */
    public void sizeDiagramViewCentering() {

        // Casts truncate. A 100-unit diagram at scale 0.333 gives 33 pixels, at 1.5 gives 150.
        viewDimension.width = (int) (diagram.getWidth() * scale);
        viewDimension.height = (int) (diagram.getHeight() * scale);

        setSize(viewDimension);
        setPreferredSize(viewDimension);
        revalidate();
        repaint();
    }

    /**
     * Repaints the given rectangle, or the whole view if it is null.
     *
     * @param rectangle the rectangle to be repainted.
     */
    public void repaintNeeded(Rectangle rectangle) {

        if (rectangle == null) {
            repaint();
        } else {
            // The rectangle is in diagram units; the repaint override scales it.
            repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }
    }

    public void elementAdded(DiagramElement diagramElement) {

    }

    /**
     * Implementation of {@link DiagramListener DiagramListener}
     * called after the size of a {@link Diagram Diagram} changes.
     */
    public void diagramSizeChanged() {

        viewDimension.width = (int) (diagram.getWidth() * scale);
        viewDimension.height = (int) (diagram.getHeight() * scale);

        // Unlike sizeDiagramViewCentering, only the preferred size changes; the actual size is
        // left to the layout.
        setPreferredSize(viewDimension);
        revalidate();
        repaint();
    }

    public void elementRemoved(DiagramElement diagramElement) {
    }

    public void statusChanged(String status) {

    }


    public void addScaleChangedListener(final ScaleChangedListener scaleChangedListener) {

        scaleChangedListeners.add(scaleChangedListener);
    }

    private void postScaleChanged() {

        SwingUtilities.invokeLater(new PostScaleChangedRunnable());
    }

    class PostScaleChangedRunnable implements Runnable {

        public void run() {

            Iterator i = scaleChangedListeners.iterator();
            while (i.hasNext()) {
                ((ScaleChangedListener) i.next()).scaleChanged(scale);
            }
        }
    }
}
