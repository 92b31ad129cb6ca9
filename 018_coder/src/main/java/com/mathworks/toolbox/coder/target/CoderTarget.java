package com.mathworks.toolbox.coder.target;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.target.view.CoderTargetView;
import com.mathworks.toolbox.coder.target.view.CoderTargetViewFactory;
import com.mathworks.toolbox.coder.target.view.CoderTargetViewObserverAdapter;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coder Target node/entity. Coordinates the GUI view, the data model, and
 * MATLAB interface calls. This class has the following properties:
 * <ul>
 * <li>Encapsulates a CoderTarget node
 * <li>Associates the UI, data, and MATLAB API
 * </ul>
 */
public final class CoderTarget
{
    private final CoderTargetTemplate fHardwareTemplate;
    private final CoderTargetConfigurable fConfigurable;
    private final CoderTargetMI fMatlabInterface;
    private final StorageModel fStorageModel;

    private final PropertyChangeSupport fChangeSupport;
    private final ProxyEventDispatcher<CoderTargetObserver> fProxyDispatcher;
    private final CoderTargetViewFactory fViewFactory;

    private final Object fMutex;
    private volatile CoderTargetView fView;

    /**
     * Constructs a new CoderTarget instance from a {@code CoderTargetTemplate}.
     */
    CoderTarget(CoderTargetTemplate hardwareTemplate,
                StorageModel storageModel,
                CoderTargetMI matlabInterface,
                CoderTargetViewFactory viewFactory)
    {
        fHardwareTemplate = hardwareTemplate;
        fMatlabInterface = matlabInterface;
        fStorageModel = storageModel;
        fViewFactory = viewFactory;

        fConfigurable = storageModel.newConfigurable(this);
        fChangeSupport = new PropertyChangeSupport(this);
        fProxyDispatcher = new ProxyEventDispatcher<CoderTargetObserver>(CoderTargetObserver.class);
        fMutex = new Object();

        // Runs last, after every field is set, because it reads the template and storage model. No
        // view is bound yet, so the applyValuesToView call inside does nothing here.
        initializeStorage();
    }

    private void initializeStorage()
    {
        final Map<String, String> defaultValues = new HashMap<String, String>(30);

        for (final CtParameter parameter : getHardwareTemplate().getParameterInfo().getAllParameters())
        {
            // Parameters whose value comes from a callback start as null. Their value is filled in
            // later by the Initializer when a view is bound.
            if (!parameter.isValueCallback())
            {
                defaultValues.put(parameter.getStorageKey(), parameter.getInitialValue());
            }
            else
            {
                defaultValues.put(parameter.getStorageKey(), null);
            }
        }

        fStorageModel.putDefaultValues(this, defaultValues);

        applyValuesToView();
    }

    /**
     * This method binds the dialog, however the view should not/can not make
     * this call. Instead this should be called by the view factory. In addition
     * the view passed in should be fully initialized and ready to re-display.
     */
    public void bind(@NotNull final CoderTargetView view)
    {
        // Binding holds the mutex so that two views cannot both pass the null check and bind.
        synchronized (fMutex)
        {
            if (fView != null)
            {
                throw new IllegalStateException("Already bound to a view");
            }
            if (!view.isInitialized())
            {
                throw new IllegalStateException("View not initialized");
            }

            // Assigned before the two calls below, since both read fView and return early while it
            // is null.
            fView = view;

            applyValuesToView();
            // Passes true, so results from value callbacks are written into storage and the
            // widgets, not just enabled and visible state.
            updateInitialValues();

            // Registered last, so the values pushed by applyValuesToView above reach the view
            // before this target is listening to it.
            fView.addCoderTargetViewObserver(new CoderTargetViewObserverAdapter() {
                @Override
                public void widgetValueChanged(String tag, Object oldVal, Object newVal)
                {
                    updateParameter(tag);
                }
            });
        }
    }

    /**
     * Unbind the CoderTargetView from this target if it is the same view.
     */
    public void unbind(CoderTargetView view)
    {
        synchronized (fMutex)
        {
            // Clears only when the given view is the one bound, so unbinding an old view leaves a
            // newer binding in place.
            if (Objects.equals(fView, view))
            {
                fView = null;
            }
        }
    }

