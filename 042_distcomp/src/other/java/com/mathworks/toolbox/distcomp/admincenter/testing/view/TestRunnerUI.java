/*
 * Shows a modal dialog that runs cluster connectivity tests and displays a status icon for each
 * test category. doRun builds titled panels through createTestPanel and createStatusIndicator,
 * which register each label in fStatusIndicatorLabels. A TestingMonitor listener then updates
 * those labels on the event thread and closes the dialog when testing ends. Before the dialog
 * appears, doRun keeps trying to start the tests for up to 15 seconds while the frame's glass pane
 * blocks mouse input. The Cancel button, or closing the window, cancels the running token.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.resources.icons.AdminCenterIcon;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.TestRunner;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressData;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.testing.model.TestingMonitor;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeCluster;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeNode;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.Scheduler;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestInvoker;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * This class controls running and displaying the test results to the user.  
 */
public class TestRunnerUI
{
    /**
     * Its runTests returns a null token when the tests cannot be started yet; doRun treats that as
     * busy and retries.
     */
    private final TestInvoker fTestRunner;
    // The main Admin Center frame (should be passed into the constructor)
    private final Frame fFrame;
    /**
     * Replaced on every doRun call and filled while the panels are built; as an EnumMap it
     * iterates in TestCategory declaration order.
     */
    private Map<TestCategory, StatusIndicatorLabel> fStatusIndicatorLabels;
    
    public TestRunnerUI(Frame frame)
    {
        fFrame = frame;
        fTestRunner = new TestRunner();
    }

