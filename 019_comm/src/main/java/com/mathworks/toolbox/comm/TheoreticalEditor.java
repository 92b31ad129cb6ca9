/*
 * Builds the form for editing one theoretical curve: an Eb/N0 panel, channel, modulation and
 * coding panels separated by rules, and a plot button at the bottom, stacked vertically. setObject
 * binds a Theoretical, makes it the plot button's action listener and loads its 18 values into the
 * widgets through setParams. Edits flow back to that Theoretical: selection controls write on
 * action or item events, and text fields write only when they lose focus. The channel combo box
 * and the modulation controls also fire into the other panels' actionPerformed methods, which
 * enable, hide or reset dependent controls. Every handler writes to theoretical, so setObject must
 * run before any of these events fire.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JSeparator;

/**
 * <p>Title: Theoretical editor</p>
 *
 * <p>Description: The editor where you specify parameters for theoretical curves</p>
 *
 */
class TheoreticalEditor extends AbstractEditor {
  /**
   * The space allocated for labels.
   */
  private static Dimension labelSpace;

  /**
   * The theoretical associated with this editor.
   */
  private Theoretical theoretical;

  /**
   * The panel for the channel.
   */
  private ChannelPanel channelPanel;

  /**
   * The panel for the modulation.
   */
  private ModPanel modPanel;

  /**
   * The panel for the coding.
   */
  private CodingPanel codingPanel;

  /**
   * Fourth separator, between the coding panel and the plot panel. The other three separators are
   * locals in the constructor because nothing else refers to them.
   */
  private final JSeparator separator4 = new JSeparator();

  /**
   * Holds the plot button. setObject makes the bound theoretical that button's action listener.
   */
  private PlotPanel plotPanel;

  /**
   * Constructor.
   *
   * @param resources the resources for getting the strings to display on the panel
   * @param labelSpace the space allocated for labels
   */
  TheoreticalEditor(ResourceBundle resources, Dimension labelSpace) {
    super(resources);

    // support, resources and ebnoPanel are not declared in this class; they are inherited from
    // AbstractEditor and filled in here.
    this.support = new PropertyChangeSupport(this);
    this.resources = resources;
    // labelSpace is static, so this write goes through the class. Every editor and every inner
    // panel built afterwards reads the value passed to the most recently constructed editor.
    this.labelSpace = labelSpace;

    // The Eb/N0 panel and the three inner panels read labelSpace while they are built, so the
    // static field must be set before this point.
    this.ebnoPanel = new EbnoPanel(this.resources, this.labelSpace);
    this.channelPanel = new ChannelPanel();
    this.modPanel = new ModPanel();
    this.codingPanel = new CodingPanel();
    this.plotPanel = new PlotPanel(this.resources);

    this.ebnoPanel.setTextFieldName("theoreticalEbNoTextField");
    this.plotPanel.setButtonName("theoreticalPlotButton");
    // The channel combo box fires into ModPanel.actionPerformed, to rebuild the list of modulation
    // types, and into CodingPanel.actionPerformed, to enable or disable coding and sync.
    this.channelPanel.addListener(this.modPanel);
    this.channelPanel.addListener(this.codingPanel);
    // The modulation type combo, the order combo and the differential-encoding check box fire into
    // ChannelPanel.actionPerformed (diversity-order lock) and CodingPanel.actionPerformed.
    this.modPanel.addListener(this.channelPanel);
    this.modPanel.addListener(this.codingPanel);

    JSeparator separator1 = new javax.swing.JSeparator();
    JSeparator separator2 = new javax.swing.JSeparator();
    JSeparator separator3 = new javax.swing.JSeparator();

    // Each child's alignmentX is set to 0 before it is added, so the vertical BoxLayout lines all
    // sub-panels up on their left edges.
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.ebnoPanel.setAlignmentX(0);
    this.add(this.ebnoPanel);
    // One 10-pixel-high rigid area object is reused for every gap above and below the separators.
    Dimension sep = new Dimension(0, 10);
    this.add(Box.createRigidArea(sep));
    this.add(separator1);
    this.add(Box.createRigidArea(sep));
    this.channelPanel.setAlignmentX(0);
    this.add(this.channelPanel);
    this.add(Box.createRigidArea(sep));
    this.add(separator2);
    this.add(Box.createRigidArea(sep));
    this.modPanel.setAlignmentX(0);
    this.add(this.modPanel);
    this.add(Box.createRigidArea(sep));
    this.add(separator3);
    this.add(Box.createRigidArea(sep));
    this.codingPanel.setAlignmentX(0);
    this.add(this.codingPanel);
    this.add(Box.createRigidArea(sep));
    this.add(separator4);
    this.add(Box.createRigidArea(sep));
    // The vertical glue takes up any extra height, so the plot panel stays pinned to the bottom of
    // the editor.
    this.add(Box.createVerticalGlue());
    this.plotPanel.setAlignmentX(0);
    this.add(this.plotPanel);
  } // TheoreticalEditor()

  /**
   * Gives callers the same button instance that setObject hands to the theoretical.
   */
  MJButton getPlotButton() {
    return this.plotPanel.getButton();
  } // getPlotButton()

  /**
   * Set the theoretical object for this editor.
   *
   * @param object the theoretical for this editor
   */
  public void setObject(Object object) {
    // Throws ClassCastException if the object is not a Theoretical. Nothing in this class is bound
    // to a model until this line runs.
    this.theoretical = (Theoretical)object;

    // Hand the plot button to theoretical.
    this.theoretical.setPlotButton(this.plotPanel.getButton());

    this.ebnoPanel.setEstimator(this.theoretical);
    // Removes the listener at index 0, if the button has any, and then adds this theoretical. With
    // that slot holding the previously bound theoretical, rebinding swaps listeners instead of
    // piling them up.
    ActionListener actionListeners[] = this.plotPanel.getButton().getActionListeners();
    this.plotPanel.getButton().removeActionListener(actionListeners.length > 0
                                                    ? actionListeners[0] : null);
    this.plotPanel.getButton().addActionListener(this.theoretical);
    // The array order must match the index order read by setParams: Eb/N0, channel, K factor,
    // diversity order, five modulation values, coding method, decision method, trellis, N, K,
    // dmin, sync, timing error, phase error.
    setParams(new String[] {this.theoretical.getEbno(),
                            this.theoretical.getChannel(),
                            this.theoretical.getKFactor(),
                            this.theoretical.getDivOrder(),
                            this.theoretical.getModType(),
                            this.theoretical.getModOrder(),
                            this.theoretical.getModIndex(),
                            this.theoretical.getDataEnc(),
                            this.theoretical.getDemodType(),
                            this.theoretical.getCodingMethod(),
                            this.theoretical.getDecisionMethod(),
                            this.theoretical.getTrellis(),
                            this.theoretical.getN(),
                            this.theoretical.getK(),
                            this.theoretical.getDmin(),
                            this.theoretical.getSync(),
                            this.theoretical.getTimerr(),
                            this.theoretical.getPhaserr()});
  } // setObject()

  /**
   * Display the given theoretical parameters on the GUI.
   *
   * @param theoParams a String array contains parameters for theoretical curves to be displayed
   */
  public void setParams(Object[] theoParams) {
    // A byte counter is enough because it only walks indexes 0 to 17, one per parameter.
    byte k = 0;
    this.ebnoPanel.setEbno((String)theoParams[k++], this.theoretical);
    // Channel is set first. setSelectedItem fires the combo's action listeners, so the channel
    // handler, ModPanel and CodingPanel reset the diversity lock, the modulation list and the
    // coding controls before the later values are written over them.
    this.channelPanel.setChannel((String)theoParams[k++]);
    // These two setters only write text. Any "1" the channel handler put into the diversity field
    // is replaced by the stored value, but the field stays enabled or disabled as that handler
    // left it.
    this.channelPanel.setKFactor((String)theoParams[k++]);
    this.channelPanel.setDivOrder((String)theoParams[k++]);
    // Selecting the type runs modTypeComboBox_actionPerformed, which swaps the order list. The
    // order is therefore set on the next line, after the swap.
    this.modPanel.setModType((String)theoParams[k++]);
    this.modPanel.setModOrder((String)theoParams[k++]);
    this.modPanel.setModIndex((String)theoParams[k++]);
    // setDataEnc clicks the check box only when its state differs. That click pushes "diff" or
    // "nondiff" to theoretical and re-runs the coding and diversity rules.
    this.modPanel.setDataEnc((String)theoParams[k++]);
    this.modPanel.setDemodType((String)theoParams[k++]);
    // setCodingMethod runs the matching radio handler directly. That handler shows or hides the
    // decision, trellis and block panes before their contents are filled in below.
    this.codingPanel.setCodingMethod((String)theoParams[k++]);
    this.codingPanel.setDecisionMethod((String)theoParams[k++]);

    this.codingPanel.setConvParam((String)theoParams[k++]);
    // Java evaluates arguments left to right, so the three increments read index 12 as n, 13 as k
    // and 14 as dmin.
    this.codingPanel.setBlockParam((String)theoParams[k++],
                                   (String)theoParams[k++],
                                   (String)theoParams[k++]);
    // Indexes 15, 16 and 17 become sync, timing error and phase error, which ends the 18-element
    // array.
    this.codingPanel.setSync((String)theoParams[k++],
                             (String)theoParams[k++],
                             (String)theoParams[k++]);
  } // setParams()

