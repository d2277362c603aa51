package com.caltabex.aiartgenerator.utils;

/**
 * values() returns ZOOM, REMOVE, ENHANCE in this declaration order, ordinals 0 to 2.
 */
public enum EditType {
    ZOOM,
    REMOVE,
    ENHANCE
}
