package com.mathworks.cmlink.util.icon;

import java.io.File;
import javax.swing.Icon;

/* Stand-in for the host's source-control link library (not in any part): the icon a file is shown with. */
public interface FileIconFactory {
    Icon getIcon(File file);
}
