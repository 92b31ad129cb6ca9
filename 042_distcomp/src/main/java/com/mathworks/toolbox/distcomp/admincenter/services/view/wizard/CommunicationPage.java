/*
 * Provides the wizard step where the user enters the remote-access settings, chiefly the
 * credential, for the platform chosen earlier in the start wizard. Data moves in a loop through
 * the shared StartMDCEWizardModel. The nested CommunicationUI panel pushes each edit into the
 * model, and the page's own listener on "Wizard_ParameterMapChanged" re-checks the credential and
 * enables or disables Next. When the model reports "Wizard_PlatformChanged", the panel swaps in
 * that platform's parameter set. setupWizardButtons runs the same credential check, so Next's
 * state also follows the current map apart from any event.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view.wizard;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StartMDCEWizardModel;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.ui.remote.ParameterPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

/**
 * The page in the "Start MATLAB Distributed Computing Engine"
 * wizard which is responsible for retrieving remote access communication
 * parameters and inserting them as appropriate into the StartMDCEWizardModel.
 */
public class CommunicationPage extends DefaultWizardPage implements HelpSupport
{
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.admincenter.services.view.resources.RES_view");
    private static final String HELP_PAGE_ANCHOR = "AC_START_WIZ_COMMUNICATION";

    /**
     * The model shared with CommunicationUI: the panel writes the parameter map into it, and this
     * page only reads the map and the platform type back from it.
     */
    private StartMDCEWizardModel fStartMDCEWizardModel;


    /**
     * Constructor sets up the contents of  the page.
     * @param startMDCEWizardModel The model used for storage
     */
    public CommunicationPage(StartMDCEWizardModel startMDCEWizardModel)
    {
        super(sRes.getString("services.dialog.startmdce.remotecommunication.step"));

        fStartMDCEWizardModel = startMDCEWizardModel;
        
        MJLabel label = new MJLabel(sRes.getString("services.dialog.startmdce.remotecommunication.label"));
        MJLabel noteLabel = new MJLabel(sRes.getString("services.dialog.startmdce.remotecommunication.notelabel"));

        // Re-evaluates Next on each parameter-map change of the model: event id 3301 is fired when
        // the check passes and 3302 when it fails, the same pair that setupWizardButtons uses.
        startMDCEWizardModel.addPropertyChangeListener("Wizard_ParameterMapChanged", new PropertyChangeListener()
        {
            public void propertyChange(final PropertyChangeEvent evt)
            {
                if (areAllRequiredInfoProvided())
                {
                    fireButtonEvent(3301, "NEXT");
                }
                else
                {
                    fireButtonEvent(3302, "NEXT");
                }
            }
        });
        addComponent(label);
        addComponent(new CommunicationUI(startMDCEWizardModel));
        addComponent(noteLabel, true);
    }

    /**
     * Returns true unless the current platform's credential parameter rejects the stored
     * credential; checkValue signals rejection by throwing InvalidValueException, which is mapped
     * to false.
     */
    private boolean areAllRequiredInfoProvided()
    {
        try
        {
            //Check the credential, if required for the currently selected platform
            ParameterSet parameterSet = StartMDCEWizardModel.getParameterSet(fStartMDCEWizardModel.getPlatformType());
            // A platform whose parameter set has no credential parameter needs nothing here, so
            // the method returns true for it without touching the map.
            if (parameterSet.hasCredentialParameter())
            {
                CredentialParameter param = parameterSet.getCredentialParameter();
                Credential credential = fStartMDCEWizardModel.getParameterMap().get(param);
                param.checkValue(credential);
            }
            return true;
        }
        catch (InvalidValueException e)
        {
            return false;
        }
    }

    // Button event ids as defined by JIDE's ButtonEvent
    public void setupWizardButtons()
    {
        // Sets every button this page affects, each time with an explicit id, so no state is
        // carried over from the previous page; only Next depends on the entered data.
        fireButtonEvent(3299, "BACK");
        fireButtonEvent(3301, "BACK");

        fireButtonEvent(3299, "NEXT");
        if (areAllRequiredInfoProvided())
        {
            fireButtonEvent(3301, "NEXT");
        }
        else
        {
            fireButtonEvent(3302, "NEXT");
        }

        fireButtonEvent(3307, "NEXT");
        fireButtonEvent(3300, "FINISH");
        fireButtonEvent(3300, "start");

        fireButtonEvent(3299, "CANCEL");
        fireButtonEvent(3301, "CANCEL");
    }

    @Override
    public String getHelpPageShortCut()
    {
        return HELP_PAGE_ANCHOR;
    }


    /**
     * Parameter editor bound to the model. It is built from the parameter set for the platform
     * selected when the page is constructed and is rebuilt in place whenever the platform changes.
     */
    private static class CommunicationUI extends ParameterPanel implements PropertyChangeListener
    {
        private StartMDCEWizardModel iMdceStartWizardModel;


        private CommunicationUI(final StartMDCEWizardModel inModel)
        {
            super(StartMDCEWizardModel.getParameterSet(inModel.getPlatformType()));
            iMdceStartWizardModel = inModel;

            // Listens to the model only for platform changes; other model properties do not reset
            // the editor.
            iMdceStartWizardModel.addPropertyChangeListener(
                    "Wizard_PlatformChanged", this);
            // Copies the panel's whole parameter map into the model on each change, which is how
            // edits reach areAllRequiredInfoProvided.
            addPropertyChangeListener(
                    "ParameterMapChanged",
                    new PropertyChangeListener()
                    {
                        public void propertyChange(PropertyChangeEvent evt)
                        {
                            iMdceStartWizardModel.setParameterMap(getParameterMap());
                        }
                    });
        }

        public void propertyChange(PropertyChangeEvent inEvt)
        {
            // Replaces the editable parameters with those of the newly selected platform, looked
            // up through the same static getParameterSet as the constructor.
            setParameterSet(StartMDCEWizardModel.getParameterSet(iMdceStartWizardModel.getPlatformType()));
        }

        /**
         * Zero side insets so the panel lines up with the page's labels.
         */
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
