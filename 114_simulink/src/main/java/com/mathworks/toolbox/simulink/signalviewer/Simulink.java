package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.QSortAlgorithm;

/** 
 * The class defines common methods that can be used during communication
 * with a Simulink model or a Simulink block.
 */
public class Simulink extends Matlab {

	/** The string separating the representation of different entries in the 
    large string passing from the Matlab data space */
	public static final String DELIMITER = ""+(char)65533;

    /** Indicates an invalid handle to a block, port or connection line */
	public static final double INVALID_HANDLE = -1;

    /** Signature of <code>Object</code> used to detect the data type */
	public static final String ObjectSignature = (new Object()).getClass().toString ();

	/** Signature <code>DoubleSignature</code> used to detect the data
     * type */
	public static final String DoubleSignature = (new Double (1)).getClass().toString ();

	/** Signature <code>StringSignature</code> used to detect the data
     * type */
	public static final String StringSignature = (new String()).getClass().toString ();

	/** Signature <code>CharacterSignature</code> used to detect the data
     * type */
	public static final String CharacterSignature = (new Character('a')).getClass().toString ();
	
	/** Signature <code>ObjectArraySignature</code> used to detect the data
     * type */
	public static final String ObjectArraySignature = (new Object[1]).getClass().toString ();

	/** Signature <code>doubleArraySignature</code> used to detect the data
     * type */
	public static final String doubleArraySignature = (new double[1]).getClass().toString ();

	/** Signature <code>StringArraySignature</code> used to detect the data
     * type */
	public static final String StringArraySignature = (new String[1]).getClass().toString ();

	/** Signature <code>charArraySignature</code> used to detect the data
     * type */
	public static final String charArraySignature = (new char[1]).getClass().toString ();


	/** The single shared instance of this class.	 */
	private static Simulink fSim_UniqueSimulinkInstance = null;


	/** A null constructor of this class is a private one.  */
	private Simulink () {
	}


	/** Returns the shared instance, creating it on first use.  */
	public static Simulink getSimulinkInstance () {

		// The instance is created on the first call; later calls return the same one.
		if (fSim_UniqueSimulinkInstance == null) {
	    	fSim_UniqueSimulinkInstance = new Simulink ();
		}

		return fSim_UniqueSimulinkInstance;
	}


	/** Calls a MATLAB function asynchronously; the returned data are
     *  postprocessed before the <code>completed&nbsp;</code> method of
     *  the given observer is invoked.
	 *  @param sMatlabFunctionName A name of the Matlab command to be 
     *  executed.
	 *  @param sMatlabAction An action to be executed in the matlab function.
	 *  @param iNumberOfLHSs The number of expected lhs's.
	 *  @param CO An object that implements the <code>CompletionObserver&nbsp;
     *  </code> interface.	 */
	public void feval (String sMatlabFunctionName, 
					   String sMatlabAction,
				 	   int iNumberOfLHSs,
	   			   	   CompletionObserver CO) {

		Object[] obj_ArgIn = { sMatlabAction };

		AsynchronousMatlabCall (sMatlabFunctionName,
							    obj_ArgIn,
								iNumberOfLHSs, 
								CO);
	    return;
	}


	/** Calls a MATLAB function asynchronously; the returned data are
     *  postprocessed before the <code>completed&nbsp;</code> method of
     *  the given observer is invoked.
	 *  @param sMatlabFunctionName A name of the Matlab command to be 
     *  executed.
	 *  @param sMatlabAction An action to be executed in the matlab function.
	 *  @param obj_1st A first argument to be passed.
	 *  @param iNumberOfLHSs The number of expected lhs's.
	 *  @param CO An object that implements the <code>CompletionObserver&nbsp;
     *  </code> interface.	 */
	public void feval (String sMatlabFunctionName, 
					   String sMatlabAction,
					   Object obj_1st,
				 	   int iNumberOfLHSs,
	   			   	   CompletionObserver CO) {

		// The action name always goes first in the argument list. For example, feval("sviewer",
		// "GetSignalName", h, 2, co) sends {"GetSignalName", h} and expects 2 outputs.
		Object[] obj_ArgIn = { sMatlabAction, obj_1st};

		AsynchronousMatlabCall (sMatlabFunctionName,
								obj_ArgIn,
								iNumberOfLHSs, 
								CO);
	    return;
	}


