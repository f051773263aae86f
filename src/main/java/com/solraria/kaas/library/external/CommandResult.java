/*
 * Vehicle answers to a command, with a mapping from the result byte the vehicle sends.
 */
package com.solraria.kaas.library.external;

/**
 * The vehicle's answer to a command.
 */
public enum CommandResult {
    SUCCESSFUL,
    ERROR_UNKNOWN,
    COMMAND_NOT_SUPPORTED,
    ACTION_NOT_ALLOWED;

    /**
     * Maps a result code sent by the vehicle: 0x01 and 0x02 have their own constant, any other
     * code gives ERROR_UNKNOWN.
     */
    public static CommandResult valueOf(byte code) {
        // No code maps to SUCCESSFUL, so e.g. 0x00 gives ERROR_UNKNOWN. This byte overload sits
        // beside the enum's built-in valueOf(String), which looks up by name.
        switch (code) {
            case 0x01:
                return COMMAND_NOT_SUPPORTED;
            case 0x02:
                return ACTION_NOT_ALLOWED;
            default:
                return ERROR_UNKNOWN;
        }
    }
}
