/*
 * Holds one foreign-key link from a field to a field of another table, plus optional type,
 * expression and export-cascade text. Its fields are package-private and are set only by the
 * constructors.
 */
package cn.com.quaralio.etl;

public class ForeignKey {
    String fieldName;
    String refTableName;
    String refFieldName;

    String type;
    String expr;
    String exportCascade;

    /**
     * Leaves type, expr and exportCascade null.
     */
    public ForeignKey(String fieldName, String refTableName, String refFieldName) {
        this.fieldName = fieldName;
        this.refTableName = refTableName;
        this.refFieldName = refFieldName;
    }

    public ForeignKey(String fieldName, String refTableName, String refFieldName, String type, String expr, String exportCascade) {
        this.fieldName = fieldName;
        this.refTableName = refTableName;
        this.refFieldName = refFieldName;
        this.type = type;
        this.expr = expr;
        this.exportCascade = exportCascade;
    }
}