    /**
     * The main method to show test runner. Will show the UI dialog
     * and run the tests
     * 
     * @param clusterData
     * @return true if testing is done
     */
    public boolean doRun(final ClusterData clusterData)
    {
        // The dialog is modal, so setVisible(true) below blocks until something disposes it.
        final JDialog dialog = new MJDialog(fFrame, ResourceStatics.sRes.getString("run.dialog.title"), true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Must exist before the createTestPanel calls below, because createStatusIndicator puts
        // each new label into this map.
        fStatusIndicatorLabels = new EnumMap<TestCategory, StatusIndicatorLabel>(TestCategory.class);
        
        final AbstractStyleGuidePanel clientPanel = createTestPanel(
                ResourceStatics.sRes.getString("run.client.title"),
                TestCategory.CLIENT_TEST);

        // client to nodes
        final AbstractStyleGuidePanel c2nPanel = createTestPanel(
                ResourceStatics.sRes.getString("run.c2n.title"), 
                TestCategory.CLIENT_HOSTNAMES, 
                TestCategory.MDCE_CONNECT, 
                TestCategory.MDCE_HOSTNAME); 

        // node to node
        final AbstractStyleGuidePanel n2nPanel = createTestPanel(
                ResourceStatics.sRes.getString("run.n2n.title"),
                TestCategory.MPI_HOSTNAME,
                TestCategory.INTERNODE_HOSTNAMES, 
                TestCategory.PORTS_AVAILABLE, 
                TestCategory.PORT_CONNECT);

        // node to client
        final AbstractStyleGuidePanel n2cPanel = createTestPanel(
                ResourceStatics.sRes.getString("run.n2c.title"), 
                TestCategory.POOL2CLIENT);
        
        final TestingMonitor monitor = new TestingMonitor(clusterData);
        monitor.addProgressListener(new ProgressListener()
        {
            public void progressUpdate(final ProgressData progress)
            {
                // Progress may be reported off the event thread, so the Swing labels are only
                // touched inside invokeLater; only categories that have a label are refreshed.
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        for (TestCategory category : fStatusIndicatorLabels.keySet())
                        {
                            fStatusIndicatorLabels.get(category).setStatus(progress.getRunStatus(category));
                        }
                    }
                });
            }
            
            public void testingDone()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Disposing the modal dialog releases the blocked setVisible call, letting
                        // doRun return.
                        dialog.dispose();
                    }
                });
            }
        });
        
        long startTime = System.currentTimeMillis();
        // Measured in milliseconds, so attempts stop once 15 seconds have passed since startTime.
        long timeout = 15000L; // time to wait before giving up
        
        // The empty adapter on the visible glass pane consumes mouse clicks aimed at the frame
        // during the retries. The cast requires the frame to be a RootPaneContainer.
        final MouseAdapter blockingListener = new MouseAdapter() {};
        Component glassPane = ((RootPaneContainer) fFrame).getGlassPane();
        glassPane.addMouseListener(blockingListener);
        glassPane.setVisible(true);
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        TestingToken runToken;
        long attemptTime;
        // Each attempt builds a fresh ComputeCluster from clusterData; the loop has no delay
        // between attempts. For example, if startTime is 0 and a null token comes back at 15001,
        // the loop stops with runToken still null.
        do {
            runToken = fTestRunner.runTests(getComputeCluster(clusterData), monitor, null);
            attemptTime = System.currentTimeMillis();
        } while (runToken == null && attemptTime - startTime < timeout);
        
        // The glass pane is reset before checking the outcome, so the frame becomes usable again
        // even when the attempts timed out.
        glassPane.setCursor(Cursor.getDefaultCursor());
        glassPane.setVisible(false);
        glassPane.removeMouseListener(blockingListener);
        
        // A final copy is needed so the anonymous cancel and window listeners can capture the
        // token.
        final TestingToken token = runToken;
        // On timeout the test dialog is never shown; the user gets an error message and doRun
        // reports false.
        if (token == null)
        {
            // we timed out
            String msg = "<html>" + ResourceStatics.sRes.getString("run.busy.dialog") + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$
            String title = ResourceStatics.sRes.getString("run.busy.title");//$NON-NLS-1$
            MJOptionPane.showMessageDialog(fFrame, msg, title, MJOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        JButton cancelButton = new MJButton(ResourceStatics.sRes.getString("run.dialog.cancel"));
        // use an action listener for cancel
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                token.cancel();
                dialog.dispose();
            }
        });
        // also cancel the testing if the dialog is closed early
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // windowClosing fires for the title-bar close; disposal itself comes from
                // DISPOSE_ON_CLOSE, so only cancellation is needed here, and a finished token is
                // left alone.
                if (!token.isDone())
                {
                    token.cancel();
                }
            }
        });
        
        
        // Monitoring starts before the dialog is shown, because setVisible blocks; the start date
        // is the time the successful attempt returned.
        monitor.startMonitoring(token, new Date(attemptTime));

        AbstractStyleGuidePanel rightPanel = new StyleGuidePanel();
        rightPanel.addLine(clientPanel);
        rightPanel.addLine(c2nPanel);
        rightPanel.addLine(n2nPanel);
        rightPanel.addLine(n2cPanel);
        
        // The null first cell leaves the first column empty, so the Cancel button sits in the
        // second column.
        rightPanel.addLine(new JComponent[][]{{null, cancelButton}}, 0, 0);
        
        dialog.setContentPane(rightPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(fFrame);
        dialog.setVisible(true);
        
        // Reached only after the dialog is disposed, whether by testingDone, Cancel or closing the
        // window; the result reflects the monitor's state at that point.
        return monitor.isTestingDone();
    }

    /**
     * Create a panel with a title and several individual results.
     */
    private AbstractStyleGuidePanel createTestPanel(String title, TestCategory... categories)
    {
        AbstractStyleGuidePanel panel = new StyleGuidePanel();
        panel.setBorder(BorderFactory.createTitledBorder(title));
        for (TestCategory category : categories)
        {
            panel.addLine(createStatusIndicator(category));
        }
        return panel;
    }
    
    private StatusIndicatorLabel createStatusIndicator(final TestCategory category)
    {
        // The resource key is built from the category's string form, so with the default enum
        // toString, CLIENT_TEST looks up "run.test.CLIENT_TEST".
        String text = ResourceStatics.sRes.getString("run.test." + category);
        StatusIndicatorLabel result = new StatusIndicatorLabel(text);
        // Registering the label lets the progress listener update it. If a category were added
        // twice, the later label would replace the earlier one in the map, and the earlier label
        // would stop receiving updates.
        fStatusIndicatorLabels.put(category, result);
        return result;
    }

    private static class StatusIndicatorLabel extends MJLabel
    {
        private StatusIndicatorLabel(String label)
        {
            super(label);
            // Each label starts with no icon until the first progress update arrives.
            setStatus(ProgressData.RunStatus.UNKNOWN);
        }
        
        public void setStatus(ProgressData.RunStatus status)
        {
            // Only the three listed statuses change the icon; any other status leaves the current
            // icon as it is.
            switch (status)
            {
                case COMPLETED:
                    setIcon(AdminCenterIcon.SUCCESS.getIcon());
                    break;
                case IN_PROGRESS:
                    setIcon(AdminCenterIcon.RUNNING.getIcon());
                    break;
                case UNKNOWN:
                    setIcon(null);
            }
        }
    }
    
    private static ComputeCluster getComputeCluster(final ClusterData clusterData)
    {
        // The anonymous cluster reads the worker nodes, scheduler node and scheduler from
        // clusterData once, when it is created, and later changes to clusterData are not seen.
        return new ComputeCluster()
        {
            private ComputeNode[] iWorkers = clusterData.getWorkerNodes();
            private ComputeNode iSchedulerNode = clusterData.getSchedulerNode();
            private Scheduler iScheduler = clusterData.getSchedulerData();
            public ComputeNode[] getAllNodes()
            {
                // Without a scheduler node, only the workers are returned. Otherwise the scheduler
                // comes first: with 3 workers the array has length 4, holding the scheduler at
                // index 0 and the workers at 1 to 3.
                if (iSchedulerNode == null)
                {
                    // A copy is returned so callers cannot reorder or replace entries in the
                    // stored worker array.
                    return Arrays.copyOf(iWorkers, iWorkers.length);
                }
                
                ComputeNode[] nodes = new ComputeNode[iWorkers.length + 1];
                nodes[0] = iSchedulerNode;
                System.arraycopy(iWorkers, 0, nodes, 1, iWorkers.length);
                return nodes;
            }

            public ComputeNode getSchedulerNode()
            {
                return iSchedulerNode;
            }

            public ComputeNode[] getWorkerNodes()
            {
                return Arrays.copyOf(iWorkers, iWorkers.length);
            }

            public Scheduler getScheduler()
            {
                return iScheduler;
            }
        };
    }
}
