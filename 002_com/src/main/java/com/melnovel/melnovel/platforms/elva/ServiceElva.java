/*
 * Describes the BLE services of the Elva platform as an empty list, so no service or
 * characteristic is declared.
 */
package com.melnovel.melnovel.platforms.elva;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;

import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;

public class ServiceElva extends BleDescriptorWriter {
    @Override
    public List<BleService> getServices() {
        // Arrays.asList over a zero-length array gives a fixed-size empty list that callers cannot
        // add to.
        List<BleService> temp = Arrays.asList(new BleService[0]);
        return temp;
    }
}
