package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.services.message.MWMessage;

import java.awt.Frame;
import java.util.Vector;

/**
 * ArrayViewLooper is a static utility class. It serves a number of functions
 * for the ArrayViewer.
 * <p>
 * Firstly, it provides a single Jmi connector utility for all the array viewers
 * to use. We don't want each array viewer instance creating its own Matlab instance...
 * <p>
 * We register and handle needed interest callbacks for all the array viewers.  
 * <p>
 * We contain the functionality to get and set data in the workspace.
 *
 * Several operations are asynchronous, and so they must be completed by interacting with the JMI
 * (Java <-> Matlab interface) to use non-blocking mechanisms.
 *
 * Operations that talk to MATLAB check that sAvailable is true (the Matlab JMI connection is open).
 */
@Deprecated
public class  ArrayViewLooper
{
	/**
	 * Static initializers run in textual order, so this explicit false must come before the static
	 * block; declared after it, the initializer would reset sAvailable to false after the block
	 * set it to true.
	 */
	private static boolean sAvailable = false;	// initialize before sMatlab
	private static Matlab sMatlab;			// guarantee one connection instance
	private static Vector sMVDList = new Vector(); // will store MatlabVariableData instances
	private static RefSetHandler sRefSetHandler = new RefSetHandler();

	static
	{
		// if MATLAB is not available then we will leave sAvailable set to false

		if (Matlab.isMatlabAvailable())
		{
			sAvailable = true;
			// get connection - assume that isMatlabAvailable now has
			// actually brought MATLAB up successfully
			sMatlab = new Matlab();
			// we will enable interest on a single instance of our InterestHandler.
			InterestHandler ih = new InterestHandler();
			// One handler instance is registered five times for family 3 with different values. It
			// forwards every family-3 event id unchanged.
			sMatlab.registerInterest(3,
				Integer.MIN_VALUE, ih);
			sMatlab.registerInterest(3,
				1073741824, ih);
			sMatlab.registerInterest(3,
				536870912, ih);
			sMatlab.registerInterest(3,
				268435456, ih);
			sMatlab.registerInterest(3,
				1, ih);
		}
	} 
	
	
	/**
	 * Constructor - does nothing other than prevent instantiation.
	 */
	private ArrayViewLooper()
	{
	} 
	

// - utilities for individual MVD instances -------------------------------------

	/**
	 *	Get a list of calling stack frames.
	 *	If successful then the given MVD (if not null) will be told what the stack is.
	 *	@param initialRequest true if this is the first request.
	 */
	static void getStack (final MatlabVariableData mvd, boolean initialRequest)
	{
		if (sAvailable)
		{
			sMatlab.eval (	"dbstack",
					new GetStackHandler (mvd, initialRequest)
					) ;
		}
	}
	
	private static class GetStackHandler implements CompletionObserver
	{
		private MatlabVariableData fData;	// handle
		private boolean fInitialRequest;
		
