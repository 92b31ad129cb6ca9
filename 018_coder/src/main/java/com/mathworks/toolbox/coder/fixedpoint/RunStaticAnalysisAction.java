/*
 * A toolbar action that starts static analysis through the controller and passes along the Boolean
 * continuation supplied at construction. Its drop-down shows the static-analysis option pane held
 * by the controller's data.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.util.ParameterRunnable;

import java.awt.event.ActionEvent;

public class RunStaticAnalysisAction
    extends MJAbstractAction
    implements ActionWithPopupMenu
{
    private final FixedPointController fController;
    private final ParameterRunnable<Boolean> fContinuation;

    public RunStaticAnalysisAction(FixedPointController controller,
                                   ParameterRunnable<Boolean> continuation)
    {
        super(CoderResources.getString("f2f.action.runStaticAnalysis"),
              CoderResources.getIcon("static_analysis.png"));
        fController = controller;
        fContinuation = continuation;
        setTip(CoderResources.getString("f2f.action.runStaticAnalysis.tooltip"));
        setComponentName("f2f.action.runStaticAnalysis");
    }

    public void actionPerformed(ActionEvent e)
    {
        run();
    }

    public void showPopup(PopupListener.PopupCallback callback)
    {
        callback.show(fController.getData().getStaticAnalysisOptionPane());
    }

    /**
     * Returns the controller's result unchanged; the controller decides when the continuation runs
     * and with what value.
     */
    public boolean run()
    {
        return fController.runStaticAnalysis(fContinuation);
    }

}
