package eco.worldwide.sms;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

import ru.talvalor.http.HttpBrowser;

/* Ñîîáùåíèÿ ïåðåäàþòñÿ áåç ïîäïèñè ÷åðåç òàêîé ñåðâèñ: 
https://sms.ru/sms/send?api_id=YOUR_API_ID&to=70000000000&text=hallo+world 

Æåëàòåëüíûé ñåðâèñ äëÿ ïåðåäà÷è:
http://sms.ru/sms/send?api_id=YOUR_API_ID&to=70000000000&text=hallo+world 

Çäåñü:
- api_id - êëþ÷ àâòîðèçàöèè ïîëüçîâàòåëÿ;
- to - íîìåð òåëåôîíà ïîëó÷àòåëÿ â ìåæäóíàðîäíîì ôîðìàòå (ìîæíî çàäàâàòü íåñêîëüêî íîìåðîâ ÷åðåç ïðîáåë);
- text - òåêñò ñîîáùåíèÿ â êîäèðîâêå UTF8;

Îòâåò îáû÷íî ïðèõîäèò â ôîðìàòå:

<result>
<sms>
<id>100211-09701@sms.ru</id>
<error>0</error>
</sms>
<cost>0.81</cost>
<balance>12.99</balance>
</result> */

public class SmsRuApi {

	public static Charset UTF8 = Charset.forName("UTF-8");

   	protected String apiKey;
	protected String sender;
	
	public String getSecretKey() { return apiKey; }
	public void setSecretKey(String value) { apiKey = value; }
	
	public String getSender() { return sender; }
	public void setSender(String value) { sender = value; }
	

	/**
	 * Recipients are comma-joined into the "to" parameter; no signature is sent, only the api_id
	 * key.
	 */
	public void sendSms(String[] to, String message) throws Exception { 
		String toString = StringUtils.join(to, ',');
		HttpBrowser browser = new HttpBrowser();
		// HTTPS endpoint, so the api_id key is not sent in clear text.
		URL url = new URL("https://sms.ru/sms/send");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_id", apiKey);
		params.put("to", toString);
		params.put("text", message);

		browser.navigate(url, params);
		System.out.println("Response: "+browser.getContent());
	} 
}
