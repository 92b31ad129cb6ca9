package com.mathworks.toolbox.instrument.device.drivers.vxipnp.fp;

import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;

/**
 * One driver function panel: its name, its group (class) name and its positional argument list. It
 * generates the MATLAB code that calls the driver library through calllib.
 */
public class FunctionPanel 
{
	//----------------------------------------------------------------------
	// Variables and Constants	
	//----------------------------------------------------------------------
	public static int sDefaultCharArrayArgumentSize = 512;
	/**
	 * Shared by all panels. When false, the generated code never checks status.
	 */
	public static boolean sCheckForErrorsIsOn = true;
	// These values determine how the error message is formatted.
	protected static int FUNCTION = 0;
	protected static int GET_PROPERTY = 1;
	protected static int SET_PROPERTY = 2;
	  
	private String fName;
	private String fClassName;
	private Argument[] fArgumentList;
	private String fHelpText = "";
	private String fDriverPrefix;
	// This default argument fills positions whose actual argument isn't known.
	private static Argument DEFAULT_ARGUMENT = new Argument("unknown", 1, "ViInt8");

	//----------------------------------------------------------------------
	// Method to initiate new function panel objects
	//----------------------------------------------------------------------
	public FunctionPanel(String functionName, String className, String driverPrefix)
	{
		fName = functionName;
		fClassName = className;
		fDriverPrefix = driverPrefix;
		fArgumentList = new Argument[0];
	}
	
	//---------------------------------------------------------------
	// Getters and Setters
	//---------------------------------------------------------------
	public String getName()
	{
		return fName;
	}
		
	public String getClassName()
	{
		return fClassName;
	}
	public void setClassName(String className) 
	{
		fClassName  = className;
	}
	public String getMATLABSafeClassName()
	{
		// MATLAB Function names can't have spaces/punctuation in them.
		String newName = getClassName().replaceAll("\\W+","");
		
		// Group names must start with letters, not numbers
		if(!Character.isLetter(newName.charAt(0))) {
			// "3D Scope" becomes "3DScope", then "Group3DScope". A name that strips to empty
			// throws at charAt(0).
			newName = "Group" + newName;
		}
		
		// Group names can't be base property names, change it
		String[] baseProps = ICDevice.BASE_PROPS;
		for(int i = 0; i < baseProps.length; i++) {
			if( baseProps[i].equalsIgnoreCase(newName) ) {
				newName = "Driver" + newName;
				break;
			}
		}
		
		// Strip a trailing 'functions', then a trailing 'function'.
		if (((newName.endsWith("functions")) || (newName.endsWith("Functions"))) &&
			(newName.length() > 9)) {
				newName = newName.substring(0,newName.length()-9);
		}
		if (((newName.endsWith("function")) || (newName.endsWith("Function"))) &&
			(newName.length() > 8)) {
				newName = newName.substring(0,newName.length()-8);
		}
		
		return newName;
	}
	
	public String getHelpText()
	{
		return fHelpText;
	}
	public void setHelpText (String helpText) {fHelpText = helpText;}
	
	public void setArgument(Argument argument) 
	{
		if(argument.getType() == 6){
			// Ignore all list arguments.
			return;
		}
		
		// Positions are zero-based. A first argument at position 2 gives [DEFAULT, DEFAULT, arg].
		// At position 0 the single slot is filled directly.
		if(fArgumentList.length == 0) {
			// size argument list appropriately
			fArgumentList = new Argument[argument.getPosition()+1];
			
			// Fill the list with default arguments 
			if (fArgumentList.length > 1) {
				for(int i = 0; i < fArgumentList.length; i++) {
					fArgumentList[i] = DEFAULT_ARGUMENT;
				}
			}
						
			// Finally add argument
			fArgumentList[argument.getPosition()] = argument;
		}else{
			// If two arguments share a position, the later one wins.
			if(argument.getPosition() < fArgumentList.length) {
				fArgumentList[argument.getPosition()] = argument;
			} else{
				// Make new list
				Argument[] newArgumentList = new Argument[argument.getPosition()+1];
				
				// Fill with defaults
				for(int i = 0; i < newArgumentList.length; i++) {
					newArgumentList[i] = DEFAULT_ARGUMENT;
				}
				
				// Copy it fArgumentList
				for(int i = 0; i < fArgumentList.length; i++) {
					newArgumentList[i] = fArgumentList[i];
				}
				
				// Add argument
				newArgumentList[argument.getPosition()] = argument;
				
				// Reassign the arrays
				fArgumentList = newArgumentList;
			}			
		}		
	}
	