	/** Calls a MATLAB function asynchronously; the returned data are
     *  postprocessed before the <code>completed&nbsp;</code> method of
     *  the given observer is invoked.
	 *  @param sMatlabFunctionName A name of the Matlab command to be 
     *  executed.
	 *  @param sMatlabAction An action to be executed in the matlab function.
	 *  @param obj_1st A first argument to be passed.
	 *  @param obj_2nd A second argument to be passed.
	 *  @param iNumberOfLHSs The number of expected lhs's.
	 *  @param CO An object that implements the <code>CompletionObserver&nbsp;
     *  </code> interface.	 */
	public void feval (String sMatlabFunctionName, 
					   String sMatlabAction,
					   Object obj_1st,
					   Object obj_2nd,
				 	   int iNumberOfLHSs,
	   			   	   CompletionObserver CO) {

		Object[] obj_ArgIn = { sMatlabAction, obj_1st, obj_2nd};

		AsynchronousMatlabCall (sMatlabFunctionName,
								obj_ArgIn,
								iNumberOfLHSs, 
								CO);
	    return;
	}


	/** Calls a MATLAB function asynchronously; the returned data are
     *  postprocessed before the <code>completed&nbsp;</code> method of
     *  the given observer is invoked.
	 *  @param sMatlabFunctionName A name of the Matlab command to be 
     *  executed.
	 *  @param sMatlabAction An action to be executed in the matlab function.
	 *  @param obj_1st A first argument to be passed.
	 *  @param obj_2nd A second argument to be passed.
	 *  @param obj_3rd A third argument to be passed.
	 *  @param iNumberOfLHSs The number of expected lhs's.
	 *  @param CO An object that implements the <code>CompletionObserver&nbsp;
     *  </code> interface.	 */
	public void feval (String sMatlabFunctionName, 
					   String sMatlabAction,
					   Object obj_1st,
					   Object obj_2nd,
					   Object obj_3rd,
				 	   int iNumberOfLHSs,
	   			   	   CompletionObserver CO) {

		Object[] obj_ArgIn = { sMatlabAction, obj_1st, obj_2nd, obj_3rd};

		AsynchronousMatlabCall (sMatlabFunctionName,
							    obj_ArgIn,
								iNumberOfLHSs, 
								CO);
	    return;
	}


	/** Calls a MATLAB function asynchronously; the returned data are
     *  postprocessed before the <code>completed&nbsp;</code> method of
     *  the given observer is invoked.
	 *  @param sMatlabFunctionName A name of the Matlab command to be 
     *  executed.
	 *  @param sMatlabAction An action to be executed in the matlab function.
	 *  @param obj_1st A first argument to be passed.
	 *  @param obj_2nd A second argument to be passed.
	 *  @param obj_3rd A third argument to be passed.
	 *  @param obj_4th A fourth argument to be passed.
	 *  @param iNumberOfLHSs The number of expected lhs's.
	 *  @param CO An object that implements the <code>CompletionObserver&nbsp;
     *  </code> interface.	 */
	public void feval (String sMatlabFunctionName, 
					   String sMatlabAction,
					   Object obj_1st,
					   Object obj_2nd,
					   Object obj_3rd,
					   Object obj_4th,
				 	   int iNumberOfLHSs,
	   			   	   CompletionObserver CO) {

		Object[] obj_ArgIn = { sMatlabAction, obj_1st, obj_2nd, obj_3rd, obj_4th};

		AsynchronousMatlabCall (sMatlabFunctionName,
							    obj_ArgIn,
								iNumberOfLHSs, 
								CO);
	    return;
	}


	/** Calls a MATLAB function asynchronously; the returned data are
     *  postprocessed before the <code>completed&nbsp;</code> method of
     *  the given observer is invoked.
	 *  @param sMatlabFunctionName A name of the Matlab command to be 
     *  executed.
	 *  @param sMatlabAction An action to be executed in the matlab function.
	 *  @param obj_1st A first argument to be passed.
	 *  @param obj_2nd A second argument to be passed.
	 *  @param obj_3rd A third argument to be passed.
	 *  @param obj_4th A fourth argument to be passed.
	 *  @param obj_5th A fifth argument to be passed.
	 *  @param iNumberOfLHSs The number of expected lhs's.
	 *  @param CO An object that implements the <code>CompletionObserver&nbsp;
     *  </code> interface.	 */
	public void feval (String sMatlabFunctionName, 
					   String sMatlabAction,
					   Object obj_1st,
					   Object obj_2nd,
					   Object obj_3rd,
					   Object obj_4th,
					   Object obj_5th,
				 	   int iNumberOfLHSs,
	   			   	   CompletionObserver CO) {

		Object[] obj_ArgIn = { sMatlabAction, obj_1st, obj_2nd, obj_3rd, obj_4th, obj_5th};

		AsynchronousMatlabCall (sMatlabFunctionName,
								obj_ArgIn,
								iNumberOfLHSs,
								CO);
	    return;
	}


