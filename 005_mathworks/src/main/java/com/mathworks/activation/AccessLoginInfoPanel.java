package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.accessibility.AccessibleContext;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class represents the first panel after the user has logged into
 * MathWorks and the first panel that needs to be shown after an account has
 * been created.
 * This panel allows the user to enter personal information that will be used
 * for activation.
 */
public class AccessLoginInfoPanel extends ActivatorPanel {
	
	//============================ instance variables ============================//

	private MJButton nextButton = new MJButton();

	private JTextField firstNameField = new JTextField();
	private JTextField middleNameField = new JTextField();
	private JTextField lastNameField = new JTextField();
	private JComboBox fieldOfStudyField;//<String>
	private JTextField schoolField = new JTextField();
	private JComboBox studentTypeField;//<String>
	// combo box if a country list is available, text field otherwise
	private JComponent countryField;
	private JComboBox gradYearField;//<String>
	
	//============================ static methods ============================//

	// make sure we can only have one
	private static AccessLoginInfoPanel theInstance;
	
	/**
	 * Created on the first call. Later calls return the same panel, so the layout is built once
	 * while activatePanel refreshes the values on each visit.
	 */
	static AccessLoginInfoPanel getInstance() {
		if ( theInstance == null ) {
			theInstance = new AccessLoginInfoPanel();
		}
		return theInstance;
	}
	
	//============================ constructor ============================//
	
