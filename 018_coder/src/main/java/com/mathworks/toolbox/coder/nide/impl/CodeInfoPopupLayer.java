/*
 * Highlights the code regions for which a PopupController can show info popups, and forwards
 * editor, IDE and popup events to that controller. The controller's observer reports which
 * locations are available at an offset, and when a popup is shown or hidden. Each report calls
 * update, which rebuilds the mark list and the interval-to-location map that the inner draw layer
 * reads while painting. receiveContext binds the IDE and artifact, enable and disable attach and
 * detach the text pane, and cleanup releases the controller and the IDE observer. Drawing needs
 * enable to have run first, because the mark list and the default coloring exist only from enable
 * until disable.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.functionhints.FunctionHints;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideObserver;
import com.mathworks.toolbox.coder.nide.PopupController;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayer;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUI;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.util.Converter;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.ColoringFactory;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightPrefs;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.MarkFactory;
import org.netbeans.editor.SettingsUtil;

public class CodeInfoPopupLayer extends CoderEditorLayer {
    /**
     * Appended to the layer name to name the draw layer; update also uses that name as the layer
     * for the marks it adds.
     */
    private static final String POPUP_HIGHLIGHT_LAYER_SUFFIX = "-highlight-layer";

    private final DrawLayer fPopupHighlightingLayer;
    private final Converter<MappedInfoLocation<?>, Color> fColoringProvider;
    /**
     * Keyed by each location's current interval. getColoring looks up the exact start and end of
     * the region being drawn, so a location's own color is used only when the drawn region matches
     * its interval exactly.
     */
    private final Map<Interval, MappedInfoLocation<?>> fIntervalToLocs;
    private final PopupController.PopupObserver fPopupObserver;
    private final String fLayerName;

    private NideObserver fIdeObserver;
    private Nide fIde;
    private NideArtifact fArtifact;
    private PopupController fPopupController;
    private SyntaxTextPane fTextPane;
    private CoderEditorUI fEditorUI;
    private Coloring fCurrentDefaultColoring;
    private LayerMarkList fMarkList;

    private Runnable fCleanupCallback;

    /**
     * Set while a popup is open; while non-null, update highlights this location instead of the
     * available list.
     */
    private MappedInfoLocation<?> fShownLocation;

    public CodeInfoPopupLayer(String layerName){
        this(layerName, null);
    }

    public CodeInfoPopupLayer(String layerName, @Nullable Converter<MappedInfoLocation<?>, Color> coloringProvider){
        fLayerName = layerName;
        fColoringProvider = coloringProvider;
        fPopupHighlightingLayer = new CoderColoringLayer();
        fIntervalToLocs = new HashMap<Interval, MappedInfoLocation<?>>();
        fPopupObserver = createPopupObserver();

        // When the integrated editor changes, the controller is pointed at the new source artifact
        // and its resolver. A non-source artifact leaves the context unchanged, and a null
        // artifact clears it.
        fIdeObserver = new NideObserver.BaseIDEObserverAdapter(){
            @Override
            public void integratedEditorChanged(Editor integratedEditor, NideArtifact artifact){
                if(fPopupController != null && (artifact == null || artifact.isSourceArtifact())){
                    fPopupController.setContext(artifact != null ? artifact.getAsSourceArtifact() : null,
                                                artifact != null ? fIde.getLocationResolver(artifact.getAsSourceArtifact()) : null);
                }
            }
        };
    }

    public PopupController getPopupController(){ return fPopupController; }

    public NideArtifact getArtifact(){
        return fArtifact;
    }

    public void activate(PopupController popupController){
        setPopupController(popupController);
    }

    public void deactivate(){
        setPopupController(null);
    }

    /**
     * The old controller is closed, detached from the pane and stops observing, so it can no
     * longer trigger update. The new one gets the current text pane, which is null before enable,
     * and the IDE's current source artifact as its context.
     */
    public void setPopupController(PopupController popupController){
        if(fPopupController != null){
            fPopupController.closeAll();
            fPopupController.setEditorComponent(null);
            fPopupController.removePopupObserver(fPopupObserver);
        }

        fPopupController = popupController;

        if(fPopupController != null){
            fPopupController.setEditorComponent(fTextPane);
            fPopupController.addPopupObserver(fPopupObserver);

            if(fIde != null){
                fPopupController.setContext(fIde.getCurrentSourceArtifact(),
                                            fIde.getLocationResolver(fIde.getCurrentSourceArtifact()));
            }
        }
    }

    public void closeAll(){
        if(fPopupController != null){
            fPopupController.closeAll();
        }
    }

    /**
     * Rebuilds all highlighting from scratch; it returns at once when the layer is disabled.
     */
    private void update(List<MappedInfoLocation<?>> availableLocations){
        if(fMarkList == null){
            return;
        }

        fMarkList.clear();
        fIntervalToLocs.clear();

        // While a popup is shown, only its location is highlighted, whatever the controller
        // reports as available.
        List<MappedInfoLocation<?>> locationsToHighlight = availableLocations;
        if(fShownLocation != null){
            locationsToHighlight = new LinkedList<MappedInfoLocation<?>>();
            locationsToHighlight.add(fShownLocation);
        }

        if(locationsToHighlight != null){
            if(!locationsToHighlight.isEmpty()){
                // Only the first location gets a mark. With three available locations, just the
                // first interval is drawn, although all three are entered in the map.
                MappedInfoLocation<?> firstLocation = locationsToHighlight.iterator().next();
                Interval firstInterval = firstLocation.getCurrentInterval();
                // Intervals ending at or past the document length are not marked. In a
                // 120-character document, an interval ending at 120 gets no mark.
                if(firstInterval != null && firstInterval.getEnd() < fTextPane.getLength()){
                    CoderEditorUtils.addMarkSafely(fTextPane, fMarkList, fPopupHighlightingLayer.getName(), firstInterval);
                }
            }

            for(MappedInfoLocation<?> location : locationsToHighlight){
                fIntervalToLocs.put(location.getCurrentInterval(), location);
            }
        }
    }

    private PopupController.PopupObserver createPopupObserver(){
        return new PopupController.PopupObserver(){
            // Keeps the last reported list so that popupShown and popupHidden can rebuild the
            // highlights from it.
            private List<MappedInfoLocation<?>> fAvailable;

            public void popupAvailabilityChanged(int offset, List<MappedInfoLocation<?>> available){
                fAvailable = available;
                update(fAvailable);

                // Available popups suppress the MATLAB editor tooltips but leave function hints
                // open.
                if(!available.isEmpty()){
                    closeMdeTooltips(true /*keepHints*/);
                }
            }

            public void popupShown(PopupController.Popup popup){
                fShownLocation = popup.getMappedInfoLocation();
                // An opened popup also closes function hints and the function browser, so nothing
                // else overlaps it.
                closeMdeTooltips(false /*keepHints*/);
                update(fAvailable);
            }

            public void popupHidden(PopupController.Popup popup){
                fShownLocation = null;
                update(fAvailable);
                
                // Tooltips come back only when a popup hides, not when the available list becomes
                // empty.
                if (fEditorUI != null) {
                    fEditorUI.setMatlabEditorTooltipsEnabled(true);
                }
            }
        };
    }

    /**
     * With an editor UI, tooltips are switched off by a flag that popupHidden later resets.
     * Without one, any open editor messages on the text pane are closed directly.
     */
    private void closeMdeTooltips(boolean keepHints){
        if(fEditorUI != null){
            fEditorUI.setMatlabEditorTooltipsEnabled(false); 
        }
        else{
            CoderEditorUtils.closeMatlabEditorMessages(fTextPane);
        }

        if(!keepHints){
            FunctionHints.hidePopup();

            FunctionBrowser functionBrowser = FunctionBrowser.getInstance();
            // The browser is closed only when it is showing over this layer's text pane.
            if(functionBrowser != null && functionBrowser.isShowing() && functionBrowser.getParentComponent().equals(fTextPane)){
                functionBrowser.close();
            }
        }
    }

    /**
     * Uses the provider's color for the mapped location when both exist and the provider returns a
     * color, and otherwise the variable-highlighting default.
     */
    private Coloring getColoring(DrawContext context){
        Coloring coloring = null;
        MappedInfoLocation<?> location = fIntervalToLocs.get(new Interval(context.getStartOffset(), context.getEndOffset()));

        if (location != null && fColoringProvider != null) {
            Color color = fColoringProvider.convert(location);
            if(color != null){
                coloring = ColoringFactory.createTextHighlight(color);
            }
        }

        if(coloring == null){
            assert fCurrentDefaultColoring != null : "layer should be enabled";
            coloring = fCurrentDefaultColoring; //default to variable highlighting color
        }

        return coloring;
    }

    /**
     * Stores the editor UI and IDE, resolves the artifact for the backing store and starts
     * listening for editor changes. It also gives an existing controller this artifact as context
     * when it is a source artifact.
     */
    protected void receiveContext(EditorIntegrationContext context,
                                  BackingStore<Document> backingStore,
                                  CoderEditorUI editor){
        fEditorUI = editor;
        fIde = context.getIDE();
        if(fIde != null){
            fArtifact = fIde.getArtifactForBackingStore(backingStore);
            fIde.addBaseIDEObserver(fIdeObserver);

            if(fPopupController != null && fArtifact.isSourceArtifact()){
                fPopupController.setContext(fArtifact.getAsSourceArtifact(),
                                            fIde.getLocationResolver(fArtifact.getAsSourceArtifact()));
            }

        }
    }

    /**
     * The only layer drawn is the popup highlighting layer.
     */
    public Collection<DrawLayer> getDrawLayers(){
        return Arrays.asList(fPopupHighlightingLayer);
    }

    /**
     * Binds the pane, creates the mark list that update fills and reads the default color. A
     * controller set before this call is attached to the pane here.
     */
    public void enable(JTextComponent textComponent){
        assert textComponent instanceof SyntaxTextPane
            : "should always use a STP in MATLAB";

        if(fPopupController != null){
            fPopupController.setEditorComponent(textComponent);
        }

        fTextPane = (SyntaxTextPane)textComponent;
        fMarkList = new LayerMarkList(fTextPane);
        fCurrentDefaultColoring = ColoringFactory.createTextHighlight(getHighlightingColor());
    }

    /**
     * Undoes enable: open popups are closed, the controller is detached and the marks are removed,
     * so later update calls do nothing until enable runs again.
     */
    public void disable(){
        closeAll();

        if(fPopupController != null){
            fPopupController.setEditorComponent(null);
        }

        fIntervalToLocs.clear();
        fMarkList.clear();
        fMarkList = null;
        fTextPane = null;
        fCurrentDefaultColoring = null;
    }

    public String getLayerName(){
        return fLayerName;
    }

    /**
     * Detaches and closes the controller, stops observing the IDE and then runs the callback
     * registered with setCleanupCallback.
     */
    public void cleanup(){
        setPopupController(null);

        if(fIde != null){
            fIde.removeBaseIDEObserver(fIdeObserver);
        }

        if(fCleanupCallback != null){
            fCleanupCallback.run();
        }
    }

    public void setCleanupCallback(Runnable r){
        fCleanupCallback = r;
    }

    /**
     * Reads the variable-highlighting color from the editor kit's settings, falling back to the
     * preferred highlight color.
     */
    private Color getHighlightingColor(){
        assert fTextPane != null : "should only be called when the layer is enabled";
        return (Color)SettingsUtil.getValue(fTextPane.getEditorKit().getClass(),
                                            "Editor.VariableHighlighting.Color",
                                            VariableHighlightPrefs.getPreferredHighlightColor());
    }

    private class CoderColoringLayer extends DrawLayer.AbstractLayer {
        CoderColoringLayer(){
            super(getLayerName() + POPUP_HIGHLIGHT_LAYER_SUFFIX);
        }

        @Override
        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark){
            // Paints only regions covered by a mark that activates this layer, which means the
            // marks placed by update.
            return (mark != null && mark.getActivateLayer());
        }

        @Override
        public void updateContext(DrawContext ctx){
            // Resolved for each drawn region, so per-location colors follow the current map.
            getColoring(ctx).apply(ctx);
        }
    }
}
