// Stand-in for the Open Measurement SDK's service script holder (outside SDK, not rebuilt): holds
// the OM JavaScript library the host loaded; null until one is set, which turns measurement off.
package welrenex;

public class OmSdkManager {

    private static final OmSdkManager instance = new OmSdkManager();
    private volatile String script;

    public static OmSdkManager getInstance(AdEnvironment adEnvironment) {
        return instance;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
