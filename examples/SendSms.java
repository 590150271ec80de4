import java.util.Arrays;

import eco.worldwide.sms.LittleSmsApi;
import eco.worldwide.sms.SmsRuApi;

/**
 * Sends a text through both SMS gateways; each client prints the gateway's answer.
 * Usage: SendSms LITTLESMS_USER LITTLESMS_KEY SMSRU_API_ID TEXT RECIPIENT...
 */
public class SendSms {

	public static void main(String[] args) throws Exception {
		// Every argument from the fifth on is a recipient. With fewer than four arguments this
		// call throws before anything is sent.
		String[] to = Arrays.copyOfRange(args, 4, args.length);

		LittleSmsApi littleSms = new LittleSmsApi();
		littleSms.setUser(args[0]);
		littleSms.setSecretKey(args[1]);
		littleSms.setSender("SendSms");
		littleSms.sendSms(to, args[3]);

		SmsRuApi smsRu = new SmsRuApi();
		smsRu.setSecretKey(args[2]);
		smsRu.sendSms(to, args[3]);
	}
}
