package app.sync;

import android.content.Context;
import android.view.View;

/**
 * Kind 2: a toggle button; the value is its event code.
 */
public class TitledValueElement extends ButtonElement {
    private final String title;
    private final short value;

    public TitledValueElement(String title, short value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public View createView(Context context) {
        return UserButtons.createToggleButton(title, value, context);
    }
}
