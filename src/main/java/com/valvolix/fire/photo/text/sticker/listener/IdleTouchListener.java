package com.valvolix.fire.photo.text.sticker.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Leaves every touch to the view's own handling; set on the photo while no tool needs its touches.
 */
public class IdleTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // false marks the touch as unconsumed, so the view's own onTouchEvent still runs.
        return false;
    }
}
