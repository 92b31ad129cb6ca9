package com.mathworks.bde.components;

import com.mathworks.bde.diagram.DiagramListener;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.ImageAssistant;
import com.mathworks.bde.elements.blocks.SubmodelBlock;
import com.mathworks.bde.util.BDEUtil;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * <B>DiagramAppearancePanel</B> is the panel for controlling diagram background color,
 * background image, grid lines, grid spacing, grid color, width and height.
 */
public class DiagramAppearancePanel extends MJPanel implements ActionListener,
                                                               FocusListener,
                                                               DiagramListener {
  // Constants to define actions.
  private static final String ACTION = "ACTION";
  /**
   * These values are used only as switch keys stored under ACTION, so each must be distinct.
   */
  private static final int BACKGROUND_COLOR = 0;
  private static final int BACKGROUND_IMAGE = 1;
  private static final int GRID_COLOR = 2;
  private static final int GRID = 3;
  private static final int X_GRID_SPACING = 4;
  private static final int Y_GRID_SPACING = 5;
  private static final int WIDTH = 6;
  private static final int HEIGHT = 7;
  private static final int CLOSE = 8;
  private static final int CACHE_IMAGE = 9;
  private static final int REFRESH_IMAGE = 10;
  
  protected DiagramView view;
  
  // Components for background appearance.
  protected MJLabel backgroundColorLabel;
  protected ColorPicker backgroundColorPicker;
  protected MJCheckBox submodelImageCacheBox;
  protected MJComboBox imageBox;
  protected MJButton refreshImageButton;

  // Components for configuring diagram size.
  protected MJTextField diagramWidth;
  protected MJTextField diagramHeight;

  // Components for configuring grid.
  protected MJCheckBox grid;
  protected MJLabel xGridSpacingLabel;
  protected MJLabel yGridSpacingLabel;
  protected MJTextField xGridSpacing;
  protected MJTextField yGridSpacing;
  protected MJLabel gridColorPickerLabel;
  protected ColorPicker gridColorPicker;

  // Labels for the diagram size fields.
  protected MJLabel widthLabel;
  protected MJLabel heightLabel;

  // Last selected image appearance value. Restored when the file open dialog
  // is canceled.
  private String lastAppearanceValue = "None";

  private JDialog dialog;
  
  /**
   * Create diagram appearance panel for setting background color, background image
   * and grid properties.
   */
  public DiagramAppearancePanel(DiagramView view) {
    this.view = view;
    // This registration is undone only by cleanup(). A panel that is dropped without cleanup stays
    // registered with the diagram.
    view.getDiagram().addDiagramListener(this); // Listen in order to update text fields.
    setLayout(new BorderLayout(0, 0));
    setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
    layoutPanel();
  }

  /**
   * dialog is null unless showAsDialog was called, so an embedded panel only unregisters here.
   */
  public void cleanup() {
    view.getDiagram().removeDiagramListener(this);
    if (dialog != null) {
      dialog.dispose();
    }
  }
  
  /**
   * Builds the diagram appearance panel's entire UI.
   */
  public void layoutPanel() {
    MJPanel appearancePanel = new MJPanel();
    appearancePanel.setLayout(new BoxLayout(appearancePanel, BoxLayout.Y_AXIS));
    appearancePanel.add(createAppearanceGroupBox());
    appearancePanel.add(createSizeGroupBox());
    appearancePanel.add(createGridGroupBox());
    appearancePanel.add(createSubmodelGroupBox());
    add(appearancePanel, BorderLayout.NORTH);    
  }

  /**
   * Creates group of components for setting submodel appearance.
   * @return  JPanel containing the group of components for setting submodel appearance.
   */
  protected MJPanel createSubmodelGroupBox() {
    MJPanel submodelPanel = new MJPanel();
    submodelPanel.setLayout(new BoxLayout(submodelPanel, BoxLayout.Y_AXIS));
    submodelPanel.setAlignmentX(LEFT_ALIGNMENT);
    submodelPanel.setBorder(BorderFactory.createCompoundBorder(BDEUtil.createLoweredTitledBorder("Submodel Appearance"),
                                                               BorderFactory.createEmptyBorder(0, 2, 2, 2)));
    
    submodelImageCacheBox = new MJCheckBox("Draw submodel with image (Select if submodels have many blocks.)",
                                          SubmodelBlock.isCacheImage());
    submodelImageCacheBox.setBorder(null);
    submodelImageCacheBox.setFocusPainted(false);
    submodelImageCacheBox.setAlignmentX(LEFT_ALIGNMENT);
    submodelImageCacheBox.putClientProperty(ACTION, new Integer(CACHE_IMAGE));
    submodelImageCacheBox.addActionListener(this);
    submodelPanel.add(submodelImageCacheBox);
    
    MJPanel panel = new MJPanel(new BorderLayout(0, 0));
    panel.add(submodelPanel, BorderLayout.CENTER);
    panel.setAlignmentX(LEFT_ALIGNMENT);
    return panel;    
  }
  
  /**
   * Creates group of components for setting background appearance.
   * @return  JPanel etched border and box layout group of components for setting diagram appearance.
   */
  protected MJPanel createAppearanceGroupBox() {
    MJPanel appearancePanel = new MJPanel();
    appearancePanel.setLayout(new BoxLayout(appearancePanel, BoxLayout.Y_AXIS));
    appearancePanel.setBorder(BorderFactory.createCompoundBorder(BDEUtil.createLoweredTitledBorder("Background Appearance"),
                                                               BorderFactory.createEmptyBorder(0, 2, 2, 2)));
    
    MJLabel imageLabel = new MJLabel("Background Image:");
    imageLabel.setAlignmentX(LEFT_ALIGNMENT);
    // Create and populate combo box for selecting image.
    imageBox = new MJComboBox();
    imageBox.setName("DiagramView_Image_ComboBox");
    populateImageComboBox();
    // Selected item is "None" if appearance does not use an image, otherwise it's the
    // name of the image.
    if (!view.isUseImage()) {
      imageBox.setSelectedItem("None");
    }
    else {
      imageBox.setSelectedItem(view.getImageString());
    }
    imageBox.setAlignmentX(LEFT_ALIGNMENT);
    imageBox.putClientProperty(ACTION, new Integer(BACKGROUND_IMAGE));
    // The listener is added only after the initial setSelectedItem, because JComboBox fires an
    // ActionEvent from setSelectedItem. An earlier listener would run configureImage before
    // refreshImageButton and backgroundColorPicker exist.
    imageBox.addActionListener(this); // Action is determined by name of item selected.

    // Create button for refreshing the background image.
    refreshImageButton = new MJButton(new ImageIcon(this.getClass().getResource("/com/mathworks/bde/resources/refresh.gif")));
    refreshImageButton.setToolTipText("Refresh background image");
    MJToolBar.configureButton(refreshImageButton);
    refreshImageButton.setAlignmentX(LEFT_ALIGNMENT);
    refreshImageButton.setName("DiagramView_RefreshImage_Button");
    refreshImageButton.putClientProperty(ACTION, new Integer(REFRESH_IMAGE));
    refreshImageButton.addActionListener(this);
    updateStateOfRefreshImageButton();
    
    // Create color picker for diagram background color.
    createBackgroundColorPicker();
    backgroundColorLabel = new MJLabel(" Background Color (Specify the diagram background color.)");

    // Panel holding the image combo box and the refresh button.
    MJPanel imagePanel = new MJPanel(new BorderLayout(0, 4));
    imagePanel.add(imageBox, BorderLayout.CENTER);
    imagePanel.add(refreshImageButton, BorderLayout.EAST);
    imagePanel.setAlignmentX(LEFT_ALIGNMENT);
    
    // Add appearance components to the panel.
    appearancePanel.add(imageLabel);
    appearancePanel.add(imagePanel);
    appearancePanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    appearancePanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    appearancePanel.add(createColorPanel(backgroundColorPicker, backgroundColorLabel));
    
    // This must run after backgroundColorPicker and backgroundColorLabel are created, because it
    // enables or disables them. It also pushes the initial selection to the view.
    configureImage(); // Set image and background components enabled appropriately.
    return appearancePanel;
  }

  /**
   * Creates group of components for setting diagram width and height.
   * @return  JPanel etched border and box layout group of components for setting diagram size.
   */
  protected MJPanel createSizeGroupBox() {
    MJPanel sizePanel = new MJPanel();
    sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.Y_AXIS));
    sizePanel.setBorder(BorderFactory.createCompoundBorder(BDEUtil.createLoweredTitledBorder("Diagram size"),
                                                           BorderFactory.createEmptyBorder(0, 2, 2, 2)));
    
    widthLabel = new MJLabel("Width:");
    widthLabel.setAlignmentX(LEFT_ALIGNMENT);
    diagramWidth = new MJTextField(String.valueOf(view.getDiagram().getWidth()), 10);
    diagramWidth.setAlignmentX(LEFT_ALIGNMENT);
    diagramWidth.putClientProperty(ACTION, new Integer(WIDTH));
    diagramWidth.addActionListener(this);
    diagramWidth.addFocusListener(this);
    diagramWidth.setName("DiagramView_Width_TextField");
    
    heightLabel = new MJLabel("Height:");
    heightLabel.setAlignmentX(LEFT_ALIGNMENT);
    diagramHeight = new MJTextField(String.valueOf(view.getDiagram().getHeight()), 10);
    diagramHeight.setAlignmentX(LEFT_ALIGNMENT);
    diagramHeight.putClientProperty(ACTION, new Integer(HEIGHT));
    diagramHeight.addActionListener(this);
    diagramHeight.addFocusListener(this);
    diagramHeight.setName("DiagramView_Height_TextField");
    
    sizePanel.add(widthLabel);
    sizePanel.add(diagramWidth);
    sizePanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    sizePanel.add(heightLabel);
    sizePanel.add(diagramHeight);
    sizePanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    return sizePanel;
  }
  
  /**
   * Creates group of components for setting grid properties.
   * @return  JPanel etched border and box layout group of components for setting diagram grid.
   */  
  protected MJPanel createGridGroupBox() {
    MJPanel gridPanel = new MJPanel();
    gridPanel.setLayout(new BoxLayout(gridPanel, BoxLayout.Y_AXIS));
    gridPanel.setBorder(BorderFactory.createCompoundBorder(BDEUtil.createLoweredTitledBorder("Grid"),
                                                           BorderFactory.createEmptyBorder(0, 2, 2, 2)));
    
    grid = new MJCheckBox("Grid (Select to show the grid lines.)", view.isShowGrid());
    grid.setAlignmentX(LEFT_ALIGNMENT);
    grid.setBorder(null);
    grid.setFocusPainted(false);
    grid.putClientProperty(ACTION, new Integer(GRID));
    grid.addActionListener(this);
    grid.setName("DiagramView_Grid_CheckBox");
    
    xGridSpacingLabel = new MJLabel("X Grid Spacing:");
    xGridSpacingLabel.setAlignmentX(LEFT_ALIGNMENT);
    xGridSpacing = new MJTextField(String.valueOf(view.getXGrid()), 10);
    xGridSpacing.setAlignmentX(LEFT_ALIGNMENT);
    xGridSpacing.putClientProperty(ACTION, new Integer(X_GRID_SPACING));
    xGridSpacing.addActionListener(this);
    xGridSpacing.addFocusListener(this);
    xGridSpacing.setName("DiagramView_XGrid_Spacing_TextField");
    
    yGridSpacingLabel = new MJLabel("Y Grid Spacing:");
    yGridSpacingLabel.setAlignmentX(LEFT_ALIGNMENT);
    yGridSpacing = new MJTextField(String.valueOf(view.getYGrid()), 10);
    yGridSpacing.setAlignmentX(LEFT_ALIGNMENT);
    yGridSpacing.putClientProperty(ACTION, new Integer(Y_GRID_SPACING));
    yGridSpacing.addActionListener(this);
    yGridSpacing.addFocusListener(this);
    yGridSpacing.setName("DiagramView_YGrid_Spacing_TextField");
    
    createGridColorPicker();
    gridColorPickerLabel = new MJLabel(" Grid Color (Specify the color of the grid lines.)");
    // This needs every grid field, label and the grid color picker to exist. It runs before they
    // are added to the panel.
    enableGridComponents(grid.isSelected());
    
    gridPanel.add(grid);
    gridPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    gridPanel.add(xGridSpacingLabel);
    gridPanel.add(xGridSpacing);
    gridPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    gridPanel.add(yGridSpacingLabel);
    gridPanel.add(yGridSpacing);
    gridPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    gridPanel.add(Box.createRigidArea(BDEUI.BOX_LAYOUT_SPACE));
    gridPanel.add(createColorPanel(gridColorPicker, gridColorPickerLabel));
    return gridPanel;
  }
  
  /**
   * @return the ColorPicker component used to set the diagram background color
   */
  public ColorPicker createBackgroundColorPicker() {
    backgroundColorPicker = new ColorPicker(ColorPicker.NO_OPTIONS, ColorPicker.FILL_ICON, "Background Color");
    backgroundColorPicker.setAlignmentX(LEFT_ALIGNMENT);
    backgroundColorPicker.setValue(view.getBackground());
    backgroundColorPicker.setName("DiagramView_Background_ColorPicker");
    backgroundColorPicker.addActionListener(this);
    backgroundColorPicker.putClientProperty(ACTION, new Integer(BACKGROUND_COLOR));
    return backgroundColorPicker;
  }
  
  /**
   * @return the ColorPicker component for the grid color
   */
  private ColorPicker createGridColorPicker() {
    gridColorPicker = new ColorPicker(ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, "Grid Color");
    gridColorPicker.setAlignmentX(LEFT_ALIGNMENT);
    gridColorPicker.setValue(view.getMinorGridColor());
    gridColorPicker.setName("DiagramView_Grid_ColorPicker");
    gridColorPicker.addActionListener(this);
    gridColorPicker.putClientProperty(ACTION, new Integer(GRID_COLOR));
    return gridColorPicker;
  }

  private MJPanel createColorPanel(ColorPicker colorPicker, MJLabel colorLabel) {
    MJPanel colorPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    colorPanel.add(colorPicker);
    colorPanel.add(colorLabel);
    colorPanel.setAlignmentX(LEFT_ALIGNMENT);
    return colorPanel;
  }

  // Implementation of ActionListener interface.    
  public void actionPerformed(ActionEvent e) {
    // Components without a matching case are ignored. Text fields reach the configure methods both
    // on Enter and, through focusLost, when focus leaves, so an edit applies either way.
    switch (getAction(e)) {
    case BACKGROUND_COLOR  :
      view.setBackground((Color)backgroundColorPicker.getValue());
      break;
    case BACKGROUND_IMAGE :
      configureImage();
      break;
    case GRID_COLOR:
      view.setMinorGridColor((Color)gridColorPicker.getValue());
      break;
    case GRID  :
      view.setShowGrid(grid.isSelected());
      enableGridComponents(grid.isSelected());
      break;
    case X_GRID_SPACING  :
      configureXGridSpacing();
      break;
    case Y_GRID_SPACING  :
      configureYGridSpacing();
      break;
    case WIDTH  :
      configureWidth();
      break;
    case HEIGHT  :
      configureHeight();
      break;
    case CLOSE  :
      // Closing also removes the diagram listener, so the size fields stop tracking the diagram
      // after this point.
      cleanup();
      break;
    case CACHE_IMAGE :
      // The setting is held on SubmodelBlock itself, not on this view. The repaint redraws
      // submodels in the new mode.
      SubmodelBlock.setCacheImage(submodelImageCacheBox.isSelected());
      view.repaint();
      break;
    case REFRESH_IMAGE :
      ImageAssistant.refreshImage((String)imageBox.getSelectedItem());
      configureImage();
      break;
    }
  }

  // Implementation of FocusListener interface.  
  public void focusGained(FocusEvent e) {
  }

  /**
   * Only the four text fields register for focus events. Leaving a field applies its text just as
   * pressing Enter does.
   */
  public void focusLost(FocusEvent e) {
    switch (getAction(e)) {
    case X_GRID_SPACING :
      configureXGridSpacing();
      break;
    case Y_GRID_SPACING :
      configureYGridSpacing();
      break;
    case WIDTH  :
      configureWidth();
      break;
    case HEIGHT  :
      configureHeight();
      break;
    }
  }

  /**
   * Every component that reports to this listener must carry an Integer under ACTION. Without one,
   * the unboxing throws instead of falling through the switch.
   */
  private int getAction(AWTEvent e) {
    JComponent component = (JComponent)e.getSource();
    return ((Integer)component.getClientProperty(ACTION)).intValue();
  }
  
