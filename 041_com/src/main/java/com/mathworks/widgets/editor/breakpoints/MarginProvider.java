/*
 * Contract for supplying an editor's breakpoint margin and execution display: isApplicable says
 * whether a provider handles an editor, and the build methods create the margin for a multi-view
 * text pane and the execution adapter.
 */
package com.mathworks.widgets.editor.breakpoints;

import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.widgets.SyntaxTextPaneMultiView;

public interface MarginProvider {
    public boolean isApplicable(final Editor editor);
    
    public BreakpointMargin<? extends Breakpoint> buildMargin(final Editor editor, final SyntaxTextPaneMultiView stpMultiView);
    
    public ExecutionDisplayAdapter buildExecutionAdapter(final Editor editor);
}
