/*
 * Abstract base with a mutable public index, the fixed descriptor UUID, and an untyped list of
 * services that each subclass supplies.
 */
package com.melnovel.melnovel.core.abstracts;

import java.util.List;
import java.util.UUID;

public  abstract class BleDescriptorWriter {

    public int index = 0;
    // Client Characteristic Configuration descriptor
    public final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public abstract List getServices();
 }
