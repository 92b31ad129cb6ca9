/*
 * Supplies the runtime version as a fresh {release, numeric, update} array, which MCRConfiguration
 * reads to build the proxy library name.
 */
package com.mathworks.toolbox.javabuilder.internal;

class MWMCRVersion { 
    
   public static int[] getMCRVersionNums(){        
       int [] version_nums = new int[3];
       int releaseVersion = 9;
       int numericVersion = 2;  
       // Zero drops the update suffix, so on Windows the library name becomes "mclmcrrt9_2.dll".
       int updateVersion = 0; 
       
       version_nums[0]=releaseVersion;
       version_nums[1]=numericVersion;
       version_nums[2]=updateVersion;
       
       return version_nums;
   }
}
