/*
 * Builds a dockable plot-tool panel that shows the axes, variables and annotations palette pages
 * in a closable-panel container, and passes the current figure and selection manager to every
 * tracked page. Each constructor runs constructorHelper, which builds the pages and leaves the
 * palette disabled. respondToDifferentFigure enables it and updates the pages. respondToNullFigure
 * disables it. addAsDesktopClient runs the desktop lookup on the Swing event thread and reuses an
 * existing client with the same name and group instead of adding another.
 */
package com.mathworks.page.plottool;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.page.plottool.figurepalette.AbstractPalettePage;
import com.mathworks.page.plottool.figurepalette.AxesPalettePage;
import com.mathworks.page.plottool.figurepalette.FigurePaletteResources;
import com.mathworks.page.plottool.figurepalette.ScribePalettePage;
import com.mathworks.page.plottool.figurepalette.VarsPalettePage;
import com.mathworks.widgets.ClosablePanelContainer;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class FigurePalette extends AbstractPlotTool{

    /** The name of the instrument */
    protected static String NAME = "Figure Palette";


    final private ClosablePanelContainer fCPContainer = new ClosablePanelContainer();
    /**
     * Pages that receive setFigureObjects on each figure change; addPanel appends to it only when
     * the page is not already present.
     */
    final private Vector fAbstractPalettePages = new Vector();

    /**
     * Creates a FigurePalette.
     */
    public FigurePalette(){
        super();
        constructorHelper();
    }

    /**
     * Creates a FigurePalette from a SimpleElement.
     */
    public FigurePalette(SimpleElement simpleElement){
        super(simpleElement);
        constructorHelper();
    }

    /**
     * Creates a FigurePalette in the given group of the desktop.
     */
    public FigurePalette(String nameGroup, Desktop desktop){
        super(nameGroup, desktop);
        constructorHelper();
    }

    public static Component addAsDesktopClient(final Desktop dt, final String groupName){
        // Carries the created or found component out of the Runnable, which cannot return a value;
        // invokeAndWait finishes before get is called.
        final AtomicReference figPalette = new AtomicReference();
        if (SwingUtilities.isEventDispatchThread()){
            // Nothing to synchronize with
            return utAddAsDesktopClient(dt, groupName);
        } else {
            Runnable setSelectedRunner = new Runnable(){
                public Object iReturnObj;

                public void run() {
                    figPalette.set(utAddAsDesktopClient(dt, groupName));
                }
            };
            try {
                // Blocks until the event thread has run the lookup; if the wait is interrupted or
                // run throws, the caller gets null.
                SwingUtilities.invokeAndWait(setSelectedRunner);
                return (Component)figPalette.get();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Must run on the event thread because it creates and docks Swing components; the assert only
     * checks this when assertions are enabled.
     */
    private static Component utAddAsDesktopClient(final Desktop desktop, final String groupName){
        assert(SwingUtilities.isEventDispatchThread());

        Component client = desktop.getClient("Figure Palette", groupName);
        if (client == null){
            client = new FigurePalette(groupName, desktop);
            desktop.addClient(client, "Figure Palette", false, DTLocation.create("NW"), false);
        }
        return client;
    }

    private void constructorHelper(){
        setName(NAME);
        setClientName(NAME);
        setLayout(new BorderLayout());

        //set up for the figure palette
        add(fCPContainer, BorderLayout.CENTER);

        //add the different panels for the palette
        final AxesPalettePage axesPage = new AxesPalettePage();
        final VarsPalettePage varsPage = new VarsPalettePage();
        final ScribePalettePage scribePage = new ScribePalettePage();

        // The pages are registered before addPanel, so its contains check finds them and each page
        // is updated only once per figure change.
        fAbstractPalettePages.add(axesPage);
        fAbstractPalettePages.add(varsPage);
        fAbstractPalettePages.add(scribePage);

        // The first argument is the panel key that respondToNullFigure and
        // respondToDifferentFigure pass to setPanelVisible; the second is the localized title.
        addPanel("Axes", FigurePaletteResources.getBundle().getString("axes.title"), axesPage);
        addPanel("Variables", FigurePaletteResources.getBundle().getString("variables.title"), varsPage);
        addPanel("Annotations", FigurePaletteResources.getBundle().getString("annotations.title"), scribePage);

        // disabled until a figure is set
        setEnabled(false);
    }

    protected void respondToNullFigure() {
        setEnabled(false);
        // With no figure, both panes are shown again even though the palette is disabled.
        fCPContainer.setPanelVisible("Axes", true);
        fCPContainer.setPanelVisible("Variables", true);
    }

    protected void respondToDifferentFigure() {
        // Each page gets the inherited fFigure and fSelectionMgr, so pages added later through
        // addPanel also follow the current figure.
        setEnabled(true);

        // Set the figures in each AbstractPalettePage.
        for (int i = 0; i < fAbstractPalettePages.size(); i++) {
            ((AbstractPalettePage) fAbstractPalettePages.get(i)).setFigureObjects(fFigure, fSelectionMgr);
        }

        // Show the Axes and Variables panes only when the figure handle is visible.
        final boolean isFigureHandleVisible = getFigureHandleVisibility();
        // The flag is read now and applied later on the event thread, so the panes show the handle
        // visibility as it was when this method ran.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                fCPContainer.setPanelVisible("Axes", isFigureHandleVisible);
                fCPContainer.setPanelVisible("Variables", isFigureHandleVisible);
            }
        });
    }

    /**
     * Enables or disables the panels of the palette.
     */
    public void setEnabled(boolean enabled){
        // Enabling goes only to the container, which reaches all panels; the panel itself is never
        // enabled or disabled here.
        fCPContainer.setEnabled(enabled);
    }

    public void setVisible(final boolean visible){
        // When called off the event thread, the change is queued, so the palette may not yet be
        // visible when this returns.
        if (SwingUtilities.isEventDispatchThread()){
            super.setVisible(visible);
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    FigurePalette.super.setVisible(visible);
                }
            });
        }
    }

    /**
     * A public method for adding panels to the palette; palette pages are
     * also tracked so they receive figure updates.
     */
    public void addPanel(String name, String title, JComponent component) {
        fCPContainer.addPanel(name, title, component);
        // Components that are not palette pages are only shown and never receive figure updates.
        if (component instanceof AbstractPalettePage && !fAbstractPalettePages.contains(component))
            fAbstractPalettePages.add(component);
    }

    /**
     * A public static method for creating an image icon from the resources folder.
     */
    public static ImageIcon makeImage(String name) {
        // The name is resolved under resources relative to this class's package on the class path.
        return new ImageIcon(FigurePalette.class.getResource("resources/" + name));
    }

}
