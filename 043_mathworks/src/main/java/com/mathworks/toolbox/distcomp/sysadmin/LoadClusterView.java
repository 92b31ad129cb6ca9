/*
 * Builds the page where the user picks how a cluster is obtained: keep the current one (offered
 * only when one exists), discover it from a job manager host, import it from a saved file, or
 * start an empty one to fill in by hand. Each option is a LoadChoice sharing one ButtonGroup, and
 * the selection reaches this view through setSelectedChoice. The BrowseCancellable registered in
 * the constructor consults that selection when navigation leaves the page. The chosen option's
 * doLoad writes a ClusterData into the root location, and on failure the selection is reset.
 * fNoChangeNeededChoice stays null until createMainPanel runs, so the cancellable's answers depend
 * on that method having built the panel.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.impl.ClusterFromJobManagerImpl;
import com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.shared.ClusterFromJobManager;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.JobManagerData;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.data.PersistenceManager;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseCancellable;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.LoadClusterLocation;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * View for the "Load Cluster" location.
 */
public class LoadClusterView extends BrowseViewPane<LoadClusterLocation> implements LoadChoice.LoadChoiceSelector {
  /** Group that selects one of the load choices.*/
  private final ButtonGroup fButtonGroup = new ButtonGroup();

  /** Current choice the user has made.*/
  private LoadChoice fChoice;

  /** Choice to leave the cluster as is.*/
  private LoadChoice fNoChangeNeededChoice;

  public LoadClusterView(final LoadClusterLocation pLocation) {
    super(pLocation);

    // Decides whether leaving this location needs a load, and restores the
    // selection if the load fails or navigation is cancelled.
    getBrowseLocation().addBrowseCancellable(new BrowseCancellable() {
      // True only when a cluster already existed and the user picked another option. For example,
      // an existing cluster with the import option selected gives true, while the no-change option
      // or no selection gives false.
      public boolean needsToNotify() {
        return fNoChangeNeededChoice != null && fChoice != null && fChoice != fNoChangeNeededChoice;
      }
      // True only on a first load, with no existing cluster and some option picked; pIsFinish is
      // not consulted. Whenever a cluster already exists this returns false, whatever is selected.
      public boolean needsToProceed(final boolean pIsFinish) {
        return fNoChangeNeededChoice == null && fChoice != null;
      }
      public String getMessage() {
        return ResourceStatics.sRes.getString("load.cancellable.warning");
      }
      // Expects fChoice to be set, since it is dereferenced directly. A failed load calls
      // doOnCancel, so the user is not left with a selection that could not be applied.
      public boolean proceedIfSuccess() {
        if (fChoice.doLoad()) {
          return true;
        }
        doOnCancel();
        return false;
      }
      // Falls back to the no-change option when it exists; otherwise nothing is left selected.
      public void doOnCancel() {
        if (fNoChangeNeededChoice != null) {
          fNoChangeNeededChoice.setSelected(true);
        } else {
          clearSelection();
        }
      }
    });
  }

  /**
   * Receives the selection as a LoadChoiceSelector; null means nothing is selected, which both
   * checks in the cancellable treat as "no load".
   */
  public void setSelectedChoice(final LoadChoice pChoice) {
    fChoice = pChoice;
  }

  protected MJPanel createMainPanel() {
    final MJPanel mainPanel = new MJPanel();
    final MBoxLayout mainPanelLayout = new MBoxLayout(mainPanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.CENTER);
    mainPanel.setLayout(mainPanelLayout);

    mainPanelLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

    // Add the instructions.
    final MJLabel infoLabel = new MJLabel("<html>"+ResourceStatics.sRes.getString("load.intro")+"</html>");
    // A zero minimum width lets the layout narrow the HTML label below its preferred width, while
    // the height stays at its preferred value so the text is not clipped vertically.
    infoLabel.setMinimumSize(new Dimension(0, infoLabel.getPreferredSize().height));
    mainPanel.add(infoLabel);
    mainPanelLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

    // Here are all the choice panels.
    final MJPanel choicePanel = new MJPanel();
    final MBoxLayout choicePanelLayout = new MBoxLayout(choicePanel, MBoxLayout.Axis.Y_AXIS);
    choicePanel.setLayout(choicePanelLayout);
    final ArrayList<LoadChoice> choices = new ArrayList<LoadChoice>();

    // Add the no-change-needed choice at the top.
    if (getBrowseLocation().getCluster() != null) {
      fNoChangeNeededChoice = createNoChangeChoice();
      fNoChangeNeededChoice.setSelected(true);
      choices.add(fNoChangeNeededChoice);
    }
    // Create the three choices for automatic, manual, and import.
    choices.add(createAutoChoice());
    choices.add(createImportChoice());
    choices.add(createManualChoice());

    // Add the option panels and spacers between them.
    for (final LoadChoice choice : choices) {
      choicePanel.add(choice.getComponent());
      // A spacer follows every panel, including the last one.
      choicePanelLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
    }

    mainPanel.add(choicePanel);

    return mainPanel;
  }

