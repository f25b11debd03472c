// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

/** What the gateway fills for the running thread: charset, bank parameters and bank properties. */
public class EBContext {
    private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);

    private String charsetName;
    /** Login and front settings by key. */
    private final Map<String, String> bankParameters = new HashMap<>();
    /** Bank property values by key, and by key.accNo for per-account ones. */
    private final Map<String, String> bankProperties = new HashMap<>();

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(EBContext context) {
        CONTEXT.set(context);
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public Map<String, String> getBankParameters() {
        return bankParameters;
    }

    public Map<String, String> getBankProperties() {
        return bankProperties;
    }
}
