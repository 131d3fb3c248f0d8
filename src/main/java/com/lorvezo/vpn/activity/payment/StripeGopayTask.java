/*
 * Runs a Google Pay card payment for a package, with Stripe as the tokenizing gateway.
 * request(PayChannel, int) first calls isReadyToPay, which builds the PaymentsClient kept in
 * paymentsClient. Only when that check reports ready does it build the PaymentDataRequest and
 * launch the payment sheet through AutoResolveHelper. The result then arrives in the activity's
 * onActivityResult under the given request code. The one-argument request assembles price, card
 * networks and tokenization parameters, and create fills the parameters from the channel's
 * StripeConfig.
 */
package com.lorvezo.vpn.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.entity.PackageItem;
import com.lorvezo.vpn.entity.PayChannel;
import com.lorvezo.vpn.rmi.StripeSource;
import com.lorvezo.vpn.rmi.config.StripeConfig;
import com.lorvezo.vpn.utils.LogUtil;
import com.lorvezo.vpn.utils.ToastUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.Arrays;

/**
 * @Description: 执行谷歌支付流程
 */
public class StripeGopayTask {

    public final String TAG = StripeGopayTask.class.getName();

    private StripeSource remote = new StripeSource();

    public Activity activity;

    public Resources res;

    public PackageItem packageItem;

    /**
     * Read only when isReadyToPay builds the wallet options, so a change must happen before that
     * call to affect the client.
     */
    public int env = WalletConstants.ENVIRONMENT_PRODUCTION;

    /**
     * Null until isReadyToPay runs; request(PayChannel, int) reads it inside the readiness
     * callback, after it has been set.
     */
    public PaymentsClient paymentsClient;

    public StripeGopayTask(Activity ctx, PackageItem packageItem) {
        this.res = ctx.getResources();
        this.packageItem = packageItem;
        this.activity = ctx;
    }

    public interface IsReadyToPayCallback {
        void onResult(boolean flag);
    }

    /**
     * Each call builds a fresh PaymentsClient and replaces paymentsClient. A failed task, an
     * ApiException or any other exception from getResult reaches the callback as false, so callers
     * see only yes or no.
     */
    public final void isReadyToPay(IsReadyToPayCallback callback) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder().setEnvironment(env).build();
        paymentsClient = Wallet.getPaymentsClient(activity, walletOptions);

        IsReadyToPayRequest.Builder request = IsReadyToPayRequest.newBuilder();
        request.addAllowedPaymentMethods(Arrays.asList(
                WalletConstants.PAYMENT_METHOD_CARD,
                WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD));

        Task<Boolean> task = paymentsClient.isReadyToPay(request.build());
        task.addOnCompleteListener(completed -> {
            try {
                callback.onResult(completed.getResult(ApiException.class));

            } catch (Exception e) {
                callback.onResult(false);
            }
        });
    }

    /**
     * 请求谷歌支付
     *
     * @param ch   支付渠道
     * @param code 请求码
     */
    public void request(PayChannel ch, int code) {
        // A device that is not ready to pay gets the failure toast instead of the payment sheet.
        isReadyToPay((ready) -> {
            // The overload returns null when the channel config cannot be read, so a device that
            // is not ready and a bad config both end with the same toast.
            PaymentDataRequest request = ready ? request(ch) : null;
            if (request == null) {
                ToastUtil.show(activity, res.getString(R.string.pay_failed));
                return;
            }
            Task<PaymentData> payTask = paymentsClient.loadPaymentData(request);
            // resolveTask shows the payment sheet and delivers the PaymentData or error to
            // onActivityResult with this code, which the activity must match.
            AutoResolveHelper.resolveTask(payTask, activity, code);
        });
    }

    /**
     * 配置参数
     *
     * @param config Stripe 配置
     * @return 支付网关参数
     */
    public final PaymentMethodTokenizationParameters create(StripeConfig config) {
        PaymentMethodTokenizationParameters.Builder builder = PaymentMethodTokenizationParameters.newBuilder();
        // Gateway tokenization makes Google Pay return a Stripe token made with the channel's
        // publishable key rather than card details; only that key varies per channel.
        builder.setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY);
        builder.addParameter("stripe:publishableKey", config.pubkey);
        builder.addParameter("stripe:version", "2018-11-08");
        builder.addParameter("gateway", "stripe");
        return builder.build();

    }

    /**
     * 构建请求
     *
     * @param ch 支付渠道
     * @return 支付请求, 配置无效时为 null
     */
    public final PaymentDataRequest request(PayChannel ch) {

        PaymentMethodTokenizationParameters parameters;
        try {

            // Any exception while reading the config or building the parameters is logged and
            // turned into a null return.
            StripeConfig config = new StripeConfig(ch.getConfig());
            parameters = create(config);

        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }

        CardRequirements.Builder cardRequirements = CardRequirements.newBuilder();
        cardRequirements.addAllowedCardNetworks(Arrays.asList(
                WalletConstants.CARD_NETWORK_VISA,
                WalletConstants.CARD_NETWORK_AMEX,
                WalletConstants.CARD_NETWORK_DISCOVER,
                WalletConstants.CARD_NETWORK_MASTERCARD));

        // 支付金额
        String price = String.format("%.2f", packageItem.getPrice());
        // The price is formatted to two decimals for Google Pay, e.g. 4.5 becomes "4.50" and 9.999
        // becomes "10.00", and is marked final in the package's currency.
        TransactionInfo.Builder transactionInfo = TransactionInfo.newBuilder()
                .setTotalPrice(price)
                .setCurrencyCode(packageItem.getCurrency())
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL);

        // 开始组装信息
        PaymentDataRequest.Builder request = PaymentDataRequest.newBuilder();
        request.setTransactionInfo(transactionInfo.build());
        request.setCardRequirements(cardRequirements.build());

        // These are the same two card methods that isReadyToPay checks for.
        request.addAllowedPaymentMethods(Arrays.asList(
                WalletConstants.PAYMENT_METHOD_CARD,
                WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD));

        return request.setPaymentMethodTokenizationParameters(parameters).build();
    }

    public void chargeRemote(int requestCode, Intent intent) {

    }
}
