/**
 * Package-level CheckReturnValue makes Error Prone report calls whose results are ignored.
 */
@CheckReturnValue
package com.melnovel.gson;

import com.google.errorprone.annotations.CheckReturnValue;
