/*
 * A NetBeans ExtEditorUI that reshapes the created editor component and manages named EditorLayer
 * plug-ins, their message bar contributors and highlighters, and MATLAB key bindings.
 * createExtComponent replaces the scroll pane with an MJScrollPane laid out by FancyLayout, which
 * can place corner components beside the scroll bars. It also moves the line-number gutter into a
 * left panel and attaches a right panel. installUI installs every layer and attaches a listener
 * that forwards document swaps to the layers and the highlighter manager. cleanup, uninstallUI and
 * disableLayer undo these steps; the message panel is removed once its last contributor leaves.
 */
package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.editor.highlights.HighlighterManager;
import com.mathworks.widgets.text.fold.MWCodeFoldingSideBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.GlyphGutter;
import org.netbeans.editor.PopupManager;
import org.netbeans.editor.SettingsAdapter;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.StatusBar;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ToolTipSupport;

public class MWEditorUI extends ExtEditorUI {
    static {
    /*
     * Add a listener that proxies the changes made by the user to
     * desktophints to the STP preferences.
     */
        Toolkit.getDefaultToolkit().addPropertyChangeListener(
            "awt.font.desktophints", new PropertyChangeListener() { //$NON-NLS-1$
                // Runs whenever the desktop font hints change, copying the current antialiasing
                // hints into the STP preferences as "rendering-hints" for MWKit. It is registered
                // once, when the class loads, and this class never removes it.
                public void propertyChange(PropertyChangeEvent evt) {
                    SettingsAdapter.setValue(STPPrefsManager.getInstance(), MWKit.class,
                                         "rendering-hints", //$NON-NLS-1$
                                         GraphicsUtils.getAntialiasingRenderingHints());
                }
            });
    }

    public MWEditorUI() {
        // Defaults to an editor without a code folding side bar.
        this(false);
    }

