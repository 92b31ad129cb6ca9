/*
 * Shows a titled panel holding a short scrolling list of file extensions beside a stacked pair of
 * Add and Remove buttons. It also exposes programmatic add and read-back of the list. The list
 * model is the single shared state: the constructor fills it, addExtension and the Add button's
 * dialog append to it, the Remove button deletes selected values from it, and getExtensions copies
 * it out. Every child component is named from the caller's prefix plus a public suffix constant,
 * so each one can be found by name.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

import org.apache.commons.lang.Validate;

public final class FileExtensionsPanel implements ComponentBuilder {

    public static final String FILE_EXTENSIONS_PANEL_NAME_SUFFIX = "FileExtensionsPanel";
    public static final String EXTENSION_LIST_NAME_SUFFIX = "ExtensionList";
    public static final String SCROLLPANE_NAME_SUFFIX = "ExtensionScrollPane";
    public static final String ADD_BUTTON_NAME_SUFFIX = "AddButton";
    public static final String REMOVE_BUTTON_NAME_SUFFIX = "RemoveButton";

    /**
     * Together with the prototype value below, this fixes the list's preferred size, so its width
     * and height do not depend on how many extensions it holds or how long they are.
     */
    private static final int NUMBER_OF_VISIBLE_ROWS = 3;
    private static final String LIST_WIDTH_TEMPLATE = "mmmmm";

    private final MJPanel fPanel;
    private final DefaultListModel fModel;
    private final MJList fList;

    public FileExtensionsPanel(final String namePrefix,
                               final List<String> extensions){

        // Converts the list to an array and delegates, so both constructors share one path.
        this(namePrefix, extensions.toArray(new String[extensions.size()]));
    }

    public FileExtensionsPanel(final String namePrefix,
                               final String... extensions){
        // Only the array itself is checked here; the model takes its elements as given.
        validateExtensions(extensions);
        fModel = createModel(extensions);
        fList = createList(namePrefix, fModel);

        final MJScrollPane scrollPane = new MJScrollPane(fList);
        scrollPane.setName(namePrefix + SCROLLPANE_NAME_SUFFIX);
        // Column 2 holds the list and column 4 the button stack; columns 1 and 3 and the second
        // row are fixed gaps.
        fPanel = new MJPanel(new FormLayout("3dlu, pref, 6dlu, pref", "pref, 2dlu"));
        fPanel.setName(namePrefix + FILE_EXTENSIONS_PANEL_NAME_SUFFIX);
        // Stores this builder on its panel as a client property, so code holding only the
        // component can get the builder back through getClientProperty.
        fPanel.putClientProperty("mwjavaguitest.instance", this); 
        fPanel.setBorder(BorderFactory.createTitledBorder(WidgetUtils.lookup("fileExtensions.title")));
        final CellConstraints cc = new CellConstraints();
        fPanel.add(scrollPane, cc.xy(2, 1));
        fPanel.add(createAddRemoveButtonPanel(namePrefix), cc.xy(4, 1));
    }

    /**
     * Rejects null, empty and dot-prefixed input, then appends even if the value is already
     * present. It also selects and scrolls to the new last row, so the newest entry is visible
     * after each add.
     */
    public void addExtension(final String newExtension){
        if(newExtension == null || newExtension.length() == 0){
            throw new IllegalArgumentException("'newExtension' must not be null or empty");
        } if(newExtension.startsWith(".")) {
            throw new IllegalArgumentException("extension should not begin with '.':" + newExtension);
        }
        fModel.addElement(newExtension);
        fList.setSelectedIndex(fModel.size()-1);
        fList.ensureIndexIsVisible(fModel.size()-1);
    }

    /**
     * Copies the model into a new array and wraps it, giving a fixed-size snapshot that later list
     * edits do not change.
     */
    public List<String> getExtensions(){
        final String[] extensions = new String[fModel.getSize()];
        fModel.copyInto(extensions);
        return Arrays.asList(extensions);
    }

    public JComponent getComponent() {
        return fPanel;
    }

    private static void validateExtensions(final String... extensions) {
        Validate.notNull(extensions, "'extensions' cannot be null");
    }

    private static DefaultListModel createModel(final String... extensions) {
        final DefaultListModel model = new DefaultListModel();
        for (final String extension : extensions) {
            model.addElement(extension);
        }
        return model;
    }

    private static MJList createList(final String namePrefix, final ListModel model) {
        final MJList list = new MJList(model);
        list.setName(namePrefix + EXTENSION_LIST_NAME_SUFFIX);
        list.setVisibleRowCount(NUMBER_OF_VISIBLE_ROWS);
        list.setPrototypeCellValue(LIST_WIDTH_TEMPLATE);
        return list;
    }

    private JComponent createAddRemoveButtonPanel(final String namePrefix) {
        final ButtonStackBuilder bsb = new ButtonStackBuilder();
        bsb.addButtons(new JButton[] {createAddButton(namePrefix), createRemoveButton(namePrefix)});
        return bsb.getPanel();
    }

    private JButton createRemoveButton(final String namePrefix) {
        final MJButton removeButton = new MJButton(new MJAbstractAction(WidgetUtils.lookup("fileExtensions.removeButton")){
            public void actionPerformed(final ActionEvent ae){
                // Each selected value is removed by equality from the model.
                for(final Object element : fList.getSelectedValues()){
                  fModel.removeElement(element);
                }
            }
        });
        removeButton.setName(namePrefix + REMOVE_BUTTON_NAME_SUFFIX);
        return removeButton;
    }

    private JButton createAddButton(final String namePrefix) {
        final MJButton addButton = new MJButton(new MJAbstractAction(WidgetUtils.lookup("fileExtensions.addButton")){
            public void actionPerformed(final ActionEvent ae){
                final String newExtension = MJOptionPane.showInputDialog(fPanel,
                                                             WidgetUtils.lookup("fileExtensions.addExtension"),
                                                             WidgetUtils.lookup("fileExtensions.dialogTitle"),
                                                             JOptionPane.QUESTION_MESSAGE);
                // A null result means the dialog was cancelled, and nothing is added.
                if(newExtension != null) {
                    // Surrounding whitespace and leading '.' characters are stripped.
                    final String trimmed = newExtension.trim().replaceAll("^\\.*", "");
                    // For example, " ..txt " becomes "txt", while "..." becomes empty and is
                    // ignored instead of making addExtension throw.
                    if (trimmed.length()>0) {
                        addExtension(trimmed);
                    }
                }
            }                          
        });
        addButton.setName(namePrefix + ADD_BUTTON_NAME_SUFFIX);
        return addButton;
    }
    
}
