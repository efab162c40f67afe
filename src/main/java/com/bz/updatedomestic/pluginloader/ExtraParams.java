/*
 * Holds one public, mutable game identifier shared across the process.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {
    /**
     * Non-final, so any class can reassign it at runtime.
     */
    public static String gameId = "YOUR_GAME_ID";

}
