package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

/**
 * Carries the outcome of one remote feval back to the caller; the superclass keeps the sequence
 * number of the command it answers.
 */
class FevalResult extends FinalReturnMessage {
    
    //result -- the output variables are in this object 
	private Object  fResult;
    private int fnlhs;     //number of outputs requested
    
    //status information unpacked from the raw status word
	private int fInputRequester;
	private int fExecutionStatus;
	private int fCodeBlockStatus;

	//retain the entire unpacked status word
	private int fRawStatus;

	public FevalResult(int status, Object result_, int nlhs_, long orig_sequence_num) {

		super(orig_sequence_num);
    	
		//unpack and store the status bits
		fRawStatus       = status;
		// All three fields are decoded from the same status word, and fRawStatus keeps the
		// undecoded word next to them.
		fInputRequester  = Matlab.getInputRequester(status);
		fExecutionStatus = Matlab.getExecutionStatus(status);
		fCodeBlockStatus = Matlab.getCodeBlockStatus(status);
		
		//store the result object until we need it
		fResult = result_;
        fnlhs=nlhs_;
	}
    
    public int getExecutionStatus() { return fExecutionStatus; }
    public int getCodeBlockStatus() { return fCodeBlockStatus; }
    public int getInputRequester() { return fInputRequester; }
    public int getRawStatus() { return fRawStatus; }
    
    public Object getResult() { return fResult; }
    protected void setResult(Object result) {
        fResult=result;
    }
    
    public void dispose() {}

    /**
     * IntervalResultImpl checks the shape of fResult against this count.
     */
    public int getNlhs(){ return fnlhs; }
    
    public String toString() {
        return "Command execution results for command " + fOriginalSequenceNumber + '\n' + "Raw status " + fRawStatus + '\n' + "Input requester " + fInputRequester + '\n' + "Execution status " + fExecutionStatus + '\n' + "Code block status " + fCodeBlockStatus;
    }
  
}
