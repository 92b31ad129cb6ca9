package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.page.plottool.propertyeditor.AxesLimitInterval;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Comparisons cast the other limit to DateTimeAxesLimit and throw ClassCastException for any other
 * kind.
 */
public class DateTimeAxesLimit implements AxesLimit{

    private DateTimeType fValue;
    
    public DateTimeAxesLimit(DateTimeType value) {
        this.fValue = value;
    }
    
    public String toString() {
        return fValue.toString();
    }
    
    public boolean isGreaterThan(AxesLimit limit) {
        return this.fValue.isGreaterThan(((DateTimeAxesLimit)limit).getValue());
    }
    
    public boolean isLessThan(AxesLimit limit) {
        return this.fValue.isLessThan(((DateTimeAxesLimit)limit).getValue());
    }
    
    //Parse the date string in MATLAB into a DateTimeType value using the current format.
    //The call is queued to MATLAB and waited on for at most 10 seconds; on timeout
    //the current value is kept.
    public void parse(final String value) throws IllegalArgumentException{
        // The date string changes before parsing; a timeout or a failed parse puts the old text back.
        final String previous = fValue.getDateString();
        fValue.setDateString(value);
        Future result = MatlabEventQueue.invoke(new MatlabCallable<DateTimeType>() {
            // Nothing runs on the EDT; the result is collected through the Future below.
            public void callOnEdt(DateTimeType obj, boolean interrupted) {
                //No-op
            }
            
            public DateTimeType call() {
                DateTimeType DateTime;
                try {
                    // Any MATLAB error becomes null, which parse then reports as an
                    // AxesLimitFormatException.
                    DateTime = (DateTimeType) Matlab.mtFeval(
                        "matlab.graphics.internal.plottools.AxesLimitUtils.parseDateTimeOrDurationString",
                        new Object[] { value, fValue.getFormat(), fValue.getMATLABType() },
                        1);
                } catch (Exception e) {
                    DateTime = null;
                }
                return DateTime;
            }
        });

        DateTimeType obj;
        try {
            obj = (DateTimeType) result.get(10000, TimeUnit.MILLISECONDS); // Wait max 10 seconds
        } catch (TimeoutException te) {
            fValue.setDateString(previous);
            return;
        } catch (Exception e) {
            // Other failures, such as interruption, are treated like a failed parse.
            obj = null;
        }
        
        if (obj == null) {
            fValue.setDateString(previous);
            throw new AxesLimitInterval.AxesLimitFormatException(fValue.getMATLABType());
        }
        fValue = obj;
    }
    
    public void setValue(Object value) {
        fValue = (DateTimeType) value;
    }
    
    public DateTimeType getValue() {
        return fValue;
    }
}
