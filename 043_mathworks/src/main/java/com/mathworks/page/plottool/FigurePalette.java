package com.mathworks.page.plottool;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.page.plottool.figurepalette.AbstractPalettePage;
import com.mathworks.page.plottool.figurepalette.AxesPalettePage;
import com.mathworks.page.plottool.figurepalette.FigurePaletteResources;
import com.mathworks.page.plottool.figurepalette.ScribePalettePage;
import com.mathworks.page.plottool.figurepalette.VarsPalettePage;
import com.mathworks.widgets.ClosablePanelContainer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The figure-level tool palette. The palette holds a set of closable
 * child panels (axes, variables and annotations pages), which are given
 * the current Figure and SelectionManager whenever the figure changes.
 */
public class FigurePalette extends AbstractPlotTool
{
    /**
     * This one string is both the component name and the client name, so changing it changes both.
     */
    protected static String NAME = "Figure Palette";

    //a container that can show/hide child panels
    private final ClosablePanelContainer fCPContainer = new ClosablePanelContainer();

    //the subset of children that are AbstractPalettePages; subset of kids of fCPContainer
    private final Vector fAbstractPalettePages = new Vector();

    /** Default constructor. */
    public FigurePalette()
    {
        super();
        constructorHelper();
    }

    /** Constructs a palette. */
    public FigurePalette(SimpleElement se)
    {
        super(se);
        constructorHelper();
    }

    /** Constructs a palette. */
    public FigurePalette(String s, Desktop desktop)
    {
        super(s, desktop);
        constructorHelper();
    }

    /**
     * Sets the name associated with the palette tool, sets up the
     * UI components and disables the palette.
     */
    private void constructorHelper()
    //////////////////////////////////////////////////////////////////////////////
    {
        setName(NAME);
        setClientName(NAME);

        setLayout(new BorderLayout());
        add(fCPContainer, BorderLayout.CENTER);

        AxesPalettePage app = new AxesPalettePage();
        VarsPalettePage vpp = new VarsPalettePage();
        ScribePalettePage spp = new ScribePalettePage();

        fAbstractPalettePages.add(app);
        fAbstractPalettePages.add(vpp);
        fAbstractPalettePages.add(spp);

        // The ids "Axes" and "Variables" are the keys that the visibility calls below use, so they
        // must stay in step.
        addPanel("Axes",FigurePaletteResources.getBundle().getString("axes.title"), app);
        addPanel("Variables",FigurePaletteResources.getBundle().getString("variables.title"), vpp);
        addPanel("Annotations",FigurePaletteResources.getBundle().getString("annotations.title"), spp);

        // The palette starts disabled and is only enabled once a figure arrives through
        // respondToDifferentFigure.
        setEnabled(false);
    }
    //////////////////////////////////////////////////////////////////////////////

    /** Superclass override. Responds to no selected figure
     */
    protected void respondToNullFigure()
    //////////////////////////////////////////////////////////////////////////////
    {
        // With no figure the palette is disabled, but Axes and Variables are shown again, which
        // undoes any hiding done for a figure whose handle was hidden.
        setEnabled(false);
        fCPContainer.setPanelVisible("Axes", true);
        fCPContainer.setPanelVisible("Variables", true);
    }
    //////////////////////////////////////////////////////////////////////////////


    /** Superclass override; Responds to a request to display props based on
     *  the Figure and SelectionManager.
     */
    protected void respondToDifferentFigure()
    //////////////////////////////////////////////////////////////////////////////
    {
        setEnabled(true);

        // Every page gets the new figure and selection manager before the visibility change is
        // queued.
        for(int i=0; i<fAbstractPalettePages.size(); i++){
            ((AbstractPalettePage)fAbstractPalettePages.get(i)).setFigureObjects(
                    fFigure, fSelectionMgr);
        }

        // if figure handle has been hidden, dont show Axes and Variables pages
        final boolean isFigureHandleVisible = getFigureHandleVisibility();
        // The handle visibility is read now into a final local and applied later on the Event
        // Dispatch Thread. The update is queued even when the caller is already on that thread.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        fCPContainer.setPanelVisible("Axes", isFigureHandleVisible);
                        fCPContainer.setPanelVisible("Variables", isFigureHandleVisible);
                    }
                }
        );
    }
    //////////////////////////////////////////////////////////////////////////////


    /**
     * Called when the plot tool is to be enabled or disabled.
     */
    public void setEnabled(boolean b)
    //////////////////////////////////////////////////////////////////////////////
    {
        // Only the container's enabled state changes; super.setEnabled is not called, so the
        // palette's own enabled flag is left as it was.
        fCPContainer.setEnabled(b);
    }
    //////////////////////////////////////////////////////////////////////////////


    /**
     * Sets the visibility of the palette. On the Event Dispatch Thread the
     * superclass visibility is set directly; otherwise it is scheduled on
     * the EDT.
     */
    public void setVisible(final boolean visible)
    //////////////////////////////////////////////////////////////////////////////
    {
        // Swing components are changed on the Event Dispatch Thread. A call made there takes
        // effect at once; calls from other threads are queued.
        if (SwingUtilities.isEventDispatchThread()) {
            super.setVisible(visible);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The qualified super is needed because a plain super inside the anonymous
                    // Runnable would refer to Object.
                    FigurePalette.super.setVisible(visible);
                }
            });
        }
    }
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Adds an item panel to the collapsible overall component tool panel.
     */
    public void addPanel(String id, String title, JComponent content)
    //////////////////////////////////////////////////////////////////////////////
    {
        fCPContainer.addPanel(id, title, content);
        // Only AbstractPalettePage content joins the list that receives figure objects; other
        // components are just shown in the container.
        if(content instanceof AbstractPalettePage && !fAbstractPalettePages.contains(content)){
            fAbstractPalettePages.add(content);
        }
    }
    //////////////////////////////////////////////////////////////////////////////


    /** Returns an image from the "resources" folder of this package.*/
    public static ImageIcon makeImage(String imName)
    //////////////////////////////////////////////////////////////////////////////
    {
        // The path is relative to this class's package, so makeImage("a.gif") looks up
        // com/mathworks/page/plottool/resources/a.gif.
        java.net.URL imURL = FigurePalette.class.getResource("resources/"+imName);
        return new ImageIcon(imURL);
    }
    //////////////////////////////////////////////////////////////////////////////

}
