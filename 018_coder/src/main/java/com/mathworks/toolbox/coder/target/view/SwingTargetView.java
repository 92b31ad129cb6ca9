package com.mathworks.toolbox.coder.target.view;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.target.CoderTarget;
import com.mathworks.toolbox.coder.target.CoderTargetMessage;
import com.mathworks.toolbox.coder.target.CoderTargetUtils;
import com.mathworks.toolbox.coder.target.CtParameter;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code SwingTargetView} class provides a thread-safe interface to the {@code ParameterWidget}s
 * that it contains.  UI calls are performed on the event dispatch thread, while widget state is
 * cached so that it can be read from any thread.  This class can be initialized in two ways:
 * <ol>
 * <li>With a strategy builder, which is invoked on the event dispatch thread to create the underlying UI.</li>
 * <li>With a pre-built strategy, in which case the constructor must be called on the event dispatch thread.</li>
 * </ol>
 */
public final class SwingTargetView implements CoderTargetView {
    private final CoderTarget fHardware;
    /**
     * Each SafeWidget is stored twice, under its parameter tag and under its identifier, so either
     * key resolves. The map is written only on the event dispatch thread during initialization,
     * before fInitialized is set.
     */
    private final Map<String, SafeWidget> fWidgets;
    /**
     * Guarded by its own monitor. Holds hooks registered before initialization completed.
     */
    private final Queue<ParameterRunnable<SwingTargetView>> fWhenInitialized;
    private final ProxyEventDispatcher<CoderTargetViewObserver> fObserverProxy;
    private volatile SwingTargetViewStrategy fStrategy; //Strategy must be safely published
    /**
     * Written only after the widget map is filled. A thread that reads true also sees the
     * populated map and the strategy.
     */
    private volatile boolean fInitialized;
    
    /**
     * Creates a {@code SwingTargetView} whose strategy is built on the event dispatch thread.
     *
     * @param hardware the underlying piece of target hardware.
     *
     * @param strategyBuilder a builder that will be invoked to generate the underlying UI on the event dispatch thread.
     */
    public SwingTargetView(CoderTarget hardware, final ReturnRunnable<SwingTargetViewStrategy> strategyBuilder) {
        // The delegate only sets up fields; the UI is built afterwards.
        this(hardware); //Delegate

        MJUtilities.runOnEventDispatchThread(new Runnable() { //Build strategy on EDT.
            @Override public void run() {
                // The builder runs on the event dispatch thread. A null result is rejected there,
                // so the failure surfaces on that thread and the view stays uninitialized with its
                // hooks still queued.
                final SwingTargetViewStrategy strategy = strategyBuilder.run();
                if (strategy == null) throw new IllegalStateException("SwingTargetViewStrategy must not be null");
                initWithStrategy(strategy);
            }
        });
    }

    /**
     * Creates a {@code SwingTargetView} for the specified {@code hardware}, which is initialized upon creation.
     *
     * @param hardware the underlying piece of target hardware.
     *
     * @param strategy the pre-built {@link com.mathworks.toolbox.coder.target.view.SwingTargetViewStrategy}.
     *
     * @throws IllegalStateException if not invoked on the event dispatch thread.
     */
    public SwingTargetView(CoderTarget hardware, SwingTargetViewStrategy strategy) {
        this(hardware); //Delegate
        // The check comes after field setup but before any UI work, so a call from another thread
        // builds nothing.
        if (!MJUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("This constructor must be invoked from the EDT");
        }
        initWithStrategy(strategy);
    }

    /**
     * Creates a {@code SwingTargetView} with the specified strategy builder and registers
     * {@code whenInitialized} to be run once the view has been fully initialized.
     *
     * @param hardware the underlying target hardware.
     *
     * @param strategyBuilder a builder that will be invoked to generate the underlying UI on the event dispatch
     * thread.
     *
     * @param whenInitialized a post-creation hook to execute.
     */
    public static void safelyCreate(final CoderTarget hardware,
                                    ReturnRunnable<SwingTargetViewStrategy> strategyBuilder,
                                    ParameterRunnable<SwingTargetView> whenInitialized) {
        final SwingTargetView tv = new SwingTargetView(hardware, strategyBuilder);
        // Registered after construction. whenInitialized either queues the hook or runs it at once
        // if initialization already finished, so no ordering with the builder is needed.
        tv.whenInitialized(whenInitialized);
    }

