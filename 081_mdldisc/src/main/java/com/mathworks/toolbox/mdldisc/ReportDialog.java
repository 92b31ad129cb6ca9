/*
 * Modal Swing dialog that shows a discretization report as HTML and lets the user save or close
 * it. The constructor taking htmltxt builds the layout through jbInit, sizes and places the dialog
 * against its owner frame, loads the text and shows it. Save asks for a file name and passes that
 * name with the stored htmltxt to the MATLAB function sldiscutil using the save_report option,
 * then disposes the dialog. Cancel and the close box dispose it directly.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.border.TitledBorder;

public class ReportDialog extends MJDialog {
  BorderLayout borderLayout1 = new BorderLayout();
  MJPanel jPanel1 = new MJPanel();
  MJButton jButton1 = new MJButton();
  MJButton jButton3 = new MJButton();
  MJPanel jPanel2 = new MJPanel();
  MJLabel jLabel1 = new MJLabel();
  TitledBorder titledBorder1;

  String emptyHtmlString =
      "<html>\n" + "<body>\n" + "</body>\n" + "</html>";
  /**
   * Starts with an empty HTML document so the pane is already in HTML mode before setText replaces
   * the content.
   */
  JEditorPane jEditorPane1 = new JEditorPane("text/html", emptyHtmlString);
  MJScrollPane jScrollPane1 = new MJScrollPane(jEditorPane1);
  /**
   * Text given to the constructor that takes htmltxt; Save passes this string to MATLAB, not the
   * pane's current contents.
   */
  String htmltxt = null;
  /**
   * Set by the Save completion callback: true when sldiscutil finished with execution status 0,
   * false otherwise.
   */
  boolean isMLSuccess = true;
  public ReportDialog(MJFrame frame, String title, boolean modal) {
    super(frame, title, modal);

    // Enabling window events lets processWindowEvent see WINDOW_CLOSING without any window
    // listener being added.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
      this.pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ReportDialog(MJFrame frame) {
    this(frame, "", false);
  }

  public ReportDialog(MJFrame frame, boolean modal) {
    this(frame, "", modal);
  }

  public ReportDialog(MJFrame frame, String title) {
    this(frame, title, false);
  }

  public ReportDialog(MJFrame frame, String title, String htmltxt) {
    this(frame, title, true);
    // Full owner width and two thirds of its height, by integer division: a 900 by 600 frame gives
    // a 900 by 400 dialog.
    this.setSize(frame.getBounds().width, frame.getBounds().height * 2 / 3 );
    this.setLocation(new Point(frame.getLocation().x + 10, frame.getLocation().y + 10));
    this.htmltxt = htmltxt;
    jEditorPane1.setText(htmltxt);
    // The dialog is modal, so show blocks here until the dialog is disposed.
    show();
  }
  void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    jButton1.setText(MdlDisc.getString("rptdlgsave"));
    jButton3.setText(MdlDisc.getString("rptdlgcancel"));
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jLabel1.setFont(new java.awt.Font("Dialog", 0, 16));
    jLabel1.setText("Simulink Model Discretizer Report");
    jEditorPane1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.add(jButton1, null);
    jPanel1.add(jButton3, null);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel2.add(jLabel1, null);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel2, BorderLayout.NORTH);

    jButton1.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // The save type makes the chooser append .html unless the name already ends in html or
        // htm; a null result means the user cancelled, and the dialog stays open.
        String reportFileName =
            Util.showFileDialog("Save report", ReportDialog.this, "save");

        if (reportFileName != null) {

          // Requests zero outputs; the file name and report text go together as a nested array in
          // the second argument.
          MdlDisc.runMatlabCommand("sldiscutil",
              new Object[] {"save_report", new Object[] {reportFileName, htmltxt}},
              0,
              new CompletionObserver() {
                public void completed(int id, Object result) {
                  if (Matlab.getExecutionStatus(id) == 0) {
                    isMLSuccess = true;
                    MdlDisc.setCompleted(true);
                  } else {
                    isMLSuccess = false;
                    MdlDisc.setCompleted(true);
                  }
                }
              });
          if (!isMLSuccess) {
            Util.showLastError("Error occured when saving report!\n" );
          }
          cancel();
        }

      }

    });

    jButton3.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });

  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    super.processWindowEvent(e);
  }

  void cancel() {
    this.dispose();
  }

}
