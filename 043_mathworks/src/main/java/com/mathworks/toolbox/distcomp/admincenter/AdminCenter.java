/*
 * Starts and runs the cluster administration window, and initData must run before initGUI.
 * initData loads the saved session through PersistenceManager, creates the ClientMonitor and
 * restores the session into it. It then builds a TestDataAccessor that shares fTestData with the
 * menu bar and the results dialog. initGUI builds the frame, module panes and status bar, plus an
 * UpdateTimer whose period is read from preferences and written back to them. The session is saved
 * whenever test data is set and after each monitor update. Disposing the frame disposes the timer
 * and exits the JVM, but only when Matlab is unavailable.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jidesoft.pane.event.CollapsiblePaneAdapter;
import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.GlasspaneBusyHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateTimer;
import com.mathworks.toolbox.distcomp.admincenter.services.view.HostsModulePane;
import com.mathworks.toolbox.distcomp.admincenter.services.view.JobManagerModulePane;
import com.mathworks.toolbox.distcomp.admincenter.services.view.ModuleGroup;
import com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane;
import com.mathworks.toolbox.distcomp.admincenter.services.view.WorkerModulePane;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.JobManagerData;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AdminCenter {
   public static final String AC_VERSION = "2009a";
   private static final Dimension DEFAULT_FRAME_SIZE = new Dimension(900, 700);
   /**
    * Holds the latest test results; after startup they are replaced only through the accessor's
    * setTestData, and they are written out with every session save.
    */
   private ClusterData fTestData;
   private ClientMonitor fClientMonitor;
   /**
    * The frame is created with the instance, so error handlers can use it as the dialog owner
    * before initGUI shows it.
    */
   private final ToolkitFrame fFrame = new AdminCenter.ToolkitFrame();
   private TestDataAccessor fTestDataAccessor;
   /**
    * Update period in seconds, used when no saved UPDATE_FREQ preference is found.
    */
   private static final int DEFAULT_UPDATE_FREQ = 120;
   private UpdateTimer fUpdateTimer;
   private PersistenceManager fPersistenceManager;
   private static final ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(AdminCenter.class);

   public static void main(String[] args) {
      new MJStartup();
      // All construction runs on the event dispatch thread, which initGUI asserts.
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            AdminCenter adminCenter = new AdminCenter();
            adminCenter.initData();
         }
      });
   }

   private AdminCenter() {
   }

   private void initData() {
      this.fPersistenceManager = new PersistenceManager();
      final SystemErrorHandler loadErrorHandler = this.createSessionErrorHandler(true);
      final SystemErrorHandler saveErrorHandler = this.createSessionErrorHandler(false);
      // The retriever reports load failures through the load handler, which warns the user with
      // the session_load messages.
      final SessionImporter sessionRetriever = this.fPersistenceManager.getSessionRetriever(loadErrorHandler);

      try {
         this.fClientMonitor = new ClientMonitor();
      } catch (ServiceRequestException e) {
         // Nothing else can work without a monitor, so the failure is logged and rethrown
         // unchecked, which ends startup.
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Problem creating ClientMonitor", e);
         throw new IllegalStateException("Problem creating ClientMonitor", e);
      }

      try {
         this.fTestData = sessionRetriever.getTestData();
      } catch (Exception e) {
         // Any failure to read saved test data is reported, and a new empty ClusterData is used so
         // startup can go on.
         sessionRetriever.handleException(e);
         this.fTestData = new ClusterData();
      }

      // The session is restored into the monitor before the accessor or the GUI reads its hosts
      // and base port.
      this.fClientMonitor.importData(sessionRetriever, true);
      this.fTestDataAccessor = new TestDataAccessor() {
         // Only one viewer is notified of changes; a later call replaces it, and null turns
         // notification off.
         private TestDataViewer fViewer;

         // Reuses the stored test data only while its hosts and base port still match the monitored cluster.
         public ClusterData getTestData() {
            NodeData[] allNodes = AdminCenter.this.fTestData.getAllNodes();
            HashSet testHostnames = new HashSet();
            NodeData[] nodes = allNodes;
            int nodeCount = allNodes.length;

            for(int i = 0; i < nodeCount; ++i) {
               NodeData node = nodes[i];
               testHostnames.add(node.getHostname());
            }

            HashSet currentHostnames = new HashSet();
            Iterator hostIterator = AdminCenter.this.fClientMonitor.getHostTableModel().getHosts().iterator();

            while(hostIterator.hasNext()) {
               Host host = (Host)hostIterator.next();
               currentHostnames.add(host.getHostname());
            }

            // Equal sizes plus containsAll mean the two host name sets are equal. For example,
            // test hosts {a, b} against current hosts {a, b, c} give sizes 2 and 3. In that case a
            // new ClusterData built from {a, b, c} and the current base port is returned instead
            // of the stored results.
            boolean hostsMatch = currentHostnames.size() == testHostnames.size() && testHostnames.containsAll(currentHostnames);
            // The port is compared only when the hosts match, and the stored scheduler data is
            // read as JobManagerData.
            boolean portMatches = hostsMatch && ((JobManagerData)AdminCenter.this.fTestData.getSchedulerData()).getBasePort() == AdminCenter.this.fClientMonitor.getBaseport();
            int sameCluster;
            if (hostsMatch && portMatches) {
               sameCluster = 1;
            } else {
               sameCluster = 0;
            }

            ClusterData result;
            if (sameCluster != 0) {
               // The caller receives clone() of the stored object rather than the object itself;
               // changes are committed through setTestData.
               result = AdminCenter.this.fTestData.clone();
            } else {
               result = new ClusterData(currentHostnames, AdminCenter.this.fClientMonitor.getBaseport());
            }

            return result;
         }

         // Stores the new results and saves the whole session at once with the monitor's current
         // base port and service info. It then tells the viewer, if one is set, to refresh.
         public void setTestData(ClusterData data) {
            AdminCenter.this.fTestData = data;
            AdminCenter.this.fPersistenceManager.saveSession(AdminCenter.this.fClientMonitor.getBaseport(), AdminCenter.this.fClientMonitor.getServiceInfo(), AdminCenter.this.fTestData, saveErrorHandler);
            if (this.fViewer != null) {
               this.fViewer.testDataChanged();
            }

         }

         public void setTestDataViewer(TestDataViewer viewer) {
            this.fViewer = viewer;
         }
      };
      this.fClientMonitor.addUpdateProgressListener(new UpdateProgressListener() {
         public void updateStarted(boolean flag) {
         }

         // Saving after every finished update keeps the stored session in step with the monitor's
         // latest base port and service info; the flag is ignored.
         public void updateFinished(boolean flag) {
            AdminCenter.this.fPersistenceManager.saveSession(AdminCenter.this.fClientMonitor.getBaseport(), AdminCenter.this.fClientMonitor.getServiceInfo(), AdminCenter.this.fTestData, saveErrorHandler);
         }

         public void updateFinishing() {
         }
      });
      // The GUI is built last because it reads the monitor, accessor and persistence manager set
      // up above.
      this.initGUI();
   }

   /**
    * Builds a handler that shows a warning over the main frame after the default handling. isLoad
    * picks the key part: true reads dialog.error.session_load.message and .title, and false reads
    * the session_save pair.
    */
   private SystemErrorHandler createSessionErrorHandler(final boolean isLoad) {
      return new DefaultSystemErrorHandler() {
         public void handleError(Exception e) {
            super.handleError(e);
            String operation = isLoad ? "load" : "save";
            String message = AdminCenter.sRes.getString("dialog.error.session_" + operation + ".message");
            String title = AdminCenter.sRes.getString("dialog.error.session_" + operation + ".title");
            MJOptionPane.showMessageDialog(AdminCenter.this.fFrame, message, title, MJOptionPane.WARNING_MESSAGE);
         }
      };
   }

   private void initGUI() {
      assert EventQueue.isDispatchThread() : "Must be on dispatch thread";

      this.fFrame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
      this.fFrame.setName("adminCenterMain");
      // Mac application handling is installed only for a standalone run.
      if (this.fFrame.isStandAlone()) {
         MacAppListenerImpl.installMacAppListener(this.fFrame);
      }

      Integer updateFreq = null;

      try {
         updateFreq = (Integer)this.fPersistenceManager.getPref("UPDATE_FREQ");
      } catch (PersistenceManager.PersistenceException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Could not get pref", e);
      }

      // A missing preference, or one that failed to load, falls back to 120 seconds.
      if (updateFreq == null) {
         updateFreq = 120;
      }

      // Every frequency change, including the initial one set just below, is saved back as the
      // UPDATE_FREQ preference; a save failure is only logged.
      this.fUpdateTimer = new UpdateTimer(this.fClientMonitor, StatusBar.TIMES) {
         public void setFreqSeconds(int seconds) {
            super.setFreqSeconds(seconds);

            try {
               AdminCenter.this.fPersistenceManager.savePref("UPDATE_FREQ", seconds);
            } catch (PersistenceManager.PersistenceException e) {
               PackageInfo.LOGGER.log(DistcompLevel.ONE, "Could not save pref", e);
            }

         }
      };
      this.fUpdateTimer.setFreqSeconds(updateFreq);
      TestResultsDialog resultsDialog = new TestResultsDialog(this.fFrame, this.fTestDataAccessor, this.fUpdateTimer);
      final HostsModulePane hostsPane = new HostsModulePane(this.fClientMonitor, resultsDialog);
      // The array order sets the panes' top-to-bottom order, and the same array is handed to the
      // menu bar.
      ModulePane[] modulePanes = new ModulePane[]{hostsPane, new JobManagerModulePane(this.fClientMonitor), new WorkerModulePane(this.fClientMonitor)};
      ModuleGroup moduleGroup = new ModuleGroup();
      MJPanel modulePanel = new MJPanel();
      // The frame's minimum size is recomputed after every layout pass, so it follows panes that
      // grow or shrink.
      MBoxLayout layout = new MBoxLayout(modulePanel, MBoxLayout.Axis.Y_AXIS) {
         public void layoutContainer(Container container) {
            super.layoutContainer(container);
            AdminCenter.this.resetMinimumSize();
         }
      };
      modulePanel.setLayout(layout);

      for(int i = 0; i < modulePanes.length; ++i) {
         ModulePane modulePane = modulePanes[i];
         moduleGroup.addModule(modulePane);
         modulePanel.add(modulePane);
         // Collapsing or expanding a pane changes the space it needs, so the minimum size is
         // recomputed and the pane is laid out again.
         modulePane.addCollapsiblePaneListener(new CollapsiblePaneAdapter() {
            public void paneCollapsed(CollapsiblePaneEvent event) {
               AdminCenter.this.resetMinimumSize();
               ((JComponent)event.getSource()).revalidate();
            }

            public void paneExpanded(CollapsiblePaneEvent event) {
               AdminCenter.this.resetMinimumSize();
               ((JComponent)event.getSource()).revalidate();
            }
         });
      }

      layout.addGlue();
      this.fFrame.setJMenuBar(new ToolkitMenuBar(this.fClientMonitor, this.fTestDataAccessor, modulePanes, this.fPersistenceManager, this.fUpdateTimer));
      this.fFrame.setTitle(sRes.getString("frame.title"));
      this.fFrame.setSize(DEFAULT_FRAME_SIZE);
      this.fFrame.initLocation();
      final GlasspaneBusyHandler busyHandler = new GlasspaneBusyHandler();
      // The busy overlay is shown only when an update asks for it, but it is hidden after every
      // finished update.
      this.fClientMonitor.addUpdateProgressListener(new UpdateProgressListener() {
         public void updateStarted(boolean showBusy) {
            if (showBusy) {
               busyHandler.showBusy(true, AdminCenter.this.fFrame);
            }

         }

         public void updateFinished(boolean flag) {
            busyHandler.showBusy(false, AdminCenter.this.fFrame);
         }

         public void updateFinishing() {
         }
      });
      this.fFrame.setLayout(new BorderLayout());
      this.fFrame.add(modulePanel, "Center");
      this.fFrame.add(new StatusBar(this.fUpdateTimer, this.fClientMonitor), "South");
      // The minimum size is set before the frame is shown, so the frame starts with a minimum that
      // fits its content.
      this.resetMinimumSize();
      this.fFrame.setVisible(true);
      // The intro dialog opens after the frame is visible so it can be centred on it; it is modal,
      // so it blocks until closed.
      this.maybeShowIntroDialog(hostsPane);
   }

   /**
    * Shows a modal welcome dialog only when the monitor knows no hosts. The dialog points the user
    * to the hosts pane's add action or to the file menu's import item.
    */
   private void maybeShowIntroDialog(final HostsModulePane hostsPane) {
      if (this.fClientMonitor.getHostTableModel().getHosts().size() <= 0) {
         int mediumSpace = MBoxLayout.SpacerSize.MEDIUM.getPixels();
         int largeSpace = MBoxLayout.SpacerSize.LARGE.getPixels();
         final MJDialog introDialog = new MJDialog(this.fFrame, true);
         introDialog.setDefaultCloseOperation(MJDialog.DISPOSE_ON_CLOSE);
         introDialog.setName("introDialog");
         final Action addAction = hostsPane.getAddHostsAction();
         // "Name" is the Action.NAME key, so the button and the text use the add action's own
         // label.
         String addActionName = (String)addAction.getValue("Name");
         introDialog.setTitle(sRes.getString("intro.dialog.title"));
         MJLabel contentLabel = new MJLabel();
         String fileMenuName = MJUtilities.exciseMnemonic(sRes.getString("menu.file.name"));
         String importMenuName = MJUtilities.exciseMnemonic(sRes.getString("menu.file.import"));
         // The add label, the pane title and both menu names are passed as arguments to the
         // intro.dialog.content text.
         contentLabel.setText(sRes.getString("intro.dialog.content", addActionName, hostsPane.getTitle(), fileMenuName, importMenuName));
         contentLabel.setBorder(new EmptyBorder(largeSpace, largeSpace, largeSpace, largeSpace));
         // Add closes the dialog first, then forwards the same event to the hosts pane's add
         // action.
         MJButton addButton = new MJButton(new AbstractAction(addActionName) {
            public void actionPerformed(ActionEvent event) {
               introDialog.dispose();
               addAction.actionPerformed(event);
            }
         });
         addButton.setName("addButton");
         MJButton closeButton = new MJButton(new AbstractAction(AdminCenter.sRes.getString("services.dialog.close")) {
            public void actionPerformed(ActionEvent event) {
               introDialog.dispose();
            }
         });
         closeButton.setName("closeButton");
         JPanel buttonBar = ButtonBarFactory.buildOKCancelBar(addButton, closeButton);
         buttonBar.setBorder(new EmptyBorder(mediumSpace, mediumSpace, mediumSpace, mediumSpace));
         introDialog.setLayout(new BorderLayout());
         introDialog.add(contentLabel, "Center");
         introDialog.add(buttonBar, "South");
         // Add is the default button, so Enter triggers it.
         introDialog.getRootPane().setDefaultButton(addButton);
         introDialog.setSize(600, 300);
         introDialog.setResizable(false);
         introDialog.setLocationRelativeTo(this.fFrame);
         introDialog.setVisible(true);
      }
   }

   /**
    * Asks the frame's BorderLayout for the smallest size that fits the module panel and status
    * bar, and makes that the frame's minimum.
    */
   private void resetMinimumSize() {
      Dimension minimumSize = this.fFrame.getLayout().minimumLayoutSize(this.fFrame);
      this.fFrame.setMinimumSize(minimumSize);
   }

   /**
    * Called from the frame's dispose. System.exit runs only for a standalone run, so inside Matlab
    * only the timer stops and the window goes away.
    */
   private void exit() {
      this.fUpdateTimer.dispose();
      PackageInfo.LOGGER.log(DistcompLevel.FOUR, "AdminCenter Frame Disposed.");
      if (this.fFrame.isStandAlone()) {
         PackageInfo.LOGGER.log(DistcompLevel.FOUR, "AdminCenter Application Exiting.");
         System.exit(0);
      }

   }

   private class ToolkitFrame extends MJFrame {
      private ToolkitFrame() {
      }

      /**
       * Any dispose, including the window close set up in initGUI, ends in exit.
       */
      public void dispose() {
         super.dispose();
         AdminCenter.this.exit();
      }

      private boolean isStandAlone() {
         return !Matlab.isMatlabAvailable();
      }

      /**
       * A standalone frame is centred on the screen; for example, a 900 by 700 frame on a 1920 by
       * 1080 screen goes to (510, 190). Otherwise it is placed relative to the first frame from
       * Frame.getFrames().
       */
      public void initLocation() {
         if (this.isStandAlone()) {
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - this.getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - this.getSize().height) / 2);
         } else {
            this.setLocationRelativeTo(Frame.getFrames()[0]);
         }

      }

      public void setMinimumSize(Dimension minimumSize) {
         super.setMinimumSize(minimumSize);
         // When PlatformInfo.getVersion() is below 7, the current size is also raised to the
         // minimum. For example, an 800 by 750 frame with a minimum of 850 by 600 becomes 850 by
         // 750, and setSize runs only if a side grew.
         if (PlatformInfo.getVersion() < 7) {
            Dimension size = this.getSize();
            boolean resized = false;
            if (size.width < minimumSize.width) {
               resized = true;
               size.width = minimumSize.width;
            }

            if (size.height < minimumSize.height) {
               resized = true;
               size.height = minimumSize.height;
            }

            if (resized) {
               this.setSize(size);
            }
         }

      }
   }

   /**
    * Action labelled with the application name and an ellipsis. Each instance keeps one window: it
    * brings that window to the front while it is displayable, and builds a new AdminCenter if none
    * exists yet or the old one was disposed.
    */
   public static class AdminCenterAction extends AbstractAction {
      private AdminCenter fToolkit;

      public AdminCenterAction() {
         super(AdminCenter.sRes.getString("application.name") + "...");
      }

      public void actionPerformed(ActionEvent event) {
         if (this.fToolkit != null && this.fToolkit.fFrame.isDisplayable()) {
            this.fToolkit.fFrame.toFront();
         } else {
            this.fToolkit = new AdminCenter();
            this.fToolkit.initData();
         }

      }
   }
}
