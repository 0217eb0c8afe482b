/*
 * Single-method interface for sending a ParmsModel to a Device.
 */
package com.melnovel.melnovel.core.interfaces;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.ParmsModel;

public interface MessageSender {
    void send(Device device, ParmsModel model);
}
