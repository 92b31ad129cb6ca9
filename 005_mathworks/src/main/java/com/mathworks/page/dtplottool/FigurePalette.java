/*
 * Builds a scrollable column of collapsible pages, each headed by an arrow check box whose
 * selection shows or hides the page below it. addPage appends each page, its title and its button
 * at the same index in three parallel vectors, and openPage, closePage, showPage and hidePage
 * address pages by that index. When the figure changes, every page receives the new figure and
 * selection manager, and the first two pages are shown or hidden according to the figure handle
 * visibility. A null figure disables all pages.
 */
package com.mathworks.page.dtplottool;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.page.dtplottool.figurepalette.AbstractPalettePage;
import com.mathworks.page.dtplottool.figurepalette.AxesPalettePage;
import com.mathworks.page.dtplottool.figurepalette.FigurePaletteResources;
import com.mathworks.page.dtplottool.figurepalette.ScribePalettePage;
import com.mathworks.page.dtplottool.figurepalette.VarsPalettePage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class FigurePalette extends AbstractPlotTool {
    protected MJPanel fInnerPanel;
    protected MJScrollPane fSp;
    /**
     * Parallel lists kept in step: index i holds the page component, its title and its
     * PaletteArrowButton, and only addPage appends to them.
     */
    private Vector fPages = new Vector();
    private Vector fPageTitles = new Vector();
    private Vector fPageArrows = new Vector();
    
    /**
     * Header check box whose selected state decides whether its page is shown, with a down arrow
     * when expanded and a right arrow when collapsed.
     */
    class PaletteArrowButton extends MJCheckBox  {

        private ImageIcon rightArrow;
        private ImageIcon downArrow;
        private JComponent pageToHide;

        public PaletteArrowButton(JComponent pageToHide, String pageTitle) 
        {
            super(pageTitle);
            this.pageToHide = pageToHide;

            rightArrow = makeImage("medium-right-arrow.gif");
            downArrow = makeImage("medium-down-arrow.gif");

            setFocusPainted(false);
            setBorderPainted(false);
            this.setIcon(rightArrow);

            this.setMargin(new Insets(0, 0, 0, 0));

            this.setName(pageTitle);
            this.addActionListener(arrowBtnLsnr);
        }

        /**
         * Overridden so programmatic selection from openPage or closePage also toggles the page
         * and the icon, not only user clicks.
         */
        public void setSelected(boolean isSel)
        {
            super.setSelected(isSel);

            pageToHide.revalidate();
            pageToHide.setVisible(isSel);
            setIcon(isSel ? downArrow : rightArrow);
        }
    
        /**
         * A click has already flipped the selection, so passing the current state back through
         * setSelected applies the page visibility and icon change. This field is initialised after
         * super() but before the constructor body, so it is non-null when registered.
         */
        protected ActionListener arrowBtnLsnr = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    setSelected(isSelected());
                }
            };    
    }

    public FigurePalette() {
        setName("Figure Palette");
        setShortTitle("Figure Palette");

        fInnerPanel = new MJPanel();
        fInnerPanel.setLayout(new BoxLayout(fInnerPanel, BoxLayout.Y_AXIS));

        //magic panel ensures that everything packs to the top of the palette
        MJPanel magicPanel = new MJPanel(new BorderLayout());
        magicPanel.add(fInnerPanel, BorderLayout.NORTH);
        magicPanel.setBackground(UIManager.getColor("List.background"));

        //create scroll pane for palette
        fSp = new MJScrollPane(magicPanel);
        // Only vertical scrolling is allowed, moving 10 pixels per unit step.
        fSp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fSp.getVerticalScrollBar().setUnitIncrement(10);
        setLayout(new BorderLayout());
        add(fSp, BorderLayout.CENTER);

        setBorder(BorderFactory.createEtchedBorder());

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        //create all the palette pages
        addPage(FigurePaletteResources.getBundle().getString("axes.title"), 
                new AxesPalettePage());

        addPage(FigurePaletteResources.getBundle().getString("variables.title"), 
                new VarsPalettePage());


        addPage(FigurePaletteResources.getBundle().getString("annotations.title"), 
                new ScribePalettePage());

        //open by default
        openPage(0);
        openPage(1);
        openPage(2);

        // Pages stay disabled until respondToDifferentFigure supplies a figure.
        setEnabled(false);
    }

    protected void respondToNullFigure() {
        setEnabled(false);
    }

    protected void respondToDifferentFigure() {
        setEnabled(true);
        //Inform each page about new figure handle
        for (int i=0;i<fPages.size();i++) {
            //Figure has changed, update the palette pages
            ((AbstractPalettePage)fPages.get(i)).setFigureObjects(fFigure, fSelectionMgr);
        }

        // Read now into a final local so the deferred Runnable uses this call's value; only the
        // first two pages (axes and variables, by addPage order) follow it, and the annotations
        // page is untouched.
        final boolean isFigureHandleVisible = getFigureHandleVisibility();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (isFigureHandleVisible) {
                        showPage(0);
                        showPage(1);
                    }
                    else {
                        hidePage(0);
                        hidePage(1);
                    }
                }
            });
    }

    /**
     * Runs the page loop directly on the event dispatch thread and otherwise defers it with
     * invokeLater; super.setEnabled is never called, so only the pages change state.
     */
    public void setEnabled(final boolean enabled) {
        if (SwingUtilities.isEventDispatchThread()) {
            for (int i=0;i<fPages.size();i++) {
                ((AbstractPalettePage)fPages.get(i)).setEnabled(enabled);
            }
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (int i=0;i<fPages.size();i++) {
                            ((AbstractPalettePage)fPages.get(i)).setEnabled(enabled);
                        }
                    }
                });
        }
    }

    /**
     * Same thread routing as setEnabled; FigurePalette.super reaches the superclass method from
     * inside the anonymous Runnable.
     */
    public void setVisible(final boolean visible) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.setVisible(visible);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        FigurePalette.super.setVisible(visible);
                    }
                });
        }

    }

    /**
     * Stacks a holder containing an etched header with the arrow button above the page, below any
     * earlier pages, and records page, title and button at the next shared index.
     */
    public void addPage(String pageTitle, JComponent pageToDisplay)
    {
        // this object also serves as the toggle button to open/close the palette's pages
        PaletteArrowButton arrowButton = new PaletteArrowButton(pageToDisplay, pageTitle);


        MJPanel headPan = new MJPanel(new BorderLayout());
        headPan.add(arrowButton, BorderLayout.CENTER);
        headPan.setBorder(BorderFactory.createEtchedBorder());

	MJPanel pageHolder = new MJPanel(new BorderLayout());
	pageHolder.add(headPan, BorderLayout.NORTH);
	pageHolder.add(pageToDisplay, BorderLayout.CENTER);
        fInnerPanel.add(pageHolder);

        fPages.add( pageToDisplay);
        fPageTitles.add( pageTitle);
        fPageArrows.add(arrowButton);
    }

    public void openPage(int index)
    {
        ((PaletteArrowButton)fPageArrows.get(index)).setSelected(true);
    }

    public void closePage(int index)
    {
        ((PaletteArrowButton)fPageArrows.get(index)).setSelected(false);
    }

    public void showPage(int i) {
        setPageVisible(i,true);
    }

    public void hidePage(int i) {
        setPageVisible(i,false);
    }

    /**
     * Hides or shows the whole section: the button, its header panel (the button's parent) and the
     * page. When showing, the page appears only if its button is selected, so a collapsed page
     * stays collapsed.
     */
    protected void setPageVisible(int i,boolean visible) {
        ((PaletteArrowButton)fPageArrows.get(i)).setVisible(visible);
        ((PaletteArrowButton)fPageArrows.get(i)).getParent().setVisible(visible);
        ((JComponent)fPages.get(i)).setVisible(visible && ((PaletteArrowButton)fPageArrows.get(i)).isSelected());
    }

    /**
     * Looks the icon up in a resources folder beside the FigurePalette class, loading that Class
     * once and caching it in figurePaletteClass.
     */
    public static ImageIcon makeImage(String fileName) {
        java.net.URL url;
        url = figurePaletteClass == null
            ? ((figurePaletteClass = loadClass("com.mathworks.page.dtplottool.FigurePalette"))).getResource("resources/" + fileName)
            : figurePaletteClass.getResource("resources/" + fileName);
        return new ImageIcon(url);
    }

    /**
     * Width is fixed at 180 pixels while the scroll pane is visible and 6 when it is hidden; the
     * height comes from the superclass.
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        //Specify a width only
        d.width = fSp.isVisible() ? 180 : 6;
        return d;
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so the static
     * makeImage needs no try block.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
        } catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static Class figurePaletteClass;
}
