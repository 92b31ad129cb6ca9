/*
 * Adapts the MATLAB editor UI for Coder: it draws layer providers from both the OSGi registry and
 * a caller-supplied contributor, and builds the visible component as a BorderLayout wrapper
 * holding a top panel, the editor and a bottom panel. When folding is on, it also adds a
 * code-folding sidebar. Each CoderEditorLayer added through addLayer or addAndBuildLayerForEditor
 * has its draw layers registered at once and is wrapped so that its calls wait until enable finds
 * an integration context. A message-model listener shows the message panel only while it holds
 * messages. The tooltip flag set here is read by CoderEditorMKit's tooltip action every time that
 * action runs.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.messagepanel.MessageModelListener;
import com.mathworks.widgets.text.STPViewModificationInterface;
import com.mathworks.widgets.text.fold.MWCodeFoldingSideBar;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerLayer;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightUtils;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightingLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.InvalidMarkException;
import org.netbeans.editor.ext.ExtEditorUI;

/**
 * Specialization of {@link MEditorUI} which addresses certain customization needs for the Coder
 * UI. 
 */
public class CoderEditorUI extends MEditorUI {
    
    /// CLASS VARIABLES ////////////////////////////////////////////////////////////////////////////
    
    private static final List<? extends EditorMessage> EMPTY_MESSAGE_LIST 
        = Collections.emptyList();

    
    /// INSTANCE VARIABLES /////////////////////////////////////////////////////////////////////////
    
    private final JComponent fTopPanel;
    /**
     * This panel instance, and fTopPanel, are created once and put back into every rebuilt
     * wrapper, so components set through setTopComponent or setBottomComponent survive later
     * createExtComponent calls.
     */
    private final JComponent fBottomPanel;
    /**
     * Fixed at construction; when true, every createExtComponent call builds a new folding
     * sidebar.
     */
    private final boolean fFoldable;
    
    /**
     * Created lazily by the first createExtComponent, emptied and refilled on later calls, and set
     * to null by dispose.
     */
    private JComponent fWrapper;
    /**
     * Added to the message model once, on the first createExtComponent call.
     */
    private MessageModelListener fMessageModelListener;
    /**
     * Stays null until createAndAddFoldSideBar runs, and is replaced on each rebuild of a foldable
     * editor.
     */
    private MWCodeFoldingSideBar fFoldingSideBar;
    
    /**
     * Read at action time by the tooltip action in CoderEditorMKit, so a change here takes effect
     * without recreating that action.
     */
    private boolean fEditorTooltipsEnabled;
    
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    CoderEditorUI(boolean foldable, EditorLayerProviderContributor layerProvider) {
        // OSGi-registered providers come first, then those from layerProvider; a null
        // layerProvider is skipped by the multiplexer rather than dereferenced.
        super(false, createMultiplexedContributor(createOsgiLayerContributor(), layerProvider));
        
        fFoldable = foldable;
        fBottomPanel = new MJPanel(new BorderLayout());
        fTopPanel = new MJPanel(new BorderLayout());
        
        // Tooltips are enabled until setMatlabEditorTooltipsEnabled says otherwise
        fEditorTooltipsEnabled = true;
        
        // Have the code analyzer layer follow the M-Lint preference and show EML messages
        CodeAnalyzerLayer analyzerLayer = CodeAnalyzerUtils.getCodeAnalyzerLayer(this);
        // The analyzer layer lookup can return null, in which case the preference and EML-message
        // setup is skipped.
        if (analyzerLayer != null) {
            analyzerLayer.setFollowingMLintPreference(true);
            analyzerLayer.showEmlMessages();
        }
    }
    
    /**
     * Uninstalls the message panel and empties the wrapper before the superclass cleanup runs.
     */
    void dispose() {
        getMessagePanel().uninstall();
        if (fWrapper != null) {
            fWrapper.removeAll();
            fWrapper = null;
        }
        
        super.cleanup();
    }
    
    
    /// INSTANCE METHODS - PUBLIC //////////////////////////////////////////////////////////////////
    
