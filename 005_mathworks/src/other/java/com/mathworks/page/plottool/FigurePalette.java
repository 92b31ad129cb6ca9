/*
 * Builds a scrollable, vertically stacked palette of collapsible pages, each headed by an arrow
 * checkbox that expands or collapses its content. The constructor adds three pages (axes,
 * variables, annotations). setFigure stores a figure handle and, once MATLAB is ready, fetches the
 * figure's selection manager, hands the figure and manager to every page, and registers a listener
 * that cleans the pages up when the figure is destroyed. It then shows or hides the first two
 * pages on the Swing event thread, depending on the figure's HandleVisibility. Each page's
 * content, title and arrow sit at the same index in three parallel vectors.
 */
package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTTitleBar;
import com.mathworks.page.plottool.figurepalette.AbstractPalettePage;
import com.mathworks.page.plottool.figurepalette.FigurePaletteResources;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

/**
 * Palette panel for a figure, holding collapsible pages.
 */
public class FigurePalette extends MJPanel {
    /**
     * Holds one outer panel per page, stacked top to bottom in the order addPage was called.
     */
    protected MJPanel fInnerPanel;
    protected MJScrollPane fSp;
    protected DTTitleBar fTitleBar;
    /**
     * Read by getFigureHandleVisibility; it stays null until setFigure is called.
     */
    private Object fFigure; // handle of the attached figure

    /**
     * fPages, fPageTitles and fPageArrows are appended together in addPage, so an index names the
     * same page in all three; the destroy listener clears and nulls all three.
     */
    private Vector fPages = new Vector();
    private Vector fPageTitles = new Vector();
    private Vector fPageArrows = new Vector();
    /**
     * Assigned only when the selection manager reports a non-null figure handle, and disposed in
     * finalize.
     */
    private com.mathworks.jmi.bean.UDDListener fCloseListener;  // to listen for the figure being destroyed

    /**
     * Construct a new FigurePalette with a given figure and selection manager
     */
    public FigurePalette(Object fig, SelectionManager sel) {
        // The pages must exist before setFigure runs, because it passes the figure objects to
        // every page already added.
        constructorHelper();
        setFigure(fig);
    }

    /**
     * Construct a new, blank, FigurePalette
     */
    public FigurePalette() {
        constructorHelper();
    }

    private void constructorHelper() {
        setName("FigurePalette");
        fInnerPanel = new MJPanel();
        fInnerPanel.setLayout(new BoxLayout(fInnerPanel, BoxLayout.PAGE_AXIS));

        MJPanel bgPanel = new MJPanel(new BorderLayout());
        // Placing the stack at NORTH keeps pages at their preferred heights at the top, and the
        // list-coloured background fills the space below.
        bgPanel.add(fInnerPanel, BorderLayout.NORTH);
        bgPanel.setBackground(javax.swing.UIManager.getColor("List.background"));
        fSp = new MJScrollPane(bgPanel);
        // Width is fixed by getPreferredSize, so only vertical scrolling is offered.
        fSp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fSp.getVerticalScrollBar().setUnitIncrement(10);

        setLayout(new BorderLayout());
        add(fSp, BorderLayout.CENTER);

        setBorder(BorderFactory.createEtchedBorder());
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // Page indices follow this order: 0 axes, 1 variables, 2 annotations; setFigure's showPage
        // and hidePage calls on 0 and 1 rely on it.
        addPage(FigurePaletteResources.getBundle().getString("axes.title"),
            new com.mathworks.page.plottool.figurepalette.AxesPalettePage());
        addPage(FigurePaletteResources.getBundle().getString("variables.title"),
            new com.mathworks.page.plottool.figurepalette.VarsPalettePage());
        addPage(FigurePaletteResources.getBundle().getString("annotations.title"),
            new com.mathworks.page.plottool.figurepalette.ScribePalettePage());

        // Selecting each arrow makes its content visible and sets the down icon, so every page
        // starts expanded.
        openPage(0);
        openPage(1);
        openPage(2);
        revalidate();
    }

