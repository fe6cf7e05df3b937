/*
 * Integer constants for two mapping modes: Normal is 0 and Extending is 1.
 */
package cn.garretix;

public class MappingMode {
    public static final int Normal = 0;
    public static final int Extending = 1;
}
