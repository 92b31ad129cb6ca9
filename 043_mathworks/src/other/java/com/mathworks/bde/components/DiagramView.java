package com.mathworks.bde.components;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.controllers.DiagramController;
import com.mathworks.bde.controllers.DragSet;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.DiagramListener;
import com.mathworks.bde.diagram.DiagramPersistenceDelegate;
import com.mathworks.bde.diagram.ListenerManager;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.ImageAssistant;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
* A DiagramView represents a Diagram for display in a container.
*/
public class DiagramView extends MJPanel implements DiagramListener {
    /**
     * Read once per view at construction, so later changes affect only views built afterwards.
     */
    public static Color GRAY_FILLIN = Color.gray;

    private Color centerColor = new Color(255, 255, 255, 255);

    /**
     * Same white as centerColor with alpha 10 of 255, used as the halo's outer color.
     */
    private Color edgeColor = new Color(255, 255, 255, 10);

    // background fillin color
    private Color backgroundFillInColor = GRAY_FILLIN;

    // diagram controller
    private DiagramController diagramController;

    // the diagram
    protected Diagram diagram = null;

    private BDEAppContext appContext = null;

    //the scroll pane containing the panel
    protected DiagramScrollPane scrollPane = null;

    // rectangle for temporary use to store bounds
    protected Rectangle r = new Rectangle();

    //rectangle to keep the clip bound
    private Rectangle clipRectangle = new Rectangle();

    //dimension used for resizing the view
    private Dimension viewDimension = new Dimension();

    // the current scale factor
    protected double scale = 1.0;

    // offset for panning
    private int xOffset = 0;

    private int yOffset = 0;

    //preferences
    // grids size
    private int xGrid = 14;

    private int yGrid = 14;

    //show grids, default false
    private boolean showGrid = false;

    // grids color
    private Color minorGridColor = new Color(229, 229, 229);

    // thicker grid line color
    private Color majorGridColor = minorGridColor.darker();

    // major and minor grid line color same?
    private boolean uniformGridColor = false;

    // draw a thicker grid line every gridInterval grid lines
    private int gridInterval = 8;

    // grids bounds
    private Rectangle gridBounds = new Rectangle();

    //corner grip color
    private Color cornerGripColor = new Color(212, 208, 200);

    // whether or not to paint the corner grip
    private boolean paintCornerGrip = true;

    //whether to enable copy on right click drag or not
    private boolean copyOnRightClickDrag = true;

    private boolean dragSource = true;

    // =======================================================
    // fields associated with double buffering for selection dragging
    private Image background;

    private Image foreground;

    // the region that got cleaned up
    private Rectangle cleanRegion = null;

    // the background graphics
    private Graphics2D graphicsToBackground;

    // the dragset we are reacting to
    private Collection<DiagramElement> draggedElements;

    // the x and y coordinates of the translation
    private int x, y;

    // the x and y coordinates of the drop point from the cursor
    private int dx, dy;

    // the lines we must paint when we are moving blocks
    private Vector<DiagramElement> linesToPaint = new Vector<>();

    //================================================================

    //============================================
    //BACKGROUND IMAGE SUPPORT
    //image as string
    private String imageString = "";

    //whether to use the image as the background of the diagram
    private boolean useImage = false;

    //the background image
    private Image backgroundImage = null;
    //============================================

    //whether we should draw using images
    private boolean paintUsingImagesFlag = false;

    //track the scale listeners
    private ListenerManager<ScaleChangedListener> scaleChangedListeners = new ListenerManager<>();

    /**
    * Creates a panel to display an empty diagram.
    */
    public DiagramView() {
        this(new Diagram());
    }

    // ===============================================
    /**
    * Constructs a panel to hold a diagram.
    */
    public DiagramView(Diagram _diagram) {
        // create the diagram
        setDiagram(_diagram);

        // Null layout: any child components keep the bounds they are given.
        setLayout(null);

        // create the controller
        diagramController = new DiagramController(this);

        // Re-applied so the major color is derived by darkenRGB, replacing the darker() value set
        // at field initialization.
        setMinorGridColor(minorGridColor);
        setBackground(UIManager.getColor("window"));
    }