    /**
     * Enable or disable MATLAB-editor tooltips.  Disabling also closes any open tooltips.
     */
    public void setMatlabEditorTooltipsEnabled(boolean enabled) {
        fEditorTooltipsEnabled = enabled;
        // Open tooltips are closed only when disabling; enabling just sets the flag.
        if (!enabled) {
            // Close open tooltips
            CoderEditorUtils.closeMatlabEditorMessages(getComponent());
        }
    }
    
    public boolean isMatlabEditorTooltipsEnabled() {
        return fEditorTooltipsEnabled;
    }
    
    /**
     * Remove all variable highlighting for the editor PRECONDITION: We are on the UI thread.
     */
    public void clearVariableHighlights() {
        // If the lookup throws NullPointerException, the method returns and no highlights are
        // cleared.
        VariableHighlightingLayer highlighter = null;
        try {
            highlighter = VariableHighlightUtils.getVariableHighlightLayer(getComponent());
        } catch (NullPointerException e) {
            return;
        }
        
        if (highlighter != null) {
            // Disabling and then re-enabling on the same component drops the current highlights
            // while leaving the layer active.
            highlighter.disable();
            highlighter.enable(getComponent());
        }
    }
    
    /**
     * Install a painter onto the editor instance used for painting line highlights. PRECONDITION:
     * We are on the UI thread.
     *
     * @return true iff the painter was installed successfully
     */
    public boolean addStpPainter(StpPainter painter) {
        // Painters are supported only by CoderSyntaxTextPane; for any other component nothing is
        // installed and false is returned.
        if (getComponent() instanceof CoderSyntaxTextPane) {
            ((CoderSyntaxTextPane) getComponent()).addStpPainter(painter);
            return true;
        }
        return false;
    }
    
    
    /**
     * Uninstall a painter from the editor instance used for painting line highlights. PRECONDITION:
     * We are on the UI thread.
     *
     * @return true iff the painter was removed successfully
     */
    public boolean removeStpPainter(StpPainter painter) {
        if (getComponent() instanceof CoderSyntaxTextPane) {
            ((CoderSyntaxTextPane) getComponent()).removeStpPainter(painter);
            return true;
        }
        return false;
    }
    
    
    /// METHOD OVERRIDES - PROTECTED ///////////////////////////////////////////////////////////////
    
    /**{@inheritDoc}*/
    @Override
    protected final JComponent createExtComponent() {
        // Remove the border of the built-in scroll pane
        final JComponent component = super.createExtComponent();
        // Only the first scroll pane in the order TreeUtils returns loses its border.
        final Collection<JScrollPane> scrollPanes = TreeUtils.findComponents(component, JScrollPane.class);
        if (!scrollPanes.isEmpty()) {
            scrollPanes.iterator().next().setBorder(null);
        }
        
        // Wrap this component with a panel and place the top and bottom panels around it
        if (fWrapper == null) {
            // The wrapper's paint swallows an IllegalStateException only when its message names
            // InvalidMarkException; an exception with a null or different message is rethrown.
            fWrapper = new MJPanel(new BorderLayout()) {
                @Override
                public void paint(Graphics g) {
                    try {
                        super.paint(g);
                    } catch (IllegalStateException e) {
                        /* Ignore errors caused by an InvalidMarkException */
                        final String msg = e.getMessage();
                        if (msg != null)
                            if (msg.contains(InvalidMarkException.class.getName()))
                                return;
                        throw e;
                    }
                }
            };
        } else {
            // On later calls the old content is removed so that the newly built component replaces
            // the previous one instead of being added beside it.
            fWrapper.removeAll();
        }
        
        // Set up the folding side bar
        if (fFoldable) {
            // The sidebar is installed into the editor's own left-panel parent, not into fWrapper,
            // so it does not depend on the wrapper being filled first.
            createAndAddFoldSideBar();
        }
        
        fWrapper.add(fTopPanel, BorderLayout.NORTH);
        // With no constraint, BorderLayout puts the editor component in the CENTER slot.
        fWrapper.add(component);
        fWrapper.add(fBottomPanel, BorderLayout.SOUTH);
        fWrapper.setBorder(BorderFactory.createEmptyBorder()); 
        
        // The listener is created and registered only once, so repeated createExtComponent calls
        // do not add duplicates to the message model.
        if (fMessageModelListener == null) {
            fMessageModelListener = new MessageModelListener() {
                @Override
                public void messagesUpdated() {
                    // The panel is shown only when the count is positive: a count of 0 hides it,
                    // and a count of 3 shows it.
                    CoderEditorUI.this.getMessagePanel().getComponent().setVisible(
                            CoderEditorUI.this.getMessagePanel().getModel().getMessageCount() > 0);
                }
            };
            getMessagePanel().getModel().addListener(fMessageModelListener);
        }

        return fWrapper;
    }
    
