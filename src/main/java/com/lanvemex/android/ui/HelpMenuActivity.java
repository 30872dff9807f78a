/*
 * Fills the help screen from stored preferences, taking the account manager's name, number and
 * email when a manager name is stored and the reseller's otherwise, then wires taps to dial, write
 * a mail or close the screen.
 */
package com.lanvemex.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.Prefs;

/**
 * Help: whom to contact, the account manager or else the reseller; a tap on the number calls,
 * a tap on the email writes a mail.
 */
public class HelpMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_menu);
        // A name of only spaces counts as no manager: "  " trims to empty, so all three reseller
        // values are shown instead.
        boolean manager = !Prefs.getAccountManagerFullName(this).trim().isEmpty();
        final String number = manager ? Prefs.getAccountManagerNumber(this) : Prefs.getResellerNumber(this);
        final String email = manager ? Prefs.getAccountManagerEmail(this) : Prefs.getResellerEmail(this);
        ((TextView) findViewById(R.id.help_label)).setText(manager ? "Your account manager" : "Your reseller");
        ((TextView) findViewById(R.id.help_name)).setText(manager ? Prefs.getAccountManagerFullName(this) : Prefs.getResellerFullName(this));
        TextView numberView = findViewById(R.id.help_number);
        numberView.setText(number);
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        numberView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))));
        TextView emailView = findViewById(R.id.help_email);
        emailView.setText(email);
        // The chooser lets the user pick a mail app; the mailto URI carries the address and the
        // extra the subject.
        emailView.setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)).putExtra(Intent.EXTRA_SUBJECT, "Help"), "Send email...")));
        findViewById(R.id.back_layout).setOnClickListener(v -> finish());
    }
}
