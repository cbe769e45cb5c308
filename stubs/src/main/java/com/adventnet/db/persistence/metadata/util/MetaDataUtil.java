// Stand-in for the maker's schema metadata: the table definitions read from the H2 schema of the
// database spaces (see RelationalAPI), again when the schema files setting changes.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.zoho.conf.Configuration;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class MetaDataUtil {

    private static Map<String, TableDefinition> tables;
    // the PERSISTENCE_SCHEMA_FILES setting the definitions were read under
    private static String readFor;

    /** The table's definition, or null when the schema has no such table. */
    public static TableDefinition getTableDefinitionByName(String tableName) {
        return tables().get(tableName);
    }

    private static synchronized Map<String, TableDefinition> tables() {
        String files = Configuration.getString("PERSISTENCE_SCHEMA_FILES");
        if (tables == null || !Objects.equals(files, readFor)) {
            Map<String, TableDefinition> read = new HashMap<>();
            try (Connection connection = RelationalAPI.getInstance().getConnection()) {
                DatabaseMetaData meta = connection.getMetaData();
                try (ResultSet rs = meta.getColumns(null, "PUBLIC", null, null)) {
                    while (rs.next()) {
                        read.computeIfAbsent(rs.getString("TABLE_NAME"), name -> new TableDefinition()).addColumn(
                                new ColumnDefinition(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), "YES".equals(rs.getString("IS_AUTOINCREMENT"))));
                    }
                }
                for (Map.Entry<String, TableDefinition> table : read.entrySet()) {
                    try (ResultSet rs = meta.getPrimaryKeys(null, "PUBLIC", table.getKey())) {
                        Map<Integer, String> keys = new TreeMap<>();
                        while (rs.next()) {
                            keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                        }
                        table.getValue().getPKColumns().addAll(keys.values());
                    }
                    try (ResultSet rs = meta.getImportedKeys(null, "PUBLIC", table.getKey())) {
                        while (rs.next()) {
                            table.getValue().getForeignKeys().add(new String[] { rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME") });
                        }
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Could not read the database schema", e);
            }
            tables = read;
            readFor = files;
        }
        return tables;
    }
}