		GetStackHandler (MatlabVariableData data, boolean initialRequest)
		{
			fData = data;
			fInitialRequest = initialRequest;
		}
		//Receives dbstack result
		public void completed(int status, Object result)
		{
			// A failed call or a non-String result leaves the data instance untold; it may be
			// null.
			if (successful (status) && (result instanceof String))
			{
				String stack = ArrayViewUtils.getCurrentStack ((String) result);
				if (fData != null)
				{
					fData.gotStack (stack, fInitialRequest);
				}
			}
		}
	}

	
	/**
	 *	Set contents of a variable to new text.
	 *	RefSetHandler will deal with completion.
	 */
	static void setValue(MLArrayRef variableRef, Object[] value, String type, 
				final MatlabVariableData data, final Frame f)
	{
		// One RefSetHandler serves every set call, so a request made while an earlier one is
		// pending is silently dropped, with no queueing and no callback to the caller.
		if (sAvailable && !sRefSetHandler.isBusy())
		{
			// Configure before feval so the reply is routed to this caller's data and frame rather
			// than the previous caller's.
			sRefSetHandler.configure (data, f);
			sRefSetHandler.setBusyState (true);
			// the following will call arrayviewfunc...
			Object[] cmdargs = new Object[] {
					"setdata", variableRef, value, type
					};
			sMatlab.feval ("arrayviewfunc", cmdargs, 1, sRefSetHandler) ;
		}
	}
	
	
	/**
	 *	Set desired character width.
	 */
	static void setVarWidth (MLArrayRef variableRef, int charWidth,
					final MatlabVariableData data, final Frame f)
	{
		if (sAvailable && !sRefSetHandler.isBusy())
		{
			sRefSetHandler.configure (data, f);
			sRefSetHandler.setBusyState (true);
			// the following will call arrayviewfunc...
			Object[] cmdargs = new Object[] {
					"setvarwidth", variableRef, new Integer (charWidth)
					};
			sMatlab.feval ("arrayviewfunc", cmdargs, 1, sRefSetHandler) ;
		}
	}
	
	
	/**
	 *	Set desired character height.
	 */
	static void setVarHeight (MLArrayRef variableRef, int charHeight,
					final MatlabVariableData data, final Frame f)
	{
		if (sAvailable && !sRefSetHandler.isBusy())
		{
			sRefSetHandler.configure (data, f);
			sRefSetHandler.setBusyState (true);
			// the following will call arrayviewfunc...
			Object[] cmdargs = new Object[] {
					"setvarheight", variableRef, new Integer (charHeight)
					};
			sMatlab.feval ("arrayviewfunc", cmdargs, 1, sRefSetHandler) ;
		}
	}
	
	
	/**
	 *	Handles the result of a set operation.
	 *	This class is shared by all MatlabVariableData instances; while it is
	 *	busy, further set requests are ignored.
	 *	If the set ref method returns a string value then this is a program
	 *	feedback item, otherwise it is a qualified ref.
	 */
	private static class RefSetHandler implements MatlabListener
	{
		private MatlabVariableData fData;
		private Frame fFrame;
		private boolean fIsBusy = false;
		
		//Handles return on fevals - the configured data instance
		//receives the new reference. This allows the same
		//handler to serve many objects
		public void matlabEvent(MatlabEvent event)
		{
			// With no data instance, only failures that carry a message are shown. With one, any
			// String result raises an alert, even on success.
			if (fData == null)
			{
				// feedback alerts only
				if (!successful (event.getStatus()) &&
				(event.getResult() instanceof String))
				{
					if (fFrame != null)
					{
						ArrayViewUtils.arrayViewAlert (fFrame, (String) event.getResult()) ;
					}
				}
			}
			else
			{
				// successful or not, send off a response to whomsoever
				if (event.getResult() instanceof String)
				{
					if (fFrame != null)
					{
						ArrayViewUtils.arrayViewAlert (fFrame, (String) event.getResult()) ;
					}
				}
				else
					if (event.getResult() instanceof MLArrayRef)
					{
						fData.setVariableRef ((MLArrayRef) event.getResult()) ;
					}
			}
			// Busy is cleared only here, on any outcome. Until a reply arrives, setValue,
			// setVarWidth and setVarHeight all do nothing.
			fIsBusy = false;
		}
		
		
		public void configure (MatlabVariableData data, Frame frameObject)
		{
			fData = data;
			fFrame = frameObject;
		}
		
		public void setBusyState (boolean state)
		{
			fIsBusy = state;
		}
		
		public boolean isBusy ()
		{
			return fIsBusy;
		}
	}

	
	/**
	 *	Evaluate the given string as a Matlab expression or function.
	 *	There is no handling of feedback beyond putting up alerts.
	 *	No feedback is given if the frame argument is null.
	 */
	static void eval (String cmdstr, Frame frameObject)
	{
		if (sAvailable)
		{ 
			// With no frame the result is discarded entirely, including errors.
			if (frameObject != null)
				sMatlab.eval (cmdstr, new EvalHandler (frameObject));
			else
				sMatlab.eval (cmdstr, (CompletionObserver) null);
		}
	}
	
	/**
	 * EvalHandler deals with alerting the user to problems, if the frame
	 * is not null.
	 */
	private static class EvalHandler implements CompletionObserver
	{
		private Frame fFrame;
		
		EvalHandler(Frame frameObject)
		{
			fFrame = frameObject;
		}

