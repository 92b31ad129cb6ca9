/*
 * Static helpers used across the discretizer UI for text parsing, warning dialogs, grid bag
 * layout, labels and file selection. WORK_FOLDER and parent are shared mutable state.
 * showFileDialog sets parent and moves WORK_FOLDER to the folder of each approved file, so the
 * next chooser opens there. showLastError fetches MATLAB's last error text through a completion
 * callback before showing it.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;

public class Util {
  /**
   * Taken from MATLAB's current folder when the class loads; showFileDialog replaces it after each
   * approved choice.
   */
  public static File WORK_FOLDER = new File(MatlabPath.getCWD());
  public static boolean shouldWait = true;
  public static transient Component parent = null;
  public Util() {
  }

  /**
   * Each character of delimiter acts as a separator and empty tokens are dropped, so a||b split on
   * | gives a and b, and empty input gives an empty array.
   */
  public static String[] tokenize(String input, String delimiter) {
    Vector v = new Vector();
    StringTokenizer t = new StringTokenizer(input, delimiter);
    while (t.hasMoreTokens()) {
      v.addElement(t.nextToken());
    }
    String[] cmdArray = new String[v.size()];
    v.copyInto(cmdArray);
    return cmdArray;
  }

  /**
   * Splits on spaces and square brackets, so [0.1 0] gives 0.1 and 0. A single token returns the
   * whole untrimmed expression, brackets included, and any other token count returns null.
   */
  public static String[] parseSampleTimeExpr(String expr) {
    StringTokenizer tokenizer =
        new StringTokenizer(expr.trim(), "[ ]");
    String[] result = null;
    if (tokenizer.countTokens() == 1) {
      result = new String[1];
      result[0] = expr;
    } else if (tokenizer.countTokens() == 2) {
      result = new String[2];
      result[0] = tokenizer.nextToken();
      result[1] = tokenizer.nextToken();
    }

    return result;
  }

  public static void showErrMsg(String msg, Component parent) {
    String title = MdlDisc.getString("error.Dialog.Title");
    MJOptionPane op = new MJOptionPane();
    op.showMessageDialog(MdlDisc.discWindow,
                         msg,
                         title,
                         op.WARNING_MESSAGE);
  }

  public static void showMsg(String msg, String title) {
    MJOptionPane op = new MJOptionPane();
    op.showMessageDialog(MdlDisc.discWindow,
                         msg,
                         title,
                         op.WARNING_MESSAGE);

  }

  /**
   * Runs lasterr with one output. Only if that call succeeds does it show errMsg followed by the
   * returned text; completion is flagged before the dialog opens.
   */
  public static void showLastError(final String errMsg) {
    MdlDisc.runMatlabCommand("lasterr", new Object[] {}, 1,
                                             new CompletionObserver() {
      public void completed(int id, Object result) {
        MdlDisc.setCompleted(true);
        if (Matlab.getExecutionStatus(id) == 0) {
          showMsg(errMsg+ (String)result, MdlDisc.getString("error.Dialog.Title") );
        }
      }
    });
  }

  public static void addComponent(Container container,
                                  Component component,
                                  int gridx, int gridy,
                                  double weightx, double weighty,
                                  int gridwidth, int gridheight,
                                  int fill,
                                  Insets insets,
                                  int anchor) {
    // The container must already use a GridBagLayout, or this cast throws ClassCastException.
    GridBagLayout gbl = (GridBagLayout) container.getLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;
    gbc.weightx = weightx;
    gbc.weighty = weighty;
    gbc.fill = fill;
    gbc.insets = insets;
    gbc.anchor = anchor;
    container.add(component,gbc);
  }

  public static MJLabel createLabel(String labelText) {
    MJLabel label = new MJLabel(labelText);
    // Keeps the default font name and size but forces plain style.
    label.setFont(new Font(label.getFont().getName(),
                           Font.PLAIN,
                           label.getFont().getSize()));
    return label;
  }

  /**
   * Returns the index of the first element equal to obj, or -1 if there is none; obj must not be
   * null.
   */
  public static int getIndexInArray(Object obj, Object[] array) {
    for (int i = 0; i < array.length; i++) {
      if (obj.equals(array[i])) return i;
    }

    return -1;
  }

  public static String showFileDialog(String title, Component parent, String type) {
    Util.parent = parent;
    MdlDiscFileChooser fc = null;
    fc = new MdlDiscFileChooser(type, WORK_FOLDER);
    fc.setDialogTitle(title);

    fc.setFileHidingEnabled(true);
    fc.setFileSelectionMode(fc.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);

    int returnVal;
    if (type.equalsIgnoreCase("save")) {
        returnVal = fc.showSaveDialog(parent);
    } else {
        returnVal = fc.showOpenDialog(parent);
    }
    if (returnVal == JFileChooser.APPROVE_OPTION) {

      File theFile = fc.getSelectedFile();
      // Remembering the chosen folder makes the next chooser open there.
      WORK_FOLDER = new File(theFile.getParent());

      if (type.equalsIgnoreCase("save")) {
        String fname = theFile.getAbsolutePath();
        // Without a dot, lastIndexOf gives -1 and the whole path counts as the extension, so
        // report becomes report.html and notes.txt becomes notes.txt.html.
        String extention = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
        if (!extention.equalsIgnoreCase("html") && !extention.equalsIgnoreCase("htm")) {
          return fname + ".html";
        } else {
          return fname;
        }

      } else {
        // Open mode returns only the file name, without its folder.
        return theFile.getName();
      }
    }
    return null;
  }

  /**
   * extracts a single model name from a long string
   * @param mdlName model name or full path to a model name
   * @return model name
   */
  public static String getModelName(String mdlName) {
    if (mdlName == null) {
      return null;
    }

    // Drops everything up to the last platform file separator, then cuts at the last .mdl ignoring
    // case: /work/plant.MDL gives plant, and a name without .mdl is returned unchanged.
    String fileSeparator = System.getProperty("file.separator");

    if (mdlName.indexOf(fileSeparator) > -1) {
      mdlName = mdlName.substring(mdlName.lastIndexOf(fileSeparator) + 1);
    }

    if (mdlName.toLowerCase().indexOf(".mdl") > -1) {
      mdlName = mdlName.substring(0, mdlName.toLowerCase().lastIndexOf(".mdl") > -1 ?
                            mdlName.toLowerCase().lastIndexOf(".mdl") :
                            mdlName.length());
    }

    return mdlName;
  }
}
