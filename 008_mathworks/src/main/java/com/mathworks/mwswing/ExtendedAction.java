package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeyBindingManagerListener;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * {@code ExtendedAction} is an interface for extra functionality and other necessary additions to
 * the standard components used in a UI.
 * {@code ExtendedAction} is an {@code Action}, so it provides all of the advantages that an
 * {@code Action} provides. {@code ExtendedAction} adds many benefits to the {@code Action}
 * class:
 * <ul>
 * <li>Assigning a key stroke to be used as an Accelerator</li>
 * <li>Getting key strokes used for Accelerators</li>
 * <li>Setting a sequence of key strokes that can be used as an Accelerator.</li>
 * <li>Associating components with their text labels and tooltips so that, on-the-fly, the labels
 * and tooltips can be changed, detected and moved.</li>
 * <li>Associating a unique component name with an {@code ExtendedAction} to find components
 * that have this {@code ExtendedAction} associated with them and, in doing so, make
 * configuration changes to component properties, e.g. setting enable/disable states.</li>
 * <li>Setting and getting a secondary icon, used to change what appears on buttons based on the
 * state of the button or overall application.</li>
 * <li>Provides action, context and category IDs used for key bindings.</li>
 * </ul>
 *
 */

public interface ExtendedAction extends Action, KeyBindingManagerListener {

    /**
     * Used to specify the platform-specific menu shortcut key.
     */
    public static final int MENU_SHORTCUT_KEY_MASK = KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK;

    /**
     * Indicates a component name to differentiate between separate components all having the same
     * {@code ExtendedAction}.
     * <p>
     * <b>Example</b>:
     * <p>
     * <pre>
     *       <code>
     * action.putValue(ExtendedAction.COMPONENT_NAME, "Copy To File");
     *       </code>
     * </pre>
     */
    public static final String COMPONENT_NAME = "ComponentName";

    /**
     * Indicates an icon to be used whenever a class may need to strip text.
     */
    public static final String BUTTON_ONLY_ICON = "buttonIcon";

    /**
     * Specifies the position of the mnemonic in the text associated with the <code>Action</code>.
     */
    public static final String MNEMONIC_INDEX = "MnemonicIndex";

    /**
     * Indicates a sequence of key strokes that should be used as an Accelerator.
     */
    public static final String ACCELERATOR_SEQUENCE = "AcceleratorSequence";

    /**
     * Indicates an optional context ID for the action, used for the action bindings.
     */
    public static final String ACTION_CONTEXT_KEY = "ActionContext";

    /**
     * Indicates an optional category for the action, it is used to group actions while displaying
     * the list of actions.
     */
    public static final String ACTION_CATEGORY_KEY = "ActionCategory";

    /**
     * Indicates a {@code ToolTipProvider} that supplies the tooltip string.
     */
    public static final String TOOL_TIP_PROVIDER_KEY = "toolTipProvider";

    /**
     * Sets a single Accelerator to be used by this {@code ExtendedAction}.
     */
    void setAccelerator(final KeyStroke k);

    /**
     * Gets and returns the {@code KeyStroke} that is being used as the Accelerator.
     */
    KeyStroke getAccelerator();

    /**
     * Sets a {@code KeyStroke} sequence to be used as an Accelerator. Note that this can be
     * used to set a single {@code KeyStroke} as the Accelerator sequence.
     */
    void setAcceleratorSequence(final KeyStroke[] keys);

    /**
     * Gets the sequence of Accelerator key strokes.
     */
    KeyStroke[] getAcceleratorSequence();

    /**
     * Sets the Accelerators to be used by this {@code ExtendedAction}.
     */
    void setAccelerators(final List<KeyStrokeList> keys);

    /**
     * Gets the list of {@code KeyStrokeList}s that are being used as Accelerators.
     */
    List<KeyStrokeList> getAccelerators();

    /**
     * Sets the tooltip text for this {@code ExtendedAction}.
     */
    void setTip(final String s);

    /**
     * Gets the full text of the string used for tooltips.
     */
    String getTip();

    /**
     * Sets the name of the component that will be displayed in the UI.
     */
    void setName(final String text);

    /**
     * Sets the name of the component that will be displayed in the UI. {@code addAccel}
     * specifies whether Accelerator text is to be added to the name.
     */
    void setName(final String name, final boolean addAccel);

    /**
     * Gets the string displayed on a menu item or button associated with this
     * {@code ExtendedAction}.
     */
    String getName();

    /**
     * Sets a component name to differentiate between separate components all having the same
     * {@code ExtendedAction}.
     * <p>
     * <b>Example</b>:
     * <p>
     * <pre>
     *                      <code>
     * action.setComponentName("Copy To File");
     *                     </code>
     * </pre>
     */
    void setComponentName(final String componentName);

    /**
     * Gets a component name that can be used to differentiate between separate components all
     * having the same {@code ExtendedAction}.
     */
    String getComponentName();

    /**
     * Sets an icon that will be used whenever a class may need to strip text.
     * <p>
     * <b>Example</b>:
     * <p>
     * <pre>
     *                             <code>
     * action.setButtonOnlyIcon(icon);
     *                            </code>
     * </pre>
     */
    void setButtonOnlyIcon(Icon icon);

    /**
     * Returns the icon used whenever a class may need to strip text.
     */
    Icon getButtonOnlyIcon();

    /**
     * Adds necessary information about the {@code Action}. Each {@code Action} bound to
     * a key-stroke is identified by the Action ID, and is bound in its own context. The optional
     * category provides further information about the {@code Action} which is useful in
     * grouping similar {@code Action}s and also differentiate {@code Action}s that have
     * same ID.
     *
     * @param actionID    an ID that identifies the {@code Action}.
     * @param contextID   an ID that identifies the context where the {@code Action} binding
     *                    will be created.
     * @param categoryID  an optional category for this {@code Action}.
     * @param description a description of the {@code Action}.
     * @param icon        an icon for the {@code Action}.
     */
    void addActionInfo(final String actionID, final String contextID, final String categoryID,
                       final String description, final Icon icon);

    /**
     * @return Action ID
     */
    String getActionID();

    /**
     * @return context ID
     */
    String getContextID();

}
