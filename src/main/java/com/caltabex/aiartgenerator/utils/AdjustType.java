/*
 * Declares two constants, CONTINUE and APPLY, with ordinals 0 and 1 in declaration order.
 */
package com.caltabex.aiartgenerator.utils;

public enum AdjustType {
    CONTINUE,
    APPLY
}
