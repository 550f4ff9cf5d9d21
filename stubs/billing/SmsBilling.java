package billing;

/**
 * Stand-in for the phone's billing (paid feature) service. It always answers unpaid; only tests
 * may make it answer paid, through answerPaidInTests.
 */
public final class SmsBilling{
	private static boolean paid;
	
	/**
	 * Asks to pay for feature n and tells whether it is paid.
	 */
	public static boolean pay(int n){
		return paid;
	}
	
	/** For tests only. */
	public static void answerPaidInTests(boolean answer){
		paid=answer;
	}
}
