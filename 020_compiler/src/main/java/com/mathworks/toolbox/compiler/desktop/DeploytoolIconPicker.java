/*
 * Icon picker for a project parameter whose popup hosts a DeploytoolIconPanel and whose setData
 * accepts only four-file lists, ordered 48, 32, 24, 16. The constructor shows the saved icon when
 * the 24 pixel file exists and otherwise uses the built-in default. It also sets the default flag
 * that the panel reads in initialize and clears on save.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.deployment.widgets.IconPicker;
import com.mathworks.deployment.widgets.IconUtils;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class DeploytoolIconPicker extends IconPicker {
    private DeploytoolIconPanel fIconPanel;
    /**
     * True while the built-in icon is in use; the panel chooses default or saved images by it.
     */
    private boolean fUsingDefault;

    public DeploytoolIconPicker(final Param param, final Project project) {
        super(param, project);
        fIconPanel = new DeploytoolIconPanel(this);
        // The 24 pixel file is taken as the sign that a custom icon was saved.
        if(getFileWithExtension("_24.png") != null && getFileWithExtension("_24.png").exists())
        {

            try
            {
                fIconPanel.resetToSavedIcons();
                if(ResolutionUtils.scalingEnabled() && ResolutionUtils.scaleSize(24) >= 48)
                {
                    repaintIcon(IconUtils.readIconFromFile(getFileWithExtension("_48.png")));
                }
                else
                    repaintIcon(IconUtils.readIconFromFile(getFileWithExtension("_24.png")));
            }
            catch(Exception e)
            {
                useDefaultIcon();
            }
        }
        else
        {
            useDefaultIcon();
        }
    }


    protected void setPanelLayout(MJFrame frame) {
        frame.add(fIconPanel);
        // Losing focus closes the frame and drops unsaved edits; the panel shows the frame again
        // when the picker becomes active.
        frame.addWindowFocusListener(new WindowAdapter() {
          public void windowLostFocus(final WindowEvent e) {
            closeFrameWithoutSave();
          }
        });
        frame.pack();
    }

    protected void openAction()
    {
        // Reloads the panel from the saved or default state.
        fIconPanel.initialize();
    }

    public File getParamIcon()
    {
        return fIconPanel.getICOorICNS();
    }

    /**
     * Builds the four file paths for a new resource directory in the order 48, 32, 24, 16. When
     * the panel exists and the directory is present, it also repoints the combined icon there.
     */
    protected List<File> updateFileNames(File newResourceDir)
    {
        List<File> returnVal = new ArrayList<>();
        returnVal.add(new File(newResourceDir,"icon_48.png"));
        returnVal.add(new File(newResourceDir, "icon_32.png"));
        returnVal.add(new File(newResourceDir,"icon_24.png"));
        returnVal.add(new File(newResourceDir,"icon_16.png"));

        // the panel does not exist yet while the super constructor runs
        if (fIconPanel != null) {
            if (getResourceManager().getResourceDirectory().exists()) {
                fIconPanel.updateCombinedIcon(newResourceDir);
            }
        }
        return returnVal;
      }
    
    @Override
    public void setData(List<File> data)
    {
       // Lists of any other size are ignored, so a three-file list leaves the current data
       // unchanged.
       if (data.size() == 4) {
            super.setData(data);
        }
    }

    public void useDefaultIcon()
    {
        try{
            if(ResolutionUtils.scalingEnabled() && ResolutionUtils.scaleSize(24) >= 48)
            {
                repaintIcon(new ImageIcon(ImageIO.read(CompilerResourceUtils.DEFAULT_ICON_48)));
            }
            else
            {
                repaintIcon(new ImageIcon(ImageIO.read(CompilerResourceUtils.DEFAULT_ICON_24)));
            }
            // Set only after the default image loads; on an IOException the flag keeps its old
            // value.
            setUsingDefault(true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean isUsingDefault()
    {
        return fUsingDefault;
    }

    public void setUsingDefault(boolean value)
    {
        fUsingDefault = value;
    }
}
