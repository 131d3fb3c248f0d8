/*
 * Submits a WeChat Pay order for the package to the server on a worker thread through StripeSource
 * and opens the payment page the server returns. Only a URL response is accepted. onPostExecute
 * closes the progress dialog first, then rejects a failed result, a native response or an empty
 * URL. Only after those checks does it Base64 decode the URL and open it with ACTION_VIEW.
 */
package com.lorvezo.vpn.activity.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.entity.PackageItem;
import com.lorvezo.vpn.rmi.StripeSource;
import com.lorvezo.vpn.rmi.resp.StripeSourceResp;
import com.lorvezo.vpn.utils.StringUtil;
import com.lorvezo.vpn.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

/**
 * @Description: 提交 Stripe 微信支付请求
 */
public class StripeWxpayTask extends AsyncTask<String, String, Boolean> {

    public ProgressDialog waitDlg;

    public StripeSource remote = new StripeSource();

    public Activity activity;

    public Resources res;

    public PackageItem packageItem;

    public StripeWxpayTask(Activity ctx, PackageItem packageItem) {
        this.res = ctx.getResources();
        this.packageItem = packageItem;
        this.activity = ctx;
    }

    @Override
    public Boolean doInBackground(String... strings) {
        // strings[0] is required; the Boolean result is not used, since onPostExecute reads the
        // response back from remote.
        return remote.doSubmit(packageItem.getId(), strings[0], packageItem.getKind(), 1, false);
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismissing before any check means none of the returns below leaves the dialog open.
        waitDlg.dismiss();
        StripeSourceResp resp = remote.getResult();
        if (resp == null || resp.result != 0) {
            ToastUtil.show(activity, res.getString(R.string.pay_error));
            return;
        }

        // A native response is treated as failure even when a URL is also present.
        if (resp.isNative || StringUtil.isEmpty(resp.url)) {
            ToastUtil.show(activity, res.getString(R.string.pay_failed));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            byte[] b = Base64.decode(resp.url, Base64.DEFAULT);
            intent.setData(Uri.parse(new String(b, "UTF-8")));
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            ToastUtil.show(activity, res.getString(R.string.pay_failed));
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        String msg = res.getString(R.string.loading);
        waitDlg = ProgressDialog.show(activity, null, msg, true);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        ToastUtil.show(activity, res.getString(R.string.pay_cancel));
        waitDlg.dismiss();
    }
}
