package com.mathworks.mlwidgets.explorer.widgets.buttons;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/** Asks for a folder and makes it the engine's current folder, which the file browser follows. */
public class BrowseAction extends MJAbstractAction {

    public BrowseAction() {
        super(ExplorerResources.getString("toolbar.browse"));
        setTip(ExplorerResources.getString("toolbar.browse"));
    }

    public void actionPerformed(ActionEvent event) {
        String cwd = MatlabPath.getCWD();
        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(cwd == null ? null : new File(cwd));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(ExplorerResources.getString("toolbar.browse"));
        chooser.showOpenDialog(event == null || !(event.getSource() instanceof Component) ? null
                : (Component) event.getSource());
        if (chooser.getState() == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            MatlabPath.setCWD(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
