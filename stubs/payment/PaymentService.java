// Stand-in for the payment service (Alipay, UnionPay) that a doctor's service order is paid through,
// written for this project. It moves no money and answers unpaid; only a test's own call to
// answerPaid(true) makes it answer paid. Nothing in the app calls answerPaid.
package payment;

public final class PaymentService {

	private static boolean paid;
	private static int payments;

	private PaymentService() {
	}

	/** For tests only: whether the payments that follow answer paid. */
	public static synchronized void answerPaid(boolean answer) {
		paid = answer;
	}

	/**
	 * Pays the money of the order by the pay type (1 Alipay, 2 UnionPay). Returns the payment's
	 * trade number, or null when the order is not paid.
	 */
	public static synchronized String pay(int outTradeNo, String money, int paytype) {
		return paid ? "T" + paytype + "-" + outTradeNo + "-" + (++payments) : null;
	}
}
