package com.mathworks.cmlink.api.customization;

import javax.swing.Icon;

/* Stand-in for the host's source-control link library (not in any part): a control a source-control system shows, whose text, icon and state it may change. */
public interface CMWidget extends CMLabel {
    void changeIcon(Icon icon);

    void setEnabled(boolean enabled);
}
