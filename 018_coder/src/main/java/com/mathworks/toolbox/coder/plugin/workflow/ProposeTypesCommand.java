package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;

import java.io.File;

/**
 * Runs the fixed-point type proposal in MATLAB, then fetches the report. A text report is printed,
 * and a structured one is parsed and passed to every registered ProposedTypesListener.
 */
public final class ProposeTypesCommand implements Command
{
    private final static Matlab MATLAB = new Matlab();

    private final WorkflowStep fStep;
    private Command fMatlabCommand;
    private Configuration fConfiguration;
    private boolean fCanceled;

    public ProposeTypesCommand(File aDotCtfFile, ReadableConfiguration aConfiguration, XmlReader aXmlReader)
    {
        fConfiguration = (Configuration)aConfiguration;
        // The step is kept so its output tab can be selected after a successful run.
        fStep = fConfiguration.getTarget().getWorkflow().getStepByKey("category.workflow.proposefixpttypes");
        final String mCode = "emlhdlcoder.WorkFlow.Manager.instance.wfa_proposeFixedPointTypes";
        fMatlabCommand = new VerifyCodeMatlabCommand(mCode);
    }

    @Override
    public void execute(final CommandStatus aStatus)
    {
        // Tell the data widget consumers that we are about to load their data.
        for (ProposedTypesListener pl: ProposeTypesWidget.getWidgetList())
        {
            pl.notifyLoading();
        }
        
        // Execute the Propose Types M-Code
        fMatlabCommand.execute(aStatus);
        String code = "emlhdlcoder.WorkFlow.Manager.instance.wfa_getProposedTypesReport";
        MATLAB.feval("eval", new Object[] { code }, 1, new MatlabListener()
        {
            @Override
            public void matlabEvent(MatlabEvent event)
            {
                boolean success = Matlab.getExecutionStatus(event.getStatus()) == 0;
                if (success)
                {
                    Object result = event.getResult();
                    // The report comes back either as plain text to print or as an Object[] to
                    // parse into a model.
                    if (result instanceof String)
                    {
                        String report = (String)result;
                        aStatus.printOutputLine(report);
                    }
                    else if (result instanceof Object[])
                    {
                        Object[] bucket = (Object[])result;
                        ProposedTypesModel returnMap = constructProposeTypesMap(bucket);
                        
                        // Pass the data to all Propose Types listeners.
                        for (ProposedTypesListener pl: ProposeTypesWidget.getWidgetList())
                        {
                            pl.updateData(returnMap);
                        }
                    }
                    // Finished is reported for every successful result, including result types
                    // that are neither String nor Object[], which are ignored.
                    aStatus.finished();
                    
                    // Select the Propose Types output tab.
                    MJUtilities.runOnEventDispatchThread(new Runnable()
                    {
                        public void run()
                        {
                            // The tab switch runs later on the event dispatch thread. A cancel
                            // requested by then suppresses it.
                            if (!fCanceled)
                            {
                                WorkflowDialog.getInstance().getOutputModelForStep(fStep).setSelectedTabIndex(1);
                            }
                        }
                    });
                }
                else
                {
                    Object result = event.getResult();
                    if (result != null)
                    {
                        aStatus.printErrorLine(result.toString());
                    }
                    // Any MATLAB error text is printed before the command is marked failed.
                    aStatus.failed(new CommandExecutionException(ProposeTypesCommand.this));
                }
            }
        });
    }

    /**
     * The flag is read only when the output tab is selected, so cancelling does not stop the
     * MATLAB work.
     */
    public void cancel()
    {
        fCanceled = true;
    }

    @Override
    public String toString()
    {
        return fMatlabCommand.toString();
    }

    /** 
     * Construct the proposed types model that will be used to populate the Propose Types window.
     * 
     * @param aBucketOMoney The return object from the wfa_getProposedTypesReport method.
     *        Each entry holds the function name first, followed by cells that each contain
     *        the proposed type data names and the proposed type data values.
     *        The proposed type data values are stored as strings.
     * @return The proposed types model, with the values converted into Boolean, Double or String,
     *         or null if there was no data.
     */
    private ProposedTypesModel constructProposeTypesMap(Object[] aBucketOMoney)
    {
        // Stays null when the bucket is empty or every entry holds only a function name.
        ProposedTypesModel rc = null;
        
        for (Object obj: aBucketOMoney)
        {
            Object[] array = (Object[])obj;
            String functionName = (String)array[0];
            for (int i=1; i<array.length; i++)
            {
                Object[] cell = (Object[])array[i];
                Object[] names = (Object[])cell[0];
                Object[] values = (Object[])((Object[])cell[1])[0];
                assert(names.length == values.length);
                // The model is sized from the names of the first cell, and later cells must use
                // the same names.
                if (rc == null)
                {
                    // allocate table, with room for all the items.
                    rc = new ProposedTypesModel(fConfiguration, names);
                }
                // Convert values as appropriate, and place in table
                String variableName = values[0].toString();
                // Since k starts at 0, the variable name is also stored under names[0].
                for (int k=0; k<names.length; k++)
                {
                    String value = values[k].toString();
                    Object obj2 = null;
                    // Conversion order: "yes"/"true" and "no"/"false" in any case become Boolean.
                    // Otherwise numeric text becomes Double, and anything else stays a String. For
                    // example, "YES" becomes TRUE, "16" becomes 16.0, "NaN" becomes Double.NaN,
                    // and "abc" stays "abc".
                    if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) { obj2 = Boolean.TRUE; }
                    else if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")) { obj2 = Boolean.FALSE; }
                    else
                    {
                        try
                        {
                            obj2 = Double.parseDouble(value);
                        }
                        catch (NumberFormatException e)
                        {
                            obj2 = value;
                        }
                    }
                    rc.setProposedTypeData(functionName, variableName, names[k].toString(), obj2);
                }
            }
        }
        return rc;
    }
}
