package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.MBasicMenuItemUI;
import com.mathworks.mwswing.plaf.MWindowsMenuItemUI;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class MJMenuItem extends JMenuItem {
    private PropertyChangeListener fActionPropertyHandler;
    private boolean fTreatAmpersandAsMnemonic = true;
    protected static final String BASE_NAME = "MenuItem";

    public MJMenuItem() {
    }

    public MJMenuItem(Action action) {
        setAction(action);
    }

    public MJMenuItem(Icon icon) {
        super(icon);
    }

    public MJMenuItem(String text) {
        this(text, true);
    }

    public MJMenuItem(String text, boolean useMnemonic) {
        this.fTreatAmpersandAsMnemonic = useMnemonic;
        setText(text);
    }

    public MJMenuItem(String text, Icon icon) {
        super(icon);
        setText(text);
    }

    public MJMenuItem(String text, int mnemonic) {
        super(MJUtilities.exciseAmpersand(text), mnemonic);
    }

    public void updateUI() {
        if (PlafUtils.isWindowsLookAndFeel()) {
            setUI(new MWindowsMenuItemUI());
        } else if (PlafUtils.isPlasticLookAndFeel()) {
            setUI(new MBasicMenuItemUI());
        } else {
            super.updateUI();
        }
    }

    public Color getForeground() {
        return (PlatformInfo.isWindowsVistaAppearance() && !this.isEnabled()
            ? UIManager.getColor("MenuItem.foreground") : super.getForeground());
    }

    public void setText(String text) {
        if (text == null) {
            super.setText(null);
            setMnemonic('\u0000');
        } else {
            if (this.fTreatAmpersandAsMnemonic) {
                super.setText(MJUtilities.exciseAmpersand(text));
                if (this.getAction() == null || this.getAction().getValue("Name") != text ||
                    this.getAction().getValue("AmpersandIsMnemonic") == null) {
                    MJUtilities.setMnemonicFromText(this, text);
                }
            } else {
                super.setText(text);
            }
        }
    }

    public void setAction(Action newAction) {
        this.setAction(newAction, newAction != null && newAction.getValue("AmpersandIsMnemonic") != null ?
            ((Boolean)newAction.getValue("AmpersandIsMnemonic")).booleanValue() : true);
    }

    private void setAction(Action newAction, boolean useAmpersandMnemonic) {
        Action oldAction = this.getAction();
        if (oldAction != null) {
            WeakPropertyChangeCoupler.detach(oldAction, this.fActionPropertyHandler);
            if (oldAction.getValue("AcceleratorKey") != null) {
                this.setAccelerator((KeyStroke)null);
            }
        }

        this.fTreatAmpersandAsMnemonic = useAmpersandMnemonic;
        super.setAction(newAction);
        if (newAction == null) {
            if (oldAction instanceof MJAbstractAction) {
                this.setName("MenuItem");
            }

        } else {
            if (newAction.getValue("ShortDescription") != null) {
                this.setToolTipText((String)null);
            }

            if (this.fActionPropertyHandler == null) {
                this.fActionPropertyHandler = this.new ActionPropertyHandler();
            }

            WeakPropertyChangeCoupler.attach(newAction, this.fActionPropertyHandler);
            KeyStroke accelerator = (KeyStroke)newAction.getValue("AcceleratorKey");
            if (accelerator != null) {
                this.setAccelerator(accelerator);
            }

            Integer mnemonicIndex = (Integer)newAction.getValue("MnemonicIndex");
            if (mnemonicIndex != null) {
                this.setDisplayedMnemonicIndex(mnemonicIndex);
            }

            String name = (String)newAction.getValue("ComponentName");
            if (name != null) {
                this.setName(name + "MenuItem");
            }
        }
    }

    private class ActionPropertyHandler implements PropertyChangeListener {
        private ActionPropertyHandler() {
        }

        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("AcceleratorKey")) {
                MJMenuItem.this.setAccelerator((KeyStroke)e.getNewValue());
                MJMenuItem.this.repaint();
            } else if (e.getPropertyName().equals("AcceleratorSequence")) {
                if (e.getNewValue() != null) {
                    MJMenuItem.this.setAccelerator((KeyStroke)null);
                }

                MJMenuItem.this.repaint();
            } else if (e.getPropertyName().equals("ShortDescription")) {
                MJMenuItem.this.setToolTipText((String)null);
            } else if (e.getPropertyName().equals("MnemonicKey")) {
                if (MJMenuItem.this.getMnemonic() != 0 && MJPopupMenu.isInContextMenu(MJMenuItem.this)) {
                    MJPopupMenu.removeMnemonic(MJMenuItem.this);
                }
            } else if (e.getPropertyName().equals("ComponentName")) {
                String name = (String)e.getNewValue();
                if (name != null) {
                    MJMenuItem.this.setName(name + "MenuItem");
                }
            }

        }
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        InputMap map = this.getInputMap(condition);
        ActionMap am = this.getActionMap();
        if (map != null && am != null && this.isEnabled()) {
            Object binding = map.get(ks);
            Action action = binding == null ? null : am.get(binding);
            if (action != null) {
                return !isInDisabledParent(this) && super.processKeyBinding(ks, e, condition, pressed);
            }
        }

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    static boolean isInDisabledParent(JComponent component) {
        if (component instanceof JPopupMenu) {
            if (((JPopupMenu)component).getInvoker() instanceof JMenuItem || ((JPopupMenu)component).getInvoker() instanceof JPopupMenu) {
                return isInDisabledParent((JComponent)((JPopupMenu)component).getInvoker());
            }
            return false;
        } else if (component == null) {
            return false;
        }

        return !component.isVisible() || !component.isEnabled() ? true :
            (component.getParent() instanceof JMenuItem || component.getParent() instanceof JPopupMenu ?
            isInDisabledParent((JComponent)component.getParent()) : false);
    }
}