    private void createAndAddFoldSideBar() {
        // The sidebar takes the editor component's background color, and falls back to the default
        // color while the component is null.
        fFoldingSideBar = new MWCodeFoldingSideBar(getComponent()) {
            @Override 
            protected Color getBackColor() {
                return CoderEditorUI.this.getComponent() != null 
                        ? CoderEditorUI.this.getComponent().getBackground() 
                        : super.getBackColor();
            }
        };
        
        /*
         * A placeholder left panel is installed to reach its parent panel, whose BorderLayout
         * east slot then receives the folding sidebar.
         */
        JPanel comp = new MJPanel();
        // setLeftPanel places the empty panel into a parent whose BorderLayout EAST slot then
        // receives the sidebar; the asserts check that layout only when assertions are enabled.
        setLeftPanel(comp);
        assert (comp.getParent() instanceof JPanel && comp.getParent().getLayout() instanceof BorderLayout) : 
        	"Something changed in MWEditorUI potentially breaking this hack.";
        java.awt.BorderLayout layout = (BorderLayout) ((JPanel) comp.getParent()).getLayout();
        assert (layout.getLayoutComponent(BorderLayout.EAST) == null) : 
        	"Something changed in MWEditorUI; something is in the spot used by the sidebar";
    	((JPanel) comp.getParent()).add(fFoldingSideBar, BorderLayout.EAST);
        ((JPanel) comp.getParent()).revalidate();
        ((STPViewModificationInterface)getComponent()).registerViewHierarchyModificationComponent(fFoldingSideBar);
        
    }
    
    /**
     * Returns null before the first foldable createExtComponent call, and always when the editor
     * is not foldable.
     */
    public MWCodeFoldingSideBar getFoldSideBar(){
    	return fFoldingSideBar;
    }
    
    /**
     * Replace the component shown above the editor.
     * @param component the component to show
     */
    public void setTopComponent(Component component) {
        // Any previous component is removed first, so the panel holds at most one child set
        // through this method.
        fTopPanel.removeAll();
        fTopPanel.add(component);
    }
    
    /**
     * Replace the component shown below the editor.
     * @param component the component to show
     */
    public void setBottomComponent(Component component) {
        fBottomPanel.removeAll();
        fBottomPanel.add(component);
    }

    @Override
    public void addAndBuildLayerForEditor(EditorLayer layer, Editor editor) {
        // Both layer entry points pass through wrapAndProcessLayer, so Coder layers are wrapped
        // whichever path adds them.
        super.addAndBuildLayerForEditor(wrapAndProcessLayer(layer), editor);
    }

    @Override
    public final void addLayer(EditorLayer layer) {
        super.addLayer(wrapAndProcessLayer(layer));
    }
    
    /**
     * Draw layers are registered at priority 2100 as soon as the layer is added, before enable has
     * run. Layers that are not CoderEditorLayer are returned unchanged.
     */
    private EditorLayer wrapAndProcessLayer(EditorLayer layer) {
        if (layer instanceof CoderEditorLayer) {
            final Collection<DrawLayer> drawLayers = ((CoderEditorLayer) layer).getDrawLayers();
            if (drawLayers != null) {
                for (final DrawLayer drawLayer : drawLayers) {
                    // This is the DrawLayer overload with a priority argument, separate from
                    // addLayer(EditorLayer).
                    addLayer(drawLayer, 2100);
                }
            }
            return new LayerWrapper((CoderEditorLayer) layer);
        } else {
            return layer;
        }
    }
    
    
    