	public Argument[] getArguments() { return fArgumentList; }
	
	public Argument getGetArgument()
	{		
		// Assumes the value is at index 1. A list shorter than 2 throws.
		return fArgumentList[1];		
	}
	
	public Argument getSetArgument()
	{
		return fArgumentList[1];				
	}	
	
	public boolean isValidAsGetFunction()
	{
		// Condition 1: exactly two arguments (session and value)
		if(getCalllibInputCount() != 2) {
			return false;
		}
		// Condition 2: exactly one output besides the status
		if(getCalllibOutputCount() != 2) {
			return false;
		}
		// Condition 3: The second argument must be a scalar, non-string output
		Argument arg = fArgumentList[1];// 0 = session, 1 = value
		if(arg.isOutput() && !arg.isString() && !arg.isArray()){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isValidAsSetFunction()
	{
		// Condition 1: exactly two arguments (session and value)
		if(getCalllibInputCount() != 2) {
			return false;
		}
		// Condition 2: The second argument must be a non-array input
		Argument propertyArg = fArgumentList[1];
		if (propertyArg.isOutput() || propertyArg.isArray()) {
			return false;
		}
		return true;
	}
	
	public int getCalllibInputCount()
	{
		return fArgumentList.length;
	}
	
	public int getCalllibOutputCount()
	{
		// This includes the return value (status) of the 
		//function.
		int count = 1;
		
		for(int i = 0; i < fArgumentList.length; i++) {
			if(fArgumentList[i].isReference()) {
				count++;
			}
		}
		return count;
	}
	
	public boolean hasOutputs()
	{
		for(int i = 0; i < fArgumentList.length; i++) {
			if(fArgumentList[i].isOutput()){
				return true;
			}
		}
		return false;
	}

	public String getMCode() { return getMCode(getName()); }
	public String getMCode(String name)
	{
		String mcode = "function ";
		boolean comma = false;
		
		// Only add add the output argument if there is one.
		if(hasOutputs()) {
			mcode = mcode + "[";
			for(int i = 0; i < fArgumentList.length; i++) {
				if(fArgumentList[i].isOutput()) {
					if(comma) {
						mcode = mcode + ", ";
					}
					mcode = mcode + fArgumentList[i].getName();
					comma = true;
				}
			}
			mcode = mcode + "] = ";
		}
		
		// Add in the function name and arguments.
		mcode = mcode + name + "(obj";
		if(fArgumentList.length > 0) {
			// The first argument is passed only if it is an input that isn't the
			// session, or a non-string array.
			if((!fArgumentList[0].isOutput() && !fArgumentList[0].isSession()) ||
				(fArgumentList[0].isArray() && !fArgumentList[0].isString())){
				mcode = mcode + ", " + fArgumentList[0].getName();
			}

						
			// Outputs are left out of the MATLAB input list, except non-string arrays. Their
			// libpointer is built from the caller's value.
			for(int i = 1; i < fArgumentList.length; i++) {					
				if(fArgumentList[i].isOutput() && !(fArgumentList[i].isArray() && !fArgumentList[i].isString())) {					
				} else {
					mcode = mcode + ", " + fArgumentList[i].getName();
				}
			}
		}
		mcode = mcode + ")\n\n";
		
		// Get the session handle and library name
		mcode = mcode + writeSessionLibnameCode();
		
		// Define any output arguments
		for(int i = 0; i < fArgumentList.length; i++) {
			if(fArgumentList[i].isOutput()) {
				mcode = mcode + fArgumentList[i].getName() + " = libpointer('" 
						+ fArgumentList[i].getMATLABPointerType() + "', ";
				if(fArgumentList[i].isString()) {
					// Case 1: String output arg
					mcode = mcode + "repmat(10, 1, " + FunctionPanel.sDefaultCharArrayArgumentSize + "));\n";
				} else if	(fArgumentList[i].isArray()){
					// Case 2: Array output arg
					mcode = mcode + fArgumentList[i].getName() + ");\n";
				}else{
					// Case 3: Scalar output arg
					mcode = mcode + "0);\n";
				}
			} else {
				// Force a double if we have a string
				if(fArgumentList[i].isString()){
					// Input strings are passed as doubles with a terminating 0 appended.
					mcode = mcode + fArgumentList[i].getName() + " = [double(" + fArgumentList[i].getName() + ") 0];\n";
				}
			}	
		}	
		// Add in the calllib
		mcode = mcode + "\nstatus = calllib(libname, '" + fDriverPrefix + "_" + getName() + "'";
		
		if(fArgumentList.length > 0) {
            // A session at index 0 is passed as the session variable read by
            // writeSessionLibnameCode.
            if (fArgumentList[0].isSession()) {
                mcode = mcode + ", session";
            } else {
                mcode = mcode + ", " + fArgumentList[0].getName();
            }
            
            for(int i = 1; i < fArgumentList.length; i++) {
                mcode = mcode + ", " + fArgumentList[i].getName();
            }	
		}
		mcode = mcode + ");\n\n";

		// Write to property value if there is an output argument.
		for(int i = 0; i < fArgumentList.length; i++) {
			if(fArgumentList[i].isOutput()) {
				mcode = mcode + fArgumentList[i].getName() + " = "; 
								
				if(fArgumentList[i].isString()) {
					mcode = mcode + "strtrim(char(";
				} else {
					mcode = mcode + "double(";  // Return a double.
				}					
				mcode = mcode + fArgumentList[i].getName() + ".Value";
				
				if(fArgumentList[i].isString()) {
					mcode = mcode + "))";
				} else {
					mcode = mcode + ")";
				}
				mcode = mcode + ";\n";
			}
		}
		
		// Write in generic error handling code.
		mcode = mcode + writeErrorCheckCode(FunctionPanel.FUNCTION);
	
		return mcode;
	}

	public String getPropertyGetMCode()
	{
		String mcode = "function propertyValue = getProperty(obj, propertyName)\n\n";
		
		// The session and libname
		mcode = mcode + writeSessionLibnameCode();
		
		// The call lib used to get the property value
		mcode = mcode + "\n[status, propertyValue] = calllib(libname, '" + fDriverPrefix + "_" + getName() + "', session, 0);\n\n"; 
		
		// Error checking
		mcode = mcode + writeErrorCheckCode(FunctionPanel.GET_PROPERTY);
		
		// Set the property value
		mcode = mcode + "propertyValue = double(propertyValue);";
		
		return mcode;
	}
	public String getPropertySetMCode()
	{
		String mcode = "function setProperty(obj, propertyName, propertyValue)\n\n";
		
		// The session and libname
		mcode = mcode + writeSessionLibnameCode();
		
		// The call lib used to set the property value
		mcode = mcode + "\nstatus = calllib(libname, '" + fDriverPrefix + "_" + getName() + "', session, propertyValue);\n\n"; 
				
		// Error checking
		mcode = mcode + writeErrorCheckCode(FunctionPanel.SET_PROPERTY);
		
		return mcode;
	}
	
	protected String writeSessionLibnameCode()
	{
		String mcode;
		
		// Only the "parent" group reads DriverName and Interface from obj. Other groups read them
		// from obj's Parent. removeSmallGroups relies on this switch.
		if(fClassName.equalsIgnoreCase("parent")) {
			mcode = 	"libname = get(obj, 'DriverName');\n";
			mcode = mcode + "session = get(obj, 'Interface');\n";
		}else{
			mcode = 	"libname = get(get(obj, 'Parent'), 'DriverName');\n";
			mcode = mcode + "session = get(get(obj, 'Parent'), 'Interface');\n";
		}
		
		return mcode;
	}
	
	protected String writeErrorCheckCode(int type)
	{
		String mcode = "";
		
		// Error handling
		if(!sCheckForErrorsIsOn) {
			return mcode;
		}
		// Run error message function
		mcode = mcode + "\nif (status < 0)\n";
		mcode = mcode	+ "\terrorMessage = libpointer('int8Ptr', repmat(10, 1, 512));\n"; 
		mcode = mcode	+ "\tstatus = calllib(libname, '" + fDriverPrefix + "_error_message', session, status, errorMessage);\n";
		
		// Error checking
		mcode = mcode + "\n\tif (status < 0)\n";
		mcode = mcode +	"\t\treturn\n";
		mcode = mcode +	"\tend\n\n";
		mcode = mcode +	"\terrorMessage = strtrim(char(errorMessage.Value));\n";
		if(type == FunctionPanel.SET_PROPERTY) {
			// Throw error
			mcode = mcode +	"\terror('The instrument returned an error while setting the property value.\\n%s'";
			mcode = mcode +	", errorMessage)\n";
		}else if(type == FunctionPanel.GET_PROPERTY) {
			// Throw error
			mcode = mcode +	"\terror('The instrument returned an error while getting the property value.\\n%s'";
			mcode = mcode +	", errorMessage)\n";
		}else {
			// Throw error
			mcode = mcode +	"\terror('The instrument returned an error while executing the function.\\n%s'";
			mcode = mcode +	", errorMessage)\n";
		}
		mcode = mcode + "end\n";
		
		return mcode;
	}
}
