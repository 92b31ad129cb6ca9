package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.toolbox.distcomp.configui.validation.ValidationModel;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModelListener;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model to display all of the configurations
 *
 */
class ConfigurationTableModel extends AbstractTableModel
{
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle( "com.mathworks.toolbox.distcomp.configui.resources.RES_configui" );

    /**
     * Rows are shown in list order, and every name held here also needs an entry in fValidations,
     * because the validation column reads that map without a null check.
     */
    private final ArrayList<BasicConfigurationInfo> fConfigs = new ArrayList<BasicConfigurationInfo>();
    /**
     * Keyed by configuration name, so two rows with the same name would share one entry. addRow
     * replaces an existing row of that name rather than adding a second one.
     */
    private final Map<String,ValidationModel> fValidations = new HashMap<String, ValidationModel>();
    /**
     * Created lazily and then reused, so every model is given the same listener instance and can
     * have that same instance removed later.
     */
    private ValidationModelListener fValidationModelListener;

    @Override
    public int getRowCount()
    {
        return fConfigs.size();
    }

    @Override
    public int getColumnCount()
    {
        return ConfigTableCols.values().length;
    }

    @Override
    public Class<?> getColumnClass( int columnIndex )
    {
        // The column index is the enum ordinal, so reordering the ConfigTableCols constants
        // reorders the table's columns.
        return ConfigTableCols.values()[ columnIndex ].getColClass();
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        return ConfigTableCols.values()[ columnIndex ].isEditable();
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        final BasicConfigurationInfo config = fConfigs.get( rowIndex );
        ConfigTableCols col = ConfigTableCols.values()[ columnIndex ];
        switch (col) {
            case CONFIG_DEFAULT_COL:
                return config.isDefaultConfig();
            case CONFIG_DESC_COL:
                return config.getDescription();
            case CONFIG_NAME_COL:
                return config.getName();
            case CONFIG_TYPE_COL:
                return config.getType();
            case CONFIG_VALID_COL:
                return fValidations.get(config.getName()).getOverallStatus();
            default:
                return null;
        }
    }

    @Override
    public String getColumnName( int columnIndex )
    {
        return ConfigTableCols.values()[ columnIndex ].getName();
    }

    /**
     * Add a new BasicConfigurationInfo object to display in the table
     * @param newConfig The BasicConfigurationInfo to add
     */
    public void addRow( final BasicConfigurationInfo newConfig )
    {
        //If the configuration already exists, we remove the one that we have and overwrite it with the new one
        final String configName = newConfig.getName();
        final String configType = newConfig.getType();
        final int existingNdx = getNameIndex( configName );
        // The old row is dropped and the new one is appended, so a replaced configuration moves to
        // the last row.
        if( existingNdx > -1 ) {
            fConfigs.remove( existingNdx );
            fireTableRowsDeleted( existingNdx, existingNdx );
        }
        fConfigs.add(newConfig);
        // Insert a new ValidationModel for our new configuration.
        final ValidationModel prevValidation = fValidations.remove(configName);
        // Detach the superseded model so that its later state changes no longer fire cell updates.
        if (prevValidation != null) {
            prevValidation.removeValidationModelListener(getValidationModelListener());
        }

        // A fresh model is always created, even for a replaced name, so any earlier validation
        // state for that name is discarded.
        ValidationModel newModel = new ValidationModel(configName, configType);
        fValidations.put(configName, newModel);
        newModel.addValidationModelListener(getValidationModelListener());

        // The new row is appended to the end.
        final int newIndex = fConfigs.size() - 1;
        fireTableRowsInserted(newIndex, newIndex );
        // Adding a default configuration clears the default flag on every other row.
        if (newConfig.isDefaultConfig()) {
            validateDefaultConfig(newIndex);
        }
    }


    /**
     * Set the row for the specific name as the default configuration
     * @param name The name of the configuration to set as default
     */
    public void setDefaultConfig( final String name )
    {
        // An unknown name gives -1, which matches no row, so this clears the default on every row.
        final int rowNum = getNameIndex( name );
        validateDefaultConfig(rowNum);
    }

