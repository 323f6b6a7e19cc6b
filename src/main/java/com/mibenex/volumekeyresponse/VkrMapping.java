/*
 * Holds one mapping as a value: a device state, a command string of digit codes, an action name
 * and the owning package. The fields are set only in the constructor and the class is
 * Serializable. The display and long-press helpers both derive their results from the command
 * digits.
 */
package com.mibenex.volumekeyresponse;

import java.io.Serializable;

public class VkrMapping implements Serializable {

    // Member vars
    private int deviceState;
    private String command;
    private String actionName;
    private String owningPackage;


    public VkrMapping(int deviceState, String command, String actionName, String owningPackage) {
        this.deviceState = deviceState;
        this.command = command;
        this.actionName = actionName;
        this.owningPackage = owningPackage;
    }

    public String getCommandArrowPresentation() {
        StringBuilder fancyPresentation = new StringBuilder();
        // Each digit '0' to '3' becomes one arrow character and any other character is dropped. So
        // "012" yields three arrows and "0a" yields one.
        for(char c : command.toCharArray()) {
            if(c == '0') fancyPresentation.append("\u2193");
            if(c == '1') fancyPresentation.append("\u2191");
            if(c == '2') fancyPresentation.append("\u21A7");
            if(c == '3') fancyPresentation.append("\u21A5");
        }
        return fancyPresentation.toString();
    }

    public boolean hasLongPressCommand() {
        // True when the command holds a '2' or a '3', the last two digits that
        // getCommandArrowPresentation maps.
        return this.command.contains("2") || this.command.contains("3");
    }

    public String getActionName() {
        return actionName;
    }

    public String getCommand() {
        return command;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public String getOwningPackage() {
        return owningPackage;
    }


}
