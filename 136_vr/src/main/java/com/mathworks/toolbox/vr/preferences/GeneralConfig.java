/*
 * Builds the general preferences panel from static descriptors: the VrmlEditor string field and a
 * group of three bounded integer fields. Calls must go create, then init, then commit, because
 * widgets and resource strings are set up only when the panel is created.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

public class GeneralConfig extends PrefsPanel {
  
  /**
   * Both ports accept 1025 to 65535 and TransportBuffer accepts 1 to 400, each bound inclusive.
   */
  private static PrefsDescriptor[] sCommunicationDescriptor = { 
      new BoundIntPrefsDescriptor("HttpPort",       1025, 65535, new MGridLayout(1, 2, 4, 4, 0)),
      new BoundIntPrefsDescriptor("VrPort",         1025, 65535, new MGridLayout(1, 2, 4, 4, 0)),
      new BoundIntPrefsDescriptor("TransportBuffer",1,    400,   new MGridLayout(1, 2, 4, 4, 0))
  };
  
  private static PrefsDescriptor[] sGeneralConfigDescriptor = { 
      new StringPrefsDescriptor("VrmlEditor",   new MGridLayout(2, 1)),
      new GroupBoxPrefsDescriptor("Communication", sCommunicationDescriptor)
  };
  
  private static GeneralConfig               sPrefsPanel = null;
  private static ResourceBundle              sRes =
    ResourceBundle.getBundle("com.mathworks.toolbox.vr.preferences.resources.RES_GeneralConfig");
  
  public GeneralConfig() {
    super();
    setLayout(new MGridLayout(0, 1, 10, 10, 131072));
  }
  
  /**
   * Create the GUI elements of the general preferences panel.
   */
  public static MJPanel createPrefsPanel() {
    // The descriptors are static, so each call rebinds their text fields to the new panel's
    // widgets.
    sPrefsPanel = null;
    sPrefsPanel = new GeneralConfig();
    createPrefsPanel(sPrefsPanel, sRes, sGeneralConfigDescriptor);
    return sPrefsPanel;
  }
  
  /**
   * Query the preference values from MATLAB and display them in the GUI.
   */
  public static void initPrefsPanel() {
    initPrefsPanel(sRes, sGeneralConfigDescriptor);
  }
  
  /**
   * Commit the values in the GUI to MATLAB when persistentOn is set.
   */
  public static void commitPrefsChanges(boolean persistentOn) {
    // With persistentOn false nothing is sent, and the descriptors keep their last loaded texts.
    if (persistentOn)
      commitPrefsChanges(sRes, sGeneralConfigDescriptor);
  }
  
  public static void installPrefs() {
  }
  
}
