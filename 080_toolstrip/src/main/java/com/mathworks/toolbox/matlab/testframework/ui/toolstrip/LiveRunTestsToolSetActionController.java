/*
 * Builds and drives the test-running section of a Live Editor toolstrip: setupActions creates the
 * run, option and pause actions and stores each in the tool set under a string id, and every later
 * method finds them again by that id. Check box state is pulled from RunnerOptions by
 * updateCheckBoxes, which runs once at setup and again whenever the runner options listener fires.
 * Setting listeners on six settings under the matlab/unittest path forward their changes to that
 * same listener, so it must exist before they are added. enableContextualActions and
 * disableContextualActions attach or drop key bindings and switch only the two run actions on or
 * off, and teardownActions disables the buttons in its list, so setupActions has to run before any
 * of them.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.editor.EditorPauseAction;
import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mde.liveeditor.LiveEditorRepresentative;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Log;

/**
 * The controller keeps no widgets of its own and treats the tool set as the single store of its
 * actions, looked up by id strings that must match between setupActions, teardownActions,
 * updateCheckBoxes and the contextual methods.
 */
public class LiveRunTestsToolSetActionController implements ToolSetActionController {
	
	// property keys for the setting listeners and settings stored on the Live Editor representative
	private final static String CLEAR_COMMAND_WINDOW_LISTENER = "ClearCommandWindowListener";
	/**
	 * Each listener key is paired with a setting key; addSettingsListeners stores both objects for
	 * one setting on fLiveEditorRep under the matching pair.
	 */
	private final static String CLEAR_COMMAND_WINDOW_SETTING = "ClearCommandWindowSetting";
	private final static String USE_STRICT_LISTENER = "UseStrictListener";
	private final static String USE_STRICT_SETTING = "UseStrictSetting";
	private final static String OUTPUT_DETAIL_LISTENER = "OutputDetailListener";
	private final static String OUTPUT_DETAIL_SETTING = "OutputDetailSetting";
	private final static String LOGGING_LEVEL_LISTENER = "LoggingLevelListener";
	private final static String LOGGING_LEVEL_SETTING = "LoggingLevelSetting";
	private final static String USE_PARALLEL_LISTENER = "UseParallelListener";
	private final static String USE_PARALLEL_SETTING = "UseParallelSetting";
	private final static String USE_DEBUG_LISTENER = "UseDebugListener";
	private final static String USE_DEBUG_SETTING = "UseDebugSetting";
	
	// tool set used by the controller
	private final LiveRunTestsToolSet fToolSet;
	
	// command sender used by the controller
	private final TestsToolSetCommandSender fTestsToolSetCommandSender;
	
	// options set by the controller
	private final RunnerOptions fRunnerOptions;
	
	// key binder for the run actions
	private final KeyBinder fKeyBinder;
	
	// runner options listener used by the Live Editor controller
	private RunnerOptionsListener fRunnerOptionsListener;
	
	// whether fRunnerOptionsListener is currently registered with fRunnerOptions
	private boolean fRunnerOptionsListenerAdded;
	
	private String fFilenameAndPath;
	
	/**
	 * Each id is used twice for one action: once with fKeyBinder and once with
	 * fLiveEditorJavaActions, both in enableContextualActions.
	 */
	private static final String RUN_ALL_TESTS_KEYBINDING_ACTION_ID = "run-all-tests";
	private static final String RUN_CURRENT_TEST_KEYBINDING_ACTION_ID = "run-current-test";
	
	// registers the run actions with the Live Editor
	private LiveEditorJavaActions fLiveEditorJavaActions;
	
	// representative of the Live Editor
	private LiveEditorRepresentative fLiveEditorRep;
	
