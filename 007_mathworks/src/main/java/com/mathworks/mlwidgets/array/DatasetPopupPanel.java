/*
 * Builds the popup shown for one variable (column) of a dataset-style table. The popup has two
 * sort buttons, editable units and description sections, and a summary label with a resize grip.
 * An edit is committed to the table only when its field loses focus and the text differs from the
 * section's recorded current text. Pressing Enter in either field runs the dismiss action.
 * populateMetadataFields loads units and description on the MATLAB thread, then fills the fields
 * on the event dispatch thread. The table is reached only through the MetadataTable interface,
 * which DatasetTableWrapper implements by delegating to an AbstractDatasetTable.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.ddux.ddux;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Pair;
import com.mathworks.widgets.KeyEventPreprocessor;
import com.mathworks.widgets.PromptingTextField;
import com.mathworks.widgets.WidgetUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class DatasetPopupPanel extends MJPanel {
    private MetadataTable fDatasetTable;
    private MJButton fAscendingButton;
    private MJButton fDescendingButton;
    private MJLabel fVariableSummaryLabel;
    /**
     * Starts at -1 but is always overwritten by the constructor; it indexes the table's variables
     * in every getter and setter call.
     */
    private int fVariableIndex = -1;
    /**
     * Stays null until setDismissAction is called, and every caller checks for null first.
     */
    private ActionListener fDismissAction;
    private DescriptionSectionPanel fDescriptionPanel;
    private UnitsSectionPanel fUnitsPanel;

    /**
     * Adapts the concrete table to MetadataTable so the rest of the panel depends only on that
     * interface.
     */
    DatasetPopupPanel(final AbstractDatasetTable table, final int varIndex) {
        this(new DatasetTableWrapper(table), varIndex);
    }

    private DatasetPopupPanel(final MetadataTable table, final int varIndex) {
        super(new BorderLayout());
        setOpaque(true);
        setName("DatasetHeaderPopupPanel");
        this.setBorder(BorderFactory.createLineBorder(Color.black));

        // Buttons
        final MJPanel buttons = new MJPanel(new GridLayout(2, 1));
        buttons.setOpaque(false);
        fDatasetTable = table;
        fVariableIndex = varIndex;

        fAscendingButton = new MJButton(
                ArrayUtils.getResource("dataset.ascend"),
                new ImageIcon(GroupHeaderUI.class.getResource("/com/mathworks/common/icons/resources/sort_az_ascending.png")));
        fAscendingButton.setName("AscendingButton");
        customizeButton(fAscendingButton);
        fAscendingButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent l) {
                sortAscending(l);
            }
        });

        buttons.add(fAscendingButton);

        fDescendingButton = new MJButton(
                ArrayUtils.getResource("dataset.descend"),
                new ImageIcon(GroupHeaderUI.class.getResource("/com/mathworks/common/icons/resources/sort_az_descending.png")));
        fDescendingButton.setName("DescendingButton");
        customizeButton(fDescendingButton);
        fDescendingButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent l) {
                sortDescending(l);
            }
        });
        buttons.add(fDescendingButton);

        add(buttons, BorderLayout.NORTH);

        // Units and description
        fDescriptionPanel = new DescriptionSectionPanel();
        fUnitsPanel = new UnitsSectionPanel();
        final MJPanel fUnitsAndDescriptionPanels = new MJPanel(new BorderLayout());
        fUnitsAndDescriptionPanels.add(fUnitsPanel, BorderLayout.NORTH);
        fUnitsAndDescriptionPanels.add(fDescriptionPanel, BorderLayout.CENTER);
        add(fUnitsAndDescriptionPanels, BorderLayout.CENTER);

        // Add listeners to update the description when the user leaves
        // making a change
        fDescriptionPanel.addTextFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                if (!fDescriptionPanel.getText().equals(fDescriptionPanel.getCurrentText())) {
                    applyDescriptionChange();
                }
            }
        });


        // adds a listener to the text area so that the enter key runs the dismiss action
        fDescriptionPanel.addTextActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (fDismissAction != null) {
                    fDismissAction.actionPerformed(e);
                }
            }
        });

        // Add listeners to update the units when the user leaves
        // making a change
        fUnitsPanel.addTextFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(final FocusEvent e) {
                if (!fUnitsPanel.getText().equals(fUnitsPanel.getCurrentText())) {
                    applyUnitsChange();
                }
            }
        });

        // adds a listener to the text field so that the enter key runs the dismiss action
        fUnitsPanel.addTextActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (fDismissAction != null) {
                    fDismissAction.actionPerformed(e);
                }
            }
        });

        // Corner grip in the bottom right corner
        final MJCornerGrip grip = MJCornerGrip.createAlwaysVisibleCornerGrip();

        final MJPanel variableSummary = new MJPanel(new BorderLayout());

        // Falls back to {0, 0} when the model is not a TabularObjectTableModel; only the first
        // element goes to getVariableSummary.
        int[] gridSize = new int[]{0, 0};
        if (fDatasetTable.getModel() instanceof TabularObjectTableModel) {
            gridSize = ((TabularObjectTableModel) fDatasetTable.getModel()).getVariableGridSize();
        }

        // Left as an empty label unless the column model is a TabularObjectColumnModel.
        fVariableSummaryLabel = new MJLabel();

        if (fDatasetTable.getColumnModel() instanceof TabularObjectColumnModel) {
            fVariableSummaryLabel = new MJLabel(((TabularObjectColumnModel) fDatasetTable.getColumnModel()).getVariableSummary(fVariableIndex, gridSize[0]));
        }
        fVariableSummaryLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        fVariableSummaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fVariableSummaryLabel.setName("VariableSummaryLabel");
        variableSummary.add(grip, BorderLayout.EAST);
        variableSummary.add(fVariableSummaryLabel, BorderLayout.CENTER);
        add(variableSummary, BorderLayout.SOUTH);
    }

    /**
     * Writes the text to the table, then records it as the current text so a later focus loss with
     * the same text does not write it again. It then logs the action.
     */
    private void applyDescriptionChange() {
        fDatasetTable.setVariableDescription(fDescriptionPanel.getText(), fVariableIndex);
        fDescriptionPanel.setCurrentText(fDescriptionPanel.getText());
        UserActionLogger.logVEActionEventData("DescriptionTextField",
                ddux.EventType.SET_DESCRIPTION, fDatasetTable.getName());
    }

    private void applyUnitsChange() {
        fDatasetTable.setVariableUnits(fUnitsPanel.getText(), fVariableIndex);
        fUnitsPanel.setCurrentText(fUnitsPanel.getText());
        UserActionLogger.logVEActionEventData("UnitsTextField",
                ddux.EventType.SET_UNITS, fDatasetTable.getName());
    }

    /**
     * Gives each sort button a black outline and a left-aligned icon with the text to its right,
     * 10 pixels apart.
     */
    private static void customizeButton(final MJButton button) {
        button.setBorderPainted(true);
        button.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.black),
                BorderFactory.createEmptyBorder(1, 2, 1, 2)));
        button.setOpaque(false);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        button.setContentAreaFilled(true);
        button.setRolloverEnabled(true);
        button.setFlyOverAppearance(true);
        button.setIconTextGap(10);
    }

    /**
     * Reads units then description in one MATLAB-thread task and applies them on the event
     * dispatch thread before afterPopulate runs. When MATLAB is unavailable nothing runs,
     * including afterPopulate.
     */
    void populateMetadataFields(final Runnable afterPopulate) {
        final MatlabWorker worker = new MatlabWorker<Pair<String, String>>() {
            @Override
            public Pair<String, String> runOnMatlabThread() {
                return new Pair<String, String>(
                        fDatasetTable.getVariableUnits(fVariableIndex),
                        fDatasetTable.getVariableDescription(fVariableIndex)
                );
            }

            @Override
            public void runOnAWTEventDispatchThread(final Pair<String, String> result) {
                setUnitsAndDescription(result);
                if (afterPopulate != null) {
                    afterPopulate.run();
                }
            }
        };

        if (Matlab.isMatlabAvailable()) {
            worker.start();
        }
    }

    /**
     * Disabled buttons show the "no sort" tooltip; enabling clears any tooltip.
     */
    void setSortEnabled(final boolean enabled) {
        fAscendingButton.setEnabled(enabled);
        fDescendingButton.setEnabled(enabled);

        if (!enabled) {
            final String tooltip = ArrayUtils.getResource("dataset.NoSortCells");
            fAscendingButton.setToolTipText(tooltip);
            fDescendingButton.setToolTipText(tooltip);
        } else {
            fAscendingButton.setToolTipText(null);
            fDescendingButton.setToolTipText(null);
        }
    }

    /**
     * A null pair is ignored, and each element must be non-null because length() is called on it.
     * An empty value leaves its field untouched, so the prompt still shows. setText also records
     * the loaded value as current text.
     */
    private void setUnitsAndDescription(final Pair<String, String> unitsAndDescription) {
        if(unitsAndDescription == null) {
            return;
        }
        final String units = unitsAndDescription.getFirst();
        if (units.length() > 0) {
            fUnitsPanel.setText(units);
        }

        final String description = unitsAndDescription.getSecond();
        if (description.length() > 0) {
            fDescriptionPanel.setText(description);
            final JTextArea tb = (JTextArea) fDescriptionPanel.getContentTextField();
            // Integer division gives one row per 30 characters, for example 75 characters gives 2
            // rows and under 30 gives 0.
            tb.setRows(description.length() / 30);
        }
    }

    int getVariableIndex() {
        return fVariableIndex;
    }

    void setDismissAction(final ActionListener dismissAction) {
        fDismissAction = dismissAction;
    }

    /**
     * Dismisses the popup first, then sorts the table and logs the click under the button's name.
     */
    private void sortAscending(final ActionEvent e) {
        if (fDismissAction != null) {
            fDismissAction.actionPerformed(e);
        }
        fDatasetTable.sortAscending();
        UserActionLogger.logVEActionEventData(fAscendingButton.getName(),
                ddux.EventType.COLUMN_SORT, fDatasetTable.getName());
    }

    private void sortDescending(final ActionEvent e) {
        if (fDismissAction != null) {
            fDismissAction.actionPerformed(e);
        }
        fDatasetTable.sortDescending();
        UserActionLogger.logVEActionEventData(fDescendingButton.getName(),
                ddux.EventType.COLUMN_SORT, fDatasetTable.getName());
    }

    /**
     * Lays out a grey heading bar above a white content area holding one text component. The
     * superclass constructor calls createTextField, so each subclass must assign iContentTextField
     * there before it is added to the layout.
     */
    private static abstract class SectionPanel extends MJPanel {
        private MJPanel iHeadingPanel = new MJPanel(new BorderLayout());
        private MJPanel iContentPanel = new MJPanel(new BorderLayout());
        protected JTextComponent iContentTextField;
        protected FocusListener iTextFocusListener;
        /**
         * Tracks the value last loaded or committed; focus-loss listeners compare the live text
         * against it.
         */
        private String iCurrentText = "";


        SectionPanel(final String headingText) {
            super(new BorderLayout());
            setOpaque(true);
            setBackground(Color.WHITE);

            iContentPanel.setOpaque(true);
            iContentPanel.setBackground(Color.WHITE);
            iHeadingPanel.setOpaque(true);
            iHeadingPanel.setBackground(Color.lightGray);

            final MJLabel headingLabel = new MJLabel(headingText);
            headingLabel.setForeground(Color.white);
            iHeadingPanel.add(headingLabel, BorderLayout.WEST);

            createTextField();
            iContentPanel.add(iContentTextField, BorderLayout.CENTER);

            add(iHeadingPanel, BorderLayout.NORTH);
            add(iContentPanel, BorderLayout.CENTER);
        }

        protected abstract void createTextField();

        /**
         * Replaces the shown text and the recorded current text together, then relayouts so a
         * description with more rows can grow.
         */
        void setText(final String text) {
            iContentTextField.setText(text);
            iCurrentText = text;
            this.revalidate();
            this.repaint();
        }

        abstract void addTextActionListener(ActionListener actionListener);

        void addTextFocusListener(final FocusListener focusListener) {
            iContentTextField.addFocusListener(focusListener);
        }

        String getText() {
            return iContentTextField.getText();
        }

        void setCurrentText(final String currentText) {
            iCurrentText = currentText;
        }

        String getCurrentText() {
            return iCurrentText;
        }

        JTextComponent getContentTextField() {
            return iContentTextField;
        }
    }

    private static class UnitsSectionPanel extends SectionPanel {
        UnitsSectionPanel() {
            super(ArrayUtils.getResource("dataset.units"));
        }

        /**
         * Units use a single-line prompting field with a 1-pixel empty border and the panel's
         * font.
         */
        protected void createTextField() {
            iContentTextField = new PromptingTextField(ArrayUtils.getResource("dataset.unitsprompt"));
            iContentTextField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            iContentTextField.setName("UnitsTextField");
            iContentTextField.setFont(this.getFont());
            iContentTextField.setOpaque(false);
        }

        void addTextActionListener(final ActionListener actionListener) {
            ((JTextField) iContentTextField).addActionListener(actionListener);
        }
    }

    private static class DescriptionSectionPanel extends SectionPanel {
        DescriptionSectionPanel() {
            super(ArrayUtils.getResource("dataset.description"));
        }

        /**
         * The description is a word-wrapping text area, so long text breaks at word boundaries
         * instead of scrolling sideways.
         */
        protected void createTextField() {
            iContentTextField = new PromptingTextArea(ArrayUtils.getResource("dataset.descriptionprompt"));
            iContentTextField.setName("DescriptionTextField");
            iContentTextField.setFont(this.getFont());
            ((JTextArea) iContentTextField).setLineWrap(true);
            ((JTextArea) iContentTextField).setWrapStyleWord(true);
            iContentTextField.setOpaque(false);
        }

        void addTextActionListener(final ActionListener actionListener) {
            ((PromptingTextArea) iContentTextField).addActionListener(actionListener);
        }
    }

    /**
     * A text area that draws grey prompt text while it is empty and unfocused. It keeps its own
     * Enter listeners, because JTextArea has no action listeners.
     */
    private static class PromptingTextArea extends MJTextArea {
        private String fPromptText = "";
        private final KeyEventPreprocessor fPreprocessor;
        private List<ActionListener> fActionListeners = new ArrayList<ActionListener>();

        private PromptingTextArea(String promptText) {
            this(promptText, null);
        }

        private PromptingTextArea(final String promptText, final KeyEventPreprocessor preprocessor) {
            checkPromptText(promptText);
            fPromptText = promptText;
            setName("PromptingTextField");
            this.addFocusListener(createFocusListener());
            fPreprocessor = preprocessor;
            MJUtilities.registerWithKeyBindingManager(this,
                    MatlabKeyBindings.getManager(), "MATLABDesktop");
        }

        /**
         * The prompt is drawn on a copy of the Graphics, which is then disposed, so its colour and
         * clip do not leak to later painting. The baseline is the caret rectangle's bottom minus
         * the font descent. If modelToView returns null, the prompt is drawn at 0,0.
         */
        @Override
        public void paint(final Graphics g) {
            super.paint(g);
            if (!this.hasFocus() && getText().length() == 0) {
                try {
                    final Rectangle rectangle = modelToView(0);
                    final FontMetrics fontMetrics = getFontMetrics(getFont());

                    int x = 0, y = 0;
                    if (rectangle != null) {
                        x = rectangle.x;
                        y = rectangle.y + rectangle.height - fontMetrics.getDescent();
                    }

                    final Graphics promptGraphic = g.create();
                    promptGraphic.setClip(0, 0, getWidth() - getInsets().right, getHeight());
                    promptGraphic.setColor(UIManager.getColor("TextField.inactiveForeground"));
                    promptGraphic.drawString(fPromptText, x, y);
                    promptGraphic.dispose();
                } catch (BadLocationException e) {
                    //Can't happen, as index is 0.
                    assert (false);
                }
            }
        }

        public static String getDefaultPromptText() {
            return WidgetUtils.lookup("PromptingTextField.defaultPromptingText");
        }

        /**
         * Removing before adding keeps a listener registered at most once; re-adding it moves it
         * to the end of the firing order.
         */
        public void addActionListener(final ActionListener listener) {
            fActionListeners.remove(listener); // one time only
            fActionListeners.add(listener);
        }

        /**
         * Repaints on every focus change so the prompt appears or disappears at once.
         */
        private FocusListener createFocusListener() {
            return new FocusListener() {
                public void focusGained(final FocusEvent e) {
                    PromptingTextArea.this.repaint();
                }

                public void focusLost(final FocusEvent e) {
                    PromptingTextArea.this.repaint();
                }
            };
        }

        /**
         * A null prompt is rejected in both the constructor and setPromptText.
         */
        private static void checkPromptText(final String promptText) {
            if (promptText == null) {
                throw new IllegalArgumentException("Prompt text cannot be null.");
            }
        }

        public String getPromptText() {
            return fPromptText;
        }

        public void setPromptText(final String promptText) {
            checkPromptText(promptText);
            fPromptText = promptText;
            repaint();
        }

        // consume the enter so that we can perform any actions that should be performed when the enter is pressed
        @Override
        public void processComponentKeyEvent(final KeyEvent event) {
            // With a preprocessor, every key event goes to it instead. Otherwise any event whose
            // key code is Enter fires each listener with command "enter" and is consumed, and all
            // other keys take the normal path.
            if (fPreprocessor != null) {
                fPreprocessor.processComponentKeyEvent(event, this);
            } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                for (final ActionListener listener : fActionListeners) {
                    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "enter"));
                }
                event.consume();
            } else {
                super.processComponentKeyEvent(event);
            }
        }
    }

    /**
     * Lists the table operations the popup needs, so it can work with any table that supplies
     * per-variable units, description and sorting.
     */
    public interface MetadataTable {
        void setVariableDescription(String description, int varIndex);

        void setVariableUnits(String units, int varIndex);

        TableModel getModel();

        String getVariableUnits(int varIndex);

        String getVariableDescription(int varIndex);

        TableColumnModel getColumnModel();

        void sortAscending();

        void sortDescending();

        String getName();
    }

    /**
     * Implements every MetadataTable method by forwarding directly to the wrapped
     * AbstractDatasetTable, with no extra logic.
     */
    protected static class DatasetTableWrapper implements MetadataTable {
        private AbstractDatasetTable iDatasetTable;

        DatasetTableWrapper(final AbstractDatasetTable iDatasetTable) {
            this.iDatasetTable = iDatasetTable;
        }

        public void setVariableDescription(final String description, final int varIndex) {
            iDatasetTable.setVariableDescription(description, varIndex);
        }

        public void setVariableUnits(final String units, final int varIndex) {
            iDatasetTable.setVariableUnits(units, varIndex);
        }

        public TableModel getModel() {
            return iDatasetTable.getModel();
        }

        public String getVariableUnits(final int varIndex) {
            return iDatasetTable.getVariableUnits(varIndex);
        }

        public String getVariableDescription(final int varIndex) {
            return iDatasetTable.getVariableDescription(varIndex);
        }

        public TableColumnModel getColumnModel() {
            return iDatasetTable.getColumnModel();
        }

        public void sortAscending() {
            iDatasetTable.sortAscending();
        }

        public void sortDescending() {
            iDatasetTable.sortDescending();
        }

        public String getName() {
            return iDatasetTable.getName();
        }
    }
}