  /**
   * Passes focus through to the Eb/N0 panel's text field, for callers that can reach only the
   * editor.
   */
  void focusOnEbnoTextField() {
    this.ebnoPanel.focusOnTextField();
  } // focusOnEbnoTextField()

  /**
   * Lets callers put the cursor in the trellis field without reaching into the private
   * CodingPanel.
   */
  void focusOnTrellisTextField() {
    this.codingPanel.focusOnTrellisTextField();
  } // focusOnTrellisTextField()

  /**
   * The panel for the channel.
   */
  private class ChannelPanel extends MJPanel implements ActionListener {
    /**
     * The items are the localized display strings, in the order AWGN, Rayleigh, Rician. The
     * handlers compare against resources.getString results and never against the raw keys.
     */
    private final MJComboBox channelComboBox =
        new MJComboBox(new String[] {
              resources.getString("channel.AWGN"),
              resources.getString("channel.Rayleigh"),
              resources.getString("channel.Rician")
    });

    private final MJLabel divOrderLabel = new MJLabel(resources.getString("divOrder"));
    private final MJTextField divOrderTextField = new MJTextField();
    /**
     * Unlike the other labels, the K-factor text comes from Util.getResources() rather than the
     * editor's bundle.
     */
    private final MJLabel kFactorLabel = new MJLabel(Util.getResources().getString("channel.kFactor"));
    private final MJTextField kFactorTextField = new MJTextField();

