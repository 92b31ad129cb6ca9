/*
 * Prints the name and value of each variable in varList that is set in the process environment,
 * then always prints "ok".
 */
package com.mathworks.hadoopenvsparksubmit;

import java.util.Map;

public class HadoopEnvironment {
    
    public static String[] varList = {"HADOOP_HOME", "HADOOP_PREFIX", "HADOOP_CONF_DIR" };
	public static void main(String[] args) {
		 
        Map<String, String> env = System.getenv();
        for (int indx=0; indx<varList.length; indx++) {
            String var = varList[indx];
            String envEntry = env.get(var);
            // Variables that are not set are skipped without output, so only "ok" may appear.
            if (envEntry!=null)
                System.out.println(var + " " + envEntry);
        }
 
     
        System.out.println("ok");
	}


}
