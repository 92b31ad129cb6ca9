/*
 * A placeholder canvas child that shows a centred "no project loaded" message on a white panel. It
 * has no title and keeps its base class's default toolstrip, undo and listener behaviour.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EmptyProjectCanvas extends AbstractProjectCanvasChild {

    private final JPanel fPanel;
    public final static String NAME = "EmptyProjectCanvas";

    /**
     * Must be built on the EDT, as the thread check requires, because it creates Swing components.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public EmptyProjectCanvas() {
        fPanel = new MJPanel(new BorderLayout());
        // NAME becomes the component name, so the panel can be found by that name.
        fPanel.setName(NAME);
        fPanel.setBackground(Color.WHITE);

        JLabel messageLabel = new MJLabel(SlProjectResources.getString("canvas.empty.toolstrip.noProjectLoaded"));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fPanel.add(messageLabel, BorderLayout.CENTER);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }
}