    //configures an existing diagramview with the information from another diagramview
    public void configure(DiagramView dcurrent) {
        // setImageString loads the image, and setUseImage only switches it on. Scale is applied
        // last, and it resizes the view to the copied settings.
        setBackground(dcurrent.getBackground());
        setMinorGridColor(dcurrent.getMinorGridColor());
        setImageString(dcurrent.getImageString());
        setUseImage(dcurrent.isUseImage());
        setShowGrid(dcurrent.isShowGrid());
        setXGrid(dcurrent.getXGrid());
        setYGrid(dcurrent.getYGrid());
        setScale(dcurrent.getScale());
    }

    public void setScrollPane(DiagramScrollPane _scrollPane) {
        scrollPane = _scrollPane;
    }

    public boolean willAcceptDropFromDifferentView() {
        return true;
    }

    /**
     * After this the controller is null, so the view must not be painted or given key actions
     * again.
     */
    public void cleanup() {
        background = null;
        foreground = null;
        graphicsToBackground = null;
        scrollPane = null;
        diagramController.cleanup();
        diagramController = null;
        linesToPaint.clear();
    }

    public Color getBackgroundFillInColor() {
        return backgroundFillInColor;
    }

    // sets the canvas color
    public void setBackgroundFillInColor(Color _backgroundFillInColor) {
        backgroundFillInColor = _backgroundFillInColor;
    }