	/** Sorts a string array, or sorts paired handle and name data by the
	 *  names.
	 *  @param obj_MData Either a <code>String[]</code> or an
	 *  <code>Object[]</code> holding a <code>double[]</code> of handles and
	 *  a <code>String[]</code> of names.  */
    public Object SortMData (Object obj_MData) {

	   	// Types are matched by comparing getClass().toString() text, such as "class
	   	// [Ljava.lang.String;" for String[].
	   	String asObjectSignatureToParse = obj_MData.getClass().toString ();
        if ((asObjectSignatureToParse.indexOf (ObjectSignature) < 0) &&
			(asObjectSignatureToParse.indexOf (StringArraySignature) < 0)) {
			// The paired form expects a double[] of handles at index 0 and a String[] of names at
			// index 1.
			if (asObjectSignatureToParse.indexOf (ObjectArraySignature) >= 0) {
				double[] adValues = (double[]) ((Object [])obj_MData)[0];
				Object[][] aobj_DataToSort = new Object [2][adValues.length];

				DDQSortAlgorithm SortingAlgorithm = new DDQSortAlgorithm ();

				for (int i = 0; i < adValues.length; i++) {
					// Handles are boxed so that both rows of the sort table hold Objects.
					aobj_DataToSort [0][i] = new Double (adValues[i]);
				}

				// Row 1 is the caller's name array itself, not a copy.
				aobj_DataToSort [1] = (String[]) ((Object [])obj_MData)[1];
				(SortingAlgorithm).sort (aobj_DataToSort, 1, 1);

				// Copy back sorted values to the initial data structure.
				for (int i = 0; i < adValues.length; i++) {
					// Sorted handles are written back into the caller's double[], so the same
					// object is returned.
					adValues[i] = ((Double) aobj_DataToSort[0][i]).doubleValue();
				}
				return obj_MData;
			}
			// Any other type is reported and returned unchanged.
			System.err.println (
				" Wrong data type for the input argument of method <SortMData> in class <Simulink>");
		} else {
			(new QSortAlgorithm ()).sort ((String []) obj_MData);
		}

		return obj_MData;
	}


	/** Splits a long string built in the Matlab data space into the
     *  substrings that lie between consecutive delimiters.
	 *  @param asObjectSignatureToParse A string that needs to be splitted
	 *  into a set of smaller strings.
	 *  @param iOffset The number of characters skipped after each
	 *  delimiter.  */
    public static String[] MString2Array (String asObjectSignatureToParse, 
									int iOffset) {

        // The number of substrings found so far.
		int iPlace = 0;
		// An index in the longstring positioned at the begining of 
		// the current substring.
		int iStartOfRecentSubstring = -1;
		// An index in the longstring positioned at the end 
		// of the current substring.
		int iEndOfRecentSubstring = 0;

		// One char array per substring; the number of substrings cannot
		// exceed the length of the string divided by the delimiter length.
		char[][] aAsStringsBuilderToProcess = 
			new char
				[asObjectSignatureToParse.length()/
					DELIMITER.length()][];

		// Each pass starts at the delimiter that ended the previous substring, so substrings are
		// consecutive. Text before the first delimiter and after the last one is dropped, and a
		// string with fewer than two delimiters yields an empty array. For example, with D as the
		// delimiter, "xDaDbD" gives {"a", "b"}.
		while (iEndOfRecentSubstring != -1) {

			// Get the index of the beginning of the current substring .
			iStartOfRecentSubstring = 
				asObjectSignatureToParse.indexOf (
					DELIMITER, 
						iStartOfRecentSubstring+1);

			// Searches for the next index of the end of the recent substring.
			iEndOfRecentSubstring = 
				asObjectSignatureToParse.indexOf (
					DELIMITER, 
						iStartOfRecentSubstring +1);

			if (iEndOfRecentSubstring != -1) {	

				// The first iOffset characters after the delimiter are skipped. A substring
				// shorter than iOffset gives a negative length here, which throws.
				aAsStringsBuilderToProcess [iPlace] =
					new char [iEndOfRecentSubstring - iStartOfRecentSubstring
					- DELIMITER.length() - iOffset];

	            asObjectSignatureToParse.getChars (
					iStartOfRecentSubstring + DELIMITER.length() + iOffset,
						iEndOfRecentSubstring,
							aAsStringsBuilderToProcess [iPlace++],
								0);
			}
		}

		// The result is trimmed to the number of substrings actually found.
		String[] asRetainedStrings = new String [iPlace];

		for (int i = 0; i < iPlace; i++) {
			asRetainedStrings [i] = 
				String.valueOf (aAsStringsBuilderToProcess [i]);
		}

		return asRetainedStrings;
	}