	/**
	 * This constructor leaves fLiveEditorJavaActions and fLiveEditorRep null, so
	 * enableContextualActions throws on registerAction, and in addSettingsListeners every
	 * putProperty call throws inside its try block, which is logged and means no setting listener
	 * is added.
	 */
	public LiveRunTestsToolSetActionController(
			LiveRunTestsToolSet toolSet, 
			TestsToolSetCommandSender testsToolSetCommandSender, 
			RunnerOptions runnerOptions, KeyBinder keyBinder) {
		fToolSet = toolSet;
		fTestsToolSetCommandSender = testsToolSetCommandSender;
		fRunnerOptions = runnerOptions;
		fKeyBinder = keyBinder;
	}
	
	/**
	 * Required for the Live Editor paths: it supplies the file name for action registration and
	 * the representative on which setting listeners and settings are stored.
	 */
	public LiveRunTestsToolSetActionController(
			LiveRunTestsToolSet toolSet, 
			TestsToolSetCommandSender testsToolSetCommandSender, 
			RunnerOptions runnerOptions, KeyBinder keyBinder, String filenameAndPath, LiveEditorRepresentative liveEditorRep) {
		this(toolSet, testsToolSetCommandSender, runnerOptions, keyBinder);
		fLiveEditorJavaActions = new LiveEditorJavaActions(filenameAndPath);
		fLiveEditorRep = liveEditorRep;
	}
	
	/**
	 * The liaison is handed only to the two run actions; every check box action talks to
	 * fRunnerOptions alone, so the run actions read whatever options those boxes have set.
	 */
	public void setupActions(final EditorLiaison liaison) {
		// One action instance is added under two ids, so enabling, disabling or selecting it
		// through either id changes both widgets together.
		MJAbstractAction musicRunAllTests = new RunTestsToolSetActions.RunAllButtonAction(liaison, fTestsToolSetCommandSender, fRunnerOptions);
		musicRunAllTests.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.RunAllTests", musicRunAllTests);
		fToolSet.configureAndAdd("LiveRunTests.Tool.RunAllTests2", musicRunAllTests);
		
		MJAbstractAction clearCommandWindowButtonAction = new RunTestsToolSetActions.ClearCommandWindowCheckBoxAction(fRunnerOptions);
		clearCommandWindowButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.ClearCommandWindow", clearCommandWindowButtonAction);
		
		MJAbstractAction strictButtonAction = new RunTestsToolSetActions.StrictCheckBoxAction(fRunnerOptions);
		strictButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.Strict", strictButtonAction);
		
		MJAbstractAction debugButtonAction = new RunTestsToolSetActions.DebugCheckBoxAction(fRunnerOptions);
		debugButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.Debug", debugButtonAction);
		
		MJAbstractAction parallelButtonAction = new RunTestsToolSetActions.UseParallelCheckBoxAction(fRunnerOptions);
		parallelButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.UseParallel", parallelButtonAction);
		
		MJAbstractAction defaultOutputDetailButtonAction = new RunTestsToolSetActions.OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.DEFAULT);
		defaultOutputDetailButtonAction.setEnabled(true);
		// This selection only shows until updateCheckBoxes runs at the end of setup, which clears
		// all six output detail boxes and reselects the one matching fRunnerOptions.
		defaultOutputDetailButtonAction.setSelected(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.DefaultOutputDetail", defaultOutputDetailButtonAction);
		
		MJAbstractAction noneOutputDetailButtonAction = new RunTestsToolSetActions.OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.NONE);
		noneOutputDetailButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.NoneOutputDetail", noneOutputDetailButtonAction);
		
