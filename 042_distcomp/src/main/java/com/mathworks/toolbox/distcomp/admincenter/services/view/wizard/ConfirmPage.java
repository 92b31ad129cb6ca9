/*
 * Shows a read-only summary of the choices made in the start wizard and rebuilds it whenever the
 * model changes. ConfirmUI registers for every property of the model and formats one label from
 * the host count, the platform, the two paths, the protocol name and a credential description.
 * Long paths are cut in the middle, and any password or passphrase is shown as one dot entity per
 * character, never as text. setupWizardButtons hides Next and Finish and shows the "start" button
 * in their place.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view.wizard;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StartMDCEWizardModel;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredential;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredential;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.LocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchParameter;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;

/**
 * Page that shows a summary of the settings chosen in the start MDCE wizard.
 */
public class ConfirmPage extends DefaultWizardPage implements HelpSupport
{
    private static final String HELP_PAGE_ANCHOR = "AC_START_WIZ_CONFIRM";
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.admincenter.services.view.resources.RES_view");
    /**
     * Protocol names are taken from the parameter panel's bundle, so the summary uses the same
     * wording as the panel where the credential was entered.
     */
    private static ResourceBundle sParameterPanelRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");


    /**
     * Constructor builds the page.
     * @param model The model used for storage
     */
    public ConfirmPage(StartMDCEWizardModel model)
    {
        super(sRes.getString("services.dialog.startmdce.confirm.step"));

        addComponent(new ConfirmUI(model), true);
    }

    // Button event ids as defined by JIDE's ButtonEvent
    public void setupWizardButtons()
    {
        // On this last page Back stays usable, Next and Finish are hidden, and the "start" button
        // is shown and receives id 3307, the one the communication page fires on Next.
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3299, "BACK");

        fireButtonEvent(3300, "NEXT");
        fireButtonEvent(3300, "FINISH");

        fireButtonEvent(3299, "start");
        fireButtonEvent(3301, "start");
        fireButtonEvent(3307, "start");

