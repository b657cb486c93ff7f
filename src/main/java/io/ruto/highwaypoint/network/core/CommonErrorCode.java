/*
 * Holds a shared error code string for use as a result code.
 */
package io.ruto.highwaypoint.network.core;

public class CommonErrorCode {
    public static final String APP1001 = "APP1001";
}
