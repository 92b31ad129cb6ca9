package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.toolbox.distcomp.ui.model.Property;

/**
 * Editor for a callback property (a function the cluster calls, given by its name or as code): a
 * single-line text field, kept as typed but for the blanks around it.
 */
public class CallbackView extends StringView {

    public CallbackView(final Property property, final String name) {
        super(property, true, name);
    }
}
