/*
 * Exercises IOStreamUtils against in-memory streams and a JUnit temporary directory. It covers
 * copying, reading, cloning, saving and loading files and properties, building and parsing zips,
 * which side gets closed, extension-based type lookup, and peeking on pushback streams. The
 * startup listener runs once before any test. The zip helper writes through a ZipOutputStream into
 * a byte buffer, and those bytes go to both zip parsers, so writing and reading are checked
 * against each other.
 */
package com.zoho.graphics.common.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J27: streams, files and zips. */
class IOStreamUtilsJobTest {

    /**
     * Seventeen bytes with one newline and no trailing newline, so line-oriented reads can be told
     * apart from raw byte copies.
     */
    private static final byte[] DATA = "line one\nline two".getBytes(UTF_8);

    @BeforeAll
    static void start() {
        // Runs the application startup once per class, with a null event because no servlet
        // container is present.
        new GraphicsStartupListener().contextInitialized(null);
    }

    /**
     * Builds an archive in memory from name-to-stream entries via IOStreamUtils.addEntry; the
     * third test expects a failure while reading an entry to surface from here as a
     * RuntimeException.
     */
    private static byte[] zip(Map<Object, InputStream> entries) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        IOStreamUtils.addEntry(new ZipOutputStream(bos), entries);
        // The buffer is read right after addEntry returns, so addEntry must already have finished
        // the archive for the parsers to see every entry.
        return bos.toByteArray();
    }

    @Test
    void copiesSavesAndZips(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write returns the number of bytes copied, here 17.
        assertEquals(DATA.length, IOStreamUtils.write(new ByteArrayInputStream(DATA), out));
        assertArrayEquals(DATA, out.toByteArray());
        assertArrayEquals(DATA, IOStreamUtils.getBytes(new ByteArrayInputStream(DATA)));
        // With true, each line comes back with a newline appended, so the last line gains one the
        // input lacked.
        assertEquals("line one\nline two\n", IOStreamUtils.getContentAsString(new ByteArrayInputStream(DATA), true));
        // Returns two streams under the keys "original" and "clone", and each can be read in full
        // on its own.
        Map<String, InputStream> clones = IOStreamUtils.cloneInputStream(new ByteArrayInputStream(DATA));
        assertArrayEquals(DATA, clones.get("original").readAllBytes());
        assertArrayEquals(DATA, clones.get("clone").readAllBytes());

        // The directory path ends in a separator and "sub" does not exist yet, so saveBinaryFile
        // has to create it before writing a.txt.
        IOStreamUtils.saveBinaryFile(dir + "/sub/", "a.txt", new ByteArrayInputStream(DATA));
        // readFile gives the exact content with no newline added, unlike getContentAsString with
        // true.
        assertEquals("line one\nline two", IOStreamUtils.readFile(dir + "/sub/a.txt"));
        Files.writeString(dir.resolve("p.properties"), "k=v\n");
        assertEquals("v", IOStreamUtils.getPropertiesFromFile(dir + "/p.properties").getProperty("k"));
        // A missing properties file yields null, not an exception or an empty Properties.
        assertNull(IOStreamUtils.getPropertiesFromFile(dir + "/missing.properties"));

        byte[] zip = zip(Map.of("a.txt", new ByteArrayInputStream(DATA), "img/b.png", new ByteArrayInputStream(new byte[] {1, 2})));
        // Entry names keep their folder part, so "img/b.png" stays a single flat key.
        Map<String, InputStream> entries = IOStreamUtils.secureParseZipFile(new ByteArrayInputStream(zip));
        assertEquals(Set.of("a.txt", "img/b.png"), entries.keySet());
        assertArrayEquals(DATA, entries.get("a.txt").readAllBytes());
        // parseZipFile yields the same entry content as secureParseZipFile for this archive.
        assertArrayEquals(new byte[] {1, 2}, IOStreamUtils.parseZipFile(new ByteArrayInputStream(zip)).get("img/b.png").readAllBytes());
    }

    @Test
    void closesTheInputOnlyWhenAskedAndTellsTypesByExtension() throws Exception {
        // Records close() without releasing anything, so the flag shows whether write closed the
        // stream.
        class In extends ByteArrayInputStream {
            boolean closed;
            In() { super(DATA); }
            @Override public void close() { closed = true; }
        }
        class Out extends ByteArrayOutputStream {
            boolean closed;
            @Override public void close() { closed = true; }
        }
        // DFSStore passes false to reset its input for a retry; the output is closed (written) either way
        In in = new In();
        Out out = new Out();
        IOStreamUtils.write(in, out, false);
        assertFalse(in.closed);
        assertTrue(out.closed);
        in = new In();
        // The two-argument write closes the input as well.
        IOStreamUtils.write(in, new Out());
        assertTrue(in.closed);

        // Extension matching ignores case, so ".JPG" maps to image/jpeg.
        assertEquals("image/jpeg", IOStreamUtils.getImageContentType("photo.JPG"));
        assertEquals("image/svg+xml", IOStreamUtils.getImageContentType("logo.svg"));
        // A name without a dot gives null rather than a default type.
        assertNull(IOStreamUtils.getImageContentType("photo"));
        // The query string after '?' is dropped and only the text after the last dot is kept, so
        // "file.tar.gz?v=1" yields "gz".
        assertEquals("gz", IOStreamUtils.getFileExtn("dir/file.tar.gz?v=1"));
        assertNull(IOStreamUtils.getFileExtn("noext"));
    }

    @Test
    void peeksWithoutHarmAndFailsAZipWhoseEntryCannotBeRead() throws Exception {
        // the first read of a joined stream gives only "li"; a stream shorter than the peek gives all it has
        PushbackInputStream joined = new PushbackInputStream(new SequenceInputStream(
                new ByteArrayInputStream("li".getBytes(UTF_8)), new ByteArrayInputStream("ne one\nline two".getBytes(UTF_8))), 4);
        // getBytes with a length keeps reading across both joined parts until it has 4 bytes, then
        // pushes them back, so the next readAllBytes still sees all 17 bytes.
        assertArrayEquals("line".getBytes(UTF_8), IOStreamUtils.getBytes(joined, 4));
        assertArrayEquals(DATA, joined.readAllBytes());
        PushbackInputStream shorter = new PushbackInputStream(new ByteArrayInputStream(new byte[] {1, 2}), 4);
        // Only 2 bytes exist, so the peek returns fewer than asked and pushes back just those.
        IOStreamUtils.getBytes(shorter, 4);
        assertArrayEquals(new byte[] {1, 2}, shorter.readAllBytes());

        // The second part throws on its first read, so the entry fails right after its 17 good
        // bytes.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(DATA), new InputStream() {
            @Override public int read() throws IOException { throw new IOException("disk gone"); }
        });
        // The IOException from reading the entry comes out of zip as an unchecked exception.
        assertThrows(RuntimeException.class, () -> zip(Map.of("a.txt", broken)));
    }
}
