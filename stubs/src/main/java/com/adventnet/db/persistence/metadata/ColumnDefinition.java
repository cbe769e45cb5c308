// Stand-in for the maker's column metadata: name, JDBC type and whether the database generates it.
package com.adventnet.db.persistence.metadata;

import java.sql.Types;

public class ColumnDefinition {

    private final String name;
    private final int sqlType;
    private final boolean generated;

    public ColumnDefinition(String name, int sqlType, boolean generated) {
        this.name = name;
        this.sqlType = sqlType;
        this.generated = generated;
    }

    public String getColumnName() {
        return name;
    }

    public boolean isGenerated() {
        return generated;
    }

    /** The value in the Java type the column reads back as (Long, Integer, String, ...), when it converts. */
    public Object convert(Object value) {
        try {
            switch (sqlType) {
            case Types.BIGINT:
                return value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(value.toString().trim());
            case Types.INTEGER:
            case Types.SMALLINT:
                return value instanceof Number ? (Object) ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            case Types.DOUBLE:
                return value instanceof Number ? (Object) ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
            case Types.BOOLEAN:
                return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
            case Types.VARCHAR:
            case Types.CHAR:
                return value.toString();
            default:
                return value;
            }
        } catch (NumberFormatException e) {
            return value; // left for the database to refuse
        }
    }
}
