/*
 * Builds the HTML confirmation summary shown before activation and keeps it current as the model
 * announces changes. setPanel puts the activate command on Next and renders the text once. Each
 * dispatch handler then re-renders it from the model. The DcSelected and SnuSelected handlers
 * first flip entitlementIsDC, which decides whether the activating-account email and user name
 * lines appear. The text is rebuilt from an empty string on every call, so repeated messages never
 * stack lines.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingAnon;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.DcSelected;
import com.mathworks.activationclient.model.message.SnuSelected;
import com.mathworks.activationclient.model.message.ValidDataForActivateAnon;
import com.mathworks.activationclient.model.message.ValidDataForActivateOther;
import com.mathworks.activationclient.model.message.ValidDataForActivateSelf;
import com.mathworks.activationclient.view.confirm.ConfirmationPanel;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelController;
import com.mathworks.instutil.HtmlUtility;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public class ConfirmationPanelControllerImpl extends BasePanelController implements ConfirmationPanelController {

    private ConfirmationPanel panel;
    /**
     * Starts true, so the activating-account email and user name lines stay hidden until an
     * SnuSelected message sets it false; DcSelected sets it back to true.
     */
    private boolean entitlementIsDC = true;

    public ConfirmationPanelControllerImpl(ApplicationController applicationController,
                                           ActivationModel model,
                                           ControllerCommandFactory commandFactory) {

        super(applicationController, model, commandFactory);
    }

    // Set the Panel and initialise it
    public final void setPanel(final ConfirmationPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        setNextButtonCommand(commandFactory.createActivateCommand());
        // Needs this.panel assigned above, otherwise setConfirmationText returns without rendering
        // anything.
        setConfirmationText();
        super.setPanel(panel);
    }

    private void setConfirmationText() {

        final MWAEntitlement entitlement = model.getEntitlement();
        final Account activatingForOther = model.getAccount();
        final Account activatingForSelfAccount = model.getActivatingAccount();
        // Messages can arrive before setPanel or before an entitlement is chosen; these checks
        // turn such calls into no-ops instead of rendering a partial summary.
        if (this.panel != null) {
            final WIPanel wiPanel = this.panel.getPanel();
            if ((wiPanel != null) && (entitlement != null)) {
                final InstUtilResourceBundle resources = wiPanel.getApp().getResources();
                String confirmationText = "";
                // The activation key line appears only when the user is not choosing from listed
                // entitlements.
                if (!model.getSelectingEntitlement()) {
                    final String activationKey = entitlement.getActivationKey();
                    confirmationText += resources.getString("confirm.2a") + "  "
                        + activationKey + "<br>";
                }
                String entId;

                // Entitlement type 288 is identified by its id, others by their license number
                if("288".equalsIgnoreCase(entitlement.getEntitlementTypeId())){
                    entId = entitlement.getId();
                }else{
                    entId = entitlement.getLicenseNumber();
                }
                confirmationText += resources.getString("confirm.2b") + "  "
                    + entId + "<br>";
                String type = entitlement.getActivationType();

                confirmationText += resources.getString("confirm.5") + "  "
                    + entitlement.getLicenseOption() + " - " + type + "<br>";

                // A null or empty account email skips both email lines, including the
                // activating-account one nested below.
                String email = activatingForOther.getEmailAddress();
                if ((email != null) && !"".equalsIgnoreCase(email)) {
                    confirmationText += resources.getString("confirm.6") + "  " + email
                        + "<br>";
                    if (false == entitlementIsDC) {
                        final String myEmail = activatingForSelfAccount.getEmailAddress();
                        if ((myEmail != null) && !"".equalsIgnoreCase(myEmail)
                            && !myEmail.equalsIgnoreCase(email)) {
                            confirmationText += resources.getString("confirm.7") + "  " + myEmail
                                + "<br>";
                        }
                    }
                }

                String expirationDate = entitlement.getExpirationDate();
                if (expirationDate != null && !"".equalsIgnoreCase(expirationDate)) {
                    String expiration = resources.getString("confirm.12");
                    confirmationText += expiration + "  " + entitlement.getExpirationDate() + "<br>";
                }
                if (false == entitlementIsDC) {
                    final String arch = MachineInfo.getArch();
                    // The label key is "label.user." followed by the value of
                    // MachineInfo.getArch(), with the colon resource appended.
                    final String userDescription = resources.getString("label.user." + arch)
                        + resources.getString("colon");
                    String userName = activatingForSelfAccount.getUserName();
                    // The user name is escaped with HtmlUtility.htmlize before it is inserted into
                    // the HTML text.
                    confirmationText += resources.getString("confirm.8a") + userDescription
                        + resources.getString("confirm.8b") + "  " + HtmlUtility.htmlize(userName)
                        + "<br>";
                }
                // The confirm.9 text always closes the summary, after an empty line.
                confirmationText += "<br>" + resources.getString("confirm.9");
                this.panel.setConfirmationText(confirmationText);
            }

        }
    }

    void dispatch(ValidDataForActivateSelf activatingSelf) {
        setConfirmationText();
    }

    void dispatch(ValidDataForActivateOther activatingOther) {
        setConfirmationText();
    }

    void dispatch(ValidDataForActivateAnon activatingAnon) {
        setConfirmationText();
    }

    void dispatch(DcSelected dcSelected) {
        // The flag is set before re-rendering so the new text reflects the selection.
        entitlementIsDC = true;
        setConfirmationText();
    }

    void dispatch(SnuSelected snuSelected) {
        entitlementIsDC = false;
        setConfirmationText();
    }

    void dispatch(ActivatingForSelf activatingForSelf) {
        setConfirmationText();
    }

    void dispatch(ActivatingForOther activatingForOther) {
        setConfirmationText();
    }

    void dispatch(ActivatingAnon activatingAnon) {
        setConfirmationText();
    }

    @Override
    String getHelpPath() {
        return "help.confirm";
    }
}