		public void completed(int status, Object result)
		{
			if (!successful (status) &&
			(result instanceof String) &&
			(fFrame != null) )
				ArrayViewUtils.arrayViewAlert (fFrame, (String) result);
		}
	}
	
	
	/**
	 *	Get the data for a given reference.
	 */
	 public static void getData(final MatlabVariableData data,
												MLArrayRef ref, String type, boolean retainRef)
	{
		if (sAvailable)
		{
			Object[] cmdargs = new Object[] {
					"getdata", ref, type
					};
			sMatlab.feval("arrayviewfunc", cmdargs, 1, new GetDataHandler (data, ref, retainRef));
		}
	}
	
	/**
	 *	Handles the result of a get operation.
	 */
	private static class GetDataHandler implements MatlabListener
	{
		private MatlabVariableData fData;

		private MLArrayRef fRef;
			
		GetDataHandler(final MatlabVariableData data, MLArrayRef ref, boolean retainRef)
		{
			fData = data;
			// the kept ref is disposed once the result arrives
			if (retainRef)
			{
				fRef = ref;
			}
			else
			{
				fRef = null;
			}
		}
		public void matlabEvent(MatlabEvent event)
		{
			// successful?
			if (Matlab.getExecutionStatus (event.getStatus()) == 0)
			{
				if (fData != null)
				{
					Object result = event.getResult();
					if (result instanceof String)
					{
						// success.
						fData.gotData ((String) result) ;
					}
					else
					{
						// failure
						fData.gotData (null) ;
					}
				}
			}
			else if (fData != null)
			{
				// failure
				fData.gotData (null) ;
			}
			// kill off ref if appropriate
			if (fRef != null)
			{
				fRef.dispose();
			}
		}
	}
	
	
	/**
	 *	Get a reference to a Matlab variable if it exists.
	 *	gotRef is called on the owning data structure with the results.
	 *	The variable specification is a string, not a qualified reference.
	 *	A reference may be returned.
	 */
	static void getRef (MatlabVariableData mvd, String spec)
	{
		getExist (spec, new GetRefHandler (mvd, spec));
	}
	
	/**
	 *	If a variable exists then a reference to it is retrieved.
	 */
	private static class GetRefHandler implements CompletionObserver
	{
		private MatlabVariableData fData;
		private String fName;
		private int fStep;
		
		GetRefHandler (MatlabVariableData data, String name)
		{
			fData = data;
			fName = name;
			fStep = 0;
		}
		
		public void completed(int status, Object result)
		{
			switch (fStep)
			{
				case 0: // check existence
							// If MATLAB is unavailable or spec is null, getExist sends nothing, so
							// this handler never runs and the owner is never told.
							if (gotExist (status, result))
							{
								// go to next stage - get reference
								fStep = 1;
								// This resolves to the private getRef(String, CompletionObserver),
								// so the same observer receives the second reply with fStep
								// already at 1.
								ArrayViewLooper.getRef (fName, this);
							}
							else
							{
								// enquiry failed -> respond to owning variable to say that
								// no reference could be obtained
								fData.gotRef (null, false, true);
							}
							break;
							
				// Step 1 always reports to the owner, passing a null ref if the reference call
				// failed.
				case 1:
							MLArrayRef ref = gotRef (status, result);
							fData.gotRef (ref, true, true);
							break;
			}
		}
	}

	
	/**
	 *	Get a copy that shares data with the original of a variable reference.
	 */
	static void getSharedDataCopy (final MatlabVariableData mvd, MLArrayRef rref)
	{
		// When MATLAB is unavailable no call is made and gotSharedDataCopy is never invoked.
		if (sAvailable)
		{
			Object[] feargs = new Object[] {
					new double[] { 45 }, rref
					} ;
			sMatlab.feval ("system_dependent", feargs, 1,
					new GetSharedDataCopyHandler (mvd)
					) ;
		}
	}
	
	/**
	 *	Completes a call to system_dependent(45,qualified reference).
	 *	gotSharedDataCopy is called on the owning data structure with the results.
	 */
	private static class GetSharedDataCopyHandler implements CompletionObserver
	{
		private MatlabVariableData fData;
			
		GetSharedDataCopyHandler(final MatlabVariableData data)
		{
			fData = data;
		}
		