    /**
     * Replace all the rows with the configurations passed in.  Do this with a minimal number of updates
     * @param configs The configurations to display in this table
     */
    public void replaceRows( final BasicConfigurationInfo[] configs )
    {

        // Find out the original size
        final int oldSize = getRowCount();

        // Remove all the items from the current list
        fConfigs.clear();

        // Fill the new list of configurations.
        final Map<String, ValidationModel> unusedValidationModels = new HashMap<String, ValidationModel>(fValidations);
        // Old models are kept aside so that configurations whose names survive keep their model,
        // listener and validation state.
        fValidations.clear();
        for (BasicConfigurationInfo config : configs) {
            fConfigs.add(config);

            // Re-use the freed-up validation models where possible.
            ValidationModel validModel = unusedValidationModels.remove(config.getName());
            // Only newly created models need the listener; reused ones still have it from when
            // they were created.
            if (validModel == null) {
                validModel = new ValidationModel(config.getName(), config.getType());
                validModel.addValidationModelListener(getValidationModelListener());
            }

            fValidations.put(config.getName(), validModel);
        }

        // Remove listeners from old validation models
        for (ValidationModel oldValidModel : unusedValidationModels.values()) {
            oldValidModel.removeValidationModelListener(getValidationModelListener());
        }

        // Set minimal set of update notifications
        // First update all the rows we have both before and after the update
        final int upperBound = Math.min( oldSize, fConfigs.size() ) - 1;
        // upperBound is -1 when either the old or the new list is empty, and then no update event
        // is sent.
        if( upperBound >= 0 ) {
        fireTableRowsUpdated( 0, upperBound );
        }

        // Then insert or delete the remaining rows if necessary as is the case when the size has changed
        final int difference = fConfigs.size() - oldSize;
        // Example: 3 old rows and 5 new rows give upperBound 2 and difference 2, so rows 3–4 are
        // reported as inserted.
        if( difference > 0 ) {
            fireTableRowsInserted( upperBound + 1, upperBound + difference );
        } else if( difference < 0 ) {
            fireTableRowsDeleted( upperBound + 1, upperBound - difference );
        }
    }

    /**
     * Get the ValidationModel for the configuration of a specific name
     * @param name The name of the BasicConfigurationInfo to get the ValidationModel for
     * @return The ValidationModel
     */
    public ValidationModel getValidationModel( final String name )
    {
        return fValidations.get(name);
    }

    /**
     * Ensure that only one row will have Default set to true
     * @param rowNum The row to set to default
     */
    private void validateDefaultConfig( final int rowNum )
    {
        // Only cells whose flag actually changes fire an update, so calling this again with the
        // same row fires nothing.
        int i = 0;
        for( BasicConfigurationInfo config : fConfigs ) {
            if( i == rowNum ) {
                if( !config.isDefaultConfig() ) {
                    config.setDefaultConfig( true );
                    fireTableCellUpdated( i, ConfigTableCols.CONFIG_DEFAULT_COL.ordinal() );
                }
            } else {
                if( config.isDefaultConfig() ) {
                    config.setDefaultConfig( false );
                    fireTableCellUpdated( i, ConfigTableCols.CONFIG_DEFAULT_COL.ordinal() );
                }
            }
            i++;
        }
    }

    /**
     * Get the row number for a configuration based on its name
     * @param name The name of the configuration
     * @return The row number, or -1 if none is found
     */
    int getNameIndex( final String name )
    {
        int i = 0;
        for( BasicConfigurationInfo config : fConfigs ) {
            final String configName = config.getName();
            // A null name matches a row whose name is null. The first match wins.
            if( name == null && configName == null ||
                    configName != null && configName.equals( name ) ) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private ValidationModelListener getValidationModelListener() {
        if (fValidationModelListener == null) {
            fValidationModelListener = new ValidationModelListener() {
                @Override public void validationStateChanged(ValidationModel vm) {
                    updateCell(vm);
                }

                @Override public void validatorUnexpectedExit(ValidationModel vm, Exception err) {
                    // Refresh the status cell so it no longer shows the pre-exit state.
                    updateCell(vm);
                }

                private void updateCell(ValidationModel vm) {
                    // Looked up by name because rows shift as they are added or replaced. A model
                    // whose name is no longer in the table gives -1 and is ignored.
                    int row = getNameIndex(vm.getConfigName());
                    if (row >= 0) {
                        fireTableCellUpdated(row, ConfigTableCols.CONFIG_VALID_COL.ordinal());
                    }
                }
            };
        }

        return fValidationModelListener;
    }

    /**
     * All of the columns in the table
     * Defines the name of the column, the class that stores the columns data and whether or not it is editable
     */
    enum ConfigTableCols
    {
        /**
         * Declaration order fixes the column order. Only the default column is editable.
         */
        CONFIG_DEFAULT_COL ( sRes.getString( "table.column1" ), Boolean.class, true ),
        CONFIG_NAME_COL ( sRes.getString( "table.column2" ), String.class, false ),
        CONFIG_TYPE_COL ( sRes.getString( "table.column3" ), String.class, false ),
        CONFIG_DESC_COL ( sRes.getString( "table.column4" ), String.class, false ),
        CONFIG_VALID_COL ( sRes.getString( "table.column5" ), ValidationStatus.class, false );

        private String m_name;
        private Class m_colClass;
        private boolean m_editable;

        ConfigTableCols(String name, Class colClass, boolean editable) {
            m_editable = editable;
            m_colClass = colClass;
            m_name = name;
        }

        public String getName() { return m_name;}
        public Class getColClass() { return m_colClass;}
        public boolean isEditable() { return m_editable;}

        @Override
        public String toString() { return getName();};
    }
}
