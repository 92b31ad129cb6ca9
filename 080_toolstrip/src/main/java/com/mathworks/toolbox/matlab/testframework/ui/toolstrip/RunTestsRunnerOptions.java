package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores the test run options in the MATLAB settings.
 * This class provides utilities to access and listen to changes in the
 * run options
 */
public class RunTestsRunnerOptions implements RunnerOptions{
	/**
	 * Created on the first getSharedInstance call and reused after that.
	 */
	private static RunnerOptions fSharedRunnerOptionsInstance;
	/**
	 * Listeners are notified in the order they were added. A listener added twice is notified
	 * twice, and remove drops one occurrence.
	 */
	private List<RunnerOptionsListener> fListenerList = new CopyOnWriteArrayList<RunnerOptionsListener>();

	/**
	 * retrieves the runnerOptions instance to use.
	 * 
	 * @return fSharedRunnerOptionsInstance
	 */
	public static RunnerOptions getSharedInstance() {
		if (fSharedRunnerOptionsInstance == null) {
			fSharedRunnerOptionsInstance = new RunTestsRunnerOptions();
		}
		return fSharedRunnerOptionsInstance;
	}

	/**
	 * returns the value of the Clear Command Window option
	 * 
	 * @return the value of Clear Command Window
	 * @see #setClearCommandWindowValue(boolean)
	 */
	@Override
	public boolean getClearCommandWindowValue() {
		// If reading the setting fails, the failure is logged and false is returned instead of an
		// exception. All settings live under the matlab.unittest path.
		boolean value = false;
		try {
			value = (boolean) SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "ClearCommandWindow")
					.get();
		} catch (Exception e) {
			Log.logException(e);
		}
		return value;
	}

	/**
	 * returns the value of the Use Strict option
	 * 
	 * @return the value of UseStrict
	 * @see #setStrictValue(boolean)
	 */
	@Override
	public boolean getStrictValue() {
		boolean value = false;
		try {
			value = (boolean) SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "UseStrict").get();
		} catch (Exception e) {
			Log.logException(e);
		}
		return value;
	}

	/**
	 * returns the value of the Use Debugging option
	 * 
	 * @return the value of Use Debugging
	 * @see #setDebugValue(boolean)
	 */
	@Override
	public boolean getDebugValue() {
		boolean value = false;
		try {
			value = (boolean) SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "UseDebug").get();
		} catch (Exception e) {
			Log.logException(e);
		}
		return value;
	}

	/**
	 * returns the value of the Use Parallel option
	 * 
	 * @return the value of Use Parallel
	 * @see #setUseParallelValue(boolean)
	 */
	@Override
	public boolean getUseParallelValue() {
		boolean value = false;
		try {
			value = (boolean) SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "UseParallel").get();
		} catch (Exception e) {
			Log.logException(e);
		}
		return value;
	}

	/**
	 * returns the value of the Output Detail option
	 * 
	 * @return the value of OutputDetail
	 * @see #setOutputDetailValue(Verbosity)
	 */
	@Override
	public Verbosity getOutputDetailValue() {

		// Falls back to the default verbosity if the setting cannot be read. The stored integer is
		// then converted back with integerToEnum.
		int level = Verbosity.DEFAULT.toInteger();

		try {
			level = (int) SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Integer.class, "OutputDetail")
					.get();
		} catch (Exception e) {
			Log.logException(e);
		}

		return Verbosity.integerToEnum(level);

	}

	/**
	 * returns the value of the logging level option
	 * 
	 * @return the value of LoggingLevel
	 * @see #setLoggingLevelValue(Verbosity)
	 */
	@Override
	public Verbosity getLoggingLevelValue() {

		int level = Verbosity.DEFAULT.toInteger();

		try {
			level = (int) SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Integer.class, "LoggingLevel")
					.get();
		} catch (Exception e) {
			Log.logException(e);
		}

		return Verbosity.integerToEnum(level);

	}

	/**
	 * sets the value of ClearCommandWindow
	 * 
	 * @param value
	 *            The updated value of the option
	 * @see #getClearCommandWindowValue()
	 */
	@Override
	public void setClearCommandWindowValue(boolean value) {
		// ClearCommandWindow, UseDebug and UseParallel are written at SESSION level; UseStrict,
		// OutputDetail and LoggingLevel are written at USER level.
		try {
			SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "ClearCommandWindow")
					.set(value, SettingLevel.SESSION);
			// Listeners run only after a successful write. They receive this object, not the
			// value, and read it back through the getters. An exception from one listener is
			// logged and skips the rest.
			for (RunnerOptionsListener listener : fListenerList) {
				listener.clearCommandWindowValueChanged(this);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * sets the value of UseStrict
	 * 
	 * @param value
	 *            the new value of the option
	 * @see #getStrictValue()
	 */
	@Override
	public void setStrictValue(boolean value) {
		try {
			SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "UseStrict").set(value,
							SettingLevel.USER);
			for (RunnerOptionsListener listener : fListenerList) {
				listener.strictValueChanged(this);
			}
		} catch (Exception e) {
			Log.logException(e);
		}

	}

	/**
	 * sets the value of UseDebug
	 * 
	 * @param value
	 *            the new value of the option
	 * @see #getDebugValue()
	 */
	@Override
	public void setDebugValue(boolean value) {
		try {
			SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "UseDebug").set(value,
							SettingLevel.SESSION);
			for (RunnerOptionsListener listener : fListenerList) {
				listener.debugValueChanged(this);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * sets the value of UseParallel
	 * 
	 * @param value
	 *            the new value of the option
	 * @see #getUseParallelValue()
	 */
	@Override
	public void setUseParallelValue(boolean value) {
		try {
			SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Boolean.class, "UseParallel").set(
							value, SettingLevel.SESSION);
			for (RunnerOptionsListener listener : fListenerList) {
				listener.useParallelValueChanged(this);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * sets the value of OutputDetail
	 * 
	 * @param verbosity
	 *            the new value of the option
	 * @see #getOutputDetailValue()
	 */
	@Override
	public void setOutputDetailValue(Verbosity verbosity) {
		try {
			// A null verbosity throws inside the try, so it is only logged: nothing is stored and
			// no listener is notified.
			SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Integer.class, "OutputDetail").set(
							verbosity.toInteger(), SettingLevel.USER);
			for (RunnerOptionsListener listener : fListenerList) {
				listener.outputDetailValueChanged(this);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * sets the value of LoggingLevel
	 * 
	 * @param verbosity
	 *            the new value of the option
	 * @see #getLoggingLevelValue()
	 */
	@Override
	public void setLoggingLevelValue(Verbosity verbosity) {
		try {
			SettingUtils
					.getSetting(
							SettingUtils.getSettingPath(new String[] {
									"matlab", "unittest" }),
							java.lang.Integer.class, "LoggingLevel").set(
							verbosity.toInteger(), SettingLevel.USER);
			for (RunnerOptionsListener listener : fListenerList) {
				listener.loggingLevelValueChanged(this);
			}
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * add a listener to the list of listeners
	 * 
	 * @param listener
	 *            the listener to add
	 */
	@Override
	public void addRunnerOptionsListener(RunnerOptionsListener listener) {
		fListenerList.add(listener);
	}

	/**
	 * remove an existing listener
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	@Override
	public void removeRunnerOptionsLister(RunnerOptionsListener listener) {
		fListenerList.remove(listener);
	}

}
