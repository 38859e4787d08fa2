package app.sync;

import android.content.Context;
import android.view.View;

/**
 * A control shown as a view in the user-button panel.
 */
public abstract class ButtonElement extends ParsedElement {

    public abstract View createView(Context context);
}
