/*
 * Stand-in for the maker's MIB model, written from this module's callers.
 */
package DataFellows.TelteNo.mib;

import java.util.HashMap;
import java.util.Map;

/**
 * A MIB with versions 1 to the latest; each node exists from the version it came in.
 */
public class MIB {

    private final int latestVersion;
    private final Map<String, MIBNode> nodes = new HashMap<String, MIBNode>();

    public MIB(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    /**
     * @return the node with that full OID, or null when there is none or it came in a later version
     */
    public MIBNode getNode(String oid, int mibVersion) {
        final MIBNode node = nodes.get(oid);
        return node != null && node.existsIn(mibVersion) ? node : null;
    }

    void register(MIBNode node) {
        nodes.put(node.getOid(), node);
    }
}
