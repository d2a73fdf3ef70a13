/*
 * Callback for the positive and negative answers of a two-way prompt.
 */
package com.elderex.hasantravels.callbacks;

public interface ActionListener {

    void onPositive();
    void onNegative();
}