    /************************************************************************
    * @param gin
    ***********************************************************************/
    public void paintComponent(Graphics gin) {
        setPaintingRenderingMode(gin);
        Graphics g = gin;

        // The whole component is filled first, so area outside the diagram shows the fill-in
        // color.
        g.setColor(backgroundFillInColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        localPaint((Graphics2D) gin);
    }

    //override the print method and not use paintUsingImages method
    public void print(Graphics g) {
        setPrintingRenderingMode(g);
        // The grip is hidden for printing and its previous setting restored, and printing always
        // takes the direct path without the drag buffers.
        boolean originalCornerGripFlag = isPaintCornerGrip();
        //set the paintcornergrip to false during printing to prevent GRIP from show up in the printing
        setPaintCornerGrip(false);
        paintWithoutUsingImages(g);
        setPaintCornerGrip(originalCornerGripFlag);
    }

    private void localPaint(Graphics2D g) {
        if (paintUsingImagesFlag == true) {
            paintUsingImages(g);
        } else {
            paintWithoutUsingImages(g);
        }
    }

    // =============================================
    // diagramingview scrolling stuff with double buffering
    private void paintUsingImages(Graphics2D g) {
        paintBackground(graphicsToBackground, g.getClip());

        int vx = 0;
        int vy = 0;

        if (this.scrollPane != null) {
            Rectangle r = scrollPane.getViewRectangle();
            vx = r.x;
            vy = r.y;
        }

        // The background buffer covers only the visible view rectangle and is drawn at its corner.
        int ppx = vx + this.xOffset;
        int ppy = vy + this.yOffset;
        g.drawImage(background, ppx, ppy, null);

        // take the lines and paint them
        g.scale(getScale(), getScale());
        g.translate(xOffset, yOffset);

        // These lines paint in diagram units under the same scale and offset as normal painting,
        // and that transform is undone right after.
        for (int i = 0; i < linesToPaint.size(); i++) {
            DiagramElement temp = linesToPaint.elementAt(i);
            temp.paint(g, null);
        }

        g.translate(-xOffset, -yOffset);
        g.scale(1.0/getScale(), 1.0/getScale());

        if (foreground != null) {
            // Keeps the grabbed point under the cursor. With dx 10, x 210, scale 2 and offset 0,
            // the image goes to 400, which is the scaled position of the box corner.
            g.drawImage(foreground, (int)(getScale()*(x - dx + xOffset)), (int)(getScale()*(y - dy +
                    yOffset)), null);
        }
    }

    /***********************************************************************
    This function sets up the fact that we want or do not want to paint usingimages
    * @param b
    * @param set
    * @param p
    ***********************************************************************/
    public void setPaintUsingImages(boolean b, DragSet set, Point p) {
        // When b is true, set must be non-null. p is the cursor in diagram units and anchors the
        // foreground image.
        paintUsingImagesFlag = b;

        if (paintUsingImagesFlag == true) {
            //for painting with double buffering
            draggedElements = set.getDraggedBlocks();

            graphicsToBackground = setupBackground();

            // With no dragged blocks no foreground image is built, and the paint skips it.
            if (draggedElements.size() > 0) {
                paintForeground(setupForeground(p));
            } else {
                this.foreground = null;
            }

            findLinesToPaint();
            // A null clean region makes the next paint fill the whole clip into the background
            // buffer.
            this.cleanRegion = null;
        } else {
            linesToPaint.clear();
        }
    }

    //=========================================
    private Graphics2D setupForeground(Point p) {
        Rectangle boundingBox = DiagramElement.getElementsBounds(this.draggedElements);
        int width = (int)(boundingBox.width*getScale());
        int height = (int)(boundingBox.height*getScale());
        int xOffset = 0;
        int yOffset = 0;

        // Cursor offset from the dragged group's corner in diagram units. A box at (100, 50)
        // grabbed at (110, 60) gives dx = dy = 10.
        this.dx = (int) p.getX()-boundingBox.x;
        this.dy = (int) p.getY()-boundingBox.y;

        if ((width > 0) && (height > 0)) {
            this.foreground = null;
            this.foreground = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }


        Graphics2D g2 = (Graphics2D) this.foreground.getGraphics();

        g2.setClip(0, 0, width, height);

		// The halo behind the dragged elements is 120 wedges of 3 degrees each, 360 in all; num
		// times speed must stay 360 or the oval gets a gap or an overlap.
		int speed = 3;
		int num = 120; // should divide 360 degrees
		double xc = width / 2.0;
		double yc = height / 2.0;
		double ang;
	
		// Now, gradient
		for (int i = 0; i < num; i++) {
			// Map to 360 degrees
			ang = i * speed;
			// Wedge i's rim point sits at 3i degrees. With y pointing down, cos and sin run
			// clockwise, the same way as the negated fillArc angles below.
			ang = ang * 2 * Math.PI / 360.0;
			int x = (int) Math.round(xc + width / 2.0 * Math.cos(ang));
			int y = (int) Math.round(yc + height / 2.0 * Math.sin(ang));
	
			Color[] color = { edgeColor, centerColor };
	
			// Each wedge fades from the nearly transparent edgeColor at the rim to opaque
			// centerColor at the middle.
			g2.setPaint(new GradientPaint(x, y, color[0], width / 2, height / 2, color[1]));
			// speed / 2 is integer division, so it is 1. Wedge i spans from 3i-1 to 3i+2 degrees
			// clockwise, which contains its rim point at 3i.
			g2.fillArc(xOffset, yOffset, width, height, -(i * speed - speed / 2), -speed);
		}
	
		// Scale and translation are set only after the halo, so the halo is drawn in image pixels.
		// The elements then paint in diagram units relative to the bounding box corner.
		setPaintingRenderingMode(g2);
		g2.scale(getScale(), getScale());
        //translate it
        g2.translate(-boundingBox.x, -boundingBox.y);

        return g2;
    }

    private void paintForeground(Graphics2D g2) {
        for (DiagramElement element : this.draggedElements) {
            element.paint(g2, null);
        }
    }

    private Graphics2D setupBackground() {
        int vx = 0;
        int vy = 0;
        int width = getWidth();
        int height = getHeight();

        if (this.scrollPane != null) {
            Rectangle r = scrollPane.getViewRectangle();
            vx = r.x;
            vy = r.y;

            width = r.width;
            height = r.height;
        }


        // The buffer's graphics are translated so diagram painting lands at the buffer origin for
        // the visible corner.
        int ppx = vx + this.xOffset;
        int ppy = vy + this.yOffset;

        // The buffer is reused while the visible size is unchanged. It is refilled with the
        // fill-in color on every setup, so old frames never show through.
        if ((background == null) ||
            (background.getHeight(null) != height) ||
            (background.getWidth(null) != width)) {
            this.background = null;
            this.background = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
        }

        Graphics2D g2 = (Graphics2D) this.background.getGraphics();

        g2.setClip(0, 0, width, height);

        g2.setColor(this.backgroundFillInColor);
        g2.fillRect(0, 0, width, height);

        setPaintingRenderingMode(g2);

        //translate it
        g2.translate(-ppx, -ppy);

        return g2;
    }

    /**
     * Grows the clean region incrementally, repainting only the strips of the new clip that are
     * not yet clean. With clean (0,0,100,100) and clip (50,0,100,100), only the strip from x 100
     * to 150 is painted, and the clean region becomes (0,0,150,100).
     */
    private void paintBackground(Graphics2D g2, Shape s) {
        Rectangle r = s.getBounds();

        if (this.cleanRegion == null) {
            this.cleanRegion = r;

            g2.setClip(cleanRegion);
            backgroundPaintHelper(g2);
        } else if (this.cleanRegion.contains(r) == false) {
            // Each strip spans the full union height or width, so corners outside both rectangles
            // are painted too.
            Rectangle union = r.union(this.cleanRegion);

            if (r.x < this.cleanRegion.x) {
                g2.setClip(union.x, union.y, this.cleanRegion.x - r.x, union.height);
                backgroundPaintHelper(g2);
            }

            int bxp = r.x + r.width;
            int cxrp = this.cleanRegion.x + this.cleanRegion.width;
            int uxp = union.x + union.width;

            if (bxp > cxrp) {
                g2.setClip(cxrp, union.y, uxp - cxrp, union.height);
                backgroundPaintHelper(g2);
            }

            if (r.y < this.cleanRegion.y) {
                g2.setClip(union.x, union.y, union.width, this.cleanRegion.y - r.y);
                backgroundPaintHelper(g2);
            }

            int byp = r.y + r.height;
            int cyrp = this.cleanRegion.y + this.cleanRegion.height;
            int uyp = union.y + union.height;

            if (byp > cyrp) {
                g2.setClip(union.x, cyrp, union.width, uyp - cyrp);
                backgroundPaintHelper(g2);
            }

            this.cleanRegion = union;
        }
    }

    private void backgroundPaintHelper(Graphics2D g2) {
        Iterator iterator = this.draggedElements.iterator();

        //remember the original visibility of the elements in the foreground image
        boolean[] vis = new boolean[this.draggedElements.size()];

        int index = 0;

        while (iterator.hasNext()) {
            DiagramElement element = (DiagramElement) iterator.next();
            vis[index++] = element.isVisible();

            //turn of visibility of elements in the collectio
            element.setVisible(false);
        }

        paintWithoutUsingImages(g2);

        //turn back on the visibility afterwards, careful not to turn on the visibility
        // of the lines in the collection
        index = 0;

        // Indexes into vis by iteration order, so draggedElements must iterate in the same order
        // as in the loop above. Every non-Block element here is cast to Line, so the set may hold
        // only Blocks and Lines. Lines get their visibility recomputed rather than restored.
        for (DiagramElement element : this.draggedElements) {
            if (element instanceof Block) {
                element.setVisible(vis[index++]);
            } else {
                ((Line)element).decideVisibility();
                index++;
            }
        }
    }

    /**
     * Lines attached to a dragged block but not dragged themselves change shape while the block
     * moves. They are painted live each frame instead of being frozen in either image.
     */
    private void findLinesToPaint() {
        this.linesToPaint.clear();

        for (DiagramElement temp : this.draggedElements) {
            if (temp instanceof Block) {
                for (DiagramElement lineCandidate : ((Block)temp).getLines()) {
                    if (!this.draggedElements.contains(lineCandidate)) {
                        this.linesToPaint.addElement(lineCandidate);
                    }
                }
            }
        }
    }

    /**************************************************************************
    Functions used by the diagramcontroller to facilitate bitblit updating of
    * the current foreground image
    * @param xx The x offset of the dragged image
    **************************************************************************/
    public void setX(int xx) {
        this.x = xx;
    }

    public void setY(int yy) {
        this.y = yy;
    }


    /**
    * Paints this diagram view in the given Graphics.
    */
    private void paintWithoutUsingImages(Graphics g) {
        // Scale comes before translate, so the offset is in diagram units and is multiplied by
        // scale on screen. The restore at the end undoes the two steps in reverse order.
        Graphics2D g2 = (Graphics2D) g;

        // take care of scale
        g2.scale(scale, scale);

        // take care of offset
        g2.translate(xOffset, yOffset);

        // draw background
        if ((backgroundImage != null) && useImage) {
            g2.drawImage(backgroundImage, 0, 0, diagram.getWidth(),
                diagram.getHeight(), this);
        } else {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, diagram.getWidth(), diagram.getHeight());
        }

        // The clip is read after the transform, so it is in diagram units and matches element
        // bounds.
        Shape clip = g2.getClip();

        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
            System.out.println("Create clip");
        }

