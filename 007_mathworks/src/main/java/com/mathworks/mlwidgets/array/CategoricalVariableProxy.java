/*
 * Acts as the Variable Editor data proxy for categorical variables: each editing action is turned
 * into a call to a MATLAB helper function, built as a command string and run in MATLAB.
 * fWorkspaceID chooses how that string runs: 0 sends it through MatlabEvalDoer or the inherited
 * evalMatlabString with the undo manager, and any other value sends it to the user-action MCR's
 * evalNoOutput with no undo manager. Column rename, row rename and column move do nothing. Changes
 * report a workspace change through MatlabWorkspaceListener afterwards, and
 * getColumnNamesAndMetaData only reads.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;

import java.util.List;

public class CategoricalVariableProxy extends VarEditorDataProxyAdapter
{
	/**
	 * Fixed at construction; 0 selects the undoable MatlabEvalDoer/evalMatlabString path in every
	 * editing method that branches on it.
	 */
	private int fWorkspaceID=0;
	
	public CategoricalVariableProxy(int wsID)
	{
		fWorkspaceID=wsID;
	}
	
	/**
	 * Evaluates variableEditorMetadata with workspaceName spliced in unquoted, so it is read as a
	 * MATLAB expression such as a variable name. Any exception is swallowed and null is returned.
	 */
	@Override
	public Object getColumnNamesAndMetaData(String workspaceName)
	{
		Object columnData=null;
		
		try
		{
			columnData=Matlab.mtFeval("eval", new Object[] {"variableEditorMetadata(" + workspaceName + ");"}, 1);		      
		} 
		catch (Exception e) {;}
		       
		return columnData;
	}
	
    @Override
    public void renameColumn(WorkspaceVariable variable,
        							int column,
        							String newColumnName,
        							WorkspaceUndoManager undoManager)
    {
    	return;
    }
    
    
    @Override
    public void renameRow(WorkspaceVariable variable,
        						  int row,
        						  String newRowName,
        						  WorkspaceUndoManager undoManager)
    { 
    	return; 		
    }

    /**
     * Runs in two stages on the MATLAB thread. The inner mtEval calls variableEditorMetadataCode,
     * which returns a command string, and the outer mtEval runs that returned string. When MATLAB
     * is not available nothing is built into a worker and no change is reported.
     */
    @Override
    public void setMetadata(WorkspaceVariable variable,
    							   int linearCellIndex,
    							   String classMethod,
    							   String setValue,
							   WorkspaceUndoManager undoManager)
	{
	    // If string contains a ' and the ' is not escaped char, escape it
	    String escapedSetValue = setValue;
	    // A value is doubled only if it holds a quote and no doubled pair anywhere. For example,
	    // it's becomes it''s, while a value already containing '' is passed through unchanged.
	    if ((escapedSetValue.matches(".*'.*") && !escapedSetValue.matches(".*''.*")))
	        escapedSetValue = escapedSetValue.replaceAll("'", "''");

        // The variable name appears twice: first unquoted, so MATLAB passes its value, then
        // quoted, so the helper also receives the name.
        final String evalStr = 		"variableEditorMetadataCode(" +
	    							variable.getVariableName() + ",'" + 
	    							variable.getVariableName() + "'," +
	    							linearCellIndex + ",'" + 
	    							classMethod + "','" +  
	    							escapedSetValue + "')";
        
		if (Matlab.isMatlabAvailable()) {

		    final MatlabWorker worker = new MatlabWorker() 
		    {
			    @Override
                public Object runOnMatlabThread() throws Exception
			    {
					Matlab.mtEval( (String)Matlab.mtEval(evalStr,1) );
		            return null;
			    }
			    
	            @Override
                public void runOnAWTEventDispatchThread(final Object value)
	            {
	                // Runs on the event dispatch thread only after the MATLAB-side eval has
	                // returned without throwing, so listeners see the updated variable.
	                MatlabWorkspaceListener.reportWSChange();
	            }
		    };
		    worker.start();
		}
	}
    
    
    @Override
	public void deleteTableObjectColumns(WorkspaceVariable variable, List<int[]> selectedIntervals, WorkspaceUndoManager manager)
	{
    	final String varName = variable.getVariableName();
		// Converts the selected intervals into a MATLAB array literal, which is spliced in as the
		// third argument.
		String intervalArray = getMatlabIntervalArrayString(selectedIntervals);
		
		if (fWorkspaceID==0){
			String evalStr = "variableEditorColumnDeleteCode(" + varName + "," +
														 "'" + varName + "'," +
														 intervalArray + ")";
			// Requires a string first output from the helper and logs it for undo under a fresh
			// key from the manager.
			MatlabEvalDoer matlabDoer = new MatlabEvalDoer(varName,
					evalStr,
					true, /*requireFirstStringOutputOnEval*/
					true, /*needsUndoLogging*/
					manager,
					//undo cache key
					WorkspaceUndoManager.getNewKey(manager));
			
			Runnable r = new Runnable(){
				public void run()
				{
					MatlabWorkspaceListener.reportWSChange();
				}
			};
			// Must be set before run() so the workspace-change notice fires once the doer
			// finishes.
			matlabDoer.setRunnableToExecuteAtEnd(r);
			matlabDoer.run();
			
		} else {
			
			String evalStr = "variableEditorColumnDeleteCode(" + varName + "," +
															"'" + varName + "'," +
															intervalArray + ")";
			// This path is not given the undo manager, so the deletion is not registered for undo
			// here.
			WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalStr);
		}
	}

    @Override
    public void deleteTableObjectRows(final WorkspaceVariable variable, List<int[]> selectedIntervals,WorkspaceUndoManager manager)
    {
    	final String varName = variable.getVariableName();
    	
		String intervalArray = getMatlabIntervalArrayString(selectedIntervals);
		
		if (fWorkspaceID==0){
			String evalStr = "variableEditorRowDeleteCode(" + varName + "," +
				 			                            "'" + varName + "'," +
				 			                            intervalArray + ")";
			MatlabEvalDoer matlabDoer = new MatlabEvalDoer(varName,
					evalStr,
					true, /*requireFirstStringOutputOnEval*/
					true, /*needsUndoLogging*/
					manager,
					//undo cache key
					WorkspaceUndoManager.getNewKey(manager));
			
			Runnable r = new Runnable(){
				public void run()
				{
					MatlabWorkspaceListener.reportWSChange();
				}
			};
			matlabDoer.setRunnableToExecuteAtEnd(r);

			matlabDoer.run();
		
		} else {
			
		    final String evalStr = "variableEditorRowDeleteCode(" + 
				variable.getWorkspaceID() + "," +
				"'" + variable.getVariableName() + "'," +
				intervalArray + ")";
			WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalStr);
		}
    }
    
    @Override
    public void moveColumn(
        final WorkspaceVariable variable,
        final int fromColumn,
        final int toColumn,
		WorkspaceUndoManager manager)
    {
    	return;
    }
    
    
	@Override
	public void sort(WorkspaceVariable variable,
		                              String[] linearIndicesStringArray,
		                              boolean ascending,
		                              WorkspaceUndoManager manager)
	{
		// The string from getColumnNamesForSort is inserted as-is as the third argument; the
		// boolean literal that follows gives the sort direction.
		final String linearIndicesString = getColumnNamesForSort(linearIndicesStringArray,false);
		
		if (ascending){
			
			if (fWorkspaceID==0)
			{
				final String evalStr="variableEditorSortCode(" + variable.getVariableName() + ",'" + 
					                                		  variable.getVariableName() + "'," +
					                                         linearIndicesString + ",true)";
				                        
				evalMatlabString(variable,evalStr,manager);
			}else{
				final String evalStr="variableEditorSortCode(" + variable.getVariableName() + ",'" + 
						variable.getWorkspaceID() + "'," +
						linearIndicesString + ",true)";
				WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalStr);
			}
		}else{
			
			if (fWorkspaceID==0)
			{
				final String evalStr="variableEditorSortCode(" + variable.getVariableName() + ",'" +
						variable.getVariableName() + "'," +
						linearIndicesString + ",false)";
				evalMatlabString(variable,evalStr,manager);
			}else{
				final String evalStr="variableEditorSortCode(" + variable.getVariableName() + ",'" +
						variable.getWorkspaceID() + "'," +
						linearIndicesString + ",false)";
				WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalStr);
			}			
		}
	}

	@Override
	public void clearRegion(WorkspaceVariable variable,
            						    List<int[]> rowLinearIndices,
									    List<int[]> colLinearIndices,
            						    WorkspaceUndoManager manager)
	{
		// Both index lists become MATLAB interval array literals, passed as the third and fourth
		// arguments.
		String rowLinearIndicesString = getMatlabIntervalArrayString(rowLinearIndices);
		String colLinearIndicesString= getMatlabIntervalArrayString(colLinearIndices);        
		if (fWorkspaceID==0){
			String evalStr = "variableEditorClearDataCode(" + variable.getVariableName() + ",'" + 
												  variable.getVariableName() + "'," +
												  rowLinearIndicesString + "," +
												  colLinearIndicesString + ");";
			
			evalMatlabString(variable,evalStr,manager);
		}else{

			String evalStr = "variableEditorClearDataCode(" + variable.getVariableName() + ",'" + 
					  	variable.getWorkspaceID() + "'," +
					  	rowLinearIndicesString + "," +
					  	colLinearIndicesString + ");";
			WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(evalStr);
		}
		
		// Runs after either branch has dispatched its command.
		MatlabWorkspaceListener.reportWSChange();
	}
}
