package billing;

/**
 * Stand-in for the phone's billing (paid feature) service. It always answers unpaid; only a test
 * may set paid.
 */
public final class SmsBilling{
	private static boolean paid;
	
	/**
	 * Asks to pay for feature n and tells whether it is paid.
	 */
	public static boolean pay(int n){
		return paid;
	}
}
