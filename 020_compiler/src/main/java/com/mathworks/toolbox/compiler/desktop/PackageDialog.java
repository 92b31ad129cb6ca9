/*
 * Supplies the compiler-specific parts of the packaging dialog: a three-step progress strip
 * (build, package, complete), the log file location, a filtered log source, a preference key and
 * the response to an unwritable log location. createProcessPanel creates the three step panels and
 * stores them in fields. initializeProcess, updateProcessPanelForCompletion and
 * updateProcessPanelForFailure then change those panels directly, so the panel must be created
 * before any of these run. Log messages pass through ExcludeCommandsFilter, which drops ant echo
 * commands for _install.bat unless a verbose environment variable is set.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.desktop.AbstractPackageDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * This class is responsible for the logs of packaging in the packaging log window within the ui. Handles the ui elements that change when packaging, the "packaging status bar" being one of them.
 */
public final class PackageDialog extends AbstractPackageDialog {
      private static final String PREF_OPEN_OUTPUT = "pCompilerOpenOutputFolder";

      //Progress panels
      private ProcessStepPanel fBuildPanel;
      /**
       * These step fields and fBuildPanel stay null until createProcessPanel assigns them.
       */
      private ProcessStepPanel fPackagePanel;
      private ProcessStepPanel fCompletePanel;

      public PackageDialog(DeploytoolToolstripClient client, DeploymentProcess process) {
            super(client, process);
      }

      /**
       * The cast relies on the client being a DeploytoolToolstripClient, which the two-argument
       * constructor supplies.
       */
      private DeploytoolToolstripClient getDeployToolstripClient() {
            return (DeploytoolToolstripClient) getClient();
      }

      protected File getPackagingLogLocation(Configuration configuration) {
            // The log file is PackagingLog.html, placed in the directory given by the
            // configuration's param.logdir setting.
            return new File(configuration.getParamAsFile("param.logdir"), "PackagingLog.html");
      }

      public PackageDialog(DeploymentProcess process) {
            super(process);
      }

      public BufferedLogSource getLogSource() {
            // Each call returns a new buffer wrapped around the command filter below.
            return new BufferedLogSource(new ExcludeCommandsFilter());
      }

      /**
       * Creates a panel designed for how the progress bar will look (steps of packaging)
       */
      @Override
      protected MJPanel createProcessPanel() {
            //Create left panel
            fBuildPanel = new ProcessStepPanel(CompilerResourceUtils.BUILD_ACTIVE_ICON, CompilerResourceUtils.BUILD_INACTIVE_ICON, CompilerResourceUtils.getString("details.build.build"));
            //Create center panel
            fPackagePanel = new ProcessStepPanel(CompilerResourceUtils.PACKAGE_ACTIVE_ICON, CompilerResourceUtils.PACKAGE_INACTIVE_ICON, BuiltInResources.getString("details.build.package"));
            //Create right panel
            fCompletePanel = new ProcessStepPanel(CompilerResourceUtils.PACKAGE_COMPLETE_ACTIVE_ICON, CompilerResourceUtils.PACKAGE_COMPLETE_INACTIVE_ICON, BuiltInResources.getString("details.build.hyperlink"));
            // Columns 2, 4 and 6 hold the three steps at their default size. The growing gap
            // columns share the leftover width, so the steps stay centered and spaced out.
            MJPanel canvas = new MJPanel(new FormLayout("8dlu:grow, center:d:none, 20dlu:grow, center:d:none, 20dlu:grow, center:d:none, 8dlu:grow", // cols
                    "10dlu:none, center:d:none, 8dlu:none"));                                                    // rows
            CellConstraints cc = new CellConstraints();
            canvas.add(fBuildPanel, cc.xy(2, 2));
            canvas.add(fPackagePanel, cc.xy(4, 2));
            canvas.add(fCompletePanel, cc.xy(6, 2));
            // The canvas is transparent, so the dialog's own background shows behind the steps.
            canvas.setOpaque(false);
            return canvas;
      }

