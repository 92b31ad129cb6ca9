/*
 * Builds the content of a dialog that asks for a job manager name and a host to start it on, and
 * hands both back as a two-element array. The constructor passes a StartJMContent panel to
 * ServiceDialog along with the title, okay-button text and help id. The panel fills its host combo
 * with only the RUNNING entries of the monitor's host table and preselects the first target from
 * the TargetSource. Name input is filtered as it is typed or pasted. getValue returns the typed
 * name and the selected host, and registerOkayButton enables the okay button only when at least
 * one running host is listed.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Dialog for starting a new job manager
 */
public class StartJMDialog extends ServiceDialog<Object []> {
    
    private static final String HELP = "AC_START_JM";
    
    private static ResourceBundleUtilities sRes =
        ResourceBundleUtilities.getInstance( StartJMDialog.class );

	protected StartJMDialog( Frame owner, ClientMonitor monitor, TargetSource source ) {
		super( owner,
               sRes.getString( "services.dialog.startjm" ),
               sRes.getString( "services.dialog.okay" ),
               HELP,
               new StartJMContent( monitor, source ) );
	}


    /**
     * Panel for this dialog
     */
    private static class StartJMContent extends MJPanel implements FocusableServiceDialogContent<Object []> {

        private final MJTextField fNameField;
        private final MJComboBox fHostsCombo;

	StartJMContent( ClientMonitor monitor, TargetSource source ) {

	    // Combo box for hosts
            final List hostInfoList = monitor.getHostTableModel().getInfoList();
            List< MDCSServiceInfo > runningHosts = new ArrayList< MDCSServiceInfo >();
            // The raw list is cast unchecked, so every element of the host table's info list must
            // be an MDCSServiceInfo or the loop throws ClassCastException.
            for( MDCSServiceInfo host : ( List< MDCSServiceInfo > ) hostInfoList ) {
                if( host.getStatus() == ServiceStatus.RUNNING ) {
                    runningHosts.add( host );
                }
            }            
            // The combo holds the MDCSServiceInfo objects themselves, so getValue can read the
            // host from the selection, while the renderer below controls only the text shown.
            fHostsCombo = new MJComboBox( runningHosts.toArray() );
            fHostsCombo.setRenderer( new DefaultListCellRenderer() {
                public Component	getListCellRendererComponent( JList list,
                                                                     Object value,
                                                                     int index,
                                                                     boolean isSelected,
                                                                     boolean cellHasFocus )
                {
                    return super.getListCellRendererComponent( list, HostnameRenderer.getDisplayHostname( ( ServiceInfo ) value, true ), index, isSelected, cellHasFocus );
                }
            } );
            
            if( source != null ) {
                final Collection< ServiceInfo > targets = source.getTargets();
                if ( !targets.isEmpty() ) {
                    // Only the first target in the collection's iteration order is considered. For
                    // example, with targets {hostA, jmB} only hostA is tried.
                    ServiceInfo selectedHost = targets.toArray( new ServiceInfo[ targets.size() ] )[ 0 ];
                    if( selectedHost instanceof MDCSServiceInfo ) {
                        // A target that is not one of the running hosts added above is not among
                        // the combo's items.
                        fHostsCombo.setSelectedItem( selectedHost );
                    }
                }
            }
           
            // Resize the labels so that they are the same size
	    final MJLabel nameLabel = new MJLabel( sRes.getString( "services.dialog.startjm.entername" ) );
            final MJLabel hostLabel = new MJLabel( sRes.getString( "services.dialog.startjm.host" ) );
            // Both labels get the larger width and the larger height of the two. For example, a
            // 120x16 name label and a 40x18 host label both become 120x18, so the name field and
            // the combo line up.
            final Dimension maxLabelSize = nameLabel.getPreferredSize();
            maxLabelSize.height = Math.max( maxLabelSize.height, hostLabel.getPreferredSize().height );
            maxLabelSize.width = Math.max( maxLabelSize.width, hostLabel.getPreferredSize().width );
            nameLabel.setPreferredSize( maxLabelSize );
            hostLabel.setPreferredSize( maxLabelSize );

	    // Text field for job manager name
	    fNameField = new MJTextField( "jobmanagernamefield" );
            // The sizes are fixed from the width of the template text "jobmanagernamefield" while
            // it is still in the field, so the box keeps that width after it is cleared on the
            // next lines.
            fNameField.setPreferredSize( fNameField.getPreferredSize() );
            fNameField.setMaximumSize( fNameField.getPreferredSize() );
            fNameField.setMinimumSize( fNameField.getPreferredSize() );
            fNameField.setText( "" );
	    // The replacement document drops any text set before it.
	    fNameField.setDocument( new PlainDocument() {
			public void insertString( int offset,
						  String text,
						  AttributeSet attrs ) throws BadLocationException {
			    // Remove all characters that are not word characters, digits or hyphens
			    String containsNoForbiddenChars = text.replaceAll( "[^\\w\\d-]", "" );
			    super.insertString( offset, containsNoForbiddenChars, attrs );
			}
		    } );


            // Panel layout
            MJPanel namePanel = new MJPanel();

	    MBoxLayout nameLayout = new MBoxLayout( namePanel, MBoxLayout.Axis.X_AXIS, MBoxLayout.Justify.CENTER );
            namePanel.setLayout( nameLayout );

            namePanel.add( nameLabel );
            nameLayout.addSpacer( MBoxLayout.SpacerSize.SMALL );
            namePanel.add( fNameField );
            // The trailing glue takes up any extra width, so the label and field stay at their
            // preferred sizes on the left.
            nameLayout.addGlue();
            
            MJPanel hostPanel = new MJPanel();
            MBoxLayout hostLayout = new MBoxLayout( hostPanel, MBoxLayout.Axis.X_AXIS, MBoxLayout.Justify.CENTER );
            hostPanel.setLayout( hostLayout );
            hostPanel.add( hostLabel );
            hostLayout.addSpacer( MBoxLayout.SpacerSize.SMALL );
            hostPanel.add( fHostsCombo );
            hostLayout.addGlue();

            final MBoxLayout layout = new MBoxLayout( this, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT );
            this.setLayout( layout );
            this.add( namePanel );
            layout.addSpacer( MBoxLayout.SpacerSize.LARGE );
            this.add( hostPanel );
            
            ServiceDialog.addContentBorder( this );
            
            // Set names
            fNameField.setName( "nameField" );
            fHostsCombo.setName( "hostsCombo" );

	}


        public JComponent getComponent() {
            return this;
        }	
        
	/**
	 * The name may be empty. The second element is the host string of the selected ServiceInfo,
	 * not the object itself.
	 */
	public Object [] getValue() {
            return new Object [] {
                fNameField.getText(),
                ( ( ServiceInfo ) fHostsCombo.getSelectedItem() ).getHost()
            };
	}

	/**
	 * A count of zero means no host had RUNNING status when the dialog was built.
	 */
	public void registerOkayButton( MJButton okayButton ) {
	    // Without a running host there is nothing to start on
	    okayButton.setEnabled( fHostsCombo.getItemCount() > 0 );
	}

        /**
         * The name field is the component offered as the initial focus target.
         */
        public Component getFocusTarget() {
            return fNameField;
        }


    }

}
