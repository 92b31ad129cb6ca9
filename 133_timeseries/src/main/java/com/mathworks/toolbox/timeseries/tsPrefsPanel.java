package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * The <code>tsPrefsPanel</code> class manages the ts preferences panel.
 * These preferences include the property edit dialog option and
 * the large time series plot options.
 *
 */
public class tsPrefsPanel extends MJPanel {
	/**
	 * Single shared panel, built on the first createPrefsPanel call; commitPrefsChanges reads its
	 * controls, so the panel must exist before a commit.
	 */
	static tsPrefsPanel sPrefsPanel;
    public MJCheckBox fCHKMaxPlotPointsShow ;
	public MJCheckBox fCHKPropEdit;
	public MJTextField fEDITLargeTsLength;
	public Matlab fMatlab;
	private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
	private static final String key = "tsPrefsPanel.";
	private ResourceBundle resources = ResourceBundle.getBundle(resStr);
	
	public static String PROPKEY_LARGETSOPEN ="tsLargePlotDlgState";
	public static String PROPKEY_PROPEDITDLG = "tsPropEditDlgState";
	public static String PROPKEY_LARGETSLEN ="tsLargePlotDlgLength";
	
	/**
	 * Class constructor builds up MJPanel
	 */
	private tsPrefsPanel()
	{
		super(new BorderLayout());

		MJPanel jpanel = new MJPanel(new BorderLayout());            
		fMatlab = new Matlab(); // construct a matlab object to use feval
		
		MJPanel propeditpanel = new MJPanel(new BorderLayout());            
		propeditpanel.setBorder(BorderFactory.createTitledBorder(
               resources.getString(key+"PropEditGroupTitle")));
		fCHKPropEdit = new MJCheckBox(resources.getString(key+"PropEditCheckBoxText"));        
		fCHKPropEdit.setName("PropEditCheckBoxText");        
        // A preference that was never stored shows the box checked; otherwise the stored value is
        // shown.
        fCHKPropEdit.setSelected(!Prefs.exists(PROPKEY_PROPEDITDLG) ? 
				true : Prefs.getBooleanPref(PROPKEY_PROPEDITDLG));
		propeditpanel.add(fCHKPropEdit, BorderLayout.WEST);
		jpanel.add(propeditpanel, BorderLayout.NORTH);

		this.add(jpanel,BorderLayout.NORTH);
                
		// Large time series panel
        MJPanel jpanel1 = new MJPanel(new BorderLayout());
        MJPanel internalPanel = new MJPanel(new BorderLayout());
        jpanel1.setBorder(BorderFactory.createTitledBorder(
               resources.getString(key+"LargeTsGroupTitle")));
        fCHKMaxPlotPointsShow = new MJCheckBox(resources.getString(key+"LargeTsCheckBoxText"));
        fCHKMaxPlotPointsShow.setName("LargeTsCheckBoxText");
        fCHKMaxPlotPointsShow.setSelected(!Prefs.exists(PROPKEY_LARGETSOPEN) ? 
											true : Prefs.getBooleanPref(PROPKEY_LARGETSOPEN));
        internalPanel.add(fCHKMaxPlotPointsShow,BorderLayout.NORTH);
        MJPanel largeTsPanel = new MJPanel();
        MJLabel textLabel = new MJLabel(resources.getString(key+"LargeTsLabelText"));
        largeTsPanel.add(textLabel);
        fEDITLargeTsLength = new MJTextField(5);
        fEDITLargeTsLength.setName("LargeTsLength");
        fEDITLargeTsLength.getAccessibleContext().setAccessibleName(
        		resources.getString(key+"LargeTsLabelText"));
		// With no stored length the field shows 5000, the same fallback commitPrefsChanges stores
		// when the text does not parse.
		if (!Prefs.exists(PROPKEY_LARGETSLEN))
        {
            fEDITLargeTsLength.setText("5000");
        }
		else
            fEDITLargeTsLength.setText(String.valueOf(Prefs.getIntegerPref(PROPKEY_LARGETSLEN) ));

        largeTsPanel.add(fEDITLargeTsLength);
        internalPanel.add(largeTsPanel,BorderLayout.SOUTH);
        jpanel1.add(internalPanel,BorderLayout.WEST);
        jpanel.add(jpanel1,BorderLayout.SOUTH);
		// Keeps the two checkboxes and the length field in step when these preferences change
		// elsewhere. Each key gets its own listener instance, and only these three keys are registered here.
		Prefs.addListener(new tsPrefListener(), PROPKEY_LARGETSOPEN);
		Prefs.addListener(new tsPrefListener(), PROPKEY_PROPEDITDLG);
		Prefs.addListener(new tsPrefListener(), PROPKEY_LARGETSLEN);
	}

