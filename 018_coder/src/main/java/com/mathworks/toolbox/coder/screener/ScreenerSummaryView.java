/*
 * Builds the Swing summary of a screener report: a score row, a summary sentence, and then one
 * section for each problem type in the order `getProblemsByImpact` returns, all placed in a
 * `SectionedReportView` grid. A single `GridBagConstraints` object is mutated and moved down row
 * by row through the constructor and the view's `startSection` and `endSection`, so each add
 * depends on the `gridy`, `gridx` and insets left by the steps before it. A score of 5 skips every
 * problem section.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.Widgets.Divider;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public final class ScreenerSummaryView {
   private final SectionedReportView fComponent;
   private final ScreenerReportModel fModel;

   /**
    * The left insets differ on Mac. `INDENTATION_MARGIN` lines up descriptions and file widgets
    * under a header, and the smaller `FUNCTION_INDENTATION_MARGIN` is for the unsupported-function
    * display.
    */
   private static final int INDENTATION_MARGIN = PlatformInfo.isMacintosh() ? 30 : 18;
   private static final int FUNCTION_INDENTATION_MARGIN = PlatformInfo.isMacintosh() ? 22 : 10;

   /**
    * Creates a new view for the given report model.
    */
   public ScreenerSummaryView(ScreenerReportModel model) {
      fModel = model;
      // Passing true makes the view shade the band that starts at its first divider, then every
      // second band after it.
      fComponent = new SectionedReportView(model.getTarget(), true);

      GridBagConstraints cons = new GridBagConstraints();
      cons.gridx = 0;
      cons.gridy = 0;
      cons.fill = GridBagConstraints.HORIZONTAL;
      cons.weightx = 1;
      // Six columns hold a file row: widgets in columns 0–3, the "more" label in column 4 and
      // stretching glue in column 5.
      cons.gridwidth = 6;
      cons.insets = new Insets(0, 0, 0, 0);

      // Add divider on Mac:
      if (PlatformInfo.isMacintosh()) {
         // The Mac divider takes row 0, which moves the score panel to row 1.
         fComponent.add(new Divider(fComponent), cons);
         cons.gridy++;
      }

      cons.weightx = 0;
      cons.insets = new Insets(12, 12, 9, 12);
      MJPanel scorePanel = buildScorePanel(model);
      scorePanel.setOpaque(false);
      fComponent.add(scorePanel, cons);

      // A score of 5 uses a different message, is stretched horizontally, and skips the problem
      // list below.
      MJLabel summaryLabel = new MJLabel(CoderResources.getString(
         model.getScore().getScore() == 5 ? "screener.summary.5" : "screener.summary"));
      cons.anchor = GridBagConstraints.CENTER;
      cons.gridy++;
      // `GridBagLayout` copies the constraints on each add, so changing `cons` afterwards does not
      // move components already added.
      cons.insets.top = 12;
      if (model.getScore().getScore() != 5) {
         cons.weightx = 0;
         cons.fill = GridBagConstraints.NONE;
      }
      else {
         cons.weightx = 1;
         cons.fill = GridBagConstraints.HORIZONTAL;
      }
      fComponent.add(summaryLabel, cons);

      boolean useExtraPadding = true;

      if (model.getScore().getScore() != 5) {
         cons.gridy++;
         cons.fill = GridBagConstraints.HORIZONTAL;
         cons.weightx = 1;

         List<ScreenerProblemType> problemTypes = model.getProblemsByImpact();

         cons.insets.top = 3;
         cons.insets.bottom = 0;
         cons.insets.left = 0;
         cons.insets.right = 0;
         cons.anchor = GridBagConstraints.WEST;

         for (int i = 0; i < problemTypes.size(); i++) {
            cons.gridx = 0;
            cons.gridwidth = 6;
            cons.fill = GridBagConstraints.HORIZONTAL;
            cons.weightx = 1;

            ScreenerProblemType problem = problemTypes.get(i);
            // `startSection` replaces `cons.insets`, adds the header and leaves `gridy` on the
            // next free row. Because `gridy` is already above 0 here, the first section also gets
            // a divider on every platform.
            fComponent.startSection(cons, problem, fModel.getProblemViolationCount(problem));

            // The unsupported-function display takes all spare height (`weighty` 1), so the
            // trailing filler panel is not added.
            if (problem == ScreenerProblemType.UNSUPPORTED_FUNCTION) {
               useExtraPadding = false;
               cons.fill = GridBagConstraints.BOTH;
               cons.weighty = 1.0;
               cons.insets.left = FUNCTION_INDENTATION_MARGIN;
               cons.insets.right = 12;
               fComponent.add(new UnsupportedFunctionDisplay(fModel).getComponent(), cons);
               cons.insets.left = 6;
               cons.insets.right = 6;
            } else {
               List<File> offenders = model.getOffendersByImpact(problem);
               JTextComponent descLabel = createDescriptionLabel(fModel.getTarget().getProblemDescription(problem, false));
               cons.insets.left = INDENTATION_MARGIN;
               cons.insets.right = 16;
               fComponent.add(descLabel, cons);
               cons.insets.right = 6;

               // With exactly one offender, the file name is put into the description text instead
               // of a widget row. With none or several, a row of file widgets follows.
               if (offenders.size() != 1) {
                  cons.gridy++;
                  cons.gridwidth = 1;
                  // The last problem has no divider after it, so it gets bottom padding instead.
                  if (i == problemTypes.size() - 1) {
                     cons.insets.bottom = 12;
                  }
                  cons.weightx = 0;
                  cons.fill = GridBagConstraints.NONE;

                  for (int j = 0; j < offenders.size(); j++) {
                     File offender = offenders.get(j);
                     ScreenerFileWidget fileLabel = new ScreenerFileWidget(offender,
                        model.getOffenseCount(offender, problem),
                        model.getOffenseLines(offender, problem).iterator().next());
                     fComponent.add(fileLabel.getComponent(), cons);
                     cons.gridx++;

                     // Once column 3 is filled, `gridx` is 4. A count of the rest goes there and
                     // the loop stops. For example, with 7 offenders the break happens at j = 3,
                     // giving 7 − 3 − 1 = 3 more.
                     if (cons.gridx == 4) {
                        MJLabel numRemainingOffenders = new MJLabel(MessageFormat.format(
                           CoderResources.getString("screener.files.more"), offenders.size() - j - 1));
                        numRemainingOffenders.setForeground(new Color(0x444444));

                        // The left inset is restored after the "more" label so that only this
                        // label gets the wider gap.
                        int oldLeftInset = cons.insets.left;
                        cons.insets.left = 12;
                        fComponent.add(numRemainingOffenders, cons);
                        cons.insets.left = oldLeftInset;
                        break;
                     }
                     else {
                        // The first widget keeps `INDENTATION_MARGIN` to line up with the
                        // description, and later widgets are spaced 6 apart.
                        cons.insets.left = 6;
                     }
                  }

                  // Glue in column 5 with weight 1 takes up the extra width, so the file widgets
                  // stay packed at the left.
                  MJPanel glue = new MJPanel();
                  glue.setOpaque(false);
                  GridBagConstraints glueCons = new GridBagConstraints();
                  glueCons.fill = GridBagConstraints.HORIZONTAL;
                  glueCons.gridx = 5;
                  glueCons.gridy = cons.gridy;
                  glueCons.weightx = 1.0;
                  glueCons.insets = new Insets(0, 0, 0, 0);
                  fComponent.add(glue, glueCons);
               } else {
                  descLabel.setText(fModel.getTarget().getProblemDescription(problem, true, offenders.get(0).getName()));
                  // The extra bottom padding stands in for the missing file row. The description's
                  // stored constraints are then replaced through the layout.
                  cons.insets.bottom += 6;
                  ((GridBagLayout)fComponent.getLayout()).setConstraints(descLabel, cons);
               }

            }

            // No divider follows the last section.
            if (i < problemTypes.size() - 1) {
               fComponent.endSection(cons);
            }
         }
      }

      // A weighted filler in a final row takes the remaining height so the content stays at the
      // top.
      if (useExtraPadding) {
         MJPanel backgroundPanel = new MJPanel();
         backgroundPanel.setOpaque(false);
         cons.gridy++;
         cons.gridx = 0;
         cons.gridwidth = 6;
         cons.weightx = 1;
         cons.weighty = 1;
         cons.fill = GridBagConstraints.BOTH;
         fComponent.add(backgroundPanel, cons);
      }
   }

   /**
    * Returns a component that displays the summary view.
    */
   public JComponent getComponent() {
      return fComponent;
   }

   /**
    * Builds a panel to display the score.
    */
   private static MJPanel buildScorePanel(ScreenerReportModel model) {
      // The score label is pinned top-left, and the score widget to its right stretches across the
      // remaining width.
      MJPanel content = new MJPanel(new GridBagLayout());
      GridBagConstraints consts = new GridBagConstraints();
      consts.gridx = 0;
      consts.gridy = 0;
      consts.anchor = GridBagConstraints.NORTHWEST;
      consts.insets = new Insets(4, 0, 0, 6);
      content.add(new MJLabel(CoderResources.getString("screener.score.label")), consts);

      consts.insets = new Insets(0, 6, 0, 0);
      consts.gridx++;
      consts.fill = GridBagConstraints.HORIZONTAL;
      consts.weightx = 1.0;
      content.add(new ScoreWidget(model.getScore()).getComponent(), consts);
      return content;
   }

   /**
    * Creates a label for including in a report.
    */
   private static JTextComponent createDescriptionLabel(String description) {
      // A non-editable, transparent text area in the label font is used because it can word-wrap
      // long descriptions.
      MJTextArea label = new MJTextArea(description);
      label.setFont(UIManager.getFont("Label.font"));
      label.setOpaque(false);
      label.setEditable(false);
      label.setText(description);
      label.setLineWrap(true);
      label.setWrapStyleWord(true);
      return label;
   }
}
