package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Test toolstrip (080): the runner options start at the settings' factory values, keep what is ticked and tell listeners. */
class RunTestsRunnerOptionsTest {

    @Test
    void tickedOptionsAreKeptInTheSettingsAndListenersHearOfThem() {
        RunnerOptions options = RunTestsRunnerOptions.getSharedInstance();
        assertFalse(options.getDebugValue());
        assertEquals(Verbosity.DEFAULT, options.getOutputDetailValue());

        List<String> heard = new ArrayList<>();
        options.addRunnerOptionsListener(new RunnerOptionsListener() {
            @Override
            public void debugValueChanged(RunnerOptions changedState) {
                heard.add("debug " + changedState.getDebugValue());
            }

            @Override
            public void outputDetailValueChanged(RunnerOptions changedState) {
                heard.add("detail " + changedState.getOutputDetailValue());
            }
        });
        options.setDebugValue(true);
        options.setOutputDetailValue(Verbosity.integerToEnum(4));

        assertTrue(new RunTestsRunnerOptions().getDebugValue());
        assertEquals(4, new RunTestsRunnerOptions().getOutputDetailValue().toInteger());
        assertEquals(List.of("debug true", "detail " + Verbosity.integerToEnum(4)), heard);
        options.setDebugValue(false);
        options.setOutputDetailValue(Verbosity.DEFAULT);
    }

    @Test
    void aListenerThatStopsListeningWhenToldLeavesTheNextOneToHear() {
        RunnerOptions options = new RunTestsRunnerOptions();
        List<String> heard = new ArrayList<>();
        options.addRunnerOptionsListener(new RunnerOptionsListener() {
            @Override
            public void strictValueChanged(RunnerOptions changedState) {
                heard.add("first");
                options.removeRunnerOptionsLister(this);
            }
        });
        options.addRunnerOptionsListener(new RunnerOptionsListener() {
            @Override
            public void strictValueChanged(RunnerOptions changedState) {
                heard.add("second " + changedState.getStrictValue());
            }
        });
        try {
            options.setStrictValue(true);
            assertEquals(List.of("first", "second true"), heard);
        } finally {
            options.setStrictValue(false);
        }
    }
}
