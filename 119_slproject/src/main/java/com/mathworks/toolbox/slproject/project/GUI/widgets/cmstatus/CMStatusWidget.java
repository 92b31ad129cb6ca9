/*
 * Wraps the control widget in a vertically scrolling pane inside an overlay panel. When progress
 * display is requested, it also puts a CMStatusBar over that pane as a stretched glass component.
 * Its own CMMonitor, registered with the project interactor's dispatcher, turns the glass on when
 * an operation goes busy and off when it is free. This covers the controls while an operation
 * runs. dispose removes that monitor and disposes the control widget and any status bar.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus;

import com.mathworks.cmlink.management.pool.shared.CMMonitorDispatcher;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.widgets.OverlayPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProjectButton;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * CMStatusWidget
 * - Overlay panel to display CMControlWidget
 * - Registers as the CMMonitor and glass-out CMControlWidgets during source control operations
 */
public class CMStatusWidget implements ComponentBuilder, Disposable
{
    private final CMControlWidget fCMControlWidget;
    /**
     * Null when displayProgress is false; dispose checks for this.
     */
    private final CMStatusBar fCMStatusBar;
    private final OverlayPanel fOverlayPanel;
    private final CMMonitorDispatcher fDispatcher;
    private final CMMonitor fMonitor;

    public CMStatusWidget(ProjectCMInteractor projectCMInteractor,
                          InternalCMInteractor internalCMInteractor,
                          Collection<ProjectButton> enabledButtons,
                          boolean displayProgress)
    {
        fCMControlWidget = new CMControlWidget(projectCMInteractor,
                                               internalCMInteractor,
                                               enabledButtons);

        // Horizontal scrolling is turned off and the border removed, so only a vertical scrollbar
        // can appear, when the controls are taller than the view.
        JComponent scrollPane = new MJScrollPane(fCMControlWidget,
                                                   MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                   MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);

        fOverlayPanel = new OverlayPanel(scrollPane);

        if (displayProgress) {
            fCMStatusBar = new CMStatusBar(projectCMInteractor);
            fOverlayPanel.setStretchedGlassComponent(fCMStatusBar.getComponent(),
                                                     0,
                                                     true,
                                                     true);
        } else {
            fCMStatusBar = null;
        }

        // This monitor only toggles the glass. The status bar registers its own monitor with the
        // same dispatcher to update its content.
        fMonitor = new CMMonitor()
        {
            public void sendCMBusyEvent(String message)
            {
                setGlassEnabled(true);
            }

            public void sendCMFreeEvent()
            {
                setGlassEnabled(false);
            }
        };

        // Kept so that dispose removes the monitor from the same dispatcher it was added to.
        fDispatcher = projectCMInteractor.getCMMonitorDispatcher();
        fDispatcher.addMonitor(fMonitor);
    }

    @Override
    public JComponent getComponent()
    {
        return fOverlayPanel.getComponent();
    }

    @Override
    public void dispose()
    {
        // Removed first so that no more busy or free events toggle the glass while the children
        // are disposed.
        fDispatcher.removeMonitor(fMonitor);

        fCMControlWidget.dispose();

        if (fCMStatusBar != null) {
            fCMStatusBar.dispose();
        }
    }

    private void setGlassEnabled(final boolean state)
    {
        // Queued with invokeLater so the overlay always changes on the Swing event thread,
        // whichever thread sends the monitor event.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fOverlayPanel.setGlassEnabled(state);
            }
        });
    }
}
