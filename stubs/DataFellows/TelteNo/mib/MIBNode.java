/*
 * Stand-in for the maker's MIB model, written from this module's callers.
 */
package DataFellows.TelteNo.mib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the MIB tree, registered with its MIB and its parent when made.
 */
public class MIBNode {

    private static final String ENTERPRISES_PREFIX = "1.3.6.1.4.1.";

    private final MIB mib;
    private final MIBNode parent;
    private final String oid;
    private final int version;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    final List<MIBNode> children = new ArrayList<MIBNode>();
    private boolean visible = true;

    public MIBNode(MIB mib, MIBNode parent, String oid, int version) {
        this.mib = mib;
        this.parent = parent;
        this.oid = oid;
        this.version = version;
        mib.register(this);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    boolean existsIn(int mibVersion) {
        return version <= mibVersion;
    }

    public String getOid() {
        return oid;
    }

    /**
     * @return the OID without its leading "1.3.6.1.4.1."
     */
    public String getShortOid() {
        return oid.startsWith(ENTERPRISES_PREFIX) ? oid.substring(ENTERPRISES_PREFIX.length()) : oid;
    }

    public MIBNode getParent() {
        return parent;
    }

    public MIB getMib() {
        return mib;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Visible, with every ancestor showing.
     */
    public boolean isShowing() {
        return visible && (parent == null || parent.isShowing());
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public Enumeration<String> enumerateProperties() {
        return Collections.enumeration(properties.keySet());
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
