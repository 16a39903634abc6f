// Stand-in for the Play billing service: one purchase of a product.
package example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku, developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String toString() { return "Purchase: " + sku; }
}
