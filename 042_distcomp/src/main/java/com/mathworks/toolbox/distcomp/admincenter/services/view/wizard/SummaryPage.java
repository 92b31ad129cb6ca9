package com.mathworks.toolbox.distcomp.admincenter.services.view.wizard;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * 
 * "summary"  page - 5th wizard page
 * 
 */
public class SummaryPage extends DefaultWizardPage implements HelpSupport {

    /**
     * Returned by getHelpPageShortCut, which the dialog passes to the help browser.
     */
    private static final String HELP_PAGE_ANCHOR = "AC_START_WIZ_SUMMARY";

    private static final ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.toolbox.distcomp.admincenter.services.view.resources.RES_view");

    /**
     * Uses the same resource string as the page title, so the dialog's setCurrentPage(PAGE_NAME)
     * finds this page.
     */
    public static final String PAGE_NAME = sRes.getString("services.dialog.startmdce.summary.step");

    private SummaryUI fSummaryUI = new SummaryUI();

    /**
     * Constructor
     */
    public SummaryPage() {
        super(sRes.getString("services.dialog.startmdce.summary.step"));
        this.addComponent(fSummaryUI, true);
    }

    /**
     * Navigation and start buttons are disabled while the summary page is shown; cancel stays enabled.
     * @see com.jidesoft.wizard.AbstractWizardPage#setupWizardButtons()
     */
    public void setupWizardButtons() {
        // Runs when the page is set up. CANCEL receives two events here, while updateUIForStart
        // sends it only the first.
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "NEXT");
        fireButtonEvent(3300, "FINISH");
        fireButtonEvent(3299, "CANCEL");
        fireButtonEvent(3301, "CANCEL");
        fireButtonEvent(3300, StartMDCEWizardDialog.START_BUTTON_NAME);
    }

    public String getHelpPageShortCut() {
        return HELP_PAGE_ANCHOR;
    }

    /**
     * Called on the EDT from the start button, before the commands are launched.
     */
    public void updateUIForStart() {
        fSummaryUI.updateUIForStart();
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "NEXT");
        fireButtonEvent(3300, "FINISH");
        fireButtonEvent(3299, "CANCEL");
        fireButtonEvent(3300, StartMDCEWizardDialog.START_BUTTON_NAME);
    }

    public void updateUIForSuccess() {
        fSummaryUI.updateUIForSuccess();

        // The success and error states send the same events except for the second one sent to
        // BACK.
        fireButtonEvent(3299, "BACK");
        fireButtonEvent(3302, "BACK");
        fireButtonEvent(3300, "NEXT");
        fireButtonEvent(3299, "FINISH");
        fireButtonEvent(3300, "CANCEL");
        fireButtonEvent(3300, StartMDCEWizardDialog.START_BUTTON_NAME);
    }
    
    /**
     * Called through runOnEDTThread, so it runs on the EDT.
     */
    public void updateUIForError(Map<String, String> mapHostNamesToErrorMsg, List<String> allHosts) {
        fSummaryUI.updateUIForError(mapHostNamesToErrorMsg, allHosts);
        
        fireButtonEvent(3299, "BACK");
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3300, "NEXT");
        fireButtonEvent(3299, "FINISH");
        fireButtonEvent(3300, "CANCEL");
        fireButtonEvent(3300, StartMDCEWizardDialog.START_BUTTON_NAME);
    }

    /** This class has the summary approach UI elements and manages their state */
    private static class SummaryUI extends StyleGuidePanel {

        // Progress bar for progress report.
        private JProgressBar fProgressbar;
        
        // Label showing the current status.
        private JLabel fStatusLabel;
        
        // Text area listing the errors per host.
        private JTextArea fErrorTextArea;

        // Holds either the success or the error panel.
        private AbstractStyleGuidePanel fMessageUIContainer = new StyleGuideEmptyPanel();

        // Error panel
        private AbstractStyleGuidePanel fErrorPanel;

        // Success panel
        private AbstractStyleGuidePanel fSuccessPanel;
        
        private SummaryUI() {
            // Make an indeterminate progress bar.
            fProgressbar = new MJProgressBar();
            // Indeterminate because no per-host progress is reported while the commands run.
            fProgressbar.setIndeterminate(true);

            // Make the label that will show that we are running the commands on all the hosts.
            fStatusLabel = new MJLabel();
            fStatusLabel.setText(sRes
                    .getString("services.dialog.startmdce.summary.startinglabel"));

            // Make the error panel that will display the description of why the commands failed.
            fErrorPanel = new StyleGuidePanel();
            fErrorTextArea = new MJTextArea();
            fErrorTextArea.setEditable(false);

            MJScrollPane scrollPane = new MJScrollPane(fErrorTextArea);
            fErrorPanel.addLine(scrollPane, 8);

            // Create the success panel.
            fSuccessPanel = new StyleGuidePanel();
            MJLabel secondLabel = new MJLabel(
                    sRes.getString("services.dialog.startmdce.summary.notelabel"));
            fSuccessPanel.addLine(new StyleGuideEmptyPanel(), 8);
            fSuccessPanel.addLine(secondLabel);
            
            // Add all the components.
            addLine(fProgressbar);
            addLine(fStatusLabel);
            addLine(fMessageUIContainer, 8);

            fProgressbar.setName("StartMDCEWizard.SummaryPage.ProgressBar");
            fStatusLabel.setName("StartMDCEWizard.SummaryPage.StatusLabel");
            fErrorTextArea.setName("StartMDCEWizard.SummaryPage.ErrorTextArea");
        }

        public void updateUIForStart() {
            fProgressbar.setVisible(true);
            // Clears the check or error icon left over from an earlier run.
            fStatusLabel.setIcon(null);
            fStatusLabel.setText(sRes
                    .getString("services.dialog.startmdce.summary.startinglabel"));
            // Removes the success or error panel left over from an earlier run.
            fMessageUIContainer.removeAll();
        }

        public void updateUIForSuccess() {
            this.fProgressbar.setVisible(false);
            // Show the success label.
            fStatusLabel.setIcon(CommonIcon.CHECK.getIcon());
            fStatusLabel.setText(sRes
                    .getString("services.dialog.startmdce.summary.startedlabel"));
            
            fMessageUIContainer.removeAll();
            fMessageUIContainer.addLine(fSuccessPanel, 8);
        }
        
        public void updateUIForError(Map<String, String> mapHostNamesToErrorMsg, List<String> allHosts) {
            fProgressbar.setVisible(false);

            // Show the failed label describing how many hosts failed of the total attempted.
            fStatusLabel.setIcon(CommonIcon.ERROR.getIcon());
            // {0} is the number of failed hosts and {1} the number attempted, for example 2 and 5.
            String s = MessageFormat.format(sRes
                    .getString("services.dialog.startmdce.summary.failedtostartlabel"),
                    mapHostNamesToErrorMsg.size(), allHosts.size());
            fStatusLabel.setText(s);

            fMessageUIContainer.removeAll();

            // Get the combined exception string for all hosts that had errors.
            fErrorTextArea.setText("");

            // Iteration order comes from the map passed in, so the order of hosts in the text is
            // not fixed.
            for (String host : mapHostNamesToErrorMsg.keySet()) {
                String hostName = MessageFormat.format(sRes
                        .getString("services.dialog.startmdce.summary.errortext"), host);
                fErrorTextArea.append(hostName);
                fErrorTextArea.append(mapHostNamesToErrorMsg.get(host)+"\n\n");
            }

            // Reset the insertion line to the first line so the user can see the error message from
            // the beginning.
            fErrorTextArea.setCaretPosition(0);

            fMessageUIContainer.removeAll();
            fMessageUIContainer.addLine(fErrorPanel, 8);
        }
    }
}
