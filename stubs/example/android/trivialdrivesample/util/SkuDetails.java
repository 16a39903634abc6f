// Stand-in for the Play billing service: the details of one product.
package example.android.trivialdrivesample.util;

public class SkuDetails {
    private final String title, description, price;

    public SkuDetails(String title, String description, String price) {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
}
