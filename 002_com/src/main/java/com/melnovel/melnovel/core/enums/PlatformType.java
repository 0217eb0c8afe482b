/*
 * Three platform identifiers whose ordinals follow declaration order, ys being 0.
 */
package com.melnovel.melnovel.core.enums;

/**
 * 平台
 */
public enum PlatformType {

     ys,
     yc,
     wl

}
