package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJPanel;

import java.awt.Container;
import java.awt.Panel;

/** Makes the containers of uicomponents: a Swing panel when lightweight, else an AWT panel. */
public class HeavyweightLightweightContainerFactory {
    private HeavyweightLightweightContainerFactory() {
    }

    /** The outer container of a uipanel, which holds its bordered panel. */
    public static Container getUIPanelContainer(boolean lightweight) {
        return lightweight ? new MJPanel() : new Panel();
    }
}
