/**
 * Marks every method in this package so Error Prone flags ignored return values.
 */
@CheckReturnValue
package com.melnovel.gson.annotations;

import com.google.errorprone.annotations.CheckReturnValue;
