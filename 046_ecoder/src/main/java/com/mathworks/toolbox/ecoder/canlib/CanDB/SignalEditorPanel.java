/*
 * Edits one Signal of the Message held by a MessageCompositionPanel. setSignal installs the
 * signal, and updateDisplay copies its fields into ten editors, translating the start bit through
 * Signal.translateBit and the message length when the byte layout is big endian. Editor actions
 * and combo changes only set the modified flag, and nothing reaches the signal until OK runs
 * recordDisplay to write every editor back, disables the panel's controls and calls the parent's
 * stopEditing. Cancel instead reloads the editors from the signal and ends editing the same way.
 * The panel starts disabled, so a caller must enable it with setEnabled(true) before the user can
 * edit.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.DoubleTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.FormTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerTextField;

import java.awt.Component;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * JPanel for editing CanDB Signals.
 */
public class SignalEditorPanel extends javax.swing.JPanel
{
   /**
    * Constructor - creates a new SignalEditorPanel
    */
   public SignalEditorPanel(MessageCompositionPanel parentMsgPanel)
   {
      // Widgets must exist before the enable calls below touch them. The parent must be non-null,
      // because updateDisplay, recordDisplay and both buttons call into it.
      initComponents();
      this.parent = parentMsgPanel;

      // With no signal installed yet, the editors and the OK/Cancel buttons stay off until a
      // caller invokes setEnabled(true).
      this.enableComponents(false);
      this.enableActionButtons(false);
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()
   {
      // Builds a GridBagLayout form in the centre and a button column on the east edge, and routes
      // each editor's event to a handler that marks the signal modified.
      jPanel2 = new javax.swing.JPanel();
      signalNameLabel = new javax.swing.JLabel();
      startBitLabel = new javax.swing.JLabel();
      signalLengthLabel = new javax.swing.JLabel();
      signalTypeLabel = new javax.swing.JLabel();
      modeValueLabel = new javax.swing.JLabel();
      dataTypeLabel = new javax.swing.JLabel();
      byteLayoutLabel = new javax.swing.JLabel();
      factorLabel = new javax.swing.JLabel();
      offsetLabel = new javax.swing.JLabel();
      unitLabel = new javax.swing.JLabel();
      // Item order matters: the combo index is used directly as the signal's data type code in
      // both directions, so index 0 means signed and 1 means unsigned.
      dataTypeEditor = new JComboBox(new String[] {"Signed integer", "Unsigned integer"});
      // The index is the signal's byte layout code, and index 1 also switches on start-bit
      // translation in updateDisplay and recordDisplay.
      byteLayoutEditor = new JComboBox(new String[] {"Little Endian (Intel)", "Big Endian (Motorola)"});
      // Index 0, 1 and 2 are stored as the signal type code for standard, multiplexor and
      // multiplexed signals.
      signalTypeEditor =  new JComboBox(new String[] {"Standard", "Multiplexor", "Multiplexed"});
      startBitEditor = new IntegerTextField();
      signalLengthEditor = new IntegerTextField();
      modeValueEditor = new IntegerTextField();
      offsetEditor = new DoubleTextField();
      factorEditor = new DoubleTextField();
      unitEditor = new FormTextField();
      signalNameField = new FormTextField();
      jPanel1 = new javax.swing.JPanel();
      okButton = new javax.swing.JButton();
      cancelButton = new javax.swing.JButton();
      jPanel3 = new javax.swing.JPanel();

      setLayout(new java.awt.BorderLayout());

      // Column 0 holds the labels for name, start bit, length, multiplex type and multiplex value
      // in rows 0 to 4, and column 1 holds their editors. Columns 2 and 3 hold the data type, byte
      // order, factor, offset and units labels and editors.
      jPanel2.setLayout(new java.awt.GridBagLayout());

      // This listens on the inner jPanel2 itself, and its events are separate from the "signal"
      // events this panel fires through propertyChangeSupport.
      jPanel2.addPropertyChangeListener(new java.beans.PropertyChangeListener()
      {
         public void propertyChange(java.beans.PropertyChangeEvent evt)
         {
            SignalHasChanged(evt);
         }
      }
      );

      signalNameLabel.setText("Name:");
      // No gridx or gridy is set, so the constraints stay RELATIVE, which for the first component
      // added lands in cell (0,0).
      java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
      gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints1.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(signalNameLabel, gridBagConstraints1);

      startBitLabel.setText("Start bit:");
      java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 1;
      gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints5.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(startBitLabel, gridBagConstraints5);

      signalLengthLabel.setText("Length (bits):");
      java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.gridy = 2;
      gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints6.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(signalLengthLabel, gridBagConstraints6);

      signalTypeLabel.setText("Multiplex Type:");
      java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridy = 3;
      gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints7.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(signalTypeLabel, gridBagConstraints7);

      modeValueLabel.setText("Multiplex Value:");
      java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridy = 4;
      gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints8.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(modeValueLabel, gridBagConstraints8);

      dataTypeLabel.setText("Data type:");
      java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
      gridBagConstraints9.gridx = 2;
      gridBagConstraints9.gridy = 0;
      gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints9.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(dataTypeLabel, gridBagConstraints9);

      byteLayoutLabel.setText("Byte order:");
      java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
      gridBagConstraints10.gridx = 2;
      gridBagConstraints10.gridy = 1;
      gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints10.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(byteLayoutLabel, gridBagConstraints10);

      factorLabel.setText("Factor:");
      java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
      gridBagConstraints11.gridx = 2;
      gridBagConstraints11.gridy = 2;
      gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints11.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(factorLabel, gridBagConstraints11);

      offsetLabel.setText("Offset:");
      java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
      gridBagConstraints12.gridx = 2;
      gridBagConstraints12.gridy = 3;
      gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints12.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(offsetLabel, gridBagConstraints12);

      unitLabel.setText("Units:");
      java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
      gridBagConstraints13.gridx = 2;
      gridBagConstraints13.gridy = 4;
      gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints13.insets = new java.awt.Insets(2, 0, 2, 0);
      jPanel2.add(unitLabel, gridBagConstraints13);

      // JComboBox fires item events for both the deselected and the selected item. It also fires
      // them when updateDisplay calls setSelectedIndex with a different index, so installing a
      // signal can already set the modified flag.
      dataTypeEditor.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(java.awt.event.ItemEvent evt)
         {
            dataTypeEditorItemStateChanged(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
      gridBagConstraints23.gridx = 3;
      gridBagConstraints23.gridy = 0;
      gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
      // Because of weightx 1.0 here and on the name field, columns 1 and 3 share all extra width,
      // while the label columns keep their preferred width.
      gridBagConstraints23.weightx = 1.0;
      gridBagConstraints23.insets = new java.awt.Insets(5, 12, 5, 12);
      jPanel2.add(dataTypeEditor, gridBagConstraints23);

      byteLayoutEditor.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(java.awt.event.ItemEvent evt)
         {
            byteLayoutEditorItemStateChanged(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
      gridBagConstraints24.gridx = 3;
      gridBagConstraints24.gridy = 1;
      gridBagConstraints24.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints24.insets = new java.awt.Insets(5, 12, 5, 12);
      jPanel2.add(byteLayoutEditor, gridBagConstraints24);

      signalTypeEditor.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(java.awt.event.ItemEvent evt)
         {
            signalTypeEditorItemStateChanged(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
      gridBagConstraints20.gridx = 1;
      gridBagConstraints20.gridy = 3;
      gridBagConstraints20.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints20.insets = new java.awt.Insets(6, 15, 6, 15);
      jPanel2.add(signalTypeEditor, gridBagConstraints20);

      // Text editors only flag the signal as modified when they fire an action. recordDisplay
      // reads the typed values later.
      startBitEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            startBitEditorActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
      gridBagConstraints17.gridx = 1;
      gridBagConstraints17.gridy = 1;
      gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints17.insets = new java.awt.Insets(0, 15, 0, 15);
      jPanel2.add(startBitEditor, gridBagConstraints17);

      signalLengthEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            signalLengthEditorActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
      gridBagConstraints18.gridx = 1;
      gridBagConstraints18.gridy = 2;
      gridBagConstraints18.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints18.insets = new java.awt.Insets(0, 15, 0, 15);
      jPanel2.add(signalLengthEditor, gridBagConstraints18);

      modeValueEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            modeValueEditorActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
      gridBagConstraints21.gridx = 1;
      gridBagConstraints21.gridy = 4;
      gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints21.insets = new java.awt.Insets(0, 15, 0, 15);
      jPanel2.add(modeValueEditor, gridBagConstraints21);

      offsetEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            offsetEditorActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
      gridBagConstraints25.gridx = 3;
      gridBagConstraints25.gridy = 3;
      gridBagConstraints25.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints25.insets = new java.awt.Insets(0, 10, 0, 10);
      jPanel2.add(offsetEditor, gridBagConstraints25);

      factorEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            factorEditorActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
      gridBagConstraints26.gridx = 3;
      gridBagConstraints26.gridy = 2;
      gridBagConstraints26.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints26.insets = new java.awt.Insets(0, 10, 0, 10);
      jPanel2.add(factorEditor, gridBagConstraints26);

      unitEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            unitEditorActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints27 = new java.awt.GridBagConstraints();
      gridBagConstraints27.gridx = 3;
      gridBagConstraints27.gridy = 4;
      gridBagConstraints27.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints27.insets = new java.awt.Insets(0, 10, 0, 10);
      jPanel2.add(unitEditor, gridBagConstraints27);

      signalNameField.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            signalNameFieldActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints30 = new java.awt.GridBagConstraints();
      gridBagConstraints30.gridx = 1;
      gridBagConstraints30.gridy = 0;
      gridBagConstraints30.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints30.weightx = 1.0;
      gridBagConstraints30.insets = new java.awt.Insets(0, 15, 0, 15);
      jPanel2.add(signalNameField, gridBagConstraints30);

      // The form fills the centre, so it takes all space the east button column does not need.
      add(jPanel2, java.awt.BorderLayout.CENTER);

      jPanel1.setLayout(new java.awt.GridBagLayout());

      okButton.setText("OK");
      okButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            okButtonActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 1;
      gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.anchor = java.awt.GridBagConstraints.SOUTH;
      gridBagConstraints2.insets = new java.awt.Insets(3, 1, 3, 1);
      jPanel1.add(okButton, gridBagConstraints2);

      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            cancelButtonActionPerformed(evt);
         }
      }
      );

      java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.anchor = java.awt.GridBagConstraints.SOUTH;
      gridBagConstraints3.insets = new java.awt.Insets(3, 1, 3, 1);
      jPanel1.add(cancelButton, gridBagConstraints3);

      java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
      // The empty jPanel3 with weighty 1.0 absorbs all extra height in the button column, so the
      // OK and Cancel rows keep their preferred height.
      gridBagConstraints4.weighty = 1.0;
      jPanel1.add(jPanel3, gridBagConstraints4);

      add(jPanel1, java.awt.BorderLayout.EAST);
   }

   /**
    * Every editor handler from here down to signalTypeEditorItemStateChanged does the same thing:
    * it sets the modified flag without touching the signal.
    */
   private void unitEditorActionPerformed(java.awt.event.ActionEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void factorEditorActionPerformed(java.awt.event.ActionEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void offsetEditorActionPerformed(java.awt.event.ActionEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void modeValueEditorActionPerformed(java.awt.event.ActionEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void signalLengthEditorActionPerformed(java.awt.event.ActionEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void signalNameFieldActionPerformed(java.awt.event.ActionEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void startBitEditorActionPerformed(java.awt.event.ActionEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void byteLayoutEditorItemStateChanged(java.awt.event.ItemEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void dataTypeEditorItemStateChanged(java.awt.event.ItemEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void signalTypeEditorItemStateChanged(java.awt.event.ItemEvent evt)
   {
      this.setModifiedSignalProperties(true);
   }

   private void signalLengthTextFieldActionPerformed(java.awt.event.ActionEvent evt)
   {

   }

   private void signal1PropertyChange(java.beans.PropertyChangeEvent evt)
   {

   }

   /** Callback for the okButton. */
   private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
   {
      // The flag is forced true even if no editor fired, so getModifiedSignalProperties returns
      // true after every OK.
      this.setModifiedSignalProperties(true);
      // Copies every editor into the installed signal before editing ends, so a signal must be
      // installed at this point.
      recordDisplay();
      // This calls the class's own setEnabled override, which disables only the ten editors and
      // the two buttons.
      this.setEnabled(false);
      // Editing is ended even if recordDisplay hit a veto and wrote only part of the fields.
      parent.stopEditing();
   }

   /** Callback for the cancelButton. */
   private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
   {
      // Discards the edits by reloading every editor from the signal, which only OK writes to. The
      // modified flag is not cleared and may even be set by the combo item events this reload
      // triggers.
      this.updateDisplay();
      this.setEnabled(false);
      parent.stopEditing();
   }

   private void unitTextFieldActionPerformed(java.awt.event.ActionEvent evt)
   {

   }

   private void offsetTextFieldActionPerformed(java.awt.event.ActionEvent evt)
   {

   }

   private void factorTextFieldActionPerformed(java.awt.event.ActionEvent evt)
   {

   }

   private void modeValueTextFieldActionPerformed(java.awt.event.ActionEvent evt)
   {

   }

   private void jTextField2ActionPerformed(java.awt.event.ActionEvent evt)
   {

   }

   private void jTextField1ActionPerformed(java.awt.event.ActionEvent evt)
   {

   }

   private void SignalHasChanged(java.beans.PropertyChangeEvent evt)
   {
   }

   /**
    * A signal has been installed. Update the display consequently.
    */
   private void updateDisplay()
   {
      // With no signal, the editors are only disabled and keep whatever values they showed before.
      if (this.signal != null)
      {
         try
         {
            // Update the main ones
            this.signalNameField.setText(this.signal.getName());

            // The parent must supply a message here, because its length is the second argument of
            // translateBit for big-endian signals.
            Message msg = this.parent.getMessage();
            int signalStartBit = this.signal.getStartBit();
            // byte layout 1 is big endian
            if (this.signal.getByteLayout() == 1)
               signalStartBit = Signal.translateBit(signalStartBit, msg.getLength());
            // The shown start bit is the translated value for big-endian signals and the stored
            // value otherwise.
            this.startBitEditor.setIntValue(signalStartBit);
            this.signalLengthEditor.setIntValue(this.signal.getLength());
            // These three combos take the signal's integer codes as indexes, so a code outside the
            // item range makes setSelectedIndex throw IllegalArgumentException.
            this.signalTypeEditor.setSelectedIndex(this.signal.getSignalType());
            this.modeValueEditor.setIntValue(this.signal.getModeValue());
            this.dataTypeEditor.setSelectedIndex(this.signal.getDataType());
            this.byteLayoutEditor.setSelectedIndex(this.signal.getByteLayout());

            this.factorEditor.setDoubleValue(this.signal.getFactor());
            this.offsetEditor.setDoubleValue(this.signal.getOffset());
            this.unitEditor.setText(this.signal.getPhysicalUnit());
            // Focus moves to the panel once all editors hold the new signal's values.
            requestFocus();
         }
         catch (PropertyVetoException e)
         {
            // A veto stops the copy midway: editors already set show the new signal, later ones
            // keep their old values, and all editors are disabled.
            System.err.println("Got " + e + " while trying trying to install signal bean ");
            enableComponents(false);
         }
      }
      else
      {
         enableComponents(false);
      }
   }

   /**
    * Update the current profile signal with the current displayed data
    */
   private void recordDisplay()
   {
      // Writes the fields in the same order updateDisplay reads them. Both a signal and a parent
      // message must be present.
      try
      {
         this.signal.setName(this.signalNameField.getText());
         Message msg = this.parent.getMessage();
         // The start bit is translated according to the byte order chosen in the combo, not the
         // signal's stored order. If the user changes byte order and start bit together, the bit
         // is stored in the new layout's numbering.
         int signalStartBit = this.startBitEditor.getIntValue();
         // byte layout 1 is big endian
         if (this.byteLayoutEditor.getSelectedIndex() == 1)
            signalStartBit = Signal.translateBit(signalStartBit, msg.getLength());
         this.signal.setStartBit(signalStartBit);
         this.signal.setLength(this.signalLengthEditor.getIntValue());
         this.signal.setSignalType(this.signalTypeEditor.getSelectedIndex());
         this.signal.setModeValue(this.modeValueEditor.getIntValue());
         this.signal.setDataType(this.dataTypeEditor.getSelectedIndex());
         // This runs after the start bit is stored, but the translation above already used the
         // combo selection, so the order does not change the result.
         this.signal.setByteLayout(this.byteLayoutEditor.getSelectedIndex());
         this.signal.setFactor(this.factorEditor.getDoubleValue());
         this.signal.setOffset(this.offsetEditor.getDoubleValue());
         this.signal.setPhysicalUnit(this.unitEditor.getText());
      }
      catch (PropertyVetoException e)
      {
         // On a veto, setters that already ran keep their new values and the rest are not written,
         // and the caller still ends editing afterwards.
         System.err.println("Got " + e + " while trying trying to install signal bean ");
      }
   }

   /** Enable/disable all GUI components. */
   private void enableComponents(boolean enable)
   {
      // OK and Cancel are not here; they are handled by enableActionButtons
      Component comps[] = {
      this.signalNameField,
      this.startBitEditor,
      this.signalLengthEditor,
      this.signalTypeEditor,
      this.modeValueEditor,
      this.dataTypeEditor,
      this.byteLayoutEditor,
      this.factorEditor,
      this.offsetEditor,
      this.unitEditor,};
      // These ten editors are every input field, and the buttons are left to enableActionButtons.
      enableComponents(comps, enable);
   }

   /** Enable/disable all GUI components. */
   private void enableComponents(Component[] comps, boolean enable)
   {
      int i;
      // Each entry must be non-null, which holds for the ten editors once initComponents has run.
      for (i = 0; i < comps.length; i++)
      {
         comps[i].setEnabled(enable);
      }
      return;
   }

   /**
    * Getter for modified signal properties
    */
   public boolean getModifiedSignalProperties()
   {
      // Inside this class the flag is only ever set to true, so callers clear it through the
      // setter.
      return modifiedSignalProperties;
   }

   /**
    * Setter for modified signal properties
    */
   public void setModifiedSignalProperties(boolean p_bool)
   {
      this.modifiedSignalProperties = p_bool;
   }

   /**
    *  Add a PropertyChangeListener to the listener list.
    *  The listener is registered for all properties.
    *  @param l The listener to add.
    */
   public void addPropertyChangeListener(java.beans.PropertyChangeListener l)
   {
      // Overrides JComponent's registration, so listeners get only events fired through this
      // panel's propertyChangeSupport, which in this class means the "signal" property.
      propertyChangeSupport.addPropertyChangeListener(l);
   }

   /**
    *  Remove a PropertyChangeListener from the listener list.
    *  @param l The listener to remove.
    */
   public void removePropertyChangeListener(java.beans.PropertyChangeListener l)
   {
      propertyChangeSupport.removePropertyChangeListener(l);
   }

   /**
    * Retrieve the Signal of this JPanel.
    */
   public Signal getSignal()
   {
      return signal;
   }

   /**
    * Change the Signal of this JPanel.
    */
   public void setSignal(Signal signal)
   {
      // This is an identity check: passing the signal already installed returns at once with no
      // refresh and no event. Passing null installs nothing, and updateDisplay disables the
      // editors.
      if (signal == this.signal)
      {
         return;
      }
      Signal oldSignal = this.signal;
      this.signal = signal;

      // Update the display when the signal is set
      this.updateDisplay();

      // The event is fired after the refresh, so listeners already see the editors showing the new
      // signal.
      propertyChangeSupport.firePropertyChange("signal", oldSignal, signal);
   }

   private void formatWarning(String warning)
   {
      // The dialog is modal and blocks the caller until the user closes it.
      JOptionPane.showMessageDialog(this, warning);
   }

   /**
    * Replaces JComponent.setEnabled without calling it, so only the ten editors and two buttons
    * change and the panel's own enabled property stays as it was.
    */
   public void setEnabled(boolean enable)
   {
      enableComponents(enable);
      enableActionButtons(enable);
   }

   private void enableActionButtons(boolean enable)
   {
      // OK and Cancel are always switched together, so they are never in different states.
      this.okButton.setEnabled(enable);
      this.cancelButton.setEnabled(enable);
   }

   // Variables declaration - do not modify
   private javax.swing.JLabel startBitLabel;
   private javax.swing.JLabel byteLayoutLabel;
   private javax.swing.JLabel signalTypeLabel;
   private javax.swing.JLabel dataTypeLabel;
   private javax.swing.JLabel factorLabel;
   private javax.swing.JLabel unitLabel;
   private javax.swing.JLabel modeValueLabel;
   private javax.swing.JLabel offsetLabel;
   private DoubleTextField factorEditor;
   private IntegerTextField modeValueEditor;
   private javax.swing.JLabel signalNameLabel;
   private javax.swing.JLabel signalLengthLabel;
   private javax.swing.JButton okButton;
   private javax.swing.JButton cancelButton;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private IntegerTextField startBitEditor;
   private IntegerTextField signalLengthEditor;
   private FormTextField unitEditor;
   private DoubleTextField offsetEditor;
   // End of variables declaration


   private javax.swing.JComboBox dataTypeEditor;
   private javax.swing.JComboBox byteLayoutEditor;
   private FormTextField signalNameField;
   private javax.swing.JComboBox signalTypeEditor;

   /**
    * Holds this panel's own listeners for the "signal" property, apart from the change support
    * JComponent keeps.
    */
   private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
   /**
    * The signal under edit, null until setSignal installs one. recordDisplay writes into this
    * object directly.
    */
   private Signal signal;

   /**
    * Set true by any edit and by OK, and read by callers through getModifiedSignalProperties.
    */
   private boolean modifiedSignalProperties = false;
   /**
    * Owning message panel. It supplies the message whose length drives start-bit translation and
    * is told through stopEditing when OK or Cancel ends the edit.
    */
   private MessageCompositionPanel parent = null;
}
