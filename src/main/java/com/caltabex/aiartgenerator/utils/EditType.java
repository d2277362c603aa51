package com.caltabex.aiartgenerator.utils;

/**
 * values() returns ZOOM, REMOVE, EXPAND in this declaration order, ordinals 0 to 2.
 */
public enum EditType {
    ZOOM,
    REMOVE,
    EXPAND
}
