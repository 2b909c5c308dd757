// Stand-in for the ad SDK's bidding settings (com.ixtavio.mobad.ads): handed on to the server requester.
package com.ixtavio.mobad.ads;

public class BidConfig {
}
