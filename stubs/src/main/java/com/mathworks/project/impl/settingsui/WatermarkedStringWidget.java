package com.mathworks.project.impl.settingsui;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTextField;

/* Stand-in for the host's deployment project framework (WatermarkedStringWidget): a one-line text editor that shows
 * the setting's description in grey while it is empty and the watermark is on. */
public class WatermarkedStringWidget extends StringWidget {
    private boolean fWatermarkOff;
    private String fHint;

    public WatermarkedStringWidget(Param param, Project project) {
        super(param, project);
        fHint = param == null ? null : param.getDescription();
    }

    public void enableWatermark(boolean enable) {
        fWatermarkOff = !enable;
        getField().repaint();
    }

    @Override
    protected JTextField createLineField(int columns) {
        return new JTextField(columns) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (!fWatermarkOff && fHint != null && getText().isEmpty()) {
                    g.setColor(Color.GRAY);
                    g.drawString(fHint, getInsets().left, getInsets().top + g.getFontMetrics().getAscent());
                }
            }
        };
    }
}