    /**
     * This should be called when the state of the model (proxy) changes in
     * order to have the view be updated.
     */
    private void applyValuesToView()
    {
        final CoderTargetView view = getView();

        if (view == null)
        {
            return;
        }

        final Map<String, Object> data = fStorageModel.getData(this);

        for (final CtParameter parameter : getHardwareTemplate().getParameterInfo().getAllParameters())
        {
            // Only keys present in storage are pushed. Widgets for absent keys keep their current
            // value.
            if (data.containsKey(parameter.getStorageKey()))
            {
                view.setWidgetValue(parameter.getTag(), data.get(parameter.getStorageKey()));
            }
        }
    }

    /**
     * A CoderTarget can be optionally bound to at most one CoderTargetView. This
     * method returns the CoderTargetView that this instance is bound to, or
     * {@code null} if no CoderTargetView is bound.
     */
    @Nullable
    public CoderTargetView getView()
    {
        return fView;
    }

    /**
     * {@code DataMap} that stores all the values. Note, this does not contain
     * the actual value of all the parameter's object.
     */
    @NotNull
    public StorageModel getStorageModel()
    {
        return fStorageModel;
    }

    /**
     * Interface layer to the MATLAB backend.
     */
    @NotNull
    public CoderTargetMI getMatlabInterface()
    {
        return fMatlabInterface;
    }

    /**
     * Define the template for the object this represents
     */
    @NotNull
    public CoderTargetTemplate getHardwareTemplate()
    {
        return fHardwareTemplate;
    }

    /**
     * Refreshes all widgets in the bound view. This method is useful for
     * re-sync'ing GUI values with the data model as seen by this instance.
     * <p>
     * Note: some widget state values (such as enabled state) may require queries
     * to the MATLAB backend to resynchronize with the data model. Therefore,
     * this method is *not* guaranteed to fully re-sync all bound widgets.
     */
    public void updateBoundView()
    {
        final CoderTargetView view = getView();

        if (view == null)
        {
            return;
        }

        for (CtParameter parameter : getHardwareTemplate().getParameterInfo().getAllParameters())
        {
            // Unlike applyValuesToView, every parameter is pushed, read through the configurable
            // rather than the raw storage data.
            view.setWidgetValue(parameter.getTag(), this.getStorageValue(parameter.getStorageKey()));
        }

        view.refreshAll();
    }

    /**
     * Executes the initialization callbacks for this coder target instance.
     */
    public void updateInitialValues()
    {
        triggerInitializationRequest(true);
    }

    private void triggerInitializationRequest(final boolean applyInitialValue)
    {
        // The volatile field is read once, so a concurrent unbind cannot change the view used for
        // the rest of this call.
        final CoderTargetView view = fView;

        if (view != null)
        {
            final CtDataMap dataMap = createDataMap(true);

            Initializer initializer;
            // With true, returned VALUE fields are stored. With false, only enabled and visible
            // state change, and the view is refreshed once the query finishes.
            if (applyInitialValue)
            {
                initializer = new Initializer(view, dataMap, true);
            }
            else
            {
                initializer = new Initializer(view, dataMap, false){
                    @Override
                    public void finished(boolean success)
                    {
                        super.finished(success);

                        // Re-read here, because the view may have been unbound while the query
                        // ran.
                        CoderTargetView view = CoderTarget.this.fView;
                        if (view != null)
                        {
                            view.refreshAll();
                        }
                    }
                };
            }

            fMatlabInterface.queryInitialValues(this, dataMap, initializer);
        }
    }

    /**
     * Applies a MATLAB callback invocation for the parameter change.
     *
     * @param parameterTag String parameter tag
     */
    public void updateParameter(@NotNull final String parameterTag)
    {
        // The data map is not live. Changes made by the callback reach storage only through the
        // commit on success.
        doUpdateParameter(parameterTag, createDataMap(false));
    }

    /**
     * Directly updates the parameter in our shadow view with the 'Value' field of map
     */
    private void updateParameterFromUiChange(@NotNull final String parameterTag, @Nullable final Object fieldValue)
    {
        final CtDataMap shadowView = createDataMap(false);

        shadowView.setValue(parameterTag, fieldValue);
        shadowView.commit();

        doUpdateParameter(parameterTag, shadowView);
    }

