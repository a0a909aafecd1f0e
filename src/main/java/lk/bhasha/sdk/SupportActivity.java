/*
 * Shows a support chat screen that loads the stored history into a list and renders it in a
 * bottom-anchored RecyclerView, with support rows on the left and app-user rows on the right.
 * Every chat entry added here goes through the static chatHandler, which builds the chat object,
 * appends and saves it, then refreshes and scrolls the list. Typed text is sent through AppHandler
 * only when a connection exists, and is then echoed into the list. An empty history gets a delayed
 * welcome message with a sound, and an intent with the reply action forwards a notification's
 * inline reply text.
 */
package lk.bhasha.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import lk.bhasha.sdk.configs.AppConfig;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.util.TimeFormatter;
import lk.bhasha.sdk.views.EditTextPlus;
import lk.bhasha.sdk.views.TextViewPlus;

public class SupportActivity extends AppCompatActivity {

    /**
     * Reassigned on every onCreate, so it points at the most recently created screen; senders put
     * the text in obj (must be a String) and the sender code in arg1.
     */
    public static Handler chatHandler;
    /**
     * Sender codes carried in Message.arg1 and stored on each SupportChat, then compared with
     * getUser() to pick the row layout and label.
     */
    public static final int APP_USER = 1;
    public static final int SUPPORT_USER = 0;
    /**
     * Request code for the image chooser, handed back to onActivityResult.
     */
    public static final int PICK_IMAGE = 1001;
    /**
     * Shared by the handler, the adapter and sendNewMessage; the adapter indexes it by position,
     * so entries are appended before notifyDataSetChanged runs.
     */
    private List<SupportChat> chats;
    private ChatAdapter chatAdapter;
    private RecyclerView recycler_messages;
    private SettRenderingEngine settRenderingEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supprt);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        settRenderingEngine = new SettRenderingEngine(this);

        // Loaded before the handler and adapter exist, so the first layout pass already sees the
        // saved history.
        chats = AppHandler.readChatHistory(this);
        chatHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The cast fails if obj is not a String; arg1 becomes the sender code of the new
                // chat.
                SupportChat chat = AppHandler.createChatObject(SupportActivity.this, (String) message.obj, message.arg1);
                if (chats == null) {
                    chats = AppHandler.readChatHistory(SupportActivity.this);
                }
                chats.add(chat);
                // Saving each entry as it is appended keeps stored history in step, so the next
                // readChatHistory restores the same list.
                AppHandler.saveChat(SupportActivity.this, chat);
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
                if (recycler_messages != null) {
                    // Jumps to the newest row, e.g. with 4 chats it scrolls to position 3.
                    recycler_messages.scrollToPosition(chats.size() - 1);
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });

        final EditTextPlus edt_message = (EditTextPlus) findViewById(R.id.edt_support_message);
        edt_message.setHint(AppHandler.getString(this, R.string.support_hint));
        recycler_messages = (RecyclerView) findViewById(R.id.recycler_messages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_messages.setLayoutManager(layoutManager);
        // Stacking from the end keeps a short conversation pinned to the bottom, as chat views
        // usually are.
        layoutManager.setStackFromEnd(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatAdapter = new ChatAdapter();
        recycler_messages.setAdapter(chatAdapter);

        // Only a first visit with no saved chats gets the welcome message, posted after 1000 ms on
        // the main looper.
        if (chats.size() == 0) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFirstMessage();
                }
            }, 1000);
        }

        edt_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the IME send action with non-empty text is consumed; any other action
                // returns false so default editor handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEND && !textView.getText().toString().equals("")) {
                    sendNewMessage(textView.getText().toString());
                    textView.setText("");
                    // The handler has not appended the new message yet, so this targets the
                    // previous last row; the handler scrolls again after adding it.
                    recycler_messages.scrollToPosition(chats.size() - 1);
                    handled = true;
                }
                return handled;
            }
        });

        findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!edt_message.getText().toString().equals("")) {
                    sendNewMessage(edt_message.getText().toString());
                    recycler_messages.scrollToPosition(chats.size() - 1);
                    edt_message.setText("");
                }
            }
        });
        findViewById(R.id.img_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GET_CONTENT is the chooser's main target and the gallery ACTION_PICK intent is
                // added as an extra option, both limited to images.
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                startActivityForResult(chooserIntent, PICK_IMAGE);
            }
        });
        // A launch from a notification's inline reply sends the typed text straight to the server
        // with the push id extra, which defaults to 0.
        if ("reply_action".equals(getIntent().getAction())) {
            CharSequence message = getReplyMessage(getIntent());
            if (message != null) {
                Log.d(NotificationBroadcastReceiver.class.getSimpleName(), "Support Message sending : " + message);
                AppHandler.sendNewMessage(this, message.toString(), getIntent().getIntExtra("notification_push_id", 0));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Fills the welcome template with the app's name, looked up by the resource name
     * AppConfig.APP_NAME, posts it as a support message and plays a sound whose player is released
     * when playback ends.
     */
    private void addFirstMessage() {
        Message msg = new Message();
        msg.obj = String.format(Locale.getDefault(), AppHandler.getString(this, R.string.welcome_support_message),
                AppHandler.getResourceString(this, AppConfig.APP_NAME));
        msg.arg1 = SUPPORT_USER;
        chatHandler.sendMessage(msg);
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sound_notification_active);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Posts the localized wait notice as a support message through the same handler path, so it is
     * also saved to history.
     */
    private void addWaitMessage() {

        Message msg = new Message();
        msg.obj = AppHandler.getString(this, R.string.wait_support_message);
        msg.arg1 = SUPPORT_USER;
        chatHandler.sendMessage(msg);
    }

    /**
     * Returns null when the intent carries no RemoteInput results or no value under
     * "reply_message".
     */
    private CharSequence getReplyMessage(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("reply_message");
        }
        return null;
    }

    /**
     * Sends the text to the server, then echoes it locally as an app-user message; while offline
     * only a toast is shown and nothing is sent or stored.
     */
    private void sendNewMessage(final String message) {

        if (AppHandler.isConnected(this)) {
            AppHandler.sendNewMessage(this, message);
            Message msg = new Message();
            msg.arg1 = APP_USER;
            msg.obj = message;
            chatHandler.sendMessage(msg);
            // Runs before the handler appends the new message, so it counts earlier chats, e.g.
            // welcome plus first user message reads size 1 and schedules the wait check, while a
            // fourth entry does not.
            if (chats.size() < 3) {

                // Post a wait notice if support has not answered within a few seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If after 5000 ms the last chat's text still equals the sent text, no
                        // reply has arrived and the wait notice is added; only the text is
                        // compared, not the sender.
                        if (chats.get(chats.size() - 1).getMessage().equals(message)) {
                            addWaitMessage();
                        }
                    }
                }, 5000);
            }
        } else {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Binds each chat to a row, choosing the layout from the sender code and reading the
     * activity's chats list directly.
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

        /**
         * Row types: 0 uses the left-hand layout, 1 uses the right-hand layout.
         */
        private int VIEW_TYPE_SUPPORT = 0;
        private int VIEW_TYPE_USER = 1;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any type other than the user type, including a fallback, gets the left-hand layout.
            if (viewType == VIEW_TYPE_USER) {
                view = LayoutInflater.from(SupportActivity.this).inflate(R.layout.component_chat_row_right, parent, false);
            } else {
                view = LayoutInflater.from(SupportActivity.this).inflate(R.layout.component_chat_row_left, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            SupportChat chat = chats.get(position);
            holder.userName.setText(chat.getUser() == SUPPORT_USER ? "Support Team" : "You");
            // The message and its short relative time both pass through the rendering engine
            // before display.
            holder.message.setText(settRenderingEngine.getSettString(chat.getMessage()));
            holder.time.setText(settRenderingEngine.getSettString(TimeFormatter.getRelativeShort(SupportActivity.this, chat.getTimeStamp())));
        }

        @Override
        public int getItemViewType(int position) {

            SupportChat chat = chats.get(position);
            // An unknown sender falls back to the base adapter's default type 0, which renders
            // like a support row.
            return chat.getUser() == SUPPORT_USER ? VIEW_TYPE_SUPPORT : chat.getUser() == APP_USER ? VIEW_TYPE_USER : super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {

            // Reports zero rows while the list is null, so the RecyclerView shows nothing.
            return chats != null ? chats.size() : 0;
        }

        /**
         * Both row layouts must contain txt_user, txt_time and txt_message, and txt_message must
         * be a TextViewPlus or the cast fails.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView userName, time;
            TextViewPlus message;

            ViewHolder(View itemView) {

                super(itemView);
                userName = (TextView) itemView.findViewById(R.id.txt_user);
                time = (TextView) itemView.findViewById(R.id.txt_time);
                message = (TextViewPlus) itemView.findViewById(R.id.txt_message);
            }
        }
    }

    /**
     * Plain holder of four string fields, each filled through its own setter.
     */
    public static class AppData {

        private String APP, IID, DID, FEEDBACK;

        public void setAPP(String APP) {

            this.APP = APP;
        }

        public void setIID(String IID) {
            this.IID = IID;
        }

        public void setFEEDBACK(String FEEDBACK) {
            this.FEEDBACK = FEEDBACK;
        }

        public void setDID(String DID) {
            this.DID = DID;
        }
    }
}
