package com.melnovel.melnovel.protocols.serial;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ParmsModel;

import java.util.Optional;
import java.util.UUID;

public class SerialDevice extends Device {
    public String model;

    public SerialDevice(String model) {
        this.model = model;
        protocolType = ProtocolType.serial;
    }

    @Override
    public String getModel() {
        return "M10";
    }

    /**
     * Looks up the command in a Check built for this id, matching UUIDs by their string form. A
     * command with a customAction sends itself; otherwise bytes built from its unsign field go to
     * SerialManager.
     */
    public void send(Integer id, UUID cmdId, ParmsModel model) {
        Check check = new Check("", id);
        Optional<Cmd> match = check.getCmds().stream()
                .filter(item -> item.id.toString().equals(cmdId.toString()))
                .findFirst();
        Cmd sendCmd = match.orElse(null);
        // With no matching command, nothing is sent and the call returns without error.
        if(sendCmd == null){
            return;
        }
        if(sendCmd.customAction != null){
            sendCmd.customAction.send(this, model);
        }else{
            byte[] data = getPlatform().packetHandler().handle(sendCmd.unsign);
            SerialManager.INSTANCE.write(data);
        }
    }

    /**
     * The data is passed on unchanged whatever raw is.
     */
    public void send(byte[] data, boolean raw) {
        SerialManager.INSTANCE.write(data);
    }


}
