package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.PersistenceManager;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.NavigationList;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.NavigationManager;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.RootLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.RootLocationTestRunner;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;
import com.mathworks.util.Assert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Main window of the toolkit. It wraps a single RootLocation model, restores any saved session,
 * and then builds the GUI around that model.
 */
public class SysadminToolkit {

   private static final Dimension DEFAULT_FRAME_SIZE = new Dimension(900, 700);

   private final MJFrame fFrame = new ToolkitFrame();
   private final RootLocation fRootLocation;

   public static void main(String[] args) {
      new MJStartup();
      // Construction and initData run on the event dispatch thread because initGUI asserts that it
      // is on that thread.
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            new SysadminToolkit().initData();
         }
      });
   }

   public static class SysadminToolkitAction extends AbstractAction {

      private SysadminToolkit fToolkit;

      public SysadminToolkitAction() {
         super(ResourceStatics.sRes.getString("application.name"));
      }
      
      public void actionPerformed(ActionEvent e) {
         // A new toolkit is built only if none exists yet or the previous frame is no longer
         // displayable, as happens after dispose. Otherwise the existing window is raised, so each
         // action instance drives at most one live window.
         if (fToolkit == null || ! fToolkit.fFrame.isDisplayable()) {
            fToolkit = new SysadminToolkit();
            fToolkit.initData();
         } else {
            fToolkit.fFrame.toFront();
         }
      }
   }
   
   private SysadminToolkit()  {
      // Create the test runner.
      RootLocationTestRunner rlTestRunner = new RootLocationTestRunner() {
         public boolean runTests(RootLocation rootLoc) {
            TestRunnerUI tri = new TestRunnerUI(rootLoc);
            return tri.doRun();
         }
      };
      // Create location model
      fRootLocation = new RootLocation(fFrame, new NavigationManager(), rlTestRunner);
   }

   private void initData() {
      // Try to restore a previously-saved session.
      try {
         PersistenceManager pm = new PersistenceManager();
         // When no session was saved, the root location keeps no cluster. A PersistenceException
         // is swallowed, so startup always goes on to build the GUI.
         ClusterData cd = pm.retrieveSession();
         if (cd != null) {
            fRootLocation.setCluster(cd);
         }
      } catch (PersistenceManager.PersistenceException ex) {
         // Nothing to be done; start without a restored session.
      }
      
      initGUI();
   }
   
   private void initGUI() {
      // Introduce a threading assertion on GUI modification.
      Assert._assert(EventQueue.isDispatchThread(), "Must be on dispatch thread");
      
      // Populate frame.
      fFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      fFrame.setLayout(new BorderLayout());
      
      MJSplitPane splitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                              createNavPane(fRootLocation), new MainViewPane(fRootLocation));
      fFrame.add(splitPane);
      fFrame.setJMenuBar(new ToolkitMenuBar(fRootLocation));
      // Opens the first child location so the main view has content at startup. This assumes the
      // root has at least one child.
      fRootLocation.getChildren()[0].browseTo(this);
      
      // Set the size and location of the main frame.
      fFrame.setTitle(ResourceStatics.sRes.getString("frame.title"));
      fFrame.setSize(DEFAULT_FRAME_SIZE);
      // Centres the frame on screen. For example, a 1920x1080 screen and the 900x700 default size
      // give (510, 190).
      int x = (Toolkit.getDefaultToolkit().getScreenSize().width - fFrame.getSize().width) / 2;
      int y = (Toolkit.getDefaultToolkit().getScreenSize().height - fFrame.getSize().height) / 2;
      fFrame.setLocation(x, y);
      fFrame.setVisible(true);
   }

   private MJPanel createNavPane(RootLocation rootLoc) {
      MJPanel navPanel = new MJPanel();
      MJList navList = new NavigationList(rootLoc);
      navList.setBorder(new EmptyBorder(12, 12, 12, 12));
      navPanel.setLayout(new BorderLayout());
      navPanel.add(navList);
      navPanel.setBorder(new LineBorder(Color.BLACK));
      return navPanel;
   }
   
   /**
    * The navigation manager is told to prepare for exit on every dispose. The process exits only
    * when the first frame listed is a toolkit frame and no other toolkit frame is visible; otherwise
    * only this frame is disposed.
    */
   private class ToolkitFrame extends MJFrame {
      @Override
      public void dispose() {
         // Let the navigation manager prepare for exit.
         fRootLocation.getNavigationManager().prepareToExit();

         // Is this the last window standing? If it is then we should actually exit, otherwise it's ok
         // just to dispose this one.
         boolean lastAlive = Frame.getFrames().length == 0 || Frame.getFrames()[0] instanceof ToolkitFrame;
         for (Frame f : Frame.getFrames()) {
            if (f != this && f instanceof ToolkitFrame && f.isVisible()) {
               lastAlive = false;
            }
         }
         if (lastAlive) {
            // Last one. Exit.
            System.exit(0);
         } else {
            // Do not exit. Just dispose.
            super.dispose();
         }
      }

   }

}
