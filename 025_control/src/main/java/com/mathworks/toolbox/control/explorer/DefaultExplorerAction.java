package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * An action whose properties are read from a <code>ResourceBundle</code>.
 * For an action name, the keys formed by appending the suffixes below
 * give its id, flyby, image, label, shortcut, state, tooltip and type.
 */
public class DefaultExplorerAction
    extends MJAbstractAction {

    /**
     * Suffixes appended to the action name to form bundle keys. For example, action "open" reads
     * "openId", "openLabel", "openTooltip" and so on.
     */
    public static final String ID_SUFFIX = "Id";
    public static final String IMAGE_SUFFIX = "Image";
    public static final String LABEL_SUFFIX = "Label";
    public static final String TIP_SUFFIX = "Tooltip";
    public static final String FLYBY_SUFFIX = "Flyby";
    public static final String TYPE_SUFFIX = "Type";
    public static final String SHORTCUT_SUFFIX = "Shortcut";
    public static final String STATE_SUFFIX = "State";

    /** The utilities object for message reporting etc. **/
    private ExplorerUtilities utils= ExplorerUtilities.getInstance();

/**
 * Constructor that reads the properties of the named action from the bundle.
 */
public DefaultExplorerAction(String action, ResourceBundle configurationTree) {
    String id = getString(action+ID_SUFFIX, configurationTree);
    // The command is "name:id", the same form ActionRegistry uses for its keys.
    putValue( Action.ACTION_COMMAND_KEY, action + ":" + id);

    // The flyby text is the long description
    String flyby = getString(action+FLYBY_SUFFIX, configurationTree);
    if(flyby != null) {
        putValue( Action.LONG_DESCRIPTION, flyby);
    }

    // Load the icon from the resource named in the bundle
    URL imageURL = getResource(this, getString(action+IMAGE_SUFFIX, configurationTree));
    // When the image resource cannot be found, no icon is set.
    if(imageURL != null)
        setButtonOnlyIcon(new ImageIcon(imageURL));

    // Set name and label for menus
    String label = getString(action+LABEL_SUFFIX, configurationTree);
    // Without a label in the bundle, the action name itself is shown.
    if(label == null) {
        label = action;
    }
    setName(label);

    String shortCutText = getString(action+SHORTCUT_SUFFIX, configurationTree);
    if(shortCutText != null) {
        // KeyStroke.getKeyStroke returns null for text it cannot parse.
        setAccelerator(KeyStroke.getKeyStroke(shortCutText));
    }
    String stateText = getString(action+STATE_SUFFIX, configurationTree);
    // Only the exact text "true" selects the action. "True", "yes" or a missing entry leave it
    // unselected. The raw text, null included, is stored under "State".
    boolean selected= (stateText != null && stateText.equals("true"));
    putValue("State", stateText);
    setSelected(selected);
    String tipText = getString(action+TIP_SUFFIX, configurationTree);
    if(tipText != null) {
        setTip(tipText);
    }
    // The raw type text is stored, and it is null when the bundle has no entry.
    putValue("Type", getString(action+TYPE_SUFFIX, configurationTree));
}

/**
 * Does nothing; subclasses override this method.
 */
public void actionPerformed(ActionEvent event) {
}
private URL getResource(DefaultExplorerAction action, String name) {
    return ExplorerUtilities.getResource(action, name);
}
private String getString(String key, ResourceBundle bundle) {
    return ExplorerUtilities.getString(key, bundle);
}
}
