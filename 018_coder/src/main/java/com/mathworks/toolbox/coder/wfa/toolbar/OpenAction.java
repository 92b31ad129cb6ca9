/*
 * Toolbar action that lets the user pick a project file and opens it as a coder app. Clicking runs
 * a single-file chooser that is filtered to project files, starts in the current MATLAB folder,
 * and is parented to this app's window. After the chosen file is opened, this app closes itself if
 * its own model has no entry-point files. The default icon is a folder outline drawn from straight
 * line segments.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;
import com.mathworks.util.ParameterRunnable;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Line2D;
import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenAction extends MJAbstractAction {
    private final CoderApp fApp;

    public OpenAction(CoderApp app) {
        // The default icon is a fixed 26 by 22 pixels and, unlike the other toolbar icons, is not
        // scaled for DPI.
        this(app, createOpenIcon(26, 22));
    }

    /**
     * The tooltip string is also used as the action name, so a button that shows text shows the
     * tooltip wording.
     */
    public OpenAction(CoderApp app, @Nullable Icon icon) {
        super(CoderResources.getString("wfa.open.tooltip"), icon);
        fApp = app;
        setComponentName("wfa.button.open");
        setTip(CoderResources.getString("wfa.open.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CoderFileChooser.selectSingleFile(new CoderFileChooser.FileChooserClient() {
            @Override
            protected void runWithFileChooser(MJFileChooserPerPlatform fileChooser) {
                // The extension is passed without its dot: ".prj".substring(1) yields "prj".
                fileChooser.addChoosableFileFilter(
                        new FileExtensionFilter(
                                BuiltInResources.getString("filter.projectfile"),
                                ".prj".substring(1),
                                false));
                // Starts browsing in the MATLAB current folder, taken from the path model at click
                // time.
                fileChooser.setCurrentDirectory(MatlabPathModel.getInstance().getCurrentFolder().toFile());
                fileChooser.showOpenDialog(fApp.getWindow());
            }
            
            @Override
            protected void fileSelected(@NotNull File file) {
                // Opens the chosen project through the static entry point, not through this app
                // instance.
                CoderApp.open(file);
                // An app whose model has no entry-point files is treated as empty, so it is closed
                // once the chosen project has been opened.
                if (fApp.getModel().getEntryPointFileSet().getFiles().isEmpty()) {
                    fApp.close();
                }
            }
        });
    }

    private static Icon createOpenIcon(final int width, final int height) {
        return ToolbarUtils.createIcon(width, height, new ParameterRunnable<Graphics2D>() {
            @Override
            public void run(Graphics2D param) {
                // yInset is the height of the tab above the folder body, flapXInset is where the
                // tab ends, and arcSize is the horizontal slant of the front flap.
                int yInset = 3;
                int flapXInset = 6;
                int arcSize = 5;
                param.setStroke(new BasicStroke(1.5f));
                // The first five segments trace the folder back and the slanted open front flap;
                // the rest trace the tab and the back edge that rises behind the flap.
                param.draw(new Line2D.Double(0, yInset, 0, height - 1));
                param.draw(new Line2D.Double(0, height - 1, width - arcSize - 1, height - 1));
                param.draw(new Line2D.Double(width - arcSize - 1, height - 1, width - 1, yInset + 3));
                param.draw(new Line2D.Double(width - 1, yInset + 3, arcSize + 1, yInset + 3));
                param.draw(new Line2D.Double(arcSize + 1, yInset + 3, 0, height - 1));
                param.draw(new Line2D.Double(0, yInset, 2, 0));
                param.draw(new Line2D.Double(2, 0, flapXInset, 0));
                param.draw(new Line2D.Double(flapXInset, 0, flapXInset + 2, yInset));
                param.draw(new Line2D.Double(flapXInset + 2, yInset, width - arcSize - 1, yInset));
                param.draw(new Line2D.Double(width - arcSize - 1, yInset, width - arcSize - 1, yInset + 3));
                param.dispose();
            }
        });
    }

}
