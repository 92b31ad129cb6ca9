/*
 * Opens toolbox help through MLHelpServices: either the configurations topic from the toolbox map
 * file, or a reference page whose path is built from a lowercased name.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mlservices.MLHelpServices;

public class DocUtils {
	public static String getMapFile() {
		return MLHelpServices.getMapfileName("distcomp", "distcomp_ug"); //$NON-NLS-1$ $NON-NLS-2$
	}
	
	public static void displayConfigurationsDoc(){
		MLHelpServices.displayTopic(DocUtils.getMapFile(), "configurations_help"); //$NON-NLS-1$
	}
	
	public static void displayReferencePage(String name){
		// For example, the name "Foo" opens distcomp/foo.html.
		MLHelpServices.showReferencePage("distcomp/"+name.toLowerCase()+".html"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
