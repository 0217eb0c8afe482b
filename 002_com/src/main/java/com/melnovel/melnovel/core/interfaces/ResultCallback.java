/*
 * Callback that receives a result as a raw, untyped HashMap.
 */
package com.melnovel.melnovel.core.interfaces;

import java.util.HashMap;

public interface ResultCallback {
    void onResult(HashMap model);

}
