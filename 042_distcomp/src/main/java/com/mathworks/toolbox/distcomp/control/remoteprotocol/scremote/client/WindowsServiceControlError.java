package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

/**
 * The problems that {@link WindowsServiceControl} diagnoses from the output of sc.exe; UNKNOWN
 * where the output names none of them. The names are also the keys of the error messages
 * ("error.{name}" and "error.{name}.{operation}") that {@link WindowsRemoteErrorMessageCreator}
 * looks up.
 */
public enum WindowsServiceControlError {
    UNKNOWN,
    FAILED_TO_CONTACT_SERVER,
    PERMISSION_DENIED,
    RPC_CALL_FAILED,
    MARKED_FOR_DELETION,
    SERVICE_ALREADY_INSTALLED,
    SERVICE_ALREADY_RUNNING,
    SERVICE_NOT_INSTALLED,
    INVALID_BINPATH,
    CANNOT_FIND_FILE,
    UNKNOWN_USER_OR_BAD_PASSWORD,
    DID_NOT_RESPOND_IN_TIMELY_FASHION
}
