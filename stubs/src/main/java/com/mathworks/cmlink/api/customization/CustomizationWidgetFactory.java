package com.mathworks.cmlink.api.customization;

import javax.swing.Icon;

/* Stand-in for the host's source-control link library (not in any part): what a source-control system builds its own controls with. */
public interface CustomizationWidgetFactory {
    CMLabel createLabelWidget(String text);

    CMWidget createActionWidget(String text, Icon icon, CoreAction action);

    void createLineBreak();
}
