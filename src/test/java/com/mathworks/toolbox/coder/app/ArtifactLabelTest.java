package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.SwingConstants;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import org.junit.jupiter.api.Test;

/** The build types as the verification panel labels them (name and icon) and the build type chooser describes them. */
class ArtifactLabelTest {

    @Test
    void everyBuildTypeHasItsLabelAndDescription() {
        for (Artifact artifact : Artifact.values()) {
            MJLabel label = new MJLabel(artifact.getLabel(), GuiUtils.pickIconByScaling(artifact.getSmallIcon(),
                    artifact.getIcon()), SwingConstants.TRAILING);
            assertFalse(label.getText().isEmpty() || artifact.getDescription().isEmpty(), artifact.name());
        }
    }
}
