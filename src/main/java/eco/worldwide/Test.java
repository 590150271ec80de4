/*
 * Configures a LittleSmsApi client with key, user and sender, prints a line inside a try block,
 * then prints how many milliseconds main took.
 */
package eco.worldwide;

import eco.worldwide.sms.LittleSmsApi;

public class Test {

	public static void main(String[] args) {

		long start = System.currentTimeMillis();

		LittleSmsApi api = new LittleSmsApi();
		api.setSecretKey("YOUR_SECRET_KEY");
		api.setUser("demo_user");
		api.setSender("Gb-Server");
		String[] to = {"70000000000"};
		try {
			System.out.println("Send commented");
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Elapsed time is the difference between two currentTimeMillis readings, the first taken
		// when main starts.
		System.out.println("All in "+(System.currentTimeMillis()-start)+"ms");
	}
}
