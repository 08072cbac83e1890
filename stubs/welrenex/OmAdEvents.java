// Stand-in for the Open Measurement SDK's ad events (outside SDK, not rebuilt).
package welrenex;

public class OmAdEvents {

    private final OmSession session;

    private OmAdEvents(OmSession session) {
        this.session = session;
    }

    public static OmAdEvents create(OmSession session) {
        return new OmAdEvents(session);
    }

    public void fireImpression() {
        session.checkActive();
    }
}