  /** Clears the current selection when there is no no-change choice to fall back to. */
  private void clearSelection() {
    // Find out which button is currently selected.
    final Enumeration elements = fButtonGroup.getElements();
    // After the loop, button holds the selected element, or the last element if none is selected,
    // or null for an empty group, which is why the selection is tested again below.
    AbstractButton button = null;
    while (elements.hasMoreElements()) {
      button = (AbstractButton)elements.nextElement();
      if (button.isSelected()) {
        break;
      }
    }
    // Toggle the selected button to reset the whole button group.
    if (button != null && button.isSelected()) {
      // A Swing ButtonGroup ignores setSelected(false) on its member buttons, so the button is
      // taken out first, deselected, and put back, leaving the group with no selection.
      fButtonGroup.remove(button);
      button.setSelected(false);
      fButtonGroup.add(button);
    }
    // Clears fChoice explicitly so the cancellable sees no selection afterwards.
    setSelectedChoice(null);
  }

  private LoadChoice createNoChangeChoice() {
    return new LoadChoice(ResourceStatics.sRes.getString("load.previous.title"),
                          ResourceStatics.sRes.getString("load.previous.blurb"),
                          fButtonGroup, this) {
      // Succeeds without touching the current cluster.
      public boolean doLoad() {
        return true;
      }
    };
  }

  private LoadChoice createManualChoice() {
    // The extra sentence is prepended only when a cluster is already loaded; otherwise just the
    // first-time blurb is shown.
    final String blurbExtra = getBrowseLocation().getCluster() != null ? ResourceStatics.sRes.getString("load.manual.blurb") + " " : "";
    return new LoadChoice(ResourceStatics.sRes.getString("load.manual.title"),
                          blurbExtra + ResourceStatics.sRes.getString("load.manual.first.blurb"),
                          fButtonGroup, this) {
      public boolean doLoad() {
        // Replaces any current cluster with an empty ClusterData for the user to fill in.
        getBrowseLocation().getRootLocation().setCluster(new ClusterData());
        return true;
      }
    };
  }

