package com.mathworks.toolstrip.components;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A button with a main part that runs its action and a drop-down part that opens its popup.
 */
public class TSSplitButton extends TSDropDownButton {
    public TSSplitButton() {
        super();
    }

    public TSSplitButton(Action action) {
        super(action);
    }

    public TSSplitButton(String text, Icon icon) {
        super(text, icon);
    }

    @Override
    public void setModel(ButtonModel newModel) {
        superSetModel(newModel instanceof SplitButtonModel ? newModel : new SplitButtonModel());
    }

    @Override
    public SplitButtonModel getModel() {
        return (SplitButtonModel) super.getModel();
    }

    /** Opens the drop-down, as a click on the drop-down part does. */
    public void doDropDownClick(KeyStroke key) {
        SplitButtonModel model = getModel();
        if (model.isEnabled() && !model.isSelected()) {
            model.setSelected(true);
        }
    }

    /** Opens the drop-down, as a click on the drop-down part does. */
    public void doDropDownClick() {
        doDropDownClick(null);
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.SplitButtonUI";
    }
}
