package com.mathworks.hg.peer;

import java.awt.Component;

import javax.swing.JPanel;

/*
 * Stand-in for the host's JOGL scene renderer (043's JavaSceneServerPeer, in src/other/java: it
 * draws with JOGL 1's javax.media.opengl API, which no registry serves, on a base class in no
 * part). The host makes it and hands it to a uicontainer, which shows its drawing surface behind
 * its children; this one draws nothing.
 */
public class JavaSceneServerPeer {
    private final JPanel fComponent = new JPanel();

    public JavaSceneServerPeer() {
        fComponent.setOpaque(false);
    }

    public Component getComponent() {
        return fComponent;
    }
}
