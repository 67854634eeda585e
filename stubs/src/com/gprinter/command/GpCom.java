// Stand-in for the Gprinter SDK's GpCom: the result codes of a print call (the service returns the ordinal).
package com.gprinter.command;

public class GpCom {

    public enum ERROR_CODE {
        SUCCESS, FAILED, PORT_IS_NOT_OPEN
    }

    public static String getErrorText(ERROR_CODE code) {
        switch (code) {
        case SUCCESS:
            return "Success";
        case PORT_IS_NOT_OPEN:
            return "Port is not open";
        default:
            return "Failed";
        }
    }
}
