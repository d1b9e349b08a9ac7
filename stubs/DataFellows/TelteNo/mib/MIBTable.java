/*
 * Stand-in for the maker's MIB model, written from this module's callers.
 */
package DataFellows.TelteNo.mib;

import java.util.Arrays;
import java.util.List;

/**
 * A MIB table: one entry node whose leaves are the columns, and optional default rows.
 */
public class MIBTable extends MIBNode {

    private boolean finalByDefault;
    private String[][] defaultRowValues;

    public MIBTable(MIB mib, MIBNode parent, String oid, int version) {
        super(mib, parent, oid, version);
    }

    public MIBTableEntry getEntry(int mibVersion) {
        for (final MIBNode child : children) {
            if (child instanceof MIBTableEntry && child.existsIn(mibVersion)) {
                return (MIBTableEntry) child;
            }
        }
        return null;
    }

    public int getColumnCount(int mibVersion) {
        return getEntry(mibVersion).getChildrenNumber(mibVersion);
    }

    public MIBLeaf getColumnNode(int position, int mibVersion) {
        return getEntry(mibVersion).getColumns(mibVersion).get(position);
    }

    /**
     * @return the positions of the index columns among the columns of the version, ascending
     */
    public int[] getIndexColumns(int mibVersion) {
        final MIBTableEntry entry = getEntry(mibVersion);
        final int[] indexColumnIds = entry.getIndexColumnIds();
        final int[] indexColumns = new int[indexColumnIds.length];
        for (int i = 0; i < indexColumnIds.length; i++) {
            indexColumns[i] = entry.indexOf(indexColumnIds[i], mibVersion);
        }
        Arrays.sort(indexColumns);
        return indexColumns;
    }

    public boolean isFinalByDefault() {
        return finalByDefault;
    }

    public void setFinalByDefault(boolean finalByDefault) {
        this.finalByDefault = finalByDefault;
    }

    /**
     * @param defaultRowValues rows with a value for each column of the latest version
     */
    public void setDefaultRowValues(String[][] defaultRowValues) {
        this.defaultRowValues = defaultRowValues;
    }

    /**
     * @return null when no default rows were set, else each row with the values of the version's
     *         columns only
     */
    public String[][] getDefaultRowValues(int mibVersion) {
        if (defaultRowValues == null) {
            return null;
        }
        final MIBTableEntry entry = getEntry(mibVersion);
        final List<MIBLeaf> allColumns = entry.getColumns(getMib().getLatestVersion());
        final List<MIBLeaf> columns = entry.getColumns(mibVersion);
        final String[][] result = new String[defaultRowValues.length][columns.size()];
        for (int row = 0; row < defaultRowValues.length; row++) {
            for (int column = 0; column < columns.size(); column++) {
                result[row][column] = defaultRowValues[row][allColumns.indexOf(columns.get(column))];
            }
        }
        return result;
    }
}
