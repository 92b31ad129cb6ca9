package com.mathworks.cmlink.util.labels;

import com.mathworks.cmlink.api.customization.CMLabel;

/* Stand-in for the host's source-control link library (not in any part): a label whose text can be read. */
public interface CMReadableLabel extends CMLabel {
    String getText();
}
