/*
 * Holds the settings of a stand-alone fixed-point configuration bound to a data adapter, with two
 * boolean options whose setters report old and new values through the inherited fireChange. It
 * also keeps a set of lifecycle listeners that hear a single DISPOSED event the first time the
 * configuration is disposed. show only runs an optional callback supplied at construction. The
 * types table is not kept here.
 */
package com.mathworks.toolbox.coder.fixedpoint.config;

import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a stand-alone fixed-point configuration.
 * <p>
 * This class is not thread-safe.
 * </p>
 */
public final class JavaFixPtConfig extends AbstractAdapterBoundConfig {
    /**
     * Listeners registered through add/removeBoundLifecycleEventListener are held here, and
     * dispose reaches them through the dispatcher's proxy.
     */
    private final ProxyEventDispatcher<BoundLifecycleEventListener> fLifecycleDispatcher;
    /**
     * Stays null when the public one-argument constructor is used, and show then does nothing.
     */
    private final Runnable fShowRunnable;
    private boolean fLaunchNumericTypesReport;
    private boolean fTestNumerics = false;
    /**
     * Set on the first dispose so that the DISPOSED event goes out at most once, however often
     * dispose is called.
     */
    private boolean fDisposed;

    /**
     * Package-private, so only code in this package can supply a show callback.
     */
    JavaFixPtConfig(FixedPointDataAdapter adapter, @Nullable Runnable showRunnable) {
        super(adapter);
        fShowRunnable = showRunnable;
        fLifecycleDispatcher = new ProxyEventDispatcher<BoundLifecycleEventListener>(BoundLifecycleEventListener.class);
    }

    public JavaFixPtConfig(FixedPointDataAdapter adapter) {
        this(adapter, null);
    }

    @Override
    public void show() {
        if (fShowRunnable != null) {
            fShowRunnable.run();
        }
    }

    @Override
    public void addBoundLifecycleEventListener(BoundLifecycleEventListener l) {
        fLifecycleDispatcher.addObserver(l);
    }

    @Override
    public void removeBoundLifecycleEventListener(BoundLifecycleEventListener l) {
        fLifecycleDispatcher.removeObserver(l);
    }

    @Override
    public void dispose() {
        // The base class is disposed on every call, ahead of the guard; only the lifecycle event
        // is limited to the first call.
        super.dispose();
        if (!fDisposed) {
            fDisposed = true;
            // Listeners are told of disposal after the base class has already been disposed.
            fLifecycleDispatcher.getProxyDispatcher().boundObjectDisposed(
                new BoundLifecycleEvent(this, BoundLifecycleEvent.EventType.DISPOSED));
        }
    }

    /**
     * Gets whether the numeric types report is launched.
     *
     * @return {@code true} if the report is launched
     */
    @Override
    public boolean isLaunchNumericTypesReport() {
        return fLaunchNumericTypesReport;
    }

    /**
     * Sets whether the numeric types report is launched.
     *
     * @param launchNumericTypesReport {@code true} if the report is launched
     */
    @Override
    @AdaptableProperty("dialog.fixedPointConfig.settings.launchNumericTypeReport.name")
    public void setLaunchNumericTypesReport(boolean launchNumericTypesReport) {
        // The old value is captured before the assignment so that the change event carries both
        // values. The property name "LaunchNumericTypesReport" is the setter name without "set".
        boolean old = fLaunchNumericTypesReport;
        fLaunchNumericTypesReport = launchNumericTypesReport;
        fireChange("LaunchNumericTypesReport", old, launchNumericTypesReport);
    }

    @Override
    public boolean isTestNumerics() {
        return fTestNumerics;
    }

    @Override
    @AdaptableProperty("dialog.fixedPointConfig.settings.testNumerics.name")
    public void setTestNumerics(boolean flag) {
        // The same old/new capture as in setLaunchNumericTypesReport, under the name
        // "TestNumerics".
        boolean old = fTestNumerics;
        fTestNumerics = flag;
        fireChange("TestNumerics", old, flag);
        
    }

	@Override
	public Map<String, String> getTypesTable() {
		// Not used by this configuration.
		return null;
	}

	@Override
	public void setTypesTable(Map<String, String> typesTable) {
		// Not used by this configuration.
	}
}
