/*
 * Checks that GraphicsEventListener.loadEventListeners reads an events XML file into its static
 * listenerList map. The map is keyed by each event's type number and holds one listener instance
 * per listener element, in document order. A class name that cannot be found is expected to abort
 * loading with ClassNotFoundException and leave that type unregistered.
 */
package com.zoho.graphics.common.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J26: listeners of an events XML registered per event type. */
class EventsJobTest {

    /**
     * Listeners with empty bodies. They are public static so the loader can build them from the
     * nested-class name; only their classes are compared.
     */
    public static class Indexer implements EventListener {
        public void handleEvent(Event event) { }
    }

    public static class Auditor implements EventListener {
        public void handleEvent(Event event) { }
    }

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    /**
     * Wraps the fragment in an events root and overwrites events.xml in the temp dir on each call,
     * so the second load reads only the bad entry.
     */
    private static Path xml(Path dir, String events) throws Exception {
        return Files.writeString(dir.resolve("events.xml"), "<events>" + events + "</events>");
    }

    @Test
    void listenersRegisteredPerEventType(@TempDir Path dir) throws Exception {
        // %1$s takes the test class's binary name, giving Outer$Indexer and Outer$Auditor as
        // class_name values.
        GraphicsEventListener.loadEventListeners(xml(dir, """
                <event type="9101" name="FILE_ADDED"><listener class_name="%1$s$Indexer"/><listener class_name="%1$s$Auditor"/></event>
                <event type="9102" name="FILE_DELETED"><listener class_name="%1$s$Indexer"/></event>""".formatted(getClass().getName())).toString());
        List<EventListener> added = GraphicsEventListener.listenerList.get(9101);
        // Type 9101 lists two listeners, and their order must follow the XML: Indexer, then
        // Auditor.
        assertEquals(List.of(Indexer.class, Auditor.class), added.stream().map(Object::getClass).toList());
        assertEquals(1, GraphicsEventListener.listenerList.get(9102).size());
        Path missing = xml(dir, "<event type=\"9103\" name=\"X\"><listener class_name=\"no.such.Listener\"/></event>");
        assertThrows(ClassNotFoundException.class, () -> GraphicsEventListener.loadEventListeners(missing.toString()));
        // After the failed load, type 9103 has no entry in the map.
        assertNull(GraphicsEventListener.listenerList.get(9103));
    }
}
