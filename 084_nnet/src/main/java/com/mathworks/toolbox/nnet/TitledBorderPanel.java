/*
 * Frames its contents with an etched border of eight tiles placed by compass constraints in a
 * CartesianLayout. The north edge is a border-layout panel whose center tile runs behind a
 * left-aligned flow panel on its west, where addTitleComponent puts title components. height sets
 * both tile dimensions; vgap is the title row's vertical gap, and the one-argument constructor
 * reuses height for it.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

class TitledBorderPanel extends MWPanel {

    MWPanel titlePanel;

    TitledBorderPanel(int height, int vgap) {
        super(new CartesianLayout());

        add(new EtchedBorderTile(height, height, 1),
            "Northeast");
        add(new EtchedBorderTile(height, height, 2),
            "East");
        add(new EtchedBorderTile(height, height, 3),
            "Southeast");
        add(new EtchedBorderTile(height, height, 4),
            "South");
        add(new EtchedBorderTile(height, height, 5),
            "Southwest");
        add(new EtchedBorderTile(height, height, 6),
            "West");
        add(new EtchedBorderTile(height, height, 7),
            "Northwest");

        MWPanel northPanel = new MWPanel(new BorderLayout());
        add(northPanel,"North");
        northPanel.add(new EtchedBorderTile(height, height, 0),
                       "Center");
        titlePanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, vgap));
        northPanel.add(titlePanel,"West");
    }

    TitledBorderPanel(int height) {
        this(height, height);
    }

    void addTitleComponent(Component c) {
        titlePanel.add(c);
    }
}
