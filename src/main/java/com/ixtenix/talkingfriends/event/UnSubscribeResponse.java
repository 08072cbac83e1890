package com.ixtenix.talkingfriends.event;

/**
 * The outcome of a subscription cancel, as fired with event -206: nothing to cancel, not a
 * subscription, no purchase token known, canceled, or the server's failure code.
 */
public class UnSubscribeResponse {

	public static final UnSubscribeResponse NOTHING = new UnSubscribeResponse("nothing", 0);
	public static final UnSubscribeResponse NOT_SUBSCRIPTION = new UnSubscribeResponse("notSubscription", 0);
	public static final UnSubscribeResponse NO_TOKEN = new UnSubscribeResponse("noToken", 0);
	public static final UnSubscribeResponse SUCCESS = new UnSubscribeResponse("success", 200);

	private final String status;
	private final int code;

	private UnSubscribeResponse(String status, int code) {
		this.status = status;
		this.code = code;
	}

	public static UnSubscribeResponse fail(int code) {
		return new UnSubscribeResponse("fail", code);
	}
}