// Methods for background image.
  /**
   * Uses preferences to add the names of previously-selected backgrounds to the
   * list of background image choices on the background image selection combo box.
   */
  private void populateImageComboBox() {
    // "None" is added first so that an empty model selects it. configureImage and
    // updateStateOfRefreshImageButton therefore never see a null selection.
    imageBox.addItem("None");
    // Put current image on list of choices.
    if (view.isUseImage()) {
      saveImageToPreferences(view.getImageString());
    }
    addImagesFromPreferences();
    // "Image..." goes last. browseForImage inserts new paths relative to this position.
    imageBox.addItem("Image...");
  }
  
  /**
   * Sets image or color in response to using combo box to select image or color.
   */
  private void configureImage() {
    // The strings "None" and "Image..." are menu entries, not images. They must match the items
    // added in populateImageComboBox.
    String imageString = (String)imageBox.getSelectedItem();
    if (imageString.equals("None")) {
      enableBackgroundComponents(true);
      view.setUseImage(false);
      lastAppearanceValue = imageString;
    }
    else if (imageString.equals("Image...")) { // Get image from file.
      browseForImage();
    }
    else { // Existing background image.
      // When an image is in use, the background color has no effect, so its controls are disabled.
      enableBackgroundComponents(false);
      view.setUseImage(true);
      view.setImageString(imageString);
      lastAppearanceValue = imageString;
    }
    updateStateOfRefreshImageButton();
  }
  
  /**
   * Enables the refresh button only when an actual image is selected.
   */
  private void updateStateOfRefreshImageButton() {
    String imageString = (String)imageBox.getSelectedItem();
    // Refresh is enabled only for a real image name, so REFRESH_IMAGE always passes an image
    // string to ImageAssistant.
    if (imageString.equals("None") || imageString.equals("Image...")) {
      refreshImageButton.setEnabled(false);
    }
    else {
      refreshImageButton.setEnabled(true);
    }
  }
  
  /**
   * Opens a file chooser so the user can request a specific image.
   */
  private void browseForImage() {
    MJFileChooser fileChooser = new BDEFileChooser("image");
    String[] fileExtensions = new String[3];
    fileExtensions[0] = "gif";
    fileExtensions[1] = "jpg";
    fileExtensions[2] = "png";
    FileChooserFilter imageFilter = new FileChooserFilter(fileExtensions, "Image (.gif, .jpg, .png)");
    fileChooser.setFileFilter(imageFilter);  
    int returnValue = fileChooser.showOpenDialog(imageBox);
    // Set diagram to new image if one is selected and returned.
    if (returnValue == MJFileChooser.APPROVE_OPTION) {
      String imageString = fileChooser.getSelectedFile().getAbsolutePath(); // Image string is absolute path.
      // "Image..." must remain the last item, so a new path goes just before it. For example, with
      // items None, a.png, Image... (count 3), the path lands at index 2.
      imageBox.insertItemAt(imageString, imageBox.getItemCount() - 1); // Insert before last item of list.
      // setSelectedItem fires an ActionEvent, so configureImage runs again here with the new path
      // and takes its existing-image branch. The steps below repeat that work with the same
      // values.
      imageBox.setSelectedItem(imageString);
      enableBackgroundComponents(false);
      view.setUseImage(true);
      view.setImageString(imageString);
      lastAppearanceValue = imageString;
      saveImageToPreferences(imageString);
    }
    else {
      // Image not selected. Restore and update component states from last appearance value.
      imageBox.setSelectedItem(lastAppearanceValue);
      // The color controls are usable only when the restored value is "None", because an image
      // hides the background color.
      enableBackgroundComponents(lastAppearanceValue.equals("None"));
    }
    updateStateOfRefreshImageButton();
  }
  
  /**
   * Enables or disables background color components, depending on whether image is being
   * used as background.
   * @param boolean shouldEnable True if background color components should be enabled.
   */
  private void enableBackgroundComponents(boolean shouldEnable) {
    backgroundColorPicker.setEnabled(shouldEnable);
    backgroundColorLabel.setEnabled(shouldEnable);
  }
  
  public void addImagesFromPreferences() {
  }
  
  public void saveImageToPreferences(String filename) {
  }

  // Methods for grid.
  /**
   * Enables or disables grid components, depending on whether grid is visible.
   * @param boolean shouldEnable True if grid components should be enabled.
   */
  private void enableGridComponents(boolean shouldEnable) {
    xGridSpacingLabel.setEnabled(shouldEnable);
    yGridSpacingLabel.setEnabled(shouldEnable);
    xGridSpacing.setEnabled(shouldEnable);
    yGridSpacing.setEnabled(shouldEnable);
    gridColorPicker.setEnabled(shouldEnable);
    gridColorPickerLabel.setEnabled(shouldEnable);
  }
  
  /**
   * Sets the diagram x grid, or the spacing of the x lines.
   */
  private void configureXGridSpacing() {
    String spacing = xGridSpacing.getText();
    // Only integers of 1 or more reach the view. Any other text, such as "0", "-3" or "abc", is
    // replaced by the current spacing, so the field never keeps a value the view lacks.
    if (BDEUtil.isint(spacing)) {
      int newSpacing = Integer.valueOf(spacing).intValue();
      if (newSpacing >= 1) {
        view.setXGrid(newSpacing);
      }
      else {
        xGridSpacing.setText(String.valueOf(view.getXGrid()));
      }
    }
    else {
      xGridSpacing.setText(String.valueOf(view.getXGrid()));
    }
  }
  
  /**
   * Sets the diagram y grid, or the spacing of the y lines.
   */
  private void configureYGridSpacing() {
    String spacing = yGridSpacing.getText();
    // The same rule applies as for X: values below 1 and non-integer text revert the field to
    // view.getYGrid().
    if (BDEUtil.isint(spacing)) {
      int newSpacing = Integer.valueOf(spacing).intValue();
      if (newSpacing >= 1) {
        view.setYGrid(newSpacing);
      }
      else {
        yGridSpacing.setText(String.valueOf(view.getYGrid()));
      }
    }
    else {
      yGridSpacing.setText(String.valueOf(view.getYGrid()));
    }
  }
  
  // Methods for size.
  /**
   * Sets the diagram width.
   */
  private void configureWidth() {
    String w = diagramWidth.getText();
    // Width must be at least 1. Otherwise the field is reset from the diagram, so "0" shows the
    // current width again.
    if (BDEUtil.isint(w)) {
      int newWidth = Integer.valueOf(w).intValue();
      if (newWidth >= 1) {
        view.getDiagram().setWidth(newWidth);
      }
      else {
        diagramWidth.setText(String.valueOf(view.getDiagram().getWidth()));
      }
    }
    else {
      diagramWidth.setText(String.valueOf(view.getDiagram().getWidth()));
    }
  }
  
  /**
   * Sets the diagram height.
   */
  private void configureHeight() {
    String h = diagramHeight.getText();
    // Height follows the width rule: values below 1 and non-integer text revert to the diagram's
    // current height.
    if (BDEUtil.isint(h)) {
      int newHeight = Integer.valueOf(h).intValue();
      if (newHeight >= 1) {
        view.getDiagram().setHeight(newHeight);
      }
      else {
        diagramHeight.setText(String.valueOf(view.getDiagram().getHeight()));
      }
    }
    else {
      diagramHeight.setText(String.valueOf(view.getDiagram().getHeight()));
    }
  }
  
  /**
   * Displays the properties dialog.
   * @param frame  JFrame which owns the properties dialog.
   */
  public void showAsDialog(JFrame frame) {
    // The dialog is non-modal, so setVisible returns at once and edits apply live while it stays
    // open.
    dialog = new MJDialog(frame, "Properties", false);
    MJPanel dialogPanel = new MJPanel(new BorderLayout(0, 4));
    dialogPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    dialogPanel.add(this, BorderLayout.CENTER);

    MJPanel panel = new MJPanel(new GridLayout(1, 3, 4, 0));
    MJButton close = new MJButton("Close");
    close.putClientProperty(ACTION, new Integer(CLOSE));
    close.addActionListener(this);
    close.setName("Appearance_Panel_Close_Button");
    panel.add(close);

    MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    buttonPanel.add(panel);
    dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

    dialog.getContentPane().add(dialogPanel);
    // Closing the window disposes it and runs cleanup(), just as the Close button does.
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cleanup();
      }
    });

    // Display the dialog relative to the location of the owner frame.
    dialog.pack();
    // The location is relative to the owner frame's top-left corner, offset so the dialog is
    // centered on the frame.
    Point location = frame.getLocation();
    Dimension ownerSize = frame.getSize();
    dialog.setLocation(location.x + calculateLocation(ownerSize.width, dialog.getWidth()),
                       location.y + calculateLocation(ownerSize.height, dialog.getHeight()));
    dialog.setVisible(true);
  }

  /** Computes the offset that centers the dialog on its owner. */
  private int calculateLocation(int ownerSize, int dialogSize) {
    // Halves are taken with integer division. For an owner 800 wide and a dialog 300 wide, the
    // offset is 400 - 150 = 250. The result is negative when the dialog is larger than the owner.
    return (ownerSize / 2) - (dialogSize / 2);
  }
  
  /**
   * The diagram calls this when its size changes elsewhere, keeping the text fields in step. This
   * depends on the listener registered in the constructor.
   */
  public void diagramSizeChanged() {
    diagramWidth.setText(String.valueOf(view.getDiagram().getWidth()));
    diagramHeight.setText(String.valueOf(view.getDiagram().getHeight()));
  }

  // DiagramListener methods.
  public void elementAdded(DiagramElement element) {
  }
  
  public void elementRemoved(DiagramElement element) {
  }

  public void statusChanged(String status) {
  }
  
  public void repaintNeeded(Rectangle boundingBox) {
  }
}
