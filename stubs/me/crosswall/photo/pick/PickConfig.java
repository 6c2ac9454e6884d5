package me.crosswall.photo.pick;

// Small working replacement for the photo picker library (not served): its pick modes.

public class PickConfig {

    public static final int MODE_SINGLE_PICK = 1;
}
