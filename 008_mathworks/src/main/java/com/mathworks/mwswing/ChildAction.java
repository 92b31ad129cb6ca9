package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Action which does not need to maintain its own properties but rather
 * obtains unset ones from a parent action. This permits an action to be
 * linked to multiple components without having to duplicate the underlying
 * text and state.
 */
public class ChildAction extends MJAbstractAction implements PropertyChangeListener {
	
	protected Action fParent;
	private final boolean fLinkEnableState;
	private final boolean fLinkSelectState;

	/**
	 * Marker value that hides the parent's value for a key. When stored for
	 * a key, getValue() returns null for that key instead of the parent's value.
	 */
	public static final Object NULL_VALUE = new Object();

	/**
	 * Create a new ChildAction linked to a particular parent.
	 * 
	 * @param pAction
	 *            Parent action which the composite action is linked to.
	 */
	public ChildAction(final Action pAction) {
		this(pAction, true);
	}
	
	/**
	 * Create a new ChildAction linked to a particular parent that has the option to optionally
	 * link the enable state.
	 * 
	 * @param pAction
	 *            Parent action which the composite action is linked to.
	 * @param pLinkEnableState
	 * 			  Whether the enable state is linked with the parent
	 */
	public ChildAction(final Action pAction, final boolean pLinkEnableState) {
		this(pAction, pLinkEnableState, true);
	}
	
	/**
	 * Create a new ChildAction linked to a particular parent that has the option to optionally
	 * link the enable and selected states.
	 * 
	 * @param pAction
	 *            Parent action which the composite action is linked to.
	 * @param pLinkEnableState
	 * 			  Whether the enable state is linked with the parent
	 * @param pLinkSelectState
	 * 			  Whether the select state is linked with the parent
	 */
	public ChildAction(final Action pAction, final boolean pLinkEnableState, final boolean pLinkSelectState) {
		super();
		fLinkEnableState = pLinkEnableState;
		fLinkSelectState = pLinkSelectState;
		setParent(pAction);
	}

	/**
	 * Sets the parent <code>Action</code>. If property changes are registered against the
	 * parent, the child should inherit property changes not backed by its own implementation.
	 * 
	 * @param pParent
	 * 		The <code>Action</code> to which the child is linked.
	 */
	public void setParent(final Action pParent) {
		// The old parent is detached first so its changes stop arriving before the new parent is
		// linked.
		if (fParent != null) {
			WeakPropertyChangeCoupler.detach(fParent, this);
		}
		if (pParent != null) {
			if (fLinkEnableState) {
				// super.setEnabled copies the parent's state into this action. The override would
				// instead push the value back to the parent.
				super.setEnabled(pParent.isEnabled());
			}
			if (fLinkSelectState) {
				// A missing "checked" value counts as not selected.
				final Boolean selected = ((Boolean)pParent.getValue("checked"));
				super.setSelected((selected != null && selected));
			}
			WeakPropertyChangeCoupler.attach(pParent, this);
		}

		// A null parent detaches this action and leaves it standalone with the state it last
		// copied.
		fParent = pParent;
	}
	
	/**
	 * @return
	 * 		The <code>Action</code> to which the child is linked.
	 */
	public Action getParent() {
		return fParent;
	}
	
	/**
	 * Retrieves the value associated with this action, but may use the value
	 * provided by {@link #getParent()} if this value is not set.
	 */
	public Object getValue(final String pKey) {
		// A value stored locally always wins. NULL_VALUE maps to null without asking the parent.
		// The parent is consulted only when nothing is stored here.
		final Object value = super.getValue(pKey);
		if (value != null) {
			return (value == NULL_VALUE) ? null : value;
		}
		else if (fParent != null) {
			return fParent.getValue(pKey);
		}
		return null;
	}
	
