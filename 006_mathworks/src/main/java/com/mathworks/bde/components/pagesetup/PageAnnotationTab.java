/*
 * Builds the page-annotation tab of a print setup dialog, where the user edits header, footer and
 * diagram-notes text held in a DiagramPrintPreferences object shared with the caller. Each toolbar
 * button, and the notes-location combo box, stores an integer code under the ACTION client
 * property, and actionPerformed switches on that code to pick a handler. A shared mouse adapter
 * records which component was clicked last. The insert handlers then splice a token into that
 * component at its caret. Widget values are read from the preferences at construction and by
 * loadPrintPreferencesFromObject, and are written back only when savePrintPreferencesInObject is
 * called.
 */
package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.util.BDEUtil;
import com.mathworks.bde.util.ToolbarBorder;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Page Annotation tab
 * 
 */
public class PageAnnotationTab extends MJPanel implements ActionListener {
    /**
     * Client-property key under which each button and the combo box keep their action code, which
     * actionPerformed reads back to dispatch.
     */
    private static String ACTION = "ACTION";

    /**
     * Action codes switched on in actionPerformed; each must differ from the others, because the
     * switch picks the handler by value alone.
     */
    public static final int EDIT = 0;
    public static final int AUTHOR = 1;
    public static final int COMPANY = 2;
    public static final int DATE = 3;
    public static final int MODEL = 4;
    public static final int PAGE = 5;
    public static final int NOTES_LOCATION = 6;

    /**
     * Classpath resource paths resolved through getClass().getResource in layoutPanel, so each
     * image must exist at this location relative to the class's loader.
     */
    private static final String editIconImage = "/com/mathworks/bde/resources/edit.gif";
    private static final String authorIconImage = "/com/mathworks/bde/resources/author.gif";
    private static final String companyIconImage = "/com/mathworks/bde/resources/company.gif";
    private static final String dateIconImage = "/com/mathworks/bde/resources/date.gif";
    private static final String modelIconImage = "/com/mathworks/bde/resources/model.gif";
    private static final String pageIconImage = "/com/mathworks/bde/resources/page.gif";


    /** The diagram print preferences */
    protected DiagramPrintPreferences printPreferences;

    /** Vertical spacing used in the box layouts */
    public static final Dimension BOX_LAYOUT_SPACE = new Dimension(0, 4);
    /**
     * One-pixel gap used only between the notes location box and the checkbox, tighter than the
     * four-pixel BOX_LAYOUT_SPACE used elsewhere.
     */
    private static final Dimension BOX_LAYOUT_SPACE1 = new Dimension(0, 1);

    // Header Components
    /** Header label */
    private MJLabel headerLabel;

    /** Header text field */    
    private MJTextField headerField;

    // Footer Components
    /** Footer label */
    private MJLabel footerLabel;

    /** Footer text field */
    private MJTextField footerField;

    // Diagram Notes Components
    /** Notes Location combo box */
    private MJComboBox notesLocationBox;

    /** Notes area */
    private MJTextArea notes;

    /** Scroll pane for the notes */
    private MJScrollPane notesScrollPane;

    /** Show notes only on first page */
    private MJCheckBox showNotes;

    // Tool bar buttons
    private MJButton authorName;
    private MJButton companyName;
    private MJButton date;
    private MJButton pageNumber;
    private MJButton modelName;
    private MJButton editButton;


    /**
     * Insertion target for the toolbar buttons. It starts as the header field and is replaced by
     * any component the mouse adapter sees clicked, including the checkbox or combo box; inserts
     * then do nothing until a text component is clicked again.
     */
    private Component lastclickedCOmponent;

    /**
     * Construct page annotation tab with specified print preferences. 
     */
    public PageAnnotationTab(DiagramPrintPreferences printPreferences) {
        // Must be assigned before layoutPanel runs, because layoutPanel reads header, footer,
        // notes and location values from it to fill the widgets.
        this.printPreferences = printPreferences;
        layoutPanel();
    }

