/**
 * Every method in this package is checked by Error Prone for unused return values.
 */
@CheckReturnValue
package com.melnovel.gson.stream;

import com.google.errorprone.annotations.CheckReturnValue;
