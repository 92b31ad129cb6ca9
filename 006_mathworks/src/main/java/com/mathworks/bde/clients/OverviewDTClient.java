package com.mathworks.bde.clients;

import com.mathworks.bde.components.DiagramOverview;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.mwswing.desk.DTClientBase;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

// Desktop client showing an overview of the diagram.

public class OverviewDTClient extends DTClientBase {

    // Singleton pattern -- a single shared overview panel
    private static OverviewDTClient overView = null;

    /**
     * Creates the client on the first call and returns that same instance on every later call.
     */
    public static OverviewDTClient getInstance()
    {
        if (overView == null)
            overView = new OverviewDTClient();

        return overView;
    }

    // Simple no-arg cstr!
    private OverviewDTClient() {
        // The private constructor makes getInstance the only way to get this client.
        super();

        // Unlike DiagramViewDTClient, this one never allows multiple instances.
        setDontReopen(true);
        layoutPanel();
    }

    // Set up contained UI components
    private void layoutPanel() {
        // We will use a BorderLayout -- create it first
        final int verticalGap = 4;
        BorderLayout layout = new BorderLayout(0, verticalGap);

        // Put some space between the border and our contained components
        final int top = 3;
        final int left = 4;
        final int bottom = 3;
        final int right = 1;
        Border border = BorderFactory.createEmptyBorder(top, left, bottom, right);
        setBorder(border);

        // The overview view is added directly, with no scroll pane, drag handlers or app context.
        DiagramView diagView = new DiagramOverview();
        diagView.setBackground(Color.white);
        diagView.setDraft(false);

        // Set our specific layout (and its inter-component gap)
        // before adding any components
        setLayout(layout);

        // Add the diagram pane to ourselves
        add(diagView, BorderLayout.CENTER);
    }

}
