/*
 * Click listener whose onClick branches on the integer type fixed at construction. Type 0 does
 * nothing; any other type reads MainActivity.DEFAULT_INT into a local.
 */
package app.advanced;

import android.view.View;

import com.caltabex.aiartgenerator.ui.main.MainActivity;

public final class PopupClickListener implements View.OnClickListener {

    public final int type;

    public PopupClickListener(int type) {
        this.type = type;
    }

    private void handleClick(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                break;
            default: {
                int value = MainActivity.DEFAULT_INT;
                break;
            }
        }
    }
}