	/**
	 * Creates the set prefs dialog.
	 * @return The ts panel
	 */
	public static  MJPanel createPrefsPanel()
	{
		// Later calls return the same panel, so edits in its controls persist between calls until
		// they are committed or overwritten.
		if (sPrefsPanel == null)
		{
			sPrefsPanel = new tsPrefsPanel();
		}
		return sPrefsPanel;
	}

	/**
	 * getHelpInfo returns helpfile name and help keyword pair
	 * @return helpFileName and helpKeyword pair
	 **/
	public static String[] getHelpInfo()
	{
		String[] helpFilePlusKeyword = new String[2];
		helpFilePlusKeyword[0] = MLHelpServices.getDocRoot() + "/techdoc/time_series_csh/time_series_csh" + ".map";
	 	helpFilePlusKeyword[1] = "matlab_tstools_preferences";
		return helpFilePlusKeyword;
	}		

    /**
     * Stores the panel settings as preferences. canFinish is ignored.
     */
	public static void commitPrefsChanges(boolean canFinish) {
        Prefs.setBooleanPref(PROPKEY_LARGETSOPEN, sPrefsPanel.fCHKMaxPlotPointsShow.isSelected());
		Prefs.setBooleanPref(PROPKEY_PROPEDITDLG, sPrefsPanel.fCHKPropEdit.isSelected());
		int length;
		try {
			// Text that is not a plain integer, such as "5k" or an empty field, falls through to
			// the 5000 fallback.
			length = Integer.parseInt( sPrefsPanel.fEDITLargeTsLength.getText() );
		}
		catch(Exception e) {
			length = 5000;
		}
		Prefs.setIntegerPref(PROPKEY_LARGETSLEN, length);
		// Runs after all three preferences are written, so utUpdateMaxPlotLength sees the new
		// values. No arguments, no outputs and no observer are passed, so nothing here learns when
		// the call finishes.
		sPrefsPanel.fMatlab.feval("utUpdateMaxPlotLength",null,0,(CompletionObserver) null);
	}

	/**
	 * class to respond to external changes of pref
	 */
	class tsPrefListener implements PrefListener {
		/**
		 * Updates the matching control when a pref changes
		 **/
		public void prefChanged(PrefEvent e) {
			if (e.getPrefKey().equals(PROPKEY_LARGETSOPEN)) {
				// A removed preference unchecks the box here, while the constructor treats a
				// missing preference as checked.
				fCHKMaxPlotPointsShow.setSelected(Prefs.exists(PROPKEY_LARGETSOPEN) ? 
					Prefs.getBooleanPref(PROPKEY_LARGETSOPEN) : false);
			}
			else if(e.getPrefKey().equals(PROPKEY_PROPEDITDLG)) {
				fCHKPropEdit.setSelected(Prefs.exists(PROPKEY_PROPEDITDLG) ? 
					Prefs.getBooleanPref(PROPKEY_PROPEDITDLG) : false);
			}
			else if(e.getPrefKey().equals(PROPKEY_LARGETSLEN)) {
				fEDITLargeTsLength.setText(String.valueOf(Prefs.getIntegerPref(PROPKEY_LARGETSLEN)));
			}
		}
	}

}