    /**
     * Attach this palette to the given figure.
     */
    public void setFigure(final Object fig)
    {
        // Stored before the asynchronous work so that getFigureHandleVisibility can read it from
        // the MATLAB callback.
        fFigure = fig;

        // Without MATLAB, the pages never receive figure objects and no destroy listener is made,
        // but the title bar is still added.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(
                new Runnable() {
                    public void run() {
                        SelectionManager sel = null;
                        try {
                            // The cast stays inside the try, so a result of the wrong type is sent
                            // to the error handler and the callback returns early.
                            Object o = Matlab.mtFeval("getplottool", new Object[]{fig, "selectionmanager"}, 1);
                            if (o != null) {
                                sel = (SelectionManager) o;
                            }
                        } catch (Exception e) {
                            ErrorHandler.showJavaException("getplottool", e);
                            return;
                        }

                        // With no selection manager, pages get no figure objects and their
                        // visibility is left unchanged.
                        if (sel == null)
                            return;
                        Object fh = sel.getFigureHandle();
                        if (fh != null)
                            // make sure the listener here is properly destroyed when we close or clf
                            fCloseListener = new UDDFigureBeingDestroyedListener((com.mathworks.jmi.bean.UDDObject) fh);
                        for (int i = 0; i < fPages.size(); i++)
                            ((AbstractPalettePage) fPages.get(i)).setFigureObjects(fig, sel);

                        // getFigureHandleVisibility only queries MATLAB on the MATLAB thread, so
                        // it runs here; the result reaches the Swing runnable as a final local.
                        final boolean isFigureHandleVisible = getFigureHandleVisibility();
                        // Only pages 0 and 1 are toggled; the annotations page keeps its state.
                        javax.swing.SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    if (isFigureHandleVisible) {
                                        showPage(0);
                                        showPage(1);
                                    } else {
                                        hidePage(0);
                                        hidePage(1);
                                    }
                                }
                            });
                    }
                });
        }

        // The title bar exists only after setFigure, so the blank constructor yields a palette
        // without one.
        fTitleBar = new DTTitleBar();
        fTitleBar.setTitle(FigurePaletteResources.getBundle().getString("title"));
        add(fTitleBar, BorderLayout.NORTH);
        fTitleBar.setActive(true);
        // Closing runs figurepalette(fig, 'off') in MATLAB with no outputs, and any exception it
        // raises is ignored.
        fTitleBar.setCloseListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    Matlab.whenMatlabReady(new Runnable() {
                        public void run() {
                            try {
                                Matlab.mtFeval("figurepalette", new Object[]{fig, "off"}, 0);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
    }

    /**
     *    return a boolean indicating whether the figure handle is visible or not.
     */
    public boolean getFigureHandleVisibility() {
        // Starts at true and becomes false only when MATLAB returns something other than "on", for
        // example "off" or null; an error, or a call from a thread other than MATLAB's, gives
        // true.
        boolean ans = true;
        assert NativeMatlab.nativeIsMatlabThread();
        // The assert is checked only when assertions are enabled; this test keeps off-thread calls
        // from querying MATLAB either way.
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                Object o = Matlab.mtFeval("get", new Object[]{fFigure, "HandleVisibility"}, 1);
                if (!"on".equals(o))
                    ans = false;
            } catch (Exception e) {
                return true;
            }
        }
        return ans;
    }


    public void setVisible(final boolean bFinal) {
        // Off the event thread the change is queued, so visibility may not yet have changed when
        // this returns; FigurePalette.super reaches the panel's own setVisible rather than this
        // override.
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            super.setVisible(bFinal);
        } else {
            javax.swing.SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        FigurePalette.super.setVisible(bFinal);
                    }
                });
        }
    }

    /**
     * Only the pages receive the enabled state; the panel's own enabled flag is never changed.
     */
    public void setEnabled(final boolean enabled) {
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            for (int i = 0; i < fPages.size(); ++i) {
                ((AbstractPalettePage) fPages.get(i)).setEnabled(enabled);
            }
        } else {
            javax.swing.SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        for (int i = 0; i < fPages.size(); ++i) {
                            ((AbstractPalettePage) fPages.get(i)).setEnabled(enabled);
                        }
                    }
                });
        }
    }

    /**
     * Add a new page to the bottom of this FigurePalette
     */
    public void addPage(String title, javax.swing.JComponent pageContent) {
        // The arrow holds the content so that toggling it can show or hide that content.
        PaletteArrowButton arrow = new PaletteArrowButton(pageContent, title);
        MJPanel innerPanel = new MJPanel(new BorderLayout());
        innerPanel.add(arrow, BorderLayout.CENTER);
        innerPanel.setBorder(BorderFactory.createEtchedBorder());
        MJPanel outerPanel = new MJPanel(new BorderLayout());
        outerPanel.add(innerPanel, BorderLayout.NORTH);
        // Header at NORTH and content at CENTER, so hiding the content leaves just the arrow row.
        outerPanel.add(pageContent, BorderLayout.CENTER);
        fInnerPanel.add(outerPanel);

        fPages.add(pageContent);
        fPageTitles.add(title);
        fPageArrows.add(arrow);
    }

    /**
     * Goes through the arrow's setSelected override; an index outside the added pages throws from
     * Vector.get.
     */
    public void openPage(int pageIndex) {
        PaletteArrowButton b = (PaletteArrowButton) fPageArrows.get(pageIndex);
        b.setSelected(true);
    }

    public void closePage(int pageIndex) {
        PaletteArrowButton b = (PaletteArrowButton) fPageArrows.get(pageIndex);
        b.setSelected(false);
    }

    public void showPage(int pageIndex) {
        setPageVisible(pageIndex, true);
    }

    public void hidePage(int pageIndex) {
        setPageVisible(pageIndex, false);
    }

    /**
     * Hides or shows the whole page, arrow and content alike, independently of whether the page is
     * expanded.
     */
    protected void setPageVisible(int pageIndex, boolean value) {
        PaletteArrowButton arrow = (PaletteArrowButton) fPageArrows.get(pageIndex);
        arrow.setVisible(value);

        // The arrow's parent is the etched header panel built in addPage, so hiding it also
        // removes the border.
        java.awt.Container panelHack = arrow.getParent();
        panelHack.setVisible(value);

        JComponent c = (JComponent) fPages.get(pageIndex);
        c.setVisible(value);
    }

    protected ImageIcon makeImage(String imageName) {
        // The path resolves relative to the runtime class's package, under a resources folder
        // beside it.
        java.net.URL url = this.getClass().getResource("resources/" + imageName);
        return new ImageIcon(url);
    }


    /**
     * Keep a fixed width for this component: 180 while the scroll pane is shown, 6 otherwise
     */
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension size = super.getPreferredSize();
        // For example, a 400-pixel-wide natural size still reports 180 while the scroll pane is
        // visible, or 6 when it is hidden; the height is kept.
        size.width = (fSp.isVisible() ? 180 : 6);
        return size;
    }


    /**
     * Selection state means expanded: selected shows the page with a down arrow, unselected hides
     * it with a right arrow.
     */
    class PaletteArrowButton extends MJCheckBox {
        private javax.swing.JComponent pageToHide;
        private javax.swing.ImageIcon rightArrow;
        private javax.swing.ImageIcon downArrow;

        public PaletteArrowButton(javax.swing.JComponent pageToHide, String title) {
            super(title);
            this.pageToHide = pageToHide;
            rightArrow = makeImage("medium-right-arrow.gif");
            downArrow = makeImage("medium-down-arrow.gif");

            setFocusPainted(false);
            setBorderPainted(false);
            setIcon(rightArrow);
            setMargin(new java.awt.Insets(0, 0, 0, 0));

            setName(title);
            // arrowBtnLsnr is already set here, because field initializers run after super(title)
            // and before the rest of this constructor.
            addActionListener(arrowBtnLsnr);
        }

        /**
         * Programmatic calls from openPage and closePage and user clicks all pass through here, so
         * content visibility and the icon always follow the selection.
         */
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            pageToHide.revalidate();
            pageToHide.setVisible(selected);
            setIcon(selected ? downArrow : rightArrow);
        }

        protected java.awt.event.ActionListener arrowBtnLsnr = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                // The click has already toggled the model, so reapplying the current value only
                // runs the visibility and icon update in setSelected.
                setSelected(isSelected());
            }
        };
    }


    /**
     * to make sure the listener here is properly garbage collected. Needed when we close or clf
     */
    class UDDFigureBeingDestroyedListener extends com.mathworks.jmi.bean.UDDListener {
        UDDFigureBeingDestroyedListener(com.mathworks.jmi.bean.UDDObject fh) {
            // Listens on the figure handle for its ObjectBeingDestroyed event.
            super(fh, fh, "ObjectBeingDestroyed", true);
        }

        /**
         * Each page is cleaned up, then the lists are cleared and nulled; after that, no method
         * that reads the page lists may be called.
         */
        public void execute(com.mathworks.jmi.bean.UDDObject uddO, com.mathworks.jmi.bean.UDDObject ev) {
            // Request pages to cleanup
            int i;
            for (i = 0; i < fPages.size(); i++) {
                ((AbstractPalettePage) fPages.get(i)).cleanup();
                Object supplyGC = null;
            }
            fPages.clear();
            fPages = null;
            fPageTitles.clear();
            fPageTitles = null;
            fPageArrows.clear();
            fPageArrows = null;
        }
    }


    /**
     * Completely finalize this FigurePalette.
     */
    protected void finalize() throws Throwable {
        // A listener exists only if setFigure obtained a figure handle.
        if (fCloseListener != null) fCloseListener.dispose();
    }

    static Class fpClass;

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so callers need no try
     * block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