        // take care of grid
        paintGrid(g2);
        paintCornerGrip(g2);

        // paint elements
        paintElements(g2, clip);

        // paint management items
        g2.setClip(clip);
        // The clip was reset just above because element painting may change it, and the controller
        // draws within the original clip.
        diagramController.paint(g2);

        // restore transformations of G
        g2.translate(-xOffset, -yOffset);
        g2.scale(1.0/scale, 1.0/scale);
    }

    /**
    * Paints all the elements of the diagram.
    */
    protected void paintElements(Graphics2D g, Shape clip) {
        // paint elements in their order of layers from bottom to top
        List elements = (List) diagram.getElements();
        // Walks the list from the end, so the element at index 0 is painted last and shows on top.
        ListIterator li = elements.listIterator(elements.size());
        DiagramElement e;
        while (li.hasPrevious()) {
            e = (DiagramElement) li.previous();
            // r is a shared scratch rectangle, overwritten for each element. Elements whose outer
            // bounds miss the clip are skipped.
            e.getOuterBounds(r);

            // decide whether to paint
            if (clip.intersects(r)) {
                e.paint(g, this);
            }
        }
    }

    private void setPrintingRenderingMode(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
            RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    }

    private void setPaintingRenderingMode(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    }

    //------------------------------------------------------
    public void repaint(int x, int y, int width, int height) {
        // Maps a rectangle in diagram units to a padded region in view pixels: one unit of margin
        // on every side before scaling and 2 extra pixels after, so anti-aliased edges and
        // truncation do not leave stale pixels. With scale 2 and no offset, (10, 10, 5, 5)
        // repaints (18, 18, 16, 16).
        super.repaint((int) ((x - 1 + xOffset) * scale),
            (int) ((y - 1 + yOffset) * scale),
            (((int) ((width + 2) * scale)) + 2), (((int) ((height + 2) * scale)) + 2));
    }

    /**
    * Draws the grid
    */
    private void paintGrid(Graphics2D g) {
        if (isShowGrid()) {
            // get the clip bounds
            g.getClipBounds(clipRectangle);

            int left = clipRectangle.x;
            int right = clipRectangle.x + clipRectangle.width;
            int top = clipRectangle.y;
            int bottom = clipRectangle.y + clipRectangle.height;
            gridBounds.x = left;
            gridBounds.y = right;
            gridBounds.width = top;
            gridBounds.height = bottom;
            // Grid lines stop one unit short of the diagram's right and bottom edges, even where
            // the clip extends beyond them.
            int activeW = Math.min(right, diagram.getWidth() - 1);
            int activeH = Math.min(bottom, diagram.getHeight() - 1);

            // grid row and column numbers
            int row = 0;
            int column = 0;

            // vertical lines
            if (xGrid * scale > 5) {
                // calculate the first grid vertical line
                int begin = (int) (xGrid * Math.ceil((double) left / xGrid));
                // Lines are drawn only when their spacing exceeds 5 screen pixels, so with xGrid
                // 14 the scale must exceed about 0.36. The first line is the first multiple of
                // xGrid at or past left; left 30 gives 42. Every gridInterval-th column uses the
                // major color, which is x = 0, 112, 224 with the defaults.
                for (int x = begin; x < activeW; x += xGrid) {
                    // calculate the column of this line
                    column = x / xGrid;
                    // draw a thicker line?
                    if ((column % gridInterval) == 0) {
                        g.setColor(majorGridColor);
                    } else {
                        g.setColor(minorGridColor);
                    }
                    // draw
                    g.drawLine(x, top, x, activeH);
                }
            }

            // horizontal lines
            if (yGrid * scale > 5) {
                // calculate the first grid horizontal line
                int begin = (int) (yGrid * Math.ceil((double) top / yGrid));
                // Same rule as the vertical lines, applied to rows from top.
                for (int y = begin; y < activeH; y += yGrid) {
                    // calculate the row of this line
                    row = y / yGrid;
                    // draw a thicker line?
                    if ((row % gridInterval) == 0) {
                        g.setColor(majorGridColor);
                    } else {
                        g.setColor(minorGridColor);
                    }
                    // draw
                    g.drawLine(left, y, activeW, y);
                }
            }
        }
    }

    /**
    * This function paints the corner grip in the current view
    * @param g
    */
    private void paintCornerGrip(Graphics2D g) {
        if (isPaintCornerGrip()) {
            // The grip's corner is 3 units in from the diagram's lower-right corner, and its
            // diagonals reach 11 units further in.
            int linestart = getDiagram().getWidth() - 3;
            int lineend = getDiagram().getHeight() - 3;
            // Antialiasing is switched off for the grip lines, and the caller's hint is put back
            // at the end.
            Object antialiasFlag = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

            g.setColor(cornerGripColor);
            g.drawLine(linestart, lineend, linestart, lineend);
            g.setColor(Color.gray);
            g.drawLine(linestart - 1, lineend, linestart, lineend - 1);
            g.drawLine(linestart - 2, lineend, linestart, lineend - 2);
            g.setColor(Color.white);
            g.drawLine(linestart - 3, lineend, linestart, lineend - 3);
            g.setColor(cornerGripColor);
            g.drawLine(linestart - 4, lineend, linestart, lineend - 4);
            g.setColor(Color.gray);
            g.drawLine(linestart - 5, lineend, linestart, lineend - 5);
            g.drawLine(linestart - 6, lineend, linestart, lineend - 6);
            g.setColor(Color.white);
            g.drawLine(linestart - 7, lineend, linestart, lineend - 7);
            g.setColor(cornerGripColor);
            g.drawLine(linestart - 8, lineend, linestart, lineend - 8);
            g.setColor(Color.gray);
            g.drawLine(linestart - 9, lineend, linestart, lineend - 9);
            g.drawLine(linestart - 10, lineend, linestart, lineend - 10);
            g.setColor(Color.white);
            g.drawLine(linestart - 11, lineend, linestart, lineend - 11);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasFlag);
        }
    }

    /**
    * This function checks to see if the cursor is the selection on the corner grip
    * @param p
    */
    public boolean isOnCornerGrip(Point p) {
        if (isPaintCornerGrip()) {
            // Both bounds are strict, so the hit area is the 13 units just inside the right and
            // bottom edges. For a 500-wide diagram that is x from 487 to 499. p is compared with
            // the unscaled diagram size.
            return ((p.x > diagram.getWidth() - 14) &&
            (p.y > diagram.getHeight() - 14)) &&
            ((p.x < diagram.getWidth()) &&
            (p.y < diagram.getHeight()));
        } else {
            return false;
        }
    }

    /**
    * Sub classes should override.
    */
    public void doPopup(Component c, Point p) {
    }

    /**
    * Sub classes should override.
    */
    public void doubleClick(MouseEvent evt) {
    }

    public BDEAppContext getAppContext() {
        return appContext;
    }

    public void setAppContext(BDEAppContext _appContext) {
        appContext = _appContext;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Image _backgroundImage) {
        backgroundImage = _backgroundImage;
        repaint();
    }

    /**
    * Setup a right-click -> drag to copy function in the view
    */
    public boolean isCopyOnRightClickDrag() {
        return copyOnRightClickDrag;
    }

    public void setCopyOnRightClickDrag(boolean _copyOnRightClickDrag) {
        copyOnRightClickDrag = _copyOnRightClickDrag;
    }

    public boolean isDragSource() {
        return dragSource;
    }

    public void setDragSource(boolean _dragSource) {
        dragSource = _dragSource;
    }

    public void setDiagramController(DiagramController dc) {
        // The old controller is detached before being replaced.
        if (diagramController != null) {
            diagramController.detach();
        }

        diagramController = dc;
    }

    // ===========================================
    /**
    * Set diagram
    */
    public final void setDiagram(final Diagram _diagram) {
        // Final because it runs from the constructor. The view registers as listener so size
        // changes reach diagramSizeChanged.
        if (diagram != null) {
            diagram.removeDiagramListener(this);
        }
        diagram = _diagram;
        diagram.addDiagramListener(this);
        sizeDiagramViewCentering();
        repaint();
    }

    /**
    * Return diagram
    */
    public Diagram getDiagram() {
        return diagram;
    }

    /**
    * Set drawing scale.
    * @exception IllegalArgumentException Argument can not be 0 or NaN.
    */
    public void setScale(double scale) {
        // Only 0 and NaN are rejected. Negative and infinite scales are accepted.
        if (scale == 0) {
            throw new IllegalArgumentException("Scale cannot be 0.");
        }

        if (Double.isNaN(scale)) {
            throw new IllegalArgumentException("Scale cannot be NaN.");
        }

        this.scale = scale;
        sizeDiagramViewCentering();
        postScaleChanged();
    }

    /**
    * Return current drawing scale.
    */
    public double getScale() {
        return scale;
    }

    /**
    * Return current X offset.
    */
    public int getXOffset() {
        return xOffset;
    }

    /**
    * Return current Y offset.
    */
    public int getYOffset() {
        return yOffset;
    }

    // ==========================================
    /**
    * Panning the diagram by changing the offset.
    * @param delx Amount of panning along X axis.
    * @param dely Amount of panning along Y axis.
    */
    public void pan(int delx, int dely) {
        setOffset(xOffset + delx, yOffset + dely);
    }

    /**
    * Set view offset, adjust the panel size.
    */
    private void setOffset(int x, int y) {
        int dx = 0;
        int dy = 0;
        // A negative offset is clamped to 0, and the overshoot goes to adjustSize, which grows the
        // panel and shifts the viewport instead. With xOffset 5, panning by -20 leaves xOffset 0
        // and dx 20.
        if (x < 0) {
            dx = xOffset - x;
            xOffset = 0;
        } else {
            xOffset = x;
        }
        if (y < 0) {
            dy = yOffset - y;
            yOffset = 0;
        } else {
            yOffset = y;
        }
        adjustSize(dx, dy);
        repaint();
    }

    /**
    * Adjust the size and position of the panel when offsets change.
    * @param dx Amount of offset changed along X axis.
    * @param dy Amount of offset changed along Y axis.
    */
    private void adjustSize(int dx, int dy) {
        // get the bounds of elements in the diagram
        Rectangle bounds = diagram.getElementsBounds();
        // Requires a scroll pane to have been set. The panel is sized to cover both the offset
        // elements and the current viewport.
        bounds.x += xOffset;
        bounds.y += yOffset;

        // get the bounds of the enclosing viewport
        Rectangle viewportBounds = scrollPane.getViewport().getViewRect();

        // the bounds after the panel is sized
        Rectangle union = bounds.union(viewportBounds);

        // the view point after the panel is sized
        Point viewPoint = new Point(viewportBounds.x + dx, viewportBounds.y
                + dy);

        setPreferredSize(new Dimension(union.width, union.height));
        scrollPane.getViewport().setViewPosition(viewPoint);
        revalidate();
        repaint();
    }

    /**
    * Is grid shown?
    */
    public boolean isShowGrid() {
        return showGrid;
    }

    /**
    * Set grid display state.
    */
    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        repaint();
    }

    /**
    * Return x grid size.
    */
    public int getXGrid() {
        return xGrid;
    }

    /**
    * Set x grid size.
    */
    public void setXGrid(int xGrid) {
        this.xGrid = xGrid;
        repaint();
    }

    /**
    * Return y grid size.
    */
    public int getYGrid() {
        return yGrid;
    }

    /**
    * Set y grid size.
    */
    public void setYGrid(int yGrid) {
        this.yGrid = yGrid;
        repaint();
    }

    /**
    * Return minor grid color.
    */
    public Color getMinorGridColor() {
        return minorGridColor;
    }

    /**
    * Set minor grid color.
    */
    public void setMinorGridColor(Color minorGridColor) {
        this.minorGridColor = minorGridColor;
        if (uniformGridColor) {
            this.majorGridColor = minorGridColor;
        } else {
            this.majorGridColor = darkenRGB(minorGridColor);
        }
        repaint();
    }

    /**
    * Set the canvas grid appearance to have a uniform color
    * @param flag
    */
    public void setUniformGridColor(boolean flag) {
        uniformGridColor = flag;
        // Re-applying the current minor color recomputes the major color under the new flag.
        setMinorGridColor(minorGridColor);
    }

    /**
    * Is grid color uniform throughout?
    */
    public boolean isUniformGridColor() {
        return uniformGridColor;
    }

    /**
    * Return image as string.
    */
    public String getImageString() {
        return imageString;
    }

    /**
    * Set image.
    */
    public void setImageString(String imageString) {
        this.imageString = imageString;
        backgroundImage = ImageAssistant.fileNameToImage(imageString);
        repaint();
    }

    /**
    * Return useImage
    */
    public boolean isUseImage() {
        return useImage;
    }

    /**
    * Set useImage
    */
    public void setUseImage(boolean useImage) {
        this.useImage = useImage;
        repaint();
    }

    /**
    * Is the corner grip showing?
    */
    public boolean isPaintCornerGrip() {
        return paintCornerGrip;
    }

    /**
    * Controls to show the corner grip
    * @param b
    */
    public void setPaintCornerGrip(boolean b) {
        paintCornerGrip = b;
    }

    /**
    * Return diagram controller.
    */
    public DiagramController getController() {
        return diagramController;
    }

    // =============================================
    // delegating to the diagram controller for method of exposing the diagram
    /**
    * Add an action on key pressing on the controller. This allows custom view
    * to define special key functions.
    */
    public void addKeyAction(final int code, final int modifier,
        final MJAbstractAction action) {
        diagramController.addKeyAction(code, modifier, action);
    }

    //=============================================
    // Utility functions
    /**
    * Calculate a darker color.
    */
    private Color darkenRGB(Color color) {
        return darkenRGB(color, .89);
    }

    /**
    * Calculate a darker color.
    */
    private Color darkenRGB(Color color, double percent) {
        float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // Lowers brightness only, keeping hue and saturation, and the result is opaque. The
        // default minor grid 229 gray becomes 204 gray at 0.89.
        int rgb = Color.HSBtoRGB(hsb[0], hsb[1], (float) (hsb[2] * percent));
        return new Color(rgb);
    }

    /**
    * Size the diagram view when the scale changes.
    */
    public void sizeDiagramViewCentering() {
        // Truncates to whole pixels, so a 500-unit-wide diagram is 750 wide at 1.5 and 165 wide at
        // 0.33.
        viewDimension.width = (int) (diagram.getWidth() * scale);
        viewDimension.height = (int) (diagram.getHeight() * scale);

        setSize(viewDimension);
        setPreferredSize(viewDimension);

        revalidate();
        repaint();
    }

    // =============================================
    // scroll pane control interface implementation
    /**
    * Repaint a region because of changes.
    */
    public void repaintNeeded(Rectangle modBounds) {
        // Null means the whole view is repainted.
        if (modBounds == null) {
            repaint();
        } else {
            repaint(modBounds.x, modBounds.y, modBounds.width,
                modBounds.height);
        }
    }

    //=============================================
    //// diagram listener implementation
    public void elementAdded(DiagramElement element) {
    }

    public void elementRemoved(DiagramElement element) {
    }

    /**
    * Diagram size changed, resize the canvas and view port.
    */
    public void diagramSizeChanged() {
        viewDimension.width = (int) (diagram.getWidth() * scale);
        viewDimension.height = (int) (diagram.getHeight() * scale);
        // Only the preferred size is set here, and revalidate lets the parent apply it.
        setPreferredSize(viewDimension);
        revalidate();

        repaint();
    }

    //=============================================
    // persistence
    /**
    * Saves this DiagramView to the given filename.
    */
    public void saveFile(final String _filename) {
        // A file that cannot be opened is only printed, and the caller is not told.
        try {
            XMLEncoder existEnc = createXMLEncoder(_filename);
            existEnc.writeObject(this);
            existEnc.close();
        } catch (FileNotFoundException fnfExc) {
            fnfExc.printStackTrace();
        }
    }

