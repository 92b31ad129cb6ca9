/*
 * Builds the panel of an export dialog that writes the focused view's diagram to an image file
 * through one of the exporters in FILE_TYPES, with fields for file type, file name and output size
 * in inches. Each control carries an integer client property under ACTION, and the shared
 * actionPerformed and focusLost handlers switch on it to pick a handler. The width and height
 * fields share wVal and hVal as their last accepted values, and while the aspect-ratio box is
 * checked, editing one recomputes the other. OK asks before overwriting, converts inches to
 * points, derives x and y scale factors and a clip rectangle, and passes them to the chosen
 * exporter. showAsDialog must run before OK or Cancel, because closing uses the dialog it stores.
 */
package com.mathworks.bde.components.export;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.components.BDEFileChooser;
import com.mathworks.bde.components.FileChooserFilter;
import com.mathworks.bde.components.pagesetup.PageAnnotationTab;
import com.mathworks.bde.util.BDEUtil;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveDiagramAsPanel extends MJPanel implements ActionListener, FocusListener, ItemListener {

  private BDEAppContext context = null;

  /**
   * Key for the client property set on each control; the integer constants below are its values
   * and select the handler branch.
   */
  private static final String ACTION = "ACTION";
  private static final int OK = 0;
  private static final int CANCEL = 1;
  private static final int BROWSE = 2;
  private static final int FILE_SELECTION = 3;
  private static final int WIDTH_CHANGE = 4;
  private static final int HEIGHT_CHANGE = 5;
  private static final int FILE_NAME_CHANGE = 6;

  /**
   * Diagram width divided by height, fixed at construction; a 400 by 200 diagram gives 2.0, so a
   * width of 4 inches maps to a height of 2.
   */
  private final double aspectRatio;

  /**
   * Array order is the combo order; index 0 (SVG) is the initial selection, which matches the
   * default name untitled.svg. Each exporter is given this panel.
   */
  public final Exporter[] FILE_TYPES = new Exporter[] {
    new SVGExporter(this),
    new JPEGExporter(this),
    new PDFExporter(this),
  };

  private MJButton okButton = null;
  private MJButton cancelButton = null;
  private MJComboBox fileType = null;
  private MJTextField fileName = null;
  private MJDialog dialog;
  private MJButton browseButton;
  private MJFileChooser fileChooser;
  private MJCheckBox preserveAspectRatio;
  private MJTextField width;
  private MJTextField height;
  private int screenRes = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
  /**
   * Points per screen pixel; at 96 dpi this is 72/96 = 0.75.
   */
  private double correctionFactor = 72.0/screenRes;
  private double hVal, wVal;  // Width and height of image in inches

  /**
   * US symbols keep the decimal separator as '.', which Double.parseDouble in the change handlers
   * requires; at most four fraction digits are shown.
   */
  private DecimalFormat decimalFormatter = new DecimalFormat( "#.####", new DecimalFormatSymbols(Locale.US) );


  public SaveDiagramAsPanel(BDEAppContext context) {
    super();
    this.context = context;

    fileChooser = new BDEFileChooser("image");
    fileChooser.setMultiSelectionEnabled(false);
    // Computed before layoutPanel, which reads the diagram size again for the initial inch values.
    aspectRatio = (double)context.getFocusView().getDiagram().getWidth()/
                  (double)context.getFocusView().getDiagram().getHeight();
    layoutPanel();
  }

  private void layoutPanel() {
    setLayout(new BorderLayout(0, 4));
    setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
    fileType = new MJComboBox(FILE_TYPES);
    fileType.setSelectedItem(FILE_TYPES[0]);
    Exporter f = (Exporter) fileType.getSelectedItem();
    // The chooser's filter starts from the default exporter; updateFilter replaces it when the
    // type changes.
    fileChooser.setFileFilter(new FileChooserFilter(f.getExtensions(), f.getDescription()));

    fileName = new MJTextField(40);
    fileName.setText("untitled.svg");
    
    browseButton = new MJButton("...");
    
    preserveAspectRatio = new MJCheckBox("Preserve aspect ratio",true);
    preserveAspectRatio.setBorder(null);
    preserveAspectRatio.addItemListener(this);

    width = new MJTextField();
    width.setColumns(40);
    // Pixels times 72/screenRes, divided by 72, is pixels per screen inch; a 960-pixel-wide
    // diagram at 96 dpi gives 10 inches.
    wVal = correctionFactor * ((double)context.getFocusView().getDiagram().getWidth()) / ((double)72);
    width.setText(decimalFormatter.format(new Double(wVal)));

    height = new MJTextField();
    hVal = correctionFactor * ((double)context.getFocusView().getDiagram().getHeight()) / ((double)72);
    height.setText(decimalFormatter.format(new Double(hVal)));
    height.setColumns(40);

    fileType.setName("SaveDiagramAs_FileType_ComboBox");
    fileName.setName("SaveDiagramAs_FileName_TextField");
    browseButton.setName("SaveDiagramAs_Browse_Button");
    preserveAspectRatio.setName("SaveDiagramAs_PreserveAspectRatio_RadioButton");
    width.setName("SaveDiagramAs_Width_TextField");
    height.setName("SaveDiagramAs_Height_TextField");


    // The size and name fields are handled both on Enter and on focus loss, so a value is checked
    // however the user leaves the field.
    browseButton.addActionListener(this);
    fileType.addActionListener(this);
    width.addActionListener(this);
    height.addActionListener(this);

    width.addFocusListener(this);
    height.addFocusListener(this);

    fileName.addActionListener(this);
    fileName.addFocusListener(this);
    
    // Every control registered with this listener must get this property, because the handlers
    // cast it to Integer and unbox it; a control without it would throw a NullPointerException.
    browseButton.putClientProperty(ACTION, new Integer(BROWSE));
    fileType.putClientProperty(ACTION, new Integer(FILE_SELECTION));
    width.putClientProperty(ACTION, new Integer(WIDTH_CHANGE));
    height.putClientProperty(ACTION, new Integer(HEIGHT_CHANGE));
    fileName.putClientProperty(ACTION, new Integer(FILE_NAME_CHANGE));
    
    fileType.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    fileName.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    width.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    height.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    preserveAspectRatio.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    
    // Vertical stack of labelled fields; every child is left-aligned so BoxLayout does not centre
    // some of them.
    MJPanel p = new MJPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    MJLabel ft = new MJLabel("File type:");
    ft.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    p.add(ft);
    p.add(fileType);
    p.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));
    MJLabel fn = new MJLabel("File name:");
    fn.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    MJPanel temp = new MJPanel(new BorderLayout(4,0));
    temp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    temp.add(fileName,BorderLayout.CENTER);
    temp.add(browseButton,BorderLayout.EAST);
    p.add(fn);
    p.add(temp);
    p.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));
    
    p.add(preserveAspectRatio);
    p.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));
    p.add(new MJLabel("Width (inches):"));
    p.add(width);
    p.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));
    p.add(new MJLabel("Height (inches):"));
    p.add(height);
    
    add(p, BorderLayout.NORTH);
    add(createButtonPanel(), BorderLayout.SOUTH);
  }

   /**
    * OK and Cancel share a one-row GridLayout, so they are equal in width, and the FlowLayout
    * pushes the pair to the right edge.
    */
   private MJPanel createButtonPanel() {
    okButton = new MJButton("OK");
    cancelButton = new MJButton("Cancel");

    okButton.setName("SaveDiagramAs_OK_Button");
    cancelButton.setName("SaveDiagramAs_Cancel_Button");

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    okButton.putClientProperty(ACTION, new Integer(OK));
    cancelButton.putClientProperty(ACTION, new Integer(CANCEL));
    
    MJPanel temp = new MJPanel();
    temp.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    temp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    MJPanel temp2 = new MJPanel(new GridLayout(1,2,4,0));
    temp2.add(okButton); temp2.add(cancelButton);
    temp.add(temp2);
    return temp;
  }

  public void showAsDialog(MJFrame f) {
     // The returned dialog is kept so that disposeDialog can close it after export or cancel.
     dialog = BDEUtil.showAsDialog(f, "Export Current Diagram As", this, false);
    dialog.setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    // The control that fired the event picks the branch through its ACTION property; unknown
    // values fall through to default and are ignored.
    switch (((Integer)((JComponent)e.getSource()).getClientProperty(ACTION)).intValue()) {

      case OK:
        okAction();
        break;

      case CANCEL:
        cancelAction();
        break;

      case BROWSE:
        browseAction();
        break;

      case FILE_SELECTION:
        updateFilter(e);
        break;

      case WIDTH_CHANGE:
        handleWidthChange();
        break;

      case HEIGHT_CHANGE:
        handleHeightChange();
        break;

      case FILE_NAME_CHANGE:
        handleFileNameChange();
        break;

      default:
        break;
    }
  }


  /**
   * Only the width, height and name fields have this focus listener, so only their cases can occur
   * here.
   */
  public void focusLost(FocusEvent e) {

    switch (((Integer)((JComponent)e.getSource()).getClientProperty(ACTION)).intValue()) {

      case WIDTH_CHANGE:
        handleWidthChange();
        break;

      case HEIGHT_CHANGE:
        handleHeightChange();
        break;

      case FILE_NAME_CHANGE:
        handleFileNameChange();
        break;

      default:
        break;
    }

  }

  public void focusGained(FocusEvent e) {

  }

  /**
   * Checking the box re-applies the current width, so the height is recomputed from it; unchecking
   * changes nothing.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // button was selected
      handleWidthChange();
    }
  }
  
  /**
   * When the text lacks the selected type's extension, it is replaced with the absolute path of
   * the adjusted file; a relative name is resolved against the working directory.
   */
  private void handleFileNameChange() {
    String fn = fileName.getText();
    File file = new File(fn);
    Exporter e = (Exporter)fileType.getSelectedItem();
    if (!e.fileHasValidExtension(file)) {
      fileName.setText(e.adjustExtension(file).getAbsolutePath());
    }
  }

  /**
   * Non-positive input is turned into a NumberFormatException so that it shares the
   * unparsable-text path: the field is reset to the last accepted hVal. With ratio 2.0, a height
   * of 3 sets the width to 6 when the ratio is preserved.
   */
  private void handleHeightChange() {
   try {
      double newHVal = Double.parseDouble( height.getText() );
      if ( newHVal <= 0.0 ) {
        throw new NumberFormatException();
      }
      hVal = newHVal;
      height.setText(decimalFormatter.format(new Double(hVal)));
      if (preserveAspectRatio.isSelected()) {
        wVal = hVal*aspectRatio;
        width.setText(decimalFormatter.format(new Double(wVal)));
        }
      }
      catch( NumberFormatException e ) {
        height.setText(decimalFormatter.format(new Double(hVal)));
      }
  }

  /**
   * Mirror of handleHeightChange; the paired height is width divided by the ratio, so a width of 5
   * with ratio 2.0 gives 2.5.
   */
  private void handleWidthChange() {
    try {
      double newWVal = Double.parseDouble( width.getText() );
      if ( newWVal <= 0.0 ) {
        throw new NumberFormatException();
      }
      wVal = newWVal;
      width.setText(decimalFormatter.format(new Double(wVal)));
      if (preserveAspectRatio.isSelected()) {
        hVal = wVal/aspectRatio;
        height.setText(decimalFormatter.format(new Double(hVal)));
        }
      }
      catch( NumberFormatException e ) {
        width.setText(decimalFormatter.format(new Double(wVal)));
      }
  }

  /**
   * Saves immediately for a new file; for an existing one, only an explicit Yes saves, and closing
   * the prompt or choosing No leaves the panel open.
   */
  protected void okAction() {

    File file = new File(fileName.getText());
    MJOptionPane pane = null;
    if(file.exists()){
      pane = new MJOptionPane();
      pane.setOptionType(JOptionPane.YES_NO_OPTION);
      pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
      pane.setMessage("This file already exists, do you want to overwrite it?");
      JDialog jd = pane.createDialog(this,"Export Diagram As");
      jd.show();
      jd.dispose();
      if( new Integer(JOptionPane.YES_OPTION).equals(pane.getValue())){
        saveDiagram();
      }
    }
    else {
      saveDiagram();
    }
  }

  protected void saveDiagram(){
    Exporter f = (Exporter)fileType.getSelectedItem();
    // Inches become points at 72 per inch, so 10 inches gives 720.
    double rWidth  = ((72.0d)*(new Double(this.width.getText().trim()).doubleValue()));
    double rHeight = ((72.0d)*(new Double(this.height.getText().trim()).doubleValue()));
    double rBHeight = correctionFactor*((double)context.getFocusView().getDiagram().getHeight());
    // Requested points divided by the diagram's size in points at the view's current scale. A
    // 960-pixel diagram at 96 dpi and view scale 1, exported at 10 inches, gives 720 / (0.75 * 960
    // * 1) = 1.0.
    double xScale = rWidth/(correctionFactor*(double)context.getFocusView().getDiagram().getWidth()*context.getFocusView().getScale());
    double yScale = rHeight/(rBHeight*context.getFocusView().getScale());
    // The clip is the output size converted back to screen pixels, so 720 points / 0.75 gives 960.
    Rectangle clip = new Rectangle(0,0,(int)((rWidth)/correctionFactor),
                                       (int)((rHeight)/correctionFactor));
    // When the exporter reports failure, the dialog stays open so the user can change the settings
    // and try again.
    if(!f.exportToFile(context.getFocusView(), fileName.getText(), xScale, yScale, clip)) {
      return;
    }
    disposeDialog();
  }

  protected void cancelAction() {
    disposeDialog();
    return;
  }

  protected void browseAction() {
    // Any result other than CANCEL_OPTION is treated as a choice; the chosen path gets the
    // selected type's extension when it lacks it.
    int dialogValue = fileChooser.showSaveDialog(BDEUtil.getFrame(this));
    Exporter f = (Exporter)fileType.getSelectedItem();
    if(dialogValue != JFileChooser.CANCEL_OPTION) {
      File file = fileChooser.getSelectedFile();
      if (!f.fileHasValidExtension(file)) {
          file = f.adjustExtension(file);
          fileName.setText(file.getAbsolutePath());
        } else {
          fileName.setText(file.getAbsolutePath());
        }
    }
  }

  /**
   * The filter is set on a newly created chooser each time the type changes. The file name is
   * re-suffixed for the new type, and a name that already fits is left exactly as typed rather
   * than made absolute.
   */
  protected void updateFilter(ActionEvent e) {
    MJComboBox combo = (MJComboBox)e.getSource();
    Exporter f = (Exporter)combo.getSelectedItem();
    fileChooser = new BDEFileChooser("image");
    fileChooser.setFileFilter(new FileChooserFilter(f.getExtensions(), f.getDescription()));
    String fn = fileName.getText();
    File file = new File(fn);
    if(!f.fileHasValidExtension(file)){
      file = f.adjustExtension(file);
      fileName.setText(file.getAbsolutePath());
    }
    else {
      fileName.setText(fn);
    }
  }

  /**
   * Relies on dialog having been set by showAsDialog.
   */
  public void disposeDialog() {
    dialog.dispose();
    return;
  }

}
