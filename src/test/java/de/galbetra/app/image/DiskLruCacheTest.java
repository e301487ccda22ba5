/*
 * Exercises the disk LRU cache through its editor and snapshot API: one open edit per key, abort,
 * reopening, size-bound eviction and deleting the whole directory. The two helpers wrap the write
 * and read sequences; put commits before closing the stream, and read copies value 0 of a snapshot
 * into a string, returning null on a miss. Each test opens its own cache on a temporary directory
 * with version 1, one value per entry and a small byte limit.
 */
package de.galbetra.app.image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Dots and underscores in the key show that tile-style file names are accepted as keys.
     */
    private static final String TILE = "osm_12_2150_1420.png";

    /** Writes as the tile provider does: commit, then close. */
    private static void put(DiskLruCache cache, String key, String value) throws IOException {
        // edit returns null while another editor for the same key is open, so this helper needs no
        // pending edit of the key.
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(value.getBytes(StandardCharsets.UTF_8));
        // Committing before closing the stream is the order the first test shows to work.
        editor.commit();
        out.close();
    }

    private static String read(DiskLruCache cache, String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Index 0 is the only value, since every cache here is opened with one value per entry.
        try (InputStream in = snapshot.getInputStream(0)) {
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void keysWithDotsOneEditAtATimeAndEntriesSurviveAReopen() throws IOException {
        File dir = new File(tmp.getRoot(), "tiles");
        // The arguments are directory, version, values per entry and maximum size in bytes; the
        // directory does not exist yet.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1000);
        DiskLruCache.Editor editor = cache.edit(TILE);
        // While the first editor is open, a second edit of the same key returns null.
        assertNull("second edit of the same key", cache.edit(TILE));
        OutputStream out = editor.newOutputStream(0);
        out.write("tile".getBytes(StandardCharsets.UTF_8));
        editor.commit();
        // The value can already be read after commit, before its stream is closed.
        assertEquals("written before the stream is closed", "tile", read(cache, TILE));
        out.close();
        assertNull(cache.get("osm_12_2150_1421.png"));

        put(cache, TILE, "neu");
        assertEquals("neu", read(cache, TILE));
        // An aborted edit leaves no entry, neither now nor after reopening.
        DiskLruCache.Editor aborted = cache.edit("osm_1_0_0.png");
        aborted.newOutputStream(0).write(1);
        aborted.abort();
        assertNull(cache.get("osm_1_0_0.png"));

        cache.close();
        // Reopening with the same version and value count restores the committed entries from
        // disk.
        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 1000);
        assertEquals("neu", read(reopened, TILE));
        assertNull(reopened.get("osm_1_0_0.png"));
    }

    @Test
    public void evictsTheLeastRecentlyUsedBeyondMaxSize() throws IOException {
        File dir = tmp.newFolder();
        // A 10-byte limit: a takes 4 bytes, its replacement still counts 4, b brings the total to
        // 8, and c would make 12, so the least recently used entry is evicted to get back to 8.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
        put(cache, "a.png", "1234");
        put(cache, "a.png", "5678");
        put(cache, "b.png", "1234");
        // This read also touches a, which leaves b as the least recently used entry when c
        // arrives.
        assertEquals("a replaced value counts once", "5678", read(cache, "a.png"));
        put(cache, "c.png", "1234");

        assertNull(cache.get("b.png"));
        // Eviction also deletes the entry's file, which this looks for under the key's name.
        assertFalse(new File(dir, "b.png").exists());
        assertEquals("5678", read(cache, "a.png"));
        assertEquals("1234", read(cache, "c.png"));
    }

    @Test
    public void deleteRemovesEverythingAndOpenStartsAgain() throws IOException {
        File dir = new File(tmp.getRoot(), "tiles");
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1000);
        put(cache, TILE, "tile");

        // delete also closes the cache, so the get below must throw.
        cache.delete();

        assertFalse(dir.exists());
        try {
            cache.get(TILE);
            fail("closed cache");
        } catch (IOException expected) {
        }
        // Opening the same path again recreates the directory and starts with an empty cache.
        DiskLruCache again = DiskLruCache.open(dir, 1, 1, 1000);
        assertTrue(dir.isDirectory());
        assertNull(again.get(TILE));
        put(again, TILE, "neu");
        assertEquals("neu", read(again, TILE));
    }
}
