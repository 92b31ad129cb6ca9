package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.mde.editor.EditorMKit;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.EditorUI;

/**
 * Specialization of {@link MKit} for the Coder UI which supplies the given Coder editor layer
 * providers to its editor UI.
 */
public class CoderEditorMKit extends MKit { 
    
    /// INSTANCE VARIABLES /////////////////////////////////////////////////////////////////////////
    
    private final MEditorUI.EditorLayerProviderContributor fLayerProviderContributor;
    
    
    /// CLASS CONSTRUCTOR //////////////////////////////////////////////////////////////////////////
    
    public CoderEditorMKit(final CoderEditorLayerProvider... layerProviders) {
        // Built once per kit. Each getContributors call returns a new list of the given providers
        // in argument order; a null array gives an empty list.
        fLayerProviderContributor = new MEditorUI.EditorLayerProviderContributor() {  
            @Override
            public Collection<EditorLayerProvider> getContributors() {
                Collection<EditorLayerProvider> providers = new LinkedList<EditorLayerProvider>();
                if (layerProviders != null) {
                    for (EditorLayerProvider provider : layerProviders) {
                        providers.add(provider);
                    }
                }
                return providers;
            }
        };
    }
    
    
    /// METHOD OVERRIDES - PUBLIC //////////////////////////////////////////////////////////////////
    
    /**
     * Get the MIME type associated with this kit.
     * @return the type string for the given kit
     */
    public final String getContentType() {
        // Final so subclasses cannot change it. It always matches the type the MATLAB provider in
        // CoderEditorKitProviders reports.
        return MLanguage.INSTANCE.getMimeType();
    }
    
    /**
     * Determine whether code folding support is desired.
     *
     * @return true iff there should be support for code folding; false otherwise
     */
    protected boolean supportsCodeFolding() {
        // Always true, which matches the foldable flag this kit passes to CoderEditorUI.
        return true;
    }
    
    /**
     * Add the tooltip actions to the actions of the superclass.
     */
    protected Action[] createActions() {
        // TextAction.augmentList keys actions by name, so these replace any superclass action that
        // has the same name.
        final Action[] actions = {
            new EditorMKit.MBuildToolTipAction(),
            new MWKit.MWBuildToolTipAction() {
                @Override
                public void actionPerformed(ActionEvent e, JTextComponent target) { 
                    // We need to perform this condition check at action time, instead of
                    // when creating the action, because the property can change while
                    // the action already exists.  See also
                    // CoderEditorUI.setMatlabEditorTooltipsEnabled.
                    if (!(target instanceof SyntaxTextPane
                              && ((SyntaxTextPane) target).getEditorUI() instanceof CoderEditorUI
                              && !((CoderEditorUI) ((SyntaxTextPane) target).getEditorUI()).isMatlabEditorTooltipsEnabled())) {
                        // Builds the tooltip unless the target is a SyntaxTextPane whose
                        // CoderEditorUI has MATLAB tooltips turned off. Any other target still
                        // gets tooltips.
                        super.actionPerformed(e, target);
                    }
                }
            }
        };
        return TextAction.augmentList(super.createActions(), actions);
    }
    
    /**
     * See superclass: return a {@link MEditorUI} suitable for this kit.
     * @return the editor UI instance for this kit
     */
    public EditorUI createEditorUI() {
        // True makes the UI add a code-folding side bar. The contributor supplies this kit's Coder
        // layer providers.
        return new CoderEditorUI(true, fLayerProviderContributor); 
    }
    
    
}