		MJAbstractAction terseOutputDetailButtonAction = new RunTestsToolSetActions.OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.TERSE);
		terseOutputDetailButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.TerseOutputDetail", terseOutputDetailButtonAction);
		
		MJAbstractAction conciseOutputDetailButtonAction = new RunTestsToolSetActions.OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.CONCISE);
		conciseOutputDetailButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.ConciseOutputDetail", conciseOutputDetailButtonAction);
		
		MJAbstractAction detailedOutputDetailButtonAction = new RunTestsToolSetActions.OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.DETAILED);
		detailedOutputDetailButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.DetailedOutputDetail", detailedOutputDetailButtonAction);
		
		MJAbstractAction verboseOutputDetailButtonAction = new RunTestsToolSetActions.OutputDetailCheckBoxAction(fRunnerOptions, Verbosity.VERBOSE);
		verboseOutputDetailButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.VerboseOutputDetail", verboseOutputDetailButtonAction);
		
		MJAbstractAction defaultLoggingLevelButtonAction = new RunTestsToolSetActions.LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.DEFAULT);
		defaultLoggingLevelButtonAction.setEnabled(true);
		// As with output detail, this initial selection is replaced by updateCheckBoxes from the
		// stored logging level.
		defaultLoggingLevelButtonAction.setSelected(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.DefaultLoggingLevel", defaultLoggingLevelButtonAction);
		
		MJAbstractAction noneLoggingLevelButtonAction = new RunTestsToolSetActions.LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.NONE);
		noneLoggingLevelButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.NoneLoggingLevel", noneLoggingLevelButtonAction);
		
		MJAbstractAction terseLoggingLevelButtonAction = new RunTestsToolSetActions.LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.TERSE);
		terseLoggingLevelButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.TerseLoggingLevel", terseLoggingLevelButtonAction);
		
		MJAbstractAction conciseLoggingLevelButtonAction = new RunTestsToolSetActions.LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.CONCISE);
		conciseLoggingLevelButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.ConciseLoggingLevel", conciseLoggingLevelButtonAction);
		
		MJAbstractAction detailedLoggingLevelButtonAction = new RunTestsToolSetActions.LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.DETAILED);
		detailedLoggingLevelButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.DetailedLoggingLevel", detailedLoggingLevelButtonAction);
		
		MJAbstractAction verboseLoggingLevelButtonAction = new RunTestsToolSetActions.LoggingLevelCheckBoxAction(fRunnerOptions, Verbosity.VERBOSE);
		verboseLoggingLevelButtonAction.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.VerboseLoggingLevel", verboseLoggingLevelButtonAction);
		
		// pause action, sized to match the run tests label
		fToolSet.configureAndAdd("LiveRunTests.Tool.Pause", EditorPauseAction.getAction());
		// Decorators are added by the id of the pause action, so the action has to be in the tool
		// set before these two calls.
		fToolSet.addDecorator("LiveRunTests.Tool.Pause", createRunTestsAndPauseDecorator());
		fToolSet.addDecorator("LiveRunTests.Tool.Pause", EditorToolSetFactory.createToolTipRegistrationDecorator());
		
		// Both ids must already be in the tool set here; this is why Run Current Test, added after
		// this call, is the only run action not passed to the error handling group.
		ErrorHandlingGroupFactory.attachErrorHandlingGroupActions(fToolSet, new String[] {
				"LiveRunTests.Tool.RunAllTests",
				"LiveRunTests.Tool.Pause"
		});
		
		MJAbstractAction musicRunCurrentTest = new RunTestsToolSetActions.RunCurrentButtonAction(liaison, fTestsToolSetCommandSender, fRunnerOptions);
		musicRunCurrentTest.setEnabled(true);
		fToolSet.configureAndAdd("LiveRunTests.Tool.RunCurrentTest", musicRunCurrentTest);
		
		// Order matters: the runner options listener must exist before addSettingsListeners,
		// because every setting listener calls fRunnerOptionsListener directly, and
		// updateCheckBoxes must come last because it dereferences the result of each getAction
		// call above.
		addRunnerOptionsListener();
		addSettingsListeners();
		updateCheckBoxes();
	}
	
	/**
	 * Removes only the runner options listener; the setting listeners stay attached to their
	 * settings and still call the old listener object.
	 */
	public void teardownActions() {
		removeRunnerOptionsListener();
		// Pause and RunAllTests2 are not in this list; RunAllTests2 is still disabled because it
		// shares the RunAllTests action, while Pause keeps its current state.
		final String matlabIdButtons[] = { 
				"LiveRunTests.Tool.RunAllTests",
				"LiveRunTests.Tool.RunCurrentTest",
				"LiveRunTests.Tool.ClearCommandWindow",
				"LiveRunTests.Tool.Strict",
				"LiveRunTests.Tool.Debug",
				"LiveRunTests.Tool.UseParallel",
				"LiveRunTests.Tool.DefaultOutputDetail",
				"LiveRunTests.Tool.NoneOutputDetail",
				"LiveRunTests.Tool.TerseOutputDetail",
				"LiveRunTests.Tool.ConciseOutputDetail",
				"LiveRunTests.Tool.DetailedOutputDetail",
				"LiveRunTests.Tool.VerboseOutputDetail",
				"LiveRunTests.Tool.DefaultLoggingLevel",
				"LiveRunTests.Tool.NoneLoggingLevel",
				"LiveRunTests.Tool.TerseLoggingLevel",
				"LiveRunTests.Tool.ConciseLoggingLevel",
				"LiveRunTests.Tool.DetailedLoggingLevel",
				"LiveRunTests.Tool.VerboseLoggingLevel"
		};
		
		for (final String matlabId : matlabIdButtons) {
			// getAction returning null for any id here throws on setEnabled, so this relies on
			// setupActions having added every id in the list.
			final MJAbstractAction buttons = (MJAbstractAction) fToolSet.getAction(matlabId);
			buttons.setEnabled(false);
		}
	}
	
	/**
	 * Run All Tests and Run Current Test are bound to keys and registered with the Live Editor
	 * each time this is called; any duplicate handling is left to the binder and registrar.
	 */
	public void enableContextualActions() {
		MJAbstractAction runAllTests = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.RunAllTests");
		MJAbstractAction runCurrentTest = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.RunCurrentTest");
		
		fKeyBinder.attachKeyBinding(RUN_ALL_TESTS_KEYBINDING_ACTION_ID, runAllTests);
		fKeyBinder.attachKeyBinding(RUN_CURRENT_TEST_KEYBINDING_ACTION_ID, runCurrentTest);
		
		fLiveEditorJavaActions.registerAction(RUN_ALL_TESTS_KEYBINDING_ACTION_ID, runAllTests);
		fLiveEditorJavaActions.registerAction(RUN_CURRENT_TEST_KEYBINDING_ACTION_ID, runCurrentTest);
		
		// Only the Run All Tests action is null-checked, and its enabled state decides for both,
		// so the two run actions are expected to be switched as a pair.
		if (runAllTests != null && !runAllTests.isEnabled()) {
			runAllTests.setEnabled(true);
			runCurrentTest.setEnabled(true);
		}
	}

	/**
	 * Mirrors enableContextualActions except that nothing is unregistered from
	 * fLiveEditorJavaActions; only the key bindings and enabled state are undone.
	 */
	public void disableContextualActions() {
		MJAbstractAction runAllTests = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.RunAllTests");
		MJAbstractAction runCurrentTest = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.RunCurrentTest");
		
		fKeyBinder.removeKeyBinding(RUN_ALL_TESTS_KEYBINDING_ACTION_ID, runAllTests);
		fKeyBinder.removeKeyBinding(RUN_CURRENT_TEST_KEYBINDING_ACTION_ID, runCurrentTest);
		
		if (runAllTests != null && runAllTests.isEnabled()) {
			runAllTests.setEnabled(false);
			runCurrentTest.setEnabled(false);
		}
	}

	/**
	 * Returns the same tool set instance the controller fills, so widgets built from it share the
	 * actions configured here.
	 */
	public TSToolSet getTSToolSet() {
		return fToolSet;
	}
	
	/**
	 * Every check box is rebuilt from fRunnerOptions alone, not from the change that triggered it,
	 * so calling this twice in a row gives the same result.
	 */
	private void updateCheckBoxes() {
		final boolean clearCommandWindowValue = fRunnerOptions.getClearCommandWindowValue();
		final boolean strictValue = fRunnerOptions.getStrictValue();
		final boolean debugValue = fRunnerOptions.getDebugValue();
		final boolean useParallelValue = fRunnerOptions.getUseParallelValue();
		final Verbosity outputDetailValue = fRunnerOptions.getOutputDetailValue();
		final Verbosity loggingLevelValue = fRunnerOptions.getLoggingLevelValue();
		
		MJAbstractAction clearCommandWindowCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.ClearCommandWindow");
		MJAbstractAction strictCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.Strict");
		MJAbstractAction debugCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.Debug");
		MJAbstractAction useParallelCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.UseParallel");
		
		MJAbstractAction defaultOutputDetailCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.DefaultOutputDetail");
		MJAbstractAction noneOutputDetailCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.NoneOutputDetail");
		MJAbstractAction terseOutputDetailCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.TerseOutputDetail");
		MJAbstractAction conciseOutputDetailCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.ConciseOutputDetail");
		MJAbstractAction detailedOutputDetailCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.DetailedOutputDetail");
		MJAbstractAction verboseOutputDetailCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.VerboseOutputDetail");
		
		MJAbstractAction defaultLoggingLevelCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.DefaultLoggingLevel");
		MJAbstractAction noneLoggingLevelCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.NoneLoggingLevel");
		MJAbstractAction terseLoggingLevelCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.TerseLoggingLevel");
		MJAbstractAction conciseLoggingLevelCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.ConciseLoggingLevel");
		MJAbstractAction detailedLoggingLevelCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.DetailedLoggingLevel");
		MJAbstractAction verboseLoggingLevelCheckBox = (MJAbstractAction) fToolSet.getAction("LiveRunTests.Tool.VerboseLoggingLevel");	
		
		clearCommandWindowCheckBox.setSelected(clearCommandWindowValue);
		strictCheckBox.setSelected(strictValue);
		debugCheckBox.setSelected(debugValue);
		// Debug and parallel exclude each other in the UI: with useParallel true and debug false,
		// the debug box is unselected and disabled while the parallel box is selected and still
		// enabled.
		debugCheckBox.setEnabled(!useParallelValue);
		useParallelCheckBox.setSelected(useParallelValue);
		useParallelCheckBox.setEnabled(!debugValue);
		
		// All six boxes are cleared first so that exactly one ends up selected, acting like a
		// radio group even when the previous value differs.
		defaultOutputDetailCheckBox.setSelected(false);
		noneOutputDetailCheckBox.setSelected(false);
		terseOutputDetailCheckBox.setSelected(false);
		conciseOutputDetailCheckBox.setSelected(false);
		detailedOutputDetailCheckBox.setSelected(false);
		verboseOutputDetailCheckBox.setSelected(false);
		
		if (outputDetailValue == Verbosity.DEFAULT) {
			defaultOutputDetailCheckBox.setSelected(true);
		} else if (outputDetailValue == Verbosity.NONE) {
			noneOutputDetailCheckBox.setSelected(true);
		} else if (outputDetailValue == Verbosity.TERSE) {
			terseOutputDetailCheckBox.setSelected(true);
		} else if (outputDetailValue == Verbosity.CONCISE) {
			conciseOutputDetailCheckBox.setSelected(true);
		} else if (outputDetailValue == Verbosity.DETAILED) {
			detailedOutputDetailCheckBox.setSelected(true);
		} else {
			verboseOutputDetailCheckBox.setSelected(true);
		}
		
		defaultLoggingLevelCheckBox.setSelected(false);
		noneLoggingLevelCheckBox.setSelected(false);
		terseLoggingLevelCheckBox.setSelected(false);
		conciseLoggingLevelCheckBox.setSelected(false);
		detailedLoggingLevelCheckBox.setSelected(false);
		verboseLoggingLevelCheckBox.setSelected(false);
		
		if (loggingLevelValue == Verbosity.DEFAULT) {
			defaultLoggingLevelCheckBox.setSelected(true);
		} else if (loggingLevelValue == Verbosity.NONE) {
			noneLoggingLevelCheckBox.setSelected(true);
		} else if (loggingLevelValue == Verbosity.TERSE) {
			terseLoggingLevelCheckBox.setSelected(true);
		} else if (loggingLevelValue == Verbosity.CONCISE) {
			conciseLoggingLevelCheckBox.setSelected(true);
		} else if (loggingLevelValue == Verbosity.DETAILED) {
			detailedLoggingLevelCheckBox.setSelected(true);
		} else {
			verboseLoggingLevelCheckBox.setSelected(true);
		}
	}
	
	private void addRunnerOptionsListener() {
		// The flag blocks a second registration, so calling setupActions again without teardown
		// does not attach duplicate listeners.
		if (fRunnerOptionsListenerAdded) {
			return;
		}
		
		// Every callback ignores its argument and refreshes all boxes, because debug and parallel
		// affect each other's enabled state and a full refresh keeps them consistent.
		fRunnerOptionsListener = new RunnerOptionsListener() {
			public void clearCommandWindowValueChanged(RunnerOptions options) {
				updateCheckBoxes();
			}
			
			public void strictValueChanged(RunnerOptions options) {
				updateCheckBoxes();
			}
			
			public void debugValueChanged(RunnerOptions options) {
				updateCheckBoxes();
			}
			
			public void useParallelValueChanged(RunnerOptions options) {
				updateCheckBoxes();
			}
			
			public void outputDetailValueChanged(RunnerOptions options) {
				updateCheckBoxes();
			}
			
			public void loggingLevelValueChanged(RunnerOptions options) {
				updateCheckBoxes();
			}
		};
		
		fRunnerOptions.addRunnerOptionsListener(fRunnerOptionsListener);
		fRunnerOptionsListenerAdded = true;
	}
	
	/**
	 * The listener field is kept after removal; resetting only the flag lets a later
	 * addRunnerOptionsListener build and register a new listener instance.
	 */
	private void removeRunnerOptionsListener() {
		if (fRunnerOptionsListener != null) {
			fRunnerOptions.removeRunnerOptionsLister(fRunnerOptionsListener);
			fRunnerOptionsListenerAdded = false;
		}
	}
	
	/**
	 * Setting is used as a raw type, so its addListener calls would raise unchecked warnings,
	 * which this annotation suppresses.
	 */
	@SuppressWarnings("unchecked")
	private void addSettingsListeners() {
		// Each setting has its own try block, so a failure to look up or attach one setting is
		// logged and the remaining settings are still wired.
		try {
			// add a listener to the ClearCommandWindow setting
		    Setting clearCommandWindowSetting = SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "unittest"), Boolean.class, "ClearCommandWindow");
		    // A change to the setting triggers the same path as a change to runner options, ending
		    // in updateCheckBoxes, which reads values from fRunnerOptions rather than from the
		    // event.
		    SettingAdapter clearCommandWindowListener = new SettingAdapter() {
		        public void settingChanged(SettingChangeEvent e) {
		        	fRunnerOptionsListener.clearCommandWindowValueChanged(fRunnerOptions);
		        }
		    };
		    
		    // store the listener and setting on the Live Editor representative
		    fLiveEditorRep.putProperty(CLEAR_COMMAND_WINDOW_LISTENER, clearCommandWindowListener);
		    fLiveEditorRep.putProperty(CLEAR_COMMAND_WINDOW_SETTING, clearCommandWindowSetting);
		    
		    // The listener is attached only after both objects are stored, so if storing throws,
		    // the setting is left with no listener from this controller.
		    clearCommandWindowSetting.addListener(clearCommandWindowListener);
		} catch (Exception e) {
			Log.logException(e);
		}
		
	    try {
			// add a listener to the UseStrict setting
			Setting useStrictSetting = SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "unittest"), Boolean.class, "UseStrict");
			SettingAdapter strictListener = new SettingAdapter() {
		        public void settingChanged(SettingChangeEvent e) {
		        	// fRunnerOptionsListener is read when the event fires, not when this adapter
		        	// is created, so it sees whatever listener the field holds at that time.
		        	fRunnerOptionsListener.strictValueChanged(fRunnerOptions);
		        }
		    };
		    
		    fLiveEditorRep.putProperty(USE_STRICT_LISTENER, strictListener);
		    fLiveEditorRep.putProperty(USE_STRICT_SETTING, useStrictSetting);
		    
		    useStrictSetting.addListener(strictListener);
	    } catch (Exception e) {
	    	Log.logException(e);
	    }
	    
	    try {
			// add a listener to the UseParallel setting
			Setting useParallelSetting = SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "unittest"), Boolean.class, "UseParallel");
			SettingAdapter parallelListener = new SettingAdapter() {
		        public void settingChanged(SettingChangeEvent e) {
		        	fRunnerOptionsListener.useParallelValueChanged(fRunnerOptions);
		        }
		    };
		    
		    fLiveEditorRep.putProperty(USE_PARALLEL_LISTENER, parallelListener);
		    fLiveEditorRep.putProperty(USE_PARALLEL_SETTING, useParallelSetting);
		    
		    // UseParallel and UseDebug both end in updateCheckBoxes, which recomputes the mutual
		    // enabling of the debug and parallel boxes.
		    useParallelSetting.addListener(parallelListener);
	    } catch (Exception e) {
	    	Log.logException(e);
	    }
	    
	    try {
			// add a listener to the UseDebug setting
			Setting useDebugSetting = SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "unittest"), Boolean.class, "UseDebug");
			SettingAdapter debugListener = new SettingAdapter() {
        		public void settingChanged(SettingChangeEvent e) {
        			fRunnerOptionsListener.debugValueChanged(fRunnerOptions);
        		}
        	};
        	
        	fLiveEditorRep.putProperty(USE_DEBUG_LISTENER, debugListener);
        	fLiveEditorRep.putProperty(USE_DEBUG_SETTING, useDebugSetting);
        	
        	useDebugSetting.addListener(debugListener);
	    } catch (Exception e) {
			Log.logException(e);
	    }
	    
	    try {
			// add a listener to the OutputDetail setting
			Setting outputDetailSetting = SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "unittest"), Integer.class, "OutputDetail");
			SettingAdapter outputDetailListener = new SettingAdapter() {
        		public void settingChanged(SettingChangeEvent e) {
        			fRunnerOptionsListener.outputDetailValueChanged(fRunnerOptions);
        		}
        	};
        	
        	fLiveEditorRep.putProperty(OUTPUT_DETAIL_LISTENER, outputDetailListener);
        	fLiveEditorRep.putProperty(OUTPUT_DETAIL_SETTING, outputDetailSetting);
        	
        	outputDetailSetting.addListener(outputDetailListener);
	    } catch (Exception e) {
        	Log.logException(e);
        }
	    
	    try {	    
		    // add a listener to the LoggingLevel setting
	        Setting loggingLevelSetting = SettingUtils.getSetting(SettingUtils.getSettingPath("matlab", "unittest"), Integer.class, "LoggingLevel");
	        SettingAdapter loggingLevelListener = new SettingAdapter() {
	            public void settingChanged(final SettingChangeEvent e) {
	            	fRunnerOptionsListener.loggingLevelValueChanged(fRunnerOptions);
	            }
	        };
	        	
	        fLiveEditorRep.putProperty(LOGGING_LEVEL_LISTENER, loggingLevelListener);
	        fLiveEditorRep.putProperty(LOGGING_LEVEL_SETTING, loggingLevelSetting);
	        
	        loggingLevelSetting.addListener(loggingLevelListener);   
	    } catch (Exception e) {
	    	Log.logException(e);
	    }
	}
	
	/**
	 * The width is matched across the run tests label and both pause labels, so the pause control
	 * has one width whichever of those labels it shows.
	 */
	private static TSToolSet.ToolDecorator createRunTestsAndPauseDecorator() {
		return EditorToolSetFactory.createMatchingWidthDecorator(
				new String[] {
				  LiveRunTestsToolSet.CATALOG.getString("RunTests.Tool.RunTests.label"),
				  EditorToolSetFactory.getPauseLabel(),
				  EditorToolSetFactory.getPausingLabel()
				}
		);
	}
}
