package com.mathworks.deployment.widgets;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;
import com.mathworks.project.impl.settingsui.ResourceManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/* Stand-in for the host's deployment framework (not in any part): the icon setting of an app, its icon files (one
 * a size) in the project's resource folder. The button shows the icon; a click opens the popup window that the
 * subclass lays out. */
public abstract class IconPicker extends AbstractParamWidget<List<File>> {
    private final Project fProject;
    private final JButton fButton = new JButton();
    private List<File> fFiles = new ArrayList<File>();
    private MJFrame fFrame;

    public IconPicker(Param param, Project project) {
        fProject = project;
        if (param != null) {
            fButton.setName(param.getKey());
        }
        fButton.addActionListener(e -> {
            openAction();
            MJFrame frame = getPopupFrame();
            Point at = fButton.isShowing() ? fButton.getLocationOnScreen() : new Point(0, 0);
            frame.setLocation(at.x, at.y + fButton.getHeight());
            frame.setVisible(true);
        });
        setData(updateFileNames(getResourceManager().getResourceDirectory()));
    }

    /** The icon files (one a size) in this resource folder. */
    protected abstract List<File> updateFileNames(File resourceDirectory);

    /** Lays the popup out in the window. */
    protected abstract void setPanelLayout(MJFrame frame);

    /** Readies the popup before it shows. */
    protected abstract void openAction();

    /** One of the framework's icon images, by file name. */
    public ImageIcon getIcon(String name) throws java.io.IOException {
        return new ImageIcon(IconUtils.getIconFromResources(name));
    }

    public ResourceManager getResourceManager() {
        return fProject.getConfiguration().getResourceManager();
    }

    /** The icon file whose name ends so ("_48.png"), or null. */
    public File getFileWithExtension(String ending) {
        for (File file : fFiles) {
            if (file.getName().endsWith(ending)) {
                return file;
            }
        }
        return null;
    }

    public void repaintIcon(ImageIcon icon) {
        fButton.setIcon(icon);
        fButton.repaint();
    }

    public void repaintIcon(BufferedImage image) {
        repaintIcon(image == null ? null : new ImageIcon(image));
    }

    /** The popup window, laid out on first use. */
    public MJFrame getPopupFrame() {
        if (fFrame == null) {
            fFrame = new MJFrame();
            fFrame.setUndecorated(true);
            setPanelLayout(fFrame);
        }
        return fFrame;
    }

    /** Hides the popup; what it holds is not saved. */
    public void closeFrameWithoutSave() {
        if (fFrame != null) {
            fFrame.setVisible(false);
        }
    }

    public void setData(List<File> files) {
        fFiles = new ArrayList<File>(files);
        fireListeners();
    }

    public List<File> getData() {
        return new ArrayList<File>(fFiles);
    }

    public Component getComponent() {
        return fButton;
    }
}
