/*
 * Turns a name-keyed table of function panels into the groups, properties and functions of a
 * driver model. parseFunctionPanels stores the model and table and copies the keys into a work
 * list. sortFunctionPanels then drains that list: a Get or Set panel whose partner passes the
 * validity checks becomes one property, and that partner is dropped from the list, while every
 * other panel becomes a function. Each created item's panel is recorded in fModelFPMapping so that
 * removeSmallGroups can later move items from undersized groups into the "parent" group and
 * regenerate their code.
 */
package com.mathworks.toolbox.instrument.device.drivers.vxipnp.fp;

import com.mathworks.toolbox.instrument.device.drivers.vxipnp.VXIPnPLoader;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverDataType;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverFunction;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverGroup;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverModel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DefaultVendorParser implements VendorParser
{
	protected DriverModel fModel;
	protected Hashtable fFunctions;	
	/**
	 * Work list of panel names still to process; sortFunctionPanels empties it and removes pair
	 * partners from it early.
	 */
	protected Vector fFunctionNames; 
	/**
	 * Keys are the group name plus the function name for functions, and the group name plus "get"
	 * or "set" plus the property name for properties.
	 */
	protected Hashtable fModelFPMapping;
	
	public void parseFunctionPanels(DriverModel model, Hashtable functions)
	{
		fModel = model;
		fFunctions = functions;
		
		// Collect the names of all of the function panels.
		fFunctionNames = new Vector();
		// Reset on every parse, so later lookups only see items created in this run.
		fModelFPMapping = new Hashtable();
		Enumeration functionNames = functions.keys();
		while(functionNames.hasMoreElements()){
			fFunctionNames.add(functionNames.nextElement());
		}
		
		// Sort Functions into groups and properties.
		sortFunctionPanels();

		// Remove small groups.
		if (VXIPnPLoader.getMinPropertiesPerGroup() > 0 ||
			VXIPnPLoader.getMinFunctionsPerGroup() > 0) {
				// Skipped when both minimums are zero or less, since no group could then fall
				// below them.
				removeSmallGroups();
		}
		
	}

    //-----------------------------------------------------------------
	// Method to sort the function panels into functions and properties
	//-----------------------------------------------------------------		
	protected void sortFunctionPanels()
	{
		String functionName;
		String propertyName;
		FunctionPanel fp;
		FunctionPanel getFP;
		FunctionPanel setFP;
		DriverGroup group;
		
		// An exception stops the whole loop and is only printed; items already added stay in the
		// model and the remaining names are never processed.
		try{
		while(!fFunctionNames.isEmpty()){
			// Get a function panel.
			functionName = (String)fFunctionNames.get(0);
			// Removing by value also works for names taken from the head, and prevents a name from
			// being handled twice.
			fFunctionNames.remove(functionName);
			
			// These functions are 'special'.
			if (functionName.equals("init") ||
				functionName.equals("initwithoptions") ||
				functionName.equals("close")) {
					// These comparisons are case-sensitive, so "Init" would still be processed.
					continue;
			}
		
			fp = (FunctionPanel)fFunctions.get(functionName);
			// Skip ignored functions.
			if (ignoreThisFunction(fp)) {
				continue;
			}
			
			// Reuse the group if it exists, otherwise create it.
			group = fModel.getGroup(fp.getMATLABSafeClassName());
			// The lookup uses the punctuation-stripped class name, so class names that reduce to
			// the same safe name share one group.
			if (group == null) {
				group = fModel.createGroup(fp.getMATLABSafeClassName());
			}
			
			if(canBeGetFunction(fp)) {
				setFP = findSetFunctionFor(fp);
				// setFP may be null here; a valid getter with no matching Set panel still forms a
				// pair, so "GetVoltage" alone yields a read-only property "Voltage".
				if(isValidPropertyPair(fp,setFP)) {
					propertyName = propertyNameFor(fp,setFP);
					createProperty(propertyName,fp,setFP,group);
					if(setFP != null) {
						// Drops the setter from the work list so it is not later turned into a
						// separate function.
						fFunctionNames.remove(setFP.getName());					
					}
				} else {
					createFunction(functionNameFor(fp), fp, group);
				}
			}else if(canBeSetFunction(fp)) {
				getFP = findGetFunctionFor(fp);
				// When no Get panel matches, getFP is null and the check fails, so a lone setter
				// becomes an ordinary function.
				if(isValidPropertyPair(getFP,fp)) {
					propertyName = propertyNameFor(getFP,fp);
					createProperty(propertyName,getFP,fp,group);	
					if (getFP != null) {				
						fFunctionNames.remove(getFP.getName());
					}
				} else {
					createFunction(functionNameFor(fp), fp, group);	
				}
			}else{
				createFunction(functionNameFor(fp), fp, group);		
			}
		}
		}
		catch(Exception e) {System.out.println(e.getMessage());e.printStackTrace();}		
	}
	
	
    //-----------------------------------------------------------------
	// Method to ignore certain functions for creation
	//-----------------------------------------------------------------		
	protected boolean ignoreThisFunction(FunctionPanel fp)
	{
		return false;
	}
	
	
    //-----------------------------------------------------------------
	// Methods to determine how to turn functions into properties
	//-----------------------------------------------------------------	
	protected boolean canBeGetFunction(FunctionPanel fp)
	{
		return fp.getName().startsWith("Get");
	}
	
	protected FunctionPanel findSetFunctionFor(FunctionPanel fp)
	{
		// Strips "Get" and prefixes "Set", so "GetRange" looks up "SetRange"; the Hashtable lookup
		// is case-sensitive.
		return (FunctionPanel)fFunctions.get("Set"+propertyNameFor(fp,null));
	}
	
	protected boolean canBeSetFunction(FunctionPanel fp)
	{
		return fp.getName().startsWith("Set");
	}
	
	protected FunctionPanel findGetFunctionFor(FunctionPanel fp)
	{
		return (FunctionPanel)fFunctions.get("Get"+propertyNameFor(null,fp));
	}
	
	protected String propertyNameFor(FunctionPanel getFP, FunctionPanel setFP)
	{
		// Callers only reach this with names starting with "Get" or "Set", so cutting three
		// characters is within bounds.
		if(getFP != null){
			// Remove the first 3 characters of the function panel name "Get" or "Set".
			return getFP.getName().substring(3);
		}else if(setFP != null){
			// Remove the first 3 characters of the function panel name "Get" or "Set".
			return setFP.getName().substring(3);
		}else{
			return "";
		}
	}
	
	protected String functionNameFor(FunctionPanel fp)
	{
		// For example, "ConfigureTrigger" becomes "configuretrigger".
		return fp.getName().toLowerCase();
	}
	
	//-----------------------------------------------------------------
	// Method to determine if get/set function pairs can be properties
	//-----------------------------------------------------------------	
	protected boolean isValidPropertyPair(FunctionPanel getFP, FunctionPanel setFP)
	{
		// The get panel is required and must pass its own check, while the set panel is optional.
		if (getFP == null){
			return false;
		}else if(!getFP.isValidAsGetFunction()){
			return false;
		}else{
			if(setFP != null) {
				if(!setFP.isValidAsSetFunction()){
					return false;
				}else{
					return true;
				}
			}else{
				return true;
			}
		}
	}
	
	//-----------------------------------------------------------------
	// Methods to create functions and properties in the Driver Model
	//-----------------------------------------------------------------	
	protected DriverFunction createFunction(String functionName, FunctionPanel fp, DriverGroup group)
	{
		// \W does not match underscores, so they need the second pass; "read_wave-form" becomes
		// "readwaveform", and "3dscan" then becomes "f3dscan".
		functionName = functionName.replaceAll("\\W+","");
		functionName = functionName.replaceAll("_","");
		
		//Function names can't start with numbers
		if(Character.isDigit(functionName.charAt(0))){
			functionName = "f" + functionName;
		}
		
		String mcode;
		DriverFunction df = new DriverFunction(functionName, group);
		
		df.setCodeType(1);
		// Builds the M-code from the name held by the new DriverFunction, lowercased, so the
		// header matches the function as stored in the model.
		mcode = fp.getMCode(df.getName().toLowerCase());
		df.setMCodeToEvaluate(mcode);
		
		df.setDescription(fp.getHelpText());
		fModel.add(df);
		// removeSmallGroups rebuilds this same key from the group name and df.getName() to find
		// the panel again.
		fModelFPMapping.put(group.getName()+functionName,fp);
		return df;
	}
		
	protected DriverProperty createProperty(String propertyName, FunctionPanel getFP, FunctionPanel setFP, DriverGroup group)
	{
		// For example, "-output level" becomes "_output_level", then "output_level", then
		// "Output_level".
		propertyName = propertyName.replaceAll("\\W+","_");
		//Property names can't start with "_"
		if(propertyName.startsWith("_")) {
			propertyName = propertyName.substring(1);
		}
		propertyName = propertyName.substring(0,1).toUpperCase() + propertyName.substring(1);
		
		// A property named "timeout" is renamed, using "DriverSpecific" in the
		// parent group and the group name otherwise.
		if (propertyName.equalsIgnoreCase("timeout")) {
			if (group.getName().equalsIgnoreCase("parent")) {
				propertyName = "DriverSpecific" + propertyName;
			} else {
				propertyName = group.getName() + propertyName;
			}
		}

		
		DriverProperty dp = new DriverProperty(propertyName, group);
		
		dp.setGetCodeToEvaluate(getFP.getPropertyGetMCode());
		if(setFP == null){
			// With no setter the property cannot be written, so it is marked read-only.
			dp.setReadOnly("always");
		}else{
			dp.setSetCodeToEvaluate(setFP.getPropertySetMCode());
		}
		dp.setCodeType(1);
		
		DriverDataType dT = new DriverDataType(0, 2);
		dT.setParentProperty(dp);
		
		Argument getArg, setArg;
		getArg = getFP.getGetArgument();
		if(setFP != null) {
			setArg = setFP.getSetArgument();			
			if(getArg.isBoolean() || setArg.isBoolean()){
				dT.setDataType(2);
			}else{
				// This is a numeric argument.
				if(setArg.getType() == 3 && 
					setArg.getRingType() != 1) {
						// This is not an enumerated value.
						dT.setRange(setArg.getMinValue(), setArg.getMaxValue());
						dT.setConstraintType(0);
				}
			}
		} else {
			if(getArg.isBoolean()){
				dT.setDataType(2);
			}
		}
		dp.addPropertyType(dT);
		// These keys use the final, renamed propertyName, which removeSmallGroups later reads back
		// through dp.getName().
		fModelFPMapping.put(group.getName()+"get"+propertyName,getFP);
		if (setFP != null){
			fModelFPMapping.put(group.getName()+"set"+propertyName,setFP);
		}
		fModel.add(dp);
		return dp;
	}
	
    //-----------------------------------------------------------------
	// Method for Removing small groups
	//-----------------------------------------------------------------		
	protected void removeSmallGroups()
	{
		DriverGroup[] groups = fModel.getGroups();
		DriverFunction df;
		DriverProperty dp;
		DriverGroup g = null;
		FunctionPanel fp;
		DriverGroup parent = fModel.getGroup("parent");
		
		// Starts at index 1, so the first group returned by getGroups is never checked or removed.
		for (int i = 1; i < groups.length; i++) {
			g = groups[i];
			// Falling below either minimum is enough; with a function minimum of 2, a group with
			// five properties and one function is still merged.
			if ((g.getProperties().size() < VXIPnPLoader.getMinPropertiesPerGroup()) ||
				(g.getFunctions().size() < VXIPnPLoader.getMinFunctionsPerGroup())) {
					fModel.remove(g);
					// Move the items into the parent group:
					
					//Move properties
					Enumeration properties = g.getProperties().elements();
					while (properties.hasMoreElements()) {
						dp = (DriverProperty)properties.nextElement();
						dp.setGroup(parent);
						
						//Get code
						fp = (FunctionPanel)fModelFPMapping.get(g.getName()+"get"+dp.getName());
						// The panel's class name is switched before regenerating, so
						// writeSessionLibnameCode reads DriverName and Interface from obj itself
						// rather than from its Parent.
						fp.setClassName("parent");
						dp.setGetCodeToEvaluate(fp.getPropertyGetMCode());
						
						//Set code
						fp = (FunctionPanel)fModelFPMapping.get(g.getName()+"set"+dp.getName());
						// Read-only properties have no set entry in the mapping, so there is
						// nothing to regenerate.
						if(fp != null) {
							fp.setClassName("parent");
							dp.setSetCodeToEvaluate(fp.getPropertySetMCode());
						}						
						parent.add(dp);
					}
					
					//Move Functions
					Enumeration functions = g.getFunctions().elements();
					while (functions.hasMoreElements()) {
						df = (DriverFunction)functions.nextElement();
						df.setGroup(parent);
						
						//Function code
						fp = (FunctionPanel)fModelFPMapping.get(g.getName()+df.getName());
						fp.setClassName("parent");
						// The function code is regenerated for the same reason as the property
						// code, so its session lookup matches the parent group.
						df.setMCodeToEvaluate(fp.getMCode(df.getName().toLowerCase()));
						parent.add(df);
					}					
			}
		}
	}
}
