/*
 * Shows a busy indicator at once, then builds a CMAdapterSwitcher for the project root on a
 * SwingWorker background thread, because that constructor is marked as not for the event thread.
 * When the work finishes, done() runs on the event thread. It swaps the indicator for a panel
 * saying no adapters are available, or for an adapter-switching panel. The panel returned by
 * getComponent stays the same object throughout; only its contents change.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class AvailableCMInfoPanel {
    private final JPanel fPanel;
    private final BusyAffordance fBusyAffordance = new BusyAffordance();

    public AvailableCMInfoPanel(ProjectManager projectManager) {
        fBusyAffordance.start();
        fPanel = new MJPanel(new BorderLayout());
        fPanel.add(fBusyAffordance.getComponent(), BorderLayout.CENTER);
        final File projectRoot = projectManager.getProjectRoot();
        new SwingWorker<CMAdapterSwitcher, Void>() {
            @Override
            protected CMAdapterSwitcher doInBackground() throws Exception {
                return new CMAdapterSwitcher(projectRoot);
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows any failure from the background constructor, which is then
                    // only logged; because stop() comes after get(), the busy indicator keeps
                    // running in that case.
                    CMAdapterSwitcher cmAdapterSwitcher = get();
                    fBusyAffordance.stop();
                    fPanel.removeAll();
                    final JComponent component;
                    if (cmAdapterSwitcher.getAvailableFactories().isEmpty()) {
                        component = new NoCMAdaptersAvailablePanel(projectRoot).getComponent();
                    } else {
                        component = new CMAdapterSwitchingPanel(cmAdapterSwitcher).getComponent();
                    }
                    fPanel.add(component, BorderLayout.CENTER);
                    // The panel may already be on screen, so the parent is revalidated to lay out
                    // the new content; if the panel has not been added anywhere yet, there is no
                    // parent and nothing is done.
                    Container parent = fPanel.getParent();
                    if (parent != null) {
                        parent.revalidate();
                    }
                }
                catch (Exception e){
                    ProjectExceptionHandler.logException(e);
                }
            }

        }.execute();
    }

    public JComponent getComponent() {
        return fPanel;
    }
}
