/*
 * Wraps an AlertDialog in an Activity so callers can start it for a result. build packs the
 * content, title and style into extras, onCreate shows them, and ok hands the extras back to the
 * caller. Only style 3 adds a Cancel button; any other value, or a missing extra, shows OK alone.
 */
package com.lorvezo.vpn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorvezo.vpn.rmi.resp.UpgradeResp;

/**
 * Shows a title and content as a dialog: style 1 has an OK button, style 3 OK and Cancel. OK returns
 * RESULT_OK with the intent's extras (and opens an UpgradeResp's download url); Cancel or back
 * returns RESULT_CANCELED.
 */
public class DialogActivity extends Activity {
    /**
     * The title is null, so the dialog shows only the message.
     */
    public static Intent build(Context context, String content, int style) {
        return build(context, content, null, style);
    }

    public static Intent build(Context context, String content, String title, int style) {
        return new Intent(context, DialogActivity.class)
                .putExtra("content", content)
                .putExtra("title", title)
                .putExtra("style", style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra("title"))
                .setMessage(intent.getStringExtra("content"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ok())
                .setOnCancelListener(dialog -> finish());
        // The default of 1 covers intents that were not made by build.
        if (intent.getIntExtra("style", 1) == 3) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> finish());
        }
        builder.show();
    }

    public void ok() {
        // Copies every extra of the launching intent into the result, so the caller gets its own
        // values, such as the UpgradeResp, back in onActivityResult.
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        // This extra is present only when a caller added it under this key; build never adds it.
        UpgradeResp resp = (UpgradeResp) getIntent().getSerializableExtra("UpgradeResp");
        if (resp != null) {
            // Opens the download url in whatever handles ACTION_VIEW, and only then finishes.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resp.url)));
        }
        finish();
    }
}
