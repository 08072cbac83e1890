// Stand-in for the Open Measurement SDK's media events (outside SDK, not rebuilt): checks the session
// state and the start arguments as the SDK does.
package welrenex;

public class OmMediaEvents {

    private final OmSession session;

    private OmMediaEvents(OmSession session) {
        this.session = session;
    }

    public static OmMediaEvents create(OmSession session) {
        return new OmMediaEvents(session);
    }

    public void loaded(OmVideoProperties properties) {
        session.checkActive();
    }

    public void start(float duration, float volume) {
        if (duration <= 0 || volume < 0 || volume > 1) {
            throw new IllegalArgumentException("bad duration or volume");
        }
        session.checkActive();
    }

    public void firstQuartile() {
        session.checkActive();
    }

    public void midpoint() {
        session.checkActive();
    }

    public void thirdQuartile() {
        session.checkActive();
    }

    public void complete() {
        session.checkActive();
    }

    public void skipped() {
        session.checkActive();
    }
}
