/*
 * Fills one chat row holder with its date and text views and its message container. The container
 * is kept as a plain View because only its background and long-click are used. Unbind nulls those
 * fields and throws if called a second time.
 */
package com.elralix.android.tracker.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class ChatFragment$ChatViewHolder_ViewBinding implements Unbinder {
  private ChatFragment.ChatViewHolder target;

  public ChatFragment$ChatViewHolder_ViewBinding(ChatFragment.ChatViewHolder target, View source) {
    this.target = target;

    target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageText'", TextView.class);
    target.messageContainer = Utils.findRequiredView(source, R.id.message_container, "field 'messageContainer'");
  }

  @Override
  public void unbind() {
    ChatFragment.ChatViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageDate = null;
    target.messageText = null;
    target.messageContainer = null;
  }
}