    public MWEditorUI(boolean withFoldingSideBar) {
        super();
        // createExtComponent reads this flag to decide whether to build the fold side bar.
        fShowCodeFoldingUI = withFoldingSideBar;
        // The listener is created here but only attached in installUI; cleanup and disableLayers
        // detach it.
        fDocumentChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "document" property is handled. Each layer gets the old and new
                // documents, and the highlighter manager is switched to the new one, which must be
                // a BaseDocument.
                if (evt.getPropertyName().equals("document")) { //$NON-NLS-1$
                    Document oldDoc = (Document) evt.getOldValue();
                    Document newDoc = (Document) evt.getNewValue();
                    for (EditorLayer layer : fLayers.values()) {
                        layer.updateDocuments(oldDoc, newDoc);
                    }
                    getHighlighterManager().setDocument((BaseDocument) newDoc);
                }
            }

        };
    }

    /**
     * This overridden method replaces the scroll pane of the created component with one that supports corner
     * components, moves the line number gutter into fLeftPanel and adds fRightPanel at the east side.
     * 
     * @return the component created by the superclass, with the replaced scroll pane
     */
    protected JComponent createExtComponent() {
        JComponent comp = super.createExtComponent();

        // Every JScrollPane child of the created component goes through the replacement below.
        for (Component c : comp.getComponents()) {
            if (c instanceof JScrollPane) {
                JScrollPane oldSP = (JScrollPane) c;

                // Move the line number gutter into the left panel
                Component[] rowHeaders = oldSP.getRowHeader().getComponents();
                // Only the first GlyphGutter is moved; the break stops the search there.
                for (int i = 0; i != rowHeaders.length; ++i) {
                    if (rowHeaders[i] instanceof GlyphGutter) {
                        GlyphGutter gg = (GlyphGutter) rowHeaders[i];

                        gg.getAccessibleContext().setAccessibleName(
                                        ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text") //$NON-NLS-1$
                                            .getString("acc.lineNumberDisplay")); //$NON-NLS-1$
                        gg.setName("LineNumberPanel"); //$NON-NLS-1$
                        oldSP.getRowHeader().remove(gg);

                        // The gutter takes WEST of fLeftPanel, leaving EAST for the fold side bar
                        // and CENTER for setLeftPanel. fLeftPanel then becomes the old pane's row
                        // header view, which is later carried over to the new pane.
                        fLeftPanel.add(gg, BorderLayout.WEST);
                        oldSP.setRowHeaderView(fLeftPanel);
                        break;
                    }
                }

                // The old pane is removed and only its viewport view is reused inside the new
                // MJScrollPane.
                comp.remove(oldSP);
                // Start fancy stuff
                fScrollPane = new MJScrollPane(oldSP.getViewport().getView());

                fScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                ScrollPaneLayout spl = new FancyLayout();

                fScrollPane.setLayout(spl);
                // syncWithScrollPane loads the pane's viewport, scroll bars and headers into the
                // layout fields that FancyLayout reads.
                spl.syncWithScrollPane(fScrollPane);
                // Corner components given to addCorners before this point are added now; later
                // ones are added by addCorners itself.
                if (fVerticalComp != null) {
                    fScrollPane.add(fVerticalComp);
                }
                if (fHorizontalComp != null) {
                    fScrollPane.add(fHorizontalComp);
                }
                // end fancy stuff
                fScrollPane.getViewport().setMinimumSize(oldSP.getViewport().getMinimumSize());
                fScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                fScrollPane.setRowHeaderView(oldSP.getRowHeader().getView());

                // Only takes effect if hideScrollPaneBorder was called before the component was
                // created.
                if (fHideScrollPaneBorder) {
                    fScrollPane.setBorder(BorderFactory.createEmptyBorder());
                }

                comp.add(fScrollPane, BorderLayout.CENTER);
            }
        }
        // The right panel is added even when no scroll pane was found.
        comp.add(fRightPanel, BorderLayout.EAST);

        if (fShowCodeFoldingUI) {
            createFoldSideBar();
        }
        return comp;
    }

    private void createFoldSideBar() {
        // The component must implement STPViewModificationInterface, or the cast fails when the
        // runnable runs. getFoldSideBar returns null until the runnable has built the side bar.
        Runnable runnable = new Runnable() {
            public void run() {
                fCodeFoldingSideBar = new MWCodeFoldingSideBar(getComponent());
                fLeftPanel.add(fCodeFoldingSideBar, BorderLayout.EAST);
                fLeftPanel.revalidate();
                ((STPViewModificationInterface) getComponent())
                                .registerViewHierarchyModificationComponent(fCodeFoldingSideBar);
            }
        };
        MJUtilities.runOnEventDispatchThread(runnable);
    }

    /** Hide the scroll pane border and draw a separator line at the left of the right panel */
    public void hideScrollPaneBorder() {
        // Affects only scroll panes created after this call, because the flag is read in
        // createExtComponent.
        fHideScrollPaneBorder = true;
        // Draws a one-pixel light grey line on the left edge only.
        fRightPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(0xCC, 0xCC, 0xCC)));
    }

    /** @return the code folding side bar, if there is one */
    public MWCodeFoldingSideBar getFoldSideBar() {
        return fCodeFoldingSideBar;
    }

    /** @return the panel at the right side of this editor's UI */
    public JPanel getRightPanel() {
        return fRightPanel;
    }

    public void setRightPanel(Component comp) {
        // BorderLayout lays out only the most recently added CENTER component, so another call
        // displaces the previous one from layout.
        fRightPanel.add(comp, BorderLayout.CENTER);
        fRightPanel.revalidate();
    }

    public void removeRightPanel(Component comp) {
        fRightPanel.remove(comp);
        fRightPanel.revalidate();
    }

    public void setLeftPanel(JPanel comp) {
        // Unlike setRightPanel, this does not revalidate.
        fLeftPanel.add(comp, BorderLayout.CENTER);
    }

    public void stateChanged(ChangeEvent e) {}

    public HighlighterManager getHighlighterManager() {
        // Created lazily with null. installUI and the document listener supply its document later.
        if (fHighlighterManager == null) {
            fHighlighterManager = new HighlighterManager(null);
        }
        return fHighlighterManager;
    }


    /**
     * @return the current status bar of the component.
     * @see StatusBar
     */
    public StatusBar getStatusBar() {
        if (fStatusBar == null) {
            // Created lazily, so the first call builds the MWStatusBar.
            fStatusBar = new MWStatusBar(this);
        }
        return fStatusBar;
    }

    /**
     * @return the currently active ToolTipSupport object
     * @see org.netbeans.editor.ext.ToolTipSupport
     */
    public ToolTipSupport getToolTipSupport() {
        // Created lazily. cleanup relies on this being an MWToolTipSupport.
        if (toolTipSupport == null) {
            toolTipSupport = new MWToolTipSupport(this);
        }
        return toolTipSupport;
    }

    /**
     * @return the currently active PopupManager object
     * @see org.netbeans.editor.PopupManager
     */
    public PopupManager getPopupManager() {
        // Checks again under the component lock and only creates the manager once a component is
        // installed; otherwise null is returned.
        if (popupManager == null) { // Uninitialized yet
            synchronized (getComponentLock()) {
                if (getComponent() != null) { // and has component installed
                    popupManager = new MWPopupManager(getComponent());
                }
            }
        }
        return popupManager;
    }

    public void cleanup() {
        for (EditorLayer layer : fLayers.values()) {
            // Layers that support the message bar have their contributors removed from the message
            // panel before their own cleanup. This can drop the panel when it empties.
            if (layer.supportsMessageBar() && layer.getMessageBarContributor() != null) {
                removeFromRightPanel(layer.getMessageBarContributor());
            }
            layer.cleanup();

        }
        // After clearing, getLayer returns null and a later installUI installs no layers.
        fLayers.clear();
        getComponent().removePropertyChangeListener(fDocumentChangedListener);
        if (fCodeFoldingSideBar != null) {
            fLeftPanel.remove(fCodeFoldingSideBar);
            fCodeFoldingSideBar = null;
        }
        // The cast assumes the tooltip support is the MWToolTipSupport that getToolTipSupport
        // creates when none is set.
        getToolTipSupport().setEnabled(false);
        ((MWToolTipSupport) getToolTipSupport()).unregisterMouseListeners(getComponent());
    }

    /**
     * Runs the standard scroll pane layout first, then adjusts the horizontal and vertical scroll
     * bar bounds to make room for the corner components.
     */
    private class FancyLayout extends ScrollPaneLayout {
        public void layoutContainer(Container parent) {
            super.layoutContainer(parent);
            Rectangle rect = null;

            // Handle the complex case first.
            if (rowHead != null && hsb != null) {
                // Then there is a row header
                Rectangle hb = hsb.getBounds();
                Rectangle rh = rowHead.getBounds();

                // Example: row header x=0, width 40; scroll bar y=300, width 200, height 15. This
                // gives rect (0,300,240,15), so the bar extends under the row header.
                rect = new Rectangle(rh.x, hb.y, hb.width + rh.width, hb.height);
            }

            if (hsb != null && fShowCorners) {
                if (fHorizontalComp != null) {
                    int w = fHorizontalComp.getMinimumSize().width;

                    // resize component
                    if (rect == null) { // then we didn't have a row
                        // header
                        rect = hsb.getBounds();
                    }
                    final Rectangle base = rect;
                    // Example: w=60 and base (0,300,240,15). The corner gets (0,300,60,15) and the
                    // scroll bar is narrowed to (60,300,180,15).
                    fHorizontalComp.setBounds(new Rectangle(base.x, base.y, w, base.height));
                    // Adjust the scroll bar
                    rect = new Rectangle(base.x + w, base.y, base.width - w, base.height);
                }
            }

            // The row-header widening applies even when the corners are hidden.
            if (hsb != null && rect != null) {
                hsb.setBounds(rect);
            }

            if (vsb != null && fShowCorners && fVerticalComp != null) {
                int h = fVerticalComp.getMinimumSize().height;
                Rectangle rb = vsb.getBounds();

                // Example: h=30 and vertical bar (500,0,15,300). The corner gets (500,0,15,30) and
                // the bar becomes (500,30,15,270).
                fVerticalComp.setBounds(new Rectangle(rb.x, rb.y, rb.width, h));
                vsb.setBounds(new Rectangle(rb.x, rb.y + h, rb.width, rb.height - h));
            }
        }

    }

    protected void setExtentPosition(int offset, int width) {
        // The clamp to 0 is only used for the comparison; super still receives the original
        // offset.
        int pos = Math.max(offset, 0);
        int changeWidth = 0;
        JViewport viewport = getParentViewport();
        if (viewport != null) {
            Point oldPt = viewport.getViewPosition();
            if (pos > oldPt.getX()) {
                changeWidth = 1;
            }
        }
        super.setExtentPosition(offset, width);
        // Revalidates only when the new position is to the right of the current view x.
        if ((viewport != null) && (changeWidth != 0)) {
            //repairing the window in case horizontal bar stretches
            viewport.revalidate();
        }
    }

    public void addLayer(EditorLayer layer) {
        String name = layer.getLayerName();
        // Layers are keyed by name. With assertions off, a duplicate name silently replaces the
        // earlier layer. Adding does not enable the layer; installUI or installLayer does that.
        assert !fLayers.containsKey(name) : "An EditorLayer should not be added twice.";
        fLayers.put(name, layer);
    }

    protected void disableLayers() {
        // Layers stay in fLayers, so a later installUI enables them again.
        if (getComponent() != null) {
            for (EditorLayer layer : fLayers.values()) {
                disableLayer(layer);
            }
            getComponent().removePropertyChangeListener(fDocumentChangedListener);
        }
    }

    public Collection<EditorLayer> getLayers() {
        // Returns the map's live values view, which reflects later additions and removals.
        return fLayers.values();
    }

    protected void uninstallUI(JTextComponent component) {
        // Layers are disabled before the superclass uninstalls, while getComponent still returns
        // the component.
        disableLayers();

        super.uninstallUI(component);
    }

    public void disableLayer(EditorLayer layer) {
        layer.disable();

        // Unlike cleanup, this removes the contributor without checking supportsMessageBar.
        if (layer.getMessageBarContributor() != null) {
            removeFromRightPanel(layer.getMessageBarContributor());
        }
    }

    public EditorLayer getLayer(String layerName) {
        return fLayers.get(layerName);
    }

    private void addToRightPanel(EditorMessageBarContributor layer) {
        createMessagePanelIfNone();
        fMessagePanel.addContributor(layer);
    }

    private void removeFromRightPanel(EditorMessageBarContributor layer) {
        // Does nothing when no message panel exists.
        if (fMessagePanel != null) {
            fMessagePanel.removeContributor(layer);
            removeMessagePanelIfNoPanelLayers();
        }
    }

    private void createMessagePanelIfNone() {
        // Must run on the event dispatch thread, because the panel is created and added to Swing
        // components here.
        MJUtilities.assertIsEventThread();
        if (fMessagePanel == null) {
            // The component must implement STPBaseInterface for this cast to succeed.
            fMessagePanel = createMessagePanel(((STPBaseInterface) getComponent()));
            setRightPanel(fMessagePanel.getComponent());
        }
    }

    /**
     * Factory hook that subclasses can override to supply another message panel.
     */
    protected STPMessagePanel createMessagePanel(STPBaseInterface stpbi) {
        return new STPMessagePanel(stpbi);
    }

    private void removeMessagePanelIfNoPanelLayers() {
        // Once the last contributor is gone, the panel is uninstalled and dropped, so the next
        // addToRightPanel builds a fresh one.
        if (fMessagePanel.numberOfContributors() == 0) {
            fMessagePanel.uninstall();
            removeRightPanel(fMessagePanel.getComponent());
            fMessagePanel = null;
        }
    }

    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);
        // Layers are told of the change when there is no component or the component has an editor
        // kit. A null event passes a null setting name.
        if (getComponent() == null || Utilities.getKit(getComponent()) != null) {
            String settingName = (evt != null) ? evt.getSettingName() : null;

            for (EditorLayer layer : fLayers.values()) {
                layer.settingsChanged(settingName, this);
            }
        }
    }

    public List<? extends EditorMessage> getEditorMessagesAtPosition(int line, int col) {
        // Messages are concatenated in HashMap iteration order, so the order across layers is
        // unspecified.
        List<EditorMessage> messages = new ArrayList<EditorMessage>();
        for (EditorLayer layer : fLayers.values()) {
            messages.addAll(layer.getMessagesAtPosition(line, col));
        }
        return messages;
    }

    public STPMessagePanel getMessagePanel() {
        return fMessagePanel;
    }

    // ----------------------------------------------------------------------
    // API for installing Editor features on EditorLayers

    /**
     * For use when we have an already-created layer. Enables the layer and installs its
     * <code>EditorMessageBarContributor</code> and <code>EditorHighlighterProvider</code> without configuring them for
     * an <code>Editor</code>. If the layer still needs to be built for an <code>Editor</code>,
     * {@link #addAndBuildLayerForEditor(EditorLayer, Editor)} should be called instead.
     */
    public void installLayer(EditorLayer layer) {
        // A null editor means the contributor and highlighter provider are installed without
        // configureModel or configureHighlighter being called.
        installEditorFeatures(layer, null);
    }

    /**
     * For use when we have a newly-created <code>EditorLayer</code> that still needs to be built; adds the layer and
     * configures its <code>EditorMessageBarContributor</code> and <code>EditorHighlighterProvider</code> with the
     * given <code>Editor</code>, rather than using {@link #installLayer(EditorLayer)}.
     */
    public void addAndBuildLayerForEditor(EditorLayer layer, Editor editor) {
        // Validate throws IllegalArgumentException for null arguments.
        Validate.notNull(layer, "EditorLayer should not be null");
        Validate.notNull(editor, "Editor should not be null");

        addLayer(layer);

        installEditorFeatures(layer, editor);
    }

    private void installEditorFeatures(EditorLayer layer, Editor editor) {
        // The order is fixed: enable the layer on the component, then install its message bar
        // contributor, then its highlighter.
        layer.enable(getComponent());
        buildAndInstallMessageBarContributor(layer, editor);
        installEditorHighlighter(layer, editor);
    }

    private void buildAndInstallMessageBarContributor(EditorLayer layer, Editor editor) {
        if (layer.supportsMessageBar()) {
            EditorMessageBarContributor contributor = layer.getMessageBarContributor();
            if (editor != null) {
                // Configuration happens before the contributor is added to the message panel.
                contributor.configureModel(editor);
            }
            addToRightPanel(contributor);
        }
    }

    private void installEditorHighlighter(EditorLayer layer, Editor editor) {
        if (layer.supportsHighlighting()) {
            EditorHighlighterProvider provider = layer.getEditorHighlighterProvider();
            if (editor != null) {
                provider.configureHighlighter(editor);
            }
            // The provider's highlighter joins the shared manager, whose document is set in
            // installUI.
            getHighlighterManager().addHighlighter(provider.getHighlighter());
        }
    }

    /**
     * Marker InputMap holding the MATLAB editor key bindings, inserted into the fallback chain of the component's
     * <code>JComponent.WHEN_FOCUSED</code> input map.
     */
    private static class MWEditorInputMap extends MInputMap {}

    /**
     * Insert an MWEditorInputMap with the MATLAB editor key bindings into the fallback chain of
     * <code>c.getInputMap(JComponent.WHEN_FOCUSED)</code>, replacing one installed earlier.
     * 
     * <blockquote> {@inheritDoc} </blockquote>
     */
    @Override
    protected void installUI(final JTextComponent c) {
        super.installUI(c);

        // Drag is disabled for every component, before the MWKit check.
        getComponent().setDragEnabled(false);
        // Key bindings are installed only when the component's editor kit is an MWKit.
        if (c != null && Utilities.getKit(c) instanceof MWKit) {

            // Create the editor input map and bind
            final MWEditorInputMap textInputMap = new MWEditorInputMap();

            // Add ActionMap and KeyMap to manager
            MatlabKeyBindings.getManager().addKeyBindingsWithTag("MATLABEditor", "SyntaxTextPane", textInputMap); //$NON-NLS-1$ //$NON-NLS-2$

            // We schedule insertion of textInputMap into priority
            // chain of fallbacks
            Runnable r = new Runnable() {
                public void run() {
                    InputMap base = c.getInputMap(JComponent.WHEN_FOCUSED);
                    InputMap responder = null, baseParent = base;
                    // Walks the parent chain until it reaches the end or an existing
                    // MWEditorInputMap.
                    while (baseParent != null && !(baseParent instanceof MWEditorInputMap)) {
                        // Set next responder in fallback chain
                        responder = baseParent;
                        baseParent = responder.getParent();
                    }

                    // responder -> last map before an existing MWEditorInputMap
                    // baseParent -> existing MWEditorInputMap, if any

                    if (baseParent != null) {
                        // replace the existing MWEditorInputMap
                        textInputMap.setParent(baseParent.getParent());
                    } else {
                        // Example with no existing map and chain base→A: textInputMap's parent
                        // becomes A and base's parent becomes textInputMap, giving base→text→A.
                        // With base→A→M→B, where M is an old map, the new chain is base→A→text→B.
                        textInputMap.setParent(base.getParent());
                        responder = base;
                    }
                    if (responder != null) {
                        responder.setParent(textInputMap);
                    } else {
                        // Reached only when base itself is an MWEditorInputMap. The new map then
                        // replaces it as the focused input map.
                        c.setInputMap(JComponent.WHEN_FOCUSED, textInputMap);
                    }
                }
            };

            // Runs at once on the event thread; otherwise it is queued, so the bindings take
            // effect later.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeLater(r);
            }
        }

        // The highlighter manager gets the current document before the layers install their
        // highlighters.
        getHighlighterManager().setDocument(getDocument());
        for (EditorLayer layer : fLayers.values()) {
            // Every layer added before installUI is enabled here with no editor configuration.
            installLayer(layer);
        }

        // Update layers and highlighter if the document is changed.
        getComponent().addPropertyChangeListener(fDocumentChangedListener);
    }

    public void fireFakePropertyChange(String property, Object fake) {
        // Passing null as the old value makes PropertyChangeSupport notify listeners even if fake
        // equals the current value.
        firePropertyChange(property, null, fake);
    }

    /** Add the horizontal and vertical corner components to the scroll pane */
    public void addCorners(Component vertical, Component horizontal) {
        // The previous corner components are removed before being replaced, so the scroll pane
        // never holds stale corners.
        if (this.fVerticalComp != null && fScrollPane != null) {
            fScrollPane.remove(this.fVerticalComp);
        }
        if (this.fHorizontalComp != null && fScrollPane != null) {
            fScrollPane.remove(this.fHorizontalComp);
        }
        this.fVerticalComp = vertical;
        this.fHorizontalComp = horizontal;
        if (fScrollPane != null) {
            // If fScrollPane does not exist yet, createExtComponent adds the stored corners when
            // it builds it.
            fScrollPane.add(this.fVerticalComp);
            fScrollPane.add(this.fHorizontalComp);
            // Revalidates only when corners are shown, since FancyLayout ignores them otherwise.
            if (fShowCorners) {
                fScrollPane.revalidate();
            }
        }
    }

    public void setCornerVisibility(boolean vis) {
        // Must be called after createExtComponent has built fScrollPane.
        fShowCorners = vis;
        fScrollPane.revalidate();
    }

    /**
     * Holds the gutter at WEST, the fold side bar at EAST and a setLeftPanel component at CENTER;
     * it serves as the scroll pane's row header.
     */
    private final JPanel fLeftPanel = new MJPanel(new BorderLayout());
    /**
     * Placed EAST of the editor component; the message panel is added to its CENTER.
     */
    private final JPanel fRightPanel = new MJPanel(new BorderLayout());
    private JScrollPane fScrollPane;
    private MWStatusBar fStatusBar;
    private Component fVerticalComp;
    private Component fHorizontalComp;
    /**
     * False by default, so FancyLayout ignores the corners until setCornerVisibility(true).
     */
    private boolean fShowCorners;
    private MWCodeFoldingSideBar fCodeFoldingSideBar;
    private boolean fShowCodeFoldingUI;
    protected final PropertyChangeListener fDocumentChangedListener;
    protected final Map<String, EditorLayer> fLayers = new HashMap<String, EditorLayer>();
    /**
     * Null whenever there are no message bar contributors.
     */
    private STPMessagePanel fMessagePanel;
    private HighlighterManager fHighlighterManager;
    private boolean fHideScrollPaneBorder;
}
