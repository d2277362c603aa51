/*
 * Declares four interaction modes, NONE through CROP, with ordinals 0 to 3 in declaration order.
 */
package com.caltabex.aiartgenerator.utils;

public enum ActionMode {
    NONE,
    DRAG,
    ZOOM_WITH_TWO_FINGER,
    CROP
}
