/*
 * Builds the parameter dialog panel for a parallel constraint block and writes the edited values
 * back to it. makeContentPanel reads NumSAPorts, Axis and Csys from the block, and labels the base
 * and follower connections from the block's frames and neighbors. apply then stores the edited
 * values and calls pushDataToBlock on the block. apply reads the widgets that makeContentPanel
 * creates, so makeContentPanel must run first.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmutil.PMQuickChoice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

public class ParallelConstraintBPP extends BlockParamPanel {

	private MWComboSpinnerInt fNumberSAPorts = null;
	private int fNumPorts = 0;
	private MWTextField fAxis;
	private PMQuickChoice fCsys;

	public ParallelConstraintBPP() { };

	public ParallelConstraintBPP(BlockDialogData sb) {
		super(sb);
		initialize();
	}

	public void setLock(String lockValue) {

	}

	/**
	 * This method creates the panel to set the parameters of the block.
	 * @return A content panel that will be placed by the parent class, BlockParamPanel.
	 */
	public Component makeContentPanel() {

		MWGroupbox connParams = new MWGroupbox("Connection parameters");

		MWLabel numberLabel = new MWLabel("Number of sensor ports:");
		String nss = getBlockPropertyValueAsString("NumSAPorts");
		// A missing or non-numeric NumSAPorts value falls back to 0, and the spinner is limited to
		// 0..99.
		try {
			fNumPorts = Integer.parseInt(nss);
		} catch (Exception e) {
			fNumPorts = 0;
		}
		fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);

		// Show the base and follower frames with the blocks they connect to
        ParallelConstraint block = (ParallelConstraint) getSimulinkBlock();
		// The cast requires this panel to be built for a ParallelConstraint, as
		// ParallelConstraint.createDialog does.
		String blockName = block.getName();
        BlockDialogData[] neighbors = block.getNeighbors();
		String[] frames = block.getFrames();

		MWLabel baseLabel = new MWLabel("Current base: ");
		MWLabel femLabel = new MWLabel("Current follower: ");
		MWLabel base = null;
		MWLabel fem = null;

		// With two neighbors, each frame is shown as "frame@neighbor". With one neighbor, a base
		// frame starting with "<" is shown bare and the neighbor goes with the follower; otherwise
		// the neighbor goes with the base. With no neighbors, both frames are shown bare, and
		// getFrames gives two empty strings if none were set.
		if (neighbors.length == 2) {
			base = new MWLabel(new StringBuffer().append(frames[0])
					.append("@").append(neighbors[0].getNameRelativeTo(blockName)).toString());
			fem = new MWLabel(new StringBuffer().append(frames[1])
					.append("@").append(neighbors[1].getNameRelativeTo(blockName)).toString());
		} else if (neighbors.length == 1) {
			if (frames[0].startsWith("<")) {
				base = new MWLabel(frames[0]);
				fem = new MWLabel(new StringBuffer().append(frames[1])
						.append("@").append(neighbors[0].getNameRelativeTo(blockName)).toString());
			} else {
				base = new MWLabel(new StringBuffer().append(frames[0])
						.append("@").append(neighbors[0].getNameRelativeTo(blockName)).toString());
				fem = new MWLabel(frames[1]);
			}
		} else {
			base = new MWLabel(frames[0]);
			fem = new MWLabel(frames[1]);
		}

		// Components fill the 3x2 grid row by row, so each label must be added just before its
		// value.
		connParams.setLayout(new GridLayout(3,2));
		connParams.add(baseLabel);
		connParams.add(base);
		connParams.add(femLabel);
		connParams.add(fem);
		connParams.add(numberLabel);

		MWPanel comboPanel = new MWPanel(new BorderLayout());
        fNumberSAPorts = new MWComboSpinnerInt(fNumPorts, 0, 99);
        comboPanel.add(fNumberSAPorts, "West");
		connParams.add(comboPanel);

		MWGroupbox paramParams = new MWGroupbox("Parameters");
		paramParams.setLayout(new GridBagLayout());
		MWLabel argh = new MWLabel("Parallel constraint axis [x y z]");
		MWLabel ughh = new MWLabel("Reference csys");
		paramParams.add(argh, BlockParamPanel.walls(0,0,1,1,1.0,0.0,5,10,18));
		paramParams.add(ughh, BlockParamPanel.walls(0,1,1,1,1.0,0.0,5,10,18));
		String axisstr = getBlockPropertyValueAsString("Axis");
		fAxis = new MWTextField(axisstr);
		paramParams.add(fAxis, BlockParamPanel.walls(1,0,1,1,1.0,0.0,5,10,18));
		String[] csysStrs = new String[] { "WORLD", "Base", "Follower" };
		String csyss = getBlockPropertyValueAsString("Csys");
		// The stored Csys value is preselected among the three choices.
		fCsys = new PMQuickChoice(csysStrs, csyss);
		paramParams.add(fCsys, BlockParamPanel.walls(1,1,1,1,1.0,0.0,5,10,18));

		MWPanel theContent = new MWPanel();
		theContent.setLayout(new BorderLayout(0,5));
		theContent.add(connParams, BorderLayout.NORTH);
		theContent.add(paramParams, BorderLayout.CENTER);

		return theContent;
	}

	public boolean apply() {
		BlockDialogData block = getSimulinkBlock();
		if (block != null) {
			block.setPropertyValue("Csys", fCsys.getSelectedItem());
			block.setPropertyValue("Axis", fAxis.getText());
			// The port count is stored as a decimal string so pushDataToBlock can parse it. For
			// example, 3 gives left tags __newl0, SA1, SA2 and right tags __newr0, SA1.
			fNumPorts = fNumberSAPorts.getVal();
			block.setPropertyValue("NumSAPorts", String.valueOf(fNumPorts));
			block.pushDataToBlock();
		}
		// apply returns true whether or not a block was found.
		return true;
	}

    public void cancel() {
    }

}