  private LoadChoice createAutoChoice() {
    return new LoadChoice(ResourceStatics.sRes.getString("load.auto.title"),
                          ResourceStatics.sRes.getString("load.auto.blurb"),
                          fButtonGroup, this) {
      private final MJTextField fHostnameField = new MJTextField();
      private final BaseportTextField fBaseportField = new BaseportTextField();

      protected JComponent createDetails() {
        final MJPanel panel = new MJPanel();

        // Make each searchfield the same length and have their labels line up.
        fHostnameField.setText("headnode.domain.example");
        fHostnameField.setPreferredSize(fHostnameField.getPreferredSize());
        fHostnameField.setMinimumSize(fHostnameField.getPreferredSize());
        fHostnameField.setMaximumSize(fHostnameField.getPreferredSize());
        fHostnameField.setText("");

        fBaseportField.setPreferredSize(fHostnameField.getPreferredSize());
        fBaseportField.setMinimumSize(fHostnameField.getPreferredSize());
        fBaseportField.setMaximumSize(fHostnameField.getPreferredSize());

        final MJPanel searchForJobManager = new MJPanel();
        searchForJobManager.setLayout(new BoxLayout(searchForJobManager, BoxLayout.X_AXIS));
        searchForJobManager.add(new MJLabel(ResourceStatics.sRes.getString("load.auto.hostname")));
        // The glue pushes each field to the right edge, and the rigid area keeps at least a
        // 6-pixel gap after its label.
        searchForJobManager.add(Box.createHorizontalGlue());
        searchForJobManager.add(Box.createRigidArea(new Dimension(6,0)));
        searchForJobManager.add(fHostnameField);

        final MJPanel searchForCluster = new MJPanel();
        searchForCluster.setLayout(new BoxLayout(searchForCluster, BoxLayout.X_AXIS));
        searchForCluster.add(new MJLabel(ResourceStatics.sRes.getString("load.auto.baseport")));
        searchForCluster.add(Box.createHorizontalGlue());
        searchForCluster.add(Box.createRigidArea(new Dimension(6,0)));
        searchForCluster.add(fBaseportField);

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(searchForJobManager);
        panel.add(Box.createRigidArea(new Dimension(0,6)));
        panel.add(searchForCluster);
        return panel;
      }

      public boolean doLoad() {
        // An empty baseport becomes null, which selects the hostname-only lookup below. Text such
        // as " 123 " is trimmed and parsed to 123, while non-numeric text beeps and returns false,
        // keeping the user on the page.
        final String baseportText = fBaseportField.getText().trim();
        final Integer baseport;
        try {
          baseport = (baseportText.length() > 0) ? new Integer(baseportText) : null;
        } catch (NumberFormatException e) {
          Toolkit.getDefaultToolkit().beep();
          return false;
        }
        final String hostname = fHostnameField.getText().trim();

        // Abort if no hostname.
        if (hostname.length() == 0) {
          final String msg = "<html>"+ResourceStatics.sRes.getString("load.auto.nohost.message")+"</html>";
          final String title = ResourceStatics.sRes.getString("load.auto.nohost.title");
          MJOptionPane.showMessageDialog(LoadClusterView.this, msg, title, JOptionPane.ERROR_MESSAGE);
          return false;
        }

        // Attempt to locate jobmanager from hostname.
        final ClusterFromJobManager reader = new ClusterFromJobManagerImpl();
        // The listener does nothing; it exists so the visible glass pane captures mouse clicks
        // instead of letting them reach the components beneath.
        final MouseAdapter mouseListener = new MouseAdapter(){};
        final JRootPane rootPane = SwingUtilities.getRootPane(LoadClusterView.this);
        final Component glassPane = rootPane.getGlassPane();

        // Don't let user click anything -- not even the Cancel button.
        glassPane.addMouseListener(mouseListener);
        glassPane.setVisible(true);
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The lookup blocks here; the glass pane is lowered only after it returns.
        if (baseport == null) {
          reader.readFromJobManager(hostname);
        } else {
          reader.readFromJobManager(hostname, baseport.intValue());
        }

        glassPane.setCursor(Cursor.getDefaultCursor());
        glassPane.setVisible(false);
        glassPane.removeMouseListener(mouseListener);

        final String[] jobManagerNames = reader.getJobManagerNames();
        // Both a null array and an empty one are reported as "no job manager found" for the typed
        // hostname.
        final boolean jobManagerNotFound = jobManagerNames == null || jobManagerNames.length == 0;
        if (jobManagerNotFound) {
          final String msg = "<html>"+String.format(ResourceStatics.sRes.getString("load.auto.nojm.message"), hostname)+"</html>";
          final String title = ResourceStatics.sRes.getString("load.auto.nojm.title");
          MJOptionPane.showMessageDialog(LoadClusterView.this, msg, title, JOptionPane.ERROR_MESSAGE);
          return false;
        }

        String jobManagerName = jobManagerNames[0];
        // A single job manager is used directly. With several, the user picks from a dialog that
        // defaults to the first, and cancelling it returns null, which aborts the load.
        if (jobManagerNames.length > 1) {
          final String msg = "<html>"+String.format(ResourceStatics.sRes.getString("load.auto.multijms.message"), hostname)+"</html>";
          final String title = ResourceStatics.sRes.getString("load.auto.multijms.title");
          jobManagerName = (String) MJOptionPane.showInputDialog(LoadClusterView.this, msg, title,
                                                                 JOptionPane.QUESTION_MESSAGE, null,
                                                                 jobManagerNames, jobManagerNames[0]);
          if (jobManagerName == null) {
            return false;
          }
        }

        // The scheduler node is always listed first.
        final LinkedHashSet<NodeData> nodes = new LinkedHashSet<NodeData>();
        final NodeData schedulerNode = new NodeData(reader.getJobManagerHostName(jobManagerName));
        nodes.add(schedulerNode);
        for (String name : reader.getWorkerHostnames(jobManagerName)) {
          final NodeData node = new NodeData(name);
          // Don't ever allow there to be two copies of the scheduler node.
          if (!node.equals(schedulerNode)) {
            nodes.add(node);
          }
        }

        final ClusterData data = new ClusterData();
        data.addNodes(new ArrayList<NodeData>(nodes));
        // Scheduler data is attached only when the user typed a baseport; the hostname-only path
        // leaves it unset.
        if (baseport != null) {
          data.setSchedulerData(new JobManagerData(baseport.intValue()));
        }
        data.setSchedulerNode(schedulerNode);

        // Replaces the root location's cluster with the discovered nodes.
        getBrowseLocation().getRootLocation().setCluster(data);
        return true;
      }

      // Enabling follows the option's selection state for both input fields.
      public void setEnabled(final boolean pEnabled) {
        fHostnameField.setEnabled(pEnabled);
        fBaseportField.setEnabled(pEnabled);
      }
    };
  }

