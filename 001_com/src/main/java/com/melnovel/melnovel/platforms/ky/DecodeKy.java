/*
 * Subclass of d whose alpha override does nothing and never calls the given callback.
 */
package com.melnovel.melnovel.platforms.ky;

import com.melnovel.melnovel.core.interfaces.DecodeInterface;

import melnovel.d;

class DecodeKy extends d {
    public DecodeKy() {
    }

    @Override
    public final void alpha(DecodeInterface decodeInterface) {

    }
}
