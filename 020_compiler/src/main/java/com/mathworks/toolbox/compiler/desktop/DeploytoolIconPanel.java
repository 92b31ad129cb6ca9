/*
 * Popup editor for a custom application icon at 48, 32, 24 and 16 pixels. The picked image is read
 * into image_48 with the mask and border options applied, and the smaller preview copies are
 * derived from it. Saving writes all four PNGs to the files of the owning DeploytoolIconPicker and
 * marks it as no longer default. Except on Linux, it then asks MATLAB to combine them into an ico
 * or icns file. The picker's default flag decides whether initialize loads built-in or saved
 * images.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.desktop.RoundedCornerPanel;
import com.mathworks.deployment.widgets.IconUtils;
import com.mathworks.deployment.widgets.ImagePicker;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.settingsui.ResourceManager;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DeploytoolIconPanel extends RoundedCornerPanel{

    /**
     * Owner that supplies the target files, resource directory, popup frame and default flag.
     */
    private DeploytoolIconPicker fParent;
    private ImagePicker fImagePicker;
    private MJCheckBox fMaskCheckBox;
    private MJCheckBox fBorderCheckBox;
    /**
     * image_48 is the source the 32 and 16 previews are scaled from.
     */
    private BufferedImage image_48;
    private BufferedImage image_32;
    private BufferedImage image_16;
    private MJLabel image_32_label;
    private MJLabel image_16_label;
    /**
     * Path of the combined icon; stays null on Linux and until a save or updateCombinedIcon sets
     * it.
     */
    private File fCombinedIconFile;

    public DeploytoolIconPanel(DeploytoolIconPicker parent)
    {
        fParent = parent;


        // Columns 2, 4 and 6 hold the 48, 32 and 16 pixel previews; rows 2 and 4 hold the captions
        // and images, and rows 5 and 6 hold the checkboxes and save button.
        setLayout(new FormLayout("5dlu:none, center:d:grow, 5dlu:grow, center:d:none, 10dlu:grow, center:d:none, 5dlu:none",
                                 "5dlu:none, center:d:none, 5dlu:none, top:pref:none, center:d:none, center:d:none, 5dlu:none"));

        fImagePicker = new ImagePicker(BuiltInResources.getString("details.selecticon"), null, 48, false);
        fImagePicker.setRenderLabelBelowImage(true);
        fImagePicker.setData(fParent.getFileWithExtension("_48.png"));
        // The two calls must run in this order, because updateIconInPicker rebuilds image_48 and
        // the scaled previews are then derived from it.
        fImagePicker.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                updateIconInPicker();
                updateAndPaintScaledIcons();
            }
        });
        ((MJPanel)fImagePicker.getComponent()).setToolTipText(BuiltInResources.getString("details.icon"));

        fImagePicker.removeBorder();
        
        image_32_label = new MJLabel();

        image_16_label = new MJLabel();

        fMaskCheckBox = new MJCheckBox(BuiltInResources.getString("details.usemask"));
        fMaskCheckBox.setToolTipText(BuiltInResources.getString("details.usemask.tooltip"));
        // Toggling the mask rebuilds the images the same way as choosing a new file.
        fMaskCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                updateIconInPicker();
                updateAndPaintScaledIcons();
            }
        });

        fBorderCheckBox = new MJCheckBox(BuiltInResources.getString("details.useborder"));
        fBorderCheckBox.setToolTipText(BuiltInResources.getString("details.useborder.tooltip"));
        fBorderCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                updateIconInPicker();
                updateAndPaintScaledIcons();
            }
        });
        
        MJPanel checkboxPanel = new MJPanel();
        checkboxPanel.setBackground(ResourceUtils.APP_BACKGROUND);
        fMaskCheckBox.setBackground(ResourceUtils.APP_BACKGROUND);
        fBorderCheckBox.setBackground(ResourceUtils.APP_BACKGROUND);
        checkboxPanel.add(fMaskCheckBox,BorderLayout.WEST);
        checkboxPanel.add(fBorderCheckBox,BorderLayout.EAST);

        MJButton saveButton = new MJButton(BuiltInResources.getString("details.saveicon"));
        saveButton.setName("save.icon.button");
        saveButton.setName("save.icon.button");

        // On a successful save the owner's icon is repainted, both options are cleared and the
        // popup closes. On a false result or an IOException, the popup is shown and focused again
        // so the user can retry.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    if(copyCustomToIconFile())
                    {
                        // When display scaling takes 24 to at least 48, the 48 pixel image is
                        // shown instead of a 24 pixel one.
                        if(ResolutionUtils.scalingEnabled() && ResolutionUtils.scaleSize(24) >= 48)
                        {
                            fParent.repaintIcon(image_48);
                        }
                        else
                            fParent.repaintIcon(create24Image());

                        fBorderCheckBox.setSelected(false);
                        fMaskCheckBox.setSelected(false);
                        fParent.closeFrameWithoutSave();
                    }
                    else
                    {
                        // A false result means the resource directory could not be created and
                        // nothing was written.
                        fParent.getPopupFrame().show();
                        fParent.getPopupFrame().requestFocus();
                    }


                } catch (IOException ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(DeploytoolIconPanel.this, ex.getLocalizedMessage());
                    fParent.getPopupFrame().show();
                    fParent.getPopupFrame().requestFocus();
                }
            }
        });

        // The owner's frame closes without saving when it loses focus (see setPanelLayout in
        // DeploytoolIconPicker), so whenever the picker signals activity the popup is shown and
        // focused again.
        fImagePicker.setActiveListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                fParent.getPopupFrame().show();
                fParent.getPopupFrame().requestFocus();
            }
        });
        CellConstraints cc = new CellConstraints();
        add(new MJLabel(CompilerResourceUtils.getString("details.48x48")),cc.xy(2,2));
        add(new MJLabel(CompilerResourceUtils.getString("details.32x32")),cc.xy(4,2));
        add(new MJLabel(CompilerResourceUtils.getString("details.16x16")),cc.xy(6,2));
        add(fImagePicker.getComponent(),cc.xy(2,4));
        add(image_32_label, cc.xy(4,4));
        add(image_16_label, cc.xy(6,4));
        add(checkboxPanel, cc.xyw(2,5,5));
        add(saveButton, cc.xyw(2,6,5, "r c"));
        setName("sally.customicon.panel");
    }

    /**
     * Clears both options. It then loads the built-in images when the owner uses the default icon,
     * or the saved PNGs otherwise.
     */
    public void initialize()
    {
        fBorderCheckBox.setSelected(false);
        fMaskCheckBox.setSelected(false);
        fImagePicker.getComponent().requestFocus();
        try
        {
            if(fParent.isUsingDefault())
            {
                // With the picker's file cleared, a later updateIconInPicker falls back to the
                // built-in 48 pixel image.
                fImagePicker.forceNull();
                setDefaultIcons();
                fImagePicker.overridePreview(image_48);
                updateLabelsAndRepaint();
            }
            else
            {
                resetToSavedIcons();
                if(fImagePicker.getData() == null)
                     fImagePicker.setData(fParent.getFileWithExtension("_48.png"));
                fImagePicker.overridePreview(image_48);

            }
        }
        catch(IOException e)
        {
            // If a saved file cannot be read, the previews are rebuilt from whatever image_48
            // holds at that point.
            updateAndPaintScaledIcons();
        }

    }

    /**
     * Derives the 32 and 16 pixel previews from image_48. A selected border is drawn with the mask
     * flag passed along. The mask alone is applied only when the border is off, so with both
     * checked only applyBorder runs at these sizes.
     */
    private void updateAndPaintScaledIcons()
    {
        image_32 = IconUtils.scaleIcon(image_48,32);
        image_16 = IconUtils.scaleIcon(image_48,16);
        if(fBorderCheckBox.isSelected())
        {
            image_32 = IconUtils.applyBorder(image_32,fMaskCheckBox.isSelected());
            image_16 = IconUtils.applyBorder(image_16,fMaskCheckBox.isSelected());
        }
        if(!fBorderCheckBox.isSelected() && fMaskCheckBox.isSelected())
        {
            image_32 = IconUtils.applyMask(image_32);
            image_16 = IconUtils.applyMask(image_16);
        }
        updateLabelsAndRepaint();
    }

    /**
     * Builds the 24 pixel image on demand, using the same border and mask rules as the previews;
     * it is never stored in a field.
     */
    private BufferedImage create24Image()
    {
        BufferedImage returnImage = IconUtils.scaleIcon(image_48, 24);
        if(fBorderCheckBox.isSelected())
        {
            returnImage = IconUtils.applyBorder(returnImage,fMaskCheckBox.isSelected());
        }
        if(!fBorderCheckBox.isSelected() && fMaskCheckBox.isSelected())
        {
            returnImage = IconUtils.applyMask(returnImage);
        }
        return returnImage;
    }

    private void updateLabelsAndRepaint()
    {
        image_32_label.setIcon(new ImageIcon(image_32));
        image_16_label.setIcon(new ImageIcon(image_16));

        image_32_label.repaint();
        image_16_label.repaint();
    }

    /**
     * Reloads image_48 from the picker's file scaled to 48, or from the built-in default when no
     * file is set. It then applies the mask and next the border, passing the mask flag to the
     * border, and shows the result. On a read error image_48 keeps its previous value and the
     * effects are applied to that.
     */
    public void updateIconInPicker() {
        try
        {
            if(fImagePicker.getData() == null)
                 image_48 = ImageIO.read(CompilerResourceUtils.DEFAULT_ICON_48);
            else
            {
                image_48 = IconUtils.readIconFromFile(fImagePicker.getData());
                image_48 = IconUtils.scaleIcon(image_48,48);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if(fMaskCheckBox.isSelected())
            image_48 = IconUtils.applyMask(image_48);
        if(fBorderCheckBox.isSelected())
            image_48 = IconUtils.applyBorder(image_48, fMaskCheckBox.isSelected());
        fImagePicker.overridePreview(image_48);

    }
    /**
     * Returns false, writing nothing, only when the resource directory is missing and cannot be
     * created. A new directory repoints the owner's four files into it via updateFileNames; an
     * existing one re-sets the current list. Any IOException from a write propagates to the save
     * button's handler.
     */
    private boolean copyCustomToIconFile() throws IOException
    {
        ResourceManager rsm = fParent.getResourceManager();
        if(!rsm.getResourceDirectory().exists()){
                if (rsm.createResourceDirectory()) {
                    fParent.setData(fParent.updateFileNames(rsm.getResourceDirectory()));
                } else{
                    return false;
                }
        }
        else
        {
            fParent.setData(fParent.getData());
        }
        IconUtils.writeIconToFile(fParent.getFileWithExtension("_48.png"), image_48);
        IconUtils.writeIconToFile(fParent.getFileWithExtension("_32.png"), image_32);
        IconUtils.writeIconToFile(fParent.getFileWithExtension("_24.png"), create24Image());
        IconUtils.writeIconToFile(fParent.getFileWithExtension("_16.png"), image_16);
        // The custom state is marked only after all writes succeed.
        fParent.setUsingDefault(false);
        createCombinedIconFile();
        return true;
    }

    /**
     * On Linux nothing is built. Elsewhere it calls makeico on Windows or makeicns otherwise, with
     * the output path first and the absolute paths of the owner's files after it, so four PNGs
     * give five arguments. The request is submitted without waiting, and fCombinedIconFile is set
     * to the expected path at once.
     */
    private void createCombinedIconFile()
    {
        if(!PlatformInfo.isLinux())
        {
            List<File> fileList = fParent.getData();
            String[] arguments = new String[fileList.size()+1];
            for(int i = 0; i < fileList.size(); i++)
            {
                arguments[i+1] = fileList.get(i).getAbsolutePath();
            }
            final String extension = (PlatformInfo.isWindows()) ? "ico" : "icns";
            arguments[0] = fParent.getResourceManager().getResourceDirectory().getAbsolutePath() + File.separator + "icon." + extension;
            MatlabFevalRequest request = new MatlabFevalRequest("make" + extension, 0, arguments);
            MvmContext.get().getExecutor().submit(request);
            fCombinedIconFile = new File(arguments[0]);
        }
    }

    /**
     * Null on Linux or before the combined path has been set.
     */
    public File getICOorICNS()
    {
        return fCombinedIconFile;
    }

    /**
     * Only points fCombinedIconFile at icon.ico or icon.icns in the given directory; no file is
     * created here.
     */
    public void updateCombinedIcon(File resourceDir)
    {
           if(!PlatformInfo.isLinux())
           {
                String extension = (PlatformInfo.isWindows()) ? "ico" : "icns";
                fCombinedIconFile = new File(resourceDir, "icon."+extension);
           }
    }

    /**
     * Loads the saved 48, 32 and 16 pixel PNGs and refreshes the previews. If a read fails the
     * exception propagates, and any sizes already read stay replaced.
     */
    public void resetToSavedIcons() throws IOException{
        image_48 = IconUtils.readIconFromFile(fParent.getFileWithExtension("_48.png"));
        image_32 = IconUtils.readIconFromFile(fParent.getFileWithExtension("_32.png"));
        image_16 = IconUtils.readIconFromFile(fParent.getFileWithExtension("_16.png"));
        updateLabelsAndRepaint();
    }

    /**
     * If an IOException occurs, the sizes read before the failure stay replaced and the rest keep
     * their old values.
     */
    private void setDefaultIcons()
    {
        try
        {
            image_48 = ImageIO.read(CompilerResourceUtils.DEFAULT_ICON_48);
            image_32 = ImageIO.read(CompilerResourceUtils.DEFAULT_ICON_32);
            image_16 = ImageIO.read(CompilerResourceUtils.DEFAULT_ICON_16);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

}
