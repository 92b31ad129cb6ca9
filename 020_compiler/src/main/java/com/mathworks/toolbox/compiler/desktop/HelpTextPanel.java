/*
 * Builds a form for a compiler target's command line and help text settings, binding each widget
 * to its target parameter through the client's ParamWidgetBinder. A checkbox shows or hides the
 * example field, a preview label and the help text preview; editing the example updates the
 * HelpText model, whose text is written back into the preview. The class extends MJPanel but puts
 * its content in a separate panel that createHelpTextPanel returns, and updateText works only
 * after that method has run.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.BooleanWidget;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.project.impl.settingsui.StringWidget;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.model.HelpText;
import com.mathworks.toolbox.compiler.widgets.CommandLineArgumentsWidget;
import com.mathworks.toolbox.compiler.widgets.ParamHelpTextWidget;
import com.mathworks.util.ResolutionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HelpTextPanel extends MJPanel{

    private MJPanel fCommandLineInputOptsPanel;
    private Param fParamExample;
    private Param fParamHelpText;
    private Param fParamHelpDoc;
    private ParamWidget fParamExampleWidget;
    private ParamWidget fParamHelpTextWidget;
    private Param fParamNativeMatlab;
    private CommandLineArgumentsWidget fCommandLineInputArgumentsWidget;
    /**
     * Shared with the caller; the help text preview is always filled from its getText.
     */
    private HelpText dynamicText;
    private MJPanel fHelpPanel;

    public MJPanel createHelpTextPanel(final Configuration configuration,
            DeploytoolToolstripClient client, final HelpText dynamicText) {
        
        this.dynamicText = dynamicText;        

        CellConstraints cc = new CellConstraints();
        // Columns are a 5dlu margin, a 12dlu checkbox column, 390dlu of content and a 10dlu help
        // button column; rows 1, 2, 4, 7 and 8 hold components.
        FormLayout layout = new FormLayout("5dlu:none, 12dlu:none, 390dlu:none, 10dlu:none",
                        "[2dlu,p],[2dlu,p], [2dlu,p], center:pref:none, [4dlu,p]," +
                        " [4dlu,p], center:pref:none, center:pref:none, center:pref:none");
        fHelpPanel = new MJPanel(layout);

        final ParamWidgetBinder paramWidgetBinder = client.getWidgetBinder();

        // Command line arguments.
        fParamNativeMatlab = configuration.getTarget().getParam
                ("param.native.matlab");
        fCommandLineInputArgumentsWidget = new CommandLineArgumentsWidget
                (fParamNativeMatlab);
        // Registering ties the parameter and widget together so edits reach the configuration.
        paramWidgetBinder.register(fParamNativeMatlab, 
                fCommandLineInputArgumentsWidget);
        fCommandLineInputOptsPanel = fCommandLineInputArgumentsWidget.getPanel();
        
        // Add help text checkbox, label, and link.
        fParamHelpDoc = configuration.getTarget().getParam
                ("param.checkbox");
        final BooleanWidget fCheckBoxWidget = new BooleanWidget(fParamHelpDoc,
                                                       configuration.getProject(),false);
        paramWidgetBinder.register(fParamHelpDoc,fCheckBoxWidget);
        // Set to false before the change listener is added, so the listener does not run now; the
        // dependent components are hidden by hand below to match.
        fCheckBoxWidget.setData(false);
        
        final MJLabel label = new MJLabel(CompilerResourceUtils.getString("helptext.enable.text"));
        
        fParamExample = configuration.getTarget().getParam
                ("param.example");
        
        paramWidgetBinder.createAndRegister(fParamExample);
        // The binder creates the widget, so it is fetched back here; the cast below assumes it is
        // a StringWidget.
        fParamExampleWidget = paramWidgetBinder.get(fParamExample);
        
        ((StringWidget) fParamExampleWidget).getField().setOpaque(true);
        
        final Icon icon;
        // If 16 scaled for the display reaches 32 or more, as at double scale, the larger icon is
        // used; otherwise the 16-pixel one.
        if (ResolutionUtils.scaleSize(16) >= 32)
        {
        	icon = CompilerResourceUtils.HELPICON_32;
        }
        else
        {
        	icon = CompilerResourceUtils.HELPICON;
        }
        final MJButton button = new MJButton(icon){
            public String getUIClassID() {
                // This UI class ID gives the help button the project's format-button look.
                return "Project.FormatButtonUI";
            }
        };

        button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Opens the "mcc_quick_ref" topic from the target's help map, located under the
                // documentation root.
                MLHelpServices.cshDisplayTopic
                        (this, MLHelpServices.getDocRoot() +
                        File.separator + configuration.getTarget().getHelpMapPath(),
                        "mcc_quick_ref");
            }
        });
       
        fParamHelpText = configuration.getTarget().getParam
              ("param.help.text");
        fParamHelpTextWidget = new ParamHelpTextWidget(fParamHelpText,
                configuration.getProject());
        paramWidgetBinder.register(fParamHelpText,
                fParamHelpTextWidget);
        // Seeds the preview from the model so it has text before any edit.
        fParamHelpTextWidget.setData(dynamicText.getText());


        final MJLabel previewLabel = new MJLabel(CompilerResourceUtils.getString("preview.helptext"));


        // Add option to text panel.
        fHelpPanel.add (fCommandLineInputOptsPanel,cc.xyw(1,1,4));
        
        // Add components to layout.
        fHelpPanel.add(fCheckBoxWidget.getComponent(),cc.xy(2,2));
        fHelpPanel.add(label,cc.xy(3,2));
        fHelpPanel.add(button,cc.xy(4,2));
        fHelpPanel.add(fParamExampleWidget.getComponent(),cc.xyw(2,4,3));
        fHelpPanel.add(previewLabel,cc.xyw(2,7,3));
        fHelpPanel.add(fParamHelpTextWidget.getComponent(),cc.xyw(2,8,3));
        
        fParamHelpTextWidget.getComponent().setVisible(false);
        fParamExampleWidget.getComponent().setVisible(false);
        previewLabel.setVisible(false);

        fCheckBoxWidget.addChangeListener(new ChangeListener(){
            public void stateChanged(final ChangeEvent e){
                // All three components follow the checkbox, and the preview text is refreshed on
                // every toggle.
                previewLabel.setVisible(fCheckBoxWidget.getData());
                fParamHelpTextWidget.getComponent().setVisible(fCheckBoxWidget.getData());
                fParamExampleWidget.getComponent().setVisible(fCheckBoxWidget.getData());
                fParamHelpTextWidget.setData(HelpTextPanel.this.dynamicText.getText());
                // Revalidation is needed so the form lays itself out again after components are
                // shown or hidden.
                fHelpPanel.revalidate();
                fHelpPanel.repaint();
            }
        });

        fParamExampleWidget.addChangeListener(new ChangeListener(){
            public void stateChanged(final ChangeEvent e){
                // The model is updated before the preview is refreshed, so the preview shows the
                // new example; the cast expects String data.
                HelpTextPanel.this.dynamicText.updateExample((String)fParamExampleWidget.getData());
                fParamHelpTextWidget.setData(HelpTextPanel.this.dynamicText.getText());
            }
        });

        return fHelpPanel;
    }
    
    public void updateText() {
        // fParamHelpTextWidget is created in createHelpTextPanel, so calling this first would
        // dereference null.
        fParamHelpTextWidget.setData(dynamicText.getText());
    }
    
}
