package com.mivorio.dev557766.app517772;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stores references to some views within an item.
 */
final class ViewHolder {
    /**
     * All three fields start null; nothing in this class assigns them.
     */
    TextView titleView;
    TextView artistView;
    ImageView iconView;
}
