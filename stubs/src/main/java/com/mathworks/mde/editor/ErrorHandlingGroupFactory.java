/*
 * Stand-in for the host editor's error-handling group (com.mathworks.mde.editor.ErrorHandlingGroupFactory):
 * the "pause on errors" options the editor hangs under its run tools. The host's debugger owns them; here
 * the tools get no children and the actions nothing. Called members only.
 */
package com.mathworks.mde.editor;

import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;

public final class ErrorHandlingGroupFactory {
    private ErrorHandlingGroupFactory() {
    }

    public static Disposable addErrorHandlingGroupTools(TSToolSetContents contents, String[] parentToolNames) {
        return new Disposable() {
            public void dispose() {
            }
        };
    }

    public static Disposable addErrorHandlingGroupTools(TSToolSetContents contents, String parentToolName) {
        return addErrorHandlingGroupTools(contents, new String[] {parentToolName});
    }

    public static void attachErrorHandlingGroupActions(TSToolSet toolSet, String[] parentToolNames) {
    }
}
