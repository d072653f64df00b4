/*
 * Pairs a time value with its owner's name, and lowerThan orders records by value alone.
 */
package com.valretia.osiki.app.users;

public class TimeRecord {

    private TimeRecord(){}

    public TimeRecord(long time, String owner) {
        this.value = time;
        this.owner = owner;
    }

    public long value;
    /**
     * The public constructor overwrites this, so DEFAULT_OWNER survives only through the private
     * no-argument one.
     */
    public String owner = DEFAULT_OWNER;
    public static TimeRecord NONE = new TimeRecord(0, "");
    final public static String DEFAULT_OWNER = "SUPER-XKLIBUR";

    public boolean lowerThan(TimeRecord badge){
        return value < badge.value;
    }
}