	/** Splits a long string, skipping as many characters after each
	 *  delimiter as the given string is long.
	 *  @param asObjectSignatureToParse A string that needs to be splitted
	 *  into a set of smaller strings.
	 *  @param sDelimiter The string whose length gives the offset.  */
    public static String[] MString2Array (String asObjectSignatureToParse, 	
									String sDelimiter) {
        // The second string only sets the number of characters to skip and is not used as a
        // separator. For example, "ab" skips 2 characters after each delimiter.
        return MString2Array (asObjectSignatureToParse, sDelimiter.length ());
    }


	/** Splits a long string into the substrings between the delimiters.
	 *  @param asObjectSignatureToParse A string that needs to be splitted
	 *  into a set of smaller strings.  */
    public static String[] MString2Array (String asObjectSignatureToParse) {
        return MString2Array (asObjectSignatureToParse, 0);
    }


	/** Converts strings received from Matlab to Java booleans.
	 *  "true" and "on" give <code>true</code>, "false" and "off" give
	 *  <code>false</code>; any other value gives <code>null</code>.
	 *  @param asStrings An array of strings containing the boolean values
     *  which should be transformed to Java <code>boolean&nbsp;</code> values.
	 */
	public boolean[] ConvertStrings2Booleans (String[] asStrings) {

		// An empty input gives an empty array.
		boolean abBooleanSubstitution[] = new boolean[asStrings.length];


		for (int i = 0; i < abBooleanSubstitution.length; i++) {
			// The comparison is case-sensitive, so "True" or "ON" count as invalid.
			if (!asStrings[i].equals ("true") && 
				!asStrings[i].equals ("on")) {
				if (!asStrings[i].equals("false") && 
					!asStrings[i].equals("off")) {
					System.err.println (
						" Wrong data in <ConvertStrings2Booleans> method of <Simulink> class");
					// A single unrecognised value discards the whole result.
					return null;
				} else {
					abBooleanSubstitution [i] = false;
				}
			} else {
				abBooleanSubstitution [i] = true;
			}
		}

		return abBooleanSubstitution;
	}


	/** This class wraps a conventional object implementing the 
     *  <code>CompletionObserver&nbsp;</code> interface. It postprocesses
     *  the returned data before passing them on to the wrapped observer.  */	
	private class SimulinkComplitionObserver implements CompletionObserver {

		private CompletionObserver fCompObs_ChainedObserver = null;

		private int fi_numObjectsReturned = 0;


		/** Sets the number of returned objects that have to be
		 *  postprocessed.
		 *	@param iNumObjectsReturned The number of expected lhs's.  */
		public void setNumObjectsReturned (int iNumObjectsReturned) {
			fi_numObjectsReturned = iNumObjectsReturned;
		}
	    

		/** A null constructor of this class is a private one.  */
		private SimulinkComplitionObserver () {
		}


		/** Constructor of the class.
	  	 *  @param fCompObserver A client completion observer that receives
		 *  the postprocessed data.  */
		public SimulinkComplitionObserver (CompletionObserver fCompObserver) {
			fCompObs_ChainedObserver = fCompObserver;
		}


		/** A call stack comes here after the Matlab has finished 
		 *  execution of the pushed feval's and returned data.
	 	 *	@param iExecID Execution ID of the queued call.
	 	 *	@param obj_MData The type of obj_MData depends on the
	 	 *  number of lhs's in the call.
	 	 *  <code>1&nbsp;</code> lhs:
	 	 *             an object or datatype
	 	 *  <code>>=1&nbsp;</code> lhs's: 
	 	 *             <code>null&nbsp;</code> if there are no 
	 	 *             argout's; otherwise a list of objects, 
	 	 *             one for each element. If a particular lhs is
	 	 *             undefined, then the corresponding element in 
	 	 *             the list is <code>null&nbsp;</code>.  */
		public void completed (int iExecID, Object obj_MData) {

			// Postprocess only after a successful execution.
			if (Matlab.getExecutionStatus(iExecID) == 0) {

				// 0 outputs: data passed on as is. 1 output: a single value is converted. More
				// outputs: each element of the returned array is converted, and the array must
				// hold at least that many entries.
				switch (fi_numObjectsReturned) {

					case 0:
						break;

					case 1:

						if (obj_MData != null) {
							obj_MData = PostprocessMData (obj_MData);
						}
						break;

					default: // Wrapper method returns an array of objects.


						if (obj_MData != null) {

							Object[] objVectorToPostprocess = (Object[]) obj_MData;
							boolean b_FailedPostprocessingForEachEntry = true;


							for (int iPostproessingCtr = 0;
									iPostproessingCtr < fi_numObjectsReturned;
										iPostproessingCtr++) {

								if (objVectorToPostprocess[iPostproessingCtr] != null) {
									b_FailedPostprocessingForEachEntry = false;
									objVectorToPostprocess[iPostproessingCtr] = 
										PostprocessMData (objVectorToPostprocess[iPostproessingCtr]);
								}
							}

							// If every entry was null, the observer receives null instead of an
							// array of nulls.
							if (b_FailedPostprocessingForEachEntry) {
								obj_MData = null;
							} else {
								obj_MData = objVectorToPostprocess;
							}
						}
						break;
				}
			}

			// The wrapped observer is always called, with unconverted data when execution failed.
			fCompObs_ChainedObserver.completed (iExecID, obj_MData);
		}
	} // SimulinkComplitionObserver


