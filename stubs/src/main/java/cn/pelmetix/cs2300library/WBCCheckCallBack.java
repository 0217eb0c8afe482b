/*
 * Stand-in for the white-blood-cell analyser library's callback (cs2300library), which no
 * reachable registry serves.
 */
package cn.pelmetix.cs2300library;

import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;

public interface WBCCheckCallBack {
    void OnSuccess(exportSample sample);

    void OnFail(errMsg msg);
}