/**************************************************************************
* This sets up the persistence delegates for all of the objects
* @param _fileName
**************************************************************************/
    private XMLEncoder createXMLEncoder(final String _fileName)
        throws FileNotFoundException {
        XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(
                    new FileOutputStream(_fileName)));

        //here we esablish persistence delegates for any non-bean compliant classes
        encoder.setPersistenceDelegate(Diagram.class,
            new DiagramPersistenceDelegate());

        return encoder;
    }

    //---------------------------------------------------------------
    //presented to expose the scale change
    public void addScaleChangedListener(ScaleChangedListener s) {
        this.scaleChangedListeners.addListener(s);
    }

    public void removeScaleChangedListener(ScaleChangedListener s) {
        this.scaleChangedListeners.removeListener(s);
    }

    /**
     * notify the listeners that the scale has changed, post messages to the eventdispatch thread
     */
    private void postScaleChanged() {
        // Listeners run later on the event thread and read scale when they run. Several quick
        // changes may each report only the latest value.
        SwingUtilities.invokeLater(new PostScaleChangedRunnable());
    }

    class PostScaleChangedRunnable implements Runnable {
        public void run() {
            for (Iterator iterator = scaleChangedListeners.iterator(); iterator.hasNext();) {
                WeakReference s = (WeakReference) iterator.next();
                // Listeners are held weakly, and ones already collected are skipped.
                if (s.get() != null) {
                    ((ScaleChangedListener) s.get()).scaleChanged(scale);
                }
            }
        }
    }

    // Status messages for diagram
    public void statusChanged(String msg) {
    }
}
