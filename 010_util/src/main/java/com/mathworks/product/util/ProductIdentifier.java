/*
 * Catalogues a fixed set of products, each constant carrying a bit number, a display name, a
 * FLEXlm feature name and a two-letter base code, all passed to the constructor and read back only
 * through getters. The static lookup methods hand every query to one ProductIdentifierMap built
 * while the enum class initializes, so callers can turn a string or an integer back into a
 * constant without walking the list. Since Java creates enum constants before running the other
 * static initializers, that map is built only after every constant below already exists.
 */
package com.mathworks.product.util;

public enum ProductIdentifier {

    /**
     * Each constant's arguments follow the constructor's order: bit number, display name, FLEXlm
     * name, base code; the Java identifier tracks the FLEXlm name rather than the display name, so
     * SIGNAL_BLOCKS shows as "DSP System Toolbox".
     */
    AEROSPACE_TOOLBOX ( 108, "Aerospace Toolbox", "Aerospace_Toolbox", "AT" ),
    AEROSPACE_BLOCKSET ( 70, "Aerospace Blockset", "Aerospace_Blockset", "AE" ),
    ANTENNA_TOOLBOX ( 141, "Antenna Toolbox", "Antenna_Toolbox", "AA" ),
    AUDIO_SYSTEM_TOOLBOX ( 151, "Audio System Toolbox", "Audio_System_Toolbox", "AU" ),
    POWERTRAIN_BLOCKSET ( 148, "Powertrain Blockset", "Powertrain_Blockset", "PW" ),

    BIOINFORMATICS_TOOLBOX ( 83, "Bioinformatics Toolbox", "Bioinformatics_Toolbox", "BI" ),

    COMMUNICATION_TOOLBOX ( 36, "Communications System Toolbox", "Communication_Toolbox", "CM" ),
    COMPILER ( 28, "MATLAB Compiler", "Compiler", "CO" ),
    MATLAB_BUILDER_FOR_JAVA ( 97, "MATLAB Compiler SDK", "MATLAB_Builder_for_Java", "MJ" ),
    CONTROL_TOOLBOX ( 3, "Control System Toolbox", "Control_Toolbox", "CT" ),
    CURVE_FITTING_TOOLBOX ( 60, "Curve Fitting Toolbox", "Curve_Fitting_Toolbox", "CF" ),

    DATA_ACQ_TOOLBOX ( 47, "Data Acquisition Toolbox", "Data_Acq_Toolbox", "DA" ),
    DATABASE_TOOLBOX ( 41, "Database Toolbox", "Database_Toolbox", "DB" ),
    DATAFEED_TOOLBOX ( 50, "Datafeed Toolbox", "Datafeed_Toolbox", "DF" ),
    DISTRIB_COMPUTING_TOOLBOX ( 80, "Parallel Computing Toolbox", "Distrib_Computing_Toolbox", "DM" ),
    MATLAB_DISTRIB_COMP_ENGINE ( 94, "MATLAB Distributed Computing Server", "MATLAB_Distrib_Comp_Engine", "DW" ),

    QUAL_KIT_DO ( 129, "DO Qualification Kit", "Qual_Kit_DO", "DO" ),
    AUTOMATED_DRIVING_TOOLBOX ( 152, "Automated Driving System Toolbox", "Automated_Driving_Toolbox", "DR" ),
    SIGNAL_BLOCKS ( 24, "DSP System Toolbox", "Signal_Blocks", "DS" ),

    RTW_EMBEDDED_CODER ( 65, "Embedded Coder", "RTW_Embedded_Coder", "EC" ),
    ECONOMETRICS_TOOLBOX ( 125, "Econometrics Toolbox", "Econometrics_Toolbox", "ET" ),
    EDA_SIMULATOR_LINK ( 132, "HDL Verifier", "EDA_Simulator_Link", "ES" ),
    EXCEL_LINK ( 9, "Spreadsheet Link", "Excel_Link", "EL" ),

