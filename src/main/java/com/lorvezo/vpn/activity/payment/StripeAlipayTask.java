/*
 * Submits an order for the package to the server on a worker thread through StripeSource, then
 * pays with whatever the response carries. onPreExecute shows a blocking progress dialog, and
 * onPostExecute or onCancelled closes it. A native response with data is Base64 decoded and handed
 * to the Alipay SDK on the shared thread pool. Otherwise a Base64 URL is decoded and opened with
 * an ACTION_VIEW intent.
 */
package com.lorvezo.vpn.activity.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.entity.PackageItem;
import com.lorvezo.vpn.rmi.StripeSource;
import com.lorvezo.vpn.rmi.resp.StripeSourceResp;
import com.lorvezo.vpn.service.BillingService;
import com.lorvezo.vpn.utils.LogUtil;
import com.lorvezo.vpn.utils.StringUtil;
import com.lorvezo.vpn.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

/**
 * @Description: 提交 Stripe 支付宝支付请求
 */
public class StripeAlipayTask extends AsyncTask<String, String, Boolean> {

    public final String TAG = StripeAlipayTask.class.getName();

    public ProgressDialog waitDlg;

    public StripeSource remote = new StripeSource();

    public Activity activity;

    public Resources res;

    public PackageItem packageItem;

    public StripeAlipayTask(Activity ctx, PackageItem packageItem) {
        this.res = ctx.getResources();
        this.packageItem = packageItem;
        this.activity = ctx;
    }

    @Override
    public Boolean doInBackground(String... strings) {
        // execute() must be given at least one string, or strings[0] throws here; the returned
        // Boolean is not read later, since onPostExecute uses remote.getResult().
        return remote.doSubmit(packageItem.getId(), strings[0], packageItem.getKind(), 1, false);
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        StripeSourceResp resp = remote.getResult();
        // Only result code 0 reaches a payment branch; a null response or any other code ends with
        // the pay_error toast.
        if (resp == null || resp.result != 0) {
            ToastUtil.show(activity, res.getString(R.string.pay_error));
            waitDlg.dismiss();
            return;
        }

        // 使用 native 支付方式
        if (resp.isNative && StringUtil.notEmpty(resp.data)) {
            // PayTask.pay is synchronous, so it runs on the shared pool rather than on the UI
            // thread that onPostExecute uses.
            Settings.Variable.threadPool.submit(() -> {
                waitDlg.dismiss();
                PayTask alipay = new PayTask(activity);

                String payResultStr;
                try {
                    byte[] b = Base64.decode(resp.data, Base64.DEFAULT);
                    payResultStr = alipay.pay(new String(b, "UTF-8"), true);

                } catch (UnsupportedEncodingException e) {
                    ToastUtil.show(activity, res.getString(R.string.pay_failed));
                    LogUtil.e(TAG, e);
                    return;
                }

                PayResult payResult = new PayResult(payResultStr);
                // 获取交易状态码
                String resultStatus = payResult.getResultStatus();

                // Status "9000" refreshes billing and closes the activity, "8000" only shows the
                // waiting toast, and any other status, including null, shows pay_failed.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtil.show(activity, res.getString(R.string.pay_succeed));
                    BillingService.asyncQuery();
                    activity.finish();

                } else if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtil.show(activity, res.getString(R.string.pay_waiting));

                } else {
                    ToastUtil.show(activity, res.getString(R.string.pay_failed));
                }
            });

        } else if (StringUtil.notEmpty(resp.url)) {
            // Without native data, a non-empty resp.url is Base64 decoded into a URI and opened by
            // whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                byte[] b = Base64.decode(resp.url, Base64.DEFAULT);
                intent.setData(Uri.parse(new String(b, "UTF-8")));
                waitDlg.dismiss();
                activity.startActivity(intent);

            } catch (UnsupportedEncodingException e) {
                ToastUtil.show(activity, res.getString(R.string.pay_failed));
            }
        } else {
            // Neither native data nor a url: nothing to pay with.
            ToastUtil.show(activity, res.getString(R.string.pay_failed));
            waitDlg.dismiss();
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
        // After cancel(), AsyncTask calls this instead of onPostExecute, so on that path the
        // dialog is closed only here.
        waitDlg.dismiss();
    }
}
