/**
 * Error Prone flags ignored results of methods in this package via CheckReturnValue.
 */
@CheckReturnValue
package com.melnovel.gson.reflect;

import com.google.errorprone.annotations.CheckReturnValue;
