package com.jalvavio.dera.model;

/**
 * An item as a merchant adds or edits it under PRODUCT_LIST: a shop's product.
 */
public class MerchantProductInfo extends ProductInfo {
}
