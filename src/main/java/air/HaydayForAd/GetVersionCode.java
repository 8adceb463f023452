/*
 * Prints a fixed version string to standard output when run.
 */
package air.HaydayForAd;

public class GetVersionCode {
	public static void main(String args[]) {
		String version = "1.2.4";
		System.out.println(version);
	}
}
