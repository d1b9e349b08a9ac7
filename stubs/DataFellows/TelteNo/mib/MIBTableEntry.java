/*
 * Stand-in for the maker's MIB model, written from this module's callers.
 */
package DataFellows.TelteNo.mib;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry of a MIB table. Its columns are its leaf children in the order made; a column's id is
 * the last arc of its OID.
 */
public class MIBTableEntry extends MIBNode {

    private final int[] indexColumnIds;

    public MIBTableEntry(MIB mib, MIBTable parent, String oid, int version, int... indexColumnIds) {
        super(mib, parent, oid, version);
        this.indexColumnIds = indexColumnIds.clone();
    }

    List<MIBLeaf> getColumns(int mibVersion) {
        final List<MIBLeaf> columns = new ArrayList<MIBLeaf>();
        for (final MIBNode child : children) {
            if (child instanceof MIBLeaf && child.existsIn(mibVersion)) {
                columns.add((MIBLeaf) child);
            }
        }
        return columns;
    }

    int[] getIndexColumnIds() {
        return indexColumnIds;
    }

    /**
     * @return the number of columns that exist in the version
     */
    public int getChildrenNumber(int mibVersion) {
        return getColumns(mibVersion).size();
    }

    /**
     * @return the column's position among the columns of the version, or -1 when it is absent
     */
    public int indexOf(int columnId, int mibVersion) {
        final List<MIBLeaf> columns = getColumns(mibVersion);
        for (int i = 0; i < columns.size(); i++) {
            final String oid = columns.get(i).getOid();
            if (oid.substring(oid.lastIndexOf('.') + 1).equals(String.valueOf(columnId))) {
                return i;
            }
        }
        return -1;
    }
}
