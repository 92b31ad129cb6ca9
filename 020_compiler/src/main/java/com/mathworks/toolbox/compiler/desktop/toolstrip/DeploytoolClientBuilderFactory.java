package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.install.InstalledProduct;
import com.mathworks.install.InstalledProductFactory;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.PlatformInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Deploytool client builder factory -- register different targets and corresponding build objects.
 */
public class DeploytoolClientBuilderFactory
{
    /**
     * All four maps use the target key. A key registered only through registerSubTarget maps to a
     * null target and a null client.
     */
    private static HashMap<String, Target> sRegisteredTargets = new HashMap<String, Target>();
    private static HashMap<String, Boolean> sLicensedTargets = new HashMap<String, Boolean>();
    private static HashMap<String, Class> sRegisteredClients = new HashMap<String, Class>();
    private static HashMap<String, List<Target>> sRegisteredSubTargets = new HashMap<String, List<Target>>();

    private static boolean sInitialized;

    /**
     * The flag is set before loading, so a nested call on the same thread returns at once instead
     * of recursing. If loading throws, it is not retried.
     */
    private static synchronized void forceInit()
    {
        if (!sInitialized){
            sInitialized = true;
            ProjectManager.init();
            //load Plugins;
            PluginManager.getTargets();
        }
    }

    /**
     * Register a target.
     *
     * @param key key
     * @param target the target
     * @param client the client class
     */
    public static void registerTarget(final String key, final Target target, final Class client)
    {
        // Re-registering a key replaces its target and client and marks it licensed again, undoing
        // unlicenseTarget.
        sRegisteredTargets.put(key, target);
        sRegisteredClients.put(key, client);
        // A registered target starts out licensed
        sLicensedTargets.put(key, true);
    }
    
    /**
     * Unlicense a target.  Only takes effect if the target
     * was previously registered
     * @param key the target key
     */
    public static void unlicenseTarget(final String key){
    	// Unknown keys are ignored, so the license map only holds registered keys.
    	if(sLicensedTargets.containsKey(key))
    		sLicensedTargets.put(key, false);
    }

    /**
     * Register a subtarget to a registered target.
     * @param projectKey the key associated with the Target this applies to
     * @param subTarget the target, which should be associated with a tool of its own
     */
    public static void registerSubTarget(String projectKey, Target subTarget){
    	// Sub-targets may arrive for a key with no target yet; the key then gets a null
    	// placeholder entry.
    	if(!sRegisteredTargets.containsKey(projectKey)){
    		//add a placeholder -- not all targets have tools associated with API
    		registerTarget(projectKey, null, null);
    	}
    	
    	List<Target> subTargets;
    	if(sRegisteredSubTargets.containsKey(projectKey)){
    		subTargets = sRegisteredSubTargets.get(projectKey);
    	}
    	else{
    		subTargets = new ArrayList<Target>();
    		sRegisteredSubTargets.put(projectKey, subTargets);
    	}
    	boolean add = true;
    	// Sub-target keys are unique per project. A later sub-target with an existing key is
    	// dropped and the first one stays. subTarget must not be null.
    	for(Target t: subTargets){
    		if(t.getKey().equals(subTarget.getKey())){
    			add = false;
    		}
    	}
    	if(add)
    		subTargets.add(subTarget);
    }

    /**
     * Gets a client builder for the key.
     *
     * @param target the target
     * @return the builder
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static DeploytoolClientBuilder getClientBuilder(Target target) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException{
        // Initialization runs first so plugin targets are registered before the lookup. The key
        // needs a non-null client class with a no-argument constructor. A new builder is made on
        // every call.
        forceInit();
        String key = target.getKey();

        Class clientClass = sRegisteredClients.get(key);

        Constructor cons = clientClass.getDeclaredConstructor();

        return ((DeploytoolClientBuilder) cons.newInstance());
    }

    /**
     * Gets the registered targets.
     *
     * @return the registered targets
     */
    public static Collection<Target> getRegisteredTargets() {
        forceInit();
        final int numToolsListed = sRegisteredTargets.size();

        final List<Target> orderedTargets = new ArrayList<Target>(numToolsListed);
        orderedTargets.addAll(sRegisteredTargets.values());

        //sort by target name
        Collections.sort(orderedTargets, new TargetKeyComparator());
        
        //only return targets which have sub-targets
        final List<Target> currentTargets = new ArrayList<Target>(orderedTargets);
        // Iterates over a copy, because removing from the list being iterated would throw
        // ConcurrentModificationException. Null placeholders are kept; only targets with no
        // sub-targets are dropped.
        for(final Target t: currentTargets){
        	if(t != null && !isValidTarget(t.getKey())){
        		orderedTargets.remove(t);
        	}
        }
        return orderedTargets;
    }
    
