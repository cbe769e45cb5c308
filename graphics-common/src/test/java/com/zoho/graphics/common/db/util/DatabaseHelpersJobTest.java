/*
 * Tests the query helpers on real rows. Rows of the Files table in one space are added, updated,
 * counted, paged and deleted through both QueryUtil and CacheQueryUtil. The tests then check how
 * QueryUtil.getRowAsMap formats a row, and how the sorted and paged list helpers order,
 * deduplicate and cut rows. Startup loads the settings first, then a schema setting is swapped in
 * for the class and restored afterwards from the old value kept in a static field.
 */
package com.zoho.graphics.common.db.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.conf.ZdcmTestSettings;
import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J4: QueryUtil, CacheQueryUtil and GraphicsPersistence over the rows of a space, then the rules of
 * getRowAsMap, sorting and paging. The table HelperRows (a DOUBLE column, which the library's tables
 * lack) comes from src/test/resources/db/DatabaseHelpersJobTest.sql, named by PERSISTENCE_SCHEMA_FILES.
 */
class DatabaseHelpersJobTest {

    private static final String TABLE = "HelperRows";
    private static String oldSchemaFiles;

    @BeforeAll
    static void start() throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        // The old value returned here may be null, and it is kept so that stop can restore it.
        oldSchemaFiles = ZdcmTestSettings.set("PERSISTENCE_SCHEMA_FILES", "src/test/resources/db/DatabaseHelpersJobTest.sql");
    }

    @AfterAll
    static void stop() throws Exception {
        // Passing back a null old value removes the key instead of setting it, which leaves the
        // settings as they were.
        ZdcmTestSettings.set("PERSISTENCE_SCHEMA_FILES", oldSchemaFiles);
    }

    private static Criteria is(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    private static Row row(String name, Double score) {
        Row row = new Row(TABLE);
        row.set("NAME", name);
        row.set("SCORE", score);
        return row;
    }

    /**
     * Pulls one column out of each map in order, and a map without that column gives null in the
     * list.
     */
    private static List<Object> values(Collection<?> maps, String column) {
        return maps.stream().map(map -> ((Map<?, ?>) map).get(column)).collect(Collectors.toList());
    }

    @Test
    void addUpdateReadPageAndDeleteRowsOfASpace() throws Exception {
        String space = "t4_job";
        Criteria mine = is("Files", "AUTHOR_NAME", "t4");
        Row a = new Row("Files");
        a.set("AUTHOR_NAME", "t4");
        a.set("FILE_NAME", "a.png");
        // The generated FILE_ID is read from what addNewRow returns.
        Long idA = (Long) QueryUtil.addNewRow(space, a).get("FILE_ID");
        DataObject data = new DataObject();
        Row b = new Row("Files");
        b.set("AUTHOR_NAME", "t4");
        b.set("FILE_NAME", "b.png");
        data.addRow(b);
        CacheQueryUtil.add(data, space);
        // Read after the add, because CacheQueryUtil.add must fill the generated FILE_ID into row
        // b itself.
        Long idB = (Long) b.get("FILE_ID");
        assertNotNull(idA);
        assertNotEquals(idA, idB);

        assertEquals(1, QueryUtil.update("Files", is("Files", "FILE_ID", idA), Map.of("SIZE", 30L), space));
        assertEquals(1, CacheQueryUtil.update("Files", is("Files", "FILE_ID", idB), Map.of("SIZE", 20L), space));
        assertEquals(30L, CacheQueryUtil.getRowAsMap("Files", is("Files", "FILE_ID", idA), space).get("SIZE"));
        // Ascending on SIZE gives B's 20 before A's 30.
        assertEquals(List.of(20L, 30L), values(QueryUtil.getRowsAsSortedListOfMaps(
                QueryUtil.getDataObject("Files", mine, space).getRows("Files"), "SIZE", true, false), "SIZE"));
        assertEquals(2, QueryUtil.getRowsAsListOfMaps("Files", mine, space).size());
        assertEquals(2, QueryUtil.getCount("Files", mine, space));
        // The same criteria in another space finds nothing, so rows are kept apart by space.
        assertEquals(0, QueryUtil.getCount("Files", mine, "t4_other"));

        // START/LIMIT: the second row of the rows sorted on SIZE (descending)
        SelectQuery query = new SelectQueryImpl(new Table("Files"));
        query.setCriteria(mine);
        Map<?, ?> page = QueryUtil.getRowsAsMap(space, new String[] { "Files" }, query, 2, 1, false, Column.getColumn("Files", "SIZE"));
        assertEquals(2, page.get("START"));
        assertEquals(1, page.get("LIMIT"));
        // Descending on SIZE puts A (30) first and B (20) second, so start 2 with limit 1 returns
        // only B.
        assertEquals(List.of(idB), values((Collection<?>) page.get("Files"), "FILE_ID"));

        QueryUtil.delete(space, QueryUtil.getRow("Files", is("Files", "FILE_ID", idA), space));
        DeleteQuery delete = new DeleteQuery("Files");
        delete.setCriteria(is("Files", "FILE_ID", idB));
        // The delete query reports the number of rows it removed.
        assertEquals(1, CacheQueryUtil.delete(space, delete));
        assertEquals(0, QueryUtil.getCount("Files", mine, space));
    }

    @Test
    void rowAsMapFormatsDatesAndTimesEscapesTextAndRoundsDoubles() throws Exception {
        Row row = row("Tom & \"Jerry\" <b>", 2.25);
        row.set("CREATED_DATE", Instant.parse("2024-03-04T12:00:00Z").toEpochMilli());
        // (2 * 60 + 1) minutes is 121, which EncodingUtil divides by one hour to get 2, hence the
        // plural "2 hours ago".
        row.set("LAST_MODIFIED_TIME", System.currentTimeMillis() - (2 * 60 + 1) * 60 * 1000L);
        Map<String, Object> map = QueryUtil.getRowAsMap(row);
        assertEquals("Tom &amp; &quot;Jerry&quot; &lt;b&gt;", map.get("NAME"));
        // 2.25 rounded to one decimal place, half up, gives 2.3.
        assertEquals(2.3, map.get("SCORE")); // half up
        assertEquals("Mon 03/04/24", map.get("FORMATTED_CREATED_DATE"));
        assertEquals("2 hours ago", map.get("FORMATTED_LAST_MODIFIED_TIME"));
        assertFalse(map.containsKey("ROW_ID")); // null columns are left out

        // -1 is "no time": kept, but not formatted
        row.set("CREATED_DATE", -1L);
        row.set("LAST_MODIFIED_TIME", -1L);
        map = QueryUtil.getRowAsMap(row);
        assertEquals(-1L, map.get("CREATED_DATE"));
        assertFalse(map.containsKey("FORMATTED_CREATED_DATE") || map.containsKey("FORMATTED_LAST_MODIFIED_TIME"));
    }

    @Test
    void sortedListsIgnoreCaseDropOrKeepDuplicatesAndPageFromOne() throws Exception {
        List<Row> rows = List.of(row("bob", 1.0), row("Alice", 2.0), row("dave", 3.0), row("carol", 4.0), row("alice", 5.0));
        // Ascending and ignoring case, "Alice" and "alice" compare equal, and with duplicates
        // dropped only "Alice" stays.
        assertEquals(List.of("Alice", "bob", "carol", "dave"), values(QueryUtil.getRowsAsSortedListOfMaps(rows.iterator(), "NAME", true, false), "NAME"));
        // Descending with duplicates kept returns both names, with "alice" ahead of "Alice".
        assertEquals(List.of("dave", "carol", "bob", "alice", "Alice"), values(QueryUtil.getRowsAsSortedListOfMaps(rows.iterator(), "NAME", false, true), "NAME"));
        // Every SCORE differs, so no row is dropped, and the rows come back highest first.
        assertEquals(List.of(5.0, 4.0, 3.0, 2.0, 1.0), values(QueryUtil.getRowsAsDistinctListOfMaps(rows.iterator(), "SCORE"), "SCORE"));
        List<Row> sorted = new ArrayList<>(rows);
        sorted.sort(new DefaultRowComparator("SCORE", true));
        assertEquals(List.of(1.0, 2.0, 3.0, 4.0, 5.0), sorted.stream().map(row -> row.get("SCORE")).collect(Collectors.toList()));

        // fromIndex counts from 1 (0 too is the first), the limit is cut at the end, 0 is no limit
        List<List<Object>> pages = new ArrayList<>();
        // Ascending on SCORE, the names run bob, Alice, dave, carol, alice. {0,2} takes the first
        // two, {3,5} starts at dave and is cut to the three rows left, {5,1} takes alice alone,
        // and {2,0} runs from Alice to the end.
        for (int[] range : new int[][] { { 0, 2 }, { 3, 5 }, { 5, 1 }, { 2, 0 } }) {
            pages.add(values(QueryUtil.getRowsAsSortedListOfMaps(rows.iterator(), "SCORE", true, false, range[0], range[1]), "NAME"));
        }
        assertEquals(List.of(List.of("bob", "Alice"), List.of("dave", "carol", "alice"), List.of("alice"),
                List.of("Alice", "dave", "carol", "alice")), pages);
        // A start past the fifth and last row gives an empty list instead of an error.
        assertEquals(List.of(), QueryUtil.getRowsAsSortedListOfMaps(rows.iterator(), "SCORE", true, false, 6, 1));
    }

    @Test
    void pagedQueryCountsEveryMatchingRowAndReadsAllWithoutLimit() throws Exception {
        // the total count is read without a space, so from the default space
        DataObject data = new DataObject();
        for (int i = 1; i <= 4; i++) {
            data.addRow(row("r" + i, (double) i));
        }
        QueryUtil.add(data, "default");
        // Start 3 with limit 1 returns one row, while SIZE, with the count flag set, holds the
        // total of all four matching rows as a long.
        Map<?, ?> page = QueryUtil.getRowsAsMap("default", new String[] { TABLE }, new SelectQueryImpl(new Table(TABLE)), 3, 1, true, null);
        assertEquals(4L, page.get("SIZE"));
        assertEquals(1, ((Collection<?>) page.get(TABLE)).size());
        // A limit of -1 returns every row, here in descending SCORE order, and with the count flag
        // off no SIZE key is added.
        page = QueryUtil.getRowsAsMap("default", new String[] { TABLE }, new SelectQueryImpl(new Table(TABLE)), 1, -1, false, Column.getColumn(TABLE, "SCORE"));
        assertEquals(List.of(4.0, 3.0, 2.0, 1.0), values((Collection<?>) page.get(TABLE), "SCORE"));
        assertFalse(page.containsKey("SIZE"));
    }
}
