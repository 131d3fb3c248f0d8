/*
 * Checks the server for a newer app version on a worker thread while a progress dialog is shown,
 * then opens DialogActivity with the outcome. doInBackground stores the response in resp, which
 * onPostExecute reads on the UI thread. A failed query or no newer version gives one informational
 * dialog. A newer version starts an upgrade dialog for result with request code 2.
 */
package com.lorvezo.vpn.activity.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.activity.DialogActivity;
import com.lorvezo.vpn.rmi.Upgrade;
import com.lorvezo.vpn.rmi.resp.UpgradeResp;
import com.lorvezo.vpn.utils.Tools;

/**
 * @Description: 检测版本更新
 */
@SuppressLint("StaticFieldLeak")
public class CheckUpgradeTask extends AsyncTask<String, String, Boolean> {

    public ProgressDialog waitDlg;

    public Upgrade remote = new Upgrade();

    public Activity activity;

    public Resources res;

    public UpgradeResp resp;

    public CheckUpgradeTask(Activity ctx) {
        this.res = ctx.getResources();
        this.activity = ctx;
    }

    @Override
    public Boolean doInBackground(String... strings) {
        // A failed submit and a null response both return false, which onPostExecute shows as the
        // no-upgrade dialog rather than an error.
        if (!remote.doSubmit()) {
            return false;
        }
        resp = remote.getResult();
        if (resp == null) {
            return false;
        }

        // Versions are compared part by part, so "1.10" is newer than "1.9".
        return Tools.compareVersion(resp.getVersion(), Settings.Variable.appVersion) > 0;
    }

    @Override
    public void onPostExecute(Boolean flag) {
        super.onPostExecute(flag);

        waitDlg.dismiss();

        if (!flag || resp == null) {
            activity.startActivity(DialogActivity.build(activity, res.getString(R.string.upgrade_content3), 1));

        } else {
            String title = res.getString(R.string.upgrade_title);
            // A forced upgrade gets upgrade_content2 and style 1, an optional one upgrade_content1
            // and style 3.
            String content = res.getString(!resp.isForce() ? R.string.upgrade_content1 : R.string.upgrade_content2);
            int style = resp.isForce() ? 1 : 3;

            Intent intent = DialogActivity.build(activity, content, title, style);
            // The whole response travels as the "UpgradeResp" extra, so UpgradeResp must stay
            // Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("UpgradeResp", resp);
            activity.startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        String msg = res.getString(R.string.now_checking);
        waitDlg = ProgressDialog.show(activity, null, msg, true);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Cancelling closes only the dialog; no result dialog is shown.
        waitDlg.dismiss();
    }
}
