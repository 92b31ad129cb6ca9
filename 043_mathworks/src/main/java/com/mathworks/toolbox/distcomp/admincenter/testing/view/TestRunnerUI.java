package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import static com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics.sRes;
import static com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory.*;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.TestRunner;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressData;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressData.RunStatus;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.testing.model.TestingMonitor;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeCluster;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeNode;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.Scheduler;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestInvoker;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Contains helper-methods for displaying the UI components for the testing
 * framework.
 */
public class TestRunnerUI {

    private static final TestInvoker TEST_INVOKER = new TestRunner();

    private final Frame fFrame;

    /**
     * Creates a new {@link TestRunnerUI} object.
     * 
     * @param aFrame the parent frame for modal dialogs we'll display.
     */
    public TestRunnerUI(final Frame aFrame) {
        fFrame = aFrame;
    }

    /**
     * Creates the content panel for selecting tests.
     * 
     * @param generator used to generate the appropriate components which will
     * make up the panel.
     * @return the content panel.
     */
    public static MJPanel createContentPanel(final TestPanelCompsGenerator generator) {
        final MJPanel retval = new MJPanel();
        retval.setLayout(new BoxLayout(retval, BoxLayout.Y_AXIS));

        // Add a panel with one category for the client tests.
        retval.add(createPanel(sRes.getString("run.client.title"),
                               generator,
                               CLIENT_TEST));
        
        // This leaves 12 pixels of vertical space between the test groups.
        retval.add(Box.createRigidArea(new Dimension(0, 12)));
        
        // Add a panel with three categories for the client-to-node tests.
        retval.add(createPanel(sRes.getString("run.c2n.title"),
                               generator,
                               CLIENT_HOSTNAMES,
                               MDCE_CONNECT,
                               MDCE_HOSTNAME));

        retval.add(Box.createRigidArea(new Dimension(0, 12)));

        // Add a panel with four categories for the node-to-node tests.
        retval.add(createPanel(sRes.getString("run.n2n.title"),
                               generator,
                               MPI_HOSTNAME,
                               INTERNODE_HOSTNAMES,
                               PORTS_AVAILABLE,
                               PORT_CONNECT));

        retval.add(Box.createRigidArea(new Dimension(0, 12)));

        // Add a panel with one category for node-to-client tests.
        retval.add(createPanel(sRes.getString("run.n2c.title"),
                               generator,
                               POOL2CLIENT));

        return retval;
    }
    
