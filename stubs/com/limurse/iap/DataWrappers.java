// Stand-in for the data types of the limurse in-app-purchase library.
package com.limurse.iap;

public class DataWrappers {
    // A price entry; without the store no price is known, and callers read nothing from it.
    public static class ProductDetails {
    }

    public static class PurchaseInfo {
        private final String sku;

        PurchaseInfo(String sku) {
            this.sku = sku;
        }

        public String getSku() {
            return sku;
        }
    }
}
