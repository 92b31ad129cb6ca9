/*
 * Decides whether the editor shows the MEX disclaimer for the open file, and keeps a flag that
 * lets the user hide it until the next build. The disclaimer appears only when the flag is set, a
 * file is open and an advisor exists. The workflow step must also be generate-code or HDL
 * choose-target, the file must be one of the model's output files, and the artifact must be a MEX
 * file. The flag starts true and returns to true on every "built" property change from the model.
 * The disclaimer callback sets it to the opposite of its hide argument.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.ide.EditorFileViewProvider;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DefaultIdeFileViewProvider extends EditorFileViewProvider {

    private final CoderApp fApp;
    /**
     * Cleared when the user hides the disclaimer and set again on each "built" event, so hiding
     * lasts only until the next build.
     */
    private boolean fShowMessage;

    DefaultIdeFileViewProvider(CoderApp app) {
        fApp = app;
        fShowMessage = true;
        fApp.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                String property = event.getPropertyName();
                if (property.equals("built")) {
                    fShowMessage = true;
                }
            }
        });
    }

    @Override
    public boolean isShowDisclaimer() {
        // The cheap flag and null checks come first, so getFile() and getAdvisor() are never
        // dereferenced when absent and the step lookup is skipped.
        if (fShowMessage && getFile() != null && fApp.getAdvisor() != null) {
            final Step currentWorkflowStep = fApp.getModel().getCurrentWorkflowStep(fApp.getAdvisor().getModel());
            return (currentWorkflowStep.equals(CoderStepModel.GENERATE_CODE_STEP) ||
                    currentWorkflowStep.equals(CoderStepModel.HDL_CHOOSE_TARGET_STEP)) &&
                   fApp.getModel().getOutputFiles().contains(getFile()) &&
                   fApp.getModel().getArtifact() == Artifact.MEX_FILE;
        }
        return false;
    }

    @Override
    public String getDisclaimer() {
        return CoderResources.getString("wfa.editor.mexDisclaimer");
    }

    @Override
    public ParameterRunnable<Boolean> getDisclaimerCallback() {
        return new ParameterRunnable<Boolean>() {
            @Override
            public void run(Boolean hide) {
                // For example, hide = true stores false, and isShowDisclaimer then returns false
                // until a build event resets the flag.
                fShowMessage = !hide;
            }
        };
    }

}
