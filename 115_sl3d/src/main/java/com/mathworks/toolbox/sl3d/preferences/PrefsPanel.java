package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

/**
 * Base class describing the virtual world panels.
 *
 */
public class PrefsPanel extends MJPanel {

    /**
     * One MATLAB bridge is shared by every preference panel.
     */
    private static MatlabMCR sMatlab = new MatlabMCR();
    private static boolean fDispMatlabTalk = false;
	public static void setDispMatlabTalk(boolean val) {
		PrefsPanel.fDispMatlabTalk = val;
	}
    public static void setDispMatlabTalk(String val) {
    	// Only the exact lowercase "on" enables tracing. "ON" or "yes" disable it.
    	PrefsPanel.fDispMatlabTalk = val.compareTo("on") == 0;
	}
	/**
	 * Create the preferences panel.
	 *
	 * @param mainPanel the panel on which the preference tree display is
	 *                  based
	 * @param res the resource bundle containing the tooltips and strings
	 * @param panelDesc the description of all of the preference components
	 *                  in the preference panels
	 */
	public static MJPanel createPrefsPanel(MJPanel mainPanel,
                                           ResourceBundle res,
                                           final PrefsDescriptor[] panelDesc) {

        /* add all of the preference panel components */
		for (int i = 0; i < panelDesc.length; i++) {
	 		// Widgets are added in array order, which fixes their on-screen order. This call also
	 		// loads each descriptor's prompt and prefs strings, which later steps read.
	 		panelDesc[i].addPrefsWidget(mainPanel,res);
	 	}

	 	return mainPanel;
	}

	/**
	 * Initialize the preferences panel.
	 *
	 * @param res the resource bundle containing the tooltips and strings
	 * @param panelDesc the description of all of the preference components
	 *                  in the preference panels
	 */
	public static void initPrefsPanel(final ResourceBundle res,
	                                  final PrefsDescriptor[] panelDesc) {
      String argList = "";
	    final String separator = ", ";

	    for (int i = 0; i < panelDesc.length; i++) {
			// Descriptors with a getPrefs string are joined into one cell-array literal. For
			// example, "a" and "b" become "{ a, b }" once the trailing ", " is cut off.
			String getPrefs = panelDesc[i].getGetPrefsString();
	        if (getPrefs != null)
	        	argList = argList + getPrefs + separator;
	 	}

	    final String mlCommand = "{ " + argList.substring(0, argList.length() - separator.length()) + " }";

		/* set up the preference panel components */
		if(fDispMatlabTalk)
			System.out.println("initPrefs: " + mlCommand);

		// The evaluation is asynchronous and the widgets are filled in from the completion
		// callback. configPrefsWidget must therefore not assume it runs on the Swing thread.
		sMatlab.feval("eval", new Object[] { mlCommand }, 1, new CompletionObserver() {
			@Override
			public void completed(int i, Object o) {
			    // Results are matched to descriptors by position, and extra entries on either side
			    // are ignored. A null result configures nothing.
			    final int MIN = (o == null) ? 0 : Math.min(((Object[])o).length,panelDesc.length);

			    if (((Object[])o) != null) {
	                for (int i1 = 0; i1 < MIN; i1++) {
	                    panelDesc[i1].configPrefsWidget(((Object[])o)[i1]);
	                }
			    }
			}
        });
	}

	/**
	 * Commit the changes of the preferences panel.
	 *
	 * @param res the resource bundle containing the tooltips and strings
	 * @param panelDesc the description of all of the preference components
	 *                  in the preference panels
	 */
	public static void commitPrefsChanges(final ResourceBundle res,
	                                      final PrefsDescriptor[] panelDesc) {
        String setPrefsCmds = "";
	    final String kSeparator = "; ";
	    String setPrefsCmd;

	    for (int i = 0; i < panelDesc.length; i++) {
			// Each subclass call also resets that descriptor's baseline. A second commit with no
			// new edits therefore produces no commands.
			setPrefsCmd = panelDesc[i].getSetPrefsString();
	        // Null and empty commands are skipped. Each kept command ends with "; ", so "a" and
	        // "b" give "a; b; ".
	        if (setPrefsCmd != null && setPrefsCmd.compareTo("") != 0) {
               setPrefsCmds = setPrefsCmds + setPrefsCmd + kSeparator;
	        }
	 	}

		if (fDispMatlabTalk)
			System.out.println("commitPrefs: " + setPrefsCmds);

		// This runs even when no command was collected.
		sMatlab.evalConsoleOutput(setPrefsCmds);
	}

	/**
	 * Get the help target for the preference panel
	 */
	public static String[] getHelpInfo() {
		// The help map file under the documentation root, paired with the topic id.
		return new String[] {MLHelpServices.getDocRoot() + "/toolbox/sl3d/sl3d.map",
				"vrpreferencesdialog"};
	}
}
