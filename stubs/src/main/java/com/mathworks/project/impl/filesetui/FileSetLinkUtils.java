package com.mathworks.project.impl.filesetui;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (FileSetLinkUtils): called members only. */
public class FileSetLinkUtils {
    public static final java.awt.Color DEFAULT_LINK_COLOR = java.awt.Color.blue;

    /** A link showing the text; clicking it runs the action. The name names its component. */
    public static com.mathworks.widgets.HyperlinkTextLabel createLink(String text, String name, Runnable action) {
        return createLink(text, name, DEFAULT_LINK_COLOR, action);
    }

    public static com.mathworks.widgets.HyperlinkTextLabel createLink(String text, String name, java.awt.Color color, final Runnable action) {
        String rgb = color == null ? "" : String.format(" style=\"color:#%06x\"", color.getRGB() & 0xffffff);
        com.mathworks.widgets.HyperlinkTextLabel label = new com.mathworks.widgets.HyperlinkTextLabel(
                "<a href=\"run\"" + rgb + ">" + text + "</a>", new com.mathworks.widgets.HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String href) {
                        action.run();
                    }
                });
        label.getComponent().setName(name);
        return label;
    }
}
