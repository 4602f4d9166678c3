package app.billing;

public class Product {

    private String sku;
    private String name;
    private String price;

    public Product(String sku, String name, String price) {
        this.sku = sku;
        this.name = name;
        this.price = price;
    }

    public String getSku() {
        return this.sku;
    }

    // The id is the SKU: BuyActivity builds the view ids from it
    public String getId() {
        return this.sku;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }
}
