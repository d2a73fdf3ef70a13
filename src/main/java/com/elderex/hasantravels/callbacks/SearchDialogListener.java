/*
 * Callback told about each SeatView added or removed in a dialog.
 */
package com.elderex.hasantravels.callbacks;

import com.elderex.hasantravels.views.custom.SeatView;

public interface SearchDialogListener {
    void onAdd(SeatView seatView);
    void onRemove(SeatView seatView);
}
