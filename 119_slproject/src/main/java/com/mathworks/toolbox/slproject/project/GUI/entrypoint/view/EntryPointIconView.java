/*
 * Shows in a label the icon that the shared entry point model resolves to, refreshing it in
 * updateView. The icon comes from ShortcutIconProvider given the whole model.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.slproject.project.util.icon.ShortcutIconProvider;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A view widget that displays the icon that an entry point will appear as.
 */
public class EntryPointIconView extends EntryPointViewWidget
{
    private final JLabel fImage;
    private final EntryPointDataModel fEntryPointDataModel;
    private final ShortcutIconProvider fShortcutIconProvider;

    private EntryPointIconView(EntryPointDataModel entryPointDataModel)
    {
        super(entryPointDataModel);
        fImage = new MJLabel();
        fImage.setName("IconImageView");
        fEntryPointDataModel = entryPointDataModel;
        // Provider created once per view and asked again on each update.
        fShortcutIconProvider = new ShortcutIconProvider();
    }

    public static EntryPointIconView newInstance(EntryPointDataModel entryPointDataModel)
    {
        EntryPointIconView entryPointIconView = new EntryPointIconView(entryPointDataModel);
        entryPointIconView.initialize();
        return entryPointIconView;
    }

    @Override
    protected void updateView()
    {
        // The whole model is passed to the provider, so the shown icon is worked out from the
        // model and not read from a single field.
        fImage.setIcon(fShortcutIconProvider.getIconFor(fEntryPointDataModel));
    }

    public JComponent getComponent()
    {
        return fImage;
    }
}
