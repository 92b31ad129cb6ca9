/*
 * Loads one resource bundle once, at class initialization, and hands out its strings, optionally
 * filling a {0} placeholder through MessageFormat.
 */
package com.mathworks.mlwidgets.workspace;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class WorkspaceResources {
	private WorkspaceResources(){}
	
	private static ResourceBundle sRes;
	private static final String resLoc = "com.mathworks.mlwidgets.workspace.resources.RES_Workspace";
	static {
		sRes = ResourceBundle.getBundle(resLoc);
	}
	
	public static ResourceBundle getBundle(){
		return sRes;
	}
	protected static String getResource(String key){
		return getBundle().getString(key);
	}
	protected static String getResource(String key,String arg){
		String s = getResource(key);
		if(s!=null)
			s = MessageFormat.format(s,new String[]{arg});
		return s;
	}
	protected static String getResourceForFunction(String fcn){
		// For example, fcn "plot" looks up the key "function.plot".
		return getResource("function."+fcn);
	}

}