		public void completed(int status, Object result)
		{
			// Any failure or a non-reference result is reported as null, so the owner always hears
			// back once MATLAB replies.
			if (fData != null)
			{
				if (successful (status) && (result instanceof MLArrayRef))
				{
					// got an MLArrayRef back
					fData.gotSharedDataCopy ((MLArrayRef) result);
				}
				else
				{
					fData.gotSharedDataCopy (null);
				}
			}
		}
	}
	
	
// -- methods for registering and unregistering MVD instances ----------------------

	static void register (MatlabVariableData mvd)
	{
		synchronized (sMVDList)
		{
			// The contains check keeps each instance in the list once, so it receives one
			// gotInterest call per event.
			if (!sMVDList.contains (mvd))
			{
				sMVDList.add (mvd); // => only one link from connector to MVD instance
			}
		}
	} 

	
	static void unregister (MatlabVariableData mvd)
	{
		synchronized (sMVDList)
		{
			if (sMVDList.contains (mvd))
			{
				sMVDList.remove (mvd); // => no further interest callbacks are possible
			}
		}
	} 


// -- Looper utilities for asynchronous jobs initiated by individual MVD instances -------

	/**
	 *	Check if a given name is a variable.
	 *	Caller should eventually get either a numeric value or a rejection from MATLAB.
	 */
	private static void getExist(String spec, CompletionObserver cc)
	{
		if (sAvailable && (spec != null))
		{
			Object[] fval = new Object[1];
			fval[0] = spec;
			sMatlab.feval ("exist", fval, 1, cc);
		}
	} 


	/**
	 *	Get a reference to a variable.
	 *	Caller should eventually get either a reference or a rejection from MATLAB.
	 */
	private static void getRef(String spec, CompletionObserver cc)
	{
		if (sAvailable && (spec != null))
		{
			Object[] feargs = new Object[] {
					"system_dependent(45," + spec + ")"
					} ;
			sMatlab.feval ("eval", feargs, 1, cc);
		}
	} 

	
	/**
	 *	Returns the result of a stack call.
	 */
	private static String gotStack (int status, Object result)
	{
		String stack = null;
		if (successful (status) && (result instanceof String))
		{
			stack = ArrayViewUtils.getCurrentStack ((String) result);
		}
		return stack;
	}

	
	/**
	 *	Returns true if an exist call reported a variable.
	 */
	private static boolean gotExist (int status, Object result)
	{
		boolean exists = false;
		if (successful (status) && (result instanceof double[]))
		{
			final double[] doubleArray = (double[]) result;
			if ((doubleArray.length == 1))
			{
				// Only a single value of exactly 1 counts as existing. For example, {1.0} gives
				// true, while {2.0} or an empty array gives false.
				exists = (doubleArray[0] == 1);
			}
		}
		return exists;
	}

	
	/**
	 *	Returns a reference if the call completed successfully,
	 *	otherwise null.
	 */
	private static MLArrayRef gotRef (int status, Object result)
	{
		MLArrayRef ref = null;
		if (successful (status) && (result instanceof MLArrayRef))
		{
			ref = (MLArrayRef) result;
		}
		return ref;
	}

	
	// same class for all Data instances: interest events of family 3
	// are forwarded to every registered data instance.
	private static class InterestHandler implements CompletionObserver
	{
		public void completed (int status, Object result)
		{
			MWMessage mwm = (MWMessage) result;
			// Both keys are assumed present with Integer values; the message is read before the
			// family is checked.
			int familyID = ((Integer) mwm.findData("familyid")).intValue();
			int eventID = ((Integer) mwm.findData("eventid")).intValue();
			
			if (familyID == 3)
			{
				MatlabVariableData mvd;
				int i;
				Vector<MatlabVariableData> v;
				synchronized (sMVDList)
				{
					// Copy under the lock and notify outside it, so gotInterest may call register
					// or unregister without modifying the list being iterated.
					v = (Vector<MatlabVariableData>) sMVDList.clone();
				}
				for (i=0 ; i<v.size() ; i++)
				{
					if ((mvd = v.elementAt(i)) != null)
					{
						mvd.gotInterest(eventID);
					}
				}
			}
		}
		
	} // InterestHandler


	/**
	 *	report success or failure...
	 */
	private static boolean successful (int status)
	{
		// Only an execution status of 0 counts as success.
		return (Matlab.getExecutionStatus (status) == 0);
	}


} // ArrayViewLooper
