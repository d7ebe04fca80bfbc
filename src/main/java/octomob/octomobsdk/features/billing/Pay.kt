/*
 * Starts a purchase in PurchaseActivity and turns its result into the game's onPurchased or
 * onPayError. The game's transit data is held from pay until the result and returned inside the
 * Transaction. A second pay before the first result replaces the held data.
 */
package octomob.octomobsdk.features.billing

import android.app.Activity
import android.content.Intent

import store.PurchaseActivity

import octomob.octomobsdk.OctoMob
import octomob.octomobsdk.network.request.billing.BillingTransitData

class Transaction(val productId: String?, val orderId: String, val transitData: BillingTransitData?)

class Pay {
    var callBack: OctoMob.OctoMobCallBack? = null
    private var transitData: BillingTransitData? = null

    /** Opens the store's purchase screen for the product; with none the store lets the user choose. */
    fun pay(productId: String?, data: BillingTransitData?) {
        // With no registered activity, nothing starts and the game gets no error.
        val activity = OctoMob.getInstance().activity ?: return
        transitData = data
        val intent = Intent(activity, PurchaseActivity::class.java)
            .putExtra(PurchaseActivity.EXTRA_PRODUCT, productId)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes belong to the game and are ignored.
        if (requestCode != REQUEST_CODE) return
        val orderId = data?.getStringExtra(PurchaseActivity.EXTRA_ORDER)
        // Success needs both RESULT_OK and an order id. Anything else is reported as an error.
        if (resultCode == Activity.RESULT_OK && orderId != null) {
            val productId = data.getStringExtra(PurchaseActivity.EXTRA_PRODUCT)
            callBack?.onPurchased(orderId, Transaction(productId, orderId, transitData))
        } else {
            // The code is EXTRA_CODE when the screen set one, else the result code. Backing out
            // with no data gives RESULT_CANCELED, which is 0.
            val code = data?.getIntExtra(PurchaseActivity.EXTRA_CODE, resultCode) ?: resultCode
            callBack?.onPayError(code, IllegalStateException("The purchase was not paid (code $code)"))
        }
    }

    companion object {
        const val REQUEST_CODE = 0x0C70
    }
}
