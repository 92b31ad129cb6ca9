package com.mathworks.cmlink.api.customization;

import javax.swing.Icon;

/* Stand-in for the host's source-control link library (not in any part): a control a source-control system shows, running its action. */
public interface CMWidget extends CMLabel {
    String getID();

    Icon getIcon();

    CoreAction getAction();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
