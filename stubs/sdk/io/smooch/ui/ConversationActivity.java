// Stands in for Smooch's io.smooch.ui.ConversationActivity: a plain screen that shows the conversation and posts
// what the user types. Views are built in code.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.smooch.core.Smooch;
import io.smooch.core.c.i;
import io.smooch.core.d.ConversationMonitor;

public class ConversationActivity extends Activity implements ConversationMonitor.ConversationListener {
    private TextView statusView;
    private LinearLayout messagesView;

    public static void show(Context context) {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        root.addView(statusView);
        ScrollView scroll = new ScrollView(this);
        messagesView = new LinearLayout(this);
        messagesView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messagesView);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputRow = new LinearLayout(this);
        final EditText input = new EditText(this);
        input.setHint("Type a message");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("Send");
        // Only typed text is sent, always as the app's user, whereas Smooch's own screen also lets
        // the user send images.
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            Smooch.post("appUser", text);
            input.setText("");
        });
        inputRow.addView(send);
        root.addView(inputRow);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        messagesView.removeAllViews();
        for (i message : Smooch.getConversation().messages) addMessage(message);
        Smooch.setConversationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smooch.setConversationListener(null);
    }

    private void addMessage(i message) {
        TextView line = new TextView(this);
        // Each message shows as a single line of sender and text, without the bubbles, avatars and
        // times of Smooch's own conversation screen.
        line.setText((message.name != null ? message.name : message.role) + ": " + message.text);
        messagesView.addView(line);
    }

    @Override
    public void onEvent(i event) {
        addMessage(event);
    }

    @Override
    public void onConnected() {
        statusView.setText("Connected");
    }

    @Override
    public void onDisconnected() {
        statusView.setText("Not connected");
    }
}
