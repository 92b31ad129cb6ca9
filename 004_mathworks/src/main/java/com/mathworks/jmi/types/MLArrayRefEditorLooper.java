package com.mathworks.jmi.types;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.awt.EventQueue;

/**
 * Asks the engine for the value of an expression typed in an MLArrayRefEditorPanel; the reference
 * the engine hands back becomes the panel's value.
 */
final class MLArrayRefEditorLooper {
    private static Matlab sMatlab = new Matlab();

    private MLArrayRefEditorLooper() {
    }

    static void evaluateExpression(String expression, final MLArrayRefEditorPanel owner) {
        sMatlab.feval("eval", new Object[] {"system_dependent(45," + expression + ")"}, 1, new CompletionObserver() {
            public void completed(int status, final Object result) {
                if (Matlab.getExecutionStatus(status) == 0 && result instanceof MLArrayRef) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            owner.setRef((MLArrayRef) result);
                        }
                    });
                }
            }
        });
    }
}
