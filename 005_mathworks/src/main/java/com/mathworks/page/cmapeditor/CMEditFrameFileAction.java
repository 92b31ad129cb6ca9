/*
 * Handles the colormap editor's file, edit, standard-map and help menu commands with one Swing
 * action class. Each constructor sets the action's name, and optionally an icon, a tooltip and an
 * accelerator key. When the action fires, the command string is compared against "Exit" and
 * against localized strings from CMEditFrame.sRes to pick a branch. Each branch then calls the
 * editor's model, the editor's MATLAB queue, or the help services. Every branch except the three
 * help branches reads the editor field, so the action must fire only before dispose is called.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.mlservices.MLHelpServices;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class CMEditFrameFileAction extends AbstractAction {
  /**
   * Shared by every branch of actionPerformed to reach the model, the frame and the MATLAB queue.
   */
  private CMEditor editor;

  /**
   * After this, any editor-using branch of actionPerformed would throw NullPointerException, so
   * the action must already be detached from its menu or button.
   */
  public void dispose() { editor = null; }

  CMEditFrameFileAction(CMEditor editor, String name) {
    super(name);
    this.editor = editor;

    // The icon path is relative to the current working directory, so name "Exit" looks for
    // "Exit.gif" there; if that file is missing, the action simply has no icon.
    String filename = name + ".gif";

    if (new File(filename).exists()) {
      ImageIcon FILEIMG = new ImageIcon(filename);
      putValue(SMALL_ICON, FILEIMG);
    }

  }

  CMEditFrameFileAction(CMEditor editor, String name, String shortDescription) {
    // Delegates to the base constructor first, so name and icon are set before the tooltip; a null
    // description leaves SHORT_DESCRIPTION unset.
    this(editor, name);
    if (shortDescription != null) {
      putValue(SHORT_DESCRIPTION, shortDescription);
    }

  }

  CMEditFrameFileAction(CMEditor editor, String name, KeyStroke accelerator) {
    // A null accelerator leaves ACCELERATOR_KEY unset rather than storing null.
    this(editor, name);
    if (accelerator != null) {
      putValue(ACCELERATOR_KEY, accelerator);
    }

  }

  CMEditFrameFileAction(CMEditor editor, String name, KeyStroke accelerator, String shortDescription) {
    // Chains through the accelerator constructor, so the accelerator and the description are
    // null-checked independently and either may be omitted.
    this(editor, name, accelerator);
    if (shortDescription != null) {
      putValue(SHORT_DESCRIPTION, shortDescription);
    }

  }

  /**
   * The branches are tested in order, and a command that matches none of them is ignored without
   * error.
   */
  public void actionPerformed(ActionEvent e) {

    String actionName = e.getActionCommand();

    // Only this branch compares against a fixed literal rather than a resource string. The model's
    // sendMatlabOldCmap runs before the frame is closed.
    if (actionName.equals("Exit"))
    {
      editor.getModel().sendMatlabOldCmap();
      editor.getFrame().close();
    }
    else if (actionName == CMEditFrame.sRes.getString("cmedit.delete")) {
      // Removes the markers the model currently has selected.
      editor.getModel().deleteSelectedMarkers();
    }
    else if (actionName == CMEditFrame.sRes.getString("cmedit.editmarkercolor")) {
      // Asks the model to pick a color for the selected marker.
      editor.getModel().chooseSelectedMarkerColor();
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.autumn"))) {
      // The standard maps are passed as indices 0 through 17, in the order of these branches
      // (autumn is 0, winter is 17). Each call also passes the model's color cell list size and
      // the editor itself. Adding or reordering a map therefore means keeping these indices in
      // step with MATLAB_setStandardCmap.
      editor.getMatlabQue().MATLAB_setStandardCmap(0, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.bone"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(1, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.colorcube"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(2, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.cool"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(3, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.copper"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(4, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.flag"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(5, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.gray"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(6, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.hot"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(7, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.hsv"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(8, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.jet"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(9, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.lines"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(10, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.pink"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(11, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.prism"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(12, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.spring"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(13, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.summer"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(14, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.vga"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(15, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.white"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(16, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmeditmaps.winter"))) {
      editor.getMatlabQue().MATLAB_setStandardCmap(17, editor.getModel().getColorCellListSize(),
                                                   editor);
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmedit.fullhelp"))) {
      // The three help branches do not use the editor field.
      MLHelpServices.invoke();
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmedit.matlabhelp"))) {
      MLHelpServices.showProductPage("matlab");
    }
    else if (e.getActionCommand().equals(CMEditFrame.sRes.getString("cmedit.cmedithelp"))) {
      CMEditFrame.displayCmapEditorHelp();
    }

  }

}
