/*
 * Block that contains a nested diagram and draws a scaled-down preview of it beneath its title
 * bar. setSubDiagram builds a private view for the preview and registers the block as a listener,
 * so repaint requests from the nested diagram mark the cached preview image stale. paintContents
 * sizes the view to the content area, rescales it to fit, and either draws the cached image or
 * paints the view directly, depending on static flags shared by all instances. Double-clicking
 * opens a separate editable window on the same diagram, created once and reused.
 */
package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.components.DiagramScrollPane;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.controllers.BlockDispatchingDragHandler;
import com.mathworks.bde.controllers.SelectionBoxDragHandler;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.DiagramListener;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.mwswing.MJFrame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class SubmodelBlock extends ExpandContractBlock implements DiagramListener {


    public static boolean cacheImage = true;
    public static boolean paintWithOneColor = true;
    /**
     * Static, so these hold the colours last set on any instance, not necessarily this block's
     * own.
     */
    public static Color currentBackground = BACKGROUND;
    public static Color currentForeground = BAR;
    private static int width = 400;
    private static int height = 400;
    private static final int widthPad = 4;
    /**
     * Static and overwritten on every paint with the padding derived from the bar height;
     * scaleToFit reads it, so it uses the value from the most recent paint of any instance.
     */
    private static int heightPad = 22;
    /**
     * Cleared whenever size, colours or nested diagram content change; makeImage sets it again
     * after redrawing.
     */
    private boolean imageIsGood = false;
    private Image myImage = null;

    protected Diagram submodelDiagram = null;
    private DiagramView submodelDiagramView = null;
    private MJFrame submodelFrame = null;

    /**
     * Used by copy, which supplies the nested diagram and copies the remaining properties
     * afterwards.
     */
    public SubmodelBlock() {
        addPorts();
    }

    public SubmodelBlock(String name) {
        setBounds(20, 100, 50, 20);
        setName(name);
        setSizeToFitName();
        // This fixed size replaces the one just fitted to the name.
        setSize(98, 70);
        setShape(2);
        setBackground(BACKGROUND);
        setForeground(BAR);
        setTextColor(Color.white);
        setFont(FONT);
        setTextPosition(5);
        setOtherHeight(150);
        setSubDiagram(new Diagram());
        style.setMinimumWidth(80);
        addPorts();
    }

    private void addPorts() {
    }

    public void setSubDiagram(Diagram diagram) {
        submodelDiagram = diagram;
        submodelDiagramView = new DiagramView(submodelDiagram);
        submodelDiagramView.setBackground(getBackground());
        submodelDiagramView.setShowGrid(false);
        submodelDiagramView.setDraft(false);
        submodelDiagramView.setPaintCornerGrip(false);
        submodelDiagram.addDiagramListener(this);
    }

    public void setBackground(Color background) {
        currentBackground = background;

        imageIsGood = false;
        super.setBackground(background);
        if (submodelDiagramView != null) {
            submodelDiagramView.setBackground(background);
        }
    }

    public void setForeground(Color foreground) {
        currentForeground = foreground;
        imageIsGood = false;
        super.setForeground(foreground);
    }

    public DiagramElement copy() {
        // The nested diagram is copied, so the new block gets its own diagram, preview view and
        // listener registration instead of sharing this block's.
        SubmodelBlock newBlock = new SubmodelBlock();
        Diagram diagramCopy = submodelDiagram.copy();
        newBlock.setSubDiagram(diagramCopy);
        newBlock.setOtherHeight(getOtherHeight());
        copyProperties(newBlock);
        return newBlock;
    }

    public void paintBar(Graphics2D g2, int x, int y, int barWidth) {
        g2.fillRoundRect(x, y, bounds.width - 2 * x, barWidth, 7, 7);
    }

    public void paintContents(Graphics2D g2) {

        if (submodelDiagramView != null) {
            // Content starts 6 pixels below the bar; heightPad has to be updated before
            // scaleToFitDiagram so the scale reflects this bar height.
            int contentTop = getHeightOfBar(g2) + 6;
            heightPad = contentTop + 4;
            // Works out to getWidth() - 4, the same inset as widthPad.
            int vw = getWidth() - 2 * (widthPad / 2);
            int vh = getHeight() - heightPad;
            submodelDiagramView.setBounds(2, contentTop, vw, vh);
            //scale then make
            scaleToFitDiagram();
            if (cacheImage) {
                if (!imageIsGood)
                    makeImage(g2, vw, vh);
                g2.drawImage(myImage, 2, contentTop, null);
            } else {
                g2.translate(2, contentTop);
                paintDiagramView(g2);
                g2.translate(-2, -contentTop);
            }
        }
    }

    public void makeImage(Graphics2D g2, int vw, int vh) {
        // The image is reallocated only when the content size changes; otherwise it is reused and
        // cleared with the background colour before the view is repainted into it.
        if (myImage == null || (vw != myImage.getWidth(null)) || (vh != myImage.getHeight(null))) {
            //update image to fit content area
            myImage = new BufferedImage(vw, vh, BufferedImage.TYPE_3BYTE_BGR);
        }
        Graphics2D iG = (Graphics2D) myImage.getGraphics();
        iG.setClip(0, 0, vw, vh);
        iG.setColor(getBackground());
        iG.fillRect(0, 0, vw, vh);
        paintDiagramView(iG);
        imageIsGood = true;
    }

    private void paintDiagramView(Graphics2D g2) {
        Graphics2D viewG = g2;
        // In one-colour mode the view is painted through a wrapping Graphics2D instead of the
        // given one.
        if (isPaintWithOneColor()) {
            viewG = new SubModelOverviewGraphics(g2);
        }
        submodelDiagramView.paintComponent(viewG);
    }

    private void scaleToFitDiagram() {
        Diagram d = submodelDiagramView.getDiagram();
        int dx = 0;
        int dy = 0;
        int dw = d.getWidth();
        int dh = d.getHeight();
        scaleToFit(dx, dy, dw, dh);
    }

    private void scaleToFit(int dx, int dy, int dw, int dh) {
        int w = dx + dw;
        int h = dy + dh;
        // Takes the smaller ratio so the whole diagram fits in both directions: a 98x70 block with
        // heightPad 30 and a 400x300 diagram gives 94/400 = 0.235 and 40/300 ≈ 0.133, so the scale
        // is about 0.133.
        double scaleX = (getWidth() - widthPad) / ((double) w);
        double scaleY = (getHeight() - heightPad) / ((double) h);
        double scale;
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
        submodelDiagramView.setScale(scale);
    }

    public void doubleClick(JFrame frame, MouseEvent me) {
        // The frame is built once, titled with the name at that moment, and hidden rather than
        // disposed on close, so later double-clicks show the same frame. Its view displays the
        // same diagram object as the preview, with a grid and drag handlers for editing.
        if (submodelFrame == null) {
            submodelFrame = new MJFrame(getName());
            submodelFrame.setDefaultCloseOperation(MJFrame.HIDE_ON_CLOSE);
            submodelFrame.setBounds(100, 100, width, height);
            DiagramView dv = new DiagramView(submodelDiagram);
            dv.setBackgroundDragHandler(new SelectionBoxDragHandler());
            dv.setElementDragHandler(new BlockDispatchingDragHandler());
            dv.setBackground(Color.white);
            dv.setShowGrid(true);
            dv.setDraft(false);
            DiagramScrollPane dsp = new DiagramScrollPane(dv);
            submodelFrame.getContentPane().add(dsp);

        }
        submodelFrame.setVisible(true);
        submodelFrame.toFront();
    }

    public static boolean isCacheImage() {
        return cacheImage;
    }

    public static void setCacheImage(boolean cacheImage) {
        SubmodelBlock.cacheImage = cacheImage;
    }

    public static boolean isPaintWithOneColor() {
        return paintWithOneColor;
    }

    /**
     * Instance method, but it sets the static flag for every SubmodelBlock.
     */
    public void setPaintWithOneColor(boolean paintWithOneColor) {
        SubmodelBlock.paintWithOneColor = paintWithOneColor;
    }

    public void setSize(int w, int h) {
        imageIsGood = false;
        super.setSize(w, h);
    }

    /**
     * Listener callback from the nested diagram; it invalidates the cached image so the next paint
     * redraws the preview.
     */
    public void repaintNeeded(Rectangle r) {
        imageIsGood = false;
        repaint();
    }

    public void elementAdded(DiagramElement diagramElement) {
    }

    public void elementRemoved(DiagramElement diagramElement) {
    }

    public void statusChanged(String string) {
    }

    public void diagramSizeChanged() {
    }
}
