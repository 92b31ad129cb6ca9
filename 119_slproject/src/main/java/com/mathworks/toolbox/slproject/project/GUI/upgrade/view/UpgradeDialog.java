/*
 * Wraps an UpgradePanel in a dialog that is owned by the project root's frame and shown
 * document-modal. Its fixed size comes from packing between a minimum size and the screen size.
 * The panel receives a DialogManager bound to this dialog, and closing the window goes through
 * that manager. Showing the dialog attaches a preference manager and hiding it detaches it;
 * dispose releases the panel before the window.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.util.DialogManager;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

@ThreadCheck(access = OnlyEDT.class)
public class UpgradeDialog extends MJDialog implements Disposable {
    private final UpgradePanel fUpgradePanel;
    private final DialogManager fDialogManager;

    private volatile Disposable fPreferenceListener = null;
    private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();

    public UpgradeDialog(String string, UpgradeManager upgradeManager, Component parent, ProjectManagementSet projectSet) {
        // The owner frame, the DialogManager and the placement all use the project root component
        // found from the given parent, not the parent itself.
        super(WindowUtils.getFrameForComponent(ProjectRootComponentFinder.locateParent(parent)), string, false);

        parent = ProjectRootComponentFinder.locateParent(parent);
        fDialogManager = new DialogManager(this, parent);

        fUpgradePanel = new UpgradePanel(upgradeManager, projectSet, fDialogManager);

        final MJPanel mainPanel = new MJPanel(new BorderLayout());
        final Component component = fUpgradePanel.getComponent();
        mainPanel.add(component, BorderLayout.CENTER);

        final Container pane = this.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(mainPanel, BorderLayout.CENTER);

        setMaximumSize(SCREEN_SIZE);
        setMinimumSize(UpgradeWidgetUtils.MIN_DIALOG_SIZE);
        pack();
        // The packed width, clamped by the minimum and maximum sizes set first, becomes the
        // manager's minimum width.
        this.fDialogManager.setMinimumWidth(getSize().width);

        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setResizable(false);
        setLocationRelativeTo(parent);
        setupWindowListener();

        this.setName("upgrade.upgradeDialog");
    }

    @Override
    public void dispose() {
        fUpgradePanel.dispose();
        super.dispose();
    }

    private void setupWindowListener() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // Closing from the window frame goes through the same DialogManager the panel was
                // given.
                fDialogManager.close();
            }
        });
    }

    @Override
    public void setVisible(boolean b) {
        // The null checks keep at most one preference listener alive across repeated show and hide
        // calls; a second setVisible(true) does not attach another.
        if (b && fPreferenceListener == null) {
            fPreferenceListener = ComponentPreferenceUtils.manage(this);
        } else if (!b && fPreferenceListener != null) {
            fPreferenceListener.dispose();
            fPreferenceListener = null;
        }

        super.setVisible(b);
    }

}
