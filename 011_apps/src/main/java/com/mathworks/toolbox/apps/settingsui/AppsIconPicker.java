/*
 * Icon picker for an app project that works with three PNG icon sizes (48, 24 and 16 pixels) and
 * shows either a built-in default icon or a custom one. The constructor builds the default and
 * custom panels, then shows the saved icon if its 24-pixel file exists, falling back to the
 * default icon otherwise or on any error. setPanelLayout stacks both panels in a CardLayout that
 * starts on the default card, and hyperlinkAction switches to the custom card. The fUsingDefault
 * flag decides whether setData creates the resource directory and whether useDefaultIcon writes
 * the chosen icon into the project's icon files.
 */
package com.mathworks.toolbox.apps.settingsui;

import com.mathworks.deployment.widgets.IconPicker;
import com.mathworks.deployment.widgets.IconUtils;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.apps.desktop.AppsCustomIconPanel;
import com.mathworks.toolbox.apps.desktop.AppsDefaultIconPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppsIconPicker extends IconPicker {

    private AppsDefaultIconPanel fDefaultIconPanel;
    private AppsCustomIconPanel fCustomIconPanel;
    /**
     * Set to true when the constructor falls back to the default icon; otherwise changed only
     * through setUsingDefault.
     */
    private boolean fUsingDefault;
    private MJPanel fCards;
    private static final String CUSTOM = "custom";
    private static final String DEFAULT = "default";

    /**
     * Base resource name; "_24.png", "_48.png" or "_16.png" is appended to pick a size.
     */
    public static final String DEFAULT_ICON = "UserApp_DefaultGray";

    public AppsIconPicker(final Param param, final Project project) {
        super(param, project);

        try {
            fDefaultIconPanel = new AppsDefaultIconPanel(this);
            fCustomIconPanel = new AppsCustomIconPanel(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the 24-pixel file decides whether saved icons exist, although the 48-pixel file may
        // be read next.
        if (getFileWithExtension("_24.png") != null && getFileWithExtension("_24.png").exists()) {
            try {
                fCustomIconPanel.resetToSavedIcons();
                // scaleSize(24) reaches 48 at a scale of 2 or more. At 200% it gives 48 and the
                // 48-pixel image is shown; at 150% it gives 36 and the 24-pixel image is used.
                if (ResolutionUtils.scalingEnabled() && ResolutionUtils.scaleSize(24) >= 48) {//check if at least 200% scaling is set for user
                    repaintIcon(IconUtils.readIconFromFile(getFileWithExtension("_48.png")));
                } else {
                    repaintIcon(IconUtils.readIconFromFile(getFileWithExtension("_24.png")));
                }

            } catch (Exception ex) {
                fUsingDefault = true;
                useDefaultIcon(DEFAULT_ICON);
            }
        } else {
            fUsingDefault = true;
            useDefaultIcon(DEFAULT_ICON);
        }
    }

    protected void setPanelLayout(final MJFrame frame) {
        CardLayout layout = new CardLayout();
        fCards = new MJPanel(layout);
        fCards.add(fDefaultIconPanel, DEFAULT);
        fCards.add(fCustomIconPanel, CUSTOM);

        // The picker always opens on the default card.
        layout.show(fCards, DEFAULT);

        frame.add(fCards);

        // Losing window focus closes the picker without saving.
        frame.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                closeFrameWithoutSave();
            }
        });

        // The minimum size is the larger panel width plus 40 by the larger panel height. For
        // example, widths 300 and 260 give 340.
        int width = (fDefaultIconPanel.getPreferredSize().width > fCustomIconPanel.getPreferredSize().width) ? fDefaultIconPanel.getPreferredSize().width : fCustomIconPanel.getPreferredSize().width;
        width += 40;
        int height = (fDefaultIconPanel.getPreferredSize().height > fCustomIconPanel.getPreferredSize().height) ? fDefaultIconPanel.getPreferredSize().height : fCustomIconPanel.getPreferredSize().height;
        frame.setMinimumSize(new Dimension(width, height));
    }

    protected void openAction() {
        ((CardLayout) fCards.getLayout()).show(fCards, DEFAULT);
    }

    public File getParamIcon() {
        return (getData().size() > 0) ? getData().get(1) : null;
    }

    public List<File> updateFileNames(File parentDirectory) {
        List<File> list = new ArrayList<File>();
        // Fixed names are placed under parentDirectory, in the order 48, 24, 16.
        list.add(new File(parentDirectory, "icon_48.png"));
        list.add(new File(parentDirectory, "icon_24.png"));
        list.add(new File(parentDirectory, "icon_16.png"));
        return list;
    }

    @Override
    public void setData(List<File> data) {
        //only create the directory if not using a default icon
        if (!fUsingDefault && !getResourceManager().getResourceDirectory().exists()) {
            getResourceManager().createResourceDirectory();
        }
        super.setData(data);

    }

    public void setLayout() {
        ((CardLayout) fCards.getLayout()).show(fCards, DEFAULT);
    }

    public void useDefaultIcon(String str) {
        try {
            if (ResolutionUtils.scalingEnabled() && ResolutionUtils.scaleSize(24) >= 48) {//check if at least 200% scaling is set for user
                repaintIcon(getIcon(str + "_48.png"));
            } else {
                repaintIcon(getIcon(str + "_24.png"));
            }
            // With a custom icon in use, the named built-in icon is written into the project's
            // three icon files, one per size.
            if (!fUsingDefault) {
                IconUtils.copyResourceIconToFile(getFileWithExtension("_48.png"), str, "_48.png");
                IconUtils.copyResourceIconToFile(getFileWithExtension("_24.png"), str, "_24.png");
                IconUtils.copyResourceIconToFile(getFileWithExtension("_16.png"), str, "_16.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void hyperlinkAction() {
        // The custom panel is initialized each time before its card is shown.
        fCustomIconPanel.initialize();
        ((CardLayout) fCards.getLayout()).show(fCards, CUSTOM);
    }

    public boolean isUsingDefault() {
        return fUsingDefault;
    }

    public void setUsingDefault(boolean usingDefault) {
        fUsingDefault = usingDefault;
    }

    public MJPanel getDefaultPopupPanel() {
        return fDefaultIconPanel;
    }
}