    FINANCIAL_TOOLBOX ( 30, "Financial Toolbox", "Financial_Toolbox", "FI" ),
    FIN_INSTRUMENTS_TOOLBOX ( 136, "Financial Instruments Toolbox", "Fin_Instruments_Toolbox", "IT" ),
    FIXED_POINT_TOOLBOX ( 91, "Fixed-Point Designer", "Fixed_Point_Toolbox", "PO" ),
    FUZZY_TOOLBOX ( 23, "Fuzzy Logic Toolbox", "Fuzzy_Toolbox", "FL" ),

    GADS_TOOLBOX ( 90, "Global Optimization Toolbox", "GADS_Toolbox", "GD" ),

    SIMULINK_HDL_CODER ( 101, "HDL Coder", "Simulink_HDL_Coder", "HD" ),
    FILTER_DESIGN_HDL_CODER ( 88, "Filter Design HDL Coder", "Filter_Design_HDL_Coder", "FH" ),

    IDENTIFICATION_TOOLBOX ( 4, "System Identification Toolbox", "Identification_Toolbox", "ID" ),
    CERT_KIT_IEC ( 128, "IEC Certification Kit", "Cert_Kit_IEC", "IE" ),
    IMAGE_TOOLBOX ( 17, "Image Processing Toolbox", "Image_Toolbox", "IP" ),
    IMAGE_ACQUISITION_TOOLBOX ( 78, "Image Acquisition Toolbox", "Image_Acquisition_Toolbox", "IA" ),
    INSTR_CONTROL_TOOLBOX ( 62, "Instrument Control Toolbox", "Instr_Control_Toolbox", "IC" ),

    LTE_TOOLBOX ( 140, "LTE System Toolbox", "LTE_Toolbox", "LS" ),

    MAP_TOOLBOX ( 11, "Mapping Toolbox", "MAP_Toolbox", "MG" ),
    /**
     * Declaration order is not bit order: MATLAB holds bit 1 yet sits mid-list, so ordinal() and
     * compareTo() do not follow getBitNum(), and code needing bit order must sort on the bit
     * number itself.
     */
    MATLAB ( 1, "MATLAB", "MATLAB", "ML" ),
    MATLAB_CODER (135, "MATLAB Coder", "MATLAB_Coder", "ME" ),
    MBC_TOOLBOX ( 68, "Model-Based Calibration Toolbox", "MBC_Toolbox", "MB" ),
    MPC_TOOLBOX ( 22, "Model Predictive Control Toolbox", "MPC_Toolbox", "MP" ),
    MATLAB_PRODUCTION_SERVER ( 126, "MATLAB Production Server", "MATLAB_Production_Server", "PR" ),

    NEURAL_NETWORK_TOOLBOX ( 12, "Neural Network Toolbox", "Neural_Network_Toolbox", "NN" ),

    OPC_TOOLBOX ( 89, "OPC Toolbox", "OPC_Toolbox", "OT" ),
    OPTIMIZATION_TOOLBOX ( 6, "Optimization Toolbox", "Optimization_Toolbox", "OP" ),

    PDE_TOOLBOX ( 31, "Partial Differential Equation Toolbox", "PDE_Toolbox", "PD" ),
    PHASED_ARRAY_SYSTEM_TOOLBOX ( 112, "Phased Array System Toolbox", "Phased_Array_System_Toolbox", "AR" ),
    SIMULINK_PLC_CODER ( 133, "Simulink PLC Coder", "Simulink_PLC_Coder", "PL" ),
    POLYSPACE_BUG_FINDER (138, "Polyspace Bug Finder", "PolySpace_Bug_Finder", "BF" ),
    POLYSPACE_SERVER_C_CPP ( 115, "Polyspace Code Prover", "PolySpace_Server_C_CPP", "PB" ),

