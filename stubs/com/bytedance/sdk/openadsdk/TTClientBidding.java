// Stand-in for the CSJ ad SDK's client-bidding notices (com.bytedance.sdk.openadsdk).
package com.bytedance.sdk.openadsdk;

public interface TTClientBidding {
    void win(Double auctionPrice);

    void loss(Double auctionPrice, String lossReason, String winBidder);
}
