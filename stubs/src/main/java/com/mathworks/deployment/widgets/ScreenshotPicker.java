package com.mathworks.deployment.widgets;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;

import java.io.File;

/* Stand-in for the host's deployment framework (not in any part): the picker of a setting's splash screen or logo,
 * with a link that chooses an image and one that takes the default back. */
public class ScreenshotPicker extends ImagePicker {
    private static final int PREVIEW_HEIGHT = 96;

    public ScreenshotPicker(Param param, Project project, String selectText, String restoreText, File defaultImage) {
        super(selectText, defaultImage, PREVIEW_HEIGHT, true);
        if (param != null) {
            getComponent().setName(param.getKey());
        }
        ((javax.swing.JComponent) getComponent()).setToolTipText(restoreText);
    }
}
