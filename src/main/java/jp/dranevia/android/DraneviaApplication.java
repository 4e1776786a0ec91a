/*
 * Application class that owns the process-wide account, analytics and billing objects and drives
 * the purchase flow. onCreate builds these objects and calls startConnection, which binds the
 * billing service and hands each result to a BillingSetupListener. Purchases arrive either from
 * that listener's query or through the a(...) purchase-update method, and both paths feed
 * handlePurchase. handlePurchase acknowledges unacknowledged purchased items and sends
 * acknowledged ones to validateReceipt. validateReceipt posts the SKU and token to
 * receipt_validation/android, with a ReceiptValidationListener wrapped in an OrderIdCallback as
 * the reply handler. The static getters throw if they are read before onCreate has set their
 * fields.
 */
package jp.dranevia.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import app.account.APIManager;
import app.account.AccountManager;
import app.account.OrderIdCallback;

import app.analytics.AnalyticsManager;

import b1.f_2;
import b1.g_2;
import b1.k_2;
import b1.l_2;
import b1.m_2;
import b1.p_2;
import b1.q_2;

import billing.AcknowledgeListener;

import app.ui.PurchaseInitCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DraneviaApplication extends Application implements f_2 {
    public static final DraneviaApplication INSTANCE = null;

    /**
     * accountManager, analyticsManager and billingClient are static so that listeners reach them
     * without a reference; each is null until onCreate assigns it.
     */
    public static AccountManager accountManager;
    public static ArrayList<PurchaseResult> pendingPurchases = new ArrayList<>();
    public static ArrayList<PurchaseResult> purchaseHistory = new ArrayList<>();

    public static AnalyticsManager analyticsManager;
    public static BillingClient billingClient;

    /**
     * BillingSetupListener calls exactly one of these per setup result it receives.
     */
    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }

    public static final class PurchaseResult {
        public String purchaseToken;
        public int quantity;
        public int state;
        public String orderId;
        public SkuDetails skuDetails;

        /**
         * The constructor leaves skuDetails null.
         */
        public PurchaseResult(String purchaseToken, int quantity, int state, String orderId) {
            this.purchaseToken = purchaseToken;
            this.quantity = quantity;
            this.state = state;
            this.orderId = orderId;
            this.skuDetails = null;
        }
    }

    /**
     * Throws UninitializedPropertyAccessException when called before onCreate; the throw null
     * after it is never reached because that call always throws.
     */
    public static final AnalyticsManager getAnalyticsManager() {
        AnalyticsManager analyticsManager2 = analyticsManager;
        if (analyticsManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("analyticsManager");
            throw null;
        }
        return analyticsManager2;
    }

    public static final BillingClient getBillingClient() {
        BillingClient client = billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }
        return client;
    }

    /**
     * Requires a non-null application, throwing NullPointerException before anything is logged,
     * then restarts the billing connection with a PurchaseInitCallback.
     */
    public static final void initPurchases(DraneviaApplication draneviaApplication) {
        Objects.requireNonNull(draneviaApplication);
        Log.d("DraneviaApplication", "initPurchases()");
        draneviaApplication.startConnection(new PurchaseInitCallback(draneviaApplication));
    }

    public final void handlePurchase(Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        // purchaseState 4 is reported as pending (2), anything else as purchased (1)
        Log.d("DraneviaApplication", "handlePurchase " + (purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2));
        // Only the mapped value 1 continues, so a purchase with purchaseState 4 is only logged and
        // gets neither acknowledgement nor validation; a missing purchaseState defaults to 1 and
        // counts as purchased.
        if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
            Log.d("DraneviaApplication", Intrinsics.stringPlus("purchase.isAcknowledged: ", Boolean.valueOf(purchase.c.optBoolean("acknowledged", true))));
            // A missing acknowledged flag defaults to true, which sends that purchase straight to
            // validateReceipt; an unacknowledged purchase is acknowledged instead, and this method
            // starts no validation for it.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                String purchaseToken = purchase.getPurchaseToken();
                // A null token throws IllegalArgumentException before any billing call is made.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                b1.a_2 acknowledgeParams = new b1.a_2();
                acknowledgeParams.a = purchaseToken;
                BillingClient billingClient2 = getBillingClient();
                AcknowledgeListener acknowledgeListener = new AcknowledgeListener(this, purchase);
                BillingClientImpl clientImpl = (BillingClientImpl) billingClient2;
                b1.d_2 result;
                // These checks give an immediate result in place of a request: clientImpl.a()
                // false gives m_2.l, an empty token gives m_2.i, and clientImpl.l false gives
                // m_2.b.
                if (!clientImpl.a()) {
                    result = m_2.l;
                } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                    p2.a_2.b("BillingClient", "Please provide a valid purchase token.");
                    result = m_2.i;
                } else if (!clientImpl.l) {
                    result = m_2.b;
                } else {
                    // A non-null return from clientImpl.e means the request was handed off with a
                    // 30000 ms limit and a k_2 around the listener, so the method returns without
                    // calling the listener itself; a null return falls through to clientImpl.c()
                    // as the result.
                    if (clientImpl.e(new g_2(clientImpl, acknowledgeParams, acknowledgeListener), 30000L, new k_2(acknowledgeListener)) != null) {
                        return;
                    }
                    result = clientImpl.c();
                }
                // Reached only when no request was handed off, and delivers that early result to
                // the listener on this thread.
                acknowledgeListener.e(result);
            } else {
                validateReceipt(purchase);
            }
        }
    }

    /**
     * Success needs both a of 0 and a non-null list. In every other case, each purchase in a
     * non-null list logs a charge_coin event named charge_coin_failure_ plus its SKU, for example
     * charge_coin_failure_ followed by the SKU string.
     */
    @Override
    public void a(b1.d_2 billingResult, List<Purchase> list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Log.d("DraneviaApplication", "onPurchasesUpdated()");
        int i = billingResult.a;
        boolean userCanceled = false;
        // An a of 0 with a null list also lands here and takes the OTHER ERROR path, logging "0"
        // and b but no events.
        if (i != 0 || list == null) {
            if (i == 1) {
                userCanceled = true;
            }
            // A value of 1 counts as cancellation and returns before a and b are logged.
            if (userCanceled) {
                Log.d("DraneviaApplication", "USER_CANCELED");
                if (list == null) {
                    return;
                }
                for (Purchase purchase : list) {
                    getAnalyticsManager().logEvent("charge_coin", "charge", Intrinsics.stringPlus("charge_coin_failure_", purchase.getSku()));
                }
                return;
            }
            Log.d("DraneviaApplication", "OTHER ERROR");
            if (list != null) {
                for (Purchase purchase : list) {
                    getAnalyticsManager().logEvent("charge_coin", "charge", Intrinsics.stringPlus("charge_coin_failure_", purchase.getSku()));
                }
            }
            Log.d("DraneviaApplication", String.valueOf(billingResult.a));
            Log.d("DraneviaApplication", billingResult.b);
            return;
        }
        Log.d("DraneviaApplication", "OK");
        for (Purchase purchase : list) {
            handlePurchase(purchase);
        }
    }

    /**
     * Order matters: billingClient must be assigned before startConnection, because that method
     * reads it through getBillingClient, which throws while it is null. The application itself is
     * given to BillingClientImpl as the f_2 listener whose a method handles purchase updates.
     */
    @Override
    public void onCreate() {
        Log.d("DraneviaApplication", "onCreate()");
        super.onCreate();
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        accountManager = new AccountManager(applicationContext);
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
        analyticsManager = new AnalyticsManager(applicationContext2);
        Context applicationContext3 = getApplicationContext();
        // A null application context throws IllegalArgumentException before any billing client
        // exists.
        if (applicationContext3 == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        billingClient = new BillingClientImpl(null, applicationContext3, this);
        Log.d("DraneviaApplication", "initPurchases()");
        startConnection(new PurchaseInitCallback(this));
    }

    // Connects the billing client; the setup listener receives the result
    public final void startConnection(InitCallback callback) {
        Log.d("DraneviaApplication", "startConnection()");
        // Each call wraps callback in a new BillingSetupListener. Every path ends in one
        // setupListener.b call at the bottom, except a successful bind, which returns with
        // setupListener held by the l_2 object passed to bindService.
        BillingClient billingClient2 = getBillingClient();
        b1.b_2 setupListener = new BillingSetupListener(callback, this);
        BillingClientImpl clientImpl = (BillingClientImpl) billingClient2;
        b1.d_2 result;
        // Three exits skip binding: clientImpl.a() true gives m_2.k, state 1 gives m_2.d and state
        // 3 gives m_2.l.
        if (clientImpl.a()) {
            p2.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            result = m_2.k;
        } else {
            int clientState = clientImpl.a;
            if (clientState == 1) {
                p2.a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                result = m_2.d;
            } else if (clientState == 3) {
                p2.a_2.b("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                result = m_2.l;
            } else {
                // State 1 is set before binding, so a second call made during setup takes the
                // state-1 branch; the state goes back to 0 below if binding fails.
                clientImpl.a = 1;
                q_2 broadcastManager = clientImpl.d;
                p_2 receiver = (p_2) broadcastManager.o;
                Context receiverContext = (Context) broadcastManager.n;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The PURCHASES_UPDATED receiver is registered only while receiver.b is false, and
                // the flag is then set, so later reconnects skip registering it again.
                if (!receiver.b) {
                    receiverContext.registerReceiver((p_2) receiver.c.o, filter);
                    receiver.b = true;
                }
                p2.a_2.a("BillingClient", "Starting in-app billing setup.");
                clientImpl.g = new l_2(clientImpl, setupListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is tried, and only when it belongs to
                // com.android.vending and has a non-null class name.
                List<ResolveInfo> queryIntentServices = clientImpl.e.getPackageManager().queryIntentServices(intent, 0);
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String str = serviceInfo.name;
                        String message;
                        if ("com.android.vending".equals(packageName) && str != null) {
                            ComponentName componentName = new ComponentName(packageName, str);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(componentName);
                            intent2.putExtra("playBillingLibraryVersion", clientImpl.b);
                            // Flag 1 is Context.BIND_AUTO_CREATE; a successful bind returns here
                            // without calling setupListener.
                            if (clientImpl.e.bindService(intent2, clientImpl.g, 1)) {
                                p2.a_2.a("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        p2.a_2.b("BillingClient", message);
                    }
                }
                // Each failed attempt ends here: no service found, null serviceInfo, the wrong
                // package or a refused bind. The state is reset to 0 so a later call can retry,
                // and m_2.c goes to the listener.
                clientImpl.a = 0;
                p2.a_2.a("BillingClient", "Billing service unavailable on device.");
                result = m_2.c;
            }
        }
        setupListener.b(result);
    }

    /**
     * The whole body is wrapped so that any Throwable, including checked ones from the JSON puts,
     * is rethrown unchanged through rethrow.
     */
    public final void validateReceipt(Purchase purchase) {
        try {
            AccountManager accountManager2 = accountManager;
            if (accountManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("accountManager");
                throw null;
            }
            String sku = purchase.getSku();
            Intrinsics.checkNotNullExpressionValue(sku, "purchase.sku");
            String purchaseToken = purchase.getPurchaseToken();
            Intrinsics.checkNotNullExpressionValue(purchaseToken, "purchase.purchaseToken");
            ReceiptValidationListener receiptCallback = new ReceiptValidationListener(purchase, this);
            Log.d("AccountManager", "receiptValidation()");
            String accessToken = accountManager2.getAccessToken();
            // Without an access token nothing is sent and receiptCallback is never invoked, so no
            // consumption starts from this call.
            if (accessToken != null) {
                APIManager apiManager = APIManager.INSTANCE;
                Context context = accountManager2.context;
                OrderIdCallback orderIdCallback = new OrderIdCallback(receiptCallback);
                Intrinsics.checkNotNullParameter(context, "context");
                JSONObject body = new JSONObject();
                body.put("productID", sku);
                body.put("purchaseToken", purchaseToken);
                // The token is set on the shared APIManager before posting; the reply is handled
                // by ResponseHandler, which is given orderIdCallback, and that callback wraps
                // receiptCallback.
                apiManager.setAccessToken(accessToken);
                apiManager.postRequest(context, "receipt_validation/android", apiManager.createHeaders(context), body,
                        new APIManager.ResponseHandler(context, "receipt_validation/android", orderIdCallback));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
