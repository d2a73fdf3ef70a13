package com.elderex.hasantravels.callbacks;

/**
 * Receives the string chosen in one of three separate selections.
 */
public interface StringListener {
    void onPrimarySelected(String selected);
    void onSecondarySelected(String selected);
    void onTertiarySelected(String selected);
}
