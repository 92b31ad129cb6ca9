/*
 * Base for project buttons: it creates the Swing button, optionally labels and names it from a
 * resource key, and wires a click listener that runs the subclass's clickAction on the shared
 * ProjectExecutor instead of the event thread. Construction, tooltip setup and state changes are
 * marked for the event thread only. Subclasses call initializeToolTip themselves once their own
 * fields are set, since getToolTip may depend on them.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class AbstractProjectButton implements ProjectButton {
    protected final JButton fButton;

    @ThreadCheck(access = OnlyEDT.class)
    public AbstractProjectButton() {
        fButton = createButton();
        addActionListener();
    }

    @ThreadCheck(access = OnlyEDT.class)
    public AbstractProjectButton(String resourceID) {
        final String text = SlProjectResources.getString(resourceID);

        // createButton is called from this constructor before any subclass field is assigned, so
        // overrides must not rely on subclass state.
        fButton = createButton();
        fButton.setText(text);
        // The resource key doubles as the component name.
        fButton.setName(resourceID);
        addActionListener();
    }

    @ThreadCheck(access = OnlyEDT.class)
    protected void initializeToolTip() {
        String toolTip = getToolTip();
        // A null tooltip leaves the button without one.
        if (toolTip != null) {
            fButton.setToolTipText(toolTip);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    protected JButton createButton () {
        final JButton button = new MJButton();

        fixBorder(button);
        return button;
    }

    public static void fixBorder(JButton button) {
        if (PlatformInfo.isWindowsClassicAppearance()) {
            button.setOpaque(true);
        } else if (PlatformInfo.isWindows()){
            button.setOpaque(false);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void addActionListener() {
        fButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // clickAction therefore runs off the event thread; any Swing work it does has to
                // be moved back to the event thread.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        clickAction();
                    }
                });
            }
        });
    }

    protected abstract void clickAction();

    protected static void runInProjectExecutor(final Runnable runnable) {
        ProjectExecutor.getInstance().execute(runnable);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent() {
        return fButton;
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void setUsable(boolean usable) {
        // Enabled state and visibility always change together.
        fButton.setEnabled(usable);
        fButton.setVisible(usable);
    }
}
