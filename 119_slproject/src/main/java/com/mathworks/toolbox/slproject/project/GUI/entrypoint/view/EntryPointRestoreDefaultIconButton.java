/*
 * A button that clears an entry point's icon by calling setIcon(null), and is visible only while
 * getIcon returns a non-null value. The base widget runs updateView on initialize and on each
 * change event from the model, so once the icon is cleared and the change is reported, the button
 * hides itself.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class EntryPointRestoreDefaultIconButton extends EntryPointViewWidget {

    private final JButton         fButton = new MJButton(SlProjectResources.getString("shortcut.edit.icon.default"));
    private final MutableEntryPoint fEntryPoint;

    private EntryPointRestoreDefaultIconButton(EntryPointDataModel entryPoint) {
        super(entryPoint);
        fButton.setName("restoreDefaultIcon");
        this.fEntryPoint = entryPoint;
        fButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                fEntryPoint.setIcon(null);
            }
        });
    }

    /**
     * Construction and initialize are split so that the listener is registered and updateView
     * first runs only after this subclass's fields are set. updateView reads fEntryPoint and
     * fButton, which are still null while the base constructor runs.
     */
    public static EntryPointRestoreDefaultIconButton newInstance(EntryPointDataModel entryPoint) {
        EntryPointRestoreDefaultIconButton delegate = new EntryPointRestoreDefaultIconButton(entryPoint);
        delegate.initialize();
        return delegate;
    }

    @Override
    protected void updateView() {
        final boolean hasIcon = fEntryPoint.getIcon() != null;
        fButton.setVisible(hasIcon);
    }

    public JComponent getComponent() {
        return fButton;
    }
}