    /// CLASS METHODS AND INNER CLASSES ////////////////////////////////////////////////////////////

    private static MEditorUI.EditorLayerProviderContributor createOsgiLayerContributor() {
        return new MEditorUI.EditorLayerProviderContributor() {
            @Override
            public Collection<EditorLayerProvider> getContributors() {
                // The OSGi implementors are queried again on every getContributors call instead of
                // being cached.
                return ClasspathOSGiManager.getInstance().getImplementors(EditorLayerProvider.class);
            }
        };
    }

    private static MEditorUI.EditorLayerProviderContributor createMultiplexedContributor(
            final MEditorUI.EditorLayerProviderContributor... contributorList) {
        return new MEditorUI.EditorLayerProviderContributor() {
            @Override
            public Collection<EditorLayerProvider> getContributors() {
                Collection<EditorLayerProvider> providers = new LinkedList<EditorLayerProvider>();
                // Contributors are merged in argument order; providers that appear in more than
                // one contributor are not removed.
                for (EditorLayerProviderContributor contributor : contributorList) {
                    if (contributor != null) {
                        providers.addAll(contributor.getContributors());
                    }
                }
                return providers;
            }
        }; 
    }
    
    /**
     * Gates a CoderEditorLayer on fActive, which only enable sets once an integration context is
     * found. Until then disable, cleanup and updateDocuments are ignored, and message and
     * highlighting queries return false, null or an empty list. getLayerName and settingsChanged
     * are forwarded whether or not the layer is active.
     */
    private class LayerWrapper implements EditorLayer {

        private final CoderEditorLayer fLayer;
        private boolean fActive;

        LayerWrapper(CoderEditorLayer layer) {
            fLayer = layer;
        }


        @Override
        public void enable(JTextComponent target) {
            assert target instanceof SyntaxTextPane;
            EditorIntegrationContext context = CoderEditorUtils.getIntegrationContext(target);
            // When no integration context exists, the wrapped layer is never given context or
            // enabled, and it stays inactive.
            if (context != null) {
                // Context is delivered before enable, so the layer already has its context and
                // backing store when it is enabled.
                fLayer.receiveContext(context, CoderEditorUtils.getBackingStore(target), CoderEditorUI.this);
                fLayer.enable(target);
                fActive = true;
            }
        }

        @Override
        public void disable() {
            if (fActive) {
                fLayer.disable();
            }
        }

        public void updateDocuments(Document before, Document after) {
            if (fActive) {
                fLayer.updateDocuments(before, after);
            }
        }

        @Override
        public String getLayerName() { 
            return fLayer.getLayerName();
        }

        public boolean supportsMessageBar() {
            return fActive && fLayer.supportsMessageBar();
        }

        public EditorMessageBarContributor getMessageBarContributor() {
            return fActive ? fLayer.getMessageBarContributor() : null;
        }

        public boolean supportsHighlighting() {
            return fActive && fLayer.supportsHighlighting();
        }

        public EditorHighlighterProvider getEditorHighlighterProvider() {
            return fActive ? fLayer.getEditorHighlighterProvider() : null;
        }

        /**
         * Forwarded even while the wrapped layer is inactive.
         */
        public void settingsChanged(String changed, ExtEditorUI editorUi) {
            fLayer.settingsChanged(changed, editorUi);
        }

        @Override
        public void cleanup() { 
            if (fActive) {
                fLayer.cleanup();
            }
        }
        
        public List<? extends EditorMessage> getMessagesAtPosition(int line, int column) {
            // The inactive case returns the shared immutable empty list instead of a new one.
            return fActive ? fLayer.getMessagesAtPosition(line, column) : EMPTY_MESSAGE_LIST;
        }

        /**
         * @return the underlying wrapped {@link CoderEditorLayer}.
         */
        public CoderEditorLayer getWrappedLayer() {
            return fLayer;
        }
    }

}
