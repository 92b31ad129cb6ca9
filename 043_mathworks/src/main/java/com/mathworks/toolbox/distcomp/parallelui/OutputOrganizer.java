/*
 * Arranges the output windows for a set of labs either as a grid of tiles or as a row of tabs, and
 * keeps each window's set of source labs consistent as the arrangement changes. Both panes
 * implement OutputWindowContainer, and fCurrentPane holds whichever one is installed, so property
 * forwarding, clearing, lab dealing and saving all work through that single reference. Every
 * arrangement change goes through setTiling or setTabbing: each detaches the old pane's windows
 * for reuse, fills the new tiles or tabs, then assigns labs from a saved array or by dealing them
 * out, and finally refreshes the title bars and the single-window selector. The tiled pane's
 * remove, merge and split events share fRemovedSources and fIsSwitchingPanes, so a merge keeps the
 * labs of the window it removes. Toolbar buttons and menus open a dimension picker whose choice
 * calls back into setTiling or setTabbing, and saveState and restoreState write and read the
 * arrangement and each window's lab list as XML.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OutputOrganizer extends JComponent
    implements MJTiledPane.GridListener,
               ContainerListener,
               ChangeListener,
               OutputWindow.SourcesListener,
               Actions.Contributor,
               OutputComponent {
    
    /* Labs underlying these OutputWindows. */
    private Labs fLabs;
    /* OutputCollection to provide messages to display in OutputWindows. */
    private OutputCollection fOutputCollection;
    /* Mechanism to share actions. */
    private Actions fActions;

    /* Container of multiple OutputWindows when tiled. */
	private TiledPane fTiledPane;
    /* Container of multiple OutputWindows when tabbed. */
    private TabbedPane fTabbedPane;
    /* Currently installed container of OutputWindows, one of fTiledPane, fTabbedPane, or null. */
    private JComponent fCurrentPane;
    /**
     * Key listener given to every output window, including windows that createOutputWindow makes
     * later; it stays null until setKeyRedirector is called.
     */
    private KeyListener fKeyRedirector;
    /* Default for each OutputWindow's showCommandText property. */
    private boolean fShowCommandText = true;
    /* Scratch for whether we are removing the current pane. */
    private boolean fIsSwitchingPanes;
    /* Scratch for the sources of the last window removed from a tile. */
    private IntSet fRemovedSources;
    /* component (if any) to restore focus to when dismissing the tile/tab picker */
    private Component fFocusOwnerBeforePicker;
    /* selector for interleaved output */
    private OutputSelector fSingleWindowSelector;
    
    /* Set tab count only. */
    private SelectTabCountAction fSelectTabCountAction = new SelectTabCountAction();
    /* Set tiled pane size. */
    private SelectTilingAction fSelectTilingAction = new SelectTilingAction();
    /* Set interleaved output. */
    private MJAbstractAction fInterleaveOutputAction = new InterleaveOutputAction();
    /* Arrangement actions grouped as MJAbstractActions. */
    private MJAbstractAction[] fArrangementActions = new MJAbstractAction[3];
    
    /* Creation properties. */
    private static final String ARRANGEMENT_ATTRIBUTE = "Arrangement";   // "Tiled"|"Tabbed"
    /**
     * The two values of ARRANGEMENT_ATTRIBUTE; if restoreState finds any other value, it leaves
     * the current arrangement unchanged.
     */
    private static final String TILED_VALUE = "Tiled";
    private static final String TABBED_VALUE = "Tabbed";
    /**
     * Written only for the tabbed arrangement and read back with Integer.parseInt; a missing or
     * non-numeric value ends in a DataFormatException.
     */
    private static final String TAB_COUNT_ATTRIBUTE = "TabCount";
    /**
     * saveState writes one child element per output window, in container order, and its Labs
     * attribute holds the IntSet text form that restoreState parses back.
     */
    private static final String WINDOW_TAG = "Window";
    private static final String LABS_ATTRIBUTE = "Labs";
    
    
	/**
	 * Creates an OutputOrganizer that initially presents a tiled pane
     * of output windows.
     * 
	 * @param labs the Labs which are dispatched to from the output windows.
	 * @param outputCollection to receive output when requested in output windows.
	 * @param actions contains actions to be shared with the output windows.
	 */
	public OutputOrganizer(Labs labs,
                           OutputCollection outputCollection,
                           Actions actions) {
        fLabs = labs;
        fOutputCollection = outputCollection;
        fActions = actions;
        
        // Created before the first setTiling call, because updateTitleBarVisibility and
        // updateSingleWindowSelector dereference it; updateSingleWindowSelector later points it at
        // the selected tab or at the single tile.
        fSingleWindowSelector = new OutputSelector(fLabs, null);
        
        // All three slots are filled before any arrangement is set up, since
        // updateArrangementActions dereferences each entry when it marks one as selected.
        fArrangementActions[0] = fSelectTabCountAction;
        fArrangementActions[1] = fSelectTilingAction;
        fArrangementActions[2] = fInterleaveOutputAction;

        setDoubleBuffered(true);
        setLayout(new BorderLayout());
        
        // fill in default tiling for layout and start the UI
        if (fLabs.getNumLabs() >= 4) {
            setTiling(new Dimension(2, 2));
        } else {
            setTiling(new Dimension(fLabs.getNumLabs(), 1));
        }
        // collaborative actions
        fActions.registerContribution(Actions.Type.TILE_OUTPUT, this);
        fActions.registerContribution(Actions.Type.TAB_OUTPUT, this);
        fActions.registerContribution(Actions.Type.SINGLE_OUTPUT, this);
    
        // The tiled pane is already in CENTER from setTiling, so the toolbar only needs the NORTH
        // slot.
        add(createToolBar(), BorderLayout.NORTH);
    }

    /**
     * Maps each of the three registered arrangement types to its action; any other type yields
     * null.
     */
    public Action getAction(Actions.Type type) {
        Action action = null;
        switch (type) {
        case TILE_OUTPUT:   action = fSelectTilingAction;       break;
        case TAB_OUTPUT:    action = fSelectTabCountAction;     break;
        case SINGLE_OUTPUT: action = fInterleaveOutputAction;   break;
        default: 
            action = null;                                      break;
        }
        return action;
    }
    
    /**
     * Always returns null, so these contributed actions name no component to focus.
     */
    public Component getActionFocusComponent() {
        Component result = null;
        return result;
    }
    
    /* OVERRIDES */
    
    /**
     * Overridden to contribute 'background' properties to any output windows.
     * @param bg new background color for this component
     * @see java.awt.Component#setBackground
     */
    public void setBackground(Color bg) {
        // The super call comes first so that getBackground, which createOutputWindow reads,
        // returns the new color for windows created later; the loop below updates the windows that
        // already exist.
        super.setBackground(bg);
        
        // The cast holds because fCurrentPane is only ever the tiled pane, the tabbed pane, or
        // null; null is skipped.
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); i++) {
                container.getWindow(i).setBackground(bg);
            }
        }
    }
    
    /**
     * Overridden to contribute 'foreground' properties to any output windows.
     * @param fg new foreground color for this component
     * @see java.awt.Component#setForeground
     */
    public void setForeground(Color fg) {
        // As with the background, the stored value reaches future windows through
        // createOutputWindow and the loop reaches current ones.
        super.setForeground(fg);
        
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); i++) {
                container.getWindow(i).setForeground(fg);
            }
        }
    }

    /**
     * Overridden to contribute 'font' properties to any output windows.
     * @param font new font for this component
     * @see java.awt.Component#setFont
     */
    public void setFont(Font font) {
        // The font is stored by super for createOutputWindow and forwarded to every window in the
        // installed pane.
        super.setFont(font);
        
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); i++) {
                container.getWindow(i).setFont(font);
            }
        }
    }
    
    /**
     * Overridden to contribute commandShown property to any output windows.
     * @param showCommandText
     */
    public void setShowCommandText(boolean showCommandText) {
        // Stored so that createOutputWindow gives new windows the same setting; this loop has no
        // null check and expects a pane to be installed, which the constructor ensures.
        fShowCommandText = showCommandText;
        
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); i++) {
            container.getWindow(i).setShowCommandText(showCommandText);
        }
    }
    
    public boolean isShowingCommandText() {
        return fShowCommandText;
    }
    
    /**
     * Forwards implementation.
     * @see OutputWindow#showCorrespondingOutput(OutputCollection.CommandRecord)
     */
    public void showCorrespondingOutput(OutputCollection.CommandRecord commandRecord) {
        // Only windows whose source labs overlap the record's destinations are asked to show it;
        // for example, a record sent to lab 3 reaches a window holding {3} or {3,4}, but not one
        // holding {1}.
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); i++) {
            OutputWindow window = container.getWindow(i);
            if (window.getSources().containsAny(commandRecord.getDestinations())) {
                window.showCorrespondingOutput(commandRecord);
            }
        }
    }
    
    /**
     * Forwards implementation.
     * @see OutputWindow#clear()
     */
    public void clear() {
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); i++) {
            container.getWindow(i).clear();
        }
    }
    
    /**
     * Contribute a KeyListener which will be added to the MJTextPane of
     * each OutputWindow handled by this OutputOrganizer.
     * @param keyRedirector
     */
    public void setKeyRedirector(KeyListener keyRedirector) {
        // Stored for windows created later, then forwarded to every window in the current pane.
        fKeyRedirector = keyRedirector;
        
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); i++) {
            container.getWindow(i).setKeyRedirector(keyRedirector);
        }
    }
    
    /**
     * @return this
     */
    public JComponent getComponent() {
        return this;
    }

    /* MAIN ORGANIZATION FACILITIES */
    
    // package-private accessor for the left inset of the first output window
    int getLeftInset() {
        // Reads the first window of whichever pane is current; with tabs this is tab 0, not
        // necessarily the selected tab, and at least one window must exist.
        OutputWindow window = ((OutputWindowContainer) fCurrentPane).getWindow(0);
        return window.getLeftInset();
    }
    
    // manages layout and sourcing of output windows
    void setTiling(Dimension size) {
        // With no saved tile state and no lab lists, setTiling deals out labs itself whenever the
        // tile count changes.
        setTiling(size, null, null);
    }
    /**
     * Installs the tiled pane and sizes it from size, or from tilesState when that is given,
     * reusing windows from the previous arrangement before it creates any new ones.
     */
    void setTiling(Dimension size, Object tilesState, IntSet[] windowLabs) {
        // curTileCount keeps the window count from before the change, so the code below can tell
        // whether labs need to be dealt again.
        int curTileCount = 0;
        List<OutputWindow> existingPaneWindows = null;
        // Coming from tabs: the whole tabbed pane is detached, and its windows, still holding
        // their sources, are kept for reuse.
        if (fCurrentPane instanceof MJTabbedPane) {
            existingPaneWindows = removeCurrentPane();
            curTileCount = existingPaneWindows.size();
        } else if (fTiledPane != null) {
            curTileCount = fTiledPane.getTileCount();
            existingPaneWindows = new ArrayList<OutputWindow>(curTileCount);
            fIsSwitchingPanes = true;
            for (int i = 0; i < curTileCount; i++) {
                existingPaneWindows.add(fTiledPane.getWindow(i));
                fTiledPane.remove(i);
            }
            fIsSwitchingPanes = false;
        }
        
        // The tiled pane is created only once and then kept, so its listeners are attached once,
        // even when the arrangement switches back and forth many times.
        if (fTiledPane == null) {
            fTiledPane = new TiledPane();
            fTiledPane.addContainerListener(this);
            fTiledPane.addGridListener(this);
        }
        
        if (fCurrentPane != fTiledPane) {
            add(fTiledPane, BorderLayout.CENTER);
            fCurrentPane = fTiledPane;
        }
        
        // oldSize is the grid the pane reports, forced to 0x0 when it holds no components (for
        // example right after its tiles were emptied above), so the rebuild below runs.
        Dimension oldSize = fTiledPane.getGridSize();
        if (fTiledPane.getComponentCount() == 0) {
            // an empty pane counts as having no grid
            oldSize.setSize(0, 0);
        }

        // A rebuild happens when saved tile state is given, when the grid size differs, or when
        // the tile count does not match the grid's area, such as a 2x2 grid that reports three
        // tiles.
        if (tilesState != null || !oldSize.equals(size) || fTiledPane.getTileCount() != oldSize.height*oldSize.width) {
            // The count defaults to the old grid's area; saved state gives its own count, and
            // otherwise the requested size is used, for example 3x2 gives 6.
            int newTileCount = oldSize.width * oldSize.height;
            if (tilesState != null) {
                newTileCount = MJTiledPane.getTileCountFromState(tilesState);
            } else if (size != null) {
                newTileCount = size.width * size.height;
            }
            
            if (tilesState != null) {
                fTiledPane.restoreState(tilesState);
            } else if (size != null) {
                fTiledPane.setGridSize(size);
            }
            // Only empty tiles are filled, first with reused windows in their original order and
            // then with new ones; switching from four tabs to a 2x1 grid reuses the first two
            // windows and leaves two over.
            for (int i = 0; i < newTileCount; i++) {
                if (fTiledPane.isTileEmpty(i)) {   // only fill tiles that are empty
                    OutputWindow window = null;
                    if (existingPaneWindows != null && existingPaneWindows.size() > 0) {
                        window = existingPaneWindows.get(0);
                        existingPaneWindows.remove(0);
                    } else {
                        window = createOutputWindow();
                    }
                    fTiledPane.add(window, i);                  
                }
            }
            // Saved lab lists take priority; otherwise labs are dealt again only when the window
            // count changed, so a rebuild with the same count keeps the sources the reused windows
            // already carry.
            if (windowLabs != null) {
                setWindowLabs(windowLabs);
            } else if (newTileCount != curTileCount) {
                dealLabs();
            }
            
            // clear labs of leftover windows
            if (existingPaneWindows != null) {
                for (OutputWindow outputWindow : existingPaneWindows) {
                    outputWindow.setSources(new IntSet());
                }
            }
        }

        // These updates run even when no rebuild happened, so the title bars and the selector
        // always match the installed pane.
        updateTitleBarVisibility();
        updateSingleWindowSelector();
        
        revalidate();
        repaint();
    }
    /**
     * Installs the tabbed pane with tabCount tabs, reusing the windows of a tiled pane when
     * switching from one, and applies windowLabs when it is given.
     */
    void setTabbing(int tabCount, IntSet[] windowLabs) {
        int curTileCount = 0;
        List<OutputWindow> existingPaneWindows = null;
        // Coming from tiles: the tiled pane is detached and its windows are queued for reuse as
        // tabs.
        if (fCurrentPane instanceof MJTiledPane) {
            existingPaneWindows = removeCurrentPane();
            curTileCount = existingPaneWindows.size();
        } else if (fTabbedPane != null) {
            curTileCount = fTabbedPane.getTabCount();
        }
        
        if (fTabbedPane == null) {
            fTabbedPane = new TabbedPane();
            fTabbedPane.setTabPlacement(SwingConstants.BOTTOM);
            fTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            fTabbedPane.addChangeListener(this);
            // Right-clicking a tab opens the lab chooser that TabListener provides.
            fTabbedPane.addTabListener(new TabListener());
        }
    
        if (fCurrentPane != fTabbedPane) {
            add(fTabbedPane, BorderLayout.CENTER);
            fCurrentPane = fTabbedPane;
        }
    
        int oldTabCount = fTabbedPane.getTabCount();
        // When the count is unchanged, only saved lab lists are applied, and existing titles and
        // sources stay as they are.
        if (tabCount != oldTabCount) {  
            // remove any tabs not wanted
            for (int i = oldTabCount-1; i >= tabCount; i--) {
                fTabbedPane.remove(i);
            }
            // add any tabs needed
            for (int i = oldTabCount; i < tabCount; i++) {
                OutputWindow window = null;
                if (existingPaneWindows != null && existingPaneWindows.size() > 0) {
                    window = existingPaneWindows.get(0);
                    existingPaneWindows.remove(0);
                } else {
                    window = createOutputWindow();
                }
                fTabbedPane.addTab("", window);
            }
            // Saved lab lists take priority; a changed window count deals labs again.
            if (windowLabs != null) {
                setWindowLabs(windowLabs);
            } else if (tabCount != curTileCount) {
                dealLabs();
            } else {
                // refresh titles from the current sources
                for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
                    OutputWindow window = (OutputWindow) fTabbedPane.getComponentAt(i);
                    fTabbedPane.setTitleAt(i, window.getSources().toString());
                }
            }
        } else if (windowLabs != null) {
            setWindowLabs(windowLabs);
        }
        updateTitleBarVisibility();
        updateSingleWindowSelector();
        
        revalidate();
        repaint();
    }
    /**
     * Makes a window that matches the current colors, font, key redirector and command-text
     * setting, skipping any property that is still null, and listens to it so sourcesChanged can
     * keep its tab title in step.
     */
    private OutputWindow createOutputWindow() {
        OutputWindow window = new OutputWindow(fLabs, fOutputCollection, fActions);
        if (getBackground() != null) {
            window.setBackground(getBackground());
        }
        if (getForeground() != null) {
            window.setForeground(getForeground());
        }
        if (getFont() != null) {
            window.setFont(getFont());
        }
        if (fKeyRedirector != null) {
            window.setKeyRedirector(fKeyRedirector);
        }
        window.setShowCommandText(fShowCommandText);
        window.addSourcesListener(this);
        return window;
    }
    /**
     * Gives windows one lab each, in order, and puts every remaining lab into the last window; 8
     * labs over 4 windows gives {1}, {2}, {3}, {4..8}, and 2 labs over 4 windows gives {1}, {2},
     * {}, {}.
     */
    private void dealLabs() {
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        int numWindows = container.getWindowCount(); 
        // The first pass gives window i the single lab i+1, for as many windows as there are labs.
        for (int i = 0; i < Math.min(fLabs.getNumLabs(), numWindows); i++) {
            container.getWindow(i).setSources(new IntSet(i+1));
            if (fCurrentPane == fTabbedPane) {
                fTabbedPane.setTitleAt(i, Integer.toString(i+1));
            }
        }
        // With at least as many labs as windows, the last window's single lab is replaced by the
        // range from numWindows to numLabs; for 4 labs and 4 windows that range is just {4}.
        if (fLabs.getNumLabs() >= numWindows) {
            IntSet sources = new IntSet();
            for (int i = 0; i < fLabs.getNumLabs()-numWindows+1; i++) {
                sources.add(i+numWindows);
            }
            container.getWindow(numWindows-1).setSources(sources);
            if (fCurrentPane == fTabbedPane) {
                fTabbedPane.setTitleAt(numWindows-1, sources.toString());
            }
        } else if (fLabs.getNumLabs() < numWindows) {
            // Windows with no lab of their own are emptied, and their tabs, if any, lose their
            // titles.
            for (int i = fLabs.getNumLabs(); i < numWindows; i++) {
                container.getWindow(i).setSources(new IntSet());
                if (fCurrentPane == fTabbedPane) {
                    fTabbedPane.setTitleAt(i, "");
                }
            }
        }
    }
    /**
     * Window i takes windowLabs[i]; windows beyond the array get an empty set and extra array
     * entries are ignored, so 3 saved sets over 4 tabs leave the fourth tab empty.
     */
    private void setWindowLabs(IntSet[] windowLabs) {
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); i++) {
                OutputWindow window = container.getWindow(i);
                IntSet laboratories = (i < windowLabs.length) ? windowLabs[i] : new IntSet();
                window.setSources(laboratories);
                if (fCurrentPane == fTabbedPane) {
                    fTabbedPane.setTitleAt(i, laboratories.toString());
                }
            }
        }
    }
    /**
     * Detaches the current pane and returns its windows in pane order, or null if no pane is
     * installed.
     */
    private List<OutputWindow> removeCurrentPane() {
        // remove the pane and put its windows up for reuse
        if (fCurrentPane == null) {
            // already removed
            return null;
        }
        // While the flag is set, componentRemoved leaves sources alone, so the windows carry their
        // labs over into the next pane.
        fIsSwitchingPanes = true;
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        List<OutputWindow> existingPaneWindows = new ArrayList<OutputWindow>();
        for (int i = 0; i < container.getWindowCount(); i++) {
            existingPaneWindows.add(container.getWindow(i));
        }
        // The pane's children are removed before the pane itself, so the reused windows are free
        // to be added to the other pane.
        fCurrentPane.removeAll();    // remove window references
        remove(fCurrentPane);
        fCurrentPane = null;
        fIsSwitchingPanes = false;
        return existingPaneWindows;
    }
    // ContainerListener
    public void componentAdded(ContainerEvent e) {
    }
    /**
     * Only the tiled pane reports here; outside a pane switch, a window leaving it has its sources
     * saved for tilesMerged and then cleared.
     */
    public void componentRemoved(ContainerEvent e) {
        // clear removed window, if not switching panes
        if (fIsSwitchingPanes) {
            return;
        }
        OutputWindow window = (OutputWindow) e.getChild();
        fRemovedSources = window.getSources();
        window.setSources(new IntSet());
    }
    // update when choosing tabs
    public void stateChanged(ChangeEvent event) {
        // Only the tabbed pane reports here, so selecting another tab points the selector at that
        // tab's window.
        updateSingleWindowSelector();
    }

    // SourcesListener
    public void sourcesChanged(OutputWindow window) {
        // keep tab title current
        if (fCurrentPane == fTabbedPane && fTabbedPane != null) {
            int tab = fTabbedPane.indexOfComponent(window);
            if (tab != -1) {
                fTabbedPane.setTitleAt(tab, window.getSources().toString());
            }
        }
    }
    public void gridSizeChanged(MJTiledPane grid, Dimension oldSize, Dimension newSize) {
        // A grid resize can change the tile count, so the title bars, the selector target and the
        // selected arrangement action are all recomputed.
        updateTitleBarVisibility();
        updateSingleWindowSelector();
        updateArrangementActions();
    }
    public void tilesMerged(MJTiledPane grid, int merged, int into) {
        // job to do here is to merge window sources so that switching
        // arrangements doesn't cause lost messages
        OutputWindow window = (OutputWindow) grid.getComponentInTile(Math.min(merged, into));
        if (fRemovedSources != null) {
            fRemovedSources.addAll(window.getSources());
            window.setSources(fRemovedSources);
            fRemovedSources = null;
        }
        updateTitleBarVisibility();
        updateSingleWindowSelector();
    }
    public void tileSplit(MJTiledPane grid, int split, int from) {
        // carves out a new output window, with unused laboratories from the source
        OutputWindow oldOutputWindow = (OutputWindow) fTiledPane.getComponentInTile(split);
        OutputWindow newOutputWindow = createOutputWindow();
        IntSet commonSources = oldOutputWindow.getSources();
        if (commonSources.size() > 0) {
            int firstKept = commonSources.first();
            oldOutputWindow.setSources(new IntSet(firstKept));
            commonSources.remove(firstKept);
        }
        newOutputWindow.setSources(commonSources);
        // add to the empty tile
        for (int i = 0; i < fTiledPane.getTileCount(); i++) {
            if (fTiledPane.isTileEmpty(i)) {
                fTiledPane.add(newOutputWindow, i);
            }
        }
        updateTitleBarVisibility();
        updateSingleWindowSelector();
    }
    
    OutputSelector getSingleWindowSelector() {
        return fSingleWindowSelector;
    }
    
    /**
     * Title bars appear only when the tiled pane shows more than one tile; otherwise, with tabs or
     * a single tile, the single-window selector is shown in their place.
     */
    private void updateTitleBarVisibility() {
        boolean visible = (fCurrentPane == fTiledPane) && fTiledPane.getTileCount() > 1;
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); i++) {
            OutputWindow window = container.getWindow(i);
            if (window != null) {
                window.setTitleBarVisible(visible);
            }
        }
        fSingleWindowSelector.setVisible(!visible);
    }
    
    /**
     * The selector follows the selected tab, or the only tile of a 1x1 grid; with several tiles it
     * is given null.
     */
    private void updateSingleWindowSelector() {
        OutputWindow window = null;
        if (fCurrentPane == fTabbedPane) {
            window = (OutputWindow) fTabbedPane.getSelectedComponent();
        } else if (fCurrentPane == fTiledPane && fTiledPane.getTileCount() == 1) {
            window = (OutputWindow) fTiledPane.getComponentInTile(0);
        }
        fSingleWindowSelector.setSelectorFor(window);
    }

    /**
     * Marks exactly one of the three actions as selected: tabs select the tab action, a 1x1 grid
     * selects interleaved output, and any other grid selects tiling.
     */
    private void updateArrangementActions() {
        MJAbstractAction currentArrangement = null;
        if (fCurrentPane == fTabbedPane) {
            currentArrangement = fSelectTabCountAction;
        } else {
            Dimension gridSize = fTiledPane.getGridSize();
            if (gridSize.width == 1 && gridSize.height == 1) {
                currentArrangement = fInterleaveOutputAction;
            } else {
                currentArrangement = fSelectTilingAction;
            }
        }
        for (int i = 0; i < fArrangementActions.length; i++) {
            boolean selected = currentArrangement == fArrangementActions[i]; 
            fArrangementActions[i].setSelected(selected);
        }
    }

    /* SUPPORTING UI ACTIONS */
	
    private MJDimensionPicker createDimensionPicker(final boolean forTabs) {
        // The picker starts at no more than 4 and is limited by the lab count; with 8 labs the
        // grid picker starts at 4x4 with an 8x8 limit and the tab picker at 4x1 with an 8x1 limit.
        int numLabs = fLabs.getNumLabs();
        int nearestFour = Math.min(4, numLabs);
        MJDimensionPicker picker;
        if (forTabs) {
            picker = new MJDimensionPicker(new Dimension(nearestFour, 1));
            picker.setSizeLimit(new Dimension(numLabs, 1));
        } else {
            picker = new MJDimensionPicker(new Dimension(nearestFour, nearestFour));
            picker.setSizeLimit(new Dimension(numLabs, numLabs));
        }
        picker.setOccupancy(fLabs.getNumLabs());
        picker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent textEvent) {
                MJDimensionPicker dimensionPicker = (MJDimensionPicker)textEvent.getSource();
                Dimension size = dimensionPicker.getSelectedSize();
                // A tab picker choice of width 1 goes to setTiling with a 1x1 size instead, giving
                // one interleaved window rather than a single tab.
                if (forTabs && size.width > 1) {
                    setTabbing(size.width, null);
                } else {
                    setTiling(size);
                }
                // Syncs the toggle state after the change, then returns focus to the component
                // that ShowPickerAction recorded before the picker opened.
                updateArrangementActions();
                
                if (fFocusOwnerBeforePicker != null) {
                    fFocusOwnerBeforePicker.requestFocusInWindow();
                    fFocusOwnerBeforePicker = null;
                }
            }
        });
        return picker;
    }
    
    JMenu createTileMenu() {
        JMenu menu = new MJMenu(fSelectTilingAction);
        PickerMenuListener listener = new PickerMenuListener(false);
        menu.addMenuListener(listener);
        menu.setName("TileCommandWindow");
        return menu;
    }
    
    JMenu createTabMenu() {
        JMenu menu = new MJMenu(fSelectTabCountAction);
        PickerMenuListener listener = new PickerMenuListener(true);
        menu.addMenuListener(listener);
        menu.setName("TileCommandWindow");
        return menu;
    }
                
    /**
     * Adds a fresh picker each time its menu opens and removes it when the menu closes; fSize
     * holds the picker's preferred size plus the popup insets, which is reapplied to the popup
     * after the picker is removed.
     */
    private class PickerMenuListener implements MenuListener {
        boolean fForTabs;
        MJDimensionPicker fPicker;
        Dimension fSize;
        
        PickerMenuListener(boolean forTabs) {
            fForTabs = forTabs;
        }
        public void menuSelected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            // The null check stops a second picker from being added if the menu is selected again
            // without being deselected in between.
            if (fPicker == null) {
                fPicker = createDimensionPicker(fForTabs);
                fPicker.setAutoGrowEnabled(true);
                fSize = fPicker.getPreferredSize();
                Insets menuInsets = menu.getPopupMenu().getInsets();
                fSize.width += menuInsets.left + menuInsets.right;
                fSize.height += menuInsets.top + menuInsets.bottom;
                menu.add(fPicker);
                fPicker.setInvokingMenu(menu);
            }
        }
        public void menuDeselected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            if (fPicker != null) {
                fPicker.setInvokingMenu(null);
                menu.remove(fPicker);
                menu.getPopupMenu().setSize(fSize);
                fPicker = null;
            }
        }
        public void menuCanceled(MenuEvent e) {
            menuDeselected(e);
        }
    }
    
    
    /**
     * Subclass for customize popup menu contents.
     */
    private static class TiledPane extends MJTiledPane
        implements OutputWindowContainer, MenuContributor {
        TiledPane() {
            // Starts as a 1x1 grid, which setTiling treats as having no grid while it holds no
            // components.
            super(new Dimension(1,1), 0, 5, 0);
        }
        
        /**
         * Each tile holds one window, so the tile index doubles as the window index.
         */
        public int getWindowCount() {
            return getTileCount();
        }
        public OutputWindow getWindow(int idx) {
            return (OutputWindow) getComponentInTile(idx);
        }

        public void contributeToMenu(JPopupMenu menu, MouseEvent triggerEvent) {
            // The pointer is converted into this pane's coordinates, the element under it is
            // recorded in fElementData, and the two split actions are added after a separator if
            // the menu already has items.
            Component source = (Component) triggerEvent.getSource();
            Point point = SwingUtilities.convertPoint(source, triggerEvent.getX(),
                                                      triggerEvent.getY(), this);
            getElementAt(point, 0, fElementData);
            if (menu.getComponentCount() > 0) {
                menu.addSeparator();
            }
            menu.add(getSplitNorthSouthAction());
            menu.add(getSplitEastWestAction());
            menu.addPopupMenuListener(fPopupListener);
        }
    }
    private static class TabbedPane extends MJTabbedPane
        implements OutputWindowContainer {
        /**
         * Each tab holds one window, so the tab index doubles as the window index.
         */
        public int getWindowCount() {
            return getTabCount();
        }
        public OutputWindow getWindow(int idx) {
            return (OutputWindow) getComponentAt(idx);
        }
    }
    
    /**
     * Common behavior to get MJDimensionPicker as either button or menu.
     */
    private class ShowPickerAction
        extends MJAbstractAction implements MenuListener {
        boolean iIsForTabs;
        MJDimensionPicker iPicker;
        Dimension iSize;
        
        /**
         * isForTabs chooses between the tab picker and the grid picker for both the button path
         * and the menu path.
         */
        ShowPickerAction(String name, boolean isForTabs) {
            super(name);
            iIsForTabs = isForTabs;
        }
        
        /**
         * When fired from a button, this records the focus owner, shows a new picker just below
         * the button, and on the picker's next hierarchy change syncs the actions and restores
         * focus; whichever of this listener and the picker's own action listener runs first clears
         * the saved focus owner.
         */
        public void actionPerformed(ActionEvent e) {
            Component invoker = (Component)e.getSource();
            Window dialog = SwingUtilities.windowForComponent(invoker);
            fFocusOwnerBeforePicker = dialog.getFocusOwner();
            
            MJDimensionPicker picker = createDimensionPicker(iIsForTabs);
            picker.setAutoGrowEnabled(true);
            picker.show(invoker, 0, invoker.getHeight());
            picker.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent he) {
                    updateArrangementActions();
                    
                    if (fFocusOwnerBeforePicker != null) {
                        fFocusOwnerBeforePicker.requestFocusInWindow();
                        fFocusOwnerBeforePicker = null;
                    }
                }
            });
        }
        /**
         * The menu path matches PickerMenuListener: the picker is built once per opening, and its
         * padded size is kept for when it is removed.
         */
        public void menuSelected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            if (iPicker == null) {
                iPicker = createDimensionPicker(iIsForTabs);
                iPicker.setAutoGrowEnabled(true);
                iSize = iPicker.getPreferredSize();
                Insets menuInsets = menu.getPopupMenu().getInsets();
                iSize.width += menuInsets.left + menuInsets.right;
                iSize.height += menuInsets.top + menuInsets.bottom;
                menu.add(iPicker);
                iPicker.setInvokingMenu(menu);
            }
        }
        public void menuDeselected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            if (iPicker != null) {
                iPicker.setInvokingMenu(null);
                menu.remove(iPicker);
                menu.getPopupMenu().setSize(iSize);
                iPicker = null;
            }
        }
        public void menuCanceled(MenuEvent e) {
            menuDeselected(e);
        }
    }
    
    private class SelectTilingAction extends ShowPickerAction {
        public SelectTilingAction () {
            // false selects the grid picker, whose chosen size goes to setTiling.
            super(ParallelUI.sRes.getString("action.TileOutput"), false);

            setComponentName("TileOutputs");
            setButtonOnlyIcon(new ImageIcon(OutputOrganizer.class.getResource("/com/mathworks/mwswing/desk/resources/tile.gif")));
        }
    }
    
    private class SelectTabCountAction extends ShowPickerAction {
        public SelectTabCountAction () {
            // true selects the tab picker, whose chosen width becomes the tab count.
            super(ParallelUI.sRes.getString("action.TabOutput"), true);

            setComponentName("TabOutputs");
            setButtonOnlyIcon(new ImageIcon(OutputOrganizer.class.getResource("resources/tabs.gif")));
        }
    }
    
    private class InterleaveOutputAction extends MJAbstractAction {
        public InterleaveOutputAction () {
            super(ParallelUI.sRes.getString("action.SingleOutputWindow"));

            setComponentName("InterleaveOutputs");
            setButtonOnlyIcon(new ImageIcon(OutputOrganizer.class.getResource("/com/mathworks/mwswing/desk/resources/mdimax.gif")));
        }
        
        public void actionPerformed(ActionEvent e) {
            // A 1x1 grid holds one window, so updateTitleBarVisibility hides its title bar and
            // shows the single-window selector.
            setTiling(new Dimension(1, 1));
        }
    }
    
    private JToolBar createToolBar() {
        MJToolBar toolBar = new MJToolBar();
        toolBar.setFloatable(false);
        
        OutputSelector selector = getSingleWindowSelector();
        toolBar.add(selector);
        toolBar.addSeparator();
        // The separator just added follows the selector's visibility through the listener below,
        // since updateTitleBarVisibility shows and hides the selector.
        final Component separator = toolBar.getComponent(toolBar.getComponentCount() - 1);
        separator.setVisible(selector.isVisible());
        selector.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                separator.setVisible(false);
            }
            public void componentShown(ComponentEvent e) {
                separator.setVisible(true);
            }
        });
        
        // The toolbar holds the shared command-text and clear actions, glue, then the three
        // arrangement toggles looked up through fActions by type.
        toolBar.addToggle(fActions.getAction(Actions.Type.COMMANDS_IN_OUTPUT));
        toolBar.add(fActions.getAction(Actions.Type.CLEAR_ALL_OUTPUT));
        toolBar.add(Box.createHorizontalGlue());

        MJToggleButton tileRadio = new FireOnPressToggleButton(fActions.getAction(Actions.Type.TILE_OUTPUT));
        MJToolBar.configureButton(tileRadio);
        tileRadio.setFocusTraversable(true);
        toolBar.add(tileRadio);
        MJToggleButton tabRadio = new FireOnPressToggleButton(fActions.getAction(Actions.Type.TAB_OUTPUT));
        MJToolBar.configureButton(tabRadio);
        tabRadio.setFocusTraversable(true);
        toolBar.add(tabRadio);
        
        MJToggleButton simpleRadio = new FireOnPressToggleButton(fActions.getAction(Actions.Type.SINGLE_OUTPUT));
        MJToolBar.configureButton(simpleRadio);
        toolBar.add(simpleRadio);

        return toolBar;
    }
    
    /**
     * Implements the pop-up menu that allows changing the labs of the output window.
     */
    class TabListener extends MouseInputAdapter {
        /**
         * The popup trigger is checked on both press and release because Swing reports it on
         * either one, depending on the platform.
         */
        public void mousePressed(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }
        public void mouseReleased(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }
        private void showContextMenu(MouseEvent event) {
            // -1 means the pointer is not over a tab, and no menu is shown.
            int tab = fTabbedPane.indexFromMouse(event);
            if (tab == -1) {
                return;
            }
            final OutputWindow window = (OutputWindow) fTabbedPane.getComponentAt(tab);
            // The popup offers labs 1 to numLabs, starts from the window's current sources, and
            // replaces them with whatever the user picks.
            final IntSetPopup popup = new IntSetPopup(1,
                                                      fLabs.getNumLabs(),
                                                      ParallelUI.sRes.getString("label.ThisLab"),
                                                      ParallelUI.sRes.getString("title.SelectTargetLabs"));
            popup.setValue(window.getSources());
            popup.show(event.getComponent(), event.getX(), event.getY(),
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            window.setSources(popup.getValue());
                        }
                    });
        }
    }
    
    /* XML CREATION SUPPORT METHODS */
    void saveState(Document document, Element node) {
        // Tabs are saved as a count only; tiles are saved as the pane's own state appended as an
        // XML child, which restoreState looks for under "Tiles".
        if (fCurrentPane == fTabbedPane) {
            node.setAttribute(ARRANGEMENT_ATTRIBUTE, TABBED_VALUE);
            node.setAttribute(TAB_COUNT_ATTRIBUTE, Integer.toString(fTabbedPane.getTabCount()));
        } else if (fCurrentPane == fTiledPane) {
            node.setAttribute(ARRANGEMENT_ATTRIBUTE, TILED_VALUE);
            node.appendChild(MJTiledPane.stateToXML(fTiledPane.getState(), document));
        }
        // One Window element is written per window, in pane order, so restoreState can match saved
        // lab sets to windows by index.
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); i++) {
                IntSet laboratories = container.getWindow(i).getSources();
                laboratories.remove(0);
                Element windowElement = document.createElement(WINDOW_TAG);
                windowElement.setAttribute(LABS_ATTRIBUTE, laboratories.toString());
                node.appendChild(windowElement);
            }
        }
    }
    /**
     * Rebuilds the saved arrangement; every Labs value is parsed before anything changes, so a bad
     * value throws DataFormatException while the current arrangement is still in place.
     */
    void restoreState(SimpleElement node) throws DataFormatException {
        SimpleNodeList windowNodes = node.getChildrenByTagName(WINDOW_TAG);
        IntSet[] windowLabs = new IntSet[windowNodes.getLength()];
        for (int i = 0; i < windowLabs.length; i++) {
            SimpleElement windowNode = (SimpleElement) windowNodes.item(i);
            String labsString = windowNode.getAttribute(LABS_ATTRIBUTE);
            try {
                windowLabs[i] = new IntSet(labsString);
            } catch (Exception e) {
                throw new DataFormatException("Invalid Labs: " + labsString);
            }
        }
        
        String arrangement = node.getAttribute(ARRANGEMENT_ATTRIBUTE);
        if (TABBED_VALUE.equals(arrangement)) {
            String tabsString = node.getAttribute(TAB_COUNT_ATTRIBUTE);
            try {
               // The try block covers both the parse and setTabbing, so any failure in either one
               // is reported as an invalid TabCount.
               setTabbing(Integer.parseInt(tabsString), windowLabs);
            } catch (Exception e) {
                throw new DataFormatException("Invalid TabCount: " + tabsString);
            }
        } else if (TILED_VALUE.equals(arrangement)) {
            // A tiled entry with no "Tiles" child leaves the current arrangement as it is.
            SimpleNodeList tilesNodes = node.getChildrenByTagName("Tiles");
            if (tilesNodes.getLength() > 0) {
                Object tiledPaneState = MJTiledPane.stateFromXML((SimpleElement) tilesNodes.item(0));
                // A null size makes setTiling take the tile count from the saved state, and
                // because that state is not null the rebuild always runs.
                Dimension size = null;
                setTiling(size, tiledPaneState, windowLabs);
            }
        }
        // Syncs the arrangement toggles with whatever pane is now installed, which the restore
        // paths do not do themselves.
        updateArrangementActions();
    }

    /* Common access to the output windows of the tiled and tabbed panes. */
    private interface OutputWindowContainer {
        /**
         * Indexes run from 0 to getWindowCount()-1 and count tiles for the tiled pane and tabs for
         * the tabbed pane.
         */
        int getWindowCount();

        OutputWindow getWindow(int idx);
    }
}
