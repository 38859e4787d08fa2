/*
 * Chat tab logic: onCreateView binds the views and starts loader 0, whose cursor MessageAdapter
 * shows with separate incoming and outgoing row layouts. onResume restores the draft, routes the
 * keyboard send action and Enter to onSendPressed, registers four broadcast receivers and applies
 * the stored feature controls; onPause unregisters them and saves the draft. Sending disables the
 * input until the pending-message broadcast arrives. On success that broadcast clears the text and
 * reloads the list, and in every case it re-applies the service state. A new-message broadcast
 * restarts the loader, and each finished load swaps the adapter's cursor.
 */
package com.elralix.android.tracker.chat;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.BaseLocationActivity;

import app.sync.ChatFeatureElement;
import app.sync.ParsedElement;
import app.sync.Preferences;
import app.sync.ServiceState;
import app.sync.SyncDatabase;
import app.sync.UserButtons;

import org.joda.time.DateTime;

/**
 * Chat screen. It shows the latest 100 messages from SyncDatabase through a loader, sends through
 * TrackingService, and keeps the unsent draft in Preferences. While resumed it listens for service
 * state, send results, new messages and feature controls.
 */
public class ChatFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Filled by the ButterKnife binding in onCreateView and nulled by unbinder in onDestroyView,
     * so it is null outside that span.
     */
    @BindView(R.id.edit_text_out)
    protected EditText editText;     //Text to Send
    /**
     * Application-wide preferences that hold the chat draft and the last controls bytes.
     */
    private Preferences store;
    private SyncDatabase chatDb;
    /**
     * New receiver instances are registered in each onResume and unregistered in the matching
     * onPause; the pairing matters because unregistering a receiver that is not registered throws.
     */
    private ChatFragment.ServiceStateReceiver serviceStateReceiver;
    private ChatFragment.PendingMessageReceiver pendingMessageReceiver;
    private ChatFragment.NewMessageReceiver newMessageReceiver;
    /**
     * Starts with no cursor; each load result replaces the cursor through changeCursor.
     */
    private CursorAdapter adapter;
    private BroadcastReceiver controlsReceiver;

    protected Unbinder unbinder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = TrackerApplication.getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.chat, parent, false);
        unbinder = ButterKnife.bind(this, layout);
        chatDb = SyncDatabase.getInstance(getActivity());

        adapter = new ChatFragment.MessageAdapter(getActivity(), null, false);

        ListView listView = layout.findViewById(R.id.chat_messages);
        listView.setAdapter(adapter);
        listView.setEmptyView(layout.findViewById(R.id.chat_empty));

        // The loader lives in the activity's loader manager under id 0. initLoader reuses an
        // existing loader with that id and rebinds it to this fragment, and reloadMessages
        // restarts the same id.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);

        return layout;
    }

    @Override
    public void onResume() {
        // The saved draft replaces any text left in the field every time the fragment resumes.
        editText.setText(store.getChatDraft());
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSendPressed();
                    // Returning true consumes the action, so the keyboard does not also handle it.
                    return true;
                }
                return false;
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Any Enter key event sends; returning true stops Enter from reaching the field as
                // a newline.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onSendPressed();
                    return true;
                }
                return false;
            }
        });
        super.onResume();
        // Applied at once because the receiver registered below only hears later changes.
        onServiceStateChanged(TrackingService.getServiceState());
        IntentFilter serviceStateFilter = new IntentFilter(ServiceState.ACTION);
        serviceStateReceiver = new ChatFragment.ServiceStateReceiver();
        getActivity().registerReceiver(serviceStateReceiver, serviceStateFilter);
        IntentFilter pendingMessageFilter = new IntentFilter(TrackingService.PENDING_MESSAGE_STATE_CHANGED);
        pendingMessageReceiver = new ChatFragment.PendingMessageReceiver();
        getActivity().registerReceiver(pendingMessageReceiver, pendingMessageFilter);
        // This action string and the one below must match those used by the broadcasting code, or
        // these receivers never fire.
        IntentFilter newMessageFilter = new IntentFilter("com.elralix.xgps.tracker.NEW_CHAT_MESSAGE");
        newMessageReceiver = new ChatFragment.NewMessageReceiver();
        getActivity().registerReceiver(newMessageReceiver, newMessageFilter);

        IntentFilter controlsFilter = new IntentFilter("com.elralix.xgps.tracker.SERVICE_CONTROLS_CHANGED");
        controlsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives null, which leaves chat unblocked.
                byte[] controls = intent.getByteArrayExtra("controls");
                updateFeatureBlockedOverlay(controls);
            }
        };
        getActivity().registerReceiver(controlsReceiver, controlsFilter);

        // The broadcast only carries changes, so the stored bytes set the overlay on each resume.
        updateFeatureBlockedOverlay(store.getControls());
    }

    /**
     * Null bytes leave chat enabled. Non-null bytes enable it only if parsing yields at least one
     * ChatFeatureElement. Anything else shows the blocking overlay.
     */
    private void updateFeatureBlockedOverlay(byte[] controlsBytes) {
        boolean chatEnabled = true;

        if (controlsBytes != null) {
            chatEnabled = false;
            for (ParsedElement element : UserButtons.parseButtons(controlsBytes)) {
                if (element instanceof ChatFeatureElement) {
                    chatEnabled = true;
                    break;
                }
            }
        }

        // getView is null once the view has been destroyed, and the overlay update is then
        // skipped.
        View view = getView();

        if (view != null) {
            view.findViewById(R.id.feature_blocked_overlay).setVisibility(
                    chatEnabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(serviceStateReceiver);
        getActivity().unregisterReceiver(pendingMessageReceiver);
        getActivity().unregisterReceiver(newMessageReceiver);
        getActivity().unregisterReceiver(controlsReceiver);

        EditText editText = getView().findViewById(R.id.edit_text_out);
        // Saved on every pause, so unsent text survives leaving the tab or the app; after a
        // successful send clears the field, the next pause stores an empty string.
        store.setChatDraft(editText.getText().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * DISABLED locks the input. The three active states unlock it only when there is no service
     * instance or the service holds no pending message, so at most one message is in flight.
     * States not listed leave the input as it is.
     */
    private void onServiceStateChanged(ServiceState state) {
        switch (state) {
            case DISABLED:
                setInputEnabled(false);
                break;
            case STANDBY:
            case CONNECTING:
            case CONNECTED:
                TrackingService service = TrackingService.getInstance();
                if (service != null && service.getPendingMessage() != null) {
                    setInputEnabled(false);
                } else {
                    setInputEnabled(true);
                }
        }
    }

    private void setInputEnabled(boolean enabled) {
        if (getView() == null) return;

        Button button = getView().findViewById(R.id.button_send);
        button.setEnabled(enabled);
        EditText editText = getView().findViewById(R.id.edit_text_out);
        editText.setEnabled(enabled);
    }

    @OnClick(R.id.button_send)
    public void onSendPressed() {
        EditText editText = getView().findViewById(R.id.edit_text_out);
        String message = editText.getText().toString();
        // The pattern must match the whole string, so "" and "  \n" are dropped while " hi " is
        // sent exactly as typed.
        if (message == null || message.matches("\\s*")) {
            return;
        }

        // The input stays disabled until PendingMessageReceiver or a later state change re-applies
        // state; with no service instance nothing is sent, and the input waits for that re-apply.
        setInputEnabled(false);
        TrackingService service = TrackingService.getInstance();
        if (service != null) {
            service.sendChatMessage(message);
        }
    }

    /**
     * restartLoader discards the current loader's data and runs a fresh query, which ends in
     * onLoadFinished with a new cursor.
     */
    private void reloadMessages() {
        // Запускаем перезагрузку сообщений на экране
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);
    }

    private void cancelMessageNotification() {
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(2);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Copied into a final local so the anonymous loader can capture it.
        final SyncDatabase db = chatDb;
        return new AsyncTaskLoader<Cursor>(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                return loadMessages();
            }

            @Override
            protected void onStartLoading() {
                // No result is cached, so every start, including a return from the stopped state,
                // queries the database again.
                forceLoad();
            }

            public Cursor loadMessages() {
                // The limit of 100 caps how many rows the list can ever show.
                return db.getMessages(100);
            }
        };
    }


    /**
     * editText is null while the view is unbound, so the check covers calls made outside the bound
     * span.
     */
    public void onTabHidden() {
        if (editText != null) {
            editText.clearFocus();
        }
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Closes the previous cursor: each load opens a new one.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the data arrives as Object and is cast back to Cursor.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops and closes the cursor when the loader resets so the list stops reading it.
        adapter.changeCursor(null);
    }

    /**
     * Получает push-сообщения об изменении состояния сервиса
     */
    private class ServiceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServiceState state = ServiceState.fromIntent(intent);
            onServiceStateChanged(state);
        }
    }

    /**
     * Получает push-сообщения о статусе отправки сообщения
     */
    private class PendingMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as failure; on failure the text stays in the field so the
            // user can resend it.
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                EditText editText = getView().findViewById(R.id.edit_text_out);
                editText.setText("");
                reloadMessages();
                cancelMessageNotification();
            }
            // Runs for both outcomes, which re-enables the input that onSendPressed disabled once
            // no message is pending.
            onServiceStateChanged(TrackingService.getServiceState());
        }
    }

    /**
     * Получает push-сообщения о новом сообщении
     */
    private class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadMessages();
            // The notification is cancelled only while this fragment is flagged as visible to the
            // user; the list reloads either way.
            if (ChatFragment.this.getUserVisibleHint()) {
                cancelMessageNotification();
            }

        }
    }

    private class MessageAdapter extends CursorAdapter {
        private final LayoutInflater inflater = getActivity().getLayoutInflater();


        MessageAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Incoming rows get view type 0 and outgoing rows 1, the same values getItemViewType
            // returns, so recycled views keep the right layout.
            boolean incoming = getMessageTypeIndex(cursor) == 0;
            int layoutResource = incoming
                    ? R.layout.chat_incoming_message
                    : R.layout.chat_outgoing_message;

            View itemView = inflater.inflate(layoutResource, parent, false);
            ChatViewHolder holder = new ChatViewHolder();
            ButterKnife.bind(holder, itemView);

            // The unwrapped background is tinted with the bubble color for the row's type and then
            // set back on the container.
            Drawable background = DrawableCompat.unwrap(holder.messageContainer.getBackground());
            int color;
            if (incoming) {
                color = getResources().getColor(R.color.chat_bubble_incoming);
            } else {
                color = getResources().getColor(R.color.chat_bubble_outgoing);
            }

            DrawableCompat.setTint(background, color);
            holder.messageContainer.setBackgroundDrawable(background);
            // A single listener object is shared by every row; it reads the text from whichever
            // container was long-pressed.
            holder.messageContainer.setOnLongClickListener(copyListener);

            // The holder is stored in the view's tag so bindView can skip view lookups on recycled
            // rows.
            itemView.setTag(holder);
            return itemView;
        }

        @Override
        public void bindView(View itemView, Context context, Cursor cursor) {
            ChatViewHolder holder = (ChatViewHolder) itemView.getTag();

            // Column 2 is read as epoch milliseconds for the Joda DateTime.
            long sentDate = cursor.getLong(2);
            String formattedDate = net.danlew.android.joda.DateUtils.formatDateTime(getActivity(), new DateTime(sentDate),
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

            holder.messageDate.setText(formattedDate);
            // Only the text is found by column name; date and type use fixed indexes, so the query
            // must keep those columns at positions 2 and 4.
            holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
        }

        private int getMessageTypeIndex(Cursor cursor) {
            // Column 4 holds the enum ordinal: a stored 0 gives INCOMING and returns 0, and a
            // stored 1 gives OUTGOING and returns 1. Any other stored number throws
            // ArrayIndexOutOfBoundsException before the switch is reached.
            ChatMessage.MessageType type = ChatMessage.MessageType.values()[cursor.getInt(4)];

            switch (type) {
                case INCOMING:
                    return 0;
                case OUTGOING:
                    return 1;
                default:
                    throw new IllegalArgumentException("Unknown chat message type " + type);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getMessageTypeIndex((Cursor) getItem(position));
        }

        /**
         * Must cover both values getMessageTypeIndex can return, because ListView keeps one
         * recycle pool per view type.
         */
        @Override
        public int getViewTypeCount() {
            return 2; // Incoming/Outgoing
        }

        private View.OnLongClickListener copyListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long-pressed view is the container, so its child message_text supplies the
                // copied text.
                TextView textView = view.findViewById(R.id.message_text);
                String text = textView.getText().toString();
                ClipboardManager mgr = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                mgr.setPrimaryClip(ClipData.newPlainText("chat message", text));
                BaseLocationActivity.showSnackbar(getActivity(), R.string.messageCopied);
                return true;
            }
        };
    }

    /**
     * Row view references that ButterKnife.bind fills in newView.
     */
    protected static class ChatViewHolder {
        @BindView(R.id.message_date)
        public TextView messageDate;
        @BindView(R.id.message_text)
        public TextView messageText;
        @BindView(R.id.message_container)
        public View messageContainer;

    }

}
