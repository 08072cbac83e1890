package welrenex;

/**
 * What the host gives every ad: the scheduler for timed work and its Open Measurement partner
 * identity.
 */
public class AdEnvironment {

    private final Scheduler scheduler;
    private final OmPartnerId partner;

    public AdEnvironment(Scheduler scheduler, OmPartnerId partner) {
        this.scheduler = scheduler;
        this.partner = partner;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public OmPartnerId getPartner() {
        return partner;
    }
}
