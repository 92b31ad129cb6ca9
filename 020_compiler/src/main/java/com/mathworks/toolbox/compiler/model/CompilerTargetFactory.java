/*
 * Builds the MATLAB Compiler deployment targets once and caches them in a static list, so later
 * calls return the same list. defineTargets first maps older project target keys onto the
 * standalone and library ezdeploy keys. It then loads targets from the plugin XML resources and
 * registers client builders and sub-targets, looking each one up by key with getTarget. When
 * MATLAB is available, a background thread runs license checks for the three main targets. Last,
 * it registers an MPS archive target that has no plugin behind it.
 */
package com.mathworks.toolbox.compiler.model;

import com.mathworks.project.impl.model.DefaultProjectVersionSupport;
import com.mathworks.project.impl.model.Plugin;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.model.TargetFactory;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolClientBuilderFactory;
import com.mathworks.toolbox.compiler.desktop.toolstrip.LibraryClientBuilder;
import com.mathworks.toolbox.compiler.desktop.toolstrip.MapReduceClientBuilder;
import com.mathworks.toolbox.compiler.desktop.toolstrip.StandaloneClientBuilder;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * This class defines the standard Targets bundled with MATLAB Compiler in a deployment project.
 */
public class CompilerTargetFactory implements TargetFactory {

  /**
   * Null means targets have not been defined yet; once defineTargets fills it, the same list is
   * returned to every later caller.
   */
  private static List<Target> sTargetList = null;
  
  private static final String RESOURCE_PATH = "/com/mathworks/toolbox/compiler/plugin/resources"; 
  /**
   * Resolved once, at class load, against the MATLAB root; plugin XML is read relative to this
   * folder.
   */
  private static final File TOOLBOX_ROOT = new File(Matlab.matlabRoot(), "toolbox/compiler");
  
  /**
   * Linear search by key that returns null when no target matches; it must run only after
   * defineTargets has created sTargetList.
   */
  private static Target getTarget(String targetKey){
    if(!sTargetList.isEmpty()){
      for(Target target : sTargetList){
        if(target.getKey().equals(targetKey)){
          return target;
        }
      }
    }
    return null;
    
  }
  /**
   * Defines targets within a project.
   *
   */
  @Override
  public synchronized List<Target> defineTargets() {

	// Never define targets more than once.
	if (sTargetList != null) {
	  return sTargetList;
	}

	// Create initial version support mappings and enumerate the Targets from the list of
	//  configured plugins.
	sTargetList = new LinkedList<Target>();
	DefaultProjectVersionSupport versionSupport = new DefaultProjectVersionSupport();
	// Each call lets a project saved under the older key be translated, for example a
	// target.java.package project becomes target.ezdeploy.library.
	add13bVersionSupport(versionSupport, "target.standalone.win", "target.ezdeploy.standalone");
	add13bVersionSupport(versionSupport, "target.standalone", "target.ezdeploy.standalone");
	add13bVersionSupport(versionSupport, "target.net.component", "target.ezdeploy.library");
	add13bVersionSupport(versionSupport, "target.com.component", "target.ezdeploy.library");
	add13bVersionSupport(versionSupport, "target.java.package", "target.ezdeploy.library");
	add13bVersionSupport(versionSupport, "target.library.c", "target.ezdeploy.library");
	add13bVersionSupport(versionSupport, "target.library.cpp", "target.ezdeploy.library");


	  // Loading must come before the registrations below, because each getTarget call searches
	  // only what this adds.
	  sTargetList.addAll(PluginManager.readXmlPluginFromResource(TOOLBOX_ROOT, RESOURCE_PATH,
			"plugin", versionSupport));
	 
	
	
	//Register the default clients of compiler
	DeploytoolClientBuilderFactory.registerTarget("target.ezdeploy.standalone", getTarget("target.ezdeploy.standalone"), StandaloneClientBuilder.class);
	DeploytoolClientBuilderFactory.registerTarget("target.ezdeploy.library", getTarget("target.ezdeploy.library"), LibraryClientBuilder.class);
    DeploytoolClientBuilderFactory.registerTarget("target.ezdeploy.map.reduce", getTarget("target.ezdeploy.map.reduce"), MapReduceClientBuilder.class);
		// License checks run only with a live MATLAB, on a separate thread so defineTargets
		// returns without waiting for them.
		if(com.mathworks.jmi.Matlab.isMatlabAvailable()){
        new Thread(){//Check the target licenses on a separate thread
            @Override
            public void run(){

                PluginManager.getLicensedTargetEDT("target.ezdeploy.standalone", new ParameterRunnable<Target>(){

                    @Override
                    public void run(Target param){
                        // A null Target passed to the callback means the key is unlicensed, so its
                        // toolstrip client is withdrawn.
                        if(param == null){
                            DeploytoolClientBuilderFactory.unlicenseTarget("target.ezdeploy.standalone");
                        }
                    }
                });
                PluginManager.getLicensedTargetEDT("target.ezdeploy.library", new ParameterRunnable<Target>(){

                    @Override
                    public void run(Target param){
                        if(param == null){
                            DeploytoolClientBuilderFactory.unlicenseTarget("target.ezdeploy.library");
                        }
                    }
                });
                PluginManager.getLicensedTargetEDT("target.ezdeploy.map.reduce", new ParameterRunnable<Target>(){

                    @Override
                    public void run(Target param){
                        if(param == null){
                            DeploytoolClientBuilderFactory.unlicenseTarget("target.ezdeploy.map.reduce");
                        }
                    }
                });
            
            
            }
        }.start();
    }
	DeploytoolClientBuilderFactory.registerSubTarget("target.ezdeploy.standalone", getTarget("subtarget.standalone"));
	
	Target exceltarget = getTarget("subtarget.ex.addin");
	// The Excel add-in subtarget is registered under the library client, and its older key mapped,
	// only when its enablement test on static XSL input passes.
	if(exceltarget.isEnabled(ProjectManager.createStaticXslInput(exceltarget))){
		DeploytoolClientBuilderFactory.registerSubTarget("target.ezdeploy.library", exceltarget);
		add13bVersionSupport(versionSupport, "target.ex.addin", "target.ezdeploy.library");
	}
	DeploytoolClientBuilderFactory.registerSubTarget("target.ezdeploy.map.reduce", getTarget("subtarget.hadoop"));


	// Stand-in target without a project
	Target standinMCP = new Target(new Plugin(null,"","","","",""), "target.ezdeploy.mps.archive", "", "", "", "MATLAB_Compiler", CompilerResourceUtils.LIB_ICON);
	standinMCP.setClientClassName("com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient");
	
	// Register the stand-in target
    PluginManager.addStandinTarget(standinMCP);

	return sTargetList;
  }

  /**
   * Every translation goes from version 1.0 to 1.0 and uses the same convertproj.xsl under
   * RESOURCE_PATH.
   */
  private void add13bVersionSupport(DefaultProjectVersionSupport versionSupport, String targetKey, String ezKey) {
	versionSupport.addTranslationResource(targetKey, "1.0", ezKey, "1.0", RESOURCE_PATH, "convertproj.xsl");
  }

}
