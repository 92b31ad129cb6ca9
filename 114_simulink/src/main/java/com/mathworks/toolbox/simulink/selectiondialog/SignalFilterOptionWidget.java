/*
 * Configures a filter option widget for signals: it labels it with the signal-name string and
 * supplies three filter choices with 1 passed as the default. It excludes the SubSystem type, then
 * runs the base construction.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

public class SignalFilterOptionWidget
  extends FilterOptionWidget
{
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
  
  public SignalFilterOptionWidget()
  {
    super(sRes.getString("string.SignalName"));
  }
  
  protected void construct()
  {
    String[] tmpFilterOptions = { sRes.getString("string.AllSignals"), sRes.getString("string.NamedSignalsOnly"), sRes.getString("string.TestPointOnly") };
    String[] tmpExDdBBlockTypes = { "SubSystem" };
    
    setFilterOptions(tmpFilterOptions);
    setDefaultFilterOption(1);
    setExcludedTypes(tmpExDdBBlockTypes);
    
    super.construct();
  }
}
