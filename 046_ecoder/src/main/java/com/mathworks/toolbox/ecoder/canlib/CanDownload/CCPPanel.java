/*
 * Builds a Swing form for choosing how to connect to a target, either over CAN or over a serial
 * port, and for entering CCP identifiers and CAN bit timing values. The constructor lays out all
 * widgets through initComponents, then fills the combo boxes and loads default values through the
 * same typed setters that callers use later. Whenever the bit rate, the number of quanta or the
 * sample point changes, verifyBitTimingParameters builds a BitTiming from all five bit timing
 * inputs and shows the prescaler and segment values it derives, or an error dialog if they are
 * rejected. The connection type combo box shows either the serial settings panel or the CAN tabs,
 * never both.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.DoubleTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerOrHexTextField;
import com.mathworks.toolbox.ecoder.canlib.PropertyEditors.IntegerTextField;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTiming;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTimingException;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The panel keeps no state of its own beyond its widgets and the icon, so every getter reads
 * straight from a widget and every setter writes straight into one.
 */
public class CCPPanel extends JPanel
{
    /**
     * Passed to the error dialog that verifyBitTimingParameters opens when the bit timing inputs
     * are rejected; it is read nowhere else.
     */
    Image icon_image;
    
    /**
     * initComponents must run first, because every statement after it uses widgets that it creates
     * and that are null until then.
     */
    public CCPPanel(Image image)
    {
        initComponents();
        // Assigned before any setter below can trigger verifyBitTimingParameters, so an error
        // dialog raised during construction already carries the icon.
        icon_image = image;
        
        // And initialise the controls
        networkType.addItem("CAN");
        networkType.addItem("Serial");
        
        // Only these four port names can be selected, because the combo box is not editable and
        // setSerialCommPort ignores any name not in its list.
        serialCommPortCombo.addItem("COM1");
        serialCommPortCombo.addItem("COM2");
        serialCommPortCombo.addItem("COM3");
        serialCommPortCombo.addItem("COM4");
        
        // Each entry is the display name returned for a channel ID, so getCanHardware returns that
        // name and setCanHardware only succeeds when given one of these exact strings.
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.VIRTUAL_1));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.VIRTUAL_2));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANAC2PCI_1));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANAC2PCI_2));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANAC2_1));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANAC2_2));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANCARDX_1));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANCARDX_2));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANPARI));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANCARDXL_1));
        canHardware.addItem(VectorChannel.getChannelNameFromID(VectorCAN.CANCARDXL_2));
                
		// Without this call the first added entry would stay selected; the chosen default is the
		// first PCI channel in the list.
		canHardware.setSelectedItem(VectorChannel.getChannelNameFromID(VectorCAN.CANAC2PCI_1));

        try
        {
            // Bit rate and quanta are set directly on the fields, which runs no check; the check
            // runs once, inside setSamplePoint, after both of these already hold their defaults.
            bitRate.setIntValue(500000);
            numQuanta.setIntValue(16);
            // Goes through the setter rather than the field so that verifyBitTimingParameters
            // fills the derived parameter display; with the defaults it builds a BitTiming from
            // 500000, 16, 0.81, the synchronisation jump width text "1" set in initComponents and
            // sample mode index 0.
            setSamplePoint(0.81);
            croId.setIntValue(1786);
            dtoId.setIntValue(1787);
            stationId.setIntValue(1);
        }
        catch (PropertyVetoException e)
        {
            // A rejected default is only printed to standard output; construction continues and
            // the field keeps whatever it held before.
            System.out.println(e.getMessage());
        }

        // Convert integer values to hex
        croId.convertToHex();
        dtoId.convertToHex();
        stationId.convertToHex();
    }

    // verify bit timing parameters
    private void verifyBitTimingParameters()
	{
		// The five inputs are read fresh from the widgets on every call, so the result always
		// matches what is on screen at that moment, including values that changed without a check
		// running.
		try
        {
			BitTiming bit_timing = new BitTiming
			(
				getBitRate(),
				getNumQuanta(),
				getSamplePoint(),
				getSjw(),
				getSam()
			);

			// Update display
            StringBuffer timingVar = new StringBuffer();
			// Builds a comma separated triple in the order given by the label "Prescaler, Tseg1,
			// Tseg2"; for example a prescaler of 1 with segments 12 and 3 would display as "1, 12,
			// 3".
			timingVar.append(bit_timing.getPresc());
			timingVar.append(", ");
			timingVar.append(bit_timing.getTseg1());
			timingVar.append(", ");
			timingVar.append(bit_timing.getTseg2());
			derivedParams.setText(timingVar.toString());
		}
		catch (BitTimingException e)
		{
			// The read-only display is overwritten so that no stale triple from an earlier valid
			// combination stays visible next to invalid inputs.
			derivedParams.setText("Incorrect bit timing parameters.");

			// The exception message becomes the dialog text, so the user sees the reason BitTiming
			// gave for rejecting the combination.
			StandaloneMPC555Control.displayErrorMessage("Incorrect CAN bit timing parameters",e.getMessage(),icon_image,true);
		}
    }

    // Setter and getter methods for the GUI components
    protected int getCCP_CRO_Id() { return croId.getIntValue(); }
    /**
     * Unlike the bit timing setters, the three CCP ID setters run no verification, because these
     * values take no part in the bit timing calculation.
     */
    protected void setCCP_CRO_Id(int value)
    {
        // A vetoed value is printed to standard output and not passed on, so the caller cannot
        // tell that the field kept its old content.
        try{ croId.setIntValue(value); } catch(PropertyVetoException e){ System.out.println(e.getMessage()); }

        // Runs even when the value was vetoed, so the field is switched to hexadecimal display
        // whether or not its content changed.
        croId.convertToHex();
    }

    protected int getCCP_DTO_Id() { return dtoId.getIntValue(); }
    protected void setCCP_DTO_Id(int value)
    {
        try{ dtoId.setIntValue(value); } catch(PropertyVetoException e){ System.out.println(e.getMessage()); }

        dtoId.convertToHex();
    }

    protected int getCCP_Station_Id() { return stationId.getIntValue(); }
    protected void setCCP_Station_Id(int value)
    {
        try{ stationId.setIntValue(value); } catch(PropertyVetoException e){ System.out.println(e.getMessage()); }

        stationId.convertToHex();
    }

    /**
     * Returns null when nothing is selected; otherwise one of the channel display names added in
     * the constructor.
     */
    protected String getCanHardware() { return (String)canHardware.getSelectedItem(); }
    /**
     * A name that is not in the list leaves the selection unchanged, because the combo box is not
     * editable.
     */
    protected void setCanHardware(String value) { canHardware.setSelectedItem(value); }

	protected int getBitRate() { return bitRate.getIntValue(); }
	protected int getNumQuanta() { return numQuanta.getIntValue(); }
	protected double getSamplePoint() { return samplePoint.getDoubleValue(); }
	protected int getSjw() { return sjw.getIntValue(); }
	/**
	 * The index stands for the sample mode: 0 for "1 sample per bit", 1 for "3 samples per bit",
	 * and -1 if nothing is selected.
	 */
	protected int getSam() { return samCombo.getSelectedIndex(); }

	/**
	 * Only -1, 0 and 1 are accepted; any other index makes setSelectedIndex throw
	 * IllegalArgumentException.
	 */
	protected void setSam(int index) { samCombo.setSelectedIndex(index); }

    /**
     * Verification runs only when the new value is accepted; a veto skips it, because the
     * exception leaves the try block before the call.
     */
    protected void setBitRate(int value)
    {
        try
        {
            bitRate.setIntValue(value);
            verifyBitTimingParameters();
        }
        catch (PropertyVetoException e){ System.out.println(e.getMessage()); }
    }

    /**
     * Same pattern as setBitRate: store the value, then refresh the derived display or show the
     * error dialog.
     */
    protected void setNumQuanta(int value)
    {
        try
        {
            numQuanta.setIntValue(value);
            verifyBitTimingParameters();
        }
        catch (PropertyVetoException e){ System.out.println(e.getMessage()); }
    }

    /**
     * Same pattern as setBitRate, using the floating point field that holds the desired sample
     * point as a fraction, for example 0.81.
     */
    protected void setSamplePoint(double value)
    {
        try
        {
            samplePoint.setDoubleValue(value);
            verifyBitTimingParameters();
        }
        catch (PropertyVetoException e){ System.out.println(e.getMessage()); }
    }

    /**
     * Unlike the other bit timing setters, this one does not call verifyBitTimingParameters, so
     * the derived display is next refreshed only when bit rate, quanta or sample point change.
     */
    protected void setSjw(int value)
    {
        try{ sjw.setIntValue(value); } catch (PropertyVetoException e){ System.out.println(e.getMessage()); }
    }

    protected String getNetworkType() { return (String)networkType.getSelectedItem(); }
    /**
     * Choosing "CAN" or "Serial" fires networkTypeActionPerformed, which switches the visible
     * panel; any other string leaves both selection and panels unchanged.
     */
    protected void setNetworkType(String value) { networkType.setSelectedItem(value); }

    protected String getSerialCommPort() { return (String)serialCommPortCombo.getSelectedItem(); }
    /**
     * Accepts only the four port names added in the constructor; other names leave the selection
     * as it is.
     */
    protected void setSerialCommPort(String value) { serialCommPortCombo.setSelectedItem(value); }

    /**
     * Creates every widget before placing any of them, so the layout steps below can refer to any
     * field, and registers the listeners that forward events to the handler methods at the end of
     * the class.
     */
    private void initComponents()
    {
        hardwarePanel = new JPanel();
        serialOptions = new JPanel();
        serialCommPortLabel = new JLabel();
        serialCommPortCombo = new JComboBox();
        jPanel4 = new JPanel();
        jPanel1 = new JPanel();
        canOptions = new JTabbedPane();
        canOptionsGeneral = new JPanel();
        jLabel1 = new JLabel();
        canHardware = new JComboBox();
        jLabel2 = new JLabel();
        croId = new IntegerOrHexTextField();
        jLabel3 = new JLabel();
        dtoId = new IntegerOrHexTextField();
        jLabel4 = new JLabel();
        stationId = new IntegerOrHexTextField();
        jPanel3 = new JPanel();
        canOptionsBitRate = new JPanel();
        bitRate = new IntegerTextField();
        jLabel5 = new JLabel();
        jLabel10 = new JLabel();
        samCombo = new JComboBox();
        jLabel9 = new JLabel();
        sjw = new IntegerTextField();
        jLabel8 = new JLabel();
        samplePoint = new DoubleTextField();
        jLabel7 = new JLabel();
        numQuanta = new IntegerTextField();
        jPanel2 = new JPanel();
        jLabel11 = new JLabel();
        derivedParams = new JTextField();
        jLabel6 = new JLabel();
        networkType = new JComboBox();

        // The panel uses a two column grid: the connection type label and combo box on row 0, and
        // the hardware panel spanning both columns on row 1.
        setLayout(new GridBagLayout());

        hardwarePanel.setLayout(new GridBagLayout());

        serialOptions.setLayout(new GridBagLayout());

        // The serial settings and the CAN tabs are both added to hardwarePanel;
        // networkTypeActionPerformed decides which of them is visible.
        serialOptions.setBorder(new TitledBorder("Settings"));
        serialCommPortLabel.setText("Communications port :");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 3, 0, 5);
        serialOptions.add(serialCommPortLabel, gridBagConstraints1);

        // The handler this forwards to is empty, so picking a port has no immediate effect; the
        // choice is only read later through getSerialCommPort.
        serialCommPortCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                serialCommPortComboActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.weightx = 1.0;
        serialOptions.add(serialCommPortCombo, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.weighty = 1.0;
        // The empty panel below the port row takes all spare height through weighty, which keeps
        // the port label and combo box at the top of the settings box.
        serialOptions.add(jPanel4, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.weighty = 1.0;
        gridBagConstraints4.insets = new Insets(0, 3, 0, 3);
        // The serial settings sit in row 1 of hardwarePanel and grow in height with the panel.
        hardwarePanel.add(serialOptions, gridBagConstraints4);

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.weightx = 1.0;
        // An empty panel in row 2 that takes spare width and holds no widgets.
        hardwarePanel.add(jPanel1, gridBagConstraints5);

        canOptionsGeneral.setLayout(new GridBagLayout());

        jLabel1.setText("Hardware :");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();

        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.insets = new Insets(3, 3, 0, 5);
        gridBagConstraints6.anchor = GridBagConstraints.EAST;
        canOptionsGeneral.add(jLabel1, gridBagConstraints6);

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();

        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets(3, 0, 0, 0);
        gridBagConstraints7.weightx = 1.0;
        canOptionsGeneral.add(canHardware, gridBagConstraints7);

        jLabel2.setText("CAN message identifier (CRO) :");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();

        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.anchor = GridBagConstraints.EAST;
        gridBagConstraints8.insets = new Insets(3, 3, 0, 5);
        canOptionsGeneral.add(jLabel2, gridBagConstraints8);

        croId.setFont(new Font("Dialog", Font.PLAIN, 11));
        croId.setMargin(new Insets(0, 2, 0, 0));
        // The preferred width of 10 is tiny; the real width of each ID field comes from ipadx 124
        // below, giving about 134 pixels before any stretching.
        croId.setPreferredSize(new Dimension(10, 20));
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();

        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 1;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.ipadx = 124;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.insets = new Insets(3, 0, 0, 0);
        canOptionsGeneral.add(croId, gridBagConstraints9);

        jLabel3.setText("CAN message identifier (DTO) :");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();

        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.anchor = GridBagConstraints.EAST;
        gridBagConstraints10.insets = new Insets(3, 3, 0, 5);
        canOptionsGeneral.add(jLabel3, gridBagConstraints10);

        dtoId.setFont(new Font("Dialog", Font.PLAIN, 11));
        dtoId.setMargin(new Insets(0, 2, 0, 0));
        dtoId.setPreferredSize(new Dimension(10, 20));
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();

        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.ipadx = 124;
        gridBagConstraints11.anchor = GridBagConstraints.WEST;
        gridBagConstraints11.insets = new Insets(3, 0, 0, 0);
        canOptionsGeneral.add(dtoId, gridBagConstraints11);

        jLabel4.setText("CCP station address (16-bit integer) :");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();

        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 3;
        gridBagConstraints12.anchor = GridBagConstraints.EAST;
        gridBagConstraints12.insets = new Insets(3, 3, 0, 5);
        canOptionsGeneral.add(jLabel4, gridBagConstraints12);

        stationId.setFont(new Font("Dialog", Font.PLAIN, 11));
        stationId.setMargin(new Insets(0, 2, 0, 0));
        stationId.setPreferredSize(new Dimension(10, 20));
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();

        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 3;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.ipadx = 124;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        // Only this row gives the value column extra width, and since GridBagLayout takes each
        // column's weight from its rows, the ID fields above it in the same column also stretch.
        gridBagConstraints13.weightx = 1.0;
        gridBagConstraints13.insets = new Insets(3, 0, 0, 0);
        canOptionsGeneral.add(stationId, gridBagConstraints13);

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();

        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 4;
        gridBagConstraints14.gridwidth = 2;
        gridBagConstraints14.fill = GridBagConstraints.BOTH;
        gridBagConstraints14.weighty = 1.0;
        // The empty panel in row 4 spans both columns and takes all spare height, which keeps the
        // general settings packed at the top of the tab.
        canOptionsGeneral.add(jPanel3, gridBagConstraints14);

        canOptions.addTab("General settings", canOptionsGeneral);

        canOptionsBitRate.setLayout(new GridBagLayout());

        // Pressing Enter in a text field fires its action listener, so the bit rate, quanta and
        // sample point fields re-run the check when the user confirms a value with Enter.
        bitRate.setText("500000");
        bitRate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                bitRateActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();

        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        gridBagConstraints15.weightx = 1.0;
        gridBagConstraints15.insets = new Insets(3, 0, 0, 0);
        canOptionsBitRate.add(bitRate, gridBagConstraints15);

        jLabel5.setText("Bit rate :");
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();

        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.anchor = GridBagConstraints.EAST;
        gridBagConstraints16.insets = new Insets(3, 3, 0, 5);
        canOptionsBitRate.add(jLabel5, gridBagConstraints16);

        jLabel10.setText("Sample mode :");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();

        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 5;
        gridBagConstraints17.anchor = GridBagConstraints.EAST;
        gridBagConstraints17.insets = new Insets(3, 3, 0, 5);
        canOptionsBitRate.add(jLabel10, gridBagConstraints17);

        // The order of these two entries defines the meaning of the index that getSam returns and
        // setSam accepts.
        samCombo.setModel(new DefaultComboBoxModel(new String[]
        {
            "1 sample per bit", "3 samples per bit"
        }));
        samCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                samComboActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();

        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 5;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        gridBagConstraints18.insets = new Insets(3, 0, 0, 0);
        canOptionsBitRate.add(samCombo, gridBagConstraints18);

        jLabel9.setText("Synchronisation jump width :");
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();

        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 4;
        gridBagConstraints19.anchor = GridBagConstraints.EAST;
        gridBagConstraints19.insets = new Insets(3, 3, 0, 5);
        canOptionsBitRate.add(jLabel9, gridBagConstraints19);

        // This text is what verifyBitTimingParameters reads during construction, since the
        // constructor never calls setSjw; no listener is attached, so editing this field runs no
        // check.
        sjw.setText("1");
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();

        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 4;
        gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor = GridBagConstraints.WEST;
        gridBagConstraints20.insets = new Insets(3, 0, 0, 0);
        canOptionsBitRate.add(sjw, gridBagConstraints20);

        jLabel8.setText("Desired sample point :");
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();

        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 2;
        gridBagConstraints21.anchor = GridBagConstraints.EAST;
        gridBagConstraints21.insets = new Insets(3, 3, 0, 5);
        canOptionsBitRate.add(jLabel8, gridBagConstraints21);

        // The texts set here match the defaults the constructor assigns again through the typed
        // setters; setText fires no action event, so nothing is verified at this point.
        samplePoint.setText("0.81");
        samplePoint.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                samplePointActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();

        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 2;
        gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints22.anchor = GridBagConstraints.WEST;
        gridBagConstraints22.insets = new Insets(3, 0, 0, 0);
        canOptionsBitRate.add(samplePoint, gridBagConstraints22);

        jLabel7.setText("Number of quanta :");
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();

        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 1;
        gridBagConstraints23.anchor = GridBagConstraints.EAST;
        gridBagConstraints23.insets = new Insets(3, 3, 0, 5);
        canOptionsBitRate.add(jLabel7, gridBagConstraints23);

        numQuanta.setText("16");
        numQuanta.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                numQuantaActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();

        gridBagConstraints24.gridx = 1;
        gridBagConstraints24.gridy = 1;
        gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints24.anchor = GridBagConstraints.WEST;
        gridBagConstraints24.insets = new Insets(3, 0, 0, 0);
        canOptionsBitRate.add(numQuanta, gridBagConstraints24);

        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();

        gridBagConstraints25.gridx = 0;
        gridBagConstraints25.gridy = 6;
        gridBagConstraints25.gridwidth = 2;
        gridBagConstraints25.fill = GridBagConstraints.BOTH;
        gridBagConstraints25.weighty = 1.0;
        gridBagConstraints25.insets = new Insets(3, 0, 0, 0);
        canOptionsBitRate.add(jPanel2, gridBagConstraints25);

        jLabel11.setText("Prescaler, Tseg1, Tseg2 :");
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();

        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 3;
        gridBagConstraints26.anchor = GridBagConstraints.EAST;
        gridBagConstraints26.insets = new Insets(3, 3, 0, 5);
        canOptionsBitRate.add(jLabel11, gridBagConstraints26);

        // Read-only, because its content is derived and is rewritten by every run of
        // verifyBitTimingParameters.
        derivedParams.setEditable(false);
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();

        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 3;
        gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints27.anchor = GridBagConstraints.WEST;
        gridBagConstraints27.insets = new Insets(3, 0, 0, 0);
        canOptionsBitRate.add(derivedParams, gridBagConstraints27);

        canOptions.addTab("Bit timing settings", canOptionsBitRate);

        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();

        gridBagConstraints28.fill = GridBagConstraints.BOTH;
        gridBagConstraints28.weightx = 1.0;
        gridBagConstraints28.weighty = 1.0;
        gridBagConstraints28.insets = new Insets(0, 3, 0, 3);
        // The tabs are added with default constraints and fill the space of hardwarePanel in both
        // directions.
        hardwarePanel.add(canOptions, gridBagConstraints28);

        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();

        gridBagConstraints29.gridx = 0;
        gridBagConstraints29.gridy = 1;
        gridBagConstraints29.gridwidth = 2;
        gridBagConstraints29.fill = GridBagConstraints.BOTH;
        gridBagConstraints29.weightx = 1.0;
        gridBagConstraints29.weighty = 1.0;
        gridBagConstraints29.insets = new Insets(5, 3, 0, 3);
        // The hardware panel takes all spare width and height of the form, so the connection type
        // row stays at its natural height at the top.
        add(hardwarePanel, gridBagConstraints29);

        jLabel6.setText("Connection type :");
        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();

        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 0;
        // Extra vertical padding makes the label cell taller than the label text, while the
        // NORTHEAST anchor keeps the text at the top right of its cell.
        gridBagConstraints30.ipady = 10;
        gridBagConstraints30.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints30.insets = new Insets(5, 3, 0, 5);
        add(jLabel6, gridBagConstraints30);

        networkType.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                networkTypeActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();

        gridBagConstraints31.gridx = 1;
        gridBagConstraints31.gridy = 0;
        gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints31.weightx = 1.0;
        gridBagConstraints31.insets = new Insets(5, 0, 0, 3);
        add(networkType, gridBagConstraints31);

    }

    /**
     * The fields below are the widgets built by initComponents; the getters and setters above read
     * and write canOptions, the settings widgets and the two combo boxes, while the labels and
     * filler panels are used only for layout.
     */
    private JTabbedPane canOptions;
    private JLabel jLabel8;
    private DoubleTextField samplePoint;
    private JComboBox samCombo;
    private JLabel jLabel11;
    private JTextField derivedParams;
    private JPanel jPanel4;
    private IntegerTextField bitRate;
    private JLabel serialCommPortLabel;
    private JLabel jLabel4;
    private JPanel canOptionsGeneral;
    private JLabel jLabel3;
    private JComboBox canHardware;
    private JLabel jLabel1;
    private JPanel canOptionsBitRate;
    private IntegerTextField sjw;
    private JPanel jPanel3;
    private IntegerOrHexTextField croId;
    private IntegerOrHexTextField stationId;
    private IntegerOrHexTextField dtoId;
    private JLabel jLabel9;
    private JPanel hardwarePanel;
    private JComboBox serialCommPortCombo;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JComboBox networkType;
    private JPanel serialOptions;
    private IntegerTextField numQuanta;
    private JLabel jLabel5;
    private JPanel jPanel2;
    private JLabel jLabel10;
    private JLabel jLabel7;
    private JLabel jLabel2;

    /**
     * Runs when Enter is pressed in the sample point field and refreshes the derived parameters
     * from all current inputs.
     */
    private void samplePointActionPerformed(ActionEvent evt)
    {
		verifyBitTimingParameters();
    }

    private void numQuantaActionPerformed(ActionEvent evt)
    {
		verifyBitTimingParameters();
    }

    /**
     * Empty, so changing the sample mode does not re-run the bit timing check; the new index is
     * only read at the next verification or through getSam.
     */
    private void samComboActionPerformed(ActionEvent evt)
    {
    }

    /**
     * Runs when Enter is pressed in the bit rate field and re-checks the whole combination of
     * inputs, not only the bit rate.
     */
    private void bitRateActionPerformed(ActionEvent evt)
    {
		verifyBitTimingParameters();
    }

    /**
     * No action is taken when a port is chosen; the selection is only read when getSerialCommPort
     * is called.
     */
    private void serialCommPortComboActionPerformed(ActionEvent evt) {
    }

    /**
     * Also runs during construction, when the first item "CAN" is added, and on every call to
     * setNetworkType that changes the selection.
     */
    private void networkTypeActionPerformed(ActionEvent evt)
    {
        // Only the two strings added in the constructor are handled; for any other selection both
        // panels keep their current visibility.
        if (getNetworkType().equals("CAN"))
        {
            serialOptions.setVisible(false);
            canOptions.setVisible(true);
        }
        else if (getNetworkType().equals("Serial"))
        {
            // The CAN tabs are hidden first so that the two panels are never shown at the same
            // time in hardwarePanel.
            canOptions.setVisible(false);
            serialOptions.setVisible(true);
        }
    }
}
