/*
 * Composite descriptor that lays out its child descriptors inside one etched border titled with
 * the group's prompt.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class GroupBoxPrefsDescriptor extends MultiPrefsDescriptor {
  
  public GroupBoxPrefsDescriptor(String groupPrompt, 
                                 PrefsDescriptor[] subDescList) {
    super(groupPrompt, subDescList);
  }
  
  /**
   * super runs first to load the prompt that the border title reads; the children then add their
   * rows to the group panel, which is added to p last.
   */
  public void addPrefsWidget(MJPanel p, ResourceBundle res) {
    super.addPrefsWidget(p, res);
    MJPanel groupPanel = new MJPanel(new MGridLayout(0, 1, 0, 0, 131072));
    groupPanel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(), getPrompt()));
    
    for (int i = 0; i < fMultiDesc.length; ++i)
      fMultiDesc[i].addPrefsWidget(groupPanel, res);
    
    p.add(groupPanel);
  }
  
}
