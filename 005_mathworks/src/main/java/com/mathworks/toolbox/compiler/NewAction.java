/*
 * Swing action behind the New command: it carries the New icon, tooltip and name, and when
 * triggered it first handles an open project with unsaved changes. It then starts a new project,
 * either by running cmptool -n in MATLAB or, when MATLAB is unavailable, by opening the NewProject
 * dialog.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.action.AbstractNewAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Semantic action for New menu item
 */
public class NewAction extends AbstractNewAction
{
  public final ImageIcon ICON = new ImageIcon(NewAction.class.getResource(
      "/com/mathworks/mwswing/resources/new.gif")); //$NON-NLS-1$
  
  boolean m_startedFromMain = false;

  public NewAction(final boolean startedFromMain)
  {
	  super();
	  m_startedFromMain = startedFromMain;
	  setTip(Utils.sRes.getString("NewAction.create"));

	  setButtonOnlyIcon(ICON);
	  setAccelerator(null);
	  setEnabled(true);
	  setName(Utils.sRes.getString("NewAction.menuItem"));
  }

  /**
   * Offers to save a modified open project, closes it, and starts a new
   * project.
   */
  public void actionPerformed(final ActionEvent e)
  {
	  if (MLDesktop.getInstance().hasClient(ProjectMgr.TITLE))
	  {
		  ProjectMgr pm = (ProjectMgr)MLDesktop.getInstance()
				.getClient(ProjectMgr.TITLE);
		  int result;
		  // closeProject is reached only when the open project is dirty and the user answers Yes
		  // or No; Cancel or closing the dialog returns before any new project is started.
		  if (pm.getDirtyFlag())
		  {
			  result = MJOptionPane.showConfirmDialog(null, new MJLabel(Utils.sRes.getString("NewAction.saveQ")),  //$NON-NLS-1$
					  Utils.sRes.getString("NewAction.title"),         //$NON-NLS-1$
					  MJOptionPane.YES_NO_CANCEL_OPTION, MJOptionPane.QUESTION_MESSAGE);
			  if (result == MJOptionPane.CANCEL_OPTION || result == MJOptionPane.CLOSED_OPTION)
			  {
				  return;
			  }
			  else if (result == MJOptionPane.YES_OPTION)
			  {    
				  // save current project first
	  			  pm.getProject().save();
				  pm.closeProject();
			  }
			  else
			  {  
				  // close without saving
				  pm.closeProject();
			  }
		  }

      }
      // Reached with no project client, with a clean open project, or after a dirty one was saved
      // or discarded and closed.
      Matlab matlab = new Matlab();

      if (matlab.isMatlabAvailable()) {
          matlab.evalConsoleOutput("cmptool -n");
      } else {
          NewProject np = NewProject.getInstance();
          np.newProjectDialog();
      }
	 
  }
}
