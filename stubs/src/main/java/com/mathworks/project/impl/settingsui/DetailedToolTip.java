package com.mathworks.project.impl.settingsui;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;

import javax.swing.JComponent;

/* Stand-in for the host's deployment project framework (DetailedToolTip): the tool tip of a setting's component,
 * its detailed description (or else its description). */
public final class DetailedToolTip {
    private DetailedToolTip() {
    }

    public static void install(JComponent component, Configuration configuration, Param param) {
        if (param == null) {
            return;
        }
        String html = param.getDetailedDescriptionHtml();
        component.setToolTipText(html != null && !html.isEmpty() ? "<html>" + html + "</html>" : param.getDescription());
    }
}
