/*
 * Holds one stored subscription. Only the two missing-query counters can change after
 * construction.
 */
package app.storage2;

public final class Subscription {
	public final String productId, purchaseToken;
	public final long purchaseTime;
	public final long expiresTime;
	public final boolean active;
	public Subscription(String product, long purchaseTime, long expiresTime, boolean active, long firstMissingQueryTime, long numMissing, String purchaseToken) {
		this.productId = product;
		this.purchaseTime = purchaseTime;
		this.expiresTime = expiresTime;
		this.active = active;
		this.firstMissingQueryTime = firstMissingQueryTime;
		this.numMissing = numMissing;
		this.purchaseToken = purchaseToken;
	}

	public boolean isExpired() {
		// A zero or negative expiry time never expires; otherwise the subscription expires once
		// that time is earlier than now.
		return this.expiresTime>0 && this.expiresTime < System.currentTimeMillis();
	}
	public long firstMissingQueryTime, numMissing;
}
