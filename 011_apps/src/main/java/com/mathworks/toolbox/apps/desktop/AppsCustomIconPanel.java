/*
 * Edits a custom app icon inside the parent AppsIconPicker's popup. The picked image is scaled to
 * 48 pixels and can be masked and bordered. 24- and 16-pixel versions are derived from that
 * 48-pixel image and shown as previews beside it. The three image fields are the shared state:
 * each picker or checkbox change reruns updateIconInPicker and then updateAndPaintScaledIcons. The
 * save button writes all three as PNG files through the parent's resource manager. initialize
 * loads either the bundled gray defaults or the saved files, depending on the parent's default
 * flag.
 */
package com.mathworks.toolbox.apps.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.desktop.RoundedCornerPanel;
import com.mathworks.deployment.widgets.IconUtils;
import com.mathworks.deployment.widgets.ImagePicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.project.impl.settingsui.ResourceManager;
import com.mathworks.toolbox.apps.AppsConstants;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.settingsui.AppsIconPicker;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AppsCustomIconPanel extends RoundedCornerPanel {

    /**
     * Supplies the icon file names, resource manager, default flag and popup frame this panel
     * works on.
     */
    private AppsIconPicker fParent;

    private ImagePicker fImagePicker;
    private MJCheckBox fMaskCheckBox;
    private MJCheckBox fBorderCheckBox;

    /**
     * image_48 is the source; image_24 and image_16 are rescaled from it, so they must be rebuilt
     * whenever it changes.
     */
    private BufferedImage image_48;
    private BufferedImage image_24;
    private BufferedImage image_16;

    private MJLabel image_24_label;
    private MJLabel image_16_label;

    public AppsCustomIconPanel(final AppsIconPicker parent) {
        fParent = parent;

        // Three icon columns (2, 4, 6) each take a caption in row 2 and a preview in row 4. Rows 5
        // and 6 hold the checkboxes and the save button across all three.
        final String colSpecs = "5dlu:none, center:p:none, 5dlu:grow, center:p:none, 10dlu:grow, center:p:none, 5dlu:none";
        final String rowSpecs = "5dlu:none, center:d:none, 5dlu:none, top:pref:none, center:d:none, center:d:none, 5dlu:none";

        setLayout(new FormLayout(colSpecs, rowSpecs));

        // Define Image Picker
        fImagePicker = new ImagePicker(AppsResourceUtils.getString("details.selecticon"), null, 48, false);
        fImagePicker.setRenderLabelBelowImage(true);
        fImagePicker.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Order matters: image_48 is rebuilt first and the smaller previews are then
                // scaled from it. The other way round, they would come from the previous image.
                updateIconInPicker();
                updateAndPaintScaledIcons();
            }
        });
        // Sizes pass through ResolutionUtils so that the picker grows with display scaling.
        fImagePicker.getComponent().setPreferredSize(new Dimension(ResolutionUtils.scaleSize(78),
                                                                   ResolutionUtils.scaleSize(93)));
        ((MJPanel) fImagePicker.getComponent()).setToolTipText(AppsResourceUtils.getString("details.icon"));
        fImagePicker.removeBorder();

        // Define icons scaled panel
        image_24_label = new MJLabel();
        image_16_label = new MJLabel();

        fMaskCheckBox = new MJCheckBox(AppsResourceUtils.getString("details.usemask"));
        fMaskCheckBox.setToolTipText(AppsResourceUtils.getString("details.usemask.tooltip"));
        fMaskCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Both checkboxes use the same two-step refresh as a picker change.
                updateIconInPicker();
                updateAndPaintScaledIcons();
            }
        });

        fBorderCheckBox = new MJCheckBox(AppsResourceUtils.getString("details.useborder"));
        fBorderCheckBox.setToolTipText(AppsResourceUtils.getString("details.useborder.tooltip"));
        fBorderCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateIconInPicker();
                updateAndPaintScaledIcons();
            }
        });

        MJPanel maskBorderPanel = new MJPanel();
        maskBorderPanel.setBackground(AppsConstants.APP_BACKGROUND);
        fMaskCheckBox.setBackground(AppsConstants.APP_BACKGROUND);
        fBorderCheckBox.setBackground(AppsConstants.APP_BACKGROUND);
        maskBorderPanel.add(fMaskCheckBox, BorderLayout.WEST);
        maskBorderPanel.add(fBorderCheckBox, BorderLayout.EAST);

        // Build button
        MJButton saveIconButton = new MJButton(AppsResourceUtils.getString("details.saveicon"));
        saveIconButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Captured before copyCustomToIconFile clears the default flag, so that a failed
                // write can restore it.
                final boolean wasDefault = fParent.isUsingDefault();
                try {
                    // Write icon to directory
                    copyCustomToIconFile();

                    // Display icon
                    if (ResolutionUtils.scalingEnabled() && ResolutionUtils.scaleSize(24) >= 48) {
                        // At a scaling factor of 2 or more, scaleSize(24) reaches 48 (for example,
                        // 24 × 2 = 48), so the 48-pixel image is shown. Otherwise the 24-pixel one
                        // is shown.
                        fParent.repaintIcon(image_48);
                    } else {
                        fParent.repaintIcon(image_24);
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                    // On a failed write the flag is restored and the method returns, leaving the
                    // checkboxes and the popup as they are.
                    fParent.setUsingDefault(wasDefault);
                    return;
                }

                // Clean up
                fBorderCheckBox.setSelected(false);
                // The checkboxes are cleared and the popup is closed through closeFrameWithoutSave
                // only after a successful save.
                fMaskCheckBox.setSelected(false);
                fParent.closeFrameWithoutSave();
            }
        });

        // Add image preview label listener
        fImagePicker.setActiveListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Activating the picker's preview shows the parent's popup frame and gives it
                // focus.
                fParent.getPopupFrame().show();
                fParent.getPopupFrame().requestFocus();
            }
        });

        final CellConstraints cc = new CellConstraints();

        // Fill Layout
        createIconLabel(AppsResourceUtils.getString("details.installdialog"), cc.xy(2, 2));
        createIconLabel(AppsResourceUtils.getString("details.appgallery"), cc.xy(4, 2));
        createIconLabel(AppsResourceUtils.getString("details.quickaccess"), cc.xy(6, 2));
        add(fImagePicker.getComponent(), cc.xy(2, 4));
        add(image_24_label, cc.xy(4, 4));
        add(image_16_label, cc.xy(6, 4));
        add(maskBorderPanel, cc.xyw(2, 5, 5));
        add(saveIconButton, cc.xyw(2, 6, 5, "r c"));

        this.setName("deploytool.icon.panel");
    }

    /** 
     * Initialize this panel with the current saved icon data
     */
    public void initialize() {
        // Reset saved data
        fBorderCheckBox.setSelected(false);
        // The checkboxes are cleared so that the loaded icons are shown without an added mask or
        // border.
        fMaskCheckBox.setSelected(false);

        // Load icons from resource directory
        fImagePicker.getComponent().requestFocus();
        try {
            // Default case: the picker data is cleared and the gray defaults are shown. Custom
            // case: the saved files are read, and if the picker has no file yet it is pointed at
            // the saved 48-pixel one.
            if (fParent.isUsingDefault()) {
                fImagePicker.forceNull();
                setDefaultIcons();
                fImagePicker.overridePreview(image_48);
                updateLabelsAndRepaint();

            } else {
                resetToSavedIcons();
                if (fImagePicker.getData() == null) {
                    fImagePicker.setData(fParent.getFileWithExtension("_48.png"));
                }
                fImagePicker.overridePreview(image_48);
            }

        } catch (IOException e) {
            // If a saved file cannot be read, the previews are rescaled from whatever image_48
            // holds.
            updateAndPaintScaledIcons();
        }

    }

    /**
     * Helper that creates a caption label above an icon preview
     */
    private void createIconLabel(String text, CellConstraints cc) {
        MJTextPane label = new MJTextPane();
        // Each space becomes a line break, so a two-word caption shows as two lines.
        label.setText(text.replaceAll(" ", "\n"));
        label.setOpaque(false);
        add(label, cc);
    }

    /**
     * image_48 may already carry a mask and border; these are applied again at the small sizes
     * after rescaling.
     */
    private void updateAndPaintScaledIcons() {

        // Update the icons for display
        image_24 = IconUtils.scaleIcon(image_48, 24);
        image_16 = IconUtils.scaleIcon(image_48, 16);

        // Add border if necessary
        if (fBorderCheckBox.isSelected()) {
            // applyBorder gets the mask flag, so with both boxes ticked the border step handles
            // masking and the mask step below is skipped. The mask alone applies only when the
            // border box is clear.
            image_24 = IconUtils.applyBorder(image_24, fMaskCheckBox.isSelected());
            image_16 = IconUtils.applyBorder(image_16, fMaskCheckBox.isSelected());
        }

        // Add mask if necessary
        if (!fBorderCheckBox.isSelected() && fMaskCheckBox.isSelected()) {
            image_24 = IconUtils.applyMask(image_24);
            image_16 = IconUtils.applyMask(image_16);
        }

        // Update and repaint labels
        updateLabelsAndRepaint();
    }

    private void updateLabelsAndRepaint() {
        image_24_label.setIcon(com.mathworks.util.IconUtils.scaleForDPI(new ImageIcon(image_24)));
        image_16_label.setIcon(com.mathworks.util.IconUtils.scaleForDPI(new ImageIcon(image_16)));

        image_24_label.repaint();
        image_16_label.repaint();
    }

    public void updateIconInPicker() {
        try {
            if (fImagePicker.getData() == null) {
                // With no picked file, the bundled gray 48-pixel default is used.
                image_48 = IconUtils.getIconFromResources("UserApp_DefaultGray_48.png");

            } else {
                image_48 = IconUtils.scaleIcon(IconUtils.readIconFromFile(fImagePicker.getData()), 48);
            }

            // The mask is applied before the border, and the border call is told whether a mask
            // was used.
            if (fMaskCheckBox.isSelected()) {
                image_48 = IconUtils.applyMask(image_48);
            }

            if (fBorderCheckBox.isSelected()) {
                image_48 = IconUtils.applyBorder(image_48, fMaskCheckBox.isSelected());
            }

            fImagePicker.overridePreview(image_48);

        } catch (IOException e) {
            // On a read failure the picker is cleared and all three fields fall back to the gray
            // defaults.
            e.printStackTrace();
            fImagePicker.forceNull();
            setDefaultIcons();
            fImagePicker.overridePreview(image_48);
        }
    }

    /**
     * Writes the ImagePicker icon to the project resource directory, with the appropriate file extension.
     * 
     * @throws IOException
     */
    private void copyCustomToIconFile() throws IOException {
        // The icon counts as custom from here on; the caller restores the flag if a write below throws.
        fParent.setUsingDefault(false);
        final ResourceManager manager = fParent.getResourceManager();

        // A missing resource directory is created, and the parent's file names are updated to
        // point into it before any file is written.
        if (!manager.getResourceDirectory().exists()) {
            manager.createResourceDirectory();
            fParent.setData(fParent.updateFileNames(manager.getResourceDirectory()));
        }

        // Three PNGs are written, with the suffixes _48, _24 and _16. A failure on any of them
        // throws out, and files written before it stay written.
        IconUtils.writeIconToFile(fParent.getFileWithExtension("_48.png"), image_48);
        IconUtils.writeIconToFile(fParent.getFileWithExtension("_24.png"), image_24);
        IconUtils.writeIconToFile(fParent.getFileWithExtension("_16.png"), image_16);

        fParent.setData(fParent.getData());

    }

    /**
     * Loads icons from file
     */
    public void resetToSavedIcons() throws IOException {
        // An IOException on any read leaves the fields read before it replaced and the labels not
        // updated.
        image_48 = IconUtils.readIconFromFile(fParent.getFileWithExtension("_48.png"));
        image_24 = IconUtils.readIconFromFile(fParent.getFileWithExtension("_24.png"));
        image_16 = IconUtils.readIconFromFile(fParent.getFileWithExtension("_16.png"));
        updateLabelsAndRepaint();
    }

    private void setDefaultIcons() {
        try {

            image_48 = IconUtils.getIconFromResources("UserApp_DefaultGray_48.png");
            image_24 = IconUtils.getIconFromResources("UserApp_DefaultGray_24.png");
            image_16 = IconUtils.getIconFromResources("UserApp_DefaultGray_16.png");

        } catch (IOException e) {
            // The failure is printed and swallowed, so fields loaded before it keep their new
            // images and later ones keep their old ones.
            e.printStackTrace();
        }
    }

}
