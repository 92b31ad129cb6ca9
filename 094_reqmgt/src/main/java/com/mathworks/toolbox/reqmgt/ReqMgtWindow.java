package com.mathworks.toolbox.reqmgt;

import com.mathworks.mwt.MWStatusBar;
import com.mathworks.toolbox.reqmgt.ui.AbstractAction;
import com.mathworks.toolbox.reqmgt.ui.AbstractBaseFrame;
import com.mathworks.toolbox.reqmgt.ui.ProjectViewerInterface;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * This class implements the Requirements Browser default window. Requirements Browser can set the 
 * ProjectViewer in the default window. If it does not, there is no toolbar, menubar, or any other
 * components and it is blank.
 */
public class ReqMgtWindow extends AbstractBaseFrame {

  private MWStatusBar _statusBar = new MWStatusBar();  
  
  /**
   * Constructs a new ReqMgtWindow.
   */
  public ReqMgtWindow() {

    // The status bar always occupies SOUTH, whatever viewer is set.
    this.setLayout(new BorderLayout());    
    
    add(_statusBar, BorderLayout.SOUTH);  
  }

  /**
   * Sets the main view of the window to the given project viewer.
   * @param projectViewer the viewer passed in by RequirementBrowser
   */
  public void setProjectViewer(ProjectViewerInterface projectViewer) throws IllegalArgumentException {

    // Null is rejected before removeAll, so the current contents stay when this throws.
    if (projectViewer == null) {
       throw new IllegalArgumentException("ProjectViewer cannot be null in "+this.getClass().getName());
    }

    // removeAll also removes the status bar, which is why it is added back right away.
    this.removeAll();

    add(_statusBar, BorderLayout.SOUTH);  

    // need to clear this frame or there will be 2 menu bars
    if (this.getMenuBar() != null) { 
      this.remove(this.getMenuBar());
    }

    // set the main view component
    add(projectViewer.getUIComponent(), BorderLayout.CENTER);

    // check if actions were set for this reqmgt viewer, if not, don't create menu or toolbar
    if (projectViewer.getActions() == null) return;

    // set actions hashtable with key as action name
    Hashtable actions = new Hashtable();
    // Actions are keyed by their "NAME" value, which must be a String. A later action with the
    // same name replaces the earlier one.
    AbstractAction[] vActions = projectViewer.getActions();
    for (int i = 0; i < vActions.length; i++) {
      actions.put((String)vActions[i].getValue("NAME"), vActions[i]);
    }

    // create tool bar and menu bar from resource bundle
    ResourceBundle resources = projectViewer.getResourceBundle();

    // Without a bundle there is no toolbar or menu bar, and the closing listener below is not
    // added.
    if (resources == null) {
      this.setSize(getPreferredSize());
      return;
    }

    add(this.createToolBar(resources, actions), BorderLayout.NORTH);
    this.setMenuBar(this.createMenuBar(resources, actions));
    this.setSize(getPreferredSize());
    
    // remove the viewer component when the window is closing
    this.addWindowListener(new WindowAdapter() {
        // Each successful call adds another listener. On closing, only the viewer's component is
        // removed from the window.
        public void windowClosing(WindowEvent e) {
            Window window = e.getWindow();

            window.remove(projectViewer.getUIComponent());
        }
      }
    );  
  }

  /**
   * This method returns the status bar of the RequirementBrowser.
   */
  public MWStatusBar getStatusBar() {
    return _statusBar;
  }
    
  /**
   * This method allows Requirements Browser to be run as a standalone application. 
   */
  public static void main(String[] args) {
    
    ReqMgtWindow frame = new ReqMgtWindow();

    try {
      frame.setProjectViewer(RequirementBrowser.createBrowser("OTHERS"));
    } catch (Exception ex) {
      // The frame is still shown on failure, holding only the status bar.
      System.out.println("Unable to setProjectViewer");
      ex.printStackTrace();
    } 
    frame.setVisible(true);
  }
}
