/*
 * Builds and drives a Swing editor in which the user groups method files into named classes,
 * keeping a ClassOrganizationModel in step with a vertical stack of class rows. Each row shows a
 * class name that can be renamed in place, a wrapping list of that class's method signatures, and
 * a plus button that opens one shared picker window listing the model's method files.
 * fPanelToClassNameMap links every row panel to its class name, and delete, rename and pick
 * actions read it to find their class. Changes from outside come through addMethodToClass,
 * removeMethodFromClass and removeClassFromProject, while getSetClassFiles rebuilds every row from
 * the model.
 */
package com.mathworks.toolbox.compiler.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.DocumentCellRenderer;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.settingsui.AbstractParamWidget;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.widgets.model.ClassOrganizationModel;
import com.mathworks.util.ParameterRunnable;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Create the UI for a ClassOrganizationTool, also creates an instance of
 * ClassOrganizationModel that backs the UI.
 */

@SuppressWarnings("serial")
public class ClassOrganizationWidget extends AbstractParamWidget<List<String>> {
    /**
     * Project configuration; read only to check the target type when a class's right-click menu
     * opens.
     */
    private Configuration fConfig;
    /**
     * Model that owns the class names and each class's method-signature list; every row panel and
     * method list here is a view onto it.
     */
    private ClassOrganizationModel fClassOrgModel;

    /**
     * Counter behind generateNextClassName; each call uses the current value and then advances it,
     * and getSetClassFiles resets it to the class count plus one.
     */
    private int fNextClassNumber = 1;
    private MJPanel fMainPanel;
    /**
     * Undecorated window used as a popup for picking method files; it is created on the first
     * click of any row's plus button and then reused by every row.
     */
    private MJFrame fMethodPickerFrame;
    /**
     * Maps each class row panel to the class name it shows; renameClass rewrites values in place
     * and row deletion removes the entry, so look-ups by panel follow renames.
     */
    private Map<MJPanel, String> fPanelToClassNameMap;
    /**
     * Row whose plus button last opened the picker; MethodListRenderer reads it to decide which
     * class receives the picked file.
     */
    private MJPanel fClassRowPanelToPickFor;
    /**
     * List inside the picker window, backed by fListModel, which is cleared and refilled with the
     * model's method files each time the picker opens.
     */
    private MJList fMethodsList;
    private DefaultListModel fListModel;
    private MJLabel fNoMethodLabel;
    /**
     * Scroll pane holding fMethodsList; it is created the first time the picker shows a non-empty
     * file set and is swapped with fNoMethodsPanel as the file set empties or fills.
     */
    private MJScrollPane fMethodsListScrollPane;
    private MJPanel fAddClassPanel;
    private MJPanel fNoMethodsPanel;
    /**
     * Vertical stack of class rows; a row's index here is what the Excel add-in enable and disable
     * methods use to leave the first row active.
     */
    private MJPanel fMainClassToolPanel;
    private MJPanel fClassHeaderLabelPanel;
    /**
     * Warning icon added to the header when extra classes are disabled for an Excel add-in target
     * and removed when they are enabled again.
     */
    private MJLabel fWarningLabel;

    /**
     * Menu labels loaded from resources and shared by the class menu and the method menu.
     */
    private static final String DELETE =  CompilerResourceUtils.getString("classtool.delete");
    private static final String RENAME = CompilerResourceUtils.getString("classtool.rename");

    /**
     * Prefix for generated names, so successive generated names read Class1, Class2 and so on.
     */
    private static final String DEFAULT_CLASS_NAME_PREFIX = "Class";