    /**
     * Creates a new {@code SwingTargetView} object, but does not initialize its UI in any fashion.
     * The public constructors invoke {@link #initWithStrategy(SwingTargetViewStrategy)} on the event dispatch
     * thread in order to build the UI.
     *
     * @param hardware the underlying piece of target hardware.
     */
    private SwingTargetView(CoderTarget hardware) {
        fHardware = hardware;
        // Each parameter takes two map entries, tag and identifier. Dividing by the HashMap
        // default load factor of 0.75 avoids rehashing while the map is filled. For 10 parameters:
        // 20 / 0.75 = 26.67, rounded up to 27.
        final int widgetCapacity = (int)Math.ceil((fHardware.getHardwareTemplate().getParameterCount()*2)/0.75);
        fWidgets = new HashMap<String, SafeWidget>(widgetCapacity);
        fObserverProxy = new ProxyEventDispatcher<CoderTargetViewObserver>(CoderTargetViewObserver.class);
        fWhenInitialized = new LinkedList<ParameterRunnable<SwingTargetView>>();
    }

    /**
     * Initializes this {@code SwingTargetView} with the specified {@code strategy}, marks it appropriately, and
     * executes any queued tasks.  Must be invoked once, on the event dispatch thread.
     *
     * @param strategy the strategy with which to initialize.
     */
    private void initWithStrategy(SwingTargetViewStrategy strategy) {
        assert MJUtilities.isEventDispatchThread() && fStrategy == null && !isInitialized(); //fStrategy is set only once; check is OK

        fStrategy = strategy; //Construction (publish) step
        initToHardware(fHardware); //Safe because we set the reference first
        // Set only after the widgets exist, so code that checks isInitialized never sees an empty
        // widget map.
        fInitialized = true; //Set initialized flag
        // A template with no parameters leaves the whole view hidden.
        setVisible(fHardware.getHardwareTemplate().getParameterCount() > 0); //Set visibility before individual elements

        //Add as observer on hardware
        fHardware.bind(this);
        // Runs last, so queued hooks see a fully initialized and bound view.
        runQueuedTasks(); //Run and clear queued runnables
    }

    /**
     * Initializes this view to the specified {@link CoderTarget}, creating a widget for each of its parameters.
     * Must be invoked on the event dispatch thread.
     *
     * @param hardware the hardware to which this view is to be initialized.
     */
    private void initToHardware(CoderTarget hardware) {
        assert MJUtilities.isEventDispatchThread() && fStrategy != null;
        // The strategy must be initialized before any getParameterWidget call.
        fStrategy.init(hardware);

        //Clear widget map, since it is possible that any previous widgets will not straddle this run
        fWidgets.clear();

        //Iterate through the parameters and make sure we've got a widget to match each one
        CoderTargetUtils.forEachParameter(hardware, new ParameterRunnable<CtParameter>() {
            @Override public void run(CtParameter param) {
                // The strategy's widget is wrapped so that its state can be read from any thread.
                final ParameterWidget widget = fStrategy.getParameterWidget(param.getTag());
                final SafeWidget rtWidget = new SafeWidget(widget, param);

                // Tags and identifiers share one map, so no tag may equal another parameter's
                // identifier. This check runs only with assertions enabled.
                assert !fWidgets.containsKey(param.getTag()) &&
                    !fWidgets.containsKey(param.getIdentifier()); //Sanity check
                //Insert the widget by tag and identifier
                fWidgets.put(param.getTag(), rtWidget);
                fWidgets.put(param.getIdentifier(), rtWidget);
            }
        });
    }

    /**
     * Returns {@code true} if this {@code SwingTargetView} has been initialized, which is necessary to use it.
     *
     * @return {@code true} if and only if this view has been initialized; {@code false} otherwise.
     */
    @Override
    public boolean isInitialized() {
        return fInitialized;
        
    }

    /**
     * Runs any pre-scheduled tasks on this view and clears the internal task queue.
     */
    private void runQueuedTasks() {
        assert isInitialized();

        // Hooks run while holding the queue lock. fInitialized is already true at this point, so a
        // concurrent whenInitialized either waits here and then runs its hook directly, or never
        // queues; nothing is appended after this loop.
        synchronized (fWhenInitialized) {
            for (final ParameterRunnable<SwingTargetView> runnable : fWhenInitialized) {
                // Hooks run on the event dispatch thread in registration order. An exception from
                // one hook stops the remaining ones.
                runnable.run(this);
            }
        }

        fWhenInitialized.clear();
    }

