/*
 * Wraps one Check as a check box option, storing whether it is ticked and naming it after the
 * check's title.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options;

import com.mathworks.toolbox.slproject.project.upgrade.check.Check;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An individual Check(see Check Interface) as an CheckBoxOption for the GUI front end
 */
public class CheckForOptionItem implements CheckBoxOption<Check> {
    /**
     * Put in front of the names of checks that need a compile.
     */
    public static final String COMPILE_TOKEN = "*";

    private final Check fCheck;
    private AtomicBoolean fValue = new AtomicBoolean();

    CheckForOptionItem(Check fCheck, boolean value) {
        this.fCheck = fCheck;
        this.fValue.set(value);
    }

    @Override
    public String getName() {
        // A check titled "X" that requires a compile is shown as "*X"; otherwise just "X".
        return fCheck.requiresCompile() ? COMPILE_TOKEN + fCheck.getTitle() : fCheck.getTitle();
    }

    @Override
    public void setValue(Boolean value) {
        // Passing null fails while unboxing, because AtomicBoolean only takes a primitive.
        fValue.set(value);
    }

    @Override
    public Boolean getValue() {
        return fValue.get();
    }

    @Override
    public Class<Check> getType() {
        return Check.class;
    }

    public Check getCheck() {
        return fCheck;
    }

    @Override
    public String toString() {
        // The tree node wraps this item, so the tree renders its name through this method.
        return getName();
    }
}
