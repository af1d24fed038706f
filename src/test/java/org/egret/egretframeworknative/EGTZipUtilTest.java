/*
 * Tests EGTZipUtil under Robolectric. unzip writes every entry and reports each step and then the
 * result, refuses an entry that would land outside the target folder, and zip packs a file or a
 * folder tree. unzipFile runs on another thread and reports either to a listener or to the native
 * engine. Recorder collects the listener calls, and await blocks until unzipResult has fired.
 * archive builds test zips whose file entries contain their own names as bytes.
 */
package org.egret.egretframeworknative;

import static org.egret.java.GameFrameAndroid.GameFrameLauncher.engineLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EGTZipUtilTest {

    /** Records each call as text, with the thread it came on. */
    static class Recorder implements EGTZipUtil.ZipUtilListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Set only by unzipResult, so a non-null value means the result has arrived.
         */
        Thread thread;

        public synchronized void unzipStep(String zip_filename, String unzip_file) {
            calls.add("step " + unzip_file);
        }

        public synchronized void unzipResult(String zip_filename, boolean isFinish, boolean issuccess) {
            calls.add("result " + isFinish + " " + issuccess);
            thread = Thread.currentThread();
            // Wakes await on the test thread.
            notifyAll();
        }

        synchronized void await() throws InterruptedException {
            while (thread == null) {
                // The loop checks again after each wake-up or 5-second timeout until a result
                // thread is recorded.
                wait(5000);
            }
        }
    }

    private static File archive(String... names) throws IOException {
        File zip = File.createTempFile("game", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Names ending in "/" become directory entries with no data.
                if (!name.endsWith("/")) {
                    out.write(name.getBytes());
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void unzipWritesEveryEntryAndReportsEachStepThenSuccess() throws Exception {
        // "b\\c.txt" holds a backslash. The assert below reads it back as one top-level file with
        // that name, not as c.txt inside a folder b.
        File zip = archive("res/", "res/img/a.png", "b\\c.txt", "top.txt");
        // The "game" folder does not exist yet, so unzip has to create the target itself.
        File out = new File(Files.createTempDirectory("out").toFile(), "game");
        Recorder listener = new Recorder();
        EGTZipUtil util = new EGTZipUtil();
        util.setZipUtilListener(listener);
        util.unzip(zip.getPath(), out.getPath());

        // One step for each entry in archive order, the directory entry included, then a finished
        // and successful result.
        assertEquals(List.of("step res/", "step res/img/a.png", "step b\\c.txt", "step top.txt", "result true true"),
                listener.calls);
        assertArrayEquals("res/img/a.png".getBytes(), Files.readAllBytes(new File(out, "res/img/a.png").toPath()));
        assertArrayEquals("b\\c.txt".getBytes(), Files.readAllBytes(new File(out, "b\\c.txt").toPath()));
        assertTrue(new File(out, "top.txt").isFile());
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheFolder() throws Exception {
        File parent = Files.createTempDirectory("out").toFile();
        // "../out2/evil.txt" resolves to parent/out2, a sibling of the target parent/out.
        File zip = archive("ok.txt", "../out2/evil.txt");
        Recorder listener = new Recorder();
        EGTZipUtil util = new EGTZipUtil();
        util.setZipUtilListener(listener);
        try {
            util.unzip(zip.getPath(), new File(parent, "out").getPath());
            fail("unzip should have thrown");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("invalid zip entry"));
        }
        // The failed result still reaches the listener even though unzip ends with the exception.
        assertTrue(listener.calls.contains("result true false"));
        assertFalse(listener.calls.contains("result true true"));
        assertFalse(new File(parent, "out2/evil.txt").exists());
    }

    @Test
    public void zipStoresAFileAndAFolderTreeUnderTheirNamesAndNothingForAMissingSource() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        new File(src, "a/b").mkdirs();
        Files.write(new File(src, "a/b/c.txt").toPath(), "c".getBytes());
        Files.write(new File(src, "top.txt").toPath(), "t".getBytes());
        File dest = File.createTempFile("packed", ".zip");

        // For a folder, entries are named relative to it, with no folder prefix and no directory
        // entries, since the set must match exactly.
        EGTZipUtil.zip(src.getPath(), dest.getPath());
        assertEquals(Set.of("a/b/c.txt", "top.txt"), names(dest));
        // Zipping again overwrites dest, so only the single file remains, stored under its bare
        // name.
        EGTZipUtil.zip(new File(src, "a/b/c.txt").getPath(), dest.getPath());
        assertEquals(Set.of("c.txt"), names(dest));
        // A missing source leaves an empty archive rather than throwing.
        EGTZipUtil.zip(new File(src, "missing").getPath(), dest.getPath());
        assertEquals(Set.of(), names(dest));
    }

    private static Set<String> names(File zip) throws IOException {
        Set<String> names = new TreeSet<>();
        try (ZipFile file = new ZipFile(zip)) {
            // A TreeSet makes the comparison ignore entry order.
            file.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    @Test
    public void unzipFileRunsOnItsOwnThreadAndReachesTheEngine() throws Exception {
        File zip = archive("a.txt");
        Recorder listener = new Recorder();
        EGTZipUtil.unzipFile(zip.getPath(), Files.createTempDirectory("out").toString(), listener);
        listener.await();
        assertEquals(List.of("step a.txt", "result true true"), listener.calls);
        // The listener ran off the test thread, so unzipFile works on its own thread.
        assertNotSame(Thread.currentThread(), listener.thread);

        // From here the overload without a listener is used, and its step and result notifications
        // are read back as strings from engineLog.
        System.loadLibrary("EgretFrameworkNative");
        File out = Files.createTempDirectory("out").toFile();
        EGTZipUtil.unzipFile(zip.getPath(), out.getPath());
        String result = "nativeNotifyUnzipResult " + zip.getPath() + " true true";
        // Polls at most 100 times 20 ms, which is about 2 seconds, for the result to arrive.
        for (int i = 0; i < 100 && !engineLog().contains(result); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("nativeNotifyUnzipStep " + zip.getPath() + " a.txt", result), engineLog());
        assertTrue(new File(out, "a.txt").isFile());
    }
}
