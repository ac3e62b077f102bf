package rentebex.handler;

import rentebex.listeners.ExchangeListener;

// SKELETON (issue 6): signatures only, to be written.
public class ExchangeCodeHandler {
	public static ExchangeCodeHandler getInstance() {
		return new ExchangeCodeHandler();
	}

	public void showExchangeCode(ExchangeListener listener) {
	}
}
