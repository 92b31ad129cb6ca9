package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Dialog that prompts the user to enter some text.
 *
 */
@ThreadCheck(access = OnlyEDT.class)
public abstract class StringSpecificationDialog extends ProjectDialog {

    private static final int WINDOW_WIDTH = ResolutionUtils.scaleSize(300);

    private final JTextComponent fCommentEditor;
    private final JPanel fOptionsPanel;
    private final JButton fCancel;
    private final JButton fSubmit;

    /**
     * Holds the last result. Null means cancelled; otherwise it is the editor text, possibly
     * empty.
     */
    private final AtomicReference<String> fString = new AtomicReference<String>();

    /**
     * Constructor.
     *
     * @param title     The title for this dialog
     * @param component The parent component
     */
    public StringSpecificationDialog(String title, Component component) {
        super(title, component);
        setName("StringSpecificationDialog");

        // getTextEditor, createOptionPanel and getSubmitButtonName are called from this
        // constructor, before a subclass's own fields are initialised. Overrides must not depend
        // on those fields.
        fCommentEditor = getTextEditor();

        fOptionsPanel = createOptionPanel();

        fSubmit = new MJButton(getSubmitButtonName());
        fSubmit.setName("submit");
        fSubmit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submit();
            }
        });

        fCancel = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        fCancel.setName("cancel");
        fCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancel();
            }
        });

        // All four components must exist before layout, because GroupLayout places them directly.
        layoutComponents();

        pack();

        // Fixed width; the dialog's size is not stored.
        setSize(new Dimension(WINDOW_WIDTH, getHeight()));
        // Only the width is fixed. The height comes from pack(), so it follows the editor and any
        // options panel.
        setStoreSize(false);
    }

    /**
     * This method is for derived classes to define an options panel component that should be laid between the text editor
     * and the submit and cancel buttons. If method is not overwritten by a derived class no options panel will be provided.
     *
     * @return Null, if dialog should not provide an option panel component. Otherwise, return the component for the option panel.
     */
    protected JPanel createOptionPanel() {
        return null;
    }

    /**
     * This method is for the derived class to define its submit button.
     * It could also be specified dynamically, for example, if the button
     * name depends on an item being edited.
     *
     * @return the name of the submit button
     */
    protected String getSubmitButtonName() {
        return SlProjectResources.getString("ui.button.submit");
    }

    /**
     * This method is for derived classes to define a text editor component they wish to use into which the user will
     * be expected to type or edit some text. If method is not overwritten by a derived class, then a single line text
     * editor will be provided.
     *
     * @return the text editor component
     */
    protected JTextComponent getTextEditor() {
        JTextField textEditor = new MJTextField();
        textEditor.setName("TextSpecificationField");
        // Pressing Enter in the single-line field submits, just as the submit button does.
        textEditor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submit();
            }
        });
        return textEditor;
    }

    /**
     * Return the default string to appear in the text editor.
     * The default implementation returns null, which leaves the
     * string empty.
     *
     * @return default string for text editor
     */
    protected String getDefaultValue() {
        return null;
    }

    private void cancel() {
        // Null marks cancellation, so acquireInput returns null rather than the text typed.
        fString.set(null);
        setVisible(false);
    }

    private void submit() {
        // Empty text is stored as "", which keeps it distinct from cancel.
        fString.set(fCommentEditor.getText());
        setVisible(false);
    }

    private void layoutComponents() {
        GroupLayout layout = new GroupLayout(getContentPane());
        setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        GroupLayout.Group horizontalGroup = layout.createParallelGroup().addComponent(fCommentEditor);
        if (null != fOptionsPanel) horizontalGroup.addComponent(fOptionsPanel);
        // The zero-to-unbounded gap pushes Submit and Cancel to the right edge.
        horizontalGroup.addGroup(layout.createSequentialGroup().addGap(0, 0, Integer.MAX_VALUE)
                                        .addComponent(fSubmit).addComponent(fCancel));
        layout.setHorizontalGroup(horizontalGroup);

        GroupLayout.Group verticalGroup = layout.createSequentialGroup().addComponent(fCommentEditor);
        // The options panel is optional. When it is absent, the buttons sit directly below the
        // editor.
        if (null != fOptionsPanel) verticalGroup.addComponent(fOptionsPanel);
        verticalGroup.addGroup(layout.createParallelGroup().addComponent(fSubmit).addComponent(fCancel));
        layout.setVerticalGroup(verticalGroup);
    }

    /**
     * Shows the dialog and allows the user to type text, and then returns the result of
     * their input. May return an empty string if the user typed no text, and returns
     * null if the user cancelled.
     *
     * @return the string retrieved from the dialog
     */
    public String acquireInput() {
        // Resets the editor on every call, so earlier input is not shown again. A null default
        // clears the field.
        fCommentEditor.setText(getDefaultValue());
        fString.set(null);
        fCommentEditor.requestFocusInWindow();
        setVisible(true);
        // Reads the value that submit or cancel stored before hiding the dialog.
        return fString.get();
    }
}
