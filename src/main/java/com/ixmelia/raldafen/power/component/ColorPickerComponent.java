package com.ixmelia.raldafen.power.component;

/**
 * The colour a ColorPickerDialog picks: the interactive or ambient background, or the interactive
 * or ambient text.
 */
public enum ColorPickerComponent {
    WATCH_INTERACTIVE,
    WATCH_AMBIENT,
    TEXT,
    TEXT_AMBIENT
}
