package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.TestResultsLocation;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * View for displaying results of testing.
 */
public class TestResultsView extends BrowseViewPane<TestResultsLocation> {

   private TestResultsContainer fTestResults;
   
   public TestResultsView(TestResultsLocation loc) {
      super(loc);
   }

   /**
    * Throws IllegalStateException if there is no cluster or the cluster has no test results. This
    * view may only be created once results exist.
    */
   @Override
   protected MJPanel createMainPanel() {
      // Guaranteed invariant: the frame is only created when cluster has non-null test results.
      // We assert this.
      final ClusterData cluster = getBrowseLocation().getCluster();
      if (cluster == null) {
         throw new IllegalStateException("Cluster must be non-null upon the creation of the TestResultsView.");
      }
      fTestResults = cluster.getTestResultsContainer();
      if (fTestResults == null) {
         throw new IllegalStateException("Cannot create this view when results are null.");
      }

      // Create factory with test-results life-time.
      final DialogFactory dFactory = new DialogFactory
         (getBrowseLocation().getRootLocation(), DialogFactory.Lifetime.TESTRESULTS);

      // Create sub-views.
      final DetailReport rep = new DetailReport(fTestResults, dFactory);
      final LogReport logRep = new LogReport(fTestResults);
      final SummaryReport sumRep = new SummaryReport(cluster, dFactory);

      // Update them on changes to the test results within the cluster model.
      cluster.addStateChangeListener(new ChangeListener() {
         @Override
         public void stateChanged(ChangeEvent e) {
            TestResultsContainer newResults = cluster.getTestResultsContainer();
            
            // If we actually end up with non-null test results... update.
            if (newResults != null && newResults != fTestResults) {
               // Swap the reference and make sure we re-populate our views.
               fTestResults = newResults;
               // The runnable reads fTestResults when it executes rather than capturing it. A
               // queued update therefore applies whichever results were swapped in last.
               Runnable r = new Runnable() {
                  public void run() {
                     rep.setTestResults(fTestResults);
                     logRep.setTestResults(fTestResults);
                     sumRep.setData(cluster);
                  };
               };
               // Make sure it runs on the EDT.
               if (EventQueue.isDispatchThread()) {
                  r.run();
               } else {
                  EventQueue.invokeLater(r);
               }
            }
         }
      });

      // Details and log go in tabs. The summary sits below the tabs and stays visible whichever
      // tab is selected.
      MJPanel pane = new MJPanel(new BorderLayout());
      MJTabbedPane tabPane = new MJTabbedPane();

      tabPane.addTab(ResourceStatics.sRes.getString("results.details.tab"), rep);
      tabPane.addTab(ResourceStatics.sRes.getString("results.log.tab"),     logRep);

      pane.add(tabPane);
      pane.add(sumRep, BorderLayout.SOUTH);

      return pane;
   }
}
