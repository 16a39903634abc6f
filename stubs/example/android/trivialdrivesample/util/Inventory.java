// Stand-in for the Play billing service: what the user owns and the products' details.
package example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }
    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }
}
