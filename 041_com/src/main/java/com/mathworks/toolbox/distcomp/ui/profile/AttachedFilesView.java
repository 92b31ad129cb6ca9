package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.widget.StringVectorView;

/**
 * The edit view of a profile's AttachedFiles property: the files and folders sent to the workers, one
 * path a line.
 */
class AttachedFilesView extends StringVectorView {

    AttachedFilesView(final Property property) {
        super(property, "AttachedFilesTextArea"); //$NON-NLS-1$
    }
}
