/*
 * Stand-in for JIDE's commercial wizard framework (com.jidesoft.wizard, served by no registry): a dialog that
 * shows the pages of a jide-oss page list one at a time above a row of Back, Next, Finish and Cancel
 * buttons. The page shown sets the buttons up (setupWizardButtons, then its button events); the actions
 * given for the buttons run on a click. A null page asked for moves to the page after the current one (the
 * callers' Next actions ask so). Finish closes the dialog until a finish action is given; the dialog result
 * is -1 (cancelled) until set. Called members only.
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardDialog extends JDialog {

    static final String[] BUTTON_NAMES = {ButtonNames.BACK, ButtonNames.NEXT, ButtonNames.FINISH, ButtonNames.CANCEL};

    private final Map<String, AbstractButton> fButtons = new LinkedHashMap<>();
    private final CardLayout fCards = new CardLayout();
    private final JPanel fPagePane = new JPanel(fCards);
    private final JLabel fBanner = new JLabel();
    private final List<AbstractDialogPage> fVisited = new ArrayList<>();
    private final ButtonListener fButtonListener = this::buttonEvent;
    private PageList fPageList = new PageList();
    private ButtonPanel fButtonPanel;
    private boolean fStepsPaneNavigable = true;
    private int fDialogResult = -1;
    /** Until a finish action is given, Finish closes the dialog with the result 0. */
    private final ActionListener fFinishDefault = e -> {
        setDialogResult(0);
        dispose();
    };

    /** A modal dialog with no owner. */
    public WizardDialog() {
        super((Frame) null, true);
        init();
    }

    public WizardDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public WizardDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public WizardDialog(Frame owner, String title) {
        super(owner, title);
        init();
    }

    private void init() {
        for (String name : BUTTON_NAMES) {
            JButton button = new JButton(name);
            button.setName(name);
            fButtons.put(name, button);
        }
        fButtons.get(ButtonNames.FINISH).addActionListener(fFinishDefault);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fBanner, BorderLayout.NORTH);
        getContentPane().add(fPagePane, BorderLayout.CENTER);
    }

    protected ButtonPanel createButtonPanel() {
        ButtonPanel panel = new ButtonPanel();
        for (AbstractButton button : fButtons.values()) {
            panel.addButton(button);
        }
        return panel;
    }

    public ButtonPanel getButtonPanel() {
        if (fButtonPanel == null) {
            fButtonPanel = createButtonPanel();
            getContentPane().add(fButtonPanel, BorderLayout.SOUTH);
        }
        return fButtonPanel;
    }

    /** The result its buttons set; -1 (cancelled) until one does. */
    public void setDialogResult(int result) {
        fDialogResult = result;
    }

    public int getDialogResult() {
        return fDialogResult;
    }

    public AbstractButton getButtonByName(String name) {
        return fButtons.get(name);
    }

    public void setPageList(PageList pageList) {
        fPageList = pageList;
        fPagePane.removeAll();
        for (int i = 0; i < pageList.getPageCount(); i++) {
            AbstractDialogPage page = pageList.getPage(i);
            if (page instanceof AbstractWizardPage) {
                ((AbstractWizardPage) page).setOwner(this);
            }
            page.addButtonListener(fButtonListener);
            fPagePane.add(page, page.getTitle());
        }
        fVisited.clear();
        if (pageList.getPageCount() > 0) {
            setCurrentPage(pageList.getPage(0), false);
        }
    }

    public PageList getPageList() {
        return fPageList;
    }

    public AbstractDialogPage getCurrentPage() {
        return fPageList.getCurrentPage();
    }

    public List<AbstractDialogPage> getVisitedPages() {
        return fVisited;
    }

    public void setStepsPaneNavigable(boolean navigable) {
        fStepsPaneNavigable = navigable;
    }

    public boolean isStepsPaneNavigable() {
        return fStepsPaneNavigable;
    }

    public void setCurrentPage(String title) {
        setCurrentPage(fPageList.getPageByFullTitle(title), true);
    }

    public void setCurrentPage(AbstractDialogPage page, boolean fireEvent) {
        if (page == null) {
            int next = fPageList.getIndexOf(getCurrentPage()) + 1;
            if (next <= 0 || next >= fPageList.getPageCount()) {
                return;
            }
            page = fPageList.getPage(next);
        }
        fPageList.setCurrentPage(page);
        fVisited.remove(page);
        fVisited.add(page);
        page.initialize();
        getButtonPanel();
        fCards.show(fPagePane, page.getTitle());
        boolean banner = !(page instanceof AbstractWizardPage) || ((AbstractWizardPage) page).showBannerPane();
        fBanner.setText(page.getTitle());
        fBanner.setVisible(banner);
        if (page instanceof AbstractWizardPage) {
            ((AbstractWizardPage) page).setupWizardButtons();
        }
        fPagePane.revalidate();
        fPagePane.repaint();
    }

    public void setBackAction(Action action) {
        setButtonAction(ButtonNames.BACK, action);
    }

    public void setNextAction(Action action) {
        setButtonAction(ButtonNames.NEXT, action);
    }

    public void setFinishAction(Action action) {
        fButtons.get(ButtonNames.FINISH).removeActionListener(fFinishDefault);
        setButtonAction(ButtonNames.FINISH, action);
    }

    public void setCancelAction(Action action) {
        setButtonAction(ButtonNames.CANCEL, action);
    }

    private void setButtonAction(String name, Action action) {
        AbstractButton button = fButtons.get(name);
        button.setAction(action);
        button.setName(name);
    }

    private void buttonEvent(ButtonEvent event) {
        AbstractButton button = fButtons.get(event.getButtonName());
        if (button == null) {
            if (fButtonPanel == null) {
                return;
            }
            button = (AbstractButton) fButtonPanel.getButtonByName(event.getButtonName());
            if (button == null) {
                return;
            }
        }
        switch (event.getID()) {
            case ButtonEvent.SHOW_BUTTON: button.setVisible(true); break;
            case ButtonEvent.HIDE_BUTTON: button.setVisible(false); break;
            case ButtonEvent.ENABLE_BUTTON: button.setEnabled(true); break;
            case ButtonEvent.DISABLE_BUTTON: button.setEnabled(false); break;
            case ButtonEvent.SET_DEFAULT_BUTTON:
                if (button instanceof JButton) {
                    getRootPane().setDefaultButton((JButton) button);
                }
                break;
            default: break;
        }
    }
}