	/**
	 * Overrides {@link Action#putValue(String, Object)} to support
	 * NULL_VALUE. If the value is intentionally suppressed through 
	 * pValue = NULL_VALUE, then getValue() will return null for that key.
	 * Setting the name or suppressing the mnemonic also suppresses the
	 * mnemonic index.
	 */
	public void putValue(final String pKey, final Object pValue) {
		super.putValue(pKey, pValue);
		// Keys are compared by reference. The nested putValue uses neither NAME nor MNEMONIC_KEY,
		// so it does not recurse further.
		if (pKey == MNEMONIC_KEY && pValue == NULL_VALUE && getValue("MnemonicIndex") != null) {
			putValue("MnemonicIndex", NULL_VALUE);
		}
		else if (pKey == NAME) {
			// Any stored name, even NULL_VALUE, hides the mnemonic index inherited from the
			// parent.
			putValue("MnemonicIndex", NULL_VALUE);
		}
	}
	
	/**
	 * Override of {@link #setEnabled(boolean)} to allow the enable state to
	 * propagate to the parent.
	 */
	public void setEnabled(final boolean pEnabled) {
		if (fParent != null && fLinkEnableState) {
			// When linked, this action's own flag is not set here. It follows through
			// propertyChange when the parent reports the change.
			fParent.setEnabled(pEnabled);
		}
		else {
			super.setEnabled(pEnabled);
		}
	}

	/**
	 * Override of {@link #setSelected(boolean)} to allow the selected state
	 * to propagate to the parent.
	 */
	public void setSelected(final boolean pSelected) {
		if (fParent != null && fLinkSelectState) {
			fParent.putValue("checked", pSelected);
		}
		else {
			super.setSelected(pSelected);
		}
	}

	/**
	 * Sets the accelerator assigned to this action. If the specified accelerator
	 * is null, then the accelerator key is intentionally hidden
	 * from the parent, regardless of the parent accelerator.
	 */
	public void setAccelerator(KeyStroke pAccelerator) {
		if (pAccelerator == null) {
			putValue("AcceleratorKey", NULL_VALUE);
		}
		else {
			super.setAccelerator(pAccelerator);
		}
	}
	
	/**
	 * Sets the accelerator sequence assigned to this action. If the specified accelerator
	 * sequence is null, then the accelerator sequence is intentionally hidden
	 * from the parent, regardless of the parent accelerator.
	 */
	public void setAcceleratorSequence(KeyStroke[] pAccelerator) {
		if (pAccelerator == null) {
			putValue("AcceleratorSequence", NULL_VALUE);
		}
		else {
			super.setAcceleratorSequence(pAccelerator);
		}
	}
	
	/**
	 * Listen to changes in the parent's state.
	 */
	public void propertyChange(final PropertyChangeEvent pEvent) {
		if (fParent == null) {
			return; //No parent -> ignore
		}
		
		final String property = pEvent.getPropertyName();
		if (property.equals("enabled") && fLinkEnableState) {
			super.setEnabled((Boolean)pEvent.getNewValue());
		}
		else if (property.equals("checked") && fLinkSelectState) {
			super.setSelected((Boolean)pEvent.getNewValue());
		}
		else if (property.equals("enabled") || property.equals("checked")) {
			//Ignore property changes to enable/select state if
			//the state is not linked to the parent.
		}
		else if (super.getValue(property) != null && !property.equals(SHORT_DESCRIPTION)) {
			//Swallow the change if the property overrides the parent.
		}
		else {
			//Pass the inherited values on to this action's listeners.
			firePropertyChange(property, pEvent.getOldValue(), pEvent.getNewValue());
		}
	}
	
	/**
	 * Overrides firePropertyChange to map NULL_VALUE to null.
	 */
	public void firePropertyChange(String pKey, Object pOldValue, Object pNewValue) {
		// Listeners never receive NULL_VALUE. It is reported as null.
		if (pOldValue == NULL_VALUE) {
			pOldValue = null;
		}
		if (pNewValue == NULL_VALUE) {
			pNewValue = null;
		}
		
		super.firePropertyChange(pKey, pOldValue, pNewValue);
	}
	
	/**
	 * Pass this event onto the parent.
	 */
	public void actionPerformed(ActionEvent pEvent) {
		// Without a parent, performing this action does nothing.
		if (fParent != null) {
			fParent.actionPerformed(pEvent);
		}
	}
	
}
