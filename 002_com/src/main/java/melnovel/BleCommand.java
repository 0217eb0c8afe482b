package melnovel;

import com.melnovel.melnovel.core.enums.CmdType;

import open.ResultCallback;

/**
 * Subclasses report their type and deliver results through the callback.
 */
public abstract class BleCommand {
   public abstract void execute(ResultCallback callback);
   public abstract CmdType getCmdType();
}