    private void doUpdateParameter(@NotNull final String parameterTag,
                                        @NotNull final CtDataMap dataView)
    {
        // An unknown tag throws here, before observers hear parameterUpdating.
        final CtParameter parameter = getCtParameter(parameterTag);
        // Observer notifications always go through the event dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override public void run()
            {
                fProxyDispatcher.getProxyDispatcher().parameterUpdating(parameter);
            }
        });

        fMatlabInterface.applyCallback(parameter, this, new CoderTargetMI.CallbackRequest()
        {
            @Override public void receive(final CoderTargetMI.MatlabResponse matlabResponse)
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    @Override public void run()
                    {
                        try
                        {
                            // An error message is checked even when the response did not fail. A
                            // non-null message is handled like a failure.
                            final String message = CoderTargetUtils.getErrorMessageIfFailed(matlabResponse.getData(1));
                            // On failure, dataView is never committed, so the callback's changes
                            // are dropped. The widget is reset to the value still in storage.
                            if (matlabResponse.isFailed() || message != null)
                            {
                                CoderTargetView view = CoderTarget.this.getView();

                                // Reset the widget if a failure occurred.
                                if (view != null)
                                {
                                    view.setWidgetValue(parameterTag, fStorageModel.getData(CoderTarget.this).get(parameter.getStorageKey()));
                                }
                            }
                            else
                            {
                                dataView.commit();
                            }

                            if (message != null)
                            {
                                CoderTargetView view = getView();

                                if (view != null)
                                {
                                    view.showMessage(parameterTag, new CoderTargetMessage(CoderTargetMessage.MessageType.ERROR, message));
                                }
                            }

                            // Parameters flagged to refresh the dialog re-run the initialization
                            // callbacks for enabled and visible state only, without overwriting
                            // values.
                            if (parameter.isRefreshDialog() && fView != null)
                            {
                                triggerInitializationRequest(false);
                            }
                        }
                        finally
                        {
                            // In finally, so observers always get parameterUpdated after
                            // parameterUpdating, even if handling throws. The flag follows only
                            // isFailed(), not the error message.
                            fProxyDispatcher.getProxyDispatcher().parameterUpdated(parameter,
                                                                                        !matlabResponse.isFailed());
                        }
                    }
                });
            }

            @Override public CtDataMap getDataView()
            {
                return dataView;
            }
        });
    }

    private CtDataMap createDataMap(boolean live)
    {
        return new CtDataMap(fStorageModel.createLiveView(this, live),
                             getHardwareTemplate().getParameterInfo().getAllParameters());
    }

    /**
     * Updates the value of the parameter with the given tag. This method is
     * suitable for updating configuration values directly from CoderTargetView.
     * Minimal validation is performed internally.
     */
    public void setStorageValue(String parameter, @Nullable Object value)
    {
        // Read before the set, so the change event carries the previous value.
        final Object oldValue = getStorageValue(parameter);
        // No event is fired when the configurable rejects the value. PropertyChangeSupport also
        // fires nothing when the old and new values are equal and non-null.
        if (fConfigurable.setValue(parameter, value))
        {
            fChangeSupport.firePropertyChange(parameter, oldValue, value);
        }
    }

    /**
     * Returns the value for a specific parameter.
     */
    @Nullable
    public Object getStorageValue(String parameter)
    {
        return fConfigurable.getValue(parameter);
    }

    /**
     * Adds a listener to be notified about parameter changes for this
     * CoderTarget instance.
     *
     * @param listener a PropertyChangeListener listener
     */
    public void addParameterChangeListener(final PropertyChangeListener listener)
    {
        fChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove the listener.
     *
     * @param listener a PropertyChangeListener listener
     */
    public void removeParameterChangeListener(final PropertyChangeListener listener)
    {
        fChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Observes the changes from the coder target instance updating and allows
     * the interested parties to be notified about specific parameter changes.
     */
    public void addCoderHardwareObserver(final CoderTargetObserver observer)
    {
        fProxyDispatcher.addObserver(observer);
    }

    /**
     * Remove the observer
     */
    public void removeCoderHardwareObserer(final CoderTargetObserver observer)
    {
        fProxyDispatcher.removeObserver(observer);
    }

    /**
     * Syntactic sugar to have the conversion to the parameter to be a single
     * method call out of this clazz.
     */
    @NotNull
    private CtParameter getCtParameter(final String tag)
    {
        // Accepts short or full tags. For example, "X" becomes "Tag_ConfigSet_CoderTarget_X",
        // while an already prefixed tag is used unchanged.
        final String realTag = tag.startsWith("Tag_ConfigSet_CoderTarget_") ?
                               tag : "Tag_ConfigSet_CoderTarget_" + tag;

        final CtParameter parameter = fHardwareTemplate.getParameterByTag(realTag);
        if (parameter == null)
        {
            throw new IllegalArgumentException("Parameter with the given tag does not exist: " + tag);
        }
        return parameter;
    }

    private class Initializer implements CoderTargetMI.InitialValuesRequest
    {
        private final CoderTargetView fView;
        private final CtDataMap fDataView;
        private final Map<CtParameter, Map<CtRawField, String>> fIntializeables;
        private final boolean fProcessValueField;

        Initializer(final CoderTargetView view, final CtDataMap dataView, boolean processValueField)
        {
            fView = view;
            fDataView = dataView;
            fProcessValueField = processValueField;
            fIntializeables =  new HashMap<CtParameter, Map<CtRawField, String>>();

            // For each parameter, this collects the callbacks to query: VALUE for value-callback
            // parameters, and ENABLED and VISIBLE only when coerced. Parameters with none are left
            // out, so they are never queried.
            CoderTargetUtils.forEachParameter(CoderTarget.this, new ParameterRunnable<CtParameter>() {
                public void run(CtParameter parameter)
                {
                    final Map<CtRawField, String> initializeables = new EnumMap<CtRawField, String>(CtRawField.class);

                    if (parameter.isValueCallback())
                    {
                        initializeables.put(CtRawField.VALUE, parameter.getInitialValue());
                    }
                    putFieldCallbackIfNeeded(CtRawField.ENABLED, parameter, initializeables);

                    putFieldCallbackIfNeeded(CtRawField.VISIBLE, parameter, initializeables);

                    if (!initializeables.isEmpty())
                    {
                        fIntializeables.put(parameter, initializeables);
                    }
                }
            });
            // The view stays busy until finished() clears it.
            view.setBusy(true);
        }

        @Override
        @NotNull public List<CtParameter> getParameters()
        {
            // Returns a copy, so the caller can change the list without touching the map.
            return new LinkedList<CtParameter>(fIntializeables.keySet());
        }

        @Override
        @NotNull public Map<CtRawField, String> getInitializingCallbacks(CtParameter parameter)
        {
            // Precondition: the parameter must come from getParameters(). Any other parameter gets
            // null.
            assert fIntializeables.containsKey(parameter);

            return fIntializeables.get(parameter);
        }

        @Override public void receive(final CtParameter parameter, final Map<CtRawField, Object> initialValues)
        {
            // VALUE results are applied only when requested, going both to the data view and to
            // the widget. Storage is updated by the commit in finished().
            if (fProcessValueField && initialValues.containsKey(CtRawField.VALUE))
            {
                final Object value = initialValues.get(CtRawField.VALUE);
                fDataView.setValue(parameter.getStorageKey(), value);
                fView.setWidgetValue(parameter.getTag(), value);
            }

            if (initialValues.containsKey(CtRawField.ENABLED))
            {
                fView.setWidgetEnabled(parameter.getTag(), StructureUtils.toBoolean(initialValues.get(CtRawField.ENABLED)));
            }

            if (initialValues.containsKey(CtRawField.VISIBLE))
            {
                fView.setWidgetVisible(parameter.getTag(), StructureUtils.toBoolean(initialValues.get(CtRawField.VISIBLE)));
            }
        }

        /**
         * Commits and flushes whether or not the request was cancelled, so values received before
         * cancelling are kept.
         */
        @Override public void finished(boolean cancelled)
        {
            fDataView.commit();
            fStorageModel.flush();
            fView.setBusy(false);
        }
    }

    private static boolean isDebugging()
    {
        return IntegratedCoderTargetManager.isDebugging();
    }

    private static void putFieldCallbackIfNeeded(final CtRawField field, CtParameter parameter, Map<CtRawField, String> map)
    {
        // A raw field's text is queried as a callback only when the parameter reports it was
        // coerced.
        if (parameter.wasCoerced(field))
        {
            map.put(field, parameter.getRawField(field));
        }
    }

    public interface ParameterSerializer
    {
        @Nullable Object serialize(@Nullable Object valueOnBridge, boolean allowDoubles);
        @Nullable Object deserialize(@Nullable Object valueOnUi);
    }
}
