/*
 * Binds the chat input field into editText and routes send-button clicks through a debouncing
 * listener to onSendPressed. The button is not stored on the fragment; this binding keeps it only
 * so unbind can detach the listener. ButterKnife.bind in ChatFragment.onCreateView creates this
 * binding, and onDestroyView undoes it.
 */
package com.elralix.android.tracker.chat;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  private View sendButtonView;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text_out, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_send, "method 'onSendPressed'");
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendPressed();
      }
    });
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