    /**
     * Executes all of the tests we support. Displays a progress dialog while
     * tests are running.
     * 
     * @param aCluster the cluster we're running tests with.
     * @return true if tests run to completion, false if they were cancelled
     * early or we encountered an error.
     */
    public boolean doRun(final ClusterData aCluster) {
        // Create the dialog we'll use for displaying the progress.
        final MJDialog dialog = new MJDialog(fFrame, sRes.getString("run.dialog.title"), true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final Map<TestCategory, DoneIndicator> doneIndicators = new HashMap<TestCategory, DoneIndicator>();
        final MJPanel testSelectPanel = createContentPanel(new TestPanelCompsGenerator() {

            // Add a DoneIndicator for tracking which tests we've finished.
            public JComponent[] generate(final TestCategory aCategory) {
                DoneIndicator done = new DoneIndicator();
                doneIndicators.put(aCategory, done);
                // Each row holds the status indicator, a 6-pixel gap, and the category label.
                return new JComponent[] { done, (JComponent) Box.createRigidArea(new Dimension(6, 0)), new MJLabel(TestRunnerUI.getTestString(aCategory)) };
            }});
        
        final MJProgressBar progressBar = new MJProgressBar();
        final MJPanel progressPanel = new MJPanel();
        progressPanel.setLayout(new BorderLayout());
        progressPanel.setBorder(new TitledBorder(sRes.getString("run.dialog.progress")));
        progressPanel.add(progressBar);

        // Monitor the progress of the tests on this cluster.
        final TestingMonitor monitor = new TestingMonitor(aCluster);

        // Watch the progress data from the TestingMonitor and update our GUI
        // based on what we see.
        monitor.addProgressListener(new ProgressListener() {
            public void progressUpdate(final ProgressData aProgress) {
                // The progress updates come in on a thread other than the AWT
                // event thread, so we'll use invokeLater.
                EventQueue.invokeLater(new Runnable() { public void run() {
                    // The maximum is set before the value, so the new count is not clamped to an
                    // older, smaller maximum.
                    progressBar.setMaximum(aProgress.getExpectedTotal());
                    progressBar.setValue(aProgress.getResultCount());
                    // Update the done/running indicators.
                    for (final TestCategory cat : doneIndicators.keySet()) {
                        final RunStatus status = aProgress.getRunStatus(cat);
                        final DoneIndicator indicator = doneIndicators.get(cat);
                        indicator.setStatus(status);
                    }
                }});
            }

            public void testingDone() {
                // Cause the dialog to be disposed when all tests have
                // completed.
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    dialog.dispose();
                }});
            }});

        final MJButton cancelButton = new MJButton(sRes.getString("run.dialog.cancel"));
        final MJPanel buttonPanel = new MJPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());
        
        dialog.setLayout(new BoxLayout(dialog.getContentPane(), BoxLayout.Y_AXIS));
        dialog.add(testSelectPanel);
        dialog.add(Box.createRigidArea(new Dimension(0, 12)));
        dialog.add(progressPanel);
        dialog.add(Box.createRigidArea(new Dimension(0, 12)));
        dialog.add(buttonPanel);
        
        // Attempt to get a TestingToken from the TestingService.  We'll block
        // in the UI thread while this is happening.  If we don't have a token
        // after a certain period of time, we'll assume the service is busy
        // and refuse to run the tests.
        TestingToken token = null;
        // The limit is 15000 ms, or 15 seconds.
        final long maxWaitMillis = 15000;
        
        // Show the wait cursor and disable the UI while we're trying to get
        // a token.
        final long waitStartMillis = System.currentTimeMillis();

        // This is the GlassPane mouse listener we'll use to block mouse events
        // while we're trying to acquire the TestingToken.
        final MouseListener glassPaneListener = new MouseAdapter() {};

        // The parent frame must be a JFrame, or this cast throws ClassCastException; the
        // constructor accepts any Frame, but doRun needs the glass pane.
        final Component gPane = ((JFrame) fFrame).getGlassPane();
        // Block interaction with the parent frame while we're acquiring the token.
        gPane.addMouseListener(glassPaneListener);
        gPane.setVisible(true);
        gPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        long nowMillis;

        // Try to acquire the token.
        do {
            // The do-while always makes at least one attempt, then retries with no pause until a
            // token is returned or 15 s have passed since waitStartMillis. The calling thread is
            // blocked for the whole time.
            token = TEST_INVOKER.runTests(getComputeCluster(aCluster), monitor, null);
            nowMillis = System.currentTimeMillis();
        } while (token == null && nowMillis - waitStartMillis < maxWaitMillis);

        // The glass pane is restored before the token check, so the frame is unblocked on both the
        // success and busy paths. This must happen before the error dialog appears.
        gPane.setCursor(Cursor.getDefaultCursor());
        gPane.setVisible(false);
        gPane.removeMouseListener(glassPaneListener);

        // Check if we succeeded in acquiring the token.
        if (token == null) {
            // We didn't get the token before timeout expired, so assume that
            // the testing service is busy with another request.  Display an
            // error dialog and return without invoking tests.
            String message ="<html>" + sRes.getString("run.busy.dialog") + "</html>"; 
            final String title = sRes.getString("run.busy.title");

            MJOptionPane.showMessageDialog(fFrame,
                                             message,
                                             title,
                                             JOptionPane.ERROR_MESSAGE);

            // The monitor was never started, and the progress dialog is never shown on this path.
            return false;
        }

        // This final copy lets the anonymous listeners below refer to the token.
        final TestingToken token2 = token;
        
        // Cancel the tests when the user clicks the cancel button.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent aE) {
                token2.cancel();
                dialog.dispose();
            }});
        

        // Cancel the tests when the user clicks the standard close button on
        // the dialog.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent aE) {
                // The close button cancels only a run that is still going. DISPOSE_ON_CLOSE then
                // disposes the dialog.
                if (!token2.isDone()) {
                    token2.cancel();
                }
            }
        });
        
        // nowMillis holds the time of the attempt that returned the token, so it is used as the
        // testing start time.
        monitor.startMonitoring(token, new Date(nowMillis));
        
        // Show the dialog, hopefully we'll get a testingDone method
        // call that will cause us to dispose the dialog.
        dialog.pack();
        dialog.setLocationRelativeTo(fFrame);
        // The dialog is modal, so show() blocks until it is disposed by testingDone, the cancel
        // button or the close button.
        dialog.show();
        // This is read only after the dialog has closed. A cancelled run therefore reports
        // whatever the monitor recorded, and is expected to be false.
        return monitor.isTestingDone();
    }
    
    /**
     * Creates a panel to be used to group tests together in the UI. 
     * 
     * @param aTitle the contents for the 'title' field of the border on the
     * panel.
     * @param aGenerator helper to create components for the panel.
     * @param aCategories the test categories this panel will correspond to.
     * @return the panel.
     */
    private static MJPanel createPanel(final String aTitle,
                                       final TestPanelCompsGenerator aGenerator,
                                       final TestCategory ... aCategories) {
        final MJPanel retval = new MJPanel();
        retval.setBorder(new CompoundBorder(new TitledBorder(aTitle), new EmptyBorder(6, 6, 6, 6)));
        retval.setLayout(new BoxLayout(retval, BoxLayout.Y_AXIS));
        retval.setAlignmentX(0);
        
        for (final TestCategory category : aCategories) {
            // Add some vertical padding between each TestCategory.
            if (retval.getComponentCount() > 0) {
                retval.add(Box.createRigidArea(new Dimension(0, 6)));
            }
            retval.add(new CategoryPanel(aGenerator.generate(category)));
        }
        
        return retval;
    }
    
    
    /**
     * Returns the string to display in the UI for the specified category of
     * tests.
     * 
     * @param aCat the category of interest.
     * @return the string to display in the UI for the category of tests.
     */
    public static String getTestString(final TestCategory aCat) {
        // The resource key is built from the category's string form, so each TestCategory needs a
        // matching "run.test." entry.
        return sRes.getString("run.test." + aCat);
    }
    
    /**
     * Generates the components shown in the UI for each test category.
     */
    public static interface TestPanelCompsGenerator {
        /**
         * Generates the components to be added to the UI. The components
         * returned for one test category are grouped together in one panel.
         *
         * @param aTest the test category that will be maintained by all of these
         * components.
         * @return the components.
         */
        JComponent[] generate(final TestCategory aTest);
    }
    
    private ComputeCluster getComputeCluster(final ClusterData clusterData) {
      
        return new ComputeCluster() {
            // The nodes and scheduler are read once, when the cluster object is created, not on
            // each call.
            private ComputeNode[] fWorkers = clusterData.getWorkerNodes();
            private ComputeNode fSchedulerNode = clusterData.getSchedulerNode();
            private Scheduler fScheduler = clusterData.getSchedulerData();

            public ComputeNode[] getAllNodes() {
              // Without a scheduler node, the worker array itself is returned, not a copy.
              if (fSchedulerNode == null) {
                return fWorkers;
              }
              // The scheduler node always comes first. For example, 3 workers plus a scheduler
              // give a 4-element array with the scheduler at index 0 and the workers at 1 to 3.
              final ComputeNode[] nodes = new ComputeNode[fWorkers.length + 1];
              nodes[0] = fSchedulerNode;
              System.arraycopy(fWorkers, 0, nodes, 1, fWorkers.length);
              return nodes;
            }

            public ComputeNode getSchedulerNode() {
              return fSchedulerNode;
            }

            public ComputeNode[] getWorkerNodes() {
                return fWorkers;
            }

            public Scheduler getScheduler() {
                return fScheduler;
            }};
    }
    
    /**
     * Specialized MJPanel where we've overridden functions to prevent it from
     * resizing more than is needed to fit it's contents.  All instances of this
     * should be a set maximum width.
     */
    private static class CategoryPanel extends MJPanel {
        /**
         * This value is shared by every CategoryPanel ever created, across dialogs, and it only
         * grows. Earlier panels widen when a later panel is wider, because getMaximumSize reads
         * the current value.
         */
        private static int sMaxWidth = 0;
        
        public CategoryPanel(final JComponent ... aComps) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            for (final JComponent comp : aComps) {
                add(comp);
            }
            setAlignmentX(0);
            sMaxWidth = Math.max(sMaxWidth, getPreferredSize().width);
        }
        
        @Override
        public Dimension getMaximumSize() {
            // The height is pinned to the preferred height, so a vertical BoxLayout never
            // stretches a row taller than its contents.
            return new Dimension(sMaxWidth, getPreferredSize().height);
        }
    }
        
    /**
     * An indicator which must be set to one of the {@link RunStatus} values to
     * indicate the state of a pending or complete test.
     */
    private static class DoneIndicator extends MJPanel {
        private static final Color DONE_FG = Color.GREEN.darker().darker();
        private final MJLabel fLabel;
        
        /**
         * Create a new {@link DoneIndicator}.
         */
        public DoneIndicator() {
            super();
            setLayout(new BorderLayout());
            fLabel = new MJLabel();
            fLabel.setBackground(Color.WHITE);
            fLabel.setForeground(DONE_FG);
            fLabel.setBorder(new CompoundBorder(new LineBorder(DONE_FG), new EmptyBorder(3, 3, 3, 3)));
            fLabel.setOpaque(true);
            fLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.add(fLabel);
            
            // Measure the size needed for the 'done' text.
            fLabel.setText(sRes.getString("run.dialog.done"));
            // The indicator is sized to the larger of the "done" and "running" texts, so switching
            // text never changes its size or shifts the label beside it.
            int maxWidth = getPreferredSize().width;
            final int maxHeight = getPreferredSize().height;
            
            // Set all of the other possible render texts on fLabel and see how
            // that changes our maximum
            fLabel.setText(sRes.getString("run.dialog.running"));
            maxWidth = Math.max(maxWidth, getPreferredSize().width);
            final Dimension dim = new Dimension(maxWidth, Math.max(maxHeight, getPreferredSize().height));
            
            // Preferred, maximum and minimum are all the same, so layouts cannot resize the
            // indicator.
            this.setPreferredSize(dim);
            this.setMaximumSize(dim);
            this.setMinimumSize(dim);
            
            // The indicator starts hidden. Its panel keeps the fixed size, so the row layout does
            // not jump when a status arrives.
            setStatus(RunStatus.UNKNOWN);
        }
        
        /**
         * Sets the status of the indicator.
         * 
         * @param aStatus the new status to display.
         */
        public void setStatus(final RunStatus aStatus) {
            // There is no default branch: any other status leaves the label unchanged. A null
            // status throws NullPointerException.
            switch (aStatus) {
            case COMPLETED:
                fLabel.setText(sRes.getString("run.dialog.done"));
                fLabel.setVisible(true);
                break;

            case IN_PROGRESS:
                fLabel.setText(sRes.getString("run.dialog.running"));
                fLabel.setVisible(true);
                break;

            case UNKNOWN:
                // Only the label is hidden; the panel still takes up its fixed space.
                fLabel.setVisible(false);
                break;
            }
        }
    }
}
