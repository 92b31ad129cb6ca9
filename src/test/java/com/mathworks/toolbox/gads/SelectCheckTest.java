package com.mathworks.toolbox.gads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/** The pattern-search tool's output functions, as its window builds them, opened twice on one model. */
class SelectCheckTest {

    @Test
    void reopeningKeepsTheStoredOutputFunctions() throws Exception {
        final Hashtable model = new Hashtable();
        model.put("OutputFcns", "[]");
        final GADS tool = new GADS() {
            public void setChangedState(boolean b) { }
            public void FPPItemChanged(String newFn) { }
            public Hashtable getChangedModel() { return model; }
            public void updateModels(String key, String val) { model.put(key, val); }
        };
        final String[] written = new String[2];
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < 2; i++) {
                new SelectCheck(tool, model, "OutputFcns", new String[] {"@psoutputhistory"},
                        new String[] {"History"}, 154, 92, 180, "@psearchtooloutput");
                written[i] = (String) model.get("OutputFcns");
            }
        });
        assertEquals(written[0], written[1]);
    }
}