      protected String getPreference() {
            return PREF_OPEN_OUTPUT;
      }

      /**
       * Tells the user that the log location is not writable and offers to open the Settings dialog
       */
      protected boolean continueAfterPrepackageException() {
            final Object[] options = {
                    BuiltInResources.getString("button.settings"),
                    BuiltInResources.getString("button.cancel"),};
            final int closeOption = MJOptionPane.showOptionDialog(getClient(),
                    BuiltInResources.getString("savelog.error.nonwritable"),
                    BuiltInResources.getString("savelog.error.nonwritable.title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
            // Index 0 is the Settings button. Choosing Cancel (1) or closing the dialog (-1) skips
            // opening the settings dialog.
            if (closeOption == 0) {
                  getDeployToolstripClient().getSettingsDialog().setVisible(true);
            }
            // Packaging never continues from here, whichever choice was made.
            return false;
      }

      //Initialize the process to pull corresponding images
      protected void initializeProcess(final SubProcessType type) {
            updateImages(type);
      }

      //Update process screen when the process is complete pull appropriate images
      protected void updateProcessPanelForCompletion(final boolean installerSuccess) {
            fBuildPanel.setComplete();
            // Only the package step reflects installer success; the build and complete steps are
            // marked done either way.
            fPackagePanel.setComplete(installerSuccess);
            fCompletePanel.setComplete();
      }

      //Update process screen when the process has failed pull appropriate images
      protected void updateProcessPanelForFailure() {
            // The failure lands on the first unfinished step. If the build never completed, the
            // build step fails; otherwise the build had finished, so the package step fails.
            if (!fBuildPanel.isComplete()) {
                  fBuildPanel.setFailed();
            } else {
                  fPackagePanel.setFailed();
            }
      }

      private void updateImages(final SubProcessType type) {
            // The step panels and status label are Swing components, so they are changed on the
            // event dispatch thread.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                  public void run() {
                        switch (type) {
                              // When packaging an existing build, the build step shows as done and
                              // the package step as running, and the package step's label goes
                              // into the status bar.
                              case USER_REQUESTED_PACKAGE: {
                                    fBuildPanel.setComplete();
                                    fPackagePanel.setActive();
                                    setStatusLabel(fPackagePanel.getActiveLabel());
                                    break;
                              }
                              // A missing or outdated build, or an explicit build request, starts
                              // the progress at the build step.
                              case BUILD_MISSING:
                              case BUILD_OUTDATED:
                              case USER_REQUESTED_BUILD: {
                                    fBuildPanel.setActive();
                                    setStatusLabel(fBuildPanel.getActiveLabel());
                                    break;
                              }
                              // Any other process type leaves the steps and the status label
                              // unchanged.
                              default:
                                    break;
                        }
                  }
            });
      }

      /**
       * Filter that hides the ant echo commands for _install.bat from the packaging log unless MWE_DEPLOYTOOL_LOG_VERBOSE is set
       */
      private static class ExcludeCommandsFilter implements Predicate<LogMessage> {
            /**
             * DOTALL lets the wildcards cross line breaks, and matches() must cover the whole
             * line. For example, a command line such as ant ... echo ... app_install.bat matches.
             */
            Pattern fInstallBatPattern = Pattern.compile("ant.*echo.*_install.bat.*", Pattern.DOTALL);

            /**
             * A true result keeps the message. While MWE_DEPLOYTOOL_LOG_VERBOSE is set, every
             * message is kept, and the variable is read on each call. Otherwise only COMMAND
             * messages that match the pattern are dropped.
             */
            public boolean accept(LogMessage logMessage) {
                  return System.getenv("MWE_DEPLOYTOOL_LOG_VERBOSE") != null ||
                          logMessage.getType() != LogMessageType.COMMAND ||
                          !fInstallBatPattern.matcher(logMessage.getLine()).matches();
            }
      }
}
