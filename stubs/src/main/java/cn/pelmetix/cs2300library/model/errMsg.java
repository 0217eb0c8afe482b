/*
 * Stand-in for the analyser library's error message model (cs2300library), which no reachable
 * registry serves.
 */
package cn.pelmetix.cs2300library.model;

public class errMsg {
    private final int code;
    private final String description;

    public errMsg(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
