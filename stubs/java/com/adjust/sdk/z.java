/*
 * Stand-in for the Adjust SDK's log level (com.adjust.sdk.z under the SDK's short names, not served
 * by any registry). Only the level Indy names.
 */
package com.adjust.sdk;

public enum z {
    ASSERT
}
