/*
 * Keeps the user's shortcuts in an XML file whose FAVORITESROOT root holds FAVORITE elements
 * (label, icon, callback, editable) and FAVORITECATEGORY elements (a name plus nested items). All
 * state is static and held in two views: the editable DOM (sDomDoc and its root sDocumentElement),
 * which every change is made to and then serialized back, and a cached array of top-level Shortcut
 * and Category objects (sTopLevelItems) that parseForItems rebuilds whenever it is null. The
 * public add, edit, move and remove methods change the DOM, then patch or clear the cache, save
 * the file and fire a ShortcutEvent to registered ActionListeners. The first read uses the
 * read-only SimpleDOMParser and later reads walk the DOM. A file that cannot be read is renamed
 * with a "_recovery" suffix and replaced by default shortcuts.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.xml.XMLUtils;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXParseException;

/**
 * Used only through static members; the single instance made in the static block serves as the
 * source object of every ShortcutEvent.
 */
public class ShortcutUtils {

    /**
     * Loaded while the class initializes, so a missing bundle stops the class from loading; every
     * dialog text, default label and the NONE name come from it.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");


   // default icon path
    private static final String sShortcutIconPath = "/com/mathworks/mlwidgets/shortcuts/resources/shortcut.gif";
    /**
     * Built-in category icons that getIconPathForCategory and the category extractors pick by
     * comparing a category name against the localized help and toolbar names.
     */
    private static final String sHelpCatImagePath = "/com/mathworks/mde/mlwidgets/shortcuts/help_shortcuts_folder.gif";
    private static final String sGeneralCatImagePath = "/com/mathworks/mde/mlwidgets/shortcuts/shortcut_category.gif";
    private static final String sToolbarCatImagePath = "/com/mathworks/mde/mlwidgets/shortcuts/toolbar_shortcuts_folder.gif";

    /**
     * Base file names without extension; the static block switches to the second one when the
     * default locale's language is "ja".
     */
    private static String sXMLFileName = "shortcuts";
    private static String sJaXMLFileName = "shortcuts_ja";

    /**
     * Localized name of the pseudo-category for items that sit directly under the root rather than
     * inside a FAVORITECATEGORY; every category comparison uses equals against this string.
     */
    private static final String NONE = sRes.getString("node.category.None");
    /**
     * Written as the root's "version" attribute; parseForItems treats any other value, or a
     * missing one, as an outdated file.
     */
    private static final String CURRENT_VERSION = "2";

    /**
     * Assigned in the static block, which runs after this initializer because static initializers
     * execute in textual order.
     */
    private static ShortcutUtils sFavHandler = null;
    private static EventListenerList sListenerList = new EventListenerList();
    /**
     * Platform separator used to join the preferences directory and the file name in
     * getShortcutsFile.
     */
    private static String sSeparator = System.getProperty("file.separator");
    /**
     * Computed from the base name before the locale check, which is why the static block
     * recomputes it after changing sXMLFileName.
     */
    private static String sLocalFilename = sXMLFileName + ".xml";
    /**
     * The shared editable document; getDomDocument fills it lazily, and createInitialFavorites and
     * setTestingFlag reset it.
     */
    private static Document sDomDoc;
    /**
     * Cached root of sDomDoc returned by getDocumentNode; it must be cleared whenever sDomDoc is
     * replaced, or callers would keep editing the old tree.
     */
    private static Element sDocumentElement;
    /**
     * Cache of top-level items in document order; categories are stored in the same array as plain
     * shortcuts and told apart with instanceof. Null means it must be rebuilt.
     */
    private static Shortcut[] sTopLevelItems;

    private static String sNetworkFilename;
    /**
     * Created on the first parseForDomDocument call and reused for every later parse.
     */
    private static DocumentBuilder sDocBuilder;
    /**
     * sFirstRead selects the SimpleDOMParser path until parseForItems has run once;
     * sReEntrantProtection lets a parse failure trigger recoverFile and a reparse, and is cleared
     * once that reparse returns.
     */
    private static boolean sFirstRead = true, sReEntrantProtection = true;
    /**
     * Root from the read-only parser, assigned only on the first read.
     */
    private static SimpleElement sSimpleRoot = null;
    /**
     * Used both when reading with an InputStreamReader and when serializing in saveDocument, so
     * the file is always written in the encoding it is read with.
     */
    private static String sEncoding = "utf-8";
    /**
     * sIsDoneCreating is set by the static block and createInitialFavorites and cleared by
     * resetCreatingFavsFlag; sIsTesting skips every duplicate-name dialog and makes
     * getShortcutsFile use a relative file.
     */
    private static boolean sIsDoneCreating, sIsTesting;

    static {
        // Creates the event source before any ShortcutEvent can be built.
        sFavHandler = new ShortcutUtils();

        // Check if the locale is Japanese, if so, use the local Japanese file
        if (Locale.getDefault().getLanguage().equals("ja")) {
            // Japanese locales read and write "shortcuts_ja.xml" instead of "shortcuts.xml".
            sXMLFileName = sJaXMLFileName;
            sLocalFilename = sXMLFileName + ".xml";
        }
        sIsDoneCreating = true;
        sIsTesting = false;
    }

    /**
     * ShortcutEvent
     */
    public static class ShortcutEvent extends ActionEvent {

        /**
         * Event kinds passed as the type; listeners read them through getType, since the action id
         * is always 0.
         */
        public static final int APPENDED = 0;     //  ShortcutEvent.APPENDED = 0
        public static final int REMOVED = 1;      //  ShortcutEvent.REMOVED = 1
        public static final int NEWCATEGORY = 2;  //  ShortcutEvent.NEWCATEGORY = 2
        public static final int CHANGEALL = 3;    //  ShortcutEvent.CHANGEALL = 3
        public static final int EDITED = 4;       //  ShortcutEvent.EDITED = 4
        public static final int REMOVEDCAT = 5;   //  ShortcutEvent.REMOVEDCAT = 5
        public static final int MOVEDUP = 6;
        public static final int MOVEDDOWN = 7;
        public static final int CATMOVEDUP = 8;
        public static final int CATMOVEDDOWN = 9;

        /**
         * The name and category fields describe the item after the change and the old fields
         * describe it before; any of them may be null, for example category events carry no name.
         */
        private int fType = APPENDED;
        private String fName = null;
        private String fCategory = null;
        private String fOldName = null;
        private String fOldCat = null;

        /**
         * The source is always sFavHandler and the command is always "FavoriteChanged", so
         * listeners can only distinguish changes through these fields.
         */
        public ShortcutEvent(String name, String category, int type, String oldName, String oldCat) {
            super(sFavHandler, 0, "FavoriteChanged");
            this.fName = name;
            this.fCategory = category;
            this.fType = type;
            this.fOldName = oldName;
            this.fOldCat = oldCat;
        }

        //~ Methods ----------------------------------------------------------------------------------------------------------------------


        /**
         * Just a getter for the type
         *
         * @return the type
         */
        public int getType() {
            return fType;
        }

        /**
         * Just a getter for the name
         *
         * @return the name
         */
        public String getName() {
            return fName;
        }

        /**
         * Just a getter for the category
         *
         * @return the category
         */
        public String getCategory() {
            return fCategory;
        }

        /**
         * Just a getter for the old name
         *
         * @return the old name
         */
        public String getOldName() {
            return fOldName;
        }

        /**
         * Just a getter for the old category
         *
         * @return the old category
         */
        public String getOldCategory() {
            return fOldCat;
        }

    }

    /**
     * Add this label, callback and icon path to the end of the category.
     */
    public static void addFavoriteToBottom(String label, String callback, String iconPath, String category, String editable) {
        addShortcutToBottom(label, callback, iconPath, category, editable);
    }

    /**
     * Add the help shortcut
     */
    public static void addHelpShortcut(String label, String callback) {
        // Help shortcuts always go into the localized default help category with the help icon and
        // are marked editable.
        addShortcutToBottom(label, callback, ShortcutUtils.getHelpIconString(), getDefaultHelpCategoryName(), "true");
    }

