package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.Serializable;

public interface ConfigRunner extends Serializable {
    /**
     * Run code that requires reading the service config. Returns true if the service should
     * proceed, or false if the service should do nothing additional.
     * 
     * @param noteInfo
     * @param configArguments arguments parsed from config
     * @return True if the service should continue.
     * @throws Exception
     */
    public boolean run(WarningAndNoteInfo noteInfo, String[] configArguments) throws Exception;
}
