/*
 * Holds a title and an event code and builds its view by handing both to UserButtons.createButton.
 */
package app.sync;

import android.content.Context;
import android.view.View;

/**
 * Kind 1: a push button that sends its event code.
 */
public class TextButtonElement extends ButtonElement {
    private final String title;
    private final int code;

    public TextButtonElement(String title, int code) {
        this.title = title;
        this.code = code;
    }

    /**
     * The same code is given to the button the view is built from.
     */
    public int getCode() {
        return code;
    }

    @Override
    public View createView(Context context) {
        return UserButtons.createButton(title, code, context);
    }
}
