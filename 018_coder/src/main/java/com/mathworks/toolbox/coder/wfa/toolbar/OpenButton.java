/*
 * Draws a folder outline on a toolbar button and, on click, asks for a project file and opens it.
 * The listener shows a file chooser filtered to project files and starting in the current MATLAB
 * folder. On approval it passes the file to CoderApp.open and then closes the app given to the
 * constructor if that app's model has no entry-point files.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;

import javax.swing.JFileChooser;

public final class OpenButton extends MJButton implements ToolbarButton {

    public OpenButton(final CoderApp app) {
        setName("wfa.button.open");
        setToolTipText(CoderResources.getString("wfa.open.tooltip"));
        this.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                // substring(1) strips the dot, so the filter gets the bare extension prj.
                fileChooser.addChoosableFileFilter(new FileExtensionFilter(BuiltInResources.getString("filter.projectfile"), ".prj".substring(1), false));
                fileChooser.setCurrentDirectory(MatlabPathModel.getInstance().getCurrentFolder().toFile());
                fileChooser.showOpenDialog(OpenButton.this);
                // A cancelled dialog or a null selection means nothing was chosen, and nothing else
                // happens.
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
                    CoderApp.open(fileChooser.getSelectedFile());
                    // This checks the app captured by the constructor, after the open call has
                    // returned.
                    if (app.getModel().getEntryPointFileSet().getFiles().isEmpty()) {
                        app.close();
                    }
                }
            }
        });
    }
    
    @Override
    public void paintComponent(Graphics graphics) {
        ToolbarUtils.paint(this, graphics);
    }
    
    @Override
    public void paintContent(Graphics2D graphics) {
        int tabHeight = 3;
        int tabWidth = 6;
        int nipHeight = 5;
        graphics.setStroke(new BasicStroke(1.5F));
        // These five lines trace the front: left side, bottom, a slant up to y 6 at the right
        // edge, back left to x 6, and a slant down to the bottom-left corner; at width 26 the
        // bottom slant starts at x 20.
        graphics.draw(new Line2D.Double(0, tabHeight, 0, getHeight() - 1));
        graphics.draw(new Line2D.Double(0, getHeight() - 1, getWidth() - nipHeight - 1, getHeight() - 1));
        graphics.draw(new Line2D.Double(getWidth() - nipHeight - 1, getHeight() - 1, getWidth() - 1, tabHeight + 3));
        graphics.draw(new Line2D.Double(getWidth() - 1, tabHeight + 3, nipHeight + 1, tabHeight + 3));
        graphics.draw(new Line2D.Double(nipHeight + 1, tabHeight + 3, 0, getHeight() - 1));
        // The tab rises from (0, 3) to (2, 0), runs to x 6 and drops to (8, 3); the back edge then
        // runs right and falls three pixels to meet the front's top.
        graphics.draw(new Line2D.Double(0, tabHeight, 2, 0));
        graphics.draw(new Line2D.Double(2, 0, tabWidth, 0));
        graphics.draw(new Line2D.Double(tabWidth, 0, tabWidth + 2, tabHeight));
        graphics.draw(new Line2D.Double(tabWidth + 2, tabHeight, getWidth() - nipHeight - 1, tabHeight));
        graphics.draw(new Line2D.Double(getWidth() - nipHeight - 1, tabHeight, getWidth() - nipHeight - 1, tabHeight + 3));
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(26, 22);
    }
}
