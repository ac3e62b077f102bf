package rentebex.handler;

// SKELETON (issue 4): signatures only, to be written.
public class ExitHandler {
	public void exit() {
	}
}
