/*
 * Calls onDebouncedClick only when at least 300 ms have passed since the previous click, and every
 * click, whether handled or dropped, restarts that window.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.view.View;

abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime >= 300) {
            onDebouncedClick(v);
        }

        lastClickTime = clickTime;

    }
}
