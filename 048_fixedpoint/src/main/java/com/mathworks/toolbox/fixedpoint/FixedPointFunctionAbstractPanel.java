package com.mathworks.toolbox.fixedpoint;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JComponent;

public abstract class FixedPointFunctionAbstractPanel implements
		ComponentBuilder {
	
	private static final int GAP = 6;
	
	/**
	 * These are shared templates. Each instance works on clones because addComponentPair and
	 * addComponent overwrite gridy, and shared objects would mix rows between panels.
	 */
	private static final GridBagConstraints LABEL_CONSTRAINTS;
	private static final GridBagConstraints FIELD_CONSTRAINTS;
	private static final GridBagConstraints FULL_ROW_CONSTRAINTS;
	
	static {
		LABEL_CONSTRAINTS = new GridBagConstraints();
		// The label has a 6 pixel gap left and below. The field has 6 left, below and right.
		LABEL_CONSTRAINTS.insets = new Insets(0, GAP, GAP, 0);
		LABEL_CONSTRAINTS.anchor = GridBagConstraints.WEST;
		LABEL_CONSTRAINTS.gridx = 0;
		LABEL_CONSTRAINTS.gridwidth = 1;
		LABEL_CONSTRAINTS.weightx = 0.0;
		FIELD_CONSTRAINTS = new GridBagConstraints();
		FIELD_CONSTRAINTS.insets = new Insets(0, GAP, GAP, GAP);
		FIELD_CONSTRAINTS.fill = GridBagConstraints.HORIZONTAL;
		// REMAINDER ends the row after the field, and weightx 1.0 gives the field all the extra
		// width.
		FIELD_CONSTRAINTS.gridwidth = GridBagConstraints.REMAINDER;
		FIELD_CONSTRAINTS.gridx = 1;
		FIELD_CONSTRAINTS.weightx = 1.0;
		FULL_ROW_CONSTRAINTS = new GridBagConstraints();
		FULL_ROW_CONSTRAINTS.insets = new Insets(0, 0, GAP, 0);
		FULL_ROW_CONSTRAINTS.fill = GridBagConstraints.HORIZONTAL;
		FULL_ROW_CONSTRAINTS.gridwidth = GridBagConstraints.REMAINDER;
		FULL_ROW_CONSTRAINTS.gridx = 0;
		FULL_ROW_CONSTRAINTS.weightx = 1.0;
		FULL_ROW_CONSTRAINTS.anchor = GridBagConstraints.WEST;
	}
	
	private GridBagConstraints fLabelConstraints;
	private GridBagConstraints fFieldConstraints;
	private GridBagConstraints fFullRowConstraints;
	private final MJPanel fPanel;
	/**
	 * Next free grid row. Every add call uses it and then advances it by one.
	 */
	private int fGridY = 0;
	
	protected FixedPointFunctionInterface fParent;

	protected FixedPointFunctionAbstractPanel() {
		fLabelConstraints = (GridBagConstraints)LABEL_CONSTRAINTS.clone();
		fFieldConstraints = (GridBagConstraints)FIELD_CONSTRAINTS.clone();
		fFullRowConstraints = (GridBagConstraints)FULL_ROW_CONSTRAINTS.clone();
		
		fPanel = new MJPanel();
		fPanel.putClientProperty("mwjavaguitest.instance", this);
		fPanel.setLayout(new GridBagLayout());
	}
	
	public JComponent getComponent() {
		return fPanel;
	}

	/**
	 * Initialize the panel.
	 * 
	 * @param parent GUI that manages this panel
	 */
	public void initializePanel(FixedPointFunctionInterface parent) {
		this.fParent = parent;
		updatePanel();
	}

	public final void setFocusToFirstComponent() {
		// Find the first component with a request focus, set it.
		setFocusToFirstComponent(fPanel);

	}

	private static void setFocusToFirstComponent(Container container) {
		for (Component comp : container.getComponents()) {
			// Search is depth first, and the first focusable non-label wins.
			if (comp.isFocusable()
					&&
					// Don't set the focus to the label
					// since it won't show up
					!(comp instanceof MJLabel)) {
				comp.requestFocus();
				break;
			} else if (comp instanceof Container) {
				setFocusToFirstComponent((Container) comp);
			}
		}
	}

	protected final void updatePanel() {
		updateComponents();
		// fParent stays null until initializePanel, so updates during construction only refresh
		// components.
		if (fParent != null) {
			fParent.onUpdate();
		}
	}
	
	protected abstract void updateComponents();
	
	protected void addComponentPair(Component label, Component field) {
		fLabelConstraints.gridy = fGridY;
		fFieldConstraints.gridy = fGridY;
		fPanel.add(label, fLabelConstraints);
		fPanel.add(field, fFieldConstraints);
		fGridY++;
	}
	
	protected void addComponent(Component component) {
		fFullRowConstraints.gridy = fGridY;
		fPanel.add(component, fFullRowConstraints);
		fGridY++;
	}
	

    /**
     * Get the function name.
     * 
     * @return the function or constructor name
     */
    public abstract String getFunctionName();
    
	/**
	 * Get the Map of parameters set by this dialog.
	 * 
	 * @return a map of parameter keywords and values
	 */
	public abstract Map<String, String> getParameterMap();

	/**
	 * 
	 * Get the parameter string.  The default assumes the function is of the form function(name, value, name, value, ...)
	 * @return string containing the function parameters
	 */
	public String getParameters() {
		// The first entry gets no separator. A named entry starts a new continuation line with ",
		// ...\n\t\t", and an unnamed entry joins with ", ". For example {"": "pi", "Signed":
		// "true"} gives "pi, ...\n\t\t'Signed', true". An empty value is written as [].
		StringBuilder param = new StringBuilder("");
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : getParameterMap().entrySet()) {
			if (isFirst) {
				isFirst = false;
			} else if (entry.getKey().length() > 0) {
				param.append(", ...\n\t\t");
			} else {
				param.append(", ");
			}
			if (entry.getKey().length() > 0) {
				param.append("'").append(entry.getKey()).append("'").append(", ");
			}
			param.append(entry.getValue().length() == 0 ? "[]" : entry.getValue());
		}
		return param.toString();
	}

	/**
	 * Calls updatePanel to ensure the parameters are current.
 	 *
	 * @return string containing the function code
	 */
	public String getCode() {
		// Refreshes visibility before the code is built from the current selections.
		updatePanel();
		return getFunctionName() + "(" + getParameters() + ")";
	}

	/**
	 * Gets the help function.
	 *
	 * @return The help function.
	 */
	public abstract String getHelpFunction();

}
