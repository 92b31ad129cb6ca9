/*
 * Watches the fixed-point data adapter and forwards changes to fixed-point parameters to local
 * listeners and to a message bus topic, but only while the convert-to-fixed-point step is selected
 * in the advisor. The parameter keys come from the target's "paramset.fixedpoint" set. The same
 * key set filters incoming events and chooses which values are written out as an XML partial
 * project through a JAXB context built for XmlPartialProject. A cleanup task on the app model
 * removes the adapter listener.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Target;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointConstants;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.jetbrains.annotations.NotNull;

public final class FixedPointStateSynchronizer {
    private final CoderApp fApp;
    private final FixedPointDataAdapter fDataAdapter;
    private final MessageBus fMessageBus;    
    private final MessageBus.MessagingContext fMessagingContext;
    private final JAXBContext fJaxb;    
    private final Set<String> fParamKeys;
    private final PropertyChangeSupport fPropertyChangeSupport;
    
    FixedPointStateSynchronizer(CoderApp app, FixedPointDataAdapter dataAdapter) {
        this(app, dataAdapter, app.getMessageBus());
    }
    
    FixedPointStateSynchronizer(CoderApp app, FixedPointDataAdapter dataAdapter,
            MessageBus messageBus) {
        fApp = app;
        fDataAdapter = dataAdapter;
        fMessageBus = messageBus;
        // The key set is built once here and never updated, so event filtering and serialization
        // both use only the parameters present at construction.
        fParamKeys = findFixedPointParams(app.getModel().getConfiguration().getTarget());
        fMessagingContext = fMessageBus.newClient();
        fPropertyChangeSupport = new PropertyChangeSupport(this);
        
        try {
            // The field is final and must be assigned, so a failure to build the JAXB context
            // fails the constructor with an unchecked exception.
            fJaxb = JAXBContext.newInstance(XmlPartialProject.class);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
        
        // Add a listener to the data adapter so that we can forward any changes to anyone that
        // cares.
        final PropertyChangeListener dataAdapterListener = createDataAdapterListener();
        dataAdapter.addPropertyChangeListener(dataAdapterListener);
        // Without this cleanup task the adapter would keep calling this synchronizer, and through
        // it the bus, after the model is cleaned up.
        fApp.getModel().addCleanupTask(new Runnable() {
            @Override
            public void run() {
                fDataAdapter.removePropertyChangeListener(dataAdapterListener);
            }
        });
    }
    
    /** Returns whether the FixedPoint step is currently active. */
    private boolean isActive() {
        // Only return true if the selected step is the FixedPoint step.
        return fApp.getAdvisor() != null && fApp.getAdvisor().getSelectedStep() != null && 
                fApp.getAdvisor().getSelectedStep() == CoderStepModel.CONVERT_TO_FIXED_POINT_STEP;
    }
    
    /**
     * Adds a listener that fires when fixed-point settings change.
     * 
     * @param listener an object that should receive notification when fixed-point settings
     * change
     */
    void addFixedPointSettingsListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes a listener that was added by calling {@link #addFixedPointSettingsListener}.
     */
    void removeFixedPointSettingsListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Returns the current configuration as a partial XML-based project file.
     * 
     * @return the current fixed-point settings and parameters
     */
    public @NotNull String getSerializedPartialProject() {
        XmlPartialProject project = new XmlPartialProject();
        // Each key adds one XmlParam holding the adapter's current string value. The keys come
        // from a HashSet, so the order of properties in the output is not fixed.
        for (String s: fParamKeys) {
            project.getProperties().add(new XmlPartialProject.XmlParam(s, 
                                             fDataAdapter.getConfiguration().getParamAsString(s)));
        }
        StringWriter writer = new StringWriter(1024);
        try {
            // A new marshaller is made on every call, while the JAXB context is shared across
            // calls.
            fJaxb.createMarshaller().marshal(project, writer);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }
    
    private @NotNull PropertyChangeListener createDataAdapterListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // The listener can be called on any thread, so the check and the notifications run
                // on the event dispatch thread. The step-selection check therefore uses the
                // advisor state at delivery time.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        // Events for keys outside the fixed-point set, or events that arrive while
                        // another step is selected, are dropped: neither local listeners nor the
                        // bus see them.
                        if (fParamKeys.contains(evt.getPropertyName()) && isActive()) {
                            // PropertyChangeSupport skips events whose old and new values are
                            // equal and non-null, but the bus publish below still happens for
                            // them.
                            fPropertyChangeSupport.firePropertyChange(evt);
                            fMessageBus.publisher(FixedPointConstants.FP_PARAM_CHANGE_TOPIC)
                                .fixedPointParamChanged(evt.getPropertyName(),
                                                        evt.getOldValue(), evt.getNewValue());
                        }
                    }
                });
            }
        };
    }
    
    private static @NotNull Set<String> findFixedPointParams(Target target) {
        Collection<Param> params = target.getParamSet("paramset.fixedpoint").getParams();
        // The capacity is sized to hold every key without passing the 0.75 load factor. For
        // example, 6 params give ceil(6 / 0.75) = 8.
        Set<String> result = new HashSet<String>((int)Math.ceil(params.size() / 0.75));
        for (Param param: params) {
            result.add(param.getKey());
        }
        return result;
    }
}
