/*
 * Immutable description of one command, identified by a UUID and tagged with a CmdType and a text.
 */
package com.melnovel.melnovel.core.models;

import com.melnovel.melnovel.core.enums.CmdType;

import java.util.UUID;

import com.melnovel.melnovel.core.interfaces.MessageSender;

/**
 * 指令: 直接下发 unsign 字节，或由 customAction 自行发送
 */
public final class Cmd {
    public final UUID id;
    public final byte[] unsign;
    public final CmdType type;
    public final String desc;
    public final MessageSender customAction;

    /**
     * Byte form: customAction is null.
     */
    public Cmd(UUID id, byte[] unsign, CmdType type, String desc) {
        this(id, unsign, type, desc, null);
    }

    /**
     * Action form: unsign is an empty array rather than null.
     */
    public Cmd(UUID id, CmdType type, String desc, MessageSender customAction) {
        this(id, new byte[]{}, type, desc, customAction);
    }

    /**
     * Both public constructors end here, and only the action constructor sets customAction.
     */
    private Cmd(UUID id, byte[] unsign, CmdType type, String desc, MessageSender customAction) {
        this.id = id;
        this.unsign = unsign;
        this.type = type;
        this.desc = desc;
        this.customAction = customAction;
    }
}