    ChannelPanel() {
      this.channelComboBox.setName("channelComboBox");
      this.divOrderTextField.setName("divOrderTextField");
      this.kFactorTextField.setName("kFactorTextField");
      MJLabel channelLabel = new MJLabel(resources.getString("channel"));
      // Capping the maximum at the preferred size keeps the horizontal BoxLayout from stretching
      // the combo across the row.
      this.channelComboBox.setMaximumSize(this.channelComboBox.getPreferredSize());

      // Both text fields are fixed at 70 by 21 pixels, so the glue between the groups absorbs the
      // row's extra width.
      this.divOrderTextField.setMaximumSize(new Dimension(70, 21));
      this.divOrderTextField.setPreferredSize(new Dimension(70, 21));

      this.kFactorTextField.setMaximumSize(new Dimension(70, 21));
      this.kFactorTextField.setPreferredSize(new Dimension(70, 21));
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(channelLabel);
      this.add(Box.createRigidArea(labelSpace));
      this.add(this.channelComboBox);
      this.add(Box.createHorizontalGlue());
      this.add(this.kFactorLabel);
      this.add(Box.createRigidArea(labelSpace));
      this.add(this.kFactorTextField);
      this.add(Box.createHorizontalGlue());
      this.add(this.divOrderLabel);
      this.add(Box.createRigidArea(labelSpace));
      this.add(this.divOrderTextField);
      // The K-factor pair starts hidden. It is shown only when the Rician branch of
      // channelComboBox_actionPerformed runs.
      this.kFactorLabel.setVisible(false);
      this.kFactorTextField.setVisible(false);

      this.channelComboBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          channelComboBox_actionPerformed(e);
        } // actionPerformed()
      });

      // The typed diversity order reaches theoretical only when focus leaves the field. Typing
      // alone changes nothing in the model.
      this.divOrderTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setDivOrder(divOrderTextField.getText());
        } // focusLost()
      });

      this.kFactorTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setKFactor(kFactorTextField.getText());
        } // focusLost()
      });
    } // ChannelPanel()

    /// API methods for Theoretical

    /**
     * Set the channel to be displayed on the GUI.
     *
     * @param channel a String represents a channel, like "AWGN"
     */
    void setChannel(String channel) {
      // Builds a key such as "channel.AWGN" from the raw name and selects its localized text. A
      // name with no such key makes ResourceBundle.getString throw MissingResourceException.
      this.channelComboBox.setSelectedItem(resources.getString("channel." + channel));
    } // setChannel()

    /**
     * Get channel currently displayed on the GUI.
     *
     * @return a String represents channel displayed on the GUI
     */
    String getChannel() {
      // Returns the localized display text, so callers must compare the result with
      // resources.getString("channel.…") and not with "AWGN".
      return (String)this.channelComboBox.getSelectedItem();
    } // getChannel()

    /**
     * Set the diversity order to be displayed on the GUI.
     *
     * @param divOrder a String represents diversity order
     */
    void setDivOrder(String divOrder) {
      // Only the display changes. theoretical keeps its diversity order until the field loses
      // focus or setDivOrder1 runs.
      this.divOrderTextField.setText(divOrder);
    } // setDivOrder()

    void setKFactor(String kFactor) {
      this.kFactorTextField.setText(kFactor);
    } // setKFactor

    /**
     * Receives events from ModPanel's type combo, order combo and differential-encoding check box.
     * The lock applies only on Rayleigh; the Rician branch of the channel handler locks diversity
     * on its own.
     */
    public void actionPerformed(ActionEvent e) {
      // The check-box event and every non-Rayleigh channel end here, before any cast to
      // MJComboBox.
      if (!(e.getSource() instanceof MJComboBox)
          || !getChannel().equals(resources.getString("channel.Rayleigh"))) {
        return;
      }

      MJComboBox comboBox = (MJComboBox)e.getSource();

      // An editable combo can report no selection, for example while its model is being replaced;
      // a null item leaves the diversity field as it is.
      String item = (String)comboBox.getSelectedItem();
      if (item == null) {
        return;
      }

      // On Rayleigh channels, PSK/DPSK of orders other than 2 and 4 allow only diversity order 1.
      if ((comboBox.equals(modPanel.getModTypeComboBox())
           && (item.equals(resources.getString("PSK")) || item.equals(resources.getString("DPSK")))
           && !modPanel.getModOrder().equals("2") && !modPanel.getModOrder().equals("4"))
          ||
          (comboBox.equals(modPanel.getModOrderComboBox())
           && !item.equals("2") && !item.equals("4")
           && (modPanel.getModType().equals(resources.getString("PSK"))
               || modPanel.getModType().equals(resources.getString("DPSK"))))) {
        // Example: Rayleigh with PSK, and the user picks order 8. The order combo fires, "8" is
        // neither "2" nor "4", so the field shows "1", is locked, and theoretical gets diversity
        // order 1.
        this.divOrderTextField.setText("1");
        this.divOrderTextField.setEnabled(false);
        this.divOrderTextField.setEditable(false);

        theoretical.setDivOrder("1");
      } else {
        // Unlocking does not restore an earlier value: switching back from order 8 to 4 leaves "1"
        // in the field until the user edits it.
        this.divOrderTextField.setEnabled(true);
        this.divOrderTextField.setEditable(true);
      }
    } // actionPerformed()

    /**
     * Adds an extra listener to the channel combo. The outer constructor uses this to wire in
     * ModPanel and CodingPanel.
     */
    void addListener(ActionListener listener) {
      this.channelComboBox.addActionListener(listener);
    } // addListener()

    /**
     * Maps the displayed channel back to the raw name stored in theoretical and sets which of the
     * diversity and K-factor rows are visible. Any item that is neither AWGN nor Rayleigh takes
     * the Rician branch.
     */
    private void channelComboBox_actionPerformed(ActionEvent e) {
      String item = (String)this.channelComboBox.getSelectedItem();
      if (item.equals(resources.getString("channel.AWGN"))) {
        theoretical.setChannel("AWGN");
        // AWGN hides both the diversity row and the K-factor row; their text stays as it was.
        this.divOrderLabel.setVisible(false);
        this.divOrderTextField.setVisible(false);
        this.kFactorLabel.setVisible(false);
        this.kFactorTextField.setVisible(false);
      } else if (item.equals(resources.getString("channel.Rayleigh"))) {
        theoretical.setChannel("Rayleigh");
        this.divOrderLabel.setVisible(true);
        this.divOrderTextField.setVisible(true);
        this.kFactorLabel.setVisible(false);
        this.kFactorTextField.setVisible(false);

        // Both halves of this condition test the same thing: PSK or DPSK with an order other than
        // 2 or 4. Example: DPSK order 8 locks diversity to 1, and QPSK leaves it editable.
        if ((modPanel.getModType().equals(resources.getString("PSK")) ||
             modPanel.getModType().equals(resources.getString("DPSK"))) &&
            !modPanel.getModOrder().equals("2") && !modPanel.getModOrder().equals("4")
            ||
            !modPanel.getModOrder().equals("2") && !modPanel.getModOrder().equals("4")
            && (modPanel.getModType().equals(resources.getString("PSK")) ||
                modPanel.getModType().equals(resources.getString("DPSK")))) {
          this.setDivOrder1();
        } else {
          this.divOrderTextField.setEnabled(true);
          this.divOrderTextField.setEditable(true);
        }
      } else { // Rician
        theoretical.setChannel("Rician");
        this.divOrderLabel.setVisible(true);
        this.divOrderTextField.setVisible(true);
        // On Rician the diversity order is always locked to 1, whatever the modulation.
        this.setDivOrder1();

        this.kFactorLabel.setVisible(true);
        this.kFactorTextField.setVisible(true);
      }
    } // channelComboBox_actionPerformed()

    /**
     * Shows "1", disables the field and writes "1" into theoretical, so the display and the model
     * agree without waiting for a focus change.
     */
    private void setDivOrder1() {
      this.divOrderTextField.setText("1");
      this.divOrderTextField.setEnabled(false);
      this.divOrderTextField.setEditable(false);
      theoretical.setDivOrder("1");
    } // setDivOrder1()
  } // private class ChannelPanel

  /**
   * The panel for the modulation.
   */
  private class ModPanel extends MJPanel implements ActionListener {
    private final MJComboBox modTypeComboBox = new MJComboBox();
    private final MJComboBox modOrderComboBox = new MJComboBox();
    private final MJLabel modIndexLabel = new MJLabel(resources.getString("modIndex"));
    private final MJTextField modIndexTextField = new MJTextField();
    private final MJCheckBox diffEncodingCheckBox = new MJCheckBox(resources.getString("diffEncoding"));
    private final MJRadioButton coherentRadioButton = new MJRadioButton(resources.getString("coherent"));
    private final MJRadioButton noncoherentRadioButton = new MJRadioButton(resources.getString("noncoherent"));
    /**
     * An invisible block the size of the mod-index field. Placed below the demodulation radios, it
     * keeps that column's height stable when the mod-index row is hidden.
     */
    private final Component space = Box.createRigidArea(this.modIndexTextField.getPreferredSize());

    /**
     * The resource bundle maps a channel name to its list of modulation-type keys, and a
     * modulation type to its list of orders. The code reads both with getStringArray.
     */
    private final ResourceBundle modMap = ResourceBundle.getBundle("com.mathworks.toolbox.comm.TheoreticalResources");
    /**
     * FSK orders that allow noncoherent demodulation on AWGN, held as strings because the combo
     * box holds text. They are compared with equals through contains.
     */
    private final List modOrdersForNoncoherentFSKonAWGN = new ArrayList();

    ModPanel() {
      this.modTypeComboBox.setName("theoreticalModTypeComboBox");
      this.modOrderComboBox.setName("theoreticalModOrderComboBox");
      this.modIndexTextField.setName("modIndexTextField");
      this.diffEncodingCheckBox.setName("theoreticalDiffEncodingCheckBox");
      this.coherentRadioButton.setName("coherentRadioButton");
      this.noncoherentRadioButton.setName("noncoherentRadioButton");

      // Six entries: 2, 4, 8, 16, 32 and 64. An order outside this list that Util.isVarName
      // rejects forces coherent demodulation.
      modOrdersForNoncoherentFSKonAWGN.add("2");
      modOrdersForNoncoherentFSKonAWGN.add("4");
      modOrdersForNoncoherentFSKonAWGN.add("8");
      modOrdersForNoncoherentFSKonAWGN.add("16");
      modOrdersForNoncoherentFSKonAWGN.add("32");
      modOrdersForNoncoherentFSKonAWGN.add("64");

      // The combo boxes are filled before their listeners are attached later in this constructor.
      // That matters because theoretical is still null here and every handler writes to it.
      setModTypesFor("Rayleigh");
      // The starting order list is the one for the first modulation type listed under the AWGN
      // key.
      this.modOrderComboBox.setModel(new DefaultComboBoxModel(
          this.modMap.getStringArray(this.modMap.getStringArray("AWGN")[0])));
      this.modOrderComboBox.setSelectedIndex(0);

      MJLabel modTypeLabel = new MJLabel(resources.getString("modType"));
      MJLabel modOrderLabel = new MJLabel(resources.getString("modOrder"));
      this.modOrderComboBox.setMinimumSize(new Dimension(75, 21));
      this.modOrderComboBox.setPreferredSize(new Dimension(75, 21));
      // Editable, so the user can type an order that is not in the list. The FSK and PSK rules
      // give such entries special treatment when Util.isVarName accepts them.
      this.modOrderComboBox.setEditable(true);
      this.modOrderComboBox.setMaximumRowCount(9);
      // The modulation index starts hidden. showModIndex is called only when CPFSK is selected.
      this.hideModIndex();

      ButtonGroup demodTypeGroup = new ButtonGroup();
      demodTypeGroup.add(this.coherentRadioButton);
      demodTypeGroup.add(this.noncoherentRadioButton);
      // Both demodulation radios start disabled. They are enabled only for FSK orders that allow
      // either choice.
      this.coherentRadioButton.setEnabled(false);
      this.noncoherentRadioButton.setEnabled(false);

      // Add modulation types, orders and indices.
      MJPanel modPane = new MJPanel();
      modPane.setLayout(new GridBagLayout());
      // Column 0 holds labels with a right inset of labelSpace.width, and column 1 holds the
      // controls. The rows are type, order and modulation index.
      modPane.add(modTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, 0, 0, labelSpace.width), 0, 0));
      modPane.add(this.modTypeComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                               GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      modPane.add(modOrderLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(10, 0, 0, labelSpace.width), 0, 0));
      modPane.add(this.modOrderComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(10, 0, 0, 0), 0, 0));
      modPane.add(this.modIndexLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                             GridBagConstraints.NONE,
                                                             new Insets(10, 0, 0, 0), 0, 0));
      modPane.add(this.modIndexTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                 GridBagConstraints.HORIZONTAL,
                                                                 new Insets(10, 0, 0, 0), 0, 0));
      // The check box spans both columns of row 2, the same cell as the modulation-index pair. The
      // handlers keep at most one of them visible: CPFSK shows the index and hides the check box.
      modPane.add(this.diffEncodingCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                    GridBagConstraints.NONE,
                                                                    new Insets(10, 0, 0, 0), 0, 0));

      // Add demodulation types.
      MJLabel demodTypeLabel = new MJLabel(resources.getString("demodType"));
      MJPanel demodPane = new MJPanel();
      demodPane.setLayout(new GridBagLayout());
      demodPane.add(demodTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                           GridBagConstraints.NONE,
                                                           new Insets(0, 0, 0, 0), 0, 0));
      demodPane.add(this.coherentRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(5, 0, 0, 0), 0, 0));
      demodPane.add(this.noncoherentRadioButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        new Insets(0, 0, 0, 0), 0, 0));
      // Row 3 of the demodulation column holds the placeholder space, spanning two columns.
      demodPane.add(this.space, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, 0, 0, 0), 0, 0));

      this.setLayout(new GridBagLayout());
      this.add(modPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.NONE,
                                               new Insets(0, 0, 0, 0), 0, 0));
      this.add(Box.createHorizontalGlue());
      // weightx 1.0 gives this column all extra width, so the modulation grid stays at its natural
      // size on the left.
      this.add(demodPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                                 GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                                 new Insets(0, 0, 0, 0), 0, 0));

      this.modTypeComboBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          modTypeComboBox_actionPerformed(e);
        } // actionPerformed()
      });

      this.modOrderComboBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          modOrderComboBox_actionPerformed(e);
        } // actionPerformed()
      });

      this.modIndexTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setModIndex(modIndexTextField.getText());
        } // focusLost()
      });

      // Item events fire on user clicks, doClick and setSelected. So DPSK's forced selection also
      // writes "diff" into theoretical.
      this.diffEncodingCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == e.SELECTED) {
            theoretical.setDataEnc("diff");
          } else {
            theoretical.setDataEnc("nondiff");
          }
        } // itemStateChanged()
      });

      // Only the coherent button has a listener. Choosing noncoherent reaches theoretical through
      // the DESELECTED event of the coherent button, which occurs only if coherent was selected
      // before.
      this.coherentRadioButton.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == e.SELECTED) {
            theoretical.setDemodType("coherent");
          } else if (e.getStateChange() == e.DESELECTED) {
            theoretical.setDemodType("noncoherent");
          }
        } // itemStateChanged()
      });
    } // ModPanel()

    /// API methods for Theoretical

    /**
     * Set the modulation type to be displayed on the GUI.
     *
     * @param modType a String represents a modulation type
     */
    void setModType(String modType) {
      // setSelectedItem fires the combo's action listeners, so this runs
      // modTypeComboBox_actionPerformed and the other two panels' rules.
      this.modTypeComboBox.setSelectedItem(modType);
    } // setModType()

    /**
     * Get the modulation type currently displayed on the GUI.
     *
     * @return a String represents modulation type displayed on the GUI
     */
    String getModType() {
      return (String)this.modTypeComboBox.getSelectedItem();
    } // getModType()

    /**
     * Return the combobox of modulation type currently displayed on the GUI.
     *
     * @return a combo box of modulation type displayed on the GUI
     */
    MJComboBox getModTypeComboBox() {
      // Exposed so that ChannelPanel.actionPerformed can tell which of the two combos fired, by
      // comparing it with the event source.
      return this.modTypeComboBox;
    } // getModTypeComboBox()

    /**
     * Set the modulation order to be displayed on the GUI.
     *
     * @param modOrder a String represents a modulation order
     */
    void setModOrder(String modOrder) {
      this.modOrderComboBox.setSelectedItem(modOrder);
    } // setModOrder()

    /**
     * Get the modulation order currently displayed on the GUI.
     *
     * @return a String represents modulation order currently displayed on the GUI
     */
    String getModOrder() {
      return (String)this.modOrderComboBox.getSelectedItem();
    } // getModOrder()

    /**
     * Return the combobox of modulation order currently displayed on the GUI.
     *
     * @return a combo box of modulation order displayed on the GUI
     */
    MJComboBox getModOrderComboBox() {
      return this.modOrderComboBox;
    } // getModOrderComboBox()

    /**
     * Set modulation index to be displayed on the GUI.
     *
     * @param modIndex a String represents modulation index
     */
    void setModIndex(String modIndex) {
      this.modIndexTextField.setText(modIndex);
    } // setModIndex()

    /**
     * Set data encoding mode to be displayed on the GUI.
     *
     * @param dataEnc a String represents data encoding mode
     */
    void setDataEnc(String dataEnc) {
      // Clicks only when the current state differs from the request. Example: unchecked with
      // "diff" requested means one doClick, which fires the item listener and the action
      // listeners; any value other than "diff" means unchecked.
      if (this.diffEncodingCheckBox.isSelected() != dataEnc.equals("diff")) {
        this.diffEncodingCheckBox.doClick();
      }
    } // setDataEnc()

    /**
     * Set demodulation type to be displayed on the GUI.
     *
     * @param demodType a String represents demodulation type
     */
    void setDemodType(String demodType) {
      // Any value other than "coherent" selects noncoherent.
      if (demodType.equals("coherent")) {
        this.coherentRadioButton.setSelected(true);
      } else {
        this.noncoherentRadioButton.setSelected(true);
      }
    } // setDemodType()

    /**
     * Receives events only from the channel combo. The selected item is that combo's localized
     * channel text.
     */
    public void actionPerformed(ActionEvent e) {
      String newChannel = (String)((MJComboBox)e.getSource()).getSelectedItem();

      if (newChannel.equals(resources.getString("channel.AWGN"))) {
        // The current type is saved before the list is rebuilt so it can be reselected afterwards.
        // The rebuild fires the type combo, but its handler returns early when the type is
        // unchanged.
        String currModType = theoretical.getModType();
        // The displayed channel text is used directly as the key into the modulation bundle.
        this.setModTypesFor(newChannel);
        this.modTypeComboBox.setSelectedItem(currModType);

        this.modTypeComboBox.setEnabled(true);
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);

        // FSK on AWGN: an order that is not in the noncoherent list and that Util.isVarName
        // rejects, such as "3", is locked to coherent. Orders such as "8" leave both choices open.
        if (theoretical.getModType().equals("FSK")) {
          if (!Util.isVarName(theoretical.getModOrder().trim())
              && !modOrdersForNoncoherentFSKonAWGN.contains(theoretical.getModOrder())) {
            this.disableDemodType();
            this.coherentRadioButton.setSelected(true);
          } else {
            this.enableDemodType();
          }
        } else if (theoretical.getModType().equals("PSK")) {
          // PSK of order 2 or 4, or an order accepted as a variable name, may use differential
          // encoding on AWGN. Other orders leave the check box as it was.
          if (Util.isVarName(theoretical.getModOrder().trim()) ||
              theoretical.getModOrder().equals("2") || theoretical.getModOrder().equals("4")) {
            this.diffEncodingCheckBox.setVisible(true);
            this.diffEncodingCheckBox.setEnabled(true);
          }
        } else if (theoretical.getModType().equals("MSK")) {
          this.diffEncodingCheckBox.setVisible(true);
          this.diffEncodingCheckBox.setEnabled(true);
        } else if (theoretical.getModType().equals("DPSK")) {
          // DPSK always shows the check box but locks it, so it cannot be switched off.
          this.diffEncodingCheckBox.setVisible(true);
          this.diffEncodingCheckBox.setEnabled(false);
        }
      } else if (newChannel.equals(resources.getString("channel.Rayleigh"))) {
        // Rayleigh allows fewer modulation types, so PAM, QAM, MSK and CPFSK are removed from the
        // current list rather than rebuilding it.
        this.modTypeComboBox.removeItem(resources.getString("PAM"));
        this.modTypeComboBox.removeItem(resources.getString("QAM"));
        this.modTypeComboBox.removeItem(resources.getString("MSK"));
        this.modTypeComboBox.removeItem(resources.getString("CPFSK"));

        this.modTypeComboBox.setEnabled(true);
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);

        // If removing those entries left nothing selected, the first remaining type is chosen so
        // that getModType below has a value.
        if (this.modTypeComboBox.getSelectedIndex() < 0) {
          this.modTypeComboBox.setSelectedIndex(0);
        }
        this.hideModIndex();

        if (theoretical.getModType().equals("PSK")) {
          this.modTypeComboBox.setSelectedItem(resources.getString("PSK"));
          // PSK on Rayleigh never uses differential encoding, so the box is cleared and locked.
          this.diffEncodingCheckBox.setSelected(false);
          this.diffEncodingCheckBox.setEnabled(false);
          this.diffEncodingCheckBox.setVisible(true);
        } else if (theoretical.getModType().equals("FSK")) {
          this.diffEncodingCheckBox.setVisible(false);
          // FSK on Rayleigh allows a choice only for order 2 or an accepted variable name; any
          // other order is forced to noncoherent.
          if (!Util.isVarName(theoretical.getModOrder().trim())
              && !theoretical.getModOrder().equals("2")) {
            this.disableDemodType();
            this.noncoherentRadioButton.setSelected(true);
          } else {
            this.enableDemodType();
          }
        }
      } else { // Rician
        // Rician allows only binary PSK: type and order are forced and locked, and differential
        // encoding and demodulation choice are turned off.
        this.modTypeComboBox.setSelectedItem("PSK");
        this.modTypeComboBox.setEnabled(false);

        this.modOrderComboBox.setSelectedItem("2");
        this.modOrderComboBox.setEnabled(false);
        this.modOrderComboBox.setEditable(false);

        this.diffEncodingCheckBox.setSelected(false);
        this.diffEncodingCheckBox.setVisible(true);
        this.diffEncodingCheckBox.setEnabled(false);

        this.hideModIndex();
        this.disableDemodType();
      }
    } // actionPerformed()

    /**
     * The check box is registered too, so ChannelPanel and CodingPanel see data-encoding changes
     * as well.
     */
    void addListener(ActionListener listener) {
      this.modTypeComboBox.addActionListener(listener);
      this.modOrderComboBox.addActionListener(listener);
      this.diffEncodingCheckBox.addActionListener(listener);
    } // addListener()

    private void modTypeComboBox_actionPerformed(ActionEvent e) {
      // The order is read before the model swap because setModel and setSelectedIndex(0) fire
      // modOrderComboBox_actionPerformed, which writes the list's first order into theoretical.
      // The saved value is used to restore the user's order afterwards.
      String currentModOrder = theoretical.getModOrder();
      String item = (String)this.modTypeComboBox.getSelectedItem();

      // Check if the value changed, since the action also fires when the list is re-created.
      if (item != null && !item.equals(theoretical.getModType())) {
        theoretical.setModType(item);
      } else {
        return;
      }

      // Each modulation type has its own order list, keyed by the selected item's text.
      this.modOrderComboBox.setModel(new DefaultComboBoxModel(
          this.modMap.getStringArray(item)));
      this.modOrderComboBox.setSelectedIndex(0);

      if (item.equals(resources.getString("PAM"))) {
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);
        // Because the combo is editable, the previous order is restored even if the new list does
        // not contain it. Example: PSK with "8", then PAM, keeps "8".
        this.modOrderComboBox.setSelectedItem(currentModOrder);
        this.coherentRadioButton.setSelected(true);
        this.disableDemodType();
        this.hideModIndex();
        this.diffEncodingCheckBox.setVisible(false);
      } else if (item.equals(resources.getString("QAM"))) {
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);
        // QAM keeps the previous order except "2"; in that case the first entry of the QAM list
        // stays selected.
        if (!currentModOrder.equals("2")) {
          this.modOrderComboBox.setSelectedItem(currentModOrder);
        }
        this.coherentRadioButton.setSelected(true);
        this.disableDemodType();
        this.hideModIndex();
        this.diffEncodingCheckBox.setVisible(false);
      } else if (item.equals(resources.getString("PSK"))) {
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);
        this.modOrderComboBox.setSelectedItem(currentModOrder);
        this.coherentRadioButton.setSelected(true);
        this.disableDemodType();
        this.hideModIndex();
        // On AWGN, PSK with order 2 or 4 may use differential encoding. Otherwise the box is
        // cleared and locked, but stays visible.
        if (theoretical.getChannel().equals("AWGN") &&
            (currentModOrder.equals("2") || currentModOrder.equals("4"))) {
          this.diffEncodingCheckBox.setEnabled(true);
          this.diffEncodingCheckBox.setVisible(true);
        } else {
          this.diffEncodingCheckBox.setSelected(false);
          this.diffEncodingCheckBox.setEnabled(false);
          this.diffEncodingCheckBox.setVisible(true);
        }
      } else if (item.equals(resources.getString("DPSK"))) { // Noncoherent
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);
        this.modOrderComboBox.setSelectedItem(currentModOrder);
        // DPSK fixes noncoherent demodulation and forced differential encoding. Both controls are
        // disabled so they cannot be changed.
        this.noncoherentRadioButton.setSelected(true);
        this.disableDemodType();
        this.hideModIndex();
        this.diffEncodingCheckBox.setVisible(true);
        this.diffEncodingCheckBox.setSelected(true);
        this.diffEncodingCheckBox.setEnabled(false);
      } else if (item.equals(resources.getString("FSK"))) {
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);
        this.modOrderComboBox.setSelectedItem(currentModOrder);

        // These are the same FSK demodulation rules as in modOrderComboBox_actionPerformed,
        // applied to the restored order.
        if (theoretical.getChannel().equals("AWGN")) {
          if (!Util.isVarName(currentModOrder.trim())
              && !modOrdersForNoncoherentFSKonAWGN.contains(currentModOrder)) {
            this.disableDemodType();
            this.coherentRadioButton.setSelected(true);
          } else {
            this.enableDemodType();
          }
        } else { // Rayleigh
          if (!Util.isVarName(currentModOrder.trim()) && !currentModOrder.equals("2")) {
            this.disableDemodType();
            this.noncoherentRadioButton.setSelected(true);
          } else {
            this.enableDemodType();
          }
        }
        this.hideModIndex();
        this.diffEncodingCheckBox.setVisible(false);
      } else if (item.equals(resources.getString("MSK"))) {
        // MSK has no selectable order and a fixed index of 0.5. The index field is filled but
        // hidden.
        this.modOrderComboBox.setEnabled(false);
        this.modOrderComboBox.setEditable(false);
        this.modIndexTextField.setEnabled(false);
        this.modIndexTextField.setEditable(false);
        this.modIndexTextField.setText("0.5");
        this.coherentRadioButton.setSelected(true);
        this.disableDemodType();
        this.hideModIndex();
        if (theoretical.getChannel().equals("AWGN")) {
          this.diffEncodingCheckBox.setVisible(true);
          this.diffEncodingCheckBox.setEnabled(true);
        } else {
          this.diffEncodingCheckBox.setVisible(false);
        }
      } else if (item.equals(resources.getString("CPFSK"))) {
        // CPFSK is the only type that shows the modulation-index row, and it hides the check box
        // that shares its cell.
        this.modOrderComboBox.setEnabled(true);
        this.modOrderComboBox.setEditable(true);
        this.modIndexTextField.setEnabled(true);
        this.modIndexTextField.setEditable(true);
        this.modOrderComboBox.setSelectedItem(currentModOrder);
        this.coherentRadioButton.setSelected(true);
        this.disableDemodType();
        this.showModIndex();
        this.diffEncodingCheckBox.setVisible(false);
      }
    } // modTypeComboBox_actionPerformed()

    private void modOrderComboBox_actionPerformed(ActionEvent e) {
      String item = (String)this.modOrderComboBox.getSelectedItem();
      if (item != null) {
        // theoretical gets the order on every change, including the index-0 selection made during
        // a model swap.
        theoretical.setModOrder(item);
      } else {
        return;
      }

      // If FSK is selected
      if (theoretical.getModType().equals("FSK")) {
        if (theoretical.getChannel().equals("AWGN")) {
          // Example on AWGN: "12" is neither a variable name nor in the list, so demodulation is
          // forced to coherent; "16" enables both radios.
          if (!Util.isVarName(item.trim()) && !modOrdersForNoncoherentFSKonAWGN.contains(item)) {
            this.disableDemodType();
            this.coherentRadioButton.setSelected(true);
          } else {
            this.enableDemodType();
          }
        } else { // Rayleigh
          // Every non-AWGN channel is handled like Rayleigh: only order 2 or a variable name
          // allows a choice, and anything else is forced to noncoherent.
          if (!Util.isVarName(item.trim()) && !item.equals("2")) {
            this.disableDemodType();
            this.noncoherentRadioButton.setSelected(true);
          } else {
            this.enableDemodType();
          }
        }
      }// If PSK is selected on AWGN
      else if (theoretical.getModType().equals("PSK")) {
        if (theoretical.getChannel().equals("AWGN")) {
          if (Util.isVarName(item.trim()) || item.equals("2") || item.equals("4")) {
            this.diffEncodingCheckBox.setEnabled(true);
          } else { // other orders
            // For PSK orders other than 2 or 4 on AWGN, clearing the box fires its item listener,
            // which writes "nondiff" to theoretical.
            this.diffEncodingCheckBox.setSelected(false);
            this.diffEncodingCheckBox.setEnabled(false);
          }
        }
      }
    } // modOrderComboBox_actionPerformed()

    private void showModIndex() {
      modIndexLabel.setVisible(true);
      modIndexTextField.setVisible(true);
    } // showModIndex()

    private void hideModIndex() {
      modIndexLabel.setVisible(false);
      modIndexTextField.setVisible(false);
    } // hideModIndex()

    private void enableDemodType() {
      this.coherentRadioButton.setEnabled(true);
      this.noncoherentRadioButton.setEnabled(true);
    } // enableDemodType()

    private void disableDemodType() {
      this.coherentRadioButton.setEnabled(false);
      this.noncoherentRadioButton.setEnabled(false);
    } // disableDemodType()

    /**
     * Replaces the whole type list with the bundle's entries for the channel, translated through
     * resources. Clearing the list fires the combo's action listeners.
     */
    private void setModTypesFor(String channel) {
      // Remove the old modulation types.
      modTypeComboBox.removeAllItems();

      // Set the new modulation types for the given channel.
      String[] modTypes = this.modMap.getStringArray(channel);
      for (int i = 0; i < modTypes.length; i++) {
        modTypeComboBox.addItem(resources.getString(modTypes[i]));
      }
    } // setModTypesFor()
  } // private class ModPanel

  /**
   * The panel for the coding.
   */
  private class CodingPanel extends MJPanel implements ActionListener {
    private final MJLabel codingLabel = new MJLabel(resources.getString("coding"));
    private final MJRadioButton noCodingRadioButton = new MJRadioButton(resources.getString("noCoding"));
    private final MJRadioButton convRadioButton = new MJRadioButton(resources.getString("conv"));
    private final MJRadioButton blockRadioButton = new MJRadioButton(resources.getString("block"));

    private final MJLabel decisionLabel = new MJLabel(resources.getString("decision"));
    private final MJRadioButton hardRadioButton = new MJRadioButton(resources.getString("hard"));
    private final MJRadioButton softRadioButton = new MJRadioButton(resources.getString("soft"));

    private final MJLabel trellisLabel = new MJLabel(resources.getString("trellis"));
    private final MJTextField trellisTextField = new MJTextField();

    private final MJLabel nLabel = new MJLabel(resources.getString("N"));
    private final MJTextField nTextField = new MJTextField();
    private final MJLabel kLabel = new MJLabel(resources.getString("K"));
    private final MJTextField kTextField = new MJTextField();
    private final MJLabel dminLabel = new MJLabel(resources.getString("dmin"));
    private final MJTextField dminTextField = new MJTextField();

    private final MJLabel syncLabel = new MJLabel(resources.getString("sync"));
    private final MJRadioButton perfectRadioButton = new MJRadioButton(resources.getString("perfectSync"));
    private final MJRadioButton timerrRadioButton = new MJRadioButton(resources.getString("timerr"));
    private final MJTextField timerrTextField = new MJTextField();
    private final MJRadioButton phaserrRadioButton = new MJRadioButton(resources.getString("phaserr"));
    private final MJTextField phaserrTextField = new MJTextField();
    /**
     * Held as a field because the coding-method handlers show or hide the whole sync block.
     */
    private final MJPanel syncPane = new MJPanel();

    /**
     * Glue placed in the same grid cell as the sync pane, with the same weight.
     */
    private final Component space = Box.createHorizontalGlue();

    /**
     * The decision, trellis and block panes are fields because their visibility follows the chosen
     * coding method.
     */
    private final MJPanel decisionPane = new MJPanel();
    private final MJPanel convParamPane = new MJPanel();
    private final MJPanel blockParamPane = new MJPanel();

    CodingPanel() {
      this.noCodingRadioButton.setName("noCodingRadioButton");
      this.convRadioButton.setName("convRadioButton");
      this.blockRadioButton.setName("blockRadioButton");
      this.hardRadioButton.setName("hardRadioButton");
      this.softRadioButton.setName("softRadioButton");
      this.trellisTextField.setName("trellisTextField");
      this.nTextField.setName("nTextField");
      this.kTextField.setName("kTextField");
      this.dminTextField.setName("dminTextField");
      this.perfectRadioButton.setName("perfectRadioButton");
      this.timerrRadioButton.setName("timerrRadioButton");
      this.timerrTextField.setName("timerrTextField");
      this.phaserrRadioButton.setName("phaserrRadioButton");
      this.phaserrTextField.setName("phaserrTextField");

      // Three independent button groups: coding type, decision method and synchronization. Each
      // group allows exactly one selection at a time.
      ButtonGroup codingTypeGroup = new ButtonGroup();
      codingTypeGroup.add(this.noCodingRadioButton);
      codingTypeGroup.add(this.convRadioButton);
      codingTypeGroup.add(this.blockRadioButton);

      ButtonGroup decisionMethodGroup = new ButtonGroup();
      decisionMethodGroup.add(this.hardRadioButton);
      decisionMethodGroup.add(this.softRadioButton);

      ButtonGroup syncGroup = new ButtonGroup();
      syncGroup.add(this.perfectRadioButton);
      syncGroup.add(this.timerrRadioButton);
      syncGroup.add(this.phaserrRadioButton);

      // 28 columns gives room for a long trellis expression. The N, K, dmin and error fields are
      // fixed at 80 by 21 pixels.
      this.trellisTextField.setColumns(28);
      Dimension tfSize = new Dimension(80, 21);
      this.nTextField.setMaximumSize(tfSize);
      this.nTextField.setPreferredSize(tfSize);
      this.kTextField.setMaximumSize(tfSize);
      this.kTextField.setPreferredSize(tfSize);
      this.dminTextField.setMaximumSize(tfSize);
      this.dminTextField.setPreferredSize(tfSize);
      this.timerrTextField.setPreferredSize(tfSize);
      this.phaserrTextField.setPreferredSize(tfSize);

      // Add coding types.
      MJPanel typePane = new MJPanel();
      typePane.setLayout(new BoxLayout(typePane, BoxLayout.Y_AXIS));
      typePane.add(codingLabel);
      typePane.add(Box.createRigidArea(new Dimension(0, 5)));
      typePane.add(this.noCodingRadioButton);
      typePane.add(convRadioButton);
      typePane.add(blockRadioButton);

      // Add synchronization.
      this.syncPane.setLayout(new GridBagLayout());
      this.syncPane.add(syncLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE,
                                                          new Insets(0, 0, 0, 0), 0, 0));
      this.syncPane.add(this.perfectRadioButton, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        new Insets(5, 0, 0, 0), 0, 0));
      this.syncPane.add(this.timerrRadioButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                       GridBagConstraints.NONE,
                                                                       new Insets(0, 0, 0, 0), 0, 0));

      this.syncPane.add(this.timerrTextField, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                     GridBagConstraints.NONE,
                                                                     new Insets(0, 0, 0, 0), 0, 0));

      this.syncPane.add(this.phaserrRadioButton, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        new Insets(0, 0, 0, 0), 0, 0));

      this.syncPane.add(this.phaserrTextField, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                                      GridBagConstraints.NONE,
                                                                      new Insets(0, 0, 0, 0), 0, 0));

      // Add decision method.
      this.decisionPane.setLayout(new BoxLayout(this.decisionPane, BoxLayout.Y_AXIS));
      this.decisionPane.add(decisionLabel);
      this.decisionPane.add(Box.createRigidArea(new Dimension(0, 5)));
      this.decisionPane.add(this.hardRadioButton);
      this.decisionPane.add(this.softRadioButton);

      // Add convolution parameters.
      this.trellisLabel.setAlignmentX(0);
      this.trellisTextField.setAlignmentX(0);
      this.convParamPane.setLayout(new BoxLayout(this.convParamPane, BoxLayout.Y_AXIS));
      this.convParamPane.add(trellisLabel);
      this.convParamPane.add(Box.createRigidArea(new Dimension(0, 10)));
      this.convParamPane.add(trellisTextField);

      // Add block parameters.
      MJPanel nPane = new MJPanel();
      nPane.setLayout(new BoxLayout(nPane, BoxLayout.X_AXIS));
      nPane.setAlignmentX(0);
      nPane.add(nLabel);
      nPane.add(Box.createRigidArea(labelSpace));
      nPane.add(Box.createHorizontalGlue());
      nPane.add(nTextField);

      MJPanel kPane = new MJPanel();
      kPane.setLayout(new BoxLayout(kPane, BoxLayout.X_AXIS));
      kPane.setAlignmentX(0);
      kPane.add(kLabel);
      kPane.add(Box.createRigidArea(labelSpace));
      kPane.add(Box.createHorizontalGlue());
      kPane.add(kTextField);

      MJPanel dminPane = new MJPanel();
      dminPane.setLayout(new BoxLayout(dminPane, BoxLayout.X_AXIS));
      dminPane.setAlignmentX(0);
      dminPane.add(dminLabel);
      dminPane.add(Box.createRigidArea(labelSpace));
      dminPane.add(dminTextField);

      this.blockParamPane.setLayout(new BoxLayout(blockParamPane, BoxLayout.Y_AXIS));
      this.blockParamPane.add(nPane);
      this.blockParamPane.add(Box.createRigidArea(new Dimension(0, 10)));
      this.blockParamPane.add(kPane);
      this.blockParamPane.add(Box.createRigidArea(new Dimension(0, 10)));
      this.blockParamPane.add(dminPane);

      this.setLayout(new GridBagLayout());
      this.add(typePane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      // syncPane, space and decisionPane all sit in cell (1,0). The handlers show the sync pane
      // with no coding, and the decision pane with convolutional or block coding.
      this.add(this.syncPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
                                                     GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
      this.add(this.space, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
                                                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      this.add(decisionPane, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
      // The convolutional and block parameter panes also share one cell, (2,0). showConv and
      // showBlock keep exactly one of them visible.
      this.add(convParamPane, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
      this.add(blockParamPane, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));

      // The decision and parameter panes start hidden, which matches the no-coding state.
      hideCoding();

      this.noCodingRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          noCodingRadioButton_actionPerformed(e);
        } // actionPerformed()
      });

      this.convRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          convRadioButton_actionPerformed(e);
        } // actionPerformed()
      });

      this.blockRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          blockRadioButton_actionPerformed(e);
        } // actionPerformed()
      });

      this.perfectRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          perfectRadioButton_actionPerformed(e);
        } // actionPerformed()
      });

      this.timerrRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          timerrRadioButton_actionPerformed(e);
        } // actionPerformed()
      });

      // The error values reach theoretical only when their fields lose focus, or through setSync
      // and the sync radio handlers.
      this.timerrTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setTimerr(timerrTextField.getText());
        } // focusLost()
      });

      this.phaserrRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          phaserrRadioButton_actionPerformed(e);
        } // actionPerformed()
      });

      this.phaserrTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setPhaserr(phaserrTextField.getText());
        } // focusLost()
      });

      // The decision radios write straight to theoretical on click. setDecisionMethod's
      // setSelected does not fire these action listeners.
      this.hardRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theoretical.setDecisionMethod("hard");
        } // actionPerformed()
      });

      this.softRadioButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theoretical.setDecisionMethod("soft");
        } // actionPerformed()
      });

      this.trellisTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setTrellis(trellisTextField.getText());
        } // focusLost()
      });

      this.nTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setN(nTextField.getText());
        } // focusLost()
      });

      this.kTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setK(kTextField.getText());
        } // focusLost()
      });

      this.dminTextField.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        } // focusGained()

        public void focusLost(FocusEvent e) {
          theoretical.setDmin(dminTextField.getText());
        } // focusLost()
      });
    } // CodingPanel()

    /// API methods for Theoretical

    /**
     * Set coding method to be displayed on the GUI.
     *
     * @param codingMethod a String represents coding method
     */
    void setCodingMethod(String codingMethod) {
      // setSelected fires no action event, so each branch calls its handler directly, with a null
      // event that the handler never reads. Any value other than "none" or "conv" selects block
      // coding.
      if (codingMethod.equals("none")) {
        this.noCodingRadioButton.setSelected(true);
        this.noCodingRadioButton_actionPerformed(null);
      } else if (codingMethod.equals("conv")) {
        this.convRadioButton.setSelected(true);
        this.convRadioButton_actionPerformed(null);
      } else {
        this.blockRadioButton.setSelected(true);
        this.blockRadioButton_actionPerformed(null);
      }
    } // setCodingMethod()

    /**
     * Set synchronization to be displayed on the GUI.
     *
     * @param sync a String represents synchronization
     * @param timerr a String represents timerr
     * @param phaserr a String represents phaserr
     */
    void setSync(String sync, String timerr, String phaserr) {
      // Both error values are written to the fields and to theoretical whichever mode is chosen.
      // Since the radios are set with setSelected, the radio handlers do not run and do not zero
      // them.
      this.timerrTextField.setText(timerr);
      theoretical.setTimerr(timerr);

      this.phaserrTextField.setText(phaserr);
      theoretical.setPhaserr(phaserr);

      // Only the field that belongs to the chosen mode is editable. Any value other than "perfect"
      // or "timing" means carrier (phase) error.
      if (sync.equals("perfect")) {
        this.perfectRadioButton.setSelected(true);
        this.timerrTextField.setEnabled(false);
        this.timerrTextField.setEditable(false);
        this.phaserrTextField.setEnabled(false);
        this.phaserrTextField.setEditable(false);
      } else if (sync.equals("timing")) {
        this.timerrRadioButton.setSelected(true);
        this.timerrTextField.setEnabled(true);
        this.timerrTextField.setEditable(true);
        this.phaserrTextField.setEnabled(false);
        this.phaserrTextField.setEditable(false);
      } else { // Carrier
        this.phaserrRadioButton.setSelected(true);
        this.timerrTextField.setEnabled(false);
        this.timerrTextField.setEditable(false);
        this.phaserrTextField.setEnabled(true);
        this.phaserrTextField.setEditable(true);
      }
    } // setSync()

    /**
     * Set decision method to be displayed on the GUI.
     *
     * @param decisionMethod a String represents decision method
     */
    void setDecisionMethod(String decisionMethod) {
      // Any value other than "hard" selects soft decision.
      if (decisionMethod.equals("hard")) {
        this.hardRadioButton.setSelected(true);
      } else { // Soft
        this.softRadioButton.setSelected(true);
      }
    } // setDecisionMethod()

    /**
     * Set convolutional parameters to be displayed on the GUI.
     *
     * @param convParam a String represents convolutional parameter
     */
    void setConvParam(String convParam) {
      // Only the display is set; theoretical's trellis changes when the field loses focus.
      this.trellisTextField.setText(convParam);
    } // setConvParam()

    /**
     * Set block parameters to be displayed on the GUI.
     *
     * @param n a String represents the codeword length
     * @param k a String represents the information word length
     * @param dmin a String represents the minimum distance of the code
     */
    void setBlockParam(String n, String k, String dmin) {
      this.nTextField.setText(n);
      this.kTextField.setText(k);
      this.dminTextField.setText(dmin);
    } // setBlockParam()

    void focusOnTrellisTextField() {
      this.trellisTextField.requestFocusInWindow();
    } // focusOnTrellisTextField()


    /**
     * Receives events from the channel combo, the type combo, the order combo and the
     * differential-encoding check box. Because it cannot tell the combos apart, it branches on the
     * selected text: a channel name, "PSK", "2", "4", or anything else.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() instanceof MJComboBox) {
        // Modulation or channel has changed.
        String newMod = (String)((MJComboBox)e.getSource()).getSelectedItem();

        if (newMod != null) {
          // Handle channels ...
          if (newMod.equals(Util.getResources().getString("channel.AWGN"))) {
            // On AWGN with PSK, binary allows coding and every sync mode; order 4 allows coding
            // but only perfect sync; other orders change nothing here.
            if (modPanel.getModType().equals(Util.getResources().getString("PSK"))) {
              if (modPanel.getModOrder().equals("2")) {
                enableCoding();
                enableSync();
              } else if (theoretical.getModOrder().equals("4")) { // QPSK
                enableCoding();
                disableSync();
              }
            } // if modType==PSK
          } // channel==AWGN
          else if (newMod.equals(Util.getResources().getString("channel.Rician"))) {
            // Rician allows phase error but not timing error, and leaves the coding buttons as
            // they are.
            enablePhaserr();
          } // Handle modulation types ...
          else if (newMod.equals(Util.getResources().getString("PSK"))) {
            // Selecting PSK on AWGN enables coding only without differential encoding. With
            // "diff", both coding and sync are turned off.
            if (channelPanel.getChannel().equals(Util.getResources().getString("channel.AWGN"))) {
              if (theoretical.getDataEnc().equals("nondiff")) {
                if (modPanel.getModOrder().equals("2")) {
                  enableCoding();
                  enableSync();
                } else if (modPanel.getModOrder().equals("4")) { // QPSK
                  enableCoding();
                  disableSync();
                }
              } else { // Differential encoding
                disableCoding();
                disableSync();
              }
            } // if channel=AWGN
            else if (channelPanel.getChannel().equals(Util.getResources().getString("channel.Rician"))) {
              disableCoding();
              enablePhaserr();
            }
          }// Handle modulation order
          else if (newMod.equals("2")) {
            // Order "2" affects coding only for PSK. Sync stays available only while no coding is
            // chosen, because coded cases hide and lock it.
            if (modPanel.getModType().equals("PSK")) {
              if (channelPanel.getChannel().equals(Util.getResources().getString("channel.AWGN"))
                  && theoretical.getDataEnc().equals("nondiff")) {
                this.enableCoding();
                if (theoretical.getCodingMethod().equals("none")) {
                  this.enableSync();
                } else {
                  this.disableSync();
                }
              } else if (channelPanel.getChannel().equals(Util.getResources().getString("channel.Rician"))) {
                disableCoding();
                enablePhaserr();
              }
            }
          } // newMod==binary
          else if (newMod.equals("4")) { // QPSK
            // Order 4 always fixes sync to perfect. Coding stays available only for
            // non-differential PSK on AWGN.
            disableSync();
            if (modPanel.getModType().equals(Util.getResources().getString("PSK"))
                && channelPanel.getChannel().equals(Util.getResources().getString("channel.AWGN"))
                && theoretical.getDataEnc().equals("nondiff")) {
              enableCoding();
            } else {
              disableCoding();
            }
          } else {
            // Any other text, such as "Rayleigh", "FSK" or order "8", disables coding and sync and
            // resets both to none and perfect.
            disableCoding();
            disableSync();
          }
        } // newMod != null
      } // Not an MJComboBox; should be an MJCheckBox
      else if ( ((MJCheckBox)e.getSource()).isSelected()) {
        disableCoding();
        disableSync();
      } else {
        // Unchecking restores the same PSK order rules as the AWGN branch; other modulation types
        // leave the controls as they are.
        if (modPanel.getModType().equals(Util.getResources().getString("PSK"))) {
          if (modPanel.getModOrder().equals("2")) { // binary PSK
            this.enableCoding();
            this.enableSync();
          } else if (modPanel.getModOrder().equals("4")) { // QPSK
            this.enableCoding();
            this.disableSync();
          }
        }
      }
    } // actionPerformed()

    private void enableCoding() {
      this.noCodingRadioButton.setEnabled(true);
      this.convRadioButton.setEnabled(true);
      this.blockRadioButton.setEnabled(true);
    } // enableCoding()

    /**
     * Disabling also forces "none" and runs its handler, so the hidden panes and theoretical agree
     * with the locked state.
     */
    private void disableCoding() {
      this.noCodingRadioButton.setSelected(true);
      this.noCodingRadioButton.setEnabled(false);
      noCodingRadioButton_actionPerformed(null);

      this.convRadioButton.setEnabled(false);
      this.blockRadioButton.setEnabled(false);
    } // disableCoding()

    /**
     * The error text fields are enabled but not made editable; the radio handlers set editability.
     */
    private void enableSync() {
      this.perfectRadioButton.setEnabled(true);
      this.timerrRadioButton.setEnabled(true);
      this.timerrTextField.setEnabled(true);
      this.phaserrRadioButton.setEnabled(true);
      this.phaserrTextField.setEnabled(true);
    } // enableSync()

    /**
     * Resets to perfect sync through its handler, so both error values become "0" in the fields
     * and in theoretical.
     */
    private void disableSync() {
      this.perfectRadioButton.setSelected(true);
      this.perfectRadioButton.setEnabled(false);
      perfectRadioButton_actionPerformed(null);

      this.timerrRadioButton.setEnabled(false);
      this.phaserrRadioButton.setEnabled(false);
    } // disableSync()

    /**
     * Turns off timing error. If it was selected, the model falls back to perfect sync with zero
     * timing error; the timing field always shows "0" and is locked.
     */
    private void enablePhaserr() {
      this.perfectRadioButton.setEnabled(true);
      this.phaserrRadioButton.setEnabled(true);
      this.phaserrTextField.setEnabled(true);
      this.timerrRadioButton.setEnabled(false);
      if (this.timerrRadioButton.isSelected()) {
        this.perfectRadioButton.setSelected(true);
        theoretical.setSync("perfect");
        theoretical.setTimerr("0");
      }
      this.timerrTextField.setText("0");
      this.timerrTextField.setEditable(false);
      this.timerrTextField.setEnabled(false);
    } // enablePhaserr()

    /**
     * The sync pane is shown only when the model's order is "2" or "4". For other orders, or a
     * null order, its visibility stays unchanged.
     */
    private void noCodingRadioButton_actionPerformed(ActionEvent e) {
      if (theoretical.getModOrder() != null
          && (theoretical.getModOrder().equals("2") || theoretical.getModOrder().equals("4"))) {
        this.syncPane.setVisible(true);
      }
      hideCoding();
      theoretical.setCodingMethod("none");
    } // noCodingRadioButton_actionPerformed()

    /**
     * Convolutional coding hides sync, shows the decision and trellis panes, and writes "conv".
     */
    private void convRadioButton_actionPerformed(ActionEvent e) {
      this.syncPane.setVisible(false);
      showConv();
      theoretical.setCodingMethod("conv");
    } // convRadioButton_actionPerformed()

    /**
     * Block coding hides sync, shows the decision and N/K/dmin panes, and writes "block".
     */
    private void blockRadioButton_actionPerformed(ActionEvent e) {
      this.syncPane.setVisible(false);
      showBlock();
      theoretical.setCodingMethod("block");
    } // blockRadioButton_actionPerformed()

    private void hideCoding() {
      this.decisionPane.setVisible(false);
      this.convParamPane.setVisible(false);
      this.blockParamPane.setVisible(false);
    } // hideCoding()

    private void showConv() {
      this.decisionPane.setVisible(true);
      this.convParamPane.setVisible(true);
      this.blockParamPane.setVisible(false);
    } // showConv()

    private void showBlock() {
      this.decisionPane.setVisible(true);
      this.convParamPane.setVisible(false);
      this.blockParamPane.setVisible(true);
    } // showBlock()

    /**
     * Perfect sync zeros both error values in the fields and in theoretical, and locks both
     * fields.
     */
    private void perfectRadioButton_actionPerformed(ActionEvent e) {
      this.timerrTextField.setText("0");
      this.timerrTextField.setEnabled(false);
      this.timerrTextField.setEditable(false);

      this.phaserrTextField.setText("0");
      this.phaserrTextField.setEnabled(false);
      this.phaserrTextField.setEditable(false);

      theoretical.setSync("perfect");
      theoretical.setTimerr("0");
      theoretical.setPhaserr("0");
    } // perfectRadioButton_actionPerformed()

    /**
     * Phase error is zeroed and locked. The timing value already in the field is not pushed to
     * theoretical until the field loses focus.
     */
    private void timerrRadioButton_actionPerformed(ActionEvent e) {
      this.timerrTextField.setEnabled(true);
      this.timerrTextField.setEditable(true);

      this.phaserrTextField.setText("0");
      this.phaserrTextField.setEnabled(false);
      this.phaserrTextField.setEditable(false);

      theoretical.setSync("timing");
      theoretical.setPhaserr("0");
    } // timerrRadioButton_actionPerformed()

    /**
     * The mirror of timing mode: the timing error is zeroed and locked, and the phase field
     * becomes editable.
     */
    private void phaserrRadioButton_actionPerformed(ActionEvent e) {
      this.phaserrTextField.setEnabled(true);
      this.phaserrTextField.setEditable(true);

      this.timerrTextField.setText("0");
      this.timerrTextField.setEnabled(false);
      this.timerrTextField.setEditable(false);

      theoretical.setSync("carrier");
      theoretical.setTimerr("0");
    } // phaserrRadioButton_actionPerformed()
  } // private class CodingPanel
}