	private AccessLoginInfoPanel() {
		super("student info", new BorderLayout());

		// okay, set up the text document fields
		firstNameField.setDocument(new FixedLengthDocument(40));
		middleNameField.setDocument(new FixedLengthDocument(40));
		lastNameField.setDocument(new FixedLengthDocument(40));
		schoolField.setDocument(new FixedLengthDocument(70));
		
		// okay, now add in the context menu
		TextContextMenu tcm = TextContextMenu.getSharedInstance();
		firstNameField.addMouseListener(new ContextMenuListener(tcm));
		middleNameField.addMouseListener(new ContextMenuListener(tcm));
		lastNameField.addMouseListener(new ContextMenuListener(tcm));
		schoolField.addMouseListener(new ContextMenuListener(tcm));
		
		// get valid field of study items, set up selection box
		ActivationInfo activationInfo = StudentActivator.getActivationInfo();
		Object [] studyFieldStrings = getDisplayStrings(ActivationInfo.getStudyFields());
		fieldOfStudyField = new JComboBox<>(studyFieldStrings);
		
		// get font to use for combo boxes and text
		Font font = this.getFont();
		fieldOfStudyField.setFont(font);
		
		// get valid student type items, set up selection box
		Object [] studentTypeStrings = getDisplayStrings(ActivationInfo.getStudentTypes()); 
		studentTypeField = new JComboBox<>(studentTypeStrings);
		studentTypeField.setFont(font);
		
		// get long list of countries
		ListElement [] countries = activationInfo.getCountries();
		Object [] countryStrings = getDisplayStrings(countries);
		// if we succeeded in creating this array, we should be able to use a combo
		if ( countryStrings.length > 0 ) {
			countryField = new JComboBox<>(countryStrings);
			countryField.setFont(font);
		}
		else {
			// Used only when the country list is empty. Country is then typed in, capped at 70
			// characters, and the field is filled with the school location's code rather than a
			// description.
			countryField = new JTextField();
			// and set the document for length enforcement
			((JTextField)countryField).setDocument(new FixedLengthDocument(70));
			countryField.addMouseListener(new ContextMenuListener(tcm));
		}
		
		// and graduation years, too
		Object [] gradYearStrings = getDisplayStrings(activationInfo.getGradYears());
		gradYearField = new JComboBox<>(gradYearStrings);
		gradYearField.setFont(font);
		
		// now that we have the fields, add in the listener
		ComponentListener cl = new ComponentListener();
		// make the list of labels
		
		String label = myRes.getString("ALinfo.firstname");
		ActivatorLabel l1 = new ActivatorLabel(label, false);
		label = myRes.getString("ALinfo.middlename");
		ActivatorLabel l2 = new ActivatorLabel(label, false);
		label = myRes.getString("ALinfo.lastname");
		ActivatorLabel l3 = new ActivatorLabel(label, false);
		label = myRes.getString("ALinfo.school");
		ActivatorLabel l4 = new ActivatorLabel(label, false);
		label = myRes.getString("ALinfo.studenttype");
		ActivatorLabel l5 = new ActivatorLabel(label, false);
		label = myRes.getString("ALinfo.country");
		ActivatorLabel l6 = new ActivatorLabel(label, false);
		label = myRes.getString("ALinfo.field");
		ActivatorLabel l7 = new ActivatorLabel(label, false);
		label = myRes.getString("ALinfo.gradyear");
		ActivatorLabel l8 = new ActivatorLabel(label, false);
		
		ActivatorLabel [] labels = new ActivatorLabel [] {
			l1, l2, l3, l4, l5, l6, l7, l8,
		};
		
		JComponent [] fields = new JComponent [] {
			firstNameField,
			middleNameField,
			lastNameField,
			schoolField,
			fieldOfStudyField,
			studentTypeField,
			countryField,
			gradYearField,
		};
		
		// compute maximum label length
		int maxLabelWidth = 0;
		for ( int i = 0; i < labels.length; i++ ) {
			int currentLabelWidth = (int)labels[i].getPreferredSize().getWidth();
			if ( currentLabelWidth > maxLabelWidth ) {
				maxLabelWidth = currentLabelWidth;
			}
		}
		
		// compute field width
		int maxFieldWidth = ActivatorPanel.getDisplayableWidth() - maxLabelWidth - 6 * SPACE;
		// set all texts and combos to that width and a standard height
		for ( int i = 0; i < fields.length; i++ ) {
			// Every field gets the same width: the displayable width less the widest label and 6 *
			// SPACE of insets. For example, a displayable width of 500, a widest label of 100 and
			// a SPACE of 5 give 370. The height is the field's own preferred height less 2 pixels.
			// Because the preferred size is fixed here, these fields no longer grow with their
			// content.
			JComponent thisField = fields[i];
			// get height of this field
			double fieldHeight = thisField.getPreferredSize().getHeight();
			// fudge it by 2, shrink it a little
			fieldHeight -= 2;
			// set the size
			thisField.setPreferredSize(new Dimension(maxFieldWidth, (int)fieldHeight));
		}
		
		// okay, now add in the listener & text
		nextButton.setActionCommand("next");
		nextButton.addActionListener(cl);
		AccessibleContext ac = nextButton.getAccessibleContext();
		String text = myRes.getString("button.next");
		nextButton.setText(text);
		ac.setAccessibleName(myRes.getString("button.next.accessible"));
		MJButton backButton = new MJButton(myRes.getString("button.back"));
		backButton.setActionCommand("back");
		backButton.addActionListener(cl);
		backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
		MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(cl);
		JPanel buttonPanel = layoutButtons(new MJButton [] { backButton, nextButton, cancelButton });
		JPanel imageLinkPanel = getImageLinkPanel();
		
		// make the instructions depending on whether we have network access or not
		String labelText;
		// Chosen once, at construction. A later change in network access does not change the
		// instructions, though the buttons check it on every press.
		if ( StudentActivationServiceWrapper.hasNetworkAccess() ) {
			labelText = myRes.getString("ALinfo.text");
		}
		else {
			labelText = myRes.getString("ALinfo.text.nn");
		}
		ActivatorLabel mainLabel = new ActivatorLabel(labelText);
		mainLabel.setFont(ActivatorPanel.BOLD_FONT);
		
		// Set the country selection from the school location.
		String schoolCountryCode = activationInfo.getSchoolLocation().getCode();
		// The stored school location preselects the country. activatePanel repeats this on each
		// visit.
		int schoolCountryIndex = getIndexOfItem(countries, schoolCountryCode);
		// Then, set the Country box to it.
		if ( countryField instanceof JComboBox ) {
			JComboBox box = (JComboBox)countryField;
			box.setSelectedIndex(schoolCountryIndex);
		}
		else if ( countryField instanceof JTextField ) {
			JTextField box = (JTextField)countryField;
			box.setText(schoolCountryCode);
		}
		
		// construct a main panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// set up the image link panel
		gbc.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// Spans the instruction row plus the eight label and field rows (rows 0 to 8), so the
		// image stays in column 0 beside all of them.
		gbc.gridheight = 9;
		mainPanel.add(imageLinkPanel, gbc);
		// set up instructions for this panel
		gbc.gridx = 1;
		gbc.insets = new Insets(SPACE, 0, SPACE, SPACE);
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(mainLabel, gbc);
		// first field
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 3*SPACE, SPACE, SPACE);
		mainPanel.add(l1, gbc);
		gbc.gridx = 2;
		// Only the first field carries horizontal weight. GridBagLayout gives each column the
		// largest weight among its cells, so this alone lets column 2 take the extra width. The
		// weight is reset to 0 before the next label so column 1 stays at its preferred width.
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, SPACE, SPACE);
		mainPanel.add(firstNameField, gbc);
		// second
		gbc.gridx = 1;
		++gbc.gridy;
		gbc.weightx = 0;
		gbc.insets = new Insets(0, 3*SPACE, SPACE, 3*SPACE);
		mainPanel.add(l2, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, SPACE, SPACE);
		mainPanel.add(middleNameField, gbc);
		// third
		gbc.gridx = 1;
		++gbc.gridy;
		gbc.insets = new Insets(0, 3*SPACE, SPACE, SPACE);
		mainPanel.add(l3, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, SPACE, SPACE);
		mainPanel.add(lastNameField, gbc);
		// 4th
		gbc.gridx = 1;
		++gbc.gridy;
		gbc.insets = new Insets(0, 3*SPACE, SPACE, SPACE);
		mainPanel.add(l4, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, SPACE, SPACE);
		mainPanel.add(schoolField, gbc);
		// 5th
		gbc.gridx = 1;
		++gbc.gridy;
		gbc.insets = new Insets(0, 3*SPACE, SPACE, SPACE);
		mainPanel.add(l6, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, SPACE, SPACE);
		mainPanel.add(countryField, gbc);
		// 6th
		gbc.gridx = 1;
		++gbc.gridy;
		gbc.insets = new Insets(0, 3*SPACE, SPACE, SPACE);
		mainPanel.add(l5, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, SPACE, SPACE);
		mainPanel.add(studentTypeField, gbc);
		// 7th
		gbc.gridx = 1;
		++gbc.gridy;
		gbc.insets = new Insets(0, 3*SPACE, SPACE, SPACE);
		mainPanel.add(l7, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, SPACE, SPACE);
		mainPanel.add(fieldOfStudyField, gbc);
		// 8th
		gbc.gridx = 1;
		++gbc.gridy;
		// The last row takes all extra vertical space, which keeps the rows above packed at the
		// top. Its bottom insets are 0 because nothing follows it.
		gbc.weighty = 1;
		gbc.insets = new Insets(0, 3*SPACE, 0, SPACE);
		mainPanel.add(l8, gbc);
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 0, 0, SPACE);
		mainPanel.add(gradYearField, gbc);
		
		// now add:
		add(mainPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		ActivatorFocus focus = new ActivatorFocus();
		// Focus order follows the on-screen rows, with country before student type. This differs
		// from the order of the fields array, which is used only for sizing.
		focus.addComponents(new Component [] {
			firstNameField,
			middleNameField,
			lastNameField,
			schoolField,
			countryField,
			studentTypeField,
			fieldOfStudyField,
			gradYearField,
			backButton,
			nextButton,
			cancelButton,
		});
		this.setFocusTraversalPolicy(focus);

		text = myRes.getString("ALinfo.title");
		setDefaults(nextButton, firstNameField, text);
	}
	
	//============================ methods ============================//

	void activatePanel() {
		
		ActivationInfo activationInfo = StudentActivator.getActivationInfo();
		
		// restore data from activation info
		String firstName = activationInfo.getFirstName();
		firstNameField.setText(firstName);
		String middleName = activationInfo.getMiddleName();
		middleNameField.setText(middleName);
		String lastName = activationInfo.getLastName();
		lastNameField.setText(lastName);
		String schoolName = activationInfo.getSchoolName();
		schoolField.setText(schoolName);
		// get index of item in studentTypeList
		int index = getIndexOfItem(ActivationInfo.getStudentTypes(), activationInfo.getStudentType().getCode());
		// A stored code that matches no entry selects the first entry.
		studentTypeField.setSelectedIndex(index);
		// get index of item in studyFieldList
		index = getIndexOfItem(ActivationInfo.getStudyFields(), activationInfo.getFieldOfStudy().getCode());
		fieldOfStudyField.setSelectedIndex(index);
		// get index of item in gradYearsList
		index = getIndexOfItem(activationInfo.getGradYears(), activationInfo.getGradYear().getCode());
		gradYearField.setSelectedIndex(index);
		// get country
		ListElement [] countries = activationInfo.getCountries();
		String schoolCountry = activationInfo.getSchoolLocation().getCode();
		int schoolCountryIndex = getIndexOfItem(countries, schoolCountry);
		if ( countryField instanceof JComboBox ) {
			JComboBox countryCombo = (JComboBox)countryField;
			countryCombo.setSelectedIndex(schoolCountryIndex);
		}
		else if ( countryField instanceof JTextField )
		{
			JTextField countryText = (JTextField)countryField;
			countryText.setText(schoolCountry);
		}
		// The fields are filled before the panel is shown.
		ActivatorCardPanel.getInstance().selectPanel(this);
	}
	
	/**
	 * Returns the position of the first element whose code matches item, ignoring case. When
	 * nothing matches or the list is empty, the result is 0, so callers select the first entry
	 * instead of clearing the selection.
	 */
	private static int getIndexOfItem ( ListElement [] itemList, String item ) {
		int index = 0;
		for ( int i = 0; i < itemList.length; i++ ) {
			ListElement currentElement = itemList[i];
			if ( currentElement.getCode().equalsIgnoreCase(item) ) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	//============================ inner classes ============================//
	
	private final class ComponentListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			
			// Commands are compared, ignoring case, with the ones set on the buttons in the
			// constructor.
			if ( command.equalsIgnoreCase("next") ) {
				// store data
				boolean valid = storeData();
				if ( valid ) {
					// go on to next step
					doNextButton();
				}
			}
			else if ( command.equalsIgnoreCase("cancel") ) {
				ActivatorPanel.doQuit();
			}
			else if ( command.equalsIgnoreCase("back")) {
				// if we have net access, we can check whether there is an access login
				if ( StudentActivationServiceWrapper.hasNetworkAccess() ) {
					// A successful license request from this panel can set this flag; see
					// doNextButton.
					if (AccessLogin.getInstance().exists()) {
						AccessLoginPanel.getInstance().activatePanel();
					}
					// but if we don't, then we could create one
					else {
						CreateAccessLoginPanel.getInstance().activatePanel();
					}
				}
				// if we have no net access, go to serial number panel
				else {
					SerialNumPanel.getInstance().activatePanel();
				}
			}
		}
		
		/**
		 * Stores data from active fields. Allows use of values later on
		 * in route through panels.
		 * 
		 * @return True if all fields are valid, false otherwise.
		 */
		private boolean storeData() {
			// get text in all fields
			String firstName = firstNameField.getText().trim();
			String middleName = middleNameField.getText().trim();
			String lastName = lastNameField.getText().trim();
			String schoolName = schoolField.getText().trim();
			String studentType = (String)studentTypeField.getSelectedItem();
			String fieldOfStudy = (String)fieldOfStudyField.getSelectedItem();
			String gradYear = (String)gradYearField.getSelectedItem();
			// country: what do we have?
			String schoolCountry = "";
			// The combo yields a description, the text field whatever was typed. An empty value is
			// rejected, and so is the please-select resource text, ignoring case.
			if ( countryField instanceof JComboBox ) {
				schoolCountry = (String)((JComboBox)countryField).getSelectedItem();
			}
			else if ( countryField instanceof JTextField ) {
				schoolCountry = ((JTextField)countryField).getText().trim();
			}
			
			// error messages
			String title = myRes.getString("ALinfo.error.title");
			String pleaseSelect = myRes.getString("ALinfo.pleaseselect");
			String text;
			
			// Checks run in this order and only the first failure is reported. Nothing is stored
			// unless all of them pass. The middle name is optional. Names are already trimmed, so
			// whitespace-only input counts as empty.
			if ( firstName.length() < 1 ) {
				text = myRes.getString("ALinfo.firstname.error");
				ActivatorOptionPane.show(fDialog, text, title,
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION);
			}
			else if ( lastName.length() < 1 ) { 
				text = myRes.getString("ALinfo.lastname.error");
				ActivatorOptionPane.show(fDialog, text, title,
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION);
			}
			else if ( schoolName.length() < 1 ) {
				text = myRes.getString("ALinfo.school.error");
				ActivatorOptionPane.show(fDialog, text, title,
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION);
			}
			else if ( schoolCountry.equalsIgnoreCase(pleaseSelect) || schoolCountry.equalsIgnoreCase("")) {
				text = myRes.getString("ALinfo.country.error");
				ActivatorOptionPane.show(fDialog, text, title,
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION);
			}
			else if ( studentType.equalsIgnoreCase(pleaseSelect) ) {
				text = myRes.getString("ALinfo.studenttype.error");
				ActivatorOptionPane.show(fDialog, text, title,
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION);
			}
			else if ( fieldOfStudy.equalsIgnoreCase(pleaseSelect)) {
				text = myRes.getString("ALinfo.field.error");
				ActivatorOptionPane.show(fDialog, text, title,
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION);
			}
			else if ( gradYear.equalsIgnoreCase(pleaseSelect) ) {
				text = myRes.getString("ALinfo.gradyear.error");
				ActivatorOptionPane.show(fDialog, text, title,
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.DEFAULT_OPTION);
			}
			else {
				// now we can store it
		        ActivationInfo activationInfo = StudentActivator.getActivationInfo();
		        // Reached only after every check passes, so activation info is never partly
		        // updated. Each selection is turned back into its list element by its description.
		        activationInfo.setFirstName(firstName);
		        activationInfo.setMiddleName(middleName);
		        activationInfo.setLastName(lastName);
		        activationInfo.setSchoolName(schoolName);
		        activationInfo.setStudentType(getListElementForDescription(ActivationInfo.getStudentTypes(), studentType));
		        activationInfo.setSchoolLocation( getListElementForDescription(activationInfo.getCountries(), schoolCountry));
		        activationInfo.setFieldOfStudy(getListElementForDescription(ActivationInfo.getStudyFields(), fieldOfStudy));
		        activationInfo.setGradYear(getListElementForDescription(activationInfo.getGradYears(), gradYear));
		        return true;
			}
			// if we get here, there was an error
	        return false;
		}
		
		private void doNextButton() {
			// get the print panel
			PrintPanel print = PrintPanel.getInstance();
			if ( StudentActivationServiceWrapper.hasNetworkAccess() ) {
				// register and activate
				RegisterResponse rr = StudentActivationServiceWrapper.register();
				// A license is requested only after registration succeeds. On any failure the
				// errors are shown and this panel stays in place.
				if ( rr.isSuccess() ) {
					// we're good, so get the license
					ActivateResponse ar = StudentActivationServiceWrapper.getLicense();
					// The location lookup runs before the license file is written. If it fails,
					// its errors are shown, but the file is still written and the flow continues.
					if ( ar.isSuccess() ) {
						// get & set location
						getLocations();
						// write the license file
						print.writeFile();
						// for these email address statuses, mark the access login as existing
						String statusCode = ar.getEmailAddressStatus();
						// These email address statuses mark the access login as existing. This
						// makes the back button on this panel go to the access login panel instead
						// of the create panel.
						if ( statusCode.equalsIgnoreCase("AL") ||
							 statusCode.equalsIgnoreCase("REG")||
							 statusCode.equalsIgnoreCase("AUT")) {
							AccessLogin al = AccessLogin.getInstance();
							al.setExists(true);
						}
						// now check whether the license was temp or perm
						String text = ar.getLicenseFileType();
						// A file type other than TEMP or PERM leaves this panel showing.
						if ( text.equalsIgnoreCase("TEMP") ) {
							// get the student proof panel
							StudentProofPanel.getInstance().activatePanel();
						}
						else if ( text.equalsIgnoreCase("PERM") ) {
							// get the final panel
							FinalPanel.getInstance().activatePanel();
						}
					}
					else {
						// could not get license
						StudentActivator.showErrors(ar.getErrors());
					}
				}
				else {
					// there was a problem in registration
					StudentActivator.showErrors(rr.getErrors());
				}
			}
			// offline activation
			else {
				// print out the file
				print.writeFile();
				// switch to the print panel
				print.activatePanel();
			}
		}
		
		private void getLocations() {
			LocationsResponse lr = StudentActivationServiceWrapper.getLocations();
			if ( lr.isSuccess() ) {
				Location [] locations = lr.getLocations();
				// Only the first returned location is kept.
				Location thisLocation = locations[0];
				StudentActivator.getActivationInfo().setLocation(thisLocation);
			}
			else {
				StudentActivator.showErrors(lr.getErrors());
			}
		}
		
		/**
		 * Given an item as String, return the corresponding ListElement
		 * 
		 * @param elements Array to get item from.
		 * @param description Name of item to return.
		 * @return ListElement with requested description, or a new ListElement
		 *         using the description as code and description if no such element exists
		 */
		private ListElement getListElementForDescription(ListElement [] elements, String description) {
			// go through elements
			for (int i = 0; i < elements.length; i++) {
				// Matching is by description, not code, because the combos hold descriptions. The
				// first case-insensitive match wins. Free text typed into the country text field
				// usually matches nothing and so becomes both code and description of a new
				// element.
				ListElement currentElement = elements[i];
				if ( currentElement.getDescription().equalsIgnoreCase(description)) {
					return currentElement;
				}
			}
			// oh, we never came across the element we wanted
			ListElement element = new ListElement();
			element.setCode(description);
			element.setDescription(description);
			return element;
		}
	}
	
	/**
	 * Given an array of ListElements, returns an array of Strings
	 * containing the display strings in ListElements.
	 * 
	 * @param elements Array with display elements.
	 * @return Object array with display values.
	 */
	private static Object [] getDisplayStrings(ListElement [] elements) {
		// Descriptions are added in array order, so a combo built from the result has the same
		// indices as the source array. That is why indices from getIndexOfItem on the array can go
		// straight to setSelectedIndex. 128 is only the starting capacity.
		ArrayList<String> displayStrings = new ArrayList<String>(128);
		for ( int i = 0; i < elements.length; i++ ) {
			String currentString = elements[i].getDescription();
			displayStrings.add(currentString);
		}
		// return a simple array that we can use in creation of a combo box
		return displayStrings.toArray();
	}

}