    RF_TOOLBOX ( 86, "RF Toolbox", "RF_Toolbox", "RF" ),
    RISK_MANAGEMENT_TOOLBOX ( 150, "Risk Management Toolbox", "Risk_Management_Toolbox", "RK" ),
    ROBOTICS_SYSTEM_TOOLBOX ( 142, "Robotics System Toolbox", "Robotics_System_Toolbox", "RO" ),
    ROBUST_TOOLBOX ( 5, "Robust Control Toolbox", "Robust_Toolbox", "RC" ),

    MATLAB_REPORT_GEN ( 44, "MATLAB Report Generator", "MATLAB_Report_Gen", "MR" ),
    SIMULINK_REPORT_GEN ( 45, "Simulink Report Generator", "SIMULINK_Report_Gen", "SR" ),

    SIGNAL_TOOLBOX ( 8, "Signal Processing Toolbox", "Signal_Toolbox", "SG" ),
    SIMBIOLOGY ( 103, "SimBiology", "SimBiology", "SB" ),
    SIMEVENTS ( 100, "SimEvents", "SimEvents", "SE" ),

    RF_BLOCKSET ( 87, "RF Blockset", "RF_Blockset", "RB" ),
    SIMSCAPE ( 104, "Simscape", "Simscape", "SS" ),
    SIMDRIVELINE ( 95, "Simscape Driveline", "SimDriveline", "LD" ),
    SIMELECTRONICS ( 122, "Simscape Electronics", "SimElectronics", "SN" ),
    SIMHYDRAULICS ( 105, "Simscape Fluids", "SimHydraulics", "SH" ),
    SIMMECHANICS ( 64, "Simscape Multibody", "SimMechanics", "MS" ),
    POWER_SYSTEM_BLOCKS ( 40, "Simscape Power Systems", "Power_System_Blocks", "PS" ),

    SIMULINK ( 2, "Simulink", "SIMULINK", "SL" ),
    /**
     * FLEXlm names are kept verbatim and may hold a hyphen, as "Real-Time_Workshop" does, so they
     * cannot always be turned into a constant by valueOf(); lookups by that kind of text go
     * through get(String).
     */
    REAL_TIME_WORKSHOP ( 14, "Simulink Coder", "Real-Time_Workshop", "RT" ),
    SIMULINK_TEST ( 144, "Simulink Test", "Simulink_Test", "SZ" ),
    VIRTUAL_REALITY_TOOLBOX ( 66, "Simulink 3D Animation", "Virtual_Reality_Toolbox", "VR" ),
    SIMULINK_CODE_INSPECTOR ( 134, "Simulink Code Inspector", "Simulink_Code_Inspector", "CI" ),
    SIMULINK_CONTROL_DESIGN ( 85, "Simulink Control Design", "Simulink_Control_Design", "SD" ),
    SIMULINK_DESIGN_OPTIM ( 127, "Simulink Design Optimization", "Simulink_Design_Optim", "SO" ),
    REAL_TIME_WIN_TARGET ( 48, "Simulink Desktop Real-Time", "Real-Time_Win_Target", "WT" ),
    SIMULINK_DESIGN_VERIFIER ( 110, "Simulink Design Verifier", "Simulink_Design_Verifier", "DV" ),
    XPC_TARGET ( 56, "Simulink Real-Time", "XPC_Target", "XP" ),
    SL_VERIFICATION_VALIDATION ( 93, "Simulink Verification and Validation", "SL_Verification_Validation", "VV" ),

    STATEFLOW ( 38, "Stateflow", "Stateflow", "SF" ),
    STATISTICS_TOOLBOX ( 19, "Statistics and Machine Learning Toolbox", "Statistics_Toolbox", "ST" ),
    SYMBOLIC_TOOLBOX ( 15, "Symbolic Math Toolbox", "Symbolic_Toolbox", "SM" ),

    TRADING_TOOLBOX ( 137, "Trading Toolbox", "Trading_Toolbox", "TR" ),