	/** Calls a MATLAB function asynchronously through a wrapping
     *  completion observer that postprocesses the returned data.
     *  @param sMatlabFunctionName A name of the Matlab command to be executed.
     *  @param obj_ObjectsToSend An array of objects to send in the Matlab 
     *  command.
     *  @param iNumberOfObjectsToReturn The number of expected lhs's.
     *  @param CO An object that implements the <code>CompletionObserver&nbsp;
     *  </code> interface.  */
    private void AsynchronousMatlabCall (String sMatlabFunctionName, 
                                         Object[] obj_ObjectsToSend,
                                         int iNumberOfObjectsToReturn,
                                         CompletionObserver CO) {

        // Wrap the caller's observer so that the returned data are
        // postprocessed first.
        SimulinkComplitionObserver CO_Simulink =
            new SimulinkComplitionObserver (CO);
        // The count must be set before the call so that completed knows the shape of the reply.
        CO_Simulink.setNumObjectsReturned (iNumberOfObjectsToReturn);

        // When MATLAB is unavailable, the observer is never called.
        if (isMatlabAvailable ()) {
        	// Invoke Matlab method according to the number 
        	// of objects it has to return.
        	if (iNumberOfObjectsToReturn == 1) {
            	// The one-output form is paired with case 1 in completed, which treats the reply
            	// as a single value rather than an array.
            	feval (sMatlabFunctionName, obj_ObjectsToSend, CO_Simulink);
        	} else {
      			feval (sMatlabFunctionName,
            	       obj_ObjectsToSend,
				  	   iNumberOfObjectsToReturn, 
	   			   	   CO_Simulink);
        	}
        } else {
        	System.err.println ("Matlab not available");
        } 

		return;
	}


	/** Converts MATLAB data to array form; empty arrays become
 	 *  <code>null</code>.
 	 *  @param obj_mData An object representing data from the matlab
 	 *  workspace.  */
    private Object PostprocessMData (Object obj_mData) {

		// Scalars become one-element arrays, so callers can always cast to an array type. For
		// example, a Double 3.0 becomes {3.0}.
		String PostprocessedMDataSignature = obj_mData.getClass().toString ();

		if (PostprocessedMDataSignature.indexOf (DoubleSignature) >= 0) {
			double[] adMatlabData = { ((Double) obj_mData).doubleValue () };
			return adMatlabData;
		} else if (PostprocessedMDataSignature.indexOf (CharacterSignature) >= 0) {
			char[] achrMatlabData = { ((Character) obj_mData).charValue () };
			return achrMatlabData;
		} else 	if (PostprocessedMDataSignature.indexOf (StringSignature) >= 0) {
			String[] aasMatlabData = { (String) obj_mData };
			return aasMatlabData;
		}	else if (PostprocessedMDataSignature.indexOf (doubleArraySignature) >= 0) {

			// An empty array becomes null, so callers test for null instead of checking the
			// length.
			if (((double[]) obj_mData).length == 0) {
				return null;
			} else {
				return obj_mData;
			}
		} else if (PostprocessedMDataSignature.indexOf (StringArraySignature) >= 0) { 

			if (((String[]) obj_mData).length == 0) {
				return null;
			} else {
				return obj_mData;
			}


		} else {
			// Any other type, including Object[], gives null.
			System.out.println (" Matlab function returned an illegal data type!!!");
			System.out.println (" Not a double or a double array, not a char, not a string or a string array.");
			return null;
		}
	} // PostprocessMData ()

} // Simulink