        fireButtonEvent(3299, "CANCEL");
        fireButtonEvent(3301, "CANCEL");
    }

    @Override
    public String getHelpPageShortCut()
    {
        return HELP_PAGE_ANCHOR;
    }


    /**
     * Panel holding a single label whose text is rebuilt from the model on every property change
     * it reports.
     */
    private static class ConfirmUI extends StyleGuidePanel implements PropertyChangeListener
    {
        private StartMDCEWizardModel iStartMDCEWizardModel;
        private JLabel iConfirmLabel;

        private final static String PASSWORD_DOT_STR = "&#9679;"; // Unicode Black Circle
        /**
         * The local-shell credential parameter, used to tell the local-shell protocol apart from
         * the SSH (JSch) one.
         */
        private final static CredentialParameter SC_CREDENTIAL =
                LocalShellSender.LOCAL_PARAMETER_SET.getCredentialParameter();
        /**
         * Longest path, in characters, shown unabridged; longer paths are cut by abbreviate.
         */
        private static final int MAX_STRING_LENGTH = 60;


        private ConfirmUI(final StartMDCEWizardModel inModel)
        {
            iStartMDCEWizardModel = inModel;
            // Registers without a property name, so any model change, not only platform or
            // parameter-map changes, refreshes the summary.
            iStartMDCEWizardModel.addPropertyChangeListener(this);
            iConfirmLabel = new JLabel();
            // Fills the label before it is added, so the page shows current values the first time
            // it is displayed.
            updateText();
            addLine(iConfirmLabel);
            addLine(new StyleGuideEmptyPanel(), 8);

            iConfirmLabel.setName("StartMDCEWizard.ConfirmPage.ConfirmLabel");
        }


        private void updateText()
        {
            final String protocolStr = getProtocol();
            final String remoteCommunicationStr = getRemoteCommunicationText();

            // Positional arguments 0 to 5 for the bundle pattern: host count, platform type in
            // lower case, abbreviated MATLAB root, abbreviated definition file, protocol name and
            // credential text (empty when there is none).
            final String text = MessageFormat.format(sRes.getString("services.dialog.startmdce.confirm.label"),
                                                     iStartMDCEWizardModel.getHostNames().size(),
                                                     iStartMDCEWizardModel.getPlatformType().toString().toLowerCase(),
                                                     abbreviate(iStartMDCEWizardModel.getMatlabRoot(), MAX_STRING_LENGTH),
                                                     abbreviate(iStartMDCEWizardModel.getMdceDefFile(), MAX_STRING_LENGTH),
                                                     protocolStr, remoteCommunicationStr
            );
            iConfirmLabel.setText(text);
        }

        /**
         * Abbreviates a long string by replacing its middle part with an ellipsis.
         * @param string the string to abbreviate
         * @param maxLength the length above which the string is abbreviated
         * @return the abbreviated string
         */
        private static String abbreviate(String string, int maxLength)
        {
            String abbreviatedString = string;
            // With maxLength 60, a 100-character path keeps characters 0 to 28, then "...", then
            // characters 70 to 99, giving 29 + 3 + 30 = 62 characters; the string must be
            // non-null.
            if (string.length() > maxLength)
            {
                // Remove parts of the name from the middle of the string.
                int halfMaxLength = maxLength / 2;
                int truncateHalfMaxLength = halfMaxLength - 1;
                // The first part loses one char to make room for the ellipsis.
                int begin = 0;
                int end1 = truncateHalfMaxLength;
                // Starts the tail at length - 30 for maxLength 60, so the tail keeps one more
                // character than the head.
                int begin2 = string.length() - truncateHalfMaxLength - 1;
                int end2 = string.length();
                abbreviatedString = string.substring(begin, end1) + "..." + string.substring(begin2, end2);
            }
            return abbreviatedString;
        }


        private String getProtocol()
        {
            final ParameterSet parameterSet = StartMDCEWizardModel.getParameterSet(iStartMDCEWizardModel.getPlatformType());
            // A platform with no credential parameter counts as the local-shell protocol, just
            // like one whose credential parameter is the local-shell one.
            if (!parameterSet.hasCredentialParameter() || parameterSet.getCredentialParameter().equals(SC_CREDENTIAL))
            {
                return sParameterPanelRes.getString("remote.credentialparameter.sc");
            }
            else if (parameterSet.getCredentialParameter().equals(JSchParameter.JSCH_CREDENTIAL))
            {
                return sParameterPanelRes.getString("remote.credentialparameter.ssh");
            }
            else
            {
                // Only the local-shell and JSch credential parameters are expected here; any other
                // yields an empty protocol name when assertions are off.
                assert false : "Unknown protocol " + parameterSet.getCredentialParameter();
                return "";
            }
        }

        private String getRemoteCommunicationText()
        {
            final ParameterSet parameterSet = StartMDCEWizardModel.getParameterSet(iStartMDCEWizardModel.getPlatformType());
            // Returns an empty description for a platform with no credential, or when no
            // credential has been entered yet.
            if (!parameterSet.hasCredentialParameter())
            {
                return "";
            }

            final Credential credential = iStartMDCEWizardModel.getParameterMap().get(
                    parameterSet.getCredentialParameter());
            if (credential == null)
            {
                return "";
            }

            if (credential instanceof PasswordCredential)
            {
                final String userName = credential.getParameterMap().get(PasswordCredentialDescription.USERNAME);
                final Password password = credential.getParameterMap().get(
                        PasswordCredentialDescription.PASSWORD);
                // Passes only a row of dots to the pattern, so the summary shows the password's
                // length and never its characters.
                final String encodedPassword = createEncrytedTextForHtml(password);
                return MessageFormat.format(sRes.getString("services.dialog.startmdce.confirm.passwordcredentiallabel"),
                                            userName, encodedPassword);
            }
            else if (credential instanceof IdentityFileCredential)
            {
                final String userName = credential.getParameterMap().get(IdentityFileCredentialDescription.USERNAME);
                final File identityFile = credential.getParameterMap().get(
                        IdentityFileCredentialDescription.IDENTITY_FILE);
                String identityFileName = "";
                // If the canonical path cannot be resolved, the identity file is shown as an empty
                // name instead of aborting the summary.
                try
                {
                    identityFileName = identityFile.getCanonicalPath();
                }
                catch (IOException e)
                {
                    /* do nothing */
                }
                // The passphrase may be absent; createEncrytedTextForHtml turns null into an empty
                // string.
                final Password password = credential.getParameterMap().get(
                        IdentityFileCredentialDescription.PASSPHRASE);
                final String encodedPassword = createEncrytedTextForHtml(password);
                return MessageFormat.format(sRes.getString("services.dialog.startmdce.confirm.identityfilecredentiallabel"),
                                            userName, identityFileName, encodedPassword);
            }
            else
            {
                assert false : "Unsupported credential " + credential;
                return "";
            }
        }

        /**
         * Appends one PASSWORD_DOT_STR per password element: a 4-character password gives four
         * entities (28 characters of HTML), and null or an empty password gives "".
         */
        private static String createEncrytedTextForHtml(final Password inPassword)
        {
            String encodedPassword = "";
            if (inPassword != null)
            {
                for (int ii = 0; ii < inPassword.getPassword().length; ii++)
                {
                    encodedPassword += PASSWORD_DOT_STR;
                }
            }
            return encodedPassword;
        }


        /**
         * Rebuilds the whole summary on any model event, because the text combines several model
         * values.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            updateText();
        }

        protected int getLeftInset()
        {
            return 0;
        }

        protected int getRightInset()
        {
            return 0;
        }

    }

}
