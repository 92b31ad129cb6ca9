package com.mathworks.toolbox.coder.hardware;

import com.mathworks.toolbox.coder.target.CoderTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable data model representing MATLAB Coder-specific hardware data.
 */
public final class CoderHardware
{
    /**
     * This is the shared host instance. It has no target and no target ID, vendor "Generic" and
     * type "MATLAB Host Computer".
     */
    public static final CoderHardware MATLAB_HOST;
    
    static
    {
        MATLAB_HOST = new CoderHardware(HardwareType.MATLAB_HOST, null, null, "Generic", "MATLAB Host Computer");
    }
    
    private final HardwareType fHardwareType;
    private final CoderTarget fTarget;
    private final String fTargetId;
    private final String fDeviceVendor;
    private final String fDeviceType;
    
    /**
     * Returns an instance backed by the specified support package-derived board.
     *
     * @param target a valid target hardware instance
     * @return an instance backed by the specified support package-derived board
     */
    static CoderHardware createTargetHardware(CoderTarget target)
    {
        return new CoderHardware(target);
    }
    
    /**
     * Returns an instance backed by a custom hardware board.
     *
     * @param deviceVendor the device vendor of the custom hardware
     * @param deviceType the device type of the custom hardware
     * @return an instance backed by a custom hardware board
     */
    static CoderHardware createCustomHardware(String deviceVendor, String deviceType)
    {
        return new CoderHardware(HardwareType.CUSTOM_NONE, null, null, deviceVendor, deviceType);
    }
    
    /**
     * Returns an instance backed by a hardware board with an unavailable support package.
     *
     * @param targetId the board target ID
     * @param deviceType the board device type
     * @param deviceVendor the board device vendor
     * @return an instance backed by a board with an unavailable support package
     */
    static CoderHardware createUnsupportedTargetHardware(String targetId, String deviceType, String deviceVendor)
    {
        // The arguments are forwarded in the constructor's vendor-then-type order, which differs
        // from this method's type-then-vendor parameter order.
        return new CoderHardware(HardwareType.UNSUPPORTED_TARGET, null, targetId, deviceVendor, deviceType);
    }

    /**
     * Returns the target instance which supplies the hardware board data.
     *
     * @return the target instance which supplies the hardware board data, or {@code null}
     * if the data is not supplied by a target instance (e.g. if this is a custom hardware
     * device)
     */
    @Nullable
    public CoderTarget getTarget()
    {
        //noinspection ConstantConditions
        return fTarget;
    }

    /**
     * Returns the target ID associated with this hardware.
     *
     * @return the target ID associated with this hardware, or {@code null} if there is none
     * (e.g. if this is a custom hardware device)
     */
    @Nullable
    public String getTargetId()
    {
        return fTargetId;
    }

    /**
     * Returns the type of this hardware.
     *
     * @return the type of this hardware
     */
    @NotNull
    public HardwareType getHardwareType()
    {
        //noinspection ConstantConditions
        return fHardwareType;
    }
    
    @Nullable
    public String getDeviceVendor()
    {
        // An explicit vendor wins. Otherwise it comes from the target's hardware template, and it
        // is null when neither exists. getDeviceType follows the same rule.
        return fDeviceVendor != null ? fDeviceVendor :
               getTarget() != null ? getTarget().getHardwareTemplate().getDeviceVendor() : null;
    }
    
    @Nullable
    public String getDeviceType()
    {
        return fDeviceType != null ? fDeviceType :
               getTarget() != null ? getTarget().getHardwareTemplate().getDeviceType() : null;
    }

    private CoderHardware(@NotNull CoderTarget target)
    {
        // Target-backed hardware copies the ID, vendor and type from the template once, at
        // construction. The getters return those copies instead of re-reading the template.
        this(HardwareType.TARGET,
             target,
             target.getHardwareTemplate().getId(),
             target.getHardwareTemplate().getDeviceVendor(),
             target.getHardwareTemplate().getDeviceType());
    }
    
    private CoderHardware(@NotNull HardwareType hardwareType,
                          CoderTarget target, String targetID, String deviceVendor, String deviceType)
    {
        // TARGET and CUSTOM_NONE require a vendor and a type, and TARGET also requires a target.
        // These checks run only when assertions are enabled.
        assert hardwareType != HardwareType.TARGET && hardwareType != HardwareType.CUSTOM_NONE ||
               (deviceVendor != null && deviceType != null);
        assert hardwareType != HardwareType.TARGET || target != null;

        fHardwareType = hardwareType;
        fTarget = target;
        fTargetId = targetID;
        fDeviceVendor = deviceVendor;
        fDeviceType = deviceType;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        
        CoderHardware hardware = (CoderHardware)o;
            
        // Equality ignores the target ID. Two unsupported-target instances with the same vendor
        // and type but different IDs are therefore equal.
        if (fDeviceType != null ? !fDeviceType.equals(hardware.fDeviceType) : hardware.fDeviceType != null)
        {
            return false;
        }
        
        if (fDeviceVendor != null ? !fDeviceVendor.equals(hardware.fDeviceVendor) : hardware.fDeviceVendor != null)
        {
            return false;
        }
        
        if (fHardwareType != hardware.fHardwareType)
        {
            return false;
        }
        
        return !(fTarget != null ? !fTarget.equals(hardware.fTarget) : hardware.fTarget != null);
    }

    @Override
    public int hashCode()
    {
        // This uses exactly the fields compared in equals; keep the two in step.
        int result = fHardwareType.hashCode();
        result = 31 * result + (fTarget != null ? fTarget.hashCode() : 0);
        result = 31 * result + (fDeviceVendor != null ? fDeviceVendor.hashCode() : 0);
        result = 31 * result + (fDeviceType != null ? fDeviceType.hashCode() : 0);
        
        return result;
    }

    @Override
    public String toString()
    {
        // Hardware without a target prints only its type followed by ": ".
        return fHardwareType + ": " + (fTarget != null ? fTarget.toString() : "");
    }
}
