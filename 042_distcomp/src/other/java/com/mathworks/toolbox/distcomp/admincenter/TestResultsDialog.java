/*
 * Shows the current test results in a non-modal dialog and lets the user run the tests again. When
 * the accessor reports a data change, the viewer callback marks the view dirty and queues
 * showChanges on the event thread. Window activation also calls showChanges, so the view is
 * rebuilt only when data has changed and the dialog is on screen. A run first covers the dialog
 * with a wait-cursor glass pane. It then schedules a task on the UpdateTimer that runs the tests
 * on the event thread and stores accepted results.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButtonFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateTimer;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.admincenter.testing.view.TestResultsView;
import com.mathworks.toolbox.distcomp.admincenter.testing.view.TestRunnerUI;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class TestResultsDialog extends MJDialog
{
    private static final String HELP =
        "AC_CONN_TESTING";

    private final TestDataAccessor fAccessor;
    private final TestRunnerUI fRunner;
    private final UpdateTimer fUpdateTimer;
    /**
     * Guarded by fDataChangeLock; starts true so the view is built from the accessor's data the
     * first time the dialog is showing.
     */
    private boolean fDataHasChanged = true;
    private final Object fDataChangeLock = new Object();
    private AbstractStyleGuidePanel fResultsPanel;
    /**
     * Placeholder kept as a field so it can be put back whenever there is no data or no results
     * container.
     */
    private MJLabel fNoTestResultsLabel;

    private static final int DEFAULT_WIDTH = 700;
    private static final int DEFAULT_HEIGHT = 600;
    
    public TestResultsDialog(MJFrame frame,
                             TestDataAccessor accessor,
                             UpdateTimer updateTimer)
    {
        super(frame, ResourceStatics.sRes.getString("results.dialog.title"), false);
        fUpdateTimer = updateTimer;
        fRunner = new TestRunnerUI(frame);
        fAccessor = accessor;

        fNoTestResultsLabel =
            new MJLabel(ResourceStatics.sRes.getString("results.dialog.blank"));
        fNoTestResultsLabel.setFont(fNoTestResultsLabel.getFont().deriveFont(18.0f));
        fNoTestResultsLabel.setHorizontalAlignment(SwingConstants.CENTER);

        fResultsPanel = new StyleGuidePanel();
        fResultsPanel.addLine(fNoTestResultsLabel, 8);

        // Closing only hides the dialog, so the same instance and its viewer registration with the
        // accessor are reused when it is shown again.
        setDefaultCloseOperation(MJFrame.HIDE_ON_CLOSE);

        fAccessor.setTestDataViewer(new TestDataViewer() {
            public void testDataChanged()
            {
                // The flag is set under the lock because showChanges reads and clears it under the
                // same lock on the event thread, while this callback is not confined to that
                // thread.
                synchronized (fDataChangeLock) {
                    fDataHasChanged = true;
                    EventQueue.invokeLater(new Runnable() {
                        public void run()
                        {
                            showChanges();
                        }
                    });
                }
            }
        });

        // Applies changes that arrived while the dialog was hidden, since showChanges ignores them
        // unless the dialog is showing.
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e)
            {
                showChanges();
            }
        });
        
        JComponent glassPane = (JComponent)getGlassPane();
        // An empty listener is enough: with a mouse listener attached, the visible glass pane
        // receives mouse events itself, so clicks do not reach the components beneath during a
        // run.
        glassPane.addMouseListener(new MouseAdapter()
                                   {
                                   }
                                   );
        
        glassPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        MJButton runButton = new MJButton(ResourceStatics.sRes.getString("services.dialog.run"));
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Shown before scheduling so further mouse clicks are blocked until the run task
                // hides the pane again.
                TestResultsDialog.this.getGlassPane().setVisible(true);
                fUpdateTimer.scheduleTask(createRunTask());
            }
        });
        
        // Pressing Enter in the dialog starts a run.
        getRootPane().setDefaultButton(runButton);
        
        JButton helpButton =
            ACHelpButtonFactory.createHelpButton(HELP,
                                                 "ConnectivityTestingDialog.HelpButton");
        MJButton closeButton = new MJButton(ResourceStatics.sRes.getString("services.dialog.close"));

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                hide();
            }
        });

        AbstractStyleGuidePanel contentPane = new StyleGuidePanel();
        contentPane.addLine(fResultsPanel, 8);
        JComponent[][] components = new JComponent[][] { { null, runButton, closeButton, helpButton } };
        contentPane.addLine(components,
                            0,
                            0);
        setContentPane(contentPane);

        setName("TestConnectivityDialog");
        closeButton.setName("TestConnectivityDialog.CloseButton");
        runButton.setName("TestConnectivityDialog.RunButton");

        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Rebuilds the results area as a TestResultsView when data and its results container exist,
     * otherwise as the placeholder label. It does nothing unless the flag is set and the dialog is
     * showing, and clears the flag only after a rebuild, so a change that arrives while hidden is
     * applied on the next activation.
     */
    private void showChanges()
    {
        synchronized (fDataChangeLock) {
            if (fDataHasChanged && isShowing()) {

                ClusterData data = fAccessor.getTestData();

                fResultsPanel.removeAll();
                JComponent component;
                if (data != null &&
                    data.getTestResultsContainer() != null)
                {
                    component = new TestResultsView(this, data);
                } else {
                    component = fNoTestResultsLabel;
                }
                fResultsPanel.addLine(component, 8);

                fResultsPanel.invalidate();

                fDataHasChanged = false;
            }
        }
    }

    /**
     * The returned task blocks in invokeAndWait while, on the event thread, the glass pane is
     * removed and fRunner.doRun runs; the data is written back through the accessor only when
     * doRun returns true. If invokeAndWait throws, for example on interruption or because doRun
     * threw, a separate event-thread task removes the glass pane and shows the exception text in
     * an error dialog.
     */
    private Runnable createRunTask()
    {
        return new Runnable()
               {
                   public void run()
                   {
                       try {
                           EventQueue.invokeAndWait(
                               new Runnable()
                               {
                                   public void run()
                                   {
                                       // on the EDT,
                                       // enable results panel
                                       TestResultsDialog.this.getGlassPane().setVisible(false);
                                        
                                       ClusterData newData = fAccessor.getTestData();
                                        
                                       if (fRunner.doRun(newData)) {
                                           fAccessor.setTestData(newData);
                                       }
                                   }
                               }
                           );
                       } catch (final Exception ex) {
                           EventQueue.invokeLater(new Runnable()
                               {
                                   public void run()
                                   {
                                       // Hidden here as well, because a failed invokeAndWait may
                                       // have stopped before the step that hides it.
                                       TestResultsDialog.this.getGlassPane().setVisible(false);
                                       JOptionPane.showMessageDialog(TestResultsDialog.this,
                                                                     ex.toString(),
                                                                     ResourceStatics.sRes.getString("results.dialog.title"),
                                                                     JOptionPane.ERROR_MESSAGE);
                                   }
                               }
                           );
                       }
                   }
               };
    }
}
