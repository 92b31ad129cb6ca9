/*
 * Builds the test-category panels shared by the run page and the run dialog, and drives one test
 * run from a dialog. createContentPanel lays out four titled groups and asks a caller-supplied
 * generator for each category's components. doRun's generator also records one DoneIndicator per
 * category so that TestingMonitor progress callbacks can update them. doRun blocks mouse input on
 * the top frame while retrying the shared TestInvoker for up to 15 seconds, then ties the cancel
 * button and window close to the returned token, starts monitoring and shows the dialog.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressData;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressData.RunStatus;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressListener;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestingMonitor;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.RootLocation;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.TestRunner;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Test run UI elements for running tests and subsequently reporting on results.
 */
public class TestRunnerUI {
    
   /**
    * Called once per category while a content panel is built; the returned components are laid out
    * left to right in one row.
    */
   public interface TestPanelCompsGenerator {
      public JComponent[] generate(TestCategory testCat);
   }

   // Constants
   private static final TestInvoker TEST_INVOKER = new TestRunner();

   // Properties
   private final RootLocation fRootLocation;

   public TestRunnerUI(RootLocation rootLocation) {
      fRootLocation = rootLocation;
   }

   /**
    * Create a content panel for testing categorization.
    * @param compsGen A component generator for a given test category.
    * @return A panel with appropriate sub-panels.
    */
   public static MJPanel createContentPanel(TestPanelCompsGenerator compsGen) {
      // Groups in order: client, client to nodes, node to node, nodes to client, with 12-pixel
      // gaps between them.
      MJPanel pane = new MJPanel();
      pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
      // Add sub-panels.

      pane.add(createPanel(ResourceStatics.sRes.getString("run.client.title"), 
                           compsGen, TestCategory.CLIENT_TEST));

      pane.add(Box.createRigidArea(new Dimension(0, 12)));

      pane.add(createPanel(ResourceStatics.sRes.getString("run.c2n.title"),
                           compsGen,
                           TestCategory.CLIENT_HOSTNAMES,
                           TestCategory.MDCE_CONNECT, 
                           TestCategory.MDCE_HOSTNAME));

      pane.add(Box.createRigidArea(new Dimension(0, 12)));
      
      pane.add(createPanel(ResourceStatics.sRes.getString("run.n2n.title"),
                           compsGen,
                           TestCategory.MPI_HOSTNAME,
                           TestCategory.INTERNODE_HOSTNAMES,
                           TestCategory.PORTS_AVAILABLE, 
                           TestCategory.PORT_CONNECT));

      pane.add(Box.createRigidArea(new Dimension(0, 12)));

      pane.add(createPanel(ResourceStatics.sRes.getString("run.n2c.title"),
                           compsGen, TestCategory.POOL2CLIENT));
      return pane;
   }
   
