/*
 * Starts the background CloveNetService on creation and fills up to three buttons with saved panic
 * messages. Each button stores its message as the view tag and shows the message's needy name as
 * its label. Tapping a filled button marks its message as coming from the activity. The clear
 * button wipes the stored messages and resets all three buttons, and a separate test button opens
 * DoNotPanicActivity.
 */
package com.lanvivel.android.clovenet.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;

import com.renvaria.android.covenet.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import unnamed.AppLogger;

public class MainActivity extends Activity implements View.OnClickListener {

    Context context;
    Button testSosButton;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        // Runs on every creation of the activity; startService on a service that is already
        // running does not create a second instance.
        startCloveService();
        testSosButton = (Button) findViewById(R.id.test_sos);
        testSosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoNotPanicActivity.class);
                startActivity(intent);
            }
        });

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        clearButton = (Button) findViewById(R.id.clear_button);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // The manager's order decides the buttons: index 0 goes to button1, 1 to button2 and 2 to
        // button3. Any message past the third is not shown, and an empty list leaves the layout's
        // labels as they are.
        ArrayList<PanicMessage> panicMessages = ClovePanicPersistanceManager.getInstance().getPanicMessages(this);

        if (panicMessages.size() > 0) {
            for (int i = 0; i < panicMessages.size(); i++) {
                if (i <= 2) {
                    if (i == 0) {
                        button1.setText(panicMessages.get(i).getNeedyName());
                        button1.setTag(panicMessages.get(i));
                    }
                    if (i == 1) {
                        button2.setText(panicMessages.get(i).getNeedyName());
                        button2.setTag(panicMessages.get(i));
                    }
                    if (i == 2) {
                        button3.setText(panicMessages.get(i).getNeedyName());
                        button3.setTag(panicMessages.get(i));
                    }
                }

            }
        }
    }

    private void startCloveService() {
        Intent intent = new Intent(this, CloveNetService.class);
        startService(intent);
        // The token lookup is wrapped so a failure is only logged and does not stop onCreate.
        try {

            String token = FirebaseInstanceId.getInstance().getToken();
            // Only log whether a token exists, never the token itself
            AppLogger.debug("Dev", "Current token:" + (token != null ? "available" : "null"));
        } catch (Exception e) {
            AppLogger.debug("Dev", "Exception:" + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null when the tapped button was never filled or has been cleared, so no message is
        // touched.
        PanicMessage panicMessage = null;
        if (v.getId() == button1.getId()) {

            panicMessage = (PanicMessage) button1.getTag();

        } else if (v.getId() == button2.getId()) {

            panicMessage = (PanicMessage) button2.getTag();

        } else if (v.getId() == button3.getId()) {

            panicMessage = (PanicMessage) button3.getTag();

        } else if (v.getId() == clearButton.getId()) {

            ClovePanicPersistanceManager.getInstance().clearPanicMessages(this);
            // Clearing removes tags as well as labels, so later taps on these buttons find no
            // message.
            button1.setTag(null);
            button2.setTag(null);
            button3.setTag(null);
            button1.setText("");
            button2.setText("");
            button3.setText("");
        }

        if (panicMessage != null) {
            // Only flags the message; nothing else is done with it here.
            panicMessage.setMessageFromActivity(true);
        }
    }
}
