package com.mathworks.toolbox.reqmgt;

import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.reqmgt.ui.Table;
import com.mathworks.toolbox.reqmgt.ui.Tree;
import com.mathworks.toolbox.reqmgt.ui.TreeNode;
import com.mathworks.toolbox.reqmgt.ui.Util;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**PropertyManager contains a CardLayout which is store 
 * any panel that can be displayed by the Requirements Browser
 */
class ReqPropertyManager extends MWPanel implements ItemListener, ReqPropertyManagerInterface {
    /**
     * Holds two cards, keyed by BLANK and LIST.
     */
    private CardLayout _cardManager = new CardLayout();
    private ItemListener _blankViewer = new BlankPanel();
    private ItemListener _linkViewer;

    /**Constructor takesa name and sets the layout of the current 
     * managing viewer */
    public ReqPropertyManager(String name) {
        setLayout(_cardManager);
        add((Component) _blankViewer, BLANK);
        // The list viewer must also be a Table, because it is cast to one below.
        add((Component) (_linkViewer = new LinkViewer(name)), LIST);

        // Customizeable information using ResourceBundle.
        Table linkTable = (Table) _linkViewer;
        // Keys carry the name as a suffix, as in "edit" + name. A missing key throws
        // MissingResourceException.
        ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.reqmgt.resources.default");
        linkTable.setEditable((new Boolean(resources.getString("edit" + name))).booleanValue());
        // The header columns come from a single string separated by "-".
        linkTable.setHeader(Util.tokenize(resources.getString("header" + name), "-"));
    }

    /**Retrieves PropertyViewer based on name to the panel contained in a CardLayout
     * @param name should be either BLANK or LIST as show in ReqPropertyManagerInterface
     */
    public ItemListener getPropertyViewer(String name) {
        if (name.equals(BLANK)) {
            return _blankViewer;
        } else if (name.equals(LIST)) {
            return _linkViewer;
        }

        // Any name other than BLANK or LIST gives null.
        return null;
    }

    /**Retrieves the UI Component for the property manager.
     *
     */
    public Component getUIComponent() {
        return this;
    }

    /**From the CardLayout pick the card to be show based on name
     * @param name should be either BLANK or LIST as show in ReqPropertyManagerInterface
     */
    public void show(String name) {
        // Other names are ignored, so the current card stays.
        if (name.equals(BLANK) || name.equals(LIST)) {
            _cardManager.show(this, name);
        }
    }

    /**populate the property
     * @param item
     * This is an empty function, never implemented.
     */
    public void populate(ItemEvent item) {
    }

    /**Selects the panel to view based on an event 
     * @param item
     */
    public void itemStateChanged(ItemEvent item) {
        // The list viewer sees the deselection before the blank card is shown.
        if (item.getStateChange() == ItemEvent.DESELECTED) {
            _linkViewer.itemStateChanged(item);
            show(BLANK);
        } else {
            // An open edit is closed and the blank card shown. This selection is not handled
            // further.
            if (((Table) _linkViewer).isEditInProgress()) {
                ((Table) _linkViewer).hideEditor();
                show(BLANK);

                return;
            }

            TreeNode node = ((Tree) item.getSource()).getSelectedNode();
            Object obj = node.getUserObject();

            // BLANK was added first, so first() shows the blank card.
            if (obj == null) {
                ((CardLayout) this.getLayout()).first(this);
            } else {
                _linkViewer.itemStateChanged(item);
                Object[] userObject = (Object[]) obj;

                // The requirement flag in userObject[0] decides between the list card and the
                // blank card.
                if ((Boolean) userObject[0]) {
                    show(LIST);
                } else {
                    show(BLANK);
                }
            }
        }
    }
}