   /**
    * Run the tests as specified by the cluster model being browsed.
    * @return whether testing finished; false if testing could not be started
    */
   public boolean doRun() {
      // Construct dialog.
      final MJDialog dialog =
         new MJDialog(fRootLocation.getTopFrame(),
                      ResourceStatics.sRes.getString("run.dialog.title"),
                      true);
      // With DISPOSE_ON_CLOSE the window-closing listener added below runs first, so cancelling
      // the token happens before disposal.
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  
      // Set up UI.
      //  1. The materialized test categories.
      final HashMap<TestCategory, DoneIndicator> doneIndicators =
         new HashMap<TestCategory, DoneIndicator>();
      // Filling the map here is what connects progress updates to indicators; the map holds
      // exactly the categories placed in the four groups.
      MJPanel contPanel = createContentPanel(new TestPanelCompsGenerator() {
            public JComponent[] generate(final TestCategory testCat) {
               DoneIndicator di = new DoneIndicator();
               // Store the indicator for updating.
               doneIndicators.put(testCat, di);
               // Return an arrangement of components.
               return new JComponent[] {
                  di,
                  (JComponent) Box.createRigidArea(new Dimension(6, 0)),
                  new MJLabel(getTestString(testCat))
               };
            }
         });
      //  2. The progress bar.
      final MJProgressBar progressBar = new MJProgressBar();
      MJPanel barPane = new MJPanel();
      barPane.setLayout(new BorderLayout());
      TitledBorder tb = new TitledBorder(ResourceStatics.sRes.getString("run.dialog.progress"));
      barPane.setBorder(tb);
      barPane.add(progressBar);

      // The monitor only reports progress after startMonitoring is given a token further down.
      final TestingMonitor monitor = new TestingMonitor(fRootLocation.getCluster());
      monitor.addProgressListener(new ProgressListener() {
            public void progressUpdate(final ProgressData progress) {
               // Progress updates are applied on the event dispatch thread. For example, expected
               // total 20 with 5 results shows the bar a quarter full.
               EventQueue.invokeLater(new Runnable() {
                     public void run() {
                        progressBar.setMaximum(progress.getExpectedTotal());
                        progressBar.setValue(progress.getResultCount());

                        // Go through all the test categories and update their status.
                        for (TestCategory cat : doneIndicators.keySet()) {
                           // Every category is refreshed on each update, so an indicator always
                           // shows the latest status from the monitor.
                           doneIndicators.get(cat).setStatus(progress.getRunStatus(cat));
                        }
                     }
                  });
            }
            public void testingDone() {
               // Disposing the dialog here ends the run's dialog once the monitor reports
               // completion.
               SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        dialog.dispose();
                     }
                  });
            }
         });
      //  3. The cancel button.
      MJButton cancel = new MJButton(ResourceStatics.sRes.getString("run.dialog.cancel"));
      // Center the button horizontally.
      MJPanel buttonPane = new MJPanel();
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(cancel);
      buttonPane.add(Box.createHorizontalGlue());

      dialog.setLayout(new BoxLayout(dialog.getContentPane(), BoxLayout.Y_AXIS));
      // Add the content panel to borders and whatnot.
      dialog.add(contPanel);
      dialog.add(Box.createRigidArea(new Dimension(0, 12)));
      // Add the progress bar.
      dialog.add(barPane);
      dialog.add(Box.createRigidArea(new Dimension(0, 12)));
      // Add the cancel button.
      dialog.add(buttonPane);

      // Do actual (possibly blocking) call to test executor, retrying until it starts or the timeout passes.
      TestingToken attempt;
      // Fifteen-second retry window. With startTime 1000, attempts continue while now is below
      // 16000 and runTests keeps returning null.
      long timeoutMillis = 15L * 1000L, startTime = System.currentTimeMillis(), now;
      
      MouseAdapter blocker = new MouseAdapter() {};
      // The top frame must be a JFrame or this cast throws ClassCastException.
      Component glassPane = ((JFrame) fRootLocation.getTopFrame()).getGlassPane();
      // The empty listener makes the visible glass pane take mouse events, so the frame cannot be
      // clicked while the retry loop runs.
      glassPane.addMouseListener(blocker);
      glassPane.setVisible(true);
      glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      do {
         // A do-while loop, so at least one attempt is made; a null token means the invoker did
         // not start testing.
         attempt = TEST_INVOKER.runTests(getComputeCluster(), monitor, null);
         now = System.currentTimeMillis();
      } while (attempt == null && (now - startTime < timeoutMillis));
      // The glass pane is restored on both the success and the busy path, before any dialog
      // appears.
      glassPane.setCursor(Cursor.getDefaultCursor());
      glassPane.setVisible(false);
      glassPane.removeMouseListener(blocker);
      final TestingToken token = attempt;
      // After the timeout with no token, a busy message is shown and false is returned without
      // ever showing the progress dialog.
      if (token == null) {
         String text = "<html>" + ResourceStatics.sRes.getString("run.busy.dialog") + 
            "</html>";
         String title = ResourceStatics.sRes.getString("run.busy.title");
         MJOptionPane.showMessageDialog(fRootLocation.getTopFrame(), text, title, 
                                        MJOptionPane.ERROR_MESSAGE);
         // We failed to start testing. Don't do anything.
         return false;
      }

      // Cancelling stops the tests and closes the dialog.
      cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Cancel stops the run through the token and closes the dialog directly, rather
               // than waiting for testingDone.
               token.cancel();
               dialog.dispose();
            }});
      
      // Make sure doing the "X" on window is the same as canceling...
      dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               // A token that is already done is not cancelled again when the window closes.
               if (!token.isDone()) {
                  token.cancel();
               }
            }
         });

      // Start monitoring the token.
      monitor.startMonitoring(token, new Date(now));

      dialog.pack();
      dialog.setLocationRelativeTo(fRootLocation.getTopFrame());
      // The dialog was built with the modal flag set, so show() is expected to return once it is
      // disposed by testingDone, the cancel button or the window close. Only then is the monitor's
      // done state read.
      dialog.show();
      return monitor.isTestingDone();
   }

   private static MJPanel createPanel(String title,
                                      TestPanelCompsGenerator compsGen,
                                      TestCategory... testCats) {
      // Make and configure a bordered panel.
      MJPanel pane = new MJPanel();
      // The empty border adds 6 pixels of padding inside the titled frame.
      TitledBorder tb = new TitledBorder(title);
      CompoundBorder cb = new CompoundBorder(tb, new EmptyBorder(6, 6, 6, 6));
      pane.setBorder(cb);
      pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
      pane.setAlignmentX(MJPanel.LEFT_ALIGNMENT);

      // Add the categories into this panel
      for (TestCategory testCat : testCats) {
         // Spacers go only between rows. Three categories give row, spacer, row, spacer, row.
         if (pane.getComponentCount() > 0) {
            pane.add(Box.createRigidArea(new Dimension(0, 6)));
         }
         pane.add(new CategoryPanel(compsGen.generate(testCat)));
      }

      return pane;
   }
   
   private static class CategoryPanel extends MJPanel {

      /**
       * Shared by every CategoryPanel in the process and never reduced, so it holds the widest
       * preferred width seen so far.
       */
      private static int sMaxWidth = 0;
      
      public CategoryPanel(JComponent... comps) {
         setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
         // Add all given components to this panel.
         for (JComponent comp : comps) {
            add(comp);
         }
         setAlignmentX(MJPanel.LEFT_ALIGNMENT);
         // Make sure that all test-category panels have an acceptably
         // constant size in width.
         sMaxWidth = Math.max(sMaxWidth, getPreferredSize().width);
      }

      @Override
      public Dimension getMaximumSize() {
         // The maximum size is computed on demand, so panels built earlier also take the widest
         // width found later. BoxLayout can then stretch every row to the same width.
         return new Dimension(sMaxWidth, getPreferredSize().height);
      }
   }

   private static class DoneIndicator extends MJPanel {
      private final MJLabel fLabel;
      private static final Color DONE_FG = Color.GREEN.darker().darker();
      
      public DoneIndicator() {
         // Do layout.
         setLayout(new BorderLayout());
         // Set up label internals.
         fLabel = new MJLabel();
         fLabel.setBackground(Color.WHITE);
         fLabel.setForeground(DONE_FG);
         fLabel.setBorder(new CompoundBorder(new LineBorder(DONE_FG), new EmptyBorder(3, 3, 3, 3)));
         fLabel.setOpaque(true);
         fLabel.setHorizontalAlignment(MJLabel.CENTER);
         // Embed label.
         add(fLabel);

         // Set sizing based on whatever's bigger.
         fLabel.setText(ResourceStatics.sRes.getString("run.dialog.done"));
         // Measuring with both the done and the running text and keeping the larger size fixes the
         // indicator's size. Switching text or hiding the label then never moves the row.
         int width = getPreferredSize().width, height = getPreferredSize().height;
         fLabel.setText(ResourceStatics.sRes.getString("run.dialog.running"));
         width = Math.max(width, getPreferredSize().width);
         height = Math.max(height, getPreferredSize().height);
         Dimension size = new Dimension(width, height);
         setPreferredSize(size);
         setMaximumSize(size);
         setMinimumSize(size);
         
         // Start out in a non-indicated state.
         setStatus(RunStatus.UNKNOWN);
      }

      /**
       * Hiding the label leaves the fixed-size panel in place as a blank slot; any status not
       * listed leaves the label as it is.
       */
      public void setStatus(RunStatus status) {
         switch (status) {
         case COMPLETED:
            // Show done text and make it visible.
            fLabel.setText(ResourceStatics.sRes.getString("run.dialog.done"));
            fLabel.setVisible(true);
            break;
         case IN_PROGRESS:
            fLabel.setText(ResourceStatics.sRes.getString("run.dialog.running"));
            fLabel.setVisible(true);
            break;
         case UNKNOWN:
            fLabel.setVisible(false);
            break;
         }
      }
   }

   /**
    * @return An informative string about the test category.
    */
   public static String getTestString(TestCategory testCat) {
      // The resource key is "run.test." followed by the category's string form.
      return ResourceStatics.sRes.getString("run.test." + testCat);
   }

   private ComputeCluster getComputeCluster() {
      return new ComputeCluster() {
            // These fields are read once when getComputeCluster is called, so later changes to the
            // cluster model are not seen by this instance.
            ComputeNode[] fWorkers = fRootLocation.getCluster().getWorkerNodes();
            ComputeNode fSchedulerNode = fRootLocation.getCluster().getSchedulerNode();
            Scheduler fScheduler = fRootLocation.getCluster().getSchedulerData();

            public ComputeNode[] getAllNodes() {
               // Without a scheduler node, the worker array itself is returned.
               if (fSchedulerNode == null) {
                  return fWorkers; 
               }
               // The scheduler node goes first and the workers follow. For example, 3 workers give
               // 4 entries, with the scheduler at index 0.
               ComputeNode[] all = new ComputeNode[fWorkers.length + 1];
               all[0] = fSchedulerNode;
               System.arraycopy(fWorkers, 0, all, 1, fWorkers.length);
               return all;
            }
            public ComputeNode getSchedulerNode() {
               return fSchedulerNode;
            }
            public ComputeNode[] getWorkerNodes() {
               return fWorkers;
            }
            public Scheduler getScheduler() {
               return fScheduler;
            }
      };
   }
}
