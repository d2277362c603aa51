package app.advanced

/**
 * The screen that opened the typing screen from Advanced; the typing screen only keeps the
 * reference (and shows the parent's action button again when it closes).
 */
interface AdvancedParent