    /**
     * Get sub-targets associated with a main target -- main target is identified by
     * the key specified in the parameter
     * @param projectKey
     * @return
     */
    public static List<Target> getRegisteredSubTargets(final String projectKey){
        forceInit();
        // Returns the stored list itself, or null if the key has no sub-targets.
        List<Target> subTargets = sRegisteredSubTargets.get(projectKey);
        return subTargets;
    }

    /**
     * Returns the Target associated with the key.
     * @param key
     * @return
     */
    public static Target getTargetForKey(final String key) {
        forceInit();
        // Null for an unknown key and for a placeholder created by registerSubTarget.
        Target t = sRegisteredTargets.get(key);
        return t;
    }
    
    /**
     * Return if a particular subtarget is indeed a subtarget of the provided key.
     * @param mainTargetKey
     * @param potentialSubTargetKey
     * @return
     */
    public static boolean isRegisteredSubtarget(final String mainTargetKey, final String potentialSubTargetKey){
    	boolean isSubtarget = false;
    	// The validity check guarantees a non-null, non-empty sub-target list before the loop.
    	if(isValidTarget(mainTargetKey)){
    		final List<Target> subTargets = getRegisteredSubTargets(mainTargetKey);
    		for(Target t: subTargets){
    			if(t.getKey().equals(potentialSubTargetKey)){
    				isSubtarget = true;
    			}
    		}
    	}
    	return isSubtarget;
    }
    
	//Remove the Library Compiler tool unless on Windows or product 97 is installed
    public static void validateLibraryCompiler(final TSToolSet toolset) {

    	boolean foundLibComp = false;
    	
    	for (InstalledProduct p : (Collection<InstalledProduct>) (Collection) InstalledProductFactory.getInstalledProducts(Matlab.matlabRoot().getAbsolutePath())) {
    		if (p.getNumber() == 97) {
    			foundLibComp = true;
    		}
    	}
    	
    	if (!PlatformInfo.isWindows() && !foundLibComp) {
    		toolset.getContents().removeTool("libraryCompiler", new TSToolSetContents.Dependency[0]);
    	}
 
    }

    private static class TargetKeyComparator implements Comparator<Target>
    {

        public int compare(Target target1, Target target2)
        {
            //equal cases
            if(target1 == target2)
                return 0;
            // Nulls sort before every target, and the same instance or two nulls compare equal.
            // Ordering uses the name, not the key.
            if(target1 == null)
                return -1;
            if(target2 == null)
                return 1;

            //order by target name
            return target1.getName().compareTo(target2.getName());
        }

        @Override
        public boolean equals(Object obj)
        {
            return (obj instanceof TargetKeyComparator);
        }
    }
    
    public static boolean isLicensedTarget(String key){
    	forceInit();
    	// containsKey comes first so an unknown key is reported as unlicensed.
    	return sLicensedTargets.containsKey(key) && sLicensedTargets.get(key) == true;
    }

    /**
     * Return true if the tool associated with the key can be run.
     * They key must be registered, and have a sub-target for the key associated with the tool.
     * @param key
     * @return
     */
    public static boolean isValidTarget(final String key){
    	forceInit();
    	final List<Target> subTargets = getRegisteredSubTargets(key);
    	// A registered target with no sub-targets is not valid and is left out of
    	// getRegisteredTargets.
    	return sRegisteredTargets.containsKey(key) && subTargets != null && !subTargets.isEmpty();
    }

}
