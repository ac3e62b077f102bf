package rentebex.handler;

// SKELETON (issue 6): signatures only, to be written.
public class AnnouncementHandler {
}
