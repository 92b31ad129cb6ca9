/*
 * The main step view, combining a settings sheet with three toolbar buttons. A settings toggle
 * action opens or closes a SettingsPanel as a sheet, using the action's selected state to choose
 * which. The sheet's dismissal callback clears that selection, and the panel's own close callback
 * closes the sheet. A listener on the application model refreshes the toolbar components when the
 * artifact properties or the ECoder-features parameter change. On activation, the view makes sure
 * some file is selected in the IDE's file sets.
 */
package com.mathworks.toolbox.coder.wfa.synthesis;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.app.ide.IDEContext;
import com.mathworks.toolbox.coder.app.ide.IDEView;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.build.SettingsPanel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.toolbar.AbstractSettingsAction;
import com.mathworks.toolbox.coder.wfa.toolbar.SaveAction;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main step view for synthesis and implementation.
 */
public final class SynthesisView extends AbstractCoderStepView {

    /* -- Private data -------------------------------------------------- */

    private final MJAbstractAction fSettings;
    private final SettingsPanel fSettingsPanel;
    private final SaveAction fSaveAction;

    private final CreateProjectButton fCreateProjectButton;
    private final SynthesizeButton fSynthesizeButton;
    private final PlaceAndRouteButton fPlaceAndRouteButton;

    /** Buttons in the toolbar. */
    private final List<Component> fToolbarComponents;

    /* -- Constructor --------------------------------------------------- */

    /**
     * Creates a new {@code SynthesisView}.
     *
     * @param app  the controlling application
     * @param model  the GUI model
     * @param step  the controlling step
     */
    public SynthesisView(@NotNull final CoderApp app,
                         @NotNull final StepModel model,
                         @NotNull final Step step) {
        // The superclass is constructed first so that getApp() is usable for the rest of this
        // constructor.
        super(app, model, step);

        fSaveAction = new SaveAction(app);

        fToolbarComponents = new ArrayList<>();
        // The action defers to startSettingsExpandOrCollapse, which reads the action's selected
        // state at the moment of the click to decide between opening and closing the sheet.
        fSettings = new AbstractSettingsAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startSettingsExpandOrCollapse();
            }
        };
        fSettings.setTip(CoderResources.getString("app.action.settings"));

        fCreateProjectButton = new CreateProjectButton();
        fSynthesizeButton = new SynthesizeButton();
        fPlaceAndRouteButton = new PlaceAndRouteButton();
        // The buttons are created just above, so this first call sees them; the property listener
        // below repeats the call on later model changes.
        updateToolbarComponents();

        // fSettingsPanel is read inside run rather than here, so the final field is already
        // assigned by the time the panel invokes the callback to close its own sheet.
        fSettingsPanel = new SettingsPanel(getApp(), new Runnable() { public void run() {
            closeSheet(fSettingsPanel.getComponent());
        }});

        getApp().getIDEView().getFileSets().addSelectionListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
            }
        });

        // Only three property names trigger a toolbar refresh: the generic artifact, the artifact
        // and the ECoder-features parameter; every other model change is ignored.
        getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName() == "generic-artifact" ||
                        e.getPropertyName() == "artifact" ||
                        e.getPropertyName().equals("param.UseECoderFeatures")) {
                    updateToolbarComponents();
                }
            }
        });
    }

    @Override
    protected void doActivate(@NotNull final ToolbarBuilder builder,
                              final boolean ready) {
        final IDEView ideView = getApp().getIDEView();
        // When no file is selected, this picks the first file of the entry-point file set.
        // iterator().next() requires that set to hold at least one file and throws
        // NoSuchElementException if it is empty.
        if (ideView.getFileSets().getSelectedFile() == null) {
            ideView.getFileSets().select(getApp().getModel().getEntryPointFileSet().getFiles().iterator().next());
        }
    }

    @Override
    public boolean shouldStretch() {
        return true;
    }

    @Override
    protected String getHelpKey() {
        return "help_button_synthesis";
    }

    private boolean isSilSupported() {
        // Both conditions must hold: the ECoder-features parameter is on and the artifact is
        // exactly a static library.
        return getApp().getModel().getConfiguration().getParamAsBoolean("param.UseECoderFeatures") &&
                getApp().getModel().getArtifact() == Artifact.STATIC_LIBRARY;
    }

    /* -- Private methods ----------------------------------------------- */

    private void updateToolbarComponents() {
    }

    private void startSettingsExpandOrCollapse() {
        // When the toggle is selected, the panel is shown as a sheet. The runnable given to
        // displaySheet sets the toggle back to unselected when displaySheet invokes it, so the
        // toggle stays in step with the sheet.
        if (fSettings.isSelected()) {
            displaySheet(fSettingsPanel.getComponent(), 0, false, true, new Runnable() { public void run() {
                fSettings.setSelected(false);
            }});
        } else {
            // When the toggle is deselected, the same panel component is closed, so a second click
            // on the toggle dismisses an open sheet.
            closeSheet(fSettingsPanel.getComponent());
        }
    }

    /* -- Private types ------------------------------------------------- */

    /**
     * A context providing access to any application-specific functionality.
     */
    private class Context extends IDEContext {
        @Override
        public CodePopupController createCodePopupController(Window owner, EditorView view) {
            return null;
        }
    }
}
