/*
 * Exercises Loader's zip download into a cache directory against file: URLs, so no network is
 * involved. web packs name/text pairs into a zip, optionally truncated, and cached seeds an old
 * trackdb.xml. Each test then checks the file contents, the ".del" backup and the events the
 * listener recorded. A fresh calls list per test works because JUnit creates a new instance for
 * each test method.
 */
package de.galbetra.app.trackdb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class LoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Listener events in order of arrival, compared whole at the end of each test.
     */
    private final List<String> calls = new ArrayList<>();

    private final LoaderListener listener = new LoaderListener() {
        @Override
        public void sendException(Exception e) {
            calls.add("exception");
        }

        @Override
        public void sendNoNetwork() {
            calls.add("no network");
        }
    };

    /** A file: URL serving a zip of the given entries (name, text, name, text...). */
    private URL web(int cutTo, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        zip.close();
        // cutTo 0 keeps the whole archive; a positive value keeps only the first cutTo bytes, so
        // the zip ends early. An odd number of entries throws at entries[i + 1].
        byte[] data = cutTo > 0 ? Arrays.copyOf(bytes.toByteArray(), cutTo) : bytes.toByteArray();
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file.toURI().toURL();
    }

    private File cached(File dir, String text) throws Exception {
        File file = new File(dir, "trackdb.xml");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadReplacesTheCachedFileAndKeepsABackup() throws Exception {
        File dir = tmp.newFolder();
        File file = cached(dir, "old");

        // The entry sits under "db/", yet "new" is expected, so a directory prefix in the entry
        // name does not stop it from being taken.
        File got = Loader.getFile(web(0, "db/trackdb.xml", "new"), dir, "trackdb.xml", "trackdb.xml", listener);

        assertEquals(file, got);
        assertEquals("new", read(file));
        // Before replacing, the old content is kept as trackdb.xml.del; restoreBackup puts it back
        // and removes the backup.
        assertEquals("old", read(new File(dir, "trackdb.xml.del")));
        Loader.restoreBackup(file);
        assertEquals("old", read(file));
        assertFalse(new File(dir, "trackdb.xml.del").exists());
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void failedDownloadKeepsTheCachedFile() throws Exception {
        File dir = tmp.newFolder();
        File file = cached(dir, "old");

        // broken off inside the entry's data
        assertEquals(file, Loader.getFile(web(30 + 11 + 4, "trackdb.xml", "new new new new"), dir, "trackdb.xml", "trackdb.xml", listener));
        // The cut is the 30-byte zip local header plus the 11-byte name "trackdb.xml" plus 4 bytes
        // of entry data; the old content survives and no backup is left.
        assertEquals("old", read(file));
        assertFalse(new File(dir, "trackdb.xml.del").exists());

        // A file: URL to a file that does not exist stands for an unreachable server.
        URL unreachable = new File(tmp.getRoot(), "missing.zip").toURI().toURL();
        assertEquals(file, Loader.getFile(unreachable, dir, "trackdb.xml", "trackdb.xml", listener));
        assertEquals("old", read(file));
        // With a cached file present, both the truncated and the missing download report "no
        // network", not "exception".
        assertEquals(Arrays.asList("no network", "no network"), calls);
    }

    @Test
    public void onlyAFirstEntryNamedLikeTheFileIsTaken() throws Exception {
        File dir = tmp.newFolder();
        assertNull("no cache directory yet", Loader.getFile(new File(dir, "cache"), "trackdb.xml"));
        URL unreachable = new File(tmp.getRoot(), "missing.zip").toURI().toURL();
        // Without a cached copy the same unreachable URL yields null and reports "exception"
        // instead of "no network".
        assertNull(Loader.getFile(unreachable, dir, "trackdb.xml", "trackdb.xml", listener));
        assertEquals(Arrays.asList("exception"), calls);

        // The first entry is liesmich.txt; although trackdb.xml follows, the result is expected
        // empty, so only the first entry is considered.
        File got = Loader.getFile(web(0, "liesmich.txt", "x", "trackdb.xml", "new"), dir, "trackdb.xml", "trackdb.xml", listener);
        assertEquals("", read(got));
    }
}
