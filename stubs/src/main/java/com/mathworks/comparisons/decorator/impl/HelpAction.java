/*
 * Stand-in for the host comparison tool's help action (com.mathworks.comparisons.decorator.impl.HelpAction):
 * the host's help browser is not here, so it names the help topic on standard output.
 */
package com.mathworks.comparisons.decorator.impl;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class HelpAction extends MJAbstractAction {
    private final String fMapFile;
    private final String fTopic;

    public HelpAction(String mapFile, String topic) {
        super("Help");
        fMapFile = mapFile;
        fTopic = topic;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("Help: " + fTopic + " (" + fMapFile + ")");
    }
}
