package rentebex.listeners;

// SKELETON (issue 6): signatures only, to be written.
public interface CommonCloseListener {
}