    /**
     * Executes {@code runnable} when this {@code SwingTargetView} has completed initialization.  If this target view had
     * already been initialized, then the runnable is executed immediately; otherwise, it is executed by the
     * initializing thread immediately after the view completes initialization.
     *
     * @param runnable the runnable method to be executed.
     *
     * @return this target view.
     */
    @Override
    public CoderTargetView whenInitialized(ParameterRunnable<SwingTargetView> runnable) {
        // Unlocked fast path. Once fInitialized is true it never returns to false.
        if (!isInitialized()) {
            synchronized (fWhenInitialized) {
                // Rechecked under the lock because initialization may have finished in between.
                // runQueuedTasks holds the same lock, so a hook queued here is always run.
                if (!isInitialized()) { //Last sanity check
                    fWhenInitialized.add(runnable);
                    return this;
                }
            }
        }

        // Runs on the calling thread, which need not be the event dispatch thread.
        runnable.run(this); //Guaranteed to be initialized
        return this;
    }    

    /**
     * Returns the {@link SafeWidget} with the specified {@code parameterTag}, throwing an {@link
     * IllegalArgumentException} if no such parameter exists.
     *
     * @param parameterTag the tag of the widget to return.
     *
     * @return the {@code ParameterWidget} with the specified {@code parameterTag}.
     */
    @NotNull
    private SafeWidget getWidgetOrError(String parameterTag) {
        // Before initialization the map is empty, so every lookup fails here. Either a tag or an
        // identifier is accepted.
        if (!fWidgets.containsKey(parameterTag)) {
            throw new IllegalArgumentException(String.format("Could not resolve parameter '%s' to widget", parameterTag));
        }
        return fWidgets.get(parameterTag);
    }

    /**
     * Returns the underlying Swing component for this view.
     *
     * @return the underlying {@code Component}, which is never {@code null}.
     */
    @NotNull
    public Component getComponent() {
        // fStrategy is null until initialization, so call this only after isInitialized() returns
        // true.
        return fStrategy.getComponent();
    }

    /**
     * Returns the {@link CoderTarget} with which this {@code CoderTargetView} is associated.
     *
     * @return the {@code CoderTarget} associated with this {@code CoderTargetView}.
     */
    @Override
    public CoderTarget getHardware() {
        return fHardware;
    }

