package com.nearme.game.sdk.common.model.biz;

/**
 * Stand-in for the OPPO game-center SDK (a sign-in and billing service): one order.
 */
public class PayInfo {
    private final String order;
    private final String attach;
    private final int amount;
    private String productName;
    private String productDesc;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * Both flags are dropped here, while the SDK's PayInfo stores them.
     */
    public void setShowCpSmsChannel(boolean show) {
    }

    public void setUseCachedChannel(boolean use) {
    }

    @Override
    public String toString() {
        return order + " " + attach + " " + amount + " " + productName + " " + productDesc;
    }
}
