/*
 * Presents the test-run page: a centred introduction followed by the grouped test categories, each
 * shown as a dash-prefixed label through TestRunnerUI's shared content panel. Construction also
 * registers a hook with the browse location whose proceedIfSuccess step starts testing through the
 * root location. When keyboard focus is outside this view and earlier results exist, the user is
 * asked first, and declining returns true without running anything.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseCancellable;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.TestRunLocation;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Test run report-card view.
 */
public class TestRunView extends BrowseViewPane<TestRunLocation> {
    
   public TestRunView(TestRunLocation loc) {
      super(loc);
      // Create can-cancel object for status checking.
      loc.addBrowseCancellable(new BrowseCancellable() {
            // This hook never asks for a notification and supplies no message, so only
            // proceedIfSuccess does real work.
            public boolean needsToNotify() {
               return false;
            }
            
            public boolean needsToProceed(boolean doProceed) {
               // The caller's proceed decision passes through unchanged.
               return doProceed;
            }
            
            public String getMessage() {
               return null;
            }

            public boolean proceedIfSuccess() {
               // Get current focus before dialog if necessary.
               Component fo = KeyboardFocusManager.
                  getCurrentKeyboardFocusManager().getFocusOwner();
               // A null focus owner is not a descendant, so having no focused component counts as
               // focus being elsewhere and can trigger the question.
               boolean hasFocus = isAncestorOf(fo);
               boolean hasResults = getBrowseLocation().getRootLocation().
                  getCluster().getTestResultsContainer() != null;
               if (!hasFocus && hasResults) {
                  // Ask for permission to proceed.
                  Object[] options = {
                     ResourceStatics.sRes.getString("run.random.dialog.yes"),
                     ResourceStatics.sRes.getString("run.random.dialog.no")
                  };
                  String message = "<html>" +
                     ResourceStatics.sRes.getString("run.random.dialog.message") +
                     "</html>";
                  String title = ResourceStatics.sRes.getString("run.random.dialog.title");
                  // Option index 0 is the "yes" entry; "no" and closing the dialog, which returns
                  // -1, both take the else branch and skip the run.
                  if (MJOptionPane.showOptionDialog(getBrowseLocation().getRootLocation().getTopFrame(),
                                                    message, title, MJOptionPane.YES_NO_OPTION,
                                                    MJOptionPane.QUESTION_MESSAGE, null, options, options[0]) == 0) {
                     // Proceed with the testing itself.
                     return getBrowseLocation().getRootLocation().runTests();
                  } else {
                     // Cancelled.
                     return true;
                  }
               }
               // No on-screen conflicts. Move on to actual test-running.
               return getBrowseLocation().getRootLocation().runTests();
            }

            public void doOnCancel() { /* Nothing to do */ }
         });
   }

   @Override
   protected MJPanel createMainPanel() {
      // Vertical stack: 12-pixel top gap, intro text, glue, category panel, glue, so spare height
      // is split above and below the categories.
      MJPanel pane = new MJPanel();
      pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

      pane.add(Box.createRigidArea(new Dimension(0, 12)));

      // Create introductory text.
      String text = "<html>" + ResourceStatics.sRes.getString("run.intro") + "</html>";
      MJLabel introLabel = new MJLabel(text);
      // A zero minimum width lets the HTML label shrink with the pane, while its height stays at
      // least its preferred height.
      introLabel.setMinimumSize(new Dimension(0, introLabel.getPreferredSize().height));
      introLabel.setAlignmentX(MJLabel.CENTER_ALIGNMENT);
      // Add it to the panel and some glue.
      pane.add(introLabel);
      pane.add(Box.createVerticalGlue());

      // Create actual content panel.
      MJPanel contents = TestRunnerUI.createContentPanel(createLabelCompGen());
      contents.setAlignmentX(MJPanel.CENTER_ALIGNMENT);

      // Add panel and some glue.
      pane.add(contents);
      pane.add(Box.createVerticalGlue());

      return pane;
   }

   private TestRunnerUI.TestPanelCompsGenerator createLabelCompGen() {
      // Each category becomes a single label, unlike the run dialog, which also adds a status
      // indicator per category.
      return new TestRunnerUI.TestPanelCompsGenerator() {
         public JComponent[] generate(TestCategory testCat) {
            return new JComponent[] {
               new MJLabel("- " + TestRunnerUI.getTestString(testCat))
            };
         }
      };
   }
   
}
