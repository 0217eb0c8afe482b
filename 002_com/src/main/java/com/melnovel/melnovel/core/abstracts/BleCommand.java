/*
 * Abstract command: subclasses do their work in execute, report through a ResultCallback, and name
 * their CmdType.
 */
package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.core.enums.CmdType;

import com.melnovel.melnovel.core.interfaces.ResultCallback;

public abstract class BleCommand {
   public abstract void execute(ResultCallback callback);
   public abstract CmdType getCmdType();
}
