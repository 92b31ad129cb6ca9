/*
 * Builds the callback-function panel from two property groups, one for the callbacks shared by the
 * job and parallel job sections and one for task callbacks, each under its own separator title.
 * The constructor reads callback names from the configuration and lays out the groups once.
 * commitIntoSafeConfiguration later writes each group back to the sections it was built from.
 * setFocus routes a section name to the group that owns it.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CallbackPanel extends PropertyPanel {

	private PropertyGroup fJobFcns; //jobFcns are shared by jobs and paralleljobs
	private PropertyGroup fTaskFcns;
	private JPanel fPanel;

	public CallbackPanel(SafeConfiguration configuration, SafeTypeChecker checker){
		
		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		
		//Job callback function panel shown jointly for jobs and paralleljobs
		SafeConfigSection job = configuration.getJob();
		SafeConfigSection paralleljob = configuration.getParalleljob();
		String[] jobFcnNames = job.getCallbackNames();
		String[] pjobFcnNames = paralleljob.getCallbackNames();
		// The shared group shows only the names found in both sections. For example, job {a,b,c}
		// and parallel job {b,c,d} give {b,c}, whose length 2 differs from 3 and fails the
		// assertion, because callback a would not appear in the panel.
		final String[] jobAlways = StringUtils.getSortedIntersection(jobFcnNames, pjobFcnNames);
		assert jobAlways.length == jobFcnNames.length : "Found callback functions that not common to jobs and parallel jobs.";
		fJobFcns = new PropertyGroup(
				new SafeConfigSection[] { job, paralleljob },
		        jobAlways, 
		        checker,
		        "property.job");
		
		assert fJobFcns.getNumProps()>0 : "Expected > 0 job callback functions.";
		
		//Task callback function panel
		SafeConfigSection task = configuration.getTask();
		String[] taskFcnNames = task.getCallbackNames();
		fTaskFcns = new PropertyGroup(
				task,
				taskFcnNames,
				checker,
				"property.task");
		assert fTaskFcns.getNumProps()>0 : "Expected > 0 task callback functions.";
		
		
		//Assemble the entire callback function panel
		PPanelBuilder panelBuilder = new PPanelBuilder();
		panelBuilder.add(fJobFcns, Res.sRes.getString("panel.jobs.fcnseparator"));
		panelBuilder.add(fTaskFcns, Res.sRes.getString("panel.tasks.fcnseparator"));
		// The panel is built once here, and getJComponent returns this same instance on every
		// call.
		fPanel = panelBuilder.buildPanel();
	}
	
    /**
     * Given a SafeConfiguration object, updates it with all the values from this panel.
     */
    public void commitIntoSafeConfiguration(SafeConfiguration configuration) throws PropertyCommitFailedException {
    	
		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    	
    	//Commit properties into safe configuration
    	commitIntoSafeSections(fJobFcns, new SafeConfigSection[] {
    			configuration.getJob(), configuration.getParalleljob()});
    	// Task callbacks go only into the task section. The shared job group has just been written
    	// into both the job and parallel job sections, in the constructor's order.
    	commitIntoSafeSection(fTaskFcns, configuration.getTask());	
    }
	
	
	/*************************************************************************
	 * Methods required by PropertyPanel
	 ************************************************************************/
    
	public synchronized JComponent getJComponent() {
		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		return fPanel;
	}

	public boolean setFocus(ConfigSectionName propSection, String propName) {
		boolean success = false;
		// JOB and PARALLELJOB fall through to the shared job group, since both sections' callbacks
		// are edited there. Any other section returns false without touching focus.
		switch (propSection) {
		case JOB:
		case PARALLELJOB:
			success = fJobFcns.setFocus(propName);
			break;
		case TASK:
			success = fTaskFcns.setFocus(propName);
			break;
		default:
			break;
		}
		return success;
	}
    
    
}
