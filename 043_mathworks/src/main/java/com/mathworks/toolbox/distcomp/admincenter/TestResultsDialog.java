/*
 * Non-modal dialog that shows connectivity test results and runs the tests again on request. A
 * CardLayout switches between a blank message card and a TestResultsView built from the accessor's
 * ClusterData. Change notifications only set a dirty flag under a lock and queue showChanges on
 * the event thread, and the view is rebuilt only while the dialog is showing, either then or when
 * the window is next activated. Run shows a blocking glass pane and schedules a task on the
 * UpdateTimer, and that task runs the test UI on the event thread and stores the results through
 * the accessor.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButton;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateTimer;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.admincenter.testing.view.TestResultsView;
import com.mathworks.toolbox.distcomp.admincenter.testing.view.TestRunnerUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class TestResultsDialog extends MJDialog {

    private static final String HELP = "AC_CONN_TESTING";
    private static final String BLANK_LAYER = "blank";
    private static final String RESULTS_LAYER = "results";
    
    private final TestRunnerUI fRunner;
    private final TestDataAccessor fAccessor;
    private final CardLayout fResultsLayout;
    private final MJPanel fResultsPanel;
    private final UpdateTimer fUpdateTimer;
    private TestResultsView fResultsView;

    /**
     * Starts true so that the first showChanges after the dialog appears builds the view. The flag
     * is read and written only while holding fDataChangeLock.
     */
    private boolean fDataHasChanged = true;
    private final Object fDataChangeLock = new Object();

    public TestResultsDialog(MJFrame frame, final TestDataAccessor accessor, final UpdateTimer updateTimer) {
        super(frame, ResourceStatics.sRes.getString("results.dialog.title"), false);

        fUpdateTimer = updateTimer;
        fRunner = new TestRunnerUI(frame);
        fAccessor = accessor;        
        
        fResultsLayout = new CardLayout();
        fResultsPanel = new MJPanel();
        fResultsPanel.setLayout(fResultsLayout);
        fResultsPanel.add(createBlankLayer(), BLANK_LAYER);
        
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        
        // Called from outside the dialog, possibly off the event thread; it marks the data as
        // dirty and defers the rebuild to the event thread.
        fAccessor.setTestDataViewer(new TestDataViewer() {
            public void testDataChanged() {
                synchronized (fDataChangeLock) {
                    fDataHasChanged = true;
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            showChanges();
                        }
                    });
                }
            }
        });
      
        // Catches changes that arrived while the dialog was hidden, because showChanges ignores
        // the dirty flag unless the dialog is showing.
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                showChanges();
            }
        });
  
        // The glass pane swallows mouse input and shows a wait cursor while a run is pending.
        JComponent glassPane = (JComponent) getGlassPane();
        // An empty listener is enough to make the glass pane consume mouse events, so clicks do
        // not reach the dialog while it is visible.
        glassPane.addMouseListener(new MouseAdapter() { });
        glassPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        MJButton run = new MJButton(ResourceStatics.sRes.getString("services.dialog.run"));
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The glass pane stays visible until the scheduled task hides it on the event
                // thread, which blocks clicks between the press and the start of the run.
                getGlassPane().setVisible(true);
                fUpdateTimer.scheduleTask(createRunTask());
            }
        });
        getRootPane().setDefaultButton(run);
        
        ACHelpButton help = new ACHelpButton(HELP);
        
        MJButton close = new MJButton(ResourceStatics.sRes.getString("services.dialog.close"));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hide();
            }
        });

        setLayout(new BorderLayout());
        add(fResultsPanel);
        JComponent buttonBar = ButtonBarFactory.buildOKCancelHelpBar(run, close, help);
        int padding = MBoxLayout.SpacerSize.MEDIUM.getPixels();
        buttonBar.setBorder(new EmptyBorder(padding, padding, padding, padding));
        add(buttonBar, BorderLayout.SOUTH);
        
        setName("TestResultDialog");
        close.setName("closeButton");
        run.setName("runButton");
        
        setSize(700, 500);
    }
    
    /**
     * Rebuilds at most once per change: when the data has results it replaces the old results card
     * with a new one, otherwise it shows the blank card, and it clears the flag in both cases.
     */
    private void showChanges() {
        synchronized (fDataChangeLock) {
            if (fDataHasChanged && isShowing()) {
                ClusterData testData = fAccessor.getTestData();
                
                if (testData != null && testData.getTestResultsContainer() != null) {
                    // Removing the previous view first keeps only one component in the panel under
                    // RESULTS_LAYER.
                    if (fResultsView != null) {
                        fResultsPanel.remove(fResultsView);
                    }
                    fResultsView = new TestResultsView(this, testData);
                    fResultsPanel.add(fResultsView, RESULTS_LAYER);
                    fResultsLayout.show(fResultsPanel, RESULTS_LAYER);
                        
                    // The dialog only grows to fit new content: with a current size of 700x500 and
                    // a new minimum of 800x450, the size becomes 800x500.
                    Dimension newMinimumSize = getContentPane().getMinimumSize();
                    setMinimumSize(newMinimumSize);
                        
                    Dimension currentSize = getSize();    
                    setSize(new Dimension(Math.max(newMinimumSize.width, currentSize.width), Math
                            .max(newMinimumSize.height, currentSize.height)));
                } else {
                    fResultsLayout.show(fResultsPanel, BLANK_LAYER);
                }

                fDataHasChanged = false;
            }
        }
        
    }

    /**
     * The returned task runs on the UpdateTimer's schedule, and invokeAndWait keeps that task
     * waiting until the test run on the event thread has finished.
     */
    private Runnable createRunTask() {
        return new Runnable() {
            public void run() {
                try {
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            getGlassPane().setVisible(false);
                            final ClusterData testData = fAccessor.getTestData();
                            // The accessor receives the test data again only when doRun reports
                            // true.
                            if (fRunner.doRun(testData)) {
                                fAccessor.setTestData(testData);                                
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Failures from invokeAndWait, such as an exception thrown inside the run, are
                    // reported back on the event thread, and the glass pane is hidden there as
                    // well.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            getGlassPane().setVisible(false);
                            JOptionPane.showMessageDialog(TestResultsDialog.this,
                                    e.toString(),
                                    ResourceStatics.sRes.getString("results.dialog.title"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        };
    }
    
    /**
     * Card shown when no test results exist yet: a single centered label in a larger font.
     */
    private static MJPanel createBlankLayer() {
        MJPanel panel = new MJPanel();
        MJLabel blank = new MJLabel(ResourceStatics.sRes.getString("results.dialog.blank"));
        blank.setFont(blank.getFont().deriveFont(18.0f));
        blank.setHorizontalAlignment(SwingConstants.CENTER);
        panel.setLayout(new BorderLayout());
        panel.add(blank);
        return panel;
    }
}