    /**
     * Causes this target view to display the {@link ParameterWidget} with the specified tag.
     *
     * @param parameterTag the tag to which the widget to display is mapped.
     */
    @Override
    public void showParameterWidget(final String parameterTag) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                fStrategy.swingShowParameterWidget(parameterTag);
            }
        });
    }

    /**
     * Causes this target view to display the parameter group with the specified tag.
     *
     * @param groupTag the tag of the parameter group to display.
     */
    @Override
    public void showParameterGroup(final String groupTag) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                fStrategy.swingShowParameterGroup(groupTag);
            }
        });
    }

    /**
     * Returns the value of the widget that corresponds to the specified {@code parameterTag}, throwing an {@link
     * IllegalArgumentException} if no such widget exists.
     *
     * @param parameterTag the tag of the widget for which to return a value.
     *
     * @return the current value of the widget represented by {@code parameterTag} on the client interface.
     */
    @Override
    public Object getWidgetValue(String parameterTag) {
        return getWidgetOrError(parameterTag).getValue();
    }

    /**
     * Sets the value of the widget with the specified {@code parameterTag}, throwing an {@link
     * IllegalArgumentException} if no such widget exists.
     *
     * @param parameterTag the tag of the widget for which to set a value.
     *
     * @param value the value for the specified {@code parameterTag}.
     */
    @Override
    public void setWidgetValue(String parameterTag, Object value) {
        getWidgetOrError(parameterTag).setValue(value);
    }

    /**
     * Sets the enabled state of the widget with the specified {@code parameterTag}, throwing an {@link
     * IllegalArgumentException} if no such widget exists.
     *
     * @param parameterTag the tag of the widget for which to set the enabled state.
     *
     * @param enabled the state for the parameter to which the specified {@code parameterTag} maps.
     */
    @Override
    public void setWidgetEnabled(String parameterTag, boolean enabled) {
        getWidgetOrError(parameterTag).setEnabled(enabled);
    }

    /**
     * Sets the visible state of the widget with the specified {@code parameterTag}, throwing an {@link
     * IllegalArgumentException} if no such widget exists.
     *
     * @param parameterTag the tag of the widget for which to set the visible state.
     *
     * @param visible the state for the parameter to which the specified {@code parameterTag} maps.
     */
    @Override
    public void setWidgetVisible(String parameterTag, boolean visible) {
        getWidgetOrError(parameterTag).setVisible(visible);
    }

    /**
     * Sets the visibility of the {@link #getComponent()} represented by this client interface.
     *
     * @param toBeVisible the state for this client interface.
     */
    @Override
    public final void setVisible(final boolean toBeVisible) {
        // Also called from initWithStrategy, by which time fStrategy is set.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                fStrategy.swingSetVisible(toBeVisible);
            }
        });
    }

    /**
     * Sets whether the target UI is busy.
     *
     * @param toBeBusy whether a long-running process is communicating with the target hardware.
     */
    @Override
    public void setBusy(final boolean toBeBusy) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                fStrategy.swingSetBusy(toBeBusy);
            }
        });
    }

    /**
     * Sets the enabled state of the UI used by this target view.
     *
     * @param isEnabled whether the UI used by this target view should be enabled.
     */
    @Override
    public void setEnabled(final boolean isEnabled) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                fStrategy.swingSetEnabled(isEnabled);
            }
        });
    }

    /**
     * Refreshes the specified parameter tag and fires context refresh.
     *
     * @param parameterTag the tag of the parameter to refresh.
     */
    @Override
    public void refreshParameter(final String parameterTag) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                // The parameter is refreshed first, so the context refresh sees the updated
                // widget.
                doRefreshParameter(parameterTag);
                fStrategy.refreshContext();
            }
        });
    }

    /**
     * Refreshes all parameters contained within the specified {@code parameterGroup} and fires
     * context refresh.
     *
     * @param parameterGroup the non-{@code null} group to refresh.
     */
    @Override
    public void refreshGroup(final String parameterGroup) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                doRefreshParameterGroup(parameterGroup);
                fStrategy.refreshContext();
            }
        });
    }

    /**
     * Refreshes all parameters on this target view and fires context refresh.
     */
    @Override
    public void refreshAll() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                // Each group refresh skips the context refresh, so the context is refreshed once
                // after all groups.
                for (String group : fHardware.getHardwareTemplate().getParameterInfo().getParameterGroupKeys()) {
                    doRefreshParameterGroup(group);
                }
                fStrategy.refreshContext();
            }
        });
    }

    /**
     * Refreshes the {@link ParameterWidget} with the specified tag, throwing an {@link
     * IllegalArgumentException} if no such {@link ParameterWidget} exists.  This method does <b>not</b> fire a context
     * refresh.
     *
     * @param parameterTag the tag of the parameter to refresh.
     */
    private void doRefreshParameter(String parameterTag) {
        getWidgetOrError(parameterTag).refresh();
    }

    /**
     * Refreshes every parameter of the parameter group with the specified tag.  This method does <b>not</b> fire a
     * context refresh.
     *
     * @param parameterGroup the tag of the parameter group to refresh.
     */
    private void doRefreshParameterGroup(String parameterGroup) {
        // A tag in the group that has no widget makes getWidgetOrError throw
        // IllegalArgumentException.
        for (CtParameter param : fHardware.getHardwareTemplate().getParameterInfo().getParameters(parameterGroup)) {
            doRefreshParameter(param.getTag());
        }
    }

    /**
     * Disposes the underlying strategy of this {@code CoderTargetView} on the event dispatch thread.
     */
    @Override
    public final void dispose() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                fStrategy.dispose();
            }
        });
    }

    /**
     * Adds an observer to this view.
     *
     * @param observer the {@code CoderTargetViewObserver} to be added.
     */
    @Override
    public void addCoderTargetViewObserver(CoderTargetViewObserver observer) {
        // Adds and removes synchronize on the proxy, so registrations from different threads are
        // serialized.
        synchronized (fObserverProxy) {
            fObserverProxy.addObserver(observer);
        }
    }

    /**
     * Removes an observer from this view.
     *
     * @param observer the {@code CoderTargetViewObserver} to be removed.
     */
    @Override
    public void removeCoderTargetViewObserver(CoderTargetViewObserver observer) {
        synchronized (fObserverProxy) {
            fObserverProxy.removeObserver(observer);
        }
    }

    /**
     * Causes a message to be displayed within this view, bound to the widget of the specified
     * parameter.  Only error messages with a parameter tag are currently supported.
     *
     * @param message a non-{@code null} message.
     *
     * @param parameterTag a tag for the parameter to which the message relates.
     *
     * @throws UnsupportedOperationException (on the event dispatch thread) if {@code parameterTag}
     * is {@code null} or the message is not an error message.
     */
    @Override
    public void showMessage(@Nullable final String parameterTag, @NotNull final CoderTargetMessage message) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                if (parameterTag == null || message.getMessageType() != CoderTargetMessage.MessageType.ERROR) {
                    throw new UnsupportedOperationException("Support for this type of message has not been added yet: " + message);
                }
                
                //Delegate to the widget and rely on it to display the message appropriately
                final SafeWidget widget = getWidgetOrError(parameterTag);
                widget.showMessage(message);
            }
        });
    }

    /**
     * Thread-safe wrapper around a strategy widget. State is cached in volatile fields so the
     * getters can be read from any thread. Every call on the wrapped widget goes through the event
     * dispatch thread.
     */
    private class SafeWidget implements ParameterWidget {
        private final ParameterWidget fWidget;
        private final CtParameter fParameter;
        /**
         * Listeners registered on this wrapper, not on the wrapped widget. Iteration must hold the
         * list's own lock.
         */
        private final List<ParameterWidgetChangeListener> fChangeListeners;

        /**
         * Guards compare-and-update of the cached fields against the setters.
         */
        private final Object fMutex;
        private volatile Object fValue;
        private volatile boolean fVisible, fEnabled;

        SafeWidget(ParameterWidget widget, CtParameter parameter) {
            fWidget = widget;
            fParameter = parameter;
            fChangeListeners = Collections.synchronizedList(new LinkedList<ParameterWidgetChangeListener>());

            fMutex = new Object();
            // Fills the cache from the wrapped widget. initToHardware creates wrappers on the
            // event dispatch thread.
            takeSnapshot(); //Ensure initial consistency

            //Monitor changes of the rt widget so that we can re-notify any observers
            fWidget.addParameterWidgetChangeListener(new ParameterWidgetChangeListener() {
                @Override public void parameterWidgetChanged(ParameterWidget widget, ParameterWidgetChange change) {
                    assert fWidget.equals(widget);
                    // Every change from the wrapped widget is forwarded; filtering happens in
                    // bubbleChange.
                    bubbleChange(change);
                }
            });
        }

        private void takeSnapshot() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    fVisible = fWidget.isVisible();
                    fEnabled = fWidget.isEnabled();
                    fValue = fWidget.getValue();
                }
            });
        }

        private void bubbleChange(final ParameterWidgetChange change) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    //Pass the event to any child observers, but outside of the mutex lock
                    refireWidgetChange(change);

                    //Discard changes that do not differ from the cached state
                    Runnable inTheLockOnly = null;
                    // The setters update the cache before pushing to the widget, so a change they
                    // cause matches the cache and is dropped here. Observers hear only changes
                    // that start in the widget itself, unless the widget forces value changes.
                    synchronized (fMutex) {
                        if (change == ParameterWidgetChange.VISIBILITY && fWidget.isVisible() != fVisible) {
                            final boolean nowVisible = fWidget.isVisible();
                            fVisible = nowVisible;
                            inTheLockOnly = new Runnable() {
                                @Override public void run() {
                                    fObserverProxy.getProxyDispatcher().widgetVisibilityChanged(fParameter.getTag(), nowVisible);
                                }
                            };
                        } else if (change == ParameterWidgetChange.ENABLED && fWidget.isEnabled() != fEnabled) {
                            final boolean nowEnabled = fWidget.isEnabled();
                            fEnabled = nowEnabled;
                            inTheLockOnly = new Runnable() {
                                @Override public void run() {
                                    fObserverProxy.getProxyDispatcher().widgetEnabledChanged(fParameter.getTag(), nowEnabled);
                                }
                            };
                        } else if (change == ParameterWidgetChange.VALUE && (fWidget.isForceChange() || !Objects.equals(fValue, fWidget.getValue()))) {
                            // The old value comes from the cache: the last value either set
                            // through this wrapper or reported by the widget.
                            final Object oldValue = fValue;
                            final Object newValue = fWidget.getValue();
                            fValue = newValue;
                            inTheLockOnly = new Runnable() {
                                @Override public void run() {
                                    fObserverProxy.getProxyDispatcher().widgetValueChanged(
                                        fParameter.getTag(), oldValue, newValue);
                                }
                            };
                        }
                        else return; //Discard
                    }
                    //Invoke outside of the thread lock to avoid possible deadlock
                    inTheLockOnly.run();
                }
            });
        }

        CtParameter getParameter() {
            return fParameter;
        }

        /**
         * Caches the specified {@code value} and sets it on the underlying widget on the event
         * dispatch thread.
         *
         * @param value the new value for this widget.
         */
        @Override
        public void setValue(final Object value) {
            synchronized (fMutex) {
                // Cached first so getValue returns the new value at once, even before the widget
                // is updated on the event dispatch thread.
                fValue = value;
            }

            //Sets the value on the underlying widget from the event dispatch thread
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    fWidget.setValue(value);
                }
            });
        }

        /**
         * Returns the cached value of this widget.
         *
         * @return the value of this widget as known by this interface.
         */
        @Override
        public Object getValue() {
            return fValue;
        }

        /**
         * Sets the visible state of this widget, which controls whether the associated controls are
         * visible.
         *
         * @param toBeVisible the state for this client interface.
         */
        @Override
        public void setVisible(final boolean toBeVisible) {
            synchronized (fMutex) {
                fVisible = toBeVisible;
            }

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    fWidget.setVisible(toBeVisible);
                }
            });
        }

        /**
         * Queries whether this widget is visible.
         *
         * @return {@code true} if this {@code ParameterWidget} is visible; {@code false} otherwise.
         */
        @Override
        public boolean isVisible() {
            return fVisible;
        }

        /**
         * Sets the enabled state of this widget, which determines the ability of the user to edit
         * its associated value.
         *
         * @param toBeEnabled the state for this widget.
         */
        @Override
        public void setEnabled(final boolean toBeEnabled) {
            synchronized (fMutex) {
                fEnabled = toBeEnabled;
            }

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    fWidget.setEnabled(toBeEnabled);
                }
            });
        }

        /**
         * Queries whether this widget is "enabled", or whether the user is able to interact with
         * and change its value.
         *
         * @return {@code true} if this {@code ParameterWidget} is enabled; {@code false} otherwise.
         */
        @Override
        public boolean isEnabled() {
            return fEnabled;
        }

        /**
         * Instructs this widget to update its appearance to match its internal state.
         */
        @Override
        public void refresh() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                // Reapplying the cached value fires a VALUE change that matches the cache and is
                // dropped, unless the widget forces changes.
                @Override public void run() {
                    //Reapply the cached state to the underlying widget before refreshing it
                    fWidget.setValue(fValue);
                    fWidget.setEnabled(fEnabled);
                    fWidget.setVisible(fVisible);
                    fWidget.refresh();
                }
            });
        }

        @Override
        public void showMessage(@NotNull final CoderTargetMessage targetMessage) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    fWidget.showMessage(targetMessage);
                }
            });
        }

        @Override
        public void addParameterWidgetChangeListener(ParameterWidgetChangeListener observer) {
            // These listeners receive every change from the wrapped widget, unfiltered.
            fChangeListeners.add(observer);
        }

        /**
         * Unregisters an observer from this widget.
         *
         * @param observer the observer to be removed.
         */
        @Override
        public void removeParameterWidgetChangerListener(ParameterWidgetChangeListener observer) {
            fChangeListeners.remove(observer);
        }

        @Override
        public void dispose() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    fWidget.dispose();
                }
            });
        }

        @Override
        public boolean isForceChange() {
            // Read straight from the wrapped widget, not cached.
            return fWidget.isForceChange();
        }

        private void refireWidgetChange(final ParameterWidgetChange change) {
            final List<ParameterWidgetChangeListener> listeners;
            synchronized (fChangeListeners) {
                // Copied under the list's lock, as iterating a synchronized list requires.
                // Listeners can then add or remove themselves during dispatch.
                listeners = new LinkedList<ParameterWidgetChangeListener>(fChangeListeners);
            }
            //Ensure that each notification takes place on the event dispatch thread
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override public void run() {
                    for (final ParameterWidgetChangeListener observer : listeners) {
                        observer.parameterWidgetChanged(SafeWidget.this, change);
                    }
                }
            });
        }
    }
}
