// Stand-in for the maker's relational database access: one in-memory H2 database per database space,
// created on first use from the classpath resource schema.sql, and the files that the setting
// PERSISTENCE_SCHEMA_FILES names (comma separated, relative to server.home), each run once per database.
package com.adventnet.db.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.zoho.conf.Configuration;
import org.h2.tools.RunScript;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static final Map<String, Set<String>> CREATED = new HashMap<>();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** A connection to the default space's database (used where the code names no space). */
    public Connection getConnection() throws SQLException {
        return getConnection(null);
    }

    public Connection getConnection(String space) throws SQLException {
        String url = "jdbc:h2:mem:space_" + (space == null ? "default" : space.replaceAll("\\W", "_")) + ";DB_CLOSE_DELAY=-1";
        synchronized (CREATED) {
            // schema.sql when the database is new, then each schema file of the setting not yet run on it
            Set<String> run = CREATED.get(url);
            String files = Configuration.getString("PERSISTENCE_SCHEMA_FILES");
            List<String> pending = new ArrayList<>();
            for (String file : files == null ? new String[0] : files.split(",")) {
                if (!file.isBlank() && (run == null || !run.contains(file.trim()))) {
                    pending.add(file.trim());
                }
            }
            if (run == null || !pending.isEmpty()) {
                try (Connection connection = DriverManager.getConnection(url)) {
                    if (run == null) {
                        InputStream schema = Thread.currentThread().getContextClassLoader().getResourceAsStream("schema.sql");
                        if (schema != null) {
                            runScript(connection, new InputStreamReader(schema, StandardCharsets.UTF_8));
                        }
                        run = new HashSet<>();
                        CREATED.put(url, run);
                    }
                    for (String file : pending) {
                        runScript(connection, Files.newBufferedReader(Path.of(System.getProperty("server.home", ".")).resolve(file), StandardCharsets.UTF_8));
                        run.add(file);
                    }
                } catch (IOException e) {
                    throw new SQLException("Could not read a schema file", e);
                }
            }
        }
        return DriverManager.getConnection(url);
    }

    private static void runScript(Connection connection, Reader script) throws SQLException, IOException {
        try (script) {
            RunScript.execute(connection, script);
        }
    }

    public DataSet executeQuery(SelectQuery query, Connection connection) throws SQLException {
        SelectQueryImpl select = (SelectQueryImpl) query;
        List<Column> columns = select.getResultColumns();
        List<Object> params = new ArrayList<>();
        PreparedStatement statement = connection.prepareStatement(select.sql(columns, params));
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return new DataSet(statement.executeQuery(), columns);
    }
}
