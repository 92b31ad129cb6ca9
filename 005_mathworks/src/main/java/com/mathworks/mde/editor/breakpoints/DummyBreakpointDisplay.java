/*
 * Hands out one BreakpointDisplayPanel per view key. Each panel is created on first request with
 * the pane's line-number colours and cached until clearView drops that key. These panels are the
 * base class, which fills the background and draws a white left edge.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * Breakpoints display that provides one breakpoint panel per view.
 *
 */

public class DummyBreakpointDisplay implements SyntaxTextPaneMultiView.ViewProvider {

    private final Map fBreakpointPanels = new HashMap();
    private final STPInterface fSyntaxPane;

    public DummyBreakpointDisplay(STPInterface syntaxPane) {
        fSyntaxPane = syntaxPane;
    }

    public Component getView(final SyntaxTextPaneMultiView.ViewProviderKey key) {
        if (fBreakpointPanels.containsKey(key)) {
            return (Component) fBreakpointPanels.get(key);
        }

        // The panel's name index is the current map size: the first panel (size 0) is named
        // "BreakpointDisplay" and the second (size 1) "BreakpointDisplay2".
        final BreakpointDisplayPanel panel = new BreakpointDisplayPanel(fBreakpointPanels.size(),
                                                                        fSyntaxPane.getLineNumberForeColor(),
                                                                        fSyntaxPane.getLineNumberBackgroundColor());
        fBreakpointPanels.put(key, panel);

        return panel;
    }

    public Component clearView(final SyntaxTextPaneMultiView.ViewProviderKey key) {
        // Returns the removed panel, or null for an unknown key; a later getView with the same key
        // builds a fresh panel.
        return (Component) fBreakpointPanels.remove(key);
    }
}
