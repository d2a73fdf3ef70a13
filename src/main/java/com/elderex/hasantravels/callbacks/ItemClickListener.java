/*
 * Callback that receives the view of the list item clicked.
 */
package com.elderex.hasantravels.callbacks;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View itemView);
}
