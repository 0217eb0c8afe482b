/**
 * Applies Error Prone's CheckReturnValue package-wide, so discarded method results get flagged.
 */
@CheckReturnValue
package com.melnovel.gson.internal;

import com.google.errorprone.annotations.CheckReturnValue;
