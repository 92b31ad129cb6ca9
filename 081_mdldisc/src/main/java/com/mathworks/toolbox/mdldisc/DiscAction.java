/*
 * Base for the tool's actions. The constructor looks up optional resource strings named by the
 * action name plus a suffix (Label, Icon, Tip, Flyby, Mnemonic, Shortcut) and stores each one it
 * finds as an action value. Any missing key is skipped. Subclasses receive their window through
 * init after construction and override actionPerformed.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.MissingResourceException;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

abstract class DiscAction extends MJAbstractAction {
        /**
         * Key for the untranslated action name; CommandRegistry reads it to find the tools to
         * update.
         */
        public static final String ACTION_NAME = "action_name";
        public static final String STATE = "state";
        public static final String MNEMONIC = "mnemonic";
        public static final String SHORTCUT = "shortcut";

        public DiscAction(String name) {
                putValue(ACTION_NAME, name);
                // Put some info about the action in as values in the action
                try {
                        putValue(Action.NAME, MdlDisc.getString(name + "Label"));
                } catch (MissingResourceException mre) {}
                try {
                        String filename = MdlDisc.getString(name + "Icon");
                        // The icon file name is resolved relative to this class through
                        // getResource.
                        putValue(Action.SMALL_ICON, new ImageIcon(this.getClass().getResource(filename)));
                } catch (MissingResourceException mre) {}
                try {
                        putValue(Action.SHORT_DESCRIPTION, MdlDisc.getString(name + "Tip"));
                } catch (MissingResourceException mre) {}
                try {
                        putValue(Action.LONG_DESCRIPTION, MdlDisc.getString(name + "Flyby"));
                } catch (MissingResourceException mre) {}
                try {
                        String value = MdlDisc.getString(name + "Mnemonic");
                        // Only a one-character mnemonic string is stored; other lengths are
                        // skipped without notice.
                        if (value.length() == 1) putValue(MNEMONIC, new Character(value.charAt(0)));
                } catch (MissingResourceException mre) {}

                try {
                        String shortcut = MdlDisc.getString(name + "Shortcut");
                        // A shortcut such as "CTRL+SHIFT+S" is tokenized on "+". Each leading
                        // token names a KeyEvent constant TOKEN_MASK and the last names VK_TOKEN,
                        // read by reflection. That example gives CTRL_MASK|SHIFT_MASK with VK_S.
                        String[] toks = Util.tokenize(shortcut, "+");
                        Class iConst;
                        int mask = 0;
                        if (toks.length > 0) {
                                // This KeyEvent only supplies the class whose static fields are
                                // read; getInt ignores the instance for static fields.
                                KeyEvent keyEvent = new KeyEvent(new MJButton(), 0, 0, 0, 0);
                                iConst = keyEvent.getClass();
                                for (int i = 0; i < toks.length - 1; i++) {
                                        mask |= iConst.getField(toks[i] + "_MASK").getInt(keyEvent);
                                }
                                int key = iConst.getField("VK_" + toks[toks.length - 1]).getInt(keyEvent);
                                putValue(SHORTCUT, KeyStroke.getKeyStroke(key, mask));
                        } // if length > 0
                } catch (MissingResourceException mre) {}
                catch (NoSuchFieldException nsfe) {}
                catch (IllegalAccessException iae) {}
        } // DiscAction()


        abstract public void init(MdlDiscWindow frame);
        public void actionPerformed(ActionEvent e) {}

}