    VIDEO_AND_IMAGE_BLOCKSET ( 96, "Computer Vision System Toolbox", "Video_and_Image_Blockset", "VP" ),
    VISION_HDL_TOOLBOX ( 143, "Vision HDL Toolbox", "Vision_HDL_Toolbox", "VT" ),
    VEHICLE_NETWORK_TOOLBOX ( 124, "Vehicle Network Toolbox", "Vehicle_Network_Toolbox", "VN" ),

    WAVELET_TOOLBOX ( 35, "Wavelet Toolbox", "Wavelet_Toolbox", "WA" ),
    WLAN_SYSTEM_TOOLBOX ( 145, "WLAN System Toolbox", "WLAN_System_Toolbox", "WL" );

    //----------------------------------------------------------------------
    //------------------------------ Fields --------------------------------
    //----------------------------------------------------------------------
    private final int            bitNum;
    /**
     * Display text, returned by both getName() and toString().
     */
    private final String         name;
    /**
     * Name used for the product in FLEXlm licensing, which often keeps an older spelling than the
     * display name.
     */
    private final String         flexName;
    /**
     * Two-character code; across the listed constants each appears once, for example "ML" for
     * MATLAB and "SL" for Simulink.
     */
    private final String         baseCode;

    /**
     * Static and final, so it is built once per class loader and shared by both get overloads; it
     * must stay declared after the constants and be created here, because static initializers run
     * in source order.
     */
    private static final ProductIdentifierMap map = ProductIdentifierMap.createProductIdentifierMap();

    //--------------------------------------------------------------------
    //------------------------------ Methods -----------------------------
    //--------------------------------------------------------------------

    /**
     *  Constructor.
     */
    ProductIdentifier ( int bitNum, String name, String flexName, String baseCode ) {
        // Enum constructors are implicitly private, so the constants above are the only instances;
        // all four values are fixed at class load and never reassigned.
        this.bitNum = bitNum;
        this.name = name;
        this.flexName = flexName;
        this.baseCode = baseCode;
    }

    /**
     *  Get the bit number.
     */
    public int getBitNum() {
        // Returns the integer given as the first constructor argument, e.g. 2 for SIMULINK and 152
        // for AUTOMATED_DRIVING_TOOLBOX; across the listed constants no two share a value, which
        // makes it usable as a key for get(int).
        return this.bitNum;
    }

    /**
     *  Get the common (user friendly) name.
     */
    public String getName () {
        return this.name;
    }

    /**
     *  Get the FLEXlm product name.
     */
    public String getFlexName () {
        // Returns the stored FLEXlm name unchanged, e.g. "Distrib_Computing_Toolbox" for the
        // product displayed as "Parallel Computing Toolbox".
        return this.flexName;
    }

    /**
     *  Get the "base" 2-character FLEXlm product code.
     */
    public String getBaseCode () {
        // Returns the stored two-letter code unchanged, e.g. "DM" for DISTRIB_COMPUTING_TOOLBOX.
        return this.baseCode;
    }

    /**
     *  Overrides the toString() method of Object so we get
     *  the product's common (user friendly) name when converted to a String.
     */
    @Override
    public String toString () {
        // Because this returns the display name, toString() differs from name(): for SIGNAL_BLOCKS
        // it gives "DSP System Toolbox" while name() gives "SIGNAL_BLOCKS", and valueOf() accepts
        // only the latter.
        return this.name;
    }

    /**
     *  Look up a ProductIdentifier by a string key.
     */
    public static ProductIdentifier get ( String key ) {
        // Delegates straight to the shared map; which strings it accepts and what comes back for
        // an unknown or null key are decided by ProductIdentifierMap, not here.
        return map.get ( key );
    }

    /**
     *  Look up a ProductIdentifier by an integer key.
     */
    public static ProductIdentifier get ( int key ) {
        // Overload for numeric keys, also delegating to the shared map; Java picks this one for an
        // int argument, so get(2) resolves through the map's integer lookup rather than through
        // string parsing.
        return map.get ( key );
    }
}
