package store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the app store's purchase screen. It answers unpaid (RESULT_CANCELED with
 * USER_CANCELED), unless a test has called payNext: then it answers paid with that order id.
 */
public class PurchaseActivity extends Activity {
    public static final String EXTRA_PRODUCT = "productId";
    public static final String EXTRA_ORDER = "orderId";
    public static final String EXTRA_CODE = "responseCode";
    public static final int USER_CANCELED = 1;

    private static String nextOrderId;

    /** For tests: the next purchase is paid, with this order id. */
    public static void payNext(String orderId) {
        nextOrderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent().putExtra(EXTRA_PRODUCT, getIntent().getStringExtra(EXTRA_PRODUCT));
        if (nextOrderId == null) {
            setResult(RESULT_CANCELED, answer.putExtra(EXTRA_CODE, USER_CANCELED));
        } else {
            setResult(RESULT_OK, answer.putExtra(EXTRA_ORDER, nextOrderId));
        }
        nextOrderId = null;
        finish();
    }
}
