/*
 * Checks the typed text when send is tapped. Blank text shows a toast and starts nothing. Any
 * other text goes to startActivity as an ACTION_SEND intent of type message/rfc822, addressed to
 * ADDRESS and carrying the text as EXTRA_TEXT.
 */
package com.valrevo.tvnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// Writes a message to the channel
public class MailUsActivity extends Activity {

	static final String ADDRESS = "news@channel.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_us);
		final EditText message = (EditText) findViewById(R.id.message);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Trimming makes a message of only spaces count as empty.
				String text = message.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please write your message", Toast.LENGTH_LONG)
							.show();
					return;
				}
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { ADDRESS });
				i.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(i);
			}
		});
	}
}