    /**
     * Add this label, callback and icon path to the end of the category. If the label is empty, a dialog asks for one; if it is
     * canceled, the method just returns.
     */
    public static void addShortcutToBottom(String label, String callback, String iconPath, String category, String editable) {

        // An empty or null category puts the shortcut directly under the root.
        if (category == null || category.equals("")) {
            category = NONE;
        }
        // Shortcuts without an icon get the default shortcut icon.
        if (iconPath == null || iconPath.equals("")) {
            iconPath = sShortcutIconPath;
        }

        // The loop runs again only after the dialog: a cancel returns null and ends the method, an
        // empty entry prompts again, and a non-empty entry falls through to the insertion branch
        // on the next pass.
        while (true) {
            if (label == null || label.equals("")) {
                label = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsg"),
                        sRes.getString("alert.NewShortcutTitle"), MJOptionPane.ERROR_MESSAGE);
                if (label == null) {
                    return;
                }
            } else {
                if (callback == null || callback.equals("")) {
                    // A missing callback gets a default command string built from the localized
                    // "callback.None" text, so the element never holds empty callback text.
                    callback = new String("disp('" + sRes.getString("callback.None") + "')");
                }

                // An existing label in the target category leads to a prompt for a new one; in
                // testing mode duplicates are inserted without asking.
                if (exists(category, label) && !sIsTesting) {
                    label = alertOverwrite(category, label);
                    if (label == null) {
                        return;
                    }
                }

                // insertShortcutAtBottom updates both the matching cached Category and the DOM,
                // creating the category if it does not exist yet.
                insertShortcutAtBottom(label, callback, iconPath, category, editable);

                // Top-level items have no Category object to patch, so the whole cache is dropped
                // and rebuilt on the next read.
                if (category.equals(getTopLevelNodeName())) {
                    sTopLevelItems = null;
                }
                saveAndNotify(label, category, ShortcutEvent.APPENDED, null, null);
                break;
            }
        }
    }

    /**
     * Prompts until the label is non-empty and unused in the category, or returns null on cancel.
     * Example: with "Plot" present, entering "Plot" prompts again, "" prompts again, and "Plot2"
     * is returned.
     */
    private static String alertOverwrite(String category, String label) {
        while (true) {
            if (!exists(category, label) && !label.equals("")) {
                return label;
            } else {
                label = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsgSameName"),
                        sRes.getString("alert.NewShortcutTitleSameName"), MJOptionPane.ERROR_MESSAGE);
                if (label == null) {
                    return null;
                }
            }
        }
    }

    /**
     * Add a new top-level category. Returns false if the name is empty or already used.
     */
    public static boolean addNewCategory(String category) {
        // Empty or null names are rejected without saving or notifying.
        if ((category == null) || category.equals("")) {
            return false;
        }

        // getTopLevelCategoryByName iterates sTopLevelItems directly, so the cache must exist
        // before the duplicate check.
        if (sTopLevelItems == null) {
            parseForItems();
        }

        // Only top-level categories are checked, so a name used by a nested category is still
        // accepted.
        if (getTopLevelCategoryByName(category) != null) {
            return false;
        }

        Node node = getDocumentNode();

        // Appends the new category at the end of the root; insertNewCategoryNode saves the file
        // and fires NEWCATEGORY.
        insertNewCategoryNode(category, node);
        return true;
    }

    /**
     * Create a new node with the label, icon path, callback and editable flag
     */
    private static Node createNewNode(String label, String iconPath, String callback, String editable) {

        // getDomDocument returns the shared document, creating or recovering the file if none is
        // loaded; the nodes must come from that same document because the DOM refuses to append
        // nodes owned by another one.
        Document doc = getDomDocument(getShortcutsFile());
        // Children are added in the order label, icon, callback, editable; the caller's editable
        // text is stored as given.
        Node favorite = doc.createElement("FAVORITE");
        Node labelell = doc.createElement("label");
        Node icon = doc.createElement("icon");
        Node callbackell = doc.createElement("callback");
        Node isEditable = doc.createElement("editable");
        Text labelnode = doc.createTextNode(label);
        Text iconnode = doc.createTextNode(iconPath);
        Text callbacknode = doc.createTextNode(callback);
        Text editablenode = doc.createTextNode(editable);

        labelell.appendChild(labelnode);
        icon.appendChild(iconnode);
        callbackell.appendChild(callbacknode);
        isEditable.appendChild(editablenode);

        favorite.appendChild(labelell);
        favorite.appendChild(icon);
        favorite.appendChild(callbackell);
        favorite.appendChild(isEditable);

        return favorite;
    }

    /**
     * Same element shape as createNewNode, but the caller supplies the document and the editable
     * text is always "true".
     */
    private static Element createFavoriteElement(Document doc, String label, String callback, String icon) {
        Element favorite = doc.createElement("FAVORITE");
        Element labelElement = doc.createElement("label");
        Text labelText = doc.createTextNode(label);
        Element callbackElement = doc.createElement("callback");
        Text callbackText = doc.createTextNode(callback);
        Element iconElement = doc.createElement("icon");
        Text iconText = doc.createTextNode(icon);
        Element isEditable = doc.createElement("editable");
        Text editableText = doc.createTextNode("true");

        labelElement.appendChild(labelText);
        callbackElement.appendChild(callbackText);
        iconElement.appendChild(iconText);
        isEditable.appendChild(editableText);

        favorite.appendChild(labelElement);
        favorite.appendChild(iconElement);
        favorite.appendChild(callbackElement);
        favorite.appendChild(isEditable);

        return favorite;
    }


    /*
     * Replace the document with the default shortcuts and save it.
     */
    private static void createInitialFavorites() {

        // Clearing sDocumentElement makes getDocumentNode read the root of the new document
        // instead of the discarded one.
        sDomDoc = null;
        sDocumentElement = null;
        Document doc = null;

        try {
            // Builds an empty document with a FAVORITESROOT root.
            sDomDoc = XMLUtils.createDocument("FAVORITESROOT");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Element root = sDomDoc.getDocumentElement();
        // A new file is stamped with the current version so parseForItems never tries to upgrade
        // it.
        root.setAttribute("version", CURRENT_VERSION);
        Element titleElement = sDomDoc.createElement("title");
        Text titleTextElement = sDomDoc.createTextNode(sRes.getString("xml.Title"));
        titleElement.appendChild(titleTextElement);
        root.appendChild(titleElement);

        // Passing null makes both helpers add their built-in default shortcuts; help comes before
        // toolbar in the file.
        createHelpCategory(root, null);
        createToolbarCategory(root, null);

        // One uncategorized shortcut follows the two categories, so a fresh file shows two
        // categories and one top-level item.
        Element newShortcut = createFavoriteElement(sDomDoc, sRes.getString("invisible.Default"), "helpview([docroot '/mapfiles/matlab_env.map'], 'matlab_shortcuts');", sRes.getString("icon.Help"));
        root.appendChild(newShortcut);

        // Writes the defaults over the current shortcuts file, then clears the cache so the next
        // read reflects the new document.
        saveDocument(getShortcutsFile());

        sTopLevelItems = null;
        sIsDoneCreating = true;
    }

    /**
     * Appends the category to root at once and returns the category element. With a vector, its
     * shortcuts are copied in order and the defaults are skipped; with null, two default help
     * shortcuts are added. Every copied shortcut is written as editable.
     */
    private static Element createHelpCategory(Element root, Vector shortcuts) {

        Element helpCat = sDomDoc.createElement("FAVORITECATEGORY");
        Element catNameElement = sDomDoc.createElement("name");
        Text catNameText = sDomDoc.createTextNode(sRes.getString("xml.Help"));
        catNameElement.appendChild(catNameText);
        helpCat.appendChild(catNameElement);
        root.appendChild(helpCat);

        if (shortcuts != null) {
            Element newShortcut = null;
            Shortcut curShortcut = null;
            for (int i = 0; i < shortcuts.size(); i++) {
                curShortcut = (Shortcut)shortcuts.elementAt(i);
                newShortcut = createFavoriteElement(sDomDoc, curShortcut.getLabel(), curShortcut.getCallback(), curShortcut.getIconPath());
                helpCat.appendChild(newShortcut);
            }
            return helpCat;
        }

        Element defaultDesktop = createFavoriteElement(sDomDoc, sRes.getString("help.Desktop"), "helpview([docroot '/mapfiles/matlab_env.map'], 'matlabenvironment_desktop');", sRes.getString("icon.Help"));
        Element defaultFull = createFavoriteElement(sDomDoc, sRes.getString("help.Full"), "helpbrowser", sRes.getString("icon.Help"));

        helpCat.appendChild(defaultDesktop);
        helpCat.appendChild(defaultFull);

        return helpCat;

    }

    /**
     * Unlike the help helper, an empty vector also gets the defaults; the method returns root, not
     * the new category element.
     */
    private static Element createToolbarCategory(Element root, Vector shortcuts) {

        Element toolbarCat = sDomDoc.createElement("FAVORITECATEGORY");
        Element catNameElement = sDomDoc.createElement("name");
        Text catNameText = sDomDoc.createTextNode(sRes.getString("xml.Toolbar"));
        catNameElement.appendChild(catNameText);
        toolbarCat.appendChild(catNameElement);
        root.appendChild(toolbarCat);

        if (shortcuts == null || shortcuts.size() == 0) {
            Element defaultToolbar = createFavoriteElement(sDomDoc, sRes.getString("toolbar.Default"), "helpview([docroot '/techdoc/env_csh/env_csh.map'], 'shortcut_on_toolbar', 'CSHelpWindow');", sRes.getString("icon.General"));
            toolbarCat.appendChild(defaultToolbar);

            Element whatsNewShortcut = createFavoriteElement(sDomDoc, sRes.getString("toolbar.WhatsNew"), "helpview([docroot '/base/relnotes/relnotes.html']);", sRes.getString("icon.General"));
            toolbarCat.appendChild(whatsNewShortcut);

        } else {
            Element newShortcut = null;
            Shortcut curShortcut = null;
            for (int i = 0; i < shortcuts.size(); i++) {
                curShortcut = (Shortcut)shortcuts.elementAt(i);
                newShortcut = createFavoriteElement(sDomDoc, curShortcut.getLabel(), curShortcut.getCallback(), curShortcut.getIconPath());
                toolbarCat.appendChild(newShortcut);
            }
        }
        return root;
    }

    /**
     * Edit the category name.  If editing was successful (no empty or duplicate name), return true, false otherwise.
     */
    public static boolean editCategory(String oldCategory, String iconPath, String newCategory) {
        // An empty or unchanged name or one already used by a top-level category returns false without
        // saving. sTopLevelItems must already be built and must hold oldCategory.
        if (oldCategory.equals(newCategory) || newCategory.equals("")) {
            // An unchanged or empty new name is rejected before anything is modified.
            return false;
        }
        else if (getTopLevelCategoryByName(newCategory) != null) {
            // The new name may not match any top-level category, so two top-level categories never
            // share a name through this method.
            return false;
        }

        // Change the category name in the sTopLevelItems structure
        getTopLevelCategoryByName(oldCategory).setLabel(newCategory);

        // Change the category name in the DOM doc
        Element node = findCategoryElement(getDocumentNode(), oldCategory);
        // The DOM lookup returns the root for NONE and null when no category has the old name, in
        // which case only the cached label is changed before the cache is dropped.
        if (node != null) {
            setNodeValueByLabel(node, "name", newCategory);
        }
        // The cache is dropped even though it was patched, so the next read is rebuilt from the
        // renamed DOM.
        sTopLevelItems = null;
        saveAndNotify(null, newCategory, ShortcutEvent.EDITED, null, oldCategory);
        return true;
    }

    /**
     * Edit the sShortcut oldLabel to be newLabel and put it into newCategory.  If newCategory is the same as the old category, we want
     * to just edit it in place, not move it.  If newCategory does not exist, it will be created. If the newLabel already exists in the
     * newCategory, pop up a dialog asking for a new name or for a cancel.
     */
    public static void editShortcut(String oldLabel, String oldCategory, String newLabel, String newCategory, String newCallback, String newPath, String isEditable) {

        // Loops like addShortcutToBottom: an empty label prompts, a cancel returns, and the second
        // pass performs the edit.
        while (true) {
            if (newPath == null || newPath.equals("")) {
                // A missing icon falls back to the general category icon.
                newPath = sGeneralCatImagePath;
            }

            if (newLabel == null || newLabel.equals("")) {
                newLabel = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsg"), sRes.getString("alert.NewShortcutTitle"), MJOptionPane.ERROR_MESSAGE);
                // the label can't be empty
                if (newLabel == null) {
                    return;
                }
            } else {
                // The duplicate check is skipped when neither the category nor the label changes,
                // so saving an item unchanged never prompts.
                if ((!oldCategory.equals(newCategory) || !oldLabel.equals(newLabel)) && exists(newCategory, newLabel) && !sIsTesting) {
                    newLabel = alertOverwrite(newCategory, newLabel);
                    if (newLabel == null) {
                        return;
                    }
                }

                // Moving to another category appends a copy at the bottom of the new category
                // before the old element is removed; the new copy is always marked editable.
                if (!oldCategory.equals(newCategory)) {
                    insertShortcutAtBottom(newLabel, newCallback, newPath, newCategory, "true");
                    remove(oldCategory, oldLabel);
                    sTopLevelItems = null;
                    saveAndNotify(newLabel, newCategory, ShortcutEvent.EDITED, oldLabel, oldCategory);
                    break;
                }

                // We are in the same category, do the editing in place.

                Element node = findElement(oldCategory, oldLabel);
                // The editable flag is read from the first editable descendant's text, so that
                // element must exist and hold text.
                if (node != null) {
                    String editableCheck = ((Element)node.getElementsByTagName("editable").item(0)).getFirstChild().getNodeValue();

                    // Only items marked "true" are changed; read-only items are left as they are,
                    // with no save and no event.
                    if (editableCheck.equals("true")) {

                        // setNodeValueByLabel replaces the text of the first matching descendant,
                        // so each of these elements must already hold a text child.
                        setNodeValueByLabel(node, "label", newLabel);
                        setNodeValueByLabel(node, "callback", newCallback);
                        setNodeValueByLabel(node, "icon", newPath);

                        // The cached Shortcut is patched in place; for top-level items no Category
                        // matches the name, so the cache is dropped instead. This lookup needs the
                        // cache to be built.
                        Category topLevelCat = getTopLevelCategoryByName(oldCategory);
                        if (topLevelCat != null) {
                            Shortcut sc = (Shortcut)topLevelCat.getObject(oldLabel);
                            sc.setLabel(newLabel);
                            sc.setCallback(newCallback);
                            sc.setIconPath(newPath);
                        }
                        else {
                            sTopLevelItems = null;
                        }
                        saveAndNotify(newLabel, newCategory, ShortcutEvent.EDITED, oldLabel, oldCategory);
                    }
                    else {
                        System.out.println("This favorite is read-only");
                    }

                } else {
                    // When no element matches the old label, the edit becomes an insertion into
                    // the new category.
                    addShortcutToBottom(newLabel, newCallback, newPath, newCategory, "true");
                }
                break;
            }
        }
    }

    /**
     * Find the category element corresponding to the category name.
     */
    private static Element findCategoryElement(Element root, String category) {
        // NONE maps to the root because uncategorized items are its direct children.
        Element returnElement = null;

        if (category.equals(NONE)) {
          return getDocumentNode();
        }

        try {
            // getElementsByTagName returns all descendants, so nested categories are searched as
            // well as top-level ones.
            NodeList allCategories = root.getElementsByTagName("FAVORITECATEGORY");
            NodeList nameForCat;

            for (int i = 0; i < allCategories.getLength(); i++) {
                Element currentCategory = (Element)(allCategories.item(i));
                nameForCat = currentCategory.getElementsByTagName("name");

                // The break leaves only the inner loop, so a later category with the same name
                // replaces an earlier match. Example: categories named "A", "X", "X" in document
                // order return the second "X".
                for (int j = 0; j < nameForCat.getLength(); j++) {
                    String currentCatName = nameForCat.item(j).getFirstChild().getNodeValue();
                    if (currentCatName.equals(category)) {
                        returnElement = currentCategory;
                        break;
                    }
                }
            }
        } catch (Exception e) {
          // An error, such as a name element with no text, is printed and the match found so far
          // is returned.
          e.printStackTrace();
        }

        return returnElement;
    }

    /**
     * Find the element given the label.
     */
    private static Element findElement(String category, String label) {
        Element returnElement = null;
        Element shortcutDefinition = null;

        // Top-level search: walks the root's direct shortcut and category children and returns the
        // first FAVORITE whose label matches.
        if (category.equals(getTopLevelNodeName())) {

            // Support for moving up/down in the null category level

            Element currentNode = getFirstElement(getDocumentNode());
            if (currentNode != null) {
                Element node = currentNode;
                while (currentNode != null) {

                    if (isAShortcutNode(currentNode)) {
                        String labelOfCurrent = (extractShortcutInfoFromElement(currentNode)).getLabel();
                        if (labelOfCurrent.equals(label)) {
                            return currentNode;
                        }
                    }
                    currentNode = getNextElement(currentNode);
                }
            }
            else {
                return null;
            }

        }
        else {

            // getElementsByTagName also returns shortcuts in nested categories, and the loop keeps
            // the last match rather than the first.
            Element categoryElement = findCategoryElement(getDocumentNode(), category);

            if (categoryElement != null) {

                NodeList favoriteLabels = categoryElement.getElementsByTagName("FAVORITE");

                for (int j = 0; j < favoriteLabels.getLength(); j++) {
                    Element favorite = (Element)favoriteLabels.item(j);
                    String labe = ((Element)(favorite.getElementsByTagName("label")).item(0)).getFirstChild().getNodeValue();

                    if (labe.equals(label)) {
                        returnElement = (Element)favoriteLabels.item(j);
                    }
                }
            } else {

                // An unknown category falls back to the same top-level scan used for NONE.
                Element currentNode = getFirstElement(getDocumentNode());
                if (currentNode != null) {
                    Element node = currentNode;
                    while (currentNode != null) {

                        if (isAShortcutNode(currentNode)) {
                            String labelOfCurrent = (extractShortcutInfoFromElement(currentNode)).getLabel();
                            if (labelOfCurrent.equals(label)) {
                                return currentNode;
                            }
                        }
                        currentNode = getNextElement(currentNode);
                    }
                }
            }
        }

        return returnElement;
    }


    // Lazily load the document's root element
    private static Element getDocumentNode() {
        // A failure to load the root triggers recoverFile, which replaces the document and clears
        // this field, so the recursive call reads the new root.
        if (sDocumentElement == null) {
            try {
                sDocumentElement = getDomDocument(getShortcutsFile()).getDocumentElement();
            } catch (Exception e) {
                recoverFile();
                sDocumentElement = getDocumentNode();
            }
        }
        return sDocumentElement;
    }

    /**
     * There was a problem reading the file, recover by renaming the "wrong" file to end with "_recovery", then put in default shortcuts
     * so at least the user is not totally out of luck.
     */
    private static void recoverFile() {
        // The damaged file is kept beside the new one as path plus "_recovery"; an older recovery
        // copy is deleted first, and rename errors are ignored.
        File favFile = getShortcutsFile();
        if (favFile.exists()) {
            try {
                String path = getShortcutsFile().getPath().concat("_recovery");
                File fav2 = new File(path);
                if (fav2.exists()) {
                    fav2.delete();
                }
                favFile.renameTo(fav2);
            } catch (Exception e) {
            }
        }

        System.out.println(sRes.getString("alert.Corrupted"));
        // Defaults are written under the original file name, and CHANGEALL tells listeners to
        // reload everything.
        createInitialFavorites();
        notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
    }

    /**
     * Return the shortcuts file, copying it from the previous preferences directory if it doesn't exist yet.
     */
    private static File getShortcutsFile() {
        // Test runs use a file in the working directory and skip migration.
        if (sIsTesting) {
            return new File(sLocalFilename);
        }

        File fav = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename);
        // When no file exists in the current preferences directory, the file from the previous
        // preferences directory is carried over, if one exists.
        if (!fav.exists()) {
            String oldDirectory = Prefs.getPreviousPropertyDirectory();
            if (oldDirectory != null) {
                File prevFile = new File(oldDirectory + sSeparator + sLocalFilename);
                if (prevFile.exists()) {

                    // Replace the previous help category with the default one
                    Element root = null;
                    try {
                        // getDomDocument parses prevFile only when no document is loaded yet; the
                        // result becomes the shared sDomDoc that saveDocument later writes to the
                        // new location.
                        sDomDoc = getDomDocument(prevFile);
                        root = sDomDoc.getDocumentElement();
                    } catch (Exception e) {
                        // the prevFile is corrupt
                    }

                    // The old help category is replaced by a fresh default one at the same
                    // position.
                    Element helpCat = findCategoryElement(root, getDefaultHelpCategoryName());
                    Element fixedHelpCat = createHelpCategory(root, null);
                    // createHelpCategory appended the new category at the end; insertBefore moves
                    // it in front of the old one, or leaves it at the end when helpCat is null,
                    // since a null reference node means append.
                    root.insertBefore(fixedHelpCat, helpCat);
                    if (helpCat != null) {
                        root.removeChild(helpCat);
                    }

                    fav = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename);
                    // Writes the migrated document into the current preferences directory, so
                    // later calls find it there and skip migration.
                    saveDocument(fav);
                }
            }
        }
        return fav;
    }

    /**
     * Return the DOM document, creating or recovering the file if it can't be parsed.
     */
    static Document getDomDocument(File favFile) {
        // The file is parsed only while no document is loaded; after that the argument is ignored
        // and the cached document is returned.
        if (sDomDoc == null) {
            sDomDoc = parseForDomDocument(favFile);
        }
        // A missing file gets default shortcuts, while a file that exists but could not be parsed
        // is renamed and replaced; both paths set sDomDoc.
        if (sDomDoc == null && !favFile.exists()) {
            createInitialFavorites();
        } else if (sDomDoc == null && favFile.exists()) {
            recoverFile();
        }
        return sDomDoc;
    }

    /**
     * Just return the icon path
     */
    public static String getIconPathForCategory(String category) {
        // Matches the localized help and toolbar names; every other name gets the general category
        // icon.
        if (category.equals(sRes.getString("xml.Help"))) {
            return sHelpCatImagePath;
        } else if (category.equals(sRes.getString("xml.Toolbar"))) {
            return sToolbarCatImagePath;
        } else {
            return sGeneralCatImagePath;
        }
    }

    public static String getHelpIconString() {
        return sRes.getString("icon.Help");
    }

    /**
     * Walks only direct children from the first element child and returns the text of the first
     * one with the given tag, or null. Unlike setNodeValueByLabel, nested items are never read, so
     * a category's "name" is always its own.
     */
    private static String getNodeValueByLabel(Element node, String name) {

        Node currentNode = getFirstElement(node);

        if (currentNode != null) {
            while (currentNode != null) {
                if (currentNode != null) {
                    if (currentNode.getNodeName().equals(name)) {
                        return currentNode.getFirstChild().getNodeValue();
                    }
                }
                currentNode = currentNode.getNextSibling();
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Nested shortcut and category children are skipped, so a category's fields are never taken
     * from the items inside it.
     */
    private static String getNodeValueByLabel(SimpleElement node, String name) {
        SimpleNodeList nodeList = node.getChildElements();

        for (int i = 0; i < nodeList.getLength(); i++) {
            SimpleElement currentNode = (SimpleElement)nodeList.elementAt(i);
            if (currentNode != null) {
                if (!isASimpleCategoryNode(currentNode) && !isASimpleShortcutNode(currentNode)) {
                    if (currentNode.getNodeName().equals(name)) {
                        return currentNode.getNodeValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * NONE is the category where all uncategorized shortcuts reside
     */
    public static String getTopLevelNodeName() {
        return NONE;
    }

    /**
     * Does this favorite already exist?
     */
    private static boolean exists(String category, String label) {
        // getShortcutsByCategory also builds the cache when it is missing, which the top-level
        // branch below relies on.
        Vector items = getShortcutsByCategory(category);

        // A named category is checked against its own item list; labels are compared with equals,
        // so the check is case-sensitive.
        if (items != null && !category.equals(getTopLevelNodeName())) {
            Enumeration itemsEnum = items.elements();
            if (itemsEnum != null) {
                while (itemsEnum.hasMoreElements()) {
                    Shortcut item = (Shortcut)itemsEnum.nextElement();
                    if (item.getLabel().equals(label)) {
                        return true;
                    }
                }
            }
        }
        // the category hasn't been found, but it might be the top level node
        else if (category.equals(getTopLevelNodeName())) {
            for (int i = 0; i < sTopLevelItems.length; i++) {
                if (!(sTopLevelItems[i] instanceof Category)) {
                    if (sTopLevelItems[i].getLabel().equals(label)) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Get all the category names
     */
    public static String[] getShortcutCategories() {
        if (sTopLevelItems == null) {
            parseForItems();
        }

        // java.awt.List collects the names; NONE always comes first, then the top-level categories
        // in document order, while nested categories are not listed.
        List catList = new List();
        catList.add(getTopLevelNodeName());

        for (int i = 0; i < sTopLevelItems.length; i++) {
            if (sTopLevelItems[i] instanceof Category) {
                catList.add(sTopLevelItems[i].getLabel());
            }
        }
        String[] cats = catList.getItems();
        return cats;
    }

    /**
     * Returns a vector containing Shortcut objects for each item in the category
     */
    public static Vector getShortcutsByCategory(String category) {
        if (sTopLevelItems == null) {
            parseForItems();
        }
        // The cache can still be null after parsing, for example when the root has no element
        // children.
        if (sTopLevelItems == null) {
            return null;
        }

        // Append all the category-less items to vector
        if (category.equals(getTopLevelNodeName())) {
            // The top-level list is built fresh on each call from the non-category items.
            Vector shortcuts = new Vector();
            for (int i = 0; i < sTopLevelItems.length; i++) {
                if (!(sTopLevelItems[i] instanceof Category)) {
                    shortcuts.addElement(sTopLevelItems[i]);
                }
            }
            return shortcuts;
        } else {
            // this is not the top-level so we can actually find the category
            for (int i = 0; i < sTopLevelItems.length; i++) {
                if (sTopLevelItems[i] instanceof Category) {
                    if (((Category)sTopLevelItems[i]).getLabel().equals(category)) {
                        return ((Category)sTopLevelItems[i]).getItems();
                    }
                }
            }
        }
        // An unknown category returns null, which callers such as exists treat as "not found".
        return null;
    }

    private static Shortcut extractShortcutInfoFromElement(Element currentNode) {
        String label = getNodeValueByLabel(currentNode, "label");
        String iconPath = getNodeValueByLabel(currentNode, "icon");
        String callback = getNodeValueByLabel(currentNode, "callback");
        String isEditable = getNodeValueByLabel(currentNode, "editable");

        // A shortcut without an editable element is treated as editable.
        boolean editable = true;
        if (isEditable != null) {
          editable = isEditable.equals("true");
        }

        return new Shortcut(label, callback, iconPath, editable);
    }

    private static Shortcut extractShortcutInfoFromSimpleElement(SimpleElement currentNode) {

        String label = getNodeValueByLabel(currentNode, "label");
        String iconPath = getNodeValueByLabel(currentNode, "icon");
        String callback = getNodeValueByLabel(currentNode, "callback");
        // The simple-parser path compares the editable text directly, so every shortcut read on
        // the first pass needs that element.
        boolean editable = (getNodeValueByLabel(currentNode, "editable").equals("true"));

        return new Shortcut(label, callback, iconPath, editable);
    }

    private static Category extractCategoryInfoFromSimpleElement(SimpleElement currentNode) {
        String categoryLabel = getNodeValueByLabel(currentNode, "name");
        String iconPath = getNodeValueByLabel(currentNode, "icon");

        // Use the built-in icons for the default help and toolbar categories
        if (categoryLabel.equals(getDefaultHelpCategoryName()) || categoryLabel.equals(getDefaultToolbarCategoryName())) {
            iconPath = getIconPathForCategory(categoryLabel);
        }

        return new Category(categoryLabel, null, iconPath);
    }

    /**
     * Same rules as the simple-parser version, but reads DOM elements; an icon missing from the
     * file stays null for other categories.
     */
    private static Category extractCategoryInfoFromElement(Element currentNode) {
        String categoryLabel = getNodeValueByLabel(currentNode, "name");
        String iconPath = getNodeValueByLabel(currentNode, "icon");

        // Use the built-in icons for the default help and toolbar categories
        if (categoryLabel.equals(getDefaultHelpCategoryName()) || categoryLabel.equals(getDefaultToolbarCategoryName())) {
            iconPath = getIconPathForCategory(categoryLabel);
        }

        return new Category(categoryLabel, null, iconPath);
    }


    public static String getDefaultToolbarCategoryName() {
        return sRes.getString("xml.Toolbar");
    }


    public static String getDefaultHelpCategoryName() {
        return sRes.getString("xml.Help");
    }

    /**
     * Just return the first category whose name matches the parameter.
     */
    private static Category getTopLevelCategoryByName(String category) {
        // Needs the cache to be built; only top-level categories are searched, and the first one
        // with the name wins.
        for (int i = 0; i < sTopLevelItems.length; i++) {
            if ((sTopLevelItems[i] instanceof Category) && (((Category)sTopLevelItems[i]).getLabel().equals(category))) {
                return (Category)sTopLevelItems[i];
            }
        }
        return null;
    }

    /**
     * Get the Favorites title.
     */
    public static String getTitle() {
        // Reads the text of the first title element in the document.
        return (getDocumentNode().getElementsByTagName("title").item(0)).getFirstChild().getNodeValue();
    }

    /**
     * Note: nodeVal is the name of the category.
     */
    private static void insertNewCategoryNode(String nodeVal, Node node) {

        // Uses sDomDoc directly, so the document must already be loaded; addNewCategory ensures
        // this by calling getDocumentNode first.
        Node catElement = sDomDoc.createElement("FAVORITECATEGORY");
        Node name = sDomDoc.createElement("name");
        Text nameValue = sDomDoc.createTextNode(nodeVal);

        name.appendChild(nameValue);
        catElement.appendChild(name);

        node.appendChild(catElement);
        // The cache is cleared only when the category is added at the top level, the only level
        // the cache lists directly.
        if (node == getDocumentNode()) {
            sTopLevelItems = null;
        }
        saveAndNotify(null, nodeVal, ShortcutEvent.NEWCATEGORY, null, null);
    }

    /**
     * Insert into the structure
     */
    private static void insertShortcutAtBottom(String label, String callback, String iconPath, String category, String editable) {
        // The cached Category is updated before the DOM, and its shortcut is always marked
        // editable whatever the editable argument says.
        Category cat = getTopLevelCategoryByName(category);
        if (cat != null) {
            Shortcut sc = new Shortcut(label, callback, iconPath, true);
            cat.addItem(sc);
        }

        Element node = getDocumentNode();
        Element categoryNode = findCategoryElement(node, category);

        // NONE has no category element, so the root becomes the parent.
        if (categoryNode == null && category.equals(getTopLevelNodeName())) {
            categoryNode = node;
        } else {
            if (categoryNode == null) {
                // this is a new category, since it is not null or the top level
                // so we need to create it so new attributes can be shown
                addNewCategory(category);
                parseForItems();
                insertShortcutAtBottom(label, callback, iconPath, category, editable);
                return;
            }
        }

        // The new element goes after every existing child of the category.
        Node newNode = createNewNode(label, iconPath, callback, editable);
        insertNodeAtBottom(categoryNode, newNode);
    }

    /**
     * Put this element at the end of the specified category.
     */
    private static void insertNodeAtBottom(Element category, Node node) {
        category.appendChild(node);
    }

    static void moveUp(String label, String category, boolean isCategory) {
        move(label, category, true, isCategory);
    }

    static void moveDown(String label, String category, boolean isCategory) {
        move(label, category, false, isCategory);
    }

    /**
     * A move is refused, with an error dialog, only when it crosses into another category that
     * already holds the same label; test runs skip the check.
     */
    private static boolean isOKToMove(String oldCategory, String label, String newCategory) {
        if (!oldCategory.equals(newCategory) && exists(newCategory, label) && !sIsTesting) {
            MJOptionPane.showMessageDialog(null, sRes.getString("alert.moveError"), sRes.getString("alert.NewShortcutTitleSameName"), MJOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Move the node corresponding to the label 1 space up/down.  If up is true, then move it up, and if up is false, then move it
     * down.
     */
    private static void move(String label, String category, boolean up, boolean isCategory) {
        Element docNode = getDocumentNode();
        // An empty category means the item sits at the top level.
        if (category == null || category.equals("")) {
            category = NONE;
        }
        Element categoryNode = findCategoryElement(docNode, category);
        // For a category move, label is the category's name and the element is looked up inside
        // categoryNode instead of among shortcuts.
        Element nodeToBeRemoved = findElement(category, label);

        if (isCategory) {
            nodeToBeRemoved = findCategoryElement(categoryNode, label);
        }

        // Moving a top-level category: no FAVORITE had this label, so the label is looked up as a
        // category under the root.
        if (category.equals(NONE) && nodeToBeRemoved == null) {
            nodeToBeRemoved = findCategoryElement(docNode, label);
            categoryNode = docNode;
        }

        // categoryNode should only be null if the category name doesn't exist i.e. it is NONE.
        if (categoryNode == null || category.equals(NONE)) {
            categoryNode = docNode;
        }

        String newCategory = category;

        if (up) {
            // The neighbour search skips whitespace, the title and categories named NONE, so only
            // visible items count as siblings.
            Element previousSibling = getPreviousElement(nodeToBeRemoved);

            if (previousSibling != null) {
                // A shortcut directly below a category moves into that category as its last item.
                // Example: with root children S1, Help, S2, moving S2 up appends it to the end of
                // Help.
                if (isACategoryNode(previousSibling) && !isACategoryNode(nodeToBeRemoved)) {
                    // Need to move into the above category node and append
                    newCategory = getNodeValueByLabel(previousSibling, "name");
                    if (!isOKToMove(category, label, newCategory)) {
                        return;
                    }
                    previousSibling.appendChild(nodeToBeRemoved);
                } else {
                    // check to see if it is okay to make this move
                    if (!isOKToMove(category, label, category)) {
                        return;
                    }
                    // Otherwise the item swaps with its previous sibling inside the same parent;
                    // categories always take this path, so they never nest into one another.
                    categoryNode.insertBefore(nodeToBeRemoved, previousSibling);
                }
            } else {
                // Need to move up 1 category level
                Element category1 = getPreviousElement(categoryNode);

                if (category1 != null) {
                    if (isACategoryNode(category1)) {
                        newCategory = getNodeValueByLabel(category1, "name");
                        if (!isOKToMove(category, label, newCategory)) {
                            return;
                        }
                        // The element above is a category, so the item becomes that category's
                        // last item.
                        category1.appendChild(nodeToBeRemoved);
                    } else {
                        newCategory = NONE;
                        if (!isOKToMove(category, label, newCategory)) {
                            return;
                        }
                        // The element above is a shortcut, so the item leaves its category and
                        // sits at the top level just before it.
                        docNode.insertBefore(nodeToBeRemoved, categoryNode);
                    }
                } else { // Just move it up 1 at the top level
                    newCategory = NONE;
                    if (!isOKToMove(category, label, newCategory)) {
                        return;
                    }
                    // Nothing precedes the category, or the item is already first at the top
                    // level, so it goes before the root's first child, ahead even of the title.
                    docNode.insertBefore(nodeToBeRemoved, docNode.getFirstChild());
                }
            }
        } else {
            Element nextSibling = getNextElement(nodeToBeRemoved);

            if (nextSibling != null) {
                // A shortcut directly above a category moves into it as its first child.
                if (isACategoryNode(nextSibling) && !isACategoryNode(nodeToBeRemoved)) {
                    // Need to move into the below category node and prepend
                    newCategory = getNodeValueByLabel(nextSibling, "name");
                    if (!isOKToMove(category, label, newCategory)) {
                        return;
                    }
                    // The category's first child is usually its name element or whitespace, so the
                    // item lands before the name; lookups still work because they search by tag
                    // name.
                    Node firstChild = nextSibling.getFirstChild();
                    if (firstChild != null) {
                        nextSibling.insertBefore(nodeToBeRemoved, firstChild);
                    } else {
                        nextSibling.appendChild(nodeToBeRemoved);
                    }
                } else { // nextSibling is a sibling of nodeToBeRemoved
                    // The item stays in its category; the root has no name child, so a null name
                    // means the top level.
                    newCategory = getNodeValueByLabel(categoryNode, "name");
                    if (newCategory == null) {
                        newCategory = NONE;
                    }
                    if (!isOKToMove(category, label, newCategory)) {
                        return;
                    }
                    // Swaps with the next sibling by inserting before the element after it, or
                    // appending when the next sibling is last.
                    Element nextSibling2 = getNextElement(nextSibling);
                    if (nextSibling2 != null) {
                        categoryNode.insertBefore(nodeToBeRemoved, nextSibling2);
                    } else {
                        categoryNode.appendChild(nodeToBeRemoved);
                    }
                }
            } else {
                // The item is last in its category, so the element after the category decides
                // where it goes.
                Element nextCategory = getNextElement(categoryNode);

                if (nextCategory != null) {
                    if (isACategoryNode(nextCategory)) {
                        newCategory = getNodeValueByLabel(nextCategory, "name");
                        if (!isOKToMove(category, label, newCategory)) {
                            return;
                        }
                        // The element below is a category, so the item becomes its first child.
                        nextCategory.insertBefore(nodeToBeRemoved, nextCategory.getFirstChild());
                    } else {
                        newCategory = NONE;
                        if (!isOKToMove(category, label, newCategory)) {
                            return;
                        }
                        // The element below is a shortcut, so the item leaves its category and
                        // sits at the top level just after it.
                        docNode.insertBefore(nodeToBeRemoved, nextCategory);
                    }
                } else {
                    newCategory = NONE;
                    if (!isOKToMove(category, label, newCategory)) {
                        return;
                    }
                    // Nothing follows the category, so the item goes at the end of the root.
                    docNode.appendChild(nodeToBeRemoved);
                }
            }
        }

        // The cache is dropped, and the event carries the category the item ended up in and the
        // one it came from.
        sTopLevelItems = null;
        if (isCategory) {
            saveAndNotify(label, newCategory, ShortcutEvent.CATMOVEDDOWN, null, category);
        } else {
            saveAndNotify(label, newCategory, ShortcutEvent.MOVEDDOWN, null, category);
        }

    }

    /**
     * Return the sibling just before the node with the label that is an Element
     */
    private static Element getPreviousElement(Element currentNode) {
        // Steps back over siblings until isAnElementNode accepts one; returns null when none
        // remains.
        Node prev = currentNode.getPreviousSibling();
        while (prev != null) {
            if (isAnElementNode(prev)) {
                break;
            }
            prev = prev.getPreviousSibling();
        }

        if (prev != null && prev instanceof Element) {
            return (Element)prev;
        }
        return null;
    }

    /**
     * Return the sibling just after the node with the label that is an Element
     */
    private static Element getNextElement(Element currentNode) {
        // Mirror of getPreviousElement that steps forward instead.
        Node next = currentNode.getNextSibling();
        while (next != null) {
            if (isAnElementNode(next)) {
                break;
            }
            next = next.getNextSibling();
        }

        if (next != null && next instanceof Element) {
            return (Element)next;
        }
        return null;
    }

    /**
     * Is this node actually something we want (not whitespace)?
     */
    private static boolean isAnElementNode(Node prev) {

        // Accepts FAVORITE and FAVORITECATEGORY elements unless their direct name child equals
        // NONE; shortcuts have no name child, so they always qualify, while the title and NONE
        // categories are skipped.
        if (prev instanceof Element) {
            boolean shortNode = isAShortcutNode((Element)prev);
            boolean catNode = isACategoryNode((Element)prev);

            if (shortNode || catNode) {
                String name = getNodeValueByLabel((Element)prev, "name");
                if (name == null || !name.equals(getTopLevelNodeName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isAShortcutNode(Element currentNode) {
        if (currentNode != null) {
            // Tag names are compared exactly, so element names in the file are case-sensitive.
            if (currentNode.getTagName().equals("FAVORITE")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isASimpleShortcutNode(SimpleElement currentNode) {
        if (currentNode != null) {
            if (currentNode.getTagName().equals("FAVORITE")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isACategoryNode(Element currentNode) {
        if (currentNode != null) {
            if (currentNode.getTagName().equals("FAVORITECATEGORY")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isASimpleCategoryNode(SimpleElement currentNode) {
        if (currentNode != null) {
            if (currentNode.getTagName().equals("FAVORITECATEGORY")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the sTopLevelItems[] for this document.
     */
    public static Shortcut[] getTopLevelItems() {

        // Returns the cached array itself, so callers share it; it can be null when the document
        // has no items.
        if (sTopLevelItems == null) {
            parseForItems();
        }

        return sTopLevelItems;
    }

    /**
     * Build the top-level Category and Shortcut objects.
     * <p>
     * On the first read the file is parsed with the lightweight, read-only SimpleDOMParser.
     * Afterwards the editable DOM document is used.
     */
    private static void parseForItems() {

        // getShortcutsFile may migrate a file from the previous preferences directory before
        // anything is read.
        File favFile = getShortcutsFile();
        sTopLevelItems = null;

        // Only the first read of an existing file uses the simple parser; a missing file goes
        // straight to the DOM path, where getDomDocument creates the defaults.
        if (sFirstRead && favFile.exists()) {
            // this is a quicker, smaller DOM that is specifically designed for only reading!
            FileInputStream fis = null;
            InputStreamReader rd = null;
            try {
                fis = new FileInputStream(favFile);
                rd = new InputStreamReader(fis, sEncoding);
                BufferedReader in = new BufferedReader(rd);
                SimpleDOMParser parser = new SimpleDOMParser();
                sSimpleRoot = parser.parse(in);
                in.close();

                // A missing version becomes -1 for fixOutdatedFile; a version that is not a number
                // throws, which the catch below handles by recovering the file.
                String schemaVersion = sSimpleRoot.getAttribute("version");

                if (schemaVersion == null || (schemaVersion != null && !schemaVersion.equals(CURRENT_VERSION))) {
                    int version = -1;
                    if (schemaVersion != null) {
                        version = (new Integer(schemaVersion)).intValue();
                    }
                    // fixOutdatedFile upgrades the file through the DOM and saves it; clearing
                    // sFirstRead makes the recursive call read the upgraded DOM instead of the
                    // stale simple tree.
                    fixOutdatedFile(version);
                    sFirstRead = false;
                    parseForItems();
                    return;
                }

                SimpleNodeList nodeList = sSimpleRoot.getChildElements();

                ArrayList shortcutArray = new ArrayList();

                // Only the root's direct children are read, so the title is skipped and nested
                // items are loaded through getSimpleCategory.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    SimpleElement currentNode = (SimpleElement)nodeList.elementAt(i);

                    if (currentNode != null) {
                        if (isASimpleShortcutNode(currentNode)) {
                            shortcutArray.add(extractShortcutInfoFromSimpleElement(currentNode));
                        } else if (isASimpleCategoryNode(currentNode)) {
                            // A category named NONE returns null and is left out of the cache.
                            Category cat = getSimpleCategory(currentNode);
                            if (cat != null) {
                                shortcutArray.add(cat);
                            }
                        }
                    }
                }
                sTopLevelItems = (Shortcut[])shortcutArray.toArray(new Shortcut[0]);

            } catch (Exception e) {
                // likely a parsing error
                try {
                    // Closes the streams opened before the failure; errors while closing are
                    // ignored.
                    if (rd != null) {
                        rd.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e1) {
                }
                // Recovery runs at most once: the flag is cleared after the recursive parse of the
                // replacement file returns.
                if (sReEntrantProtection) { // to stop infinite looping
                    recoverFile();
                    parseForItems();
                    sReEntrantProtection = false;
                }
            }
        } else {
            try {
                // Walks the root's direct children; getNextElement skips the title and NONE
                // categories, and the first element, if it is the title, matches neither test.
                Element currentNode = getFirstElement(getDocumentNode());

                if (currentNode != null) {
                    ArrayList shortcutArray = new ArrayList();

                    while (currentNode != null) {
                        if (currentNode != null && isAShortcutNode(currentNode)) {
                            shortcutArray.add(extractShortcutInfoFromElement(currentNode));

                        } else if (currentNode != null && isACategoryNode(currentNode)) {
                            Category cat = getCategory(currentNode);

                            if (cat != null) {
                                shortcutArray.add(cat);
                            }
                        }
                        currentNode = getNextElement(currentNode);
                    }

                    // When the root has no element children, the cache stays null.
                    sTopLevelItems = (Shortcut[])shortcutArray.toArray(new Shortcut[0]);
                }
            } catch (Exception e) {
                if (sReEntrantProtection) {
                    recoverFile();
                    parseForItems();
                    sReEntrantProtection = false;
                }
            }
        }
        // Every later call takes the DOM path.
        sFirstRead = false;
    }

    /**
     * Upgrade an unversioned file: copy the shortcuts of the None category to the top level, then save.
     */
    private static void fixOutdatedFile(int version) {
        // Files with no version attribute get the upgrade; any other version is only saved again
        // unchanged.
        if (version == -1) {
            try {
                Element root = getDocumentNode();
                // Stamping the version stops the upgrade from running again on later first reads.
                root.setAttribute("version", CURRENT_VERSION);

                // For every category named NONE, its shortcuts, including nested ones, are
                // deep-copied to the end of the root; the NONE category itself stays in the file
                // and is then skipped by the parsers.
                NodeList allCategories = root.getElementsByTagName("FAVORITECATEGORY");
                NodeList nameForCat;

                for (int i = 0; i < allCategories.getLength(); i++) {
                    Element currentCategory = (Element)(allCategories.item(i));
                    nameForCat = currentCategory.getElementsByTagName("name");

                    for (int j = 0; j < nameForCat.getLength(); j++) {
                        String currentCatName = nameForCat.item(j).getFirstChild().getNodeValue();
                        NodeList shortcutsInCat = currentCategory.getElementsByTagName("FAVORITE");

                        if (currentCatName.equals(NONE) && shortcutsInCat.getLength() > 0) {
                            for (int k = 0; k < shortcutsInCat.getLength(); k++) {
                                Element shortcut = (Element)(shortcutsInCat.item(k));
                                Element copy = (Element)(shortcut.cloneNode(true));
                                root.appendChild(copy);
                            }
                        }

                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saves in every case, so a version mismatch always rewrites the file.
        saveDocument(getShortcutsFile());
    }

    /**
     * Return null if this is the "None" category
     */
    private static Category getSimpleCategory(SimpleElement currentNode) {
        // Recurses through nested categories, adding shortcuts and subcategories to the Category
        // in document order.
        Category currentCategory = extractCategoryInfoFromSimpleElement(currentNode);

        if (currentCategory.getLabel().equals(NONE)) {
            return null;
        }

        SimpleNodeList catNodeList = currentNode.getChildElements();

        for (int j = 0; j < catNodeList.getLength(); j++) {
            SimpleElement childNode = (SimpleElement)catNodeList.elementAt(j);
            if (childNode != null) {
                if (isASimpleShortcutNode(childNode)) {
                    currentCategory.addItem(extractShortcutInfoFromSimpleElement(childNode));
                } else if (isASimpleCategoryNode(childNode)) {
                    currentCategory.addItem(getSimpleCategory(childNode));
                }
            }
        }
        return currentCategory;
    }

    /**
     * Return null if this is the "None" category
     */
    private static Category getCategory(Element currentNode) {
        // DOM counterpart of getSimpleCategory; getFirstElement and getNextElement walk the direct
        // children, and the name element matches neither branch.
        Category currentCategory = extractCategoryInfoFromElement(currentNode);

        if (currentCategory.getLabel().equals(NONE)) {
            return null;
        }

        Element catNode = getFirstElement(currentNode);
        if (catNode != null) {

            while (catNode != null) {
                if (catNode != null) {
                    if (isAShortcutNode(catNode)) {
                        currentCategory.addItem(extractShortcutInfoFromElement(catNode));

                    } else if (isACategoryNode(catNode)) {
                        currentCategory.addItem(getCategory(catNode));
                    }
                }
                catNode = getNextElement(catNode);
            }
        }
        return currentCategory;
    }

    /**
     * Returns the first Element child, which may be the title, or null when the node has none.
     */
    private static Element getFirstElement(Element node) {
        Node first = node.getFirstChild();
        while (!(first instanceof Element)) {
            if (first != null) {
                first = first.getNextSibling();
            } else {
                return null;
            }
        }
        return (Element)first;
    }

    /**
     * Parse for the DOM to be used for editing.
     */
    private static Document parseForDomDocument(File favFile) {
        Document doc = null;

        try {

            FileInputStream fis = null;
            // The builder is configured once, with external general and parameter entities turned
            // off where the parser supports those features.
            if (sDocBuilder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Keep external entities out of the parsed shortcuts file
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException pce) {
                    // the parser doesn't support these features
                }
                sDocBuilder = factory.newDocumentBuilder();
            }

            try {
                fis = new FileInputStream(favFile);
                doc = sDocBuilder.parse(fis);
            } catch (SAXParseException p) {
                System.out.println("Could not parse " + favFile.getName());
                return null;
            } catch (FileNotFoundException f) {
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Exception e) {
            // Any other error is printed and null is returned.
            e.printStackTrace();
        }
        return doc;
    }

    private static void removeNode(Node nodeToBeRemoved, Element categoryNode) {
        // A missing node or parent is ignored, so removing an unknown label does nothing to the
        // DOM.
        if (categoryNode == null || nodeToBeRemoved == null) {
            return;
        }
        // removeChild needs the node to be a direct child; otherwise the DOM throws a
        // NOT_FOUND_ERR exception.
        categoryNode.removeChild(nodeToBeRemoved);
    }

    /**
     * Remove the node with the label.
     */
    public static void removeShortcut(String category, String label) {

        // For a named category the cached Category is patched first, which needs the cache to be
        // built and the category to exist at the top level.
        if (!category.equals(getTopLevelNodeName())) {
            Category cat = getTopLevelCategoryByName(category);

            Shortcut shortcut = (Shortcut)cat.getObject(label);
            cat.removeItem(shortcut);
        }

        remove(category, label);
        // The cache is dropped anyway, so the next read is rebuilt from the DOM.
        sTopLevelItems = null;
        saveAndNotify(label, category, ShortcutEvent.REMOVED, null, null);
    }

    /**
     * We want to get rid of the category!
     */
    static void removeShortcutCategory(String category) {
        // Only a category that is a direct child of the root can be removed here; an unknown name
        // changes nothing and fires no event.
        Element node = findCategoryElement(getDocumentNode(), category);
        if (node != null) {
            getDocumentNode().removeChild(node);
            sTopLevelItems = null;
            saveAndNotify(null, category, ShortcutEvent.REMOVEDCAT, null, null);
        }
    }

    private static void remove(String category, String label) {

        Element categoryNode = findCategoryElement(getDocumentNode(), category);

        // Top-level shortcuts are removed from the root itself.
        if (category.equals(NONE)) {
            categoryNode = getDocumentNode();
        }

        // A null label means the whole category is removed, and that path saves and notifies by
        // itself.
        if (label == null) {
            removeShortcutCategory(category);
        } else {
            Element nodeToBeRemoved = findElement(category, label);
            removeNode(nodeToBeRemoved, categoryNode);
        }
    }

    static void restoreDefaults() {
        // Overwrites the file with defaults and tells listeners to reload everything.
        createInitialFavorites();
        notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
    }

    /**
     * Save the document and notify the listeners.
     */
    private static void saveAndNotify(String label, String category, int sType, String oldName, String oldCategory) {
        // Saving comes before notifying, so listeners that reread the file see the change.
        saveDocument(getShortcutsFile());
        notifyListeners(new ShortcutEvent(label, category, sType, oldName, oldCategory));
    }

    /**
     * Write the document to the file; if writing fails, delete the shortcuts file.
     */
    private static void saveDocument(File favFile) {

        // Always serializes the shared sDomDoc, whichever file is passed in.
        FileOutputStream fos = null;
        OutputStreamWriter os = null;
        try {
            fos = new FileOutputStream(favFile);
            os = new OutputStreamWriter(fos, sEncoding);
            XMLUtils.serializeXML(sDomDoc, os, sEncoding);
            // Closing the writer also closes the underlying file stream.
            os.close();
        } catch (Exception e) {
            try {
                if (os != null) {
                  os.close();
                }
            } catch (Exception e1) {
              e1.printStackTrace();
            }

            // After a failed write the shortcuts file is deleted, so the next load finds no file
            // and creates the defaults.
            File fileToDelete = getShortcutsFile();
            if (fileToDelete.exists()) {
              fileToDelete.delete();
            }
        }
    }

    /**
     * Store the network shortcuts file name.
     */
    public static void setNetworkShortcutsLocation(String networkFileName) {
        sNetworkFilename = networkFileName;
    }

    private static void setNodeValueByLabel(Element node, String label, String value) {
        // Searches all descendants and changes the first match, which must already have a text
        // child.
        node.getElementsByTagName(label).item(0).getFirstChild().setNodeValue(value);
    }

    /**
     * Need to hold onto listeners.
     */
    public static void addFavoritesListener(ActionListener l) {
        // Listeners are stored under the ActionListener class, which is loaded by name the first
        // time and cached in actionListenerClass; removal uses the same key.
        sListenerList.add((actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass), l);
    }

    public static void removeFavoritesListener(ActionListener l) {
        sListenerList.remove((actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass), l);
    }

    /**
     * Delegate to fireFavoritesChangedPerformed.
     */
    private static void notifyListeners(ShortcutEvent e) {
        fireFavoritesChangedPerformed(e);
    }

    /**
     * Notify the registered ActionListeners, the last registered first.
     */
    private static void fireFavoritesChangedPerformed(ShortcutEvent e) {

        // EventListenerList stores pairs of class and listener. Example: with A then B registered,
        // the array is [class, A, class, B], so i starts at 2 and B is called before A.
        Object[] listeners = sListenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass)) {
                ((ActionListener)listeners[i + 1]).actionPerformed(e);
            }
        }

    }

    private static boolean isDoneResetting() {
        return sIsDoneCreating;
    }

     /**
      * Clears the flag that createInitialFavorites sets again when it finishes.
      */
     private static void resetCreatingFavsFlag() {
        sIsDoneCreating = false;
    }

    /**
     * Used for testing
     */
    private static void setTestingFlag() {
        // Clearing the document makes the next getDomDocument parse the test file; the cache and
        // cached root are left as they are.
        sIsTesting = true;
        sDomDoc = null;
    }

    /**
     * Used for testing
     */
    private static void setLocalFilenameForTesting(String name) {
        // Sets the test file name before switching to testing mode, so getShortcutsFile returns
        // the given name plus ".xml" in the working directory.
        sLocalFilename = name + ".xml";
        setTestingFlag();
    }

    /**
     * Filled on first use by the listener methods and then reused.
     */
    static java.lang.Class actionListenerClass;

    static Class loadClass(String name) {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException cfe) {
            // A missing class is reported as NoClassDefFoundError, an unchecked error, so callers
            // need no catch.
            throw new NoClassDefFoundError(cfe.getMessage());
        }
        return clazz;
    }
}
