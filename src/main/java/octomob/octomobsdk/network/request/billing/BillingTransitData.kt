package octomob.octomobsdk.network.request.billing

/** The game's own data for a purchase, handed back with the Transaction as given. */
class BillingTransitData(val data: Map<String, Any?>)
