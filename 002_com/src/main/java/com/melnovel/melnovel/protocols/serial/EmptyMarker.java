/*
 * Holds no state; one instance is handed from open() into readLoop().
 */
package com.melnovel.melnovel.protocols.serial;

public final class EmptyMarker {
    
}