    /**
     * Layout the panel.
     */
    private void layoutPanel() {
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setLayout(new BorderLayout(0, 0));

        MJPanel contentPanel = new MJPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        // Header Components
        headerLabel = new MJLabel("Header:");
        // The column count only sets the preferred width; the field is stretched by the
        // surrounding layouts.
        headerField = new MJTextField(10);
        //the header field is the default insertion target.
        setLastClickedComponent(headerField);

        // Footer Components
        footerLabel = new MJLabel("Footer:");
        footerField = new MJTextField(10);

        // Diagram Notes Components
        MJLabel notesLabel = new MJLabel("Diagram Notes:");
        // Entries come from DiagramPrintPreferences.NOTES_LOC; selecting the entry at index 2
        // disables the showNotes checkbox.
        notesLocationBox = new MJComboBox(DiagramPrintPreferences.NOTES_LOC);
        notes = new MJTextArea(3, 10); 
        notesScrollPane = BDEUtil.createScrollPane(notes);
        // The initial checked state is replaced below by the value read from the preferences.
        showNotes = new MJCheckBox("Include diagram notes on first page only.", true);

        ImageIcon editIcon = new ImageIcon(getClass().getResource(editIconImage));
        ImageIcon authorIcon = new ImageIcon(getClass().getResource(authorIconImage));
        ImageIcon companyIcon = new ImageIcon(getClass().getResource(companyIconImage));
        ImageIcon dateIcon = new ImageIcon(getClass().getResource(dateIconImage));
        ImageIcon pageIcon = new ImageIcon(getClass().getResource(pageIconImage));
        ImageIcon modelIcon = new ImageIcon(getClass().getResource(modelIconImage));
        
        // Every insert button shares the same settings: fly-over appearance on, kept out of focus
        // traversal, and this panel as listener. Only the code passed as actionNumber decides
        // which handler runs.
        authorName = createAndConfigureButton("Author", authorIcon, "Click this to insert author name",
                                              AUTHOR, "PageAnnotationTab_Author_Button", 
                                              this, true, false);
        companyName = createAndConfigureButton("Company", companyIcon, 
                                               "Click this to insert company name", 
                                               COMPANY, "PageAnnotationTab_Company_Button",
                                               this, true, false);
        date = createAndConfigureButton("Date", dateIcon, "Click this to insert date", 
                                        DATE, "PageAnnotationTab_Date_Button",
                                        this, true, false);
        pageNumber = createAndConfigureButton("Page", pageIcon, "Click this to insert page number", 
                                              PAGE, "PageAnnotationTab_Page_Button",
                                              this, true, false);
        modelName = createAndConfigureButton("Model", modelIcon, "Click this to insert model name",
                                             MODEL, "PageAnnotationTab_Model_Button",
                                             this, true, false);
        editButton = createAndConfigureButton("Edit", editIcon,
                                              "Click this to edit the format of " +
                                              "annotation e.g. date, page number etc.",
                                              EDIT, "PageAnnotationTab_Edit_Button",
                                              this, true, false);
        // The combo box is tagged like the buttons, so its selection changes go through the same
        // switch in actionPerformed.
        notesLocationBox.putClientProperty(ACTION, new Integer(NOTES_LOCATION));
        notesLocationBox.addActionListener(this);
        // A single adapter instance serves all five components; it only reacts to mouse clicks, so
        // moving into a field with the keyboard does not change the insertion target.
        PageAnnotationMouseAdapter ma = new PageAnnotationMouseAdapter();
        headerField.addMouseListener(ma);
        footerField.addMouseListener(ma);
        notes.addMouseListener(ma);
        showNotes.addMouseListener(ma);
        notesLocationBox.addMouseListener(ma);
        MJToolBar toolBar = new MJToolBar();
        toolBar.add(editButton);
        toolBar.addSeparator();
        toolBar.add(authorName);
        toolBar.addSeparator();    
        toolBar.add(companyName);
        toolBar.addSeparator();
        toolBar.add(pageNumber);
        toolBar.addSeparator();
        toolBar.add(modelName);
        toolBar.addSeparator();
        toolBar.add(date);        
        toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        toolBar.setFloatable(false);
        toolBar.setMorePopupEnabled(true);

        MJPanel labelP1 = new MJPanel(new BorderLayout(0, 4));
        labelP1.add(notesLabel, BorderLayout.WEST);

        // Widgets are filled before layout, in the same way as loadPrintPreferencesFromObject.
        headerField.setText(printPreferences.getHeader());
        footerField.setText(printPreferences.getFooter());
        notesLocationBox.setSelectedItem(printPreferences.getNotesLocation());
        notes.setText(printPreferences.getNotes());
        // Computes the checkbox's enabled state directly from the current combo selection, so it
        // is correct from the start.
        showNotes.setEnabled(!((String)notesLocationBox.
                               getSelectedItem()).equals(DiagramPrintPreferences.NOTES_LOC[2]));
        // The stored selected state is applied even when the checkbox is disabled, so the value is
        // kept if the user later picks another location.
        showNotes.setSelected(printPreferences.isDiagramNotesOnFirstPageOnly());

        headerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        headerField.setAlignmentX(Component.LEFT_ALIGNMENT);
        footerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        footerField.setAlignmentX(Component.LEFT_ALIGNMENT);
        notesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        notesLocationBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        notesScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        showNotes.setAlignmentX(Component.LEFT_ALIGNMENT);
        labelP1.setAlignmentX(Component.LEFT_ALIGNMENT);

        showNotes.setBorder(null);
        showNotes.setFocusPainted(false);

        // Gives the notes text the same font as the label, not the text area's default font.
        notes.setFont(notesLabel.getFont());
        
        // Stable component names let code locate these widgets with getName instead of by
        // position.
        headerField.setName("PageAnnotationTab_Header_TextField");
        footerField.setName("PageAnnotationTab_Footer_TextField");
        notesLabel.setName("PageAnnotationTab_NotesLabel");
        notesLocationBox.setName("PageAnnotationTab_Notes_Location_ComboBox");
        notes.setName("PageAnnotationTab_Notes_TextArea");
        showNotes.setName("PageAnnotationTab_ShowNotes_CheckBox");

        // Pairs of four-pixel rigid areas give an eight-pixel gap between the header group, the
        // footer group and the notes label, versus four pixels within a group.
        contentPanel.add(toolBar);
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        contentPanel.add(headerLabel);
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        contentPanel.add(headerField);
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        contentPanel.add(footerLabel);
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        contentPanel.add(footerField);
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));

        contentPanel.add(labelP1);
        contentPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE));

        // The notes scroll pane sits in CENTER, so it takes whatever height is left after the
        // fixed content above and the location controls below.
        MJPanel panel = new MJPanel(new BorderLayout(0, 3));
        panel.add(contentPanel, BorderLayout.NORTH);

        MJPanel notesPanel = new MJPanel();
        notesPanel.setLayout(new BoxLayout(notesPanel, BoxLayout.Y_AXIS));
        notesPanel.add(notesLocationBox);
        notesPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE1));
        notesPanel.add(showNotes);
        notesPanel.add(Box.createRigidArea(BOX_LAYOUT_SPACE1));

        MJPanel holder = new MJPanel(new BorderLayout(0, 0));
        // Requests a 100-pixel preferred height; in the CENTER of holder the scroll pane is
        // stretched to fill the available space anyway.
        notesScrollPane.setPreferredSize(new Dimension(headerField.getPreferredSize().height,100));
        holder.add(notesScrollPane, BorderLayout.CENTER);
        panel.add(holder, BorderLayout.CENTER);
        panel.add(notesPanel, BorderLayout.SOUTH);
        // Instructions go above everything else in the tab, with the editing panel filling the
        // rest.
        add(createInstructions(), BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Method to create and configure a button.
     *
     * @return A JButton.
     */
    protected MJButton createAndConfigureButton(String text, 
                                               Icon icon, 
                                               String toolTipText, 
                                               int actionNumber, 
                                               String buttonName, 
                                               ActionListener actionListener, 
                                               boolean isFlyOverAppearance,
                                               boolean isTraversable) {
        // The action code is boxed into an Integer client property so actionPerformed can read it
        // back as a switch value.
        MJButton button = new MJButton(text, icon); 
        button.setName(buttonName); 
        button.setToolTipText(toolTipText); 
        button.putClientProperty(ACTION, new Integer(actionNumber));
        button.addActionListener(actionListener);
        button.setFlyOverAppearance(isFlyOverAppearance);
        button.setFocusTraversable(isTraversable);
        return button;
    }
    
    /**
     * Creates the panel which contains instructions.
     */
    private MJPanel createInstructions() {
        String instrString = "\nTo insert Author Name, Company Name, Date, " +
            "Model Name and Page Number position the cursor at the insertion point in " +
            "the Header, Footer or Diagram Notes text area and click the respective button.\n";  
        MJPanel instrPanel = new MJPanel(new BorderLayout(0, 0));
        instrPanel.add(BDEUtil.createInstructions(instrString), BorderLayout.CENTER);
        // A ToolbarBorder on the outside, plus an empty four-pixel bottom inset, separates the
        // instructions from the content below.
        instrPanel.setBorder(BorderFactory.
                             createCompoundBorder(new ToolbarBorder(),
                                                  BorderFactory.createEmptyBorder(0, 0, 4, 0)));
        return instrPanel;
    }

    /** Action Listener */
    public void actionPerformed(ActionEvent ae) {
        // Every registered source is a JComponent carrying an ACTION Integer; a code with no
        // matching case falls through and nothing happens.
        JComponent source = (JComponent)ae.getSource();
        switch (((Integer)source.getClientProperty(ACTION)).intValue()) {
            case EDIT: editAction();
                break;
            case AUTHOR: authorAction();
                break;
            case COMPANY: companyAction();
                break;
            case DATE: dateAction();
                break;
            case MODEL: modelAction();
                break;
            case PAGE: pageAction();
                break;
            // Only the combo box carries NOTES_LOCATION, so casting the source to MJComboBox holds
            // for this case.
            case NOTES_LOCATION: locationAction((MJComboBox)ae.getSource());
                break;                
        }
    }

    /** Handle notes location change */
    private void locationAction(MJComboBox source) {
        // Only the enabled state changes; the checkbox keeps its selected value while disabled.
        showNotes.setEnabled((!((String)source.getSelectedItem()).equals(DiagramPrintPreferences.
                                                                         NOTES_LOC[2])));
    }

    /** Handles company name button click */
    private void companyAction() {
        // A trailing space is appended so that consecutive inserts stay separated; the name is
        // read from the preferences at click time.
        String text = printPreferences.getCompanyName() + " ";
        updateTextInComponent(getLastClickedComponent(), text);
    }

    /**
     * Handles date button click.
     */
    private void dateAction() {
        // Reads the current time from a GregorianCalendar using the default time zone and locale,
        // then fills the placeholders of the preferences' date format.
        Date dateObj = new Date();
        Calendar calObj = new GregorianCalendar();
        calObj.setTime(dateObj);
        String dateDefaultFormat  = printPreferences.getDateformat();
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12.
        int month = calObj.get(Calendar.MONTH)+1;
        int date = calObj.get(Calendar.DAY_OF_MONTH);
        int fullyear = calObj.get(Calendar.YEAR);
        // Calendar.HOUR_OF_DAY is the 24-hour clock value (0 to 23), so 14:30 gives "14".
        int hour = calObj.get(Calendar.HOUR_OF_DAY);
        int minute = calObj.get(Calendar.MINUTE);
        int seconds = calObj.get(Calendar.SECOND);
        // Placeholders are replaced in a fixed, case-sensitive order: mm is the month while MM is
        // the minute. Inserted values are digits only, so later patterns can only match text left
        // over from the format. For example, with month 3, day 5, hour 9 and minute 7, the format
        // "dd.mm HH:MM" becomes "05.03 09:07".
        String dateToBeInserted = dateDefaultFormat.replaceAll("mm", getStringRepresentation(month));
        dateToBeInserted = dateToBeInserted.replaceAll("dd", getStringRepresentation(date));
        dateToBeInserted = dateToBeInserted.replaceAll("yyyy", getStringRepresentation(fullyear));
        // Must come after the yyyy replacement; otherwise yyyy would match yy twice and become two
        // two-digit years.
        dateToBeInserted = dateToBeInserted.replaceAll("yy", 
                                                       gettwoDigitStringRepresentationofYear(fullyear));
        dateToBeInserted = dateToBeInserted.replaceAll("HH", getStringRepresentation(hour));
        dateToBeInserted = dateToBeInserted.replaceAll("MM", getStringRepresentation(minute));
        dateToBeInserted = dateToBeInserted.replaceAll("SS", getStringRepresentation(seconds));
        String text = dateToBeInserted + " ";
        updateTextInComponent(getLastClickedComponent(), text);
    }

    /**
     * Returns the two digit string representation of year.
     */
    private String gettwoDigitStringRepresentationofYear(int year) {
        // Drops the first two characters, so for a four-digit year only the last two digits
        // remain.
        return (new Integer(year)).toString().substring(2);
    }

    /**
     * Converts an int field into two-digit representation. Used as a helper for
     * getting date/time elements.
     */
    public String getStringRepresentation(int fieldValue)
    {
        // Pads single-digit values with a leading zero, so 7 gives "07" while 12 stays "12".
        if (fieldValue < 10) {
            return ("0" + (new Integer(fieldValue)).toString());
        } else {
            return (new Integer(fieldValue)).toString();
        }
    }

    /**
     * Handles author name button click.
     */
    private void authorAction() {
        String text = printPreferences.getAuthorName() + " ";
        updateTextInComponent(getLastClickedComponent(), text);
    }

    /**
     * Handles model name button click.
     */
    protected void modelAction() {
        // Unlike the other insert handlers, this inserts the fixed token "$Model" rather than a
        // value read from the preferences.
        String text = "$Model ";
        updateTextInComponent(getLastClickedComponent(), text);    
    }

    /**
     * Handles page button click.
     */
    private void pageAction() {
        // Inserts the page format string from the preferences as it is, followed by a space.
        String text = printPreferences.getPageFormat() + " ";
        updateTextInComponent(getLastClickedComponent(), text);
    }

    /**
     * Handles edit button click.
     */
    private void editAction() {
        // The dialog works on the same preferences object. Since each insert handler reads the
        // preferences at click time, later inserts use whatever the dialog leaves there.
        editButton.setFlyOverAppearance(true);
        new CustomizePageAnnotationDialog(printPreferences).
            showAsDialog(BDEUtil.getFrame(this));
    }

    /**
     * Inserts text at the caret position of the specified text component.
     *
     */
    protected void updateTextInComponent(Component component, String text) {
        // A null target or a component that is not a text component, such as the checkbox or combo
        // box, is silently ignored.
        if (component != null && component instanceof JTextComponent) {
            JTextComponent textfield = (JTextComponent)component;
            // Rebuilds the whole text with the insert at the caret. For example, text "AB" with
            // the caret at 1 and insert "X " gives "AX B" with the caret at 3. Because setText
            // replaces the document, the caret is then set explicitly to just after the inserted
            // text.
            StringBuffer strTemp = new StringBuffer(textfield.getText());
            int blankPosition = textfield.getCaretPosition();
            strTemp.insert(blankPosition, text);
            blankPosition = blankPosition + text.length();
            textfield.setText(strTemp.toString());
            textfield.setCaretPosition(blankPosition);
        } 
    }
    /**
     * Method to save Print Preferences in PrintPreferences Object.
     */
    public void savePrintPreferencesInObject() {
        // Copies all five widget values into the shared preferences object; edits made in this tab
        // reach it only through this call.
        printPreferences.setHeader(headerField.getText());
        printPreferences.setFooter(footerField.getText());
        printPreferences.setNotes(notes.getText());
        printPreferences.setNotesLocation(
            (String)notesLocationBox.getSelectedItem());
        printPreferences.
            setDiagramNotesOnFirstPageOnly(showNotes.isSelected());
    }
  
    /**
     * Method to load Print Preferences from the PrintPreferences Object into this tab.
     */
    public void loadPrintPreferencesFromObject() {
        // Restores widget values from the preferences; the insertion target chosen earlier is left
        // unchanged.
        headerField.setText(printPreferences.getHeader());
        footerField.setText(printPreferences.getFooter());
        notes.setText(printPreferences.getNotes());
        // No explicit enable update follows, so the checkbox's enabled state here depends on the
        // combo box's action event reaching locationAction.
        notesLocationBox.setSelectedItem(printPreferences.getNotesLocation());
        showNotes.setSelected(printPreferences.isDiagramNotesOnFirstPageOnly());
    }   

    /**
     * Function to set the last clicked component.
     */
    public void setLastClickedComponent(Component lastclickedCOmponent)
    {
        // Accepts any component without checking its type; updateTextInComponent filters out
        // components that cannot take text.
        this.lastclickedCOmponent=lastclickedCOmponent;        
    }    
    
    /**
     * Function to get last clicked component.
     */
    public Component getLastClickedComponent()
    {
        return lastclickedCOmponent;
    }

    /**
     * Non-static inner class, so each click updates the enclosing tab's insertion target through
     * setLastClickedComponent.
     */
    class PageAnnotationMouseAdapter extends MouseAdapter
    {
        public PageAnnotationMouseAdapter() {}

        public void mouseClicked(MouseEvent me)
        {
            Component component =me.getComponent();
            setLastClickedComponent(component);
        }
    }
}