    /**
     * Builds the fixed frame of the editor: a header row, the empty row stack and the add-class
     * link. No class rows are built here; they appear only through getSetClassFiles, the add-class
     * link or associateMethodFileWithClass. If the model starts with no classes, one generated
     * class is added to the model alone, so its row shows once getSetClassFiles runs.
     */
    public ClassOrganizationWidget(final Configuration config,
                               FileSetInstance classFileSetInstance,
                               FileSetInstance methodFileSetInstance) {
        this.fConfig = config;
        // Each widget builds its own model from the class and method file sets it is given.
        fClassOrgModel = new ClassOrganizationModel(classFileSetInstance,
                methodFileSetInstance);
        fPanelToClassNameMap = new HashMap<MJPanel,String>();
        fMainPanel = new MJPanel();
        fListModel = new DefaultListModel();
        fMethodsList = new MJList(fListModel);
        fNextClassNumber  = 1;
        fNoMethodLabel = new MJLabel(CompilerResourceUtils.getString("classtool.nomethods"));
        // Read before the default class might be added, and used only to test whether the model
        // started empty.
        List<?> classList = fClassOrgModel.getClassEntityList();

        //Class Header Label Section
        MJPanel addClassPanel = new MJPanel();
        addClassPanel.setOpaque(true);
        addClassPanel.setBackground(Color.WHITE);
        addClassPanel.setLayout(new FormLayout("20dlu:grow, 10dlu:none",
                "10dlu"));
        MJLabel methodButtonLabel = new MJLabel(CompilerResourceUtils.getString("classtool.methodname"));
        MJButton methodListDropDown = new MJButton();
        methodListDropDown.setIcon(IconEnumerationUtils.getIcon("scrollbar_dwnarrow"));
        methodListDropDown.setOpaque(false);

        CellConstraints headerPanelButtonCC = new CellConstraints();
        addClassPanel.add(methodButtonLabel, headerPanelButtonCC.xy(1, 1));
        addClassPanel.add(methodListDropDown, headerPanelButtonCC.xy(2, 1));

        //Add Class hyperlink
        HyperlinkMJLabel addClassLabel = new HyperlinkMJLabel(CompilerResourceUtils.getString("classtool.addclass"), new MouseAdapter() {
            // Generates names until one is not already in the model, so a user-made class with a
            // generated-looking name is skipped: with classes Class1 and Class2 and the counter at
            // 2, Class2 is rejected and Class3 is added. The model is updated before the row is
            // built because addClassPanel refuses names the model does not hold.
            public void mouseClicked(MouseEvent e) {
                List<String> classNameList = fClassOrgModel.getClassList();
                String generatedClassName = generateNextClassName();
                while (classNameList.contains(generatedClassName)) {
                    generatedClassName = generateNextClassName();
                }
                // If the model refuses the class, the message is printed and no row is built.
                try {
                    fClassOrgModel.addClass(generatedClassName);
                    addClassPanel(generatedClassName);
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                }
            }
        }, "classtool.addclass", "");
        addClassLabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
        fAddClassPanel = new MJPanel();

        fMainPanel.setBackground(ResourceUtils.APP_INNER_BACKGROUND);

        fMainClassToolPanel = new MJPanel();
        fMainClassToolPanel.setLayout(new BoxLayout(fMainClassToolPanel,BoxLayout.PAGE_AXIS));
        fMainClassToolPanel.setVisible(true);
        fMainClassToolPanel.setToolTipText(CompilerResourceUtils.getString("classtool.methodset"));
        fMainClassToolPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.LIGHT_GRAY));

        //If no classes, add default class
        if (classList.isEmpty()) {
            try {
                // The generated name is not checked against existing names, which holds only
                // because this branch runs when the model has no classes.
                fClassOrgModel.addClass(generateNextClassName());
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
        }

        MJPanel headerPanel = new MJPanel();
        // The fixed 100dlu first column lines up with the class-name column of each row, whose
        // layout starts with the same width.
        headerPanel.setLayout(new FormLayout("100dlu:none, fill:d:grow", "13dlu:none"));
        headerPanel.setBorder(BorderFactory.createMatteBorder(1, 1,1, 1, Color.LIGHT_GRAY));
        headerPanel.setBackground(Color.WHITE);
        CellConstraints ccHeaderPanel = new CellConstraints();
        //Warning Label
        fClassHeaderLabelPanel = new MJPanel();
        fClassHeaderLabelPanel.setBackground(Color.WHITE);
        // One-row, two-cell grid so the warning icon can sit beside the column title when
        // disableExtraClassesForExcelAddinTarget adds it.
        fClassHeaderLabelPanel.setLayout(new GridLayout(1, 2));
        fWarningLabel = new MJLabel();
        fWarningLabel.setIcon(IconEnumerationUtils.getIcon("step_warning"));
        fWarningLabel.setToolTipText(CompilerResourceUtils.getString("classtool.excelwarning"));

        //Method header label
        MJLabel classHeaderLabel = new MJLabel(CompilerResourceUtils.getString("classtool.methodname"));
        classHeaderLabel.setFont(FontUtils.getSystemUIFont());

        Border padding = BorderFactory.createEmptyBorder(0, 7, 0, 0);
        classHeaderLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0,
                0, Color.LIGHT_GRAY), padding));

        //Class header label
        MJLabel methodHeaderLabel = new MJLabel(CompilerResourceUtils.getString("classtool.classname"));
        methodHeaderLabel.setFont(FontUtils.getSystemUIFont());
        methodHeaderLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0,
                0));
        fClassHeaderLabelPanel.add(methodHeaderLabel);
        headerPanel.add(fClassHeaderLabelPanel, ccHeaderPanel.xy(1, 1));
        headerPanel.add(classHeaderLabel, ccHeaderPanel.xy(2, 1));

        //populate main module panel
        CellConstraints ccMainModulePanel = new CellConstraints();
        // Three rows: header, the growing stack of class rows, then the add-class link; components
        // are added out of order below but are placed by these row constraints.
        fMainPanel.setLayout(new FormLayout("fill:d:grow", "13dlu:none, top:d:grow, fill:d:grow"));
        addClassLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 0));
        fAddClassPanel.setLayout(new FormLayout("5dlu:none, 50dlu:none, fill:d:grow",
                "fill:d:grow"));
        // Spans the first two columns so the link text is not squeezed into the 5dlu spacer
        // column.
        fAddClassPanel.add(addClassLabel, ccMainModulePanel.xyw(1, 1, 2));
        fAddClassPanel.setBackground(Color.WHITE);
        fAddClassPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.LIGHT_GRAY));

        fMainPanel.add(fAddClassPanel, ccMainModulePanel.xy(1, 3));
        fMainPanel.add(headerPanel, ccMainModulePanel.xy(1, 1));
        fMainPanel.add(fMainClassToolPanel, ccMainModulePanel.xy(1, 2));
        fMainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
    }

    /**
     * Creates the row for one class and returns its panel, or null when the name fails the model's
     * validity check or is not already in the model, so callers must add the class to the model
     * first. The map entry is made right away, while the child components, listeners and insertion
     * into fMainClassToolPanel are built in a runnable handed to the event dispatch thread.
     */
    private MJPanel addClassPanel(final String className) {
        if (!ClassOrganizationModel.isValidClassName(className)) {
            return (null);
        }

        if (!fClassOrgModel.containsClass(className)) {
            return (null);
        }

        final MJPanel classRowContainerPanel = new MJPanel();
        // Registered before the UI work so the handlers built below resolve the row to its class
        // through the map rather than through the captured name, which would go stale after a
        // rename.
        fPanelToClassNameMap.put(classRowContainerPanel, className);

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                classRowContainerPanel.setBackground(Color.WHITE);

                //methodPanel displays all methods in a JList inside a scrollable
                //panel.
                final MJPanel methodPanel = new MJPanel();
                methodPanel.setLayout(new FormLayout("100dlu:grow", "top:d:grow"));
                methodPanel.setBackground(Color.WHITE);
                methodPanel.setName("classtool.methodpanel." + className);
                // The list shown in this row is the model's own list for the class, so signatures
                // the model adds or removes appear in the row directly.
                final DefaultListModel methodSignatureModel = fClassOrgModel.accessMethodSignatureModel(className);

                // Any change to that list re-lays out the row, because the wrapping list's height,
                // and so the row's height, depends on how many signatures it holds.
                methodSignatureModel.addListDataListener(new ListDataListener() {
                    public void intervalAdded(ListDataEvent e) {
                        handleModelUpdate();
                    }
                    public void intervalRemoved(ListDataEvent e) {
                        handleModelUpdate();
                    }
                    public void contentsChanged(ListDataEvent e) {
                        handleModelUpdate();
                    }
                    private void handleModelUpdate() {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                classRowContainerPanel.revalidate();
                                classRowContainerPanel.repaint();
                            }
                        });
                    }
                });
                final MJList methodList = new MJList(methodSignatureModel);
                methodList.setName("classtool.methodlist." + className);
                methodList.setCellRenderer(new NewTableCellRenderer());
                // Both scrollbars are off so the list never scrolls inside the row; with
                // horizontal wrap and a visible row count of -1 set below, signatures wrap across
                // lines and the row grows instead.
                final MJScrollPane methodScrollPane = new MJScrollPane(MJScrollPane.VERTICAL_SCROLLBAR_NEVER,
                        MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                methodScrollPane.getViewport().add(methodList);
                methodScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
                methodScrollPane.setOpaque(true);
                methodScrollPane.setBackground(Color.WHITE);
                MethodListRenderer listRenderer = new MethodListRenderer();
                // Sets the renderer of the shared picker list, not of this row's list;
                // MethodListRenderer is what turns a selection in the picker into adding a method.
                fMethodsList.setCellRenderer(listRenderer);
                methodPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
                CellConstraints ccMethodPanel = new CellConstraints();
                // A contiguous range may be selected, but deleteMethod acts only on the first
                // selected value.
                methodList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
                methodList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
                methodList.setVisibleRowCount(-1);

                methodPanel.add(methodScrollPane, ccMethodPanel.xy(1, 1));
                // The Delete key on a focused method list removes its selected method through the
                // same deleteMethod path as the popup menu.
                KeyStroke k = KeyStroke.getKeyStroke("DELETE");
                methodList.getInputMap().put(k, "deletefile");
                methodList.getActionMap().put("deletefile", new AbstractAction() {
                    public void actionPerformed(ActionEvent evt) {
                        deleteMethod(classRowContainerPanel, methodList, methodSignatureModel);
                    }
                });
                final MJPopupMenu deleteMethodPopupMenu = createMethodPopupMenu(classRowContainerPanel, methodList,
                        methodSignatureModel);
                methodList.addMouseListener(createMethodMouseListener(methodList, deleteMethodPopupMenu,
                        methodSignatureModel));
                MJMenuItem deleteItem = new MJMenuItem(DELETE);
                deleteItem.setMnemonic(KeyEvent.VK_P);
                deleteItem.getAccessibleContext().setAccessibleDescription(DELETE);
                // Deleting a class removes it from the model, then takes the row out of the stack
                // and drops its map entry; the name is read from the map so a renamed class is
                // deleted under its current name.
                deleteItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        String classToBeDeleted = fPanelToClassNameMap.get(classRowContainerPanel);
                        removeClassFromProject(classToBeDeleted);

                        methodList.removeAll();
                        fMainClassToolPanel.remove(classRowContainerPanel);
                        fPanelToClassNameMap.remove(classRowContainerPanel);
                        fMainClassToolPanel.repaint();
                        fMainClassToolPanel.revalidate();
                        fMainPanel.repaint();
                        fMainPanel.revalidate();
                    }
                });
                MJMenuItem renameItem = new MJMenuItem(RENAME);
                renameItem.setMnemonic(KeyEvent.VK_P);
                renameItem.getAccessibleContext().setAccessibleDescription(RENAME);
                //Pop-up menu on right click on Class
                final MJPopupMenu classPopupMenu = new MJPopupMenu();
                classPopupMenu.add(deleteItem);
                classPopupMenu.add(renameItem);

                /*
                 * Add "+" button for adding a method to the class indicated by the
                 * className.
                 */
                MJButton addMethodButton = new MJButton(BuiltInResources.getScaledIcon("plus.png")) {
                    @Override
                    public String getUIClassID() {
                      return "Project.FormatButtonUI";
                    }
                };

                addMethodButton.setToolTipText(CompilerResourceUtils.getString("classtool.addmethod.tooltip"));
                addMethodButton.setName("classtool.addmethod.button." + className);
                addAddMethodButtonAction(addMethodButton, classRowContainerPanel);

                final MJLabel classNameLabel = new MJLabel(className);
                classNameLabel.setName("classtool.classnamelabel." + className);
                final CellConstraints cc = new CellConstraints();
                final MJTextField classNameTextField = new MJTextField();
                classNameTextField.setText(classNameLabel.getText());
                classNameTextField.setEditable(true);
                classNameTextField.setName("classtool.classnametextfield." + className);
                classNameTextField.setVisible(false);

                classNameLabel.setIcon(BuiltInResources.getScaledIcon("C_16X16.png"));
                classNameLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
                // A double left-click, or a left click while the label already holds focus, swaps
                // the label for the text field to start a rename; a right click opens the delete
                // and rename menu.
                classNameLabel.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (!classNameLabel.isEnabled()) {
                            return;
                        }
                        classNameLabel.requestFocus();
                        if (SwingUtilities.isLeftMouseButton(e)
                                && (e.getClickCount() == 2 || classNameLabel.hasFocus())) {
                            classNameLabel.setVisible(false);
                            classNameTextField.setVisible(true);
                            classNameTextField.setText(classNameLabel.getText());
                            classNameTextField.requestFocus();
                            classRowContainerPanel.repaint();
                            classRowContainerPanel.revalidate();
                        } else if (SwingUtilities.isRightMouseButton(e)) {
                            // Delete is disabled in the class menu when the target type parameter
                            // equals either of the two Excel-related values, so those targets
                            // cannot lose a class from here; rename stays available.
                            if (fConfig.getParamAsString("param.target.type").equals("subtarget.ex.addin")
                                    || fConfig.getParamAsString("param.target.type").equals("subtarget.mps.excel")) {
                                deleteItem.setEnabled(false);
                            } else {
                                deleteItem.setEnabled(true);
                            }
                            classPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                });

                // Focus paints the label as selected, blue with white text, and losing focus
                // restores white, or gray when the label is disabled.
                classNameLabel.addFocusListener(new FocusListener() {
                    public void focusGained(FocusEvent e) {
                        selectClassLabel(classNameLabel, classRowContainerPanel);
                    }

                    public void focusLost(FocusEvent e) {
                        unselectClassLabel(classNameLabel, classRowContainerPanel);
                    }
                });
                classNameLabel.setFocusable(true);
                classNameLabel.setOpaque(true);
                classNameLabel.setBackground(Color.WHITE);

                //Configuring the classPanel
                FormLayout level3Layout = new FormLayout("100dlu:none, 100dlu:grow, " + "center:pref:none",
                        "fill:p:grow");
                classRowContainerPanel.setLayout(level3Layout);
                classRowContainerPanel.add(classNameLabel, cc.xy(1, 1, "f, f"));
                classNameLabel.setVisible(true);
                classRowContainerPanel.add(classNameTextField, cc.xy(1, 1, "f, f"));
                classNameTextField.setVisible(false);

                classRowContainerPanel.add(methodPanel, cc.xy(2, 1, "f, c"));
                classRowContainerPanel.add(addMethodButton,cc.xy(3,1,"c, c"));
                classRowContainerPanel.setVisible(true);
                classRowContainerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
                classRowContainerPanel.setName("classtool.classrowpanel." + className);
                fMainClassToolPanel.add(classRowContainerPanel);

                fMainClassToolPanel.repaint();
                fMainClassToolPanel.revalidate();

                // Rename from the menu starts the same in-place edit as a double-click on the
                // label.
                renameItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ex) {
                        classNameLabel.setVisible(false);
                        classNameTextField.setVisible(true);
                        classNameTextField.setText(classNameLabel.getText());
                        classNameTextField.requestFocus();

                        classRowContainerPanel.repaint();
                        classRowContainerPanel.revalidate();
                    }
                });
                classNameTextField.addKeyListener(new KeyListener() {
                    public void keyTyped(final KeyEvent e) {
                    }

                    // The current name is read from the label, which always shows the last
                    // committed name while the field is being edited.
                    public void keyPressed(final KeyEvent e) {
                        final int keyCode = e.getKeyCode();
                        final String currentClassName = classNameLabel.getText();
                        // Escape restores the label and hides the field; the checks below then
                        // find no Enter and make no further change.
                        if (keyCode == KeyEvent.VK_ESCAPE) {
                            classNameLabel.setText(currentClassName);
                            refreshClassLabelPanel(classRowContainerPanel, classNameLabel, currentClassName, cc,
                                    classNameTextField);
                            classNameTextField.setText(currentClassName);
                        }
                        // Pressing a key whose character is in this punctuation-and-space set
                        // marks the field red and beeps; the event is not consumed here.
                        if (("';:,<.>/?=!@#$%^&*()`~<>\\\\/?*:#-+$|@%&()!\" ".indexOf(e.getKeyChar()) == -1)) {

                            // Any other key clears a colour left by an earlier error.
                            classNameTextField.setBackground(Color.WHITE);
                            final DefaultListModel classSpecificModel = fClassOrgModel.accessMethodSignatureModel(currentClassName);
                            // Enter commits only when the name passes the model's validity check,
                            // is non-empty and matches no method name already in this class; for
                            // example, a class holding method foo cannot be renamed foo.
                            if ((keyCode == KeyEvent.VK_ENTER)
                                    && ClassOrganizationModel.isValidClassName(classNameTextField.getText())
                                    && !classNameTextField.getText().isEmpty()
                                    && !checkClassNameRepeat(classSpecificModel, classNameTextField)) {
                                final String newClassName = classNameTextField.getText();
                                List<String> classList = getClassList();
                                // The current name is dropped from the list before the clash
                                // check, so Enter on an unchanged name is accepted and renameClass
                                // then returns without touching the model.
                                classList.remove(currentClassName);
                                if (classList.contains(newClassName)) {
                                    displayErrorCondition(classNameTextField);
                                } else {
                                    classNameTextField.setVisible(false);

                                    classNameLabel.setText(newClassName);

                                    classNameLabel.setVisible(true);
                                    renameClass(currentClassName, newClassName);

                                    classRowContainerPanel.repaint();
                                    classRowContainerPanel.revalidate();
                                }
                            } else if (keyCode == KeyEvent.VK_ENTER) {
                                displayErrorCondition(classNameTextField);
                            }
                        } else {
                            displayErrorCondition(classNameTextField);
                        }
                    }

                    public void keyReleased(final KeyEvent e) {
                    }
                });
                classNameTextField.addFocusListener(new FocusListener() {
                    public void focusGained(FocusEvent e) {
                    }

                    // Leaving the field commits under the same rules as Enter; a name clashing
                    // with another class only marks the field, while any other invalid name
                    // reverts the label to the current name. The field text is cleared in every
                    // case.
                    public void focusLost(FocusEvent e) {
                        final String currentClassName = classNameLabel.getText();
                        final String newClassName = classNameTextField.getText();
                        final DefaultListModel classSpecificModel = fClassOrgModel.accessMethodSignatureModel(currentClassName);
                        if (ClassOrganizationModel.isValidClassName(classNameTextField.getText())
                                && !classNameTextField.getText().isEmpty()
                                && !checkClassNameRepeat(classSpecificModel, classNameTextField)) {
                            List<String> classList = getClassList();
                            classList.remove(currentClassName);
                            if (classList.contains(newClassName)) {
                                displayErrorCondition(classNameTextField);
                            } else {
                                classNameLabel.setText(newClassName);
                                renameClass(currentClassName, newClassName);
                                refreshClassLabelPanel(classRowContainerPanel, classNameLabel, newClassName, cc,
                                        classNameTextField);
                            }
                        } else {
                            classNameLabel.setText(currentClassName);
                            refreshClassLabelPanel(classRowContainerPanel, classNameLabel, currentClassName, cc,
                                    classNameTextField);
                        }
                        classNameTextField.setText("");
                    }
                });

            }
        });

        return (classRowContainerPanel);
    }

    /**
     * Create the popup menu to be used for delete operations on the list of methods
     * in the method panel. PopupMenu contains option of deleting a method.
     */
    protected MJPopupMenu createMethodPopupMenu(final MJPanel classPanel, final MJList methodList,
            final DefaultListModel methodSigModel) {
        // Each call builds a separate menu and item bound to one row's list and model.
        MJPopupMenu popupMenu = new MJPopupMenu();
        MJMenuItem deleteItem = new MJMenuItem(DELETE);
        deleteItem.setMnemonic(KeyEvent.VK_P);
        deleteItem.getAccessibleContext().setAccessibleDescription(DELETE);
        deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteMethod(classPanel, methodList, methodSigModel);
            }
        });
        popupMenu.add(deleteItem);
        return popupMenu;
    }

    /**
     * Create MouseListener to be used with the list of methods displayed in
     * the method panel of a class panel.
     * @param methodsList - List of methods in the class
     * @param popupMenu - Pop up menu to be triggered
     * @param methodSignatureModel - DefaultListModel which backs the
     * methodsList
     * @return MouseListener
     */
    protected MouseListener createMethodMouseListener(final MJList methodsList, final MJPopupMenu popupMenu,
            final DefaultListModel methodSignatureModel) {
        // Left and right presses select the row under the pointer before the popup check, so the
        // menu acts on the item that was clicked rather than an earlier selection.
        return new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                // Disable the popup if this list is disabled
                if (!((MJList) evt.getSource()).isEnabled()) {
                    return;
                }

                if (SwingUtilities.isRightMouseButton(evt) || SwingUtilities.isLeftMouseButton(evt)) {
                    MJList list = (MJList) evt.getSource();
                    assert list == methodsList;

                    // Select the row under the mouse on left or right click
                    list.setSelectedIndex(list.locationToIndex(evt.getPoint()));

                    // Ensure that the list gets the focus in order to un-gray
                    // its selection
                    list.requestFocusInWindow();
                }
                // The popup is tried on both press and release because AWT reports the popup
                // trigger on press on some platforms and on release on others.
                maybeDoPopup(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                // Disable the popup if this list is disabled
                if (!((MJList) evt.getSource()).isEnabled()) {
                    return;
                }
                maybeDoPopup(evt);
            }

            // Shows the menu only for a popup-trigger event and only while the selection lies
            // within the model's range, so a click in an empty list shows nothing.
            private void maybeDoPopup(MouseEvent evt) {
                if (null == evt)
                    throw new NullPointerException();
                if (!evt.isPopupTrigger()) {
                    return;
                }
                // Make sure a row in the list is selected
                if (methodsList.getSelectedIndex() < 0 || methodsList.getSelectedIndex() >= methodSignatureModel.getSize())
                    return;

                // Pop up the menu
                popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        };
    }


    /**
     * Returns true when any signature in the class's model parses to a method name equal to the
     * field text, so a class cannot take the name of one of its own methods; an empty model
     * returns false.
     */
    private boolean checkClassNameRepeat(DefaultListModel model, MJTextField field) {
        Object[] objectArray = model.toArray();
        for (Object o : objectArray) {
            if (ClassOrganizationModel.parseMethodNameFromSignature(o.toString()).equals(field.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field stays open after an error, and its colour is cleared by the next key outside the
     * punctuation set.
     */
    private void displayErrorCondition(MJTextField field) {
        // Light red background marks the invalid entry
        field.setBackground(new Color(255, 200, 200));
        java.awt.Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Removes the selected method from the row's class, returning at once when no valid item is
     * selected. The displayed signature is mapped back to its file by the model; if no file
     * matches, an empty list is still passed on. The class name comes from the map, so a renamed
     * row removes from its current class.
     */
    private void deleteMethod(MJPanel classPanel, MJList methodSigList, DefaultListModel methodSignatureModel) {
        if (methodSigList.getSelectedIndex() < 0 || methodSigList.getSelectedIndex() >= methodSignatureModel.size()) {
            return;
        }
        List<File> methodFileList = new ArrayList<File>();

        // The selected string signature has to be correlated with the
        // underlying method file
        File methodFile = fClassOrgModel.getMethodFileForSignature(methodSigList.getSelectedValue().toString());
        if (null != methodFile) {
            methodFileList.add(methodFile);
        }
        String className = fPanelToClassNameMap.get(classPanel);
        if (ClassOrganizationModel.isValidClassName(className)) {
            removeMethodFromClass(methodFileList, className,false);
        }
    }

    /**
     * Ends an in-place edit by showing the label with the given name and hiding the text field.
     */
    private void refreshClassLabelPanel(MJPanel classPanel, MJLabel classLabel, String className,
            CellConstraints cc, MJTextField classTextField) {
        classLabel.setText(className);
        classTextField.setVisible(false);
        classLabel.setVisible(true);
        classPanel.revalidate();
        classPanel.repaint();
    }

    /**
     * Restores the unselected look: black on white when enabled, gray on gray when disabled,
     * matching what the Excel add-in disabling applies.
     */
    private void unselectClassLabel(MJLabel classLabel, MJPanel classRowPanel) {
        if (classLabel.isEnabled()) {
            classLabel.setBackground(Color.WHITE);
            classLabel.setForeground(Color.BLACK);
        } else {
            classLabel.setBackground(Color.LIGHT_GRAY);
            classLabel.setForeground(Color.LIGHT_GRAY);
        }
        classLabel.repaint();
        classLabel.revalidate();
        classRowPanel.repaint();
        classRowPanel.revalidate();
    }

    /**
     * Paints the label as the selected item, blue with white text, and re-lays out the row.
     */
    private void selectClassLabel(MJLabel classLabel, MJPanel classRowPanel) {
        classLabel.setBackground(new Color(51, 153, 255));
        classLabel.setForeground(Color.WHITE);
        classLabel.repaint();
        classLabel.revalidate();
        classRowPanel.repaint();
        classRowPanel.revalidate();
    }

    /**
     * Wires a row's plus button to open the shared picker window for that row.
     */
    private void addAddMethodButtonAction(final MJButton methodButton, final MJPanel classRowPanel) {
        methodButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The frame and its focus and Escape handlers are built once; later clicks only
                // reposition and refill it.
                if (fMethodPickerFrame == null) {
                    fMethodPickerFrame = new MJFrame();
                    fNoMethodsPanel = new MJPanel();
                    fNoMethodsPanel.setLayout(new FormLayout("center:pref:grow", "20dlu:grow"));
                    fMethodPickerFrame.setName("classtool.method.picker.frame");
                    // Get rid of title bar decorations since this is being used
                    // as a "popup"
                    fMethodPickerFrame.setUndecorated(true);
                    fMethodPickerFrame.setBackground(ResourceUtils.APP_INNER_BACKGROUND);

                    if (isTranslucencyCapable()) {
                        AWTUtilities.setWindowOpaque(fMethodPickerFrame, true);
                    }
                    fMethodPickerFrame.addWindowFocusListener(new WindowFocusListener() {
                        public void windowGainedFocus(WindowEvent e) {
                        }

                        // Clicking anywhere outside hides the picker, which makes the frame behave
                        // like a popup.
                        public void windowLostFocus(WindowEvent e) {
                            fMethodPickerFrame.hide();
                        }
                    });

                    // Add a keystroke (escape) to undo the "popup"
                    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
                    fMethodPickerFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke,
                            "ESCAPE");
                    fMethodPickerFrame.getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
                        public void actionPerformed(ActionEvent evt) {
                            fMethodPickerFrame.hide();
                        }
                    });
                }

                try { // Try to place the picker next to the button
                    // Remembered before positioning so the pick goes to this row even if placement
                    // fails.
                    fClassRowPanelToPickFor = classRowPanel;
                    // Puts the frame's left edge 200 pixels left of the button, matching the
                    // 200-pixel width set for the list case. getLocationOnScreen throws
                    // IllegalComponentStateException, a subclass of IllegalStateException, when
                    // the button is not showing.
                    fMethodPickerFrame.setLocation(methodButton.getLocationOnScreen().x - 200,
                                    methodButton.getLocationOnScreen().y);
                } catch (IllegalStateException e) {
                    // Button not on screen; fall back to its relative location
                    fMethodPickerFrame.setLocation(methodButton.getLocation().x, methodButton.getLocation().y);
                }

                Set<File> methodFiles = fClassOrgModel.getMethodFileSet();

                // With no method files, the list pane is swapped out for the placeholder panel,
                // which is sized to its preferred width plus 20 pixels and placed its own width
                // left of the button.
                if (methodFiles.size() == 0) {
                    if (fMethodsListScrollPane != null) {
                        fMethodPickerFrame.remove(fMethodsListScrollPane);
                    }
                    // No method files available: show the placeholder message
                    // instead of the list.
                    CellConstraints ccNoSchemaPanel = new CellConstraints();
                    fNoMethodsPanel.add(fNoMethodLabel, ccNoSchemaPanel.xy(1, 1));
                    fMethodPickerFrame.add(fNoMethodsPanel);

                    Dimension d = fNoMethodsPanel.getPreferredSize();
                    fMethodPickerFrame.setLocation(methodButton.getLocationOnScreen().x - d.width,
                            methodButton.getLocationOnScreen().y);
                    fMethodPickerFrame.setSize(new Dimension(d.width+20, d.height));
                    fNoMethodLabel.setBorder(BorderFactory.createEmptyBorder(10, 1, 10, 1));
                    fNoMethodLabel.setOpaque(false);
                    fNoMethodLabel.setBackground(Color.WHITE);
                    fNoMethodsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                                    BorderFactory.createEmptyBorder(0,5,0,5 )));
                    fMethodPickerFrame.setBackground(Color.WHITE);
                } else {
                    // Methods panel particulars
                    fListModel.removeAllElements();
                    fMethodPickerFrame.remove(fNoMethodsPanel);
                    // Setting size parameters
                    fMethodPickerFrame.setSize(200, 70);

                    if (fMethodsListScrollPane == null) {
                        fMethodsListScrollPane = new MJScrollPane();
                    }
                    fMethodsListScrollPane.getViewport().add(fMethodsList);
                    fMethodsListScrollPane.setBorder(BorderFactory.createCompoundBorder(
                                    fMethodsListScrollPane.getBorder(), BorderFactory.createEmptyBorder(0, 2, 0, 0)));
                    fMethodsListScrollPane.setOpaque(true);
                    fMethodsListScrollPane.revalidate();
                    fMethodsListScrollPane.repaint();
                    fMethodsListScrollPane.setBackground(Color.WHITE);
                    fMethodsListScrollPane.setMinimumSize(new Dimension(200, 70));

                    for (File file : methodFiles) {
                        if (!fListModel.contains(file)) {
                            fListModel.addElement(file);
                        }
                    }
                    fMethodPickerFrame.add(fMethodsListScrollPane);
                }
                fMethodPickerFrame.show();
                fMethodPickerFrame.revalidate();
                fMethodPickerFrame.repaint();
                fMethodPickerFrame.setVisible(true);
            }
        });
    }

    /**
     * Asks whether the default screen's default configuration supports translucency; only then is
     * the picker frame's opacity set explicitly.
     */
    private static boolean isTranslucencyCapable() {
		return AWTUtilities.isTranslucencyCapable(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration());
	}


    /**
     * Delegates to the model; the rename handlers remove the current name from this list before
     * checking for clashes.
     */
    public List<String> getClassList() {

        return fClassOrgModel.getClassList();
    }

    /**
     * Renames the class in the model, then rewrites every map value equal to the old name; equal
     * names return at once. If the model throws, the message is printed and the map is left as it
     * was, so rows keep pointing at names the model still knows. The caller has already changed
     * the label text either way.
     */
    private void renameClass(String oldClassName, String newClassName) {
        if (oldClassName.equals(newClassName)) {
            // Do nothing
            return;
        }

        // Rename the class in the model
        try {
            fClassOrgModel.renameClass(oldClassName, newClassName);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            return;
        }

        // Update the panel-to-class mapping
        Set<Map.Entry<MJPanel, String>> entrySet = fPanelToClassNameMap.entrySet();
        for (Map.Entry<MJPanel, String> entry : entrySet) {
            if (entry.getValue().equals(oldClassName)) {
                entry.setValue(newClassName);
            }
        }

    }

    /**
     * Rebuilds the view from the model: removes every row, clears the map, reinitializes the model
     * and builds one row per class in list order. The counter then becomes the class count plus
     * one, so three classes make the next generated name Class4, and the add-class link still
     * skips names already taken.
     */
    public void getSetClassFiles() {

        Component[] comp = fMainClassToolPanel.getComponents();
        for (Component c : comp) {
            fMainClassToolPanel.remove(c);
        }
        fPanelToClassNameMap.clear();
        fClassOrgModel.initializeModelData();
        List<String> tempClassList = fClassOrgModel.getClassList();
        String className;
        Iterator<String> iterator = tempClassList.iterator();
        while (iterator.hasNext()) {
            className = iterator.next();
            addClassPanel(className);
        }

        fNextClassNumber = tempClassList.size() + 1;
    }

    /**
     * Add a file to a class
     */
     public void addMethodToClass(final File methodFile, final String className, boolean isFileSetInstance) {
         // Runs on the event dispatch thread. A file with no signature is skipped. With a class
         // name given, a method whose name equals the class name is refused with a dialog and a
         // signature already in the class is ignored; with no class name,
         // associateMethodFileWithClass picks the class.
         MJUtilities.runOnEventDispatchThread(new Runnable() {
             public void run() {
                 String methodSignature = fClassOrgModel.getMethodSignature(methodFile);
                 if (!(StringUtils.isNullOrEmpty(methodSignature))) {
                     if (!(StringUtils.isNullOrEmpty(className))) {
                         if (className.equals(ClassOrganizationModel.parseMethodNameFromSignature(methodSignature))) {
                             MJOptionPane
                                             .showMessageDialog(fMainClassToolPanel, "Method name cannot be the same as the Class name");
                             return;
                         }  else if (fClassOrgModel.accessMethodSignatureModel(className).contains(methodSignature)) {
                             return;
                         }
                     }
                     associateMethodFileWithClass(methodFile, className);
                 }
                 fMainClassToolPanel.repaint();
                 fMainClassToolPanel.revalidate();
             }
         });
     }

     /**
      * Adds the file to the named class or, when the name is null or empty, to the first class in
      * the model's list; if there is none, a new generated class is added to model and view first,
      * so no classes and a counter of 1 give Class1. If adding that class fails, the file is still
      * passed to the model under the generated name.
      */
     private void associateMethodFileWithClass(File methodFile, String className) {
         String generatedClassName = null;
         if (StringUtils.isNullOrEmpty(className)) {
             List<String> classList = fClassOrgModel.getClassList();
             if (!classList.isEmpty()) {
                 generatedClassName = classList.get(0);
             } else {
                 generatedClassName = generateNextClassName();
                 while (classList.contains(generatedClassName)) {
                     generatedClassName = generateNextClassName();
                 }
                 try {
                     fClassOrgModel.addClass(generatedClassName);
                     addClassPanel(generatedClassName);
                 } catch (Exception ex) {
                     System.err.println(ex.getMessage());
                 }
             }
             className = generatedClassName;
         }
         fClassOrgModel.addMethodFileToClass(className, methodFile);
     }

    /**
     * Removes the class from the model only, on the event dispatch thread; the caller takes its
     * row out of the view. Model errors are printed, not thrown.
     */
    public void removeClassFromProject(final String className) {

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                try {
                    fClassOrgModel.removeClass(className);
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                }
            }
        });

    }

    /**
     * Removes the files from every class when isRemoveAll is set or the class name is empty,
     * otherwise from the named class only; the work runs on the event dispatch thread.
     */
    public void removeMethodFromClass(final List<File> methodFileList, final String className, final boolean isRemoveAll) {

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (isRemoveAll || className.isEmpty()) {
                    fClassOrgModel.removeMethodFileListFromAllClasses(methodFileList);
                } else {
                    fClassOrgModel.removeMethodFileListFromClass(className, methodFileList);
                }
            }
        });
    }

    /**
     * Enabling here means showing: a disabled widget hides its whole panel rather than graying it.
     */
    public void setEnabled(boolean isEnabled) {
        fMainPanel.setVisible(isEnabled);
    }

    public void setData(List<String> arg0) {
        return;
    }

    public List<String> getData() {
        return null;
    }

    public MJPanel getComponent() {
        return fMainPanel;
    }

    /**
     * For an Excel add-in target, keeps the first class row active and grays and disables every
     * later row together with its nested panels, lists and labels, hides the add-class link and
     * shows the header warning. With three rows, the rows at indexes 1 and 2 are disabled. With
     * one row or none, only the link is hidden and no warning appears.
     */
    public void disableExtraClassesForExcelAddinTarget() {
        if (null == fMainPanel) {
            return;
        }
        fAddClassPanel.setVisible(false);
        Component[] comps = fMainClassToolPanel.getComponents();
        int startIndex = 1;
        if (comps.length > startIndex) {
            for (int i = startIndex; i < comps.length; ++i) {
                Component c = comps[i];
                if (c instanceof MJPanel) {
                    final MJPanel pan = (MJPanel) c;
                    pan.setBackground(Color.LIGHT_GRAY);
                    pan.setForeground(Color.LIGHT_GRAY);
                    visitAllSubComponents(pan, new ParameterRunnable<Component>() {
                        public void run(Component c) {
                            c.setEnabled(false);
                            c.setForeground(Color.LIGHT_GRAY);
                            c.setBackground(Color.LIGHT_GRAY);
                        }
                    });
                }
            }
            // The warning is added only when there are extra rows to disable.
            fClassHeaderLabelPanel.add(fWarningLabel);
        }
    }

    /**
     * Reverses the disabling: shows the link and restores white backgrounds, black text and
     * enabled state on every row after the first, then removes the warning. As with disabling,
     * only the link changes when there is one row or none.
     */
    public void enableExtraClassesForExcelAddinTarget() {
        if (null == fMainPanel) {
            return;
        }
        fAddClassPanel.setVisible(true);
        Component[] comps = fMainClassToolPanel.getComponents();
        int startIndex = 1;
        if (comps.length > startIndex) {
            for (int i = startIndex; i < comps.length; ++i) {
                Component c = comps[i];
                if (c instanceof MJPanel) {
                    final MJPanel pan = (MJPanel) c;
                    pan.setBackground(Color.WHITE);
                    pan.setForeground(Color.BLACK);
                    visitAllSubComponents(pan, new ParameterRunnable<Component>() {
                        public void run(Component c) {
                            c.setEnabled(true);
                            c.setForeground(Color.BLACK);
                            c.setBackground(Color.WHITE);
                        }
                    });
                }
            }
            fClassHeaderLabelPanel.remove(fWarningLabel);
        }
    }

    /**
     * Recursively visit all subcomponents of the passed in
     * component, and apply run() to each subcomponent
     * in a top-down fashion. No direction guarantees
     * about the order in which subcomponents will be
     * visited.
     *
     * @param c -- the root component (will not be passed to the runnable)
     * @param r -- the code to run on each subcomponent, taking that
     * component as an argument
     */
    private void visitAllSubComponents(Component c, ParameterRunnable<Component> r) {
        // Items are popped from the head and their children appended to the tail, so the walk is
        // breadth-first. Only MJPanel children and MJScrollPane viewport children are queued, so
        // components nested inside other container types are not reached.
        Deque<Component> qq = new LinkedList<Component>();
        if (c instanceof MJPanel) {
            MJPanel pan = (MJPanel) c;
            qq.addAll(Arrays.asList(pan.getComponents()));
        } else if (c instanceof MJScrollPane) {
            MJScrollPane sp = (MJScrollPane) c;
            qq.addAll(Arrays.asList(sp.getViewport().getComponents()));
        }

        while (!qq.isEmpty()) {
            Component compie = qq.pop();
            r.run(compie);
            if (compie instanceof MJPanel) {
                MJPanel pan = (MJPanel) compie;
                qq.addAll(Arrays.asList(pan.getComponents()));
            } else if (compie instanceof MJScrollPane) {
                MJScrollPane sp = (MJScrollPane) compie;
                qq.addAll(Arrays.asList(sp.getViewport().getComponents()));
            }
        }
    }

    /**
     * Exposes the class file set the model was built with.
     */
    public FileSetInstance getFileSetInstance() {
        return fClassOrgModel.accessClassesFileSetInstance();
    }


    /**
     * Renderer for the picker list that also performs the pick: when a cell is drawn selected and
     * focused, the file is added to the class of the row that opened the picker and the picker
     * hides. Other cells are drawn black on white.
     */
    protected class MethodListRenderer extends DocumentCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (isSelected && cellHasFocus) {
                // Picking an entry adds that method to the class the picker was opened for
                (new MJLabel(((File) value).getName())).setIcon(BuiltInResources.getScaledIcon("M_16X16.png"));
                // A panel missing from the map gives a null name here, which makes
                // associateMethodFileWithClass fall back to the first class.
                String className = fPanelToClassNameMap.get(fClassRowPanelToPickFor);
                addMethodToClass((File) value, className,false);
                fMethodPickerFrame.hide();
            } else {
                cell.setBackground(Color.WHITE);
                cell.setForeground(Color.BLACK);
            }
            return cell;
        }
    }

    /**
     * Renderer for each row's method list: black on white unless the item is selected and focused,
     * always with the method icon, and gray on gray when the list is disabled.
     */
    protected class NewTableCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Reset colors unless the item is selected and focused
            if (!isSelected || !cellHasFocus) {
                cell.setBackground(Color.WHITE);
                cell.setForeground(Color.BLACK);
            }

            setIcon(BuiltInResources.getScaledIcon("M_16X16.png"));

            // Checked last so a disabled list overrides the selection colours set above.
            if (!list.isEnabled()) {
                cell.setBackground(Color.LIGHT_GRAY);
                cell.setForeground(Color.LIGHT_GRAY);
            }
            return cell;
        }
    }

    /**
     * Returns the prefix plus the counter and then advances it: the first call gives Class1 and
     * leaves the counter at 2. Callers loop on it until the name is free in the model.
     */
    private String generateNextClassName(){
        return DEFAULT_CLASS_NAME_PREFIX + fNextClassNumber++;
    }

    /**
     * Lets subclasses reach the model directly.
     */
    protected ClassOrganizationModel accessModel() {return fClassOrgModel;};
}
