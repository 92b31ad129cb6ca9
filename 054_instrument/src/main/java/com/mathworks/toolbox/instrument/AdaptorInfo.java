package com.mathworks.toolbox.instrument;

/**
 * The vendor adaptors that the VISA and I2C objects can use: the adaptor library's name in the
 * adaptor folder (the platform's extension left out) and the vendor's name, at the same index.
 * The vendor names pick the binding classes (VisaAGILENT, VisaNI, VisaTEK; I2CAARDVARK,
 * I2CNI845X).
 */
public class AdaptorInfo {

    public static final String[] VISA_VENDORS = {"agilent", "ni", "tek"};

    public static final String[] VISA_ADAPTORS = {"agilentvisa", "nivisa", "tekvisa"};

    public static final String[] I2C_VENDORS = {"aardvark", "ni845x"};

    public static final String[] I2C_ADAPTORS = {"aardvarki2c", "ni845xi2c"};
}
