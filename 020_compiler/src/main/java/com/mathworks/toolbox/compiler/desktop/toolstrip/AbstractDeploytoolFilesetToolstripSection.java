/*
 * Base for deploytool fileset sections, tying the fileset to the configuration and its current
 * target. It adds a change listener that fills the app name parameter from the first file when no
 * name is set. Change notifications are forced onto the event dispatch thread. Whenever fileset
 * data changes, the UI is switched between the subclass's empty and non-empty states, and then the
 * listeners fire.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.AbstractFilesetToolstripSection;
import com.mathworks.deployment.model.FilesetChangedEvent;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Filesets for the compiler and builder apps allow use of the top-level configuration information,
 * so that they are specific to the current target as well as other components of the app.
 */

public abstract class AbstractDeploytoolFilesetToolstripSection extends AbstractFilesetToolstripSection {

    public AbstractDeploytoolFilesetToolstripSection(final DeploytoolToolstripClient client,
                                                     final Configuration configuration,
                                                     final String id,
                                                     final String title) {
        super(client, configuration, id, title);
    }

    @Override
    public void setUpToolstripFileList(){
        super.setUpToolstripFileList();

        //when the fileset changes, potentially update file name
        final ChangeListener clearListener = new ChangeListener () {
            public void stateChanged(ChangeEvent e) {
                // The widget is looked up on every change, through the client's widget binder, for
                // the current target's param.appname parameter.
                final ParamWidget appWidget = getClient().getWidgetBinder().get(getConfiguration().getTarget().getParam("param.appname"));
                // Only a null or empty app name is filled in, so a name the user typed is never
                // overwritten. With a blank name, adding a file sets the name from
                // getFirstFileName; once a name exists, later changes leave it alone.
                if(!getFileSet().isEmpty() &&
                        (getConfiguration().getParamAsString("param.appname") == null ||
                         getConfiguration().getParamAsString("param.appname").isEmpty())) {
                    appWidget.setData(getFirstFileName());
                }
            }
        };
        addChangeListener(clearListener);

    }

    //ensure listener fired on EDT
    @Override
    public void fireChangeListeners(){
        // Listeners update Swing widgets such as the app name field, so the superclass dispatch is
        // wrapped to run on the event dispatch thread, whichever thread the fileset change came
        // from.
        MJUtilities.runOnEventDispatchThread(new Runnable () {
            public void run() {
                AbstractDeploytoolFilesetToolstripSection.super.fireChangeListeners();
            }
        });
    }

    @Override
    public DeploytoolToolstripClient getClient() {
        // The cast holds because the constructor accepts only a DeploytoolToolstripClient.
        return (DeploytoolToolstripClient) super.getClient();
    }

    public void updateUIWithCurrentData(FilesetChangedEvent changedEvent)
    {
        // The button and list state is refreshed first, and only then are listeners notified of
        // the change.
        setUIForContentsOfFileList();
        fireChangeListeners();
    }

    /************
     * Required methods for filesets
     */

    protected void setUIForContentsOfFileList()
    {
        // Subclasses define both states; AbstractSingleFileToolstripSection swaps its add/remove
        // button icon and tooltip here.
        if(getFileSet().isEmpty())
        {
            setUIForEmptyList();
        }
        else
        {
            setUIForNonEmptyList();
        }
    }
    
}
