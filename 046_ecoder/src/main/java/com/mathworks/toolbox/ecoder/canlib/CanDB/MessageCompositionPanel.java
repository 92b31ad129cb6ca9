/*
 * Builds a Swing editor for one CAN message, working in one of two modes: signals defined by hand,
 * with name, identifier, length and type editors enabled, or signals taken from a CANdb file whose
 * messages fill a combo box for selection. The `message` field is the shared state; every change
 * to it goes through setMessageWithoutLoading, which calls refreshUI to copy its values into the
 * editors and switch which controls are enabled for the current mode. setMessage clears the combo
 * and, for a file-backed message, loads the file and looks up the entry with the same id and id
 * type, keeping the given message if that fails. Typing in the editors only raises
 * modifiedMessageProperties until ApplyPressed copies the values into the message. startEditing
 * and stopEditing lock the table, mode buttons and parent while the signal editor is active.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.FormTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerOrHexTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Also receives table row selections through SignalSelectionListener and passes the chosen signal
 * to the signal editor panel.
 */
public class MessageCompositionPanel extends MJPanel implements
                SignalSelectionListener {

        /**
         * When true, initComponents lays out only the length label and editor in the Message box;
         * it must be set before initComponents runs.
         */
        private  boolean isunpacking = false;
        /**
         * Groups the two data-source radio buttons so that exactly one of them shows as selected.
         */
        private  ButtonGroup signalsSourceButtonGroup = new ButtonGroup();
        
	/**
	 * Default is packing mode, which shows every message property editor.
	 */
	public MessageCompositionPanel() {
		this( false );
	}

	public MessageCompositionPanel( boolean isunpacking ) {
                
                // Assigned before initComponents because the layout of the Message box depends on
                // this flag.
                this.isunpacking = isunpacking;
                
		initComponents();
		// The identifier label reads "Identifier (hex)", so the id editor is switched to hex
		// display from the start; refreshUI repeats this after each new value.
		idEditor.convertToHex();

		CANdbFileFormTextField.addActionListener(new ActionListener() {

			// Remembers the last path handled, so pressing Enter again on unchanged text does
			// nothing. It is updated after success and after failure alike, so a path that just
			// failed is only retried once its text changes.
			String oldpath = "";

			// whenever enter is pressed in the CANdbFileFormTextField
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				String newpath = CANdbFileFormTextField.getText();
				if (!newpath.equals(oldpath)) {
					
					try{
					// Blank or whitespace-only text returns without touching the combo or the
					// message.
					LoadMessages(CANdbFileFormTextField.getText());
					}catch (IOException ioe){
						String message = 
						    ("Cannot load the messages from "+CANdbFileFormTextField.getText()+
						     " because : " + ioe.getMessage());
						
						// The dialog is queued through invokeLater, so this handler goes on at
						// once and resets the panel to a blank Message before the user sees the
						// error.
						nonBlockMessageDialog(MessageCompositionPanel.this, message );
						setMessageWithoutLoading(null);
                                        }catch (MessageNotFoundException mnfe){
                                                String message = 
						    ("Cannot load the messages from "+
                                                     CANdbFileFormTextField.getText()+
						     " because : " + mnfe.getMessage());
						
						nonBlockMessageDialog(MessageCompositionPanel.this, message );
						setMessageWithoutLoading(null);
                                        }
					oldpath = newpath;
				}
			}

		});

		// The signal editor and message table are created only after initComponents has built
		// their holder panels, and before the first setMessageWithoutLoading, because refreshUI
		// calls into both of them.
		signalEditorPanel1 = new SignalEditorPanel(this);
		signalEditorPanel.add(signalEditorPanel1, BorderLayout.CENTER);
		messageTablePanel1 = new MessageTablePanel(this);
		messageCompositionPanel.add(messageTablePanel1, BorderLayout.CENTER);

		signalsSourceButtonGroup.add(handSignalsRadioButton);
		signalsSourceButtonGroup.add(dataFileSignalsRadioButton);
		// Hand-defined signals are the initial mode; refreshUI moves the selection to the file
		// button later if the message is external.
		signalsSourceButtonGroup.setSelected(
				handSignalsRadioButton.getModel(), true);

		// Row selections in the table arrive in signalSelected, which passes the new signal to the
		// signal editor.
		messageTablePanel1.addSignalSelectionListener(this);

		// Adds a .dbf/.dbc choice to the chooser's filter list.
		chooser.addChoosableFileFilter(new CANdbFileFilter(this));

		idCombo.setRenderer(new MessageIDRenderer(this));

		// Starts from a fresh Message so every editor holds real values instead of the placeholder
		// texts set in initComponents.
		setMessageWithoutLoading(new Message());
	}

	/**
	 * Picks unpacking mode when the box name contains "unpacking" in any letter case, e.g. "CAN
	 * Unpacking" gives true and "CAN Pack" gives false, then sets the titled help box and loads
	 * the given message.
	 */
	public MessageCompositionPanel(Message mess, FrameBuilderMask parent,String pwd, String boxname,
		String helpmsg
	){
		this( boxname.toLowerCase().indexOf("unpacking")!=-1 );

		// These overwrite the field initialisers, which run before any constructor body; parent
		// stays null when the other constructors are used.
		this.parent = parent;
		this.MATLAB_pwd = pwd;

		this.helpPanel.setBorder(new TitledBorder(boxname));
		this.helpTextArea.setText(helpmsg);

		// Goes through setMessage rather than setMessageWithoutLoading, so an external message is
		// reloaded from its CANdb file.
		setMessage(mess);

	}
        
        // This static inner class is thrown when a LoadMessage() fails for
        // another reason than I/O
        static class MessageNotFoundException extends Exception{
                private final MessageCompositionPanel owner;
                /**
                 * The description passed here is the text shown after "because :" in the
                 * load-failure messages.
                 */
                public MessageNotFoundException(MessageCompositionPanel owner, String description){
                        super(description);
                        this.owner = owner;
                }
        }


	// This static inner class is used to render the JComboBox containing the
	// Messages. It extends JLabel, which is good for a Renderer
	static class MessageIDRenderer extends JLabel implements ListCellRenderer {
		/**
		 * Prefixes a combo entry with its id type; the id follows in decimal, e.g. an extended
		 * message with id 291 named Engine shows as XTD :   291   "Engine".
		 */
		private final static String XTDLABEL = "XTD :   ";
		private final static String STDLABEL = "STD :   ";

		private final MessageCompositionPanel  owner;
	
		// Constructor, where we give each renderer the parent frame.
		public MessageIDRenderer(MessageCompositionPanel owner) {
			this.owner = owner;
			setOpaque(true);
		}

		// This method finds the text corresponding
		// to the selected value and returns the label, set up
		// to display the text.
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Get the selected Message (value).
			// Display the Message id type, id and name.
			Message message = (Message) value;
			// An empty combo model renders a null value, which gives a blank label.
			String label = "";
			String ID = "";
			if (value != null) {
				// Decimal here, while the identifier editor above the combo shows hex.
				ID = Integer.toString(message.getId());
				if (message.getIdType() == Message.EXTENDED) {
					label = XTDLABEL + ID + "   \"" + message.getMessageName()
							+ "\"";
				} else {
					label = STDLABEL + ID + "   \"" + message.getMessageName()
							+ "\"";
				}
				setText(label);
			} else {
				setText("");
			}

			// Set the foreground and background colours
			// based on whether the item is selected, and
			// return the label.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// The same label object is reused for every row; only its text and colours change per
			// call.
			return this;
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// Member Variables
	// /////////////////////////////////////////////////////////////////////

	private JButton CANdbFileButton;
	/**
	 * Holds the CANdb file path; refreshUI fills it from the message, and pressing Enter in it
	 * loads that file.
	 */
	private FormTextField CANdbFileFormTextField;

	private JRadioButton dataFileSignalsRadioButton;
	private JPanel dataSourcePanel;
	private JRadioButton handSignalsRadioButton;
	private JPanel helpPanel; // panel holding the help text
	/**
	 * In file mode this lists every message read from the file; in hand mode refreshUI replaces
	 * its model with one holding only the current message.
	 */
	private JComboBox idCombo;
	private IntegerOrHexTextField idEditor;
	/**
	 * Its selected index is stored directly as the message's id type in ApplyPressed, and
	 * refreshUI selects by id type, so the item order must agree with the id type values used by
	 * Message.
	 */
	private JComboBox idTypeEditor;
	private JLabel nameLabel;
        private JLabel idLabel;
	private JLabel lengthLabel;
        private JLabel typeLabel;

	private JLabel jLabel6; // the label for CAN message selection
	private JLabel jLabel7; // the label for CANdb file
	private JPanel jPanel1;
	private JTextArea helpTextArea; // TextArea for optional informative message
	private IntegerTextField lengthEditor;

	/**
	 * setMessageWithoutLoading replaces a null argument with a new Message, so after construction
	 * this field holds a message whenever it is set through that method.
	 */
	private Message message = null;
	private JPanel messageCompositionPanel; // holds the message signal table
	private JPanel messagePanel; // Message details holder
	private FormTextField nameEditor;
	private JPanel signalEditorPanel;

	// /////////////////////////////////////////////////////////////////////
	// Member methods
	// /////////////////////////////////////////////////////////////////////

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {// GEN-BEGIN:initComponents
		// Places the data source box in row 1, the Message box in row 2, the signal table in row 3
		// and the signal editor in row 4 of the outer grid; the table row alone has vertical
		// weight, so it takes any extra height.
		messagePanel = new JPanel();
		nameLabel = new JLabel();
                idLabel = new JLabel();
		lengthLabel = new JLabel();
                typeLabel = new JLabel();
                idTypeEditor = new JComboBox(new String[] {
				"Standard (11-bit identifier)",
				"Extended (29-bit identifier)" });
		nameEditor = new FormTextField();
                lengthEditor = new IntegerTextField();
                idEditor = new IntegerOrHexTextField();
		messageCompositionPanel = new JPanel();
		signalEditorPanel = new JPanel();
		dataSourcePanel = new JPanel();
		handSignalsRadioButton = new JRadioButton();
		dataFileSignalsRadioButton = new JRadioButton();
		CANdbFileButton = new JButton();
		idCombo = new JComboBox();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		CANdbFileFormTextField = new FormTextField();
		helpPanel = new JPanel();
		helpTextArea = new JTextArea();
		jPanel1 = new JPanel();

		setLayout(new java.awt.GridBagLayout());

		messagePanel.setLayout(new java.awt.GridBagLayout());

		messagePanel.setBorder(new TitledBorder("Message"));
                // Packing mode lays out name, identifier and length across row 0 and the CAN type
                // label and combo in columns 4 and 5 of row 1.
                if (!isunpacking) {
                    nameLabel.setText("Name:");
                    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
                    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
                    gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 5);
                    messagePanel.add(nameLabel, gridBagConstraints);

                    idLabel.setText("Identifier (hex):");
                    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
                    gridBagConstraints1.gridx = 2;
                    gridBagConstraints1.gridy = 0;
                    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
                    gridBagConstraints1.insets = new java.awt.Insets(1, 14, 1, 5);
                    messagePanel.add(idLabel, gridBagConstraints1);

                    lengthLabel.setText("Length (bytes):");
                    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
                    gridBagConstraints2.gridx = 4;
                    gridBagConstraints2.gridy = 0;
                    gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
                    gridBagConstraints2.insets = new java.awt.Insets(1, 11, 1, 5);
                    messagePanel.add(lengthLabel, gridBagConstraints2);

                    typeLabel.setText("CAN message type:");
                    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
                    gridBagConstraints3.gridx = 4;
                    gridBagConstraints3.gridy = 1;
                    gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
                    gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 10);
                    messagePanel.add(typeLabel, gridBagConstraints3);

                    // The action listener leads to an empty handler; the item listener is the one
                    // that marks the properties as modified.
                    idTypeEditor
                        .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                            idTypeEditorActionPerformed(evt);
                        }
                    });
                    idTypeEditor
                        .addItemListener(new java.awt.event.ItemListener() {
                        public void itemStateChanged(java.awt.event.ItemEvent evt) {
                            idTypeEditorItemStateChanged(evt);
                        }
                    });

                    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
                    gridBagConstraints4.gridx = 5;
                    gridBagConstraints4.gridy = 1;
                    gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    gridBagConstraints4.insets = new java.awt.Insets(4, 0, 4, 0);
                    messagePanel.add(idTypeEditor, gridBagConstraints4);

                    // Placeholder text; refreshUI overwrites it with the message name during
                    // construction.
                    nameEditor.setText("formTextField2");
                    nameEditor
                        .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                            nameEditorActionPerformed(evt);
                        }
                    });

                    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
                    gridBagConstraints5.gridx = 1;
                    gridBagConstraints5.gridy = 0;
                    gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    // ipadx and weightx make the name field the widest in the row and give it any
                    // extra width.
                    gridBagConstraints5.ipadx = 100;
                    gridBagConstraints5.weightx = 1;
                    messagePanel.add(nameEditor, gridBagConstraints5);

                    lengthEditor.setText("integerTextField2");
                    lengthEditor
                        .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                            lengthEditorActionPerformed(evt);
                        }
                    });

                    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
                    gridBagConstraints6.gridx = 5;
                    gridBagConstraints6.gridy = 0;
                    gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    messagePanel.add(lengthEditor, gridBagConstraints6);

                    idEditor.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            idEditorActionPerformed(evt);
                        }
                    });

                    java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
                    gridBagConstraints7.gridx = 3;
                    gridBagConstraints7.gridy = 0;
                    gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    gridBagConstraints7.ipadx = 80;
                    messagePanel.add(idEditor, gridBagConstraints7);
                }
                else{ // Only show length information if unpacking
        
                    lengthLabel.setText("Length (bytes):");
                    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
                    gridBagConstraints2.gridx = 0;
                    gridBagConstraints2.gridy = 0;
                    gridBagConstraints2.gridwidth= 1;
                    gridBagConstraints2.weightx = 1.0;
                    gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
                    gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    gridBagConstraints2.insets = new java.awt.Insets(1, 11, 1, 5);
                    messagePanel.add(lengthLabel, gridBagConstraints2);

                    
                    lengthEditor.setText("");
                    lengthEditor
                        .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                                                    java.awt.event.ActionEvent evt) {
                            lengthEditorActionPerformed(evt);
                        }
                    });

                    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
                    gridBagConstraints6.gridx = 1;
                    gridBagConstraints6.gridy = 0;
                    // REMAINDER with a large weightx lets the length editor fill the rest of the
                    // row beside its label.
                    gridBagConstraints6.gridwidth = GridBagConstraints.REMAINDER;
                    gridBagConstraints6.anchor = GridBagConstraints.WEST;
                    gridBagConstraints6.weightx = 10;
                    gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
                    messagePanel.add(lengthEditor, gridBagConstraints6);
                    
                }
                
                java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
		add(messagePanel, gridBagConstraints);

		messageCompositionPanel.setLayout(new BorderLayout());

		messageCompositionPanel.setBorder(new TitledBorder(
				"Message Signals"));
		java.awt.GridBagConstraints gridBagConstraints1 = 
                        new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		// The only component with vertical weight, so the signal table grows when the panel is
		// enlarged.
		gridBagConstraints1.weighty = 1;
		gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
		add(messageCompositionPanel, gridBagConstraints1);

		signalEditorPanel.setLayout(new BorderLayout());

		signalEditorPanel.setBorder(new TitledBorder(
				"Signal Editor"));
		java.awt.GridBagConstraints gridBagConstraints2 = new 
                        java.awt.GridBagConstraints();
                gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 4;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints2.insets = new java.awt.Insets(2, 5, 2, 5);
		add(signalEditorPanel, gridBagConstraints2);

		// Row 0 holds the hand-signal button; row 1 holds the file button, the file label, the
		// path field and Browse; row 2 holds the message selection label and combo under columns 1
		// and 2.
		dataSourcePanel.setLayout(new java.awt.GridBagLayout());

		dataSourcePanel.setBorder(new TitledBorder("Data Source"));
		handSignalsRadioButton.setText("Define signals by hand");
		handSignalsRadioButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						handSignalsRadioButtonActionPerformed(evt);
					}
				});

		java.awt.GridBagConstraints gridBagConstraints3 = 
                        new java.awt.GridBagConstraints();
                gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
		dataSourcePanel.add(handSignalsRadioButton, gridBagConstraints3);

		dataFileSignalsRadioButton
				.setText("Use file exported from CANdb");
		dataFileSignalsRadioButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						dataFileSignalsRadioButtonActionPerformed(evt);
					}
				});

		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints4.insets = new java.awt.Insets(0, 0, 0, 20);
		dataSourcePanel.add(dataFileSignalsRadioButton, gridBagConstraints4);

		CANdbFileButton.setText("Browse...");
		CANdbFileButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						CANdbFileButtonActionPerformed(evt);
					}
				});

		java.awt.GridBagConstraints gridBagConstraints5 = 
                new java.awt.GridBagConstraints();
                gridBagConstraints5.gridx = 3;
		gridBagConstraints5.gridy = 1;
		dataSourcePanel.add(CANdbFileButton, gridBagConstraints5);

		idCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				idComboActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints6 = new 
                    java.awt.GridBagConstraints();
                gridBagConstraints6.gridx = 2;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(0, 0, 0, 10);
		dataSourcePanel.add(idCombo, gridBagConstraints6);

		jLabel6.setText("CAN message selection:");
		jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
		java.awt.GridBagConstraints gridBagConstraints7 = 
                        new java.awt.GridBagConstraints();
                gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.insets = new java.awt.Insets(0, 0, 0, 10);
		dataSourcePanel.add(jLabel6, gridBagConstraints7);

		jLabel7.setText("CANdb file:");
		jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
		java.awt.GridBagConstraints gridBagConstraints8 = new 
                        java.awt.GridBagConstraints();
                gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 1;
		gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;

		gridBagConstraints8.insets = new java.awt.Insets(0, 0, 0, 10);
		dataSourcePanel.add(jLabel7, gridBagConstraints8);

		// The tiny preferred width is widened by ipadx 160 and weightx 1 below, so the path
		// field's size is set by the grid rather than by the length of the path.
		CANdbFileFormTextField.setPreferredSize(new Dimension(4, 20));
		CANdbFileFormTextField.setFont(new Font("Dialog", Font.PLAIN, 11));

		java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
		gridBagConstraints9.gridx = 2;
		gridBagConstraints9.gridy = 1;
		gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.ipadx = 160;
                gridBagConstraints9.weightx = 1;
		gridBagConstraints9.insets = new java.awt.Insets(0, 0, 0, 10);
		dataSourcePanel.add(CANdbFileFormTextField, gridBagConstraints9);

		// Add the dataSourcePanel panel with radiobuttons showing the source
		// type: hand specified or using CANdb file
		java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 1;
		gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints10.insets = new java.awt.Insets(2, 5, 2, 5);
		add(dataSourcePanel, gridBagConstraints10);

		helpPanel.setLayout(new java.awt.GridBagLayout());

		// Read-only, so the help box shows the text given to the constructor and cannot be edited.
		helpTextArea.setEditable(false);

		helpTextArea.setForeground(UIManager
				.getColor("JPanel.getBackground"));
		helpTextArea.setFont(UIManager.getFont("Label.font"));
		helpTextArea.setText("");
		helpTextArea.setBackground(UIManager
				.getColor("JPanel.background"));
		helpPanel.add(helpTextArea, new java.awt.GridBagConstraints());

		java.awt.GridBagConstraints gridBagConstraints11 = 
                        new java.awt.GridBagConstraints();
                gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.weightx = 1;
		helpPanel.add(jPanel1, gridBagConstraints11);

		java.awt.GridBagConstraints gridBagConstraints12 = 
                        new java.awt.GridBagConstraints();
                gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints12.insets = new java.awt.Insets(2, 5, 2, 5);
		add(helpPanel, gridBagConstraints12);

	}// GEN-END:initComponents

	private void idTypeEditorActionPerformed(java.awt.event.ActionEvent evt) {

	}

	private void idEditorActionPerformed(java.awt.event.ActionEvent evt) {

		// Each property handler sets this flag, which dataFileSignalsRadioButtonActionPerformed
		// checks before asking to discard hand-defined data.
		modifiedMessageProperties = true;
	}

	private void lengthEditorActionPerformed(java.awt.event.ActionEvent evt) {

		modifiedMessageProperties = true;
		// Changes in message's properties are not stored in the message's data
		// structure until Apply is pressed
	}

	private void nameEditorActionPerformed(java.awt.event.ActionEvent evt) {

		modifiedMessageProperties = true;
		// Changes in message's properties are not stored in the message's data
		// structure until Apply is pressed
	}

	private void idTypeEditorItemStateChanged(java.awt.event.ItemEvent evt) {

		modifiedMessageProperties = true;
		// Changes in message's properties are not stored in the message's data
		// structure until Apply is pressed
	}

	/**
	 * Makes the chosen file message current and clears all three modified flags, since a freshly
	 * selected message carries no unsaved edits; an empty combo yields null and so a blank
	 * Message.
	 */
	private void idComboActionPerformed(java.awt.event.ActionEvent evt) {

		setMessageWithoutLoading((Message) idCombo.getSelectedItem());
		messageTablePanel1.setModifiedSignalList(false);
		signalEditorPanel1.setModifiedSignalProperties(false);
		modifiedMessageProperties = false;

	}

	// The specified file contains the Messages that are loaded to be displayed
	// and set in the JComboBox
	private void LoadMessages(String location) throws IOException, MessageNotFoundException {

		// Both checks return quietly, so a blank path is never treated as a load failure.
		if( location==null ) // no data was entered
			return;
			
		// Matches an empty string or one made only of whitespace, such as "   ".
		if (location.matches("^\\s*$")) // no data was entered
			return;

		File candbfile = new File(location);

		TreeSet messages;
		// The combo lists the messages in the order of the returned TreeSet; its contents replace
		// any earlier list.
		messages = Message.LoadMessagesFromFile(location);
		idCombo.setModel(new DefaultComboBoxModel(messages.toArray()));
		// The first file entry becomes current; if the file held none, getFirstMessage throws and
		// the callers' handlers reset the panel.
		setMessageWithoutLoading(getFirstMessage());

	}

	/**
	 * Every change of the current message passes through here so that the editors and enabled
	 * states are refreshed from it.
	 */
	private void setMessageWithoutLoading(Message mess) {

		if (mess == null) {
			message = new Message();
		} else {
			message = mess;
		}
		refreshUI();
	}

	/**
	 * Reloads a file-backed message: a message that is not external returns at once, and an
	 * external one with a blank path becomes a fresh external Message, so file mode stays on with
	 * nothing loaded.
	 */
	private void LoadMessages(Message mess) {

		if (!mess.isDataIsExternal()) // if data is not specified as external,
										// don't need to load
			return;

		if( mess.getDbFilePath().matches("^\\s*$")){ // There is no currently specified path
			Message messWithExternalUnset = new Message();
			messWithExternalUnset.setDataIsExternal(true);
			setMessageWithoutLoading(messWithExternalUnset);
			return;
		}


		try {
			// Loading first makes the file's first message current; the next call replaces it with
			// the entry whose id and id type match the given message, or throws if none does.
			LoadMessages( mess.getDbFilePath() );
			setMessageWithoutLoading(
					getMessage(mess.getId(),mess.getIdType()));
			// message now holds the matching entry, so this lookup returns that same object and
			// shows it as selected in the combo.
			idCombo.setSelectedItem(
					getMessage(message.getId(), message.getIdType()));
		} catch (IOException ioe) {
			// Failures here go to standard output rather than a dialog, and the given message is
			// kept unchanged with a combo holding only it, so a saved configuration survives a
			// missing or changed file.
			String message = 
				("Warning: CANdb failure: Cannot load the current message from "+
				 mess.getDbFilePath()+
				 " because : " + ioe.getMessage());
			System.out.println(message);
			setMessageWithoutLoading(mess);
			setComboBoxToCurrentMessage();
		} catch (MessageNotFoundException mnfe) {
			String message = 
				("Warning: CANdb failure: Cannot load the current message from "+
				 mess.getDbFilePath()+
				 " because : " + mnfe.getMessage());
			System.out.println(message);
			setMessageWithoutLoading(mess);
			setComboBoxToCurrentMessage();

		}
	}

	/**
	 * Reloads the current message from its own stored settings.
	 */
	private void LoadMessages() {
		
		LoadMessages(message);

	}
        
        /**
         * The dialog is queued with invokeLater, so the caller returns at once. The text area gets
         * 60 columns and length/60 rows, e.g. a 150-character message gives 2 rows, inside a 400
         * by 150 scroll pane so longer text scrolls.
         */
        private void nonBlockMessageDialog(Component owner, final String message){
                SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                                JTextArea msgText = new JTextArea(message, 
                                                                  message.length()/60, 60);
                                makeTextAreaLookLikeLable(msgText);
                                JScrollPane msgPane = new JScrollPane();
                                msgPane.setViewportView(msgText);
                                msgPane.setPreferredSize(new Dimension(400, 150));
                                MJOptionPane.showMessageDialog(owner, 
                                                              msgPane);
                        }
                });
                
        }
        
        /**
         * Word wrapping keeps long paths and error texts within the 60-column width.
         */
        private void makeTextAreaLookLikeLable(JTextArea comp){
                comp.setLineWrap(true);
                comp.setWrapStyleWord(true);
                makeTextComponentLookLikeLable(comp);
        }

        /**
         * Borrows label colours and removes the border so the text area reads as a plain message.
         */
        private void makeTextComponentLookLikeLable(JTextComponent comp){
                comp.setBackground((Color)UIManager.get("Label.background"));
                comp.setForeground((Color)UIManager.get("Label.foreground"));
                comp.setBorder(null);
        }

	// The JButton to browse for a CANdb file was pushed
	private void CANdbFileButtonActionPerformed(java.awt.event.ActionEvent evt) {

                // The chooser starts in the folder of the current message's file when that file
                // exists, otherwise in MATLAB_pwd when that exists, otherwise in a File built from
                // an empty path.
                File curdir = null;
                
		String oldpath = getMessage().getDbFilePath();

		if (!new File(oldpath).exists()) { // if we do not
														// know of a CANdb file
														// path

			curdir = new File(MATLAB_pwd);

			if (!curdir.exists()) {
				curdir = new File("");
			}

		} else { // if we do know that path, choose that directory
			File oldfile = new File(oldpath);
			// getAbsoluteFile lets a relative path such as db/bus.dbc still yield a parent folder.
			File parentdir = new File(oldfile.getAbsoluteFile().getParent());
			curdir = parentdir;
		}

		chooser.setCurrentDirectory(curdir);

		// A cancelled dialog or a missing selection leaves the panel untouched.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			if (chooser.getSelectedFile() != null) {
				String newpath = chooser.getSelectedFile().getPath();
                                try{
                                        // The path field is later refreshed from the loaded
                                        // message's own getDbFilePath, not from newpath.
                                        LoadMessages(newpath);
                                } catch (IOException ioe){
                                        String message = 
                                            ("Cannot load the messages from "+
                                             newpath+
                                             " because : " + ioe.getMessage());
                                        nonBlockMessageDialog(MessageCompositionPanel.this,
                                                              message );
                                        setMessageWithoutLoading(null);

                                } catch (MessageNotFoundException mnfe){
                                        String message = 
                                            ("Cannot load the messages from "+
                                             newpath+
                                             " because : " + mnfe.getMessage());
                                        nonBlockMessageDialog(MessageCompositionPanel.this,
                                                              message );
                                        setMessageWithoutLoading(null);
                                }
			}
		}
	}

	// Apply is pressed
	protected void ApplyPressed() {

		// Copies the four editor values into the message, then refreshUI reads them back so the
		// editors show what was stored, with the id reformatted as hex.
		message.setMessageName(nameEditor.getText());
		message.setId(idEditor.getIntValue());
		message.setIdType(idTypeEditor.getSelectedIndex());
		message.setLength(lengthEditor.getIntValue());
		refreshUI();

	}

	// Switch to loading data from a CANdb file, after confirming the loss of
	// hand-specified data
	private void dataFileSignalsRadioButtonActionPerformed(
			java.awt.event.ActionEvent evt) {

		boolean ok_delete = true;

		// Confirmation is asked only when the table, the signal editor or the message properties
		// report changes; answering No puts the hand button back and leaves the message as it was.
		if (messageTablePanel1.getModifiedSignalList()
				|| signalEditorPanel1.getModifiedSignalProperties()
				|| modifiedMessageProperties) {
			if (JOptionPane
					.showConfirmDialog(this,
							"About to lose user defined Signal information!   Continue?",
							"Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				ok_delete = false;
				signalsSourceButtonGroup.setSelected(handSignalsRadioButton
						.getModel(), true);
				dataSourcePanel.revalidate();
				dataSourcePanel.repaint();
			}
		}

		if (ok_delete) {
			// Closes any signal editing first, re-enabling the table and the parent, before the
			// message switches to file mode.
			stopEditing();
			if (message != null) {
				message.setDataIsExternal(true);
			}
			// With the external flag set, setMessage loads from the message's stored path; a blank
			// path gives a fresh external Message, so hand-defined signals are dropped.
			setMessage(message);
		}
	}

	// The Hand specified signal editor radio button was pressed
	private void handSignalsRadioButtonActionPerformed(
			java.awt.event.ActionEvent evt) {
		// No confirmation is asked here: the same message object stays current, now editable by
		// hand, with whatever signals it already holds.
		if (message != null) {
			message.setDataIsExternal(false);
		}
		setMessage(message);
	}

	private void signalPanelTextField3ActionPerformed(
			java.awt.event.ActionEvent evt) {

	}

	private void signalPanelTextField2ActionPerformed(
			java.awt.event.ActionEvent evt) {

	}

	private void signalPanelTextField1ActionPerformed(
			java.awt.event.ActionEvent evt) {

	}

	public Message getMessage() {
		return message;
	}
        
        
        // This method only gets the message in the combo box
        private Message getMessage(int id, int idType) throws MessageNotFoundException{
                
                ListModel combomodel = idCombo.getModel();
                Message currenttest;
                for( int i = 0; i < combomodel.getSize(); ++i ){
                        currenttest = (Message)combomodel.getElementAt(i);

                        if( currenttest.getId() == id && currenttest.getIdType() == idType ){
                                return currenttest;
                        }
                }
                throw new MessageNotFoundException(this,"Message could no longer be found in the database");

        }
        
        /**
         * Fails when the combo model is empty, which LoadMessages reports as a file with no
         * messages.
         */
        private Message getFirstMessage() throws MessageNotFoundException{

                ListModel combomodel = idCombo.getModel();

                if( combomodel.getSize() >= 1){
		        return (Message)combomodel.getElementAt(0);
                }else{
                        throw new MessageNotFoundException(this,"No messages could be found in the database");
                }
        }

	/**
	 * The combo is emptied first so that a list from an earlier file cannot be matched by the id
	 * look-up; mess is dereferenced and so must not be null.
	 */
	public void setMessage(Message mess) {

                idCombo.setModel(new DefaultComboBoxModel());
                
		if (mess.isDataIsExternal()) {
			LoadMessages(mess);
		} else { // no CANdb file
			setMessageWithoutLoading(mess);
		}
	}

	/**
	 * Pushes the current message into the table and editors, then sets enabled states by mode; a
	 * PropertyVetoException from the editor setters is shown in a non-blocking dialog and skips
	 * the remaining steps of the try block.
	 */
	private void refreshUI() {
		try {
			messageTablePanel1.setMessage(message);

			nameEditor.setText(message.getMessageName());
			idEditor.setIntValue(message.getId());
			idEditor.convertToHex();
			lengthEditor.setIntValue(message.getLength());
			idTypeEditor.setSelectedIndex(message.getIdType());
			String dbFilePath = message.getDbFilePath();
			CANdbFileFormTextField.setText(dbFilePath);

			// File mode allows only the file path, Browse and message selection; the table, signal
			// editor and property editors are greyed.
			if (message.isDataIsExternal()) {
				// activate controls
				idCombo.setEnabled(true);
				CANdbFileButton.setEnabled(true);
				CANdbFileFormTextField.setEnabled(true);

				signalsSourceButtonGroup.setSelected(
						dataFileSignalsRadioButton.getModel(), true);

				// grey out controls that shouldn't be accessiable
				messageTablePanel1.setEnabled(false);
				signalEditorPanel1.setEnabled(false);
				nameEditor.setEnabled(false);
				idEditor.setEnabled(false);
				lengthEditor.setEnabled(false);
				idTypeEditor.setEnabled(false);

			} else {

				// disable controls that aren't used
				CANdbFileButton.setEnabled(false);
				CANdbFileFormTextField.setEnabled(false);
				idCombo.setEnabled(false);

				messageTablePanel1.setEnabled(true);
				signalsSourceButtonGroup.setSelected(
						handSignalsRadioButton.getModel(), true);
				// In hand mode the combo holds only the current message, so it still shows which
				// message is being edited.
				setComboBoxToCurrentMessage();
				nameEditor.setEnabled(true);
				idEditor.setEnabled(true);
				lengthEditor.setEnabled(true);
				idTypeEditor.setEnabled(true);
			}

			revalidate();
			repaint();
		} catch (PropertyVetoException pve) {
			nonBlockMessageDialog(MessageCompositionPanel.this, pve.toString());
		}
	}

	private void setComboBoxToCurrentMessage() {

		idCombo.setModel(new DefaultComboBoxModel(new Object[] { getMessage() }));

	}

	// Method in SignalSelectionListener
	public void signalSelected(SignalSelectionEvent evt) {

		// The signal chosen in the table is loaded into the signal editor panel.
		signalEditorPanel1.setSignal(evt.getNewSignal());
	}

	/**
	 * Locks the table and the mode buttons and enables the signal editor, so a signal is edited in
	 * one place at a time; the parent stays disabled until stopEditing runs.
	 */
	public void startEditing() {
		// make sure that we don't mess around editing signals if there are none
		if (!(message.isDataIsExternal()) && (message.getSize() > 0)) {
			// make sure we can't change modes or have dual-editing of signal
			// (both table or editor) at the same time
			messageTablePanel1.setTableandModeEnabled(false);
                        messageTablePanel1.setEnabled(false);
                        if( parent != null) parent.setEnabled(false);
                        signalEditorPanel1.setEnabled(true);
		}
	}

	/**
	 * Undoes startEditing: the table's enabled state follows the mode, the parent is enabled again
	 * and the signal editor is disabled.
	 */
	public void stopEditing() {
		// re-enable editing of the table
		messageTablePanel1.setTableandModeEnabled(true);
		// re-enable editing if the signals are hand-specified
		if (message.isDataIsExternal()) {
			messageTablePanel1.setEnabled(false);
		} else { // is hand-specified
			messageTablePanel1.setEnabled(true);
		}
                
                if( parent != null){ 
                        parent.setEnabled(true);
                }

		// and disable the editor
		signalEditorPanel1.setEnabled(false);
	}

	// /////////////////////////////////////////////////////////////////////
	// Main Method for testing
	// /////////////////////////////////////////////////////////////////////

	public static void main(String[] args) {
		// Shows a packing-mode panel with a blank message in a bare frame, without a parent mask.
		javax.swing.JFrame tester = new javax.swing.JFrame();
		tester.getContentPane().add(new MessageCompositionPanel());
		tester.pack();
		tester.show();
	}
        

        /**
         * Start folder for the file chooser when the message has no existing CANdb file; the full
         * constructor replaces it.
         */
        private String  MATLAB_pwd  = "";
        private SignalEditorPanel signalEditorPanel1;
        private MessageTablePanel messageTablePanel1;
        /**
         * Created by the field initialiser before the constructor body runs, so the filter can be
         * added to it there; the same chooser is reused for every Browse.
         */
        private JFileChooser chooser = new JFileChooser();
        /**
         * Set by the property editors and cleared when a combo message is selected; checked before
         * switching to file mode.
         */
        private boolean modifiedMessageProperties = false;
        /**
         * Null unless the full constructor set it; startEditing and stopEditing check it before
         * use.
         */
        private         FrameBuilderMask parent = null;
        
        

}
