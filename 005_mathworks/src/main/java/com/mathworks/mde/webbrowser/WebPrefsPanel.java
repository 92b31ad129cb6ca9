package com.mathworks.mde.webbrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * The Web Browser preferences panel, which allows for proxy host and port settings.
 *
 * @see com.mathworks.mde.webbrowser.WebBrowser
 * @see com.mathworks.mlservices.MLPrefsDialogServices
 */
public class WebPrefsPanel extends MJPanel
{
	// Global Constants
	
	/* Resource bundle directory for this class */
	private static final String RESDIR
		= "com.mathworks.mde.webbrowser.resources.";

	// Resource paths
	
	/* Resource bundle */
	static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_WebBrowser");

	// Local vars
	
	private static WebPrefsPanel sPrefsPanel = null;

	private MJTextField fProxyHostField;
	private MJTextField fProxyPortField;
	private MJCheckBox fUseProxyCheckbox;
	private MJLabel fProxyHostLabel;
	private MJLabel fProxyPortLabel;

	//variable to report whether saving the options succeeded.
	private boolean fResult;

	/**
	 * Instantiate the looks of the panel
	 */
	private WebPrefsPanel()
	{
		// Panel to handle checkboxes
		MJPanel checkPanel = new MJPanel(new MGridLayout(0, 1, 4, 6, 196608,
			new Float(0.0f), null));
		// Labels and fields keep the values loaded from HTMLPrefs even while disabled, so
		// savePrefs compares and stores them either way.
		checkPanel.setBorder(new EmptyBorder(4,4,4,4));
		fUseProxyCheckbox = new MJCheckBox(sRes.getString("prefs.proxyoption"));
        fUseProxyCheckbox.setName("ProxyCheckbox");
		// The checkbox starts from the stored preference, and its listener keeps the host and port
		// controls in step with it.
		fUseProxyCheckbox.setSelected(HTMLPrefs.getUseProxy());
		fUseProxyCheckbox.addItemListener(new ProxyItemListener());
		checkPanel.add(fUseProxyCheckbox);

		// Panel to handle proxy host and proxy port
		MJPanel optionsPanel = new MJPanel(new MGridLayout(0, 2, 4, 3, 196608,
			new Float(0.0f), null));
		optionsPanel.setBorder(new EmptyBorder(0,20,4,4));

		// Host
		String proxyHost = HTMLPrefs.getProxyHost();
		fProxyHostField = new MJTextField();
        fProxyHostField.setName("ProxyHostFieldTextField");
		fProxyHostField.setColumns(20);
		fProxyHostField.setText(proxyHost);
		fProxyHostLabel = new MJLabel(sRes.getString("prefs.proxyhost"));
		optionsPanel.add(fProxyHostLabel);
		optionsPanel.add(fProxyHostField);
		
		// Port
		String proxyPort = HTMLPrefs.getProxyPort();
		fProxyPortField = new MJTextField();
        fProxyPortField.setName("ProxyPortTextField");
		fProxyPortField.setColumns(7);
		fProxyPortField.setText(proxyPort);
		fProxyPortLabel = new MJLabel(sRes.getString("prefs.proxyport"));
		optionsPanel.add(fProxyPortLabel);
		optionsPanel.add(fProxyPortField);
		
		// Place the options panel into a titled border, along with a checkbox
		// for turning the proxy option on.
		MJPanel mainPanel = new MJPanel(new MGridLayout(2,1,4,6,196608,new Float(0.0f),null));
		mainPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),sRes.getString("prefs.proxy") ));
		mainPanel.add(checkPanel);
		mainPanel.add(optionsPanel);
		// This has to come after all four controls exist, because it reads and enables them.
		enableDisableOptions(); // Set the proxy options initially

		// Main preferences panel
		setLayout(new MGridLayout(0, 1, 8, 8, 131072));
		add(mainPanel);
	}

	/**
	  * Create an item listener to handle the item events.
	  */
	 private class ProxyItemListener implements ItemListener {
		 public void itemStateChanged(ItemEvent e) {
			 enableDisableOptions();
		 }
	 }

   /**
     * Enable or disable the options based on whether the proxy box is checked
     */
    private void enableDisableOptions() {
		// The labels and fields follow the checkbox, so they can only be edited while the proxy is
		// in use.
		boolean state = fUseProxyCheckbox.isSelected();
		fProxyHostField.setEnabled(state);
		fProxyPortField.setEnabled(state);
		fProxyHostLabel.setEnabled(state);
		fProxyPortLabel.setEnabled(state);
    }


	/**
	 * Creates a new preferences panel, replacing any existing one.
	 */
	public static MJPanel createPrefsPanel()
	{
		if(sPrefsPanel != null) {
			sPrefsPanel = null;
		}
		// Every call builds a fresh panel from the current preferences; validation and commit act
		// only on this latest one.
		sPrefsPanel = new WebPrefsPanel();
	    return sPrefsPanel;
	}

	/**
	 * Called when changes are committed in the preferences dialog.
	 * <p>
	 * If committing, define the proxy settings if they have changed.
	 */
	public static void commitPrefsChanges(boolean committing)
	{
		// Nothing is saved when the dialog is cancelled or before any panel has been created.
		if (committing && sPrefsPanel!=null) {
			sPrefsPanel.savePrefs();
		}
	}

	/**
	 * Returns whether the save on the web preferences panel was performed ok.
	 *@return      value of the internal fResult flag.
	 */
	public boolean getResult() {
	    return fResult;
	}

	/**
	 * Sets the private fResult flag to indicate whether the save to the 
	 * web Preferences panel was performed ok.
	 * @param result   true if option save is ok, false otherwise.
	 */
	public void setResult(boolean result)
	{
		fResult = result;
	}

	/**
	 * Save preferences to the classes that handle them.
	 * <p>
	 * Defines the proxy settings if they have changed.
	 */
	private void savePrefs()
	{
		// Preferences are written only when something differs. Text is compared exactly, so "8080
		// " against "8080" counts as a change.
		if (HTMLPrefs.getUseProxy()!=fUseProxyCheckbox.isSelected()
			|| !HTMLPrefs.getProxyHost().equals(fProxyHostField.getText())
			|| !HTMLPrefs.getProxyPort().equals(fProxyPortField.getText())) {
			HTMLPrefs.setUseProxy(fUseProxyCheckbox.isSelected());
			HTMLPrefs.setProxyHost(fProxyHostField.getText());
			HTMLPrefs.setProxyPort(fProxyPortField.getText());
			// Settings are applied once, after all three values have been stored.
			HTMLPrefs.setProxySettings();
		}

        //report success to the dialog's validator.
        fResult = true;
	}

	/**
	 * Validate that the various fields on the panel are valid.
	 * <p>
	 * Returns true if valid, and false if not.
	 */
	public static boolean validatePrefsPanel()
	{
		// With no panel there is nothing to check, so validation passes.
		if (sPrefsPanel==null) {
			return true;
		} else {
			return sPrefsPanel.validateOptions();
		}
	}

	private boolean validateOptions()
	{
		// Pick up the settings
		boolean result = true;
		// The error code adds 1 for an empty host and 2 for a port that will not parse, so 3 means
		// both failed.
		int errorCode = 0;
		// With the proxy off, host and port are not checked at all, even when they are empty.
		if (fUseProxyCheckbox.isSelected()) {
			if (fProxyHostField.getText().equals("")) {
				errorCode++;
				result = false;
			}
			try {
				// Any text that Integer accepts passes, including "0" or "-5"; "80a" or an empty
				// field does not.
				new Integer(fProxyPortField.getText()).intValue();
			} catch (NumberFormatException e) {
				errorCode+=2;
				result = false;
			}
		}
		// Format error message
		switch (errorCode) {
		case 0: break; // result is true in this case
		case 1: // Host is empty
			MJOptionPane.showMessageDialog(this, sRes.getString("prefs.empty_string"), 
				sRes.getString("prefs.error_title"), MJOptionPane.WARNING_MESSAGE);
			break;
		case 2: // Invalid number
			MJOptionPane.showMessageDialog(this, sRes.getString("prefs.integer_required"), 
				sRes.getString("prefs.error_title"), MJOptionPane.WARNING_MESSAGE);
			break;
		case 3: // All input invalid
			MJOptionPane.showMessageDialog(this, 
				sRes.getString("prefs.no_input"), 
				sRes.getString("prefs.error_title"), MJOptionPane.WARNING_MESSAGE);
			break;
		}

		return result;
	}

	/**
	 * Provide the locator registry data for the help button
	 */
	public static String[] getHelpInfo() {
	    // Slot 0 holds the map file name and slot 1 the page identifier; the order they are filled
	    // in does not matter.
	    String[] helpInfo = new String[2];

        // Page identifier
        helpInfo[1] = "matlab_env_web_prefs";

        // Mapfile name
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_env");
        helpInfo[0] = mapFile;
		return helpInfo;
	}
}
