/*
 * Sends an SMS through an HTTP API. sendSms joins the recipients with commas, puts user,
 * recipients, message, a test flag of 0 and sender into a parameter map, adds a sign computed from
 * those same values plus the secret key, submits the map with HttpBrowser and prints the response
 * body. Key, user and sender must be set through the setters before sendSms, because they go into
 * both the parameters and the signature.
 */
package eco.worldwide.sms;

import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

import ru.talvalor.http.HttpBrowser;
import ru.talvalor.utils.MD5;

public class LittleSmsApi {

	public static Charset UTF8 = Charset.forName("UTF-8");

   	protected String apiKey;
	protected String user;
	protected String sender;
	
	public String getSecretKey() { return apiKey; }
	public void setSecretKey(String value) { apiKey = value; }

	public String getUser() { return user; }
	public void setUser(String value) { user = value; }
	
	public String getSender() { return sender; }
	public void setSender(String value) { sender = value; }
	

	public void sendSms(String[] to, String message) throws Exception { 
		// Recipients are joined with commas, so {"7001", "7002"} becomes "7001,7002".
		String toString = StringUtils.join(to, ',');
		HttpBrowser browser = new HttpBrowser();
		URL url = new URL("http://littlesms.ru/api/send");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user", user);
		params.put("recipients", toString);
		params.put("message", message);
		params.put("test", "0");
		params.put("sender", sender);
		
		// The values are concatenated in a fixed order with the key last; the literal 0 is the
		// same value sent as the test parameter, so changing either one alone changes what the
		// sign covers.
		String str = user+toString+message+sender+0+apiKey;
		params.put("sign", calculateSign(str));

		browser.navigate(url, params);
		System.out.println("Response: "+browser.getContent());
	} 
	
	// Signature: MD5 of the hex-encoded SHA-1 digest of the request fields
	protected String calculateSign(String string) throws Exception {
	
		MessageDigest sha1 = MessageDigest.getInstance("SHA1");

		sha1.reset();
		sha1.update(string.getBytes(UTF8));
		// The SHA-1 digest is turned into a hex string before being hashed again, so the second
		// hash runs over text, not over raw bytes.
		String str = MD5.getHexString(sha1.digest());
		return MD5.get(str);
	}
}
