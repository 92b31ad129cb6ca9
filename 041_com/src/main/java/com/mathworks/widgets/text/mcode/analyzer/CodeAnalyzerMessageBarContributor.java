/*
 * Supplies the message bar with the Code Analyzer message model, a summary color, summary text
 * naming the active configuration, and configuration menu items. The paint and text are recomputed
 * from the model on each call, so they follow new analysis results without notification. isValid
 * forwards the model's flag, which CodeAnalyzerLayer clears on every edit.
 */
package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.menus.DefaultMenuGroupID;
import com.mathworks.widgets.messagepanel.DefaultMessagePanelPainter;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Contributes the Code Analyzer summary and context menu items to the message bar.
 */
public class CodeAnalyzerMessageBarContributor implements EditorMessageBarContributor{

    private final CodeAnalyzerMessageModel fModel;

    public CodeAnalyzerMessageBarContributor(CodeAnalyzerMessageModel model){
        fModel = model;
    }

    // Nothing to configure.
    public void configureModel(Editor editor) {}

    public Object getModel() {
        return fModel;
    }

    /**
     * The group is always inserted, but items are added only when there are at least two of them;
     * one item or none adds nothing.
     */
    public void contributeToContextMenu(MenuBuilder contextMenu) {
        contextMenu.insertNextGroup(ANALYZER_CONFIGURATION_GROUP);
        final List<JMenuItem> items = CodeAnalyzerUtils.createConfigurationMenuItems();
        if (items.size() > 1) {
            for (JMenuItem item : items) {
                contextMenu.add(ANALYZER_CONFIGURATION_GROUP, item);
            }
        }
    }

    public boolean isPaintingSummary() {
        return true;
    }

    /**
     * No messages gives NO_MESSAGES_PAINT; otherwise the first error found returns the error paint
     * at once, and only an all-warning model gets the warning paint. For example, three warnings
     * and one error give the error paint.
     */
    public Paint getSummaryPaint() {
        final Paint summaryPaint;
        if(fModel.getMessageCount() == 0){
            summaryPaint = DefaultMessagePanelPainter.NO_MESSAGES_PAINT;
        } else {
            summaryPaint = createWarningPaint();
            for(int i = 0; i < fModel.getMessageCount(); i++){
                if(CodeAnalyzerUtils.isError(fModel.getMLintMessageAt(i))){
                    return createErrorPaint(); // Errors are more important than warnings
                }
            }
        }
        return summaryPaint;
    }

    /**
     * A diagonal gradient from white at (0,0) to the error color at (PANEL_WIDTH, PANEL_WIDTH).
     */
    private Paint createErrorPaint(){
        return new GradientPaint(0F, 0F, Color.WHITE, MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
                                 CodeAnalyzerUtils.getErrorColor(fModel.getSyntaxKit().getClass()));
    }

    private Paint createWarningPaint(){
        return new GradientPaint(0F, 0F, Color.WHITE, MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
                                 CodeAnalyzerUtils.getWarningColor(fModel.getSyntaxKit().getClass()));
    }

    /**
     * The same group id is used for insertNextGroup and for each add, so the items land in the
     * inserted group.
     */
    private static final MenuGroupID ANALYZER_CONFIGURATION_GROUP = new DefaultMenuGroupID("CodeAnalyzerConfigurationGroup");

    public Priority getPriority() {
        return Priority.ALWAYS_ON_PROVIDING_SUMMARY;
    }

    /**
     * The configuration is named as DEFAULT_SETTINGS for the default, or as the truncated absolute
     * path of the active configuration file. That name is the single argument to the bundle
     * pattern, chosen by whether the model has zero messages.
     */
    public String getSummaryText() {
        final String configFile;
        if(MLintPrefsUtils.isDefaultConfiguration()) {
            configFile = MLintPrefsUtils.DEFAULT_SETTINGS;
        } else {
            final File file = MLintPrefsUtils.getActiveConfiguration().getFile();
            configFile = FileUtils.truncatePathname(file.getAbsolutePath());
        }
        return MessageFormat.format(CodeAnalyzerUtils.getBundle().getString(fModel.getMessageCount() == 0 ?
                "mlint.noWarningsFound" : "mlint.warningsFound"),
                              configFile);
    }

    public boolean isValid() {
        return fModel.isValid();
    }
}
