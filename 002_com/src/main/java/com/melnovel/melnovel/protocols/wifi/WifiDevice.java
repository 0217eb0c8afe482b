/*
 * Wi-Fi-backed Device that stores an SSID, reports a fixed model string, and looks up commands by
 * UUID in a Check built for the given id.
 */
package com.melnovel.melnovel.protocols.wifi;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ParmsModel;

import java.util.Optional;
import java.util.UUID;

public class WifiDevice extends Device {

    public String SSID;

    public WifiDevice(String SSID){
        protocolType = ProtocolType.wifi;
        this.SSID = SSID;
    }

    @Override
    public String getModel() {
        return "pelmetix";
    }

    /**
     * Command UUIDs are compared by their string form. An unknown command returns without doing
     * anything, and a matched command is sent only through its customAction, which receives this
     * device and the parameters.
     */
    public void send(Integer id, UUID cmdId, ParmsModel model) {
        Check check = new Check("", id);
        Optional<Cmd> match = check.getCmds().stream()
                .filter(item -> item.id.toString().equals(cmdId.toString()))
                .findFirst();
        Cmd sendCmd = match.orElse(null);
        if(sendCmd == null){
            return;
        }
        if(sendCmd.customAction != null){
            sendCmd.customAction.send(this, model);
        }
    }

    public void send(byte[] data, boolean raw) {
    }
}