  private LoadChoice createImportChoice() {
    return new LoadChoice(ResourceStatics.sRes.getString("load.import.title"),
                          ResourceStatics.sRes.getString("load.import.blurb"),
                          fButtonGroup, this) {
      // Both widgets are created lazily through their getters below.
      private MJTextField fPathnameField;
      private MJButton fBrowseButton;

      protected JComponent createDetails() {
        final MJPanel panel = new MJPanel();

        // Same sizing approach as the hostname field: measure with the sample path, fix the size,
        // then clear the text.
        getPathnameField().setText("/long/pathname/but/not/too/long");
        getPathnameField().setPreferredSize(getPathnameField().getPreferredSize());
        getPathnameField().setMinimumSize(getPathnameField().getPreferredSize());
        getPathnameField().setMaximumSize(getPathnameField().getPreferredSize());
        getPathnameField().setTipWhenTruncatedEnabled(true);
        getPathnameField().setText("");

        // The path field changes only when the user approves a file; cancelling the chooser leaves
        // the typed text as it was.
        getBrowseButton().addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent pEvent) {
            final MPSFileChooser fileChooser = new MPSFileChooser();
            if (fileChooser.showOpenDialog(LoadClusterView.this) == JFileChooser.APPROVE_OPTION) {
              getPathnameField().setText(fileChooser.getSelectedFile().getPath());
            }
          }
        });

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getPathnameField());
        panel.add(Box.createRigidArea(new Dimension(6,0)));
        panel.add(getBrowseButton());

        return panel;
      }

      public boolean doLoad() {
        // The typed path is trimmed before use. A path that does not exist shows a file-not-found
        // error and returns false before any import is attempted.
        final File file = new File(getPathnameField().getText().trim());

        // Abort if the file doesn't exist.
        if (!file.exists()) {
          final String msg = "<html>"+String.format(ResourceStatics.sRes.getString("dialog.error.fnf.message"), file)+"</html>";
          MJOptionPane.showMessageDialog(LoadClusterView.this, msg, ResourceStatics.sRes.getString("dialog.error.import.title"), JOptionPane.ERROR_MESSAGE);
          return false;
        }

        try {
          // On a PersistenceException the error is logged with the file name and shown to the
          // user, and the current cluster is left unchanged.
          final ClusterData data = new PersistenceManager().importSession(file);
          getBrowseLocation().getRootLocation().setCluster(data);
          return true;
        } catch (PersistenceManager.PersistenceException me) {
          PackageInfo.LOGGER.log(Level.SEVERE, "Problem importing the file \""+file+"\".", me);
          final String msg = "<html>"+String.format(ResourceStatics.sRes.getString("dialog.error.import.message"), file)+"</html>";
          MJOptionPane.showMessageDialog(LoadClusterView.this, msg, ResourceStatics.sRes.getString("dialog.error.import.title"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }

      public void setEnabled(final boolean pEnabled) {
        getPathnameField().setEnabled(pEnabled);
        getBrowseButton().setEnabled(pEnabled);
      }

      // Creating on first use means createDetails and setEnabled work on the same instance
      // whichever of them is called first.
      private MJTextField getPathnameField() {
        if (fPathnameField == null) {
          fPathnameField = new MJTextField();
        }
        return fPathnameField;
      }

      // The button label is the resource string followed by an ellipsis.
      private MJButton getBrowseButton() {
        if (fBrowseButton == null) {
          fBrowseButton = new MJButton(ResourceStatics.sRes.getString("load.import.browse") + "...");
        }
        return fBrowseButton;
      }
    };
  }
}
