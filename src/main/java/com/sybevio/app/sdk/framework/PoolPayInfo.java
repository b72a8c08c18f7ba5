/*
 * A plain holder for one purchase that the game fills and hands to a proxy's pay. PoolProxyChannel
 * keys the pending pay by cpOrderID, so a second pay with the same ID before the first result
 * replaces the first one's listener and custom.
 */
package com.sybevio.app.sdk.framework;

public class PoolPayInfo {
    /**
     * Amount in yuan as a decimal string; PoolProxyChannel turns "6.5" into 650 fen with
     * BigDecimal, so it must parse as a number.
     */
    private String amount;
    private String productID;
    private String productName;
    private String productDesc;
    private String cpOrderID;
    /**
     * Sent to NB as cpExtra and handed back to onPaySuccess or onPayFailed.
     */
    private String custom;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
