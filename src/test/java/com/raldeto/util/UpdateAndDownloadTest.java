/*
 * Exercises UpdateUtil.checkUpdate and DownloadUtil.batch under Robolectric, with StandInServer
 * serving the CDN path. setUp starts the server, installs a Receiver as YAPlatform.context and
 * points CommonUtil at the CDN, so the update's results arrive as strings in Receiver.calls
 * instead of driving a real activity. The first test checks which paths a change from version 1 to
 * 2 puts in the download list and which go to the static soundAndDbList. The second feeds batch a
 * map of URL to "dir####n" targets and checks the count, the records received and the files left
 * on disk.
 */
package com.raldeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldeto.king.MainActivity;
import com.raldeto.king.YAPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import testsupport.Loop;

/** The rules under the update: the manifest's split into lists, and the batch download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndDownloadTest {
    /**
     * Base URL of the version folders; each download URL below is this plus "/" plus a path such
     * as "2/index.html".
     */
    private static final String CDN = StandInServer.HOST + "/cdn/king/h5";

    /** Stands where the app's MainActivity receives the update's lists and download records. */
    public static class Receiver extends MainActivity {
        /**
         * Keeps each callback in arrival order; the list is concurrent because the tests read it
         * while results may still be arriving.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public String getLang() {
            // With the language fixed to tw, only resource/lang/tw/text.json shows up in the first
            // test's expected list.
            return "tw";
        }

        @Override
        public void startDownload(String pathData, String showState) {
            // Kept as "<showState> <pathData>", so the expected "1 [...]" is showState 1 followed
            // by the list's toString.
            calls.add(showState + " " + pathData);
        }

        @Override
        public void writeDownloadContent(String fileDownloadPath, boolean isMustDownload) {
            // Each finished download's path is recorded alone; the second test compares them as a
            // set, so their order does not matter.
            calls.add(fileDownloadPath);
        }
    }

    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() {
        StandInServer.start();
        // Must be set before any update or batch runs, so that their callbacks reach this
        // receiver.
        YAPlatform.context = receiver;
        CommonUtil.setCdnUrl(CDN);
    }

    @Test
    public void checkUpdateTakesNewerFilesOfTheLanguageAndKeepsSoundAndDbApart() {
        // Each of the two strings names one version-2 path ending in a newline; neither bgm.mp3
        // nor manifest.json appears in the expected download list.
        UpdateUtil.checkUpdate(1, 2, "2/resource/sound/bgm.mp3\n", "2/manifest.json\n");

        // The list arrives asynchronously, so the main looper is idled until the first record
        // lands.
        Loop.until(() -> !receiver.calls.isEmpty());
        assertEquals("1 [2/index.html, 2/resource/config/game.json, 2/resource/config/items.json, 2/resource/lang/tw/text.json]",
                receiver.calls.get(0));
        // The db file keeps its version-1 path and lands here rather than in the download list.
        assertEquals("[1/resource/db/items.db]", UpdateUtil.soundAndDbList.toString());
    }

    @Test
    public void batchDownloadsEveryPageAndSkipsTasksOfAnOutdatedStartNo() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/res";
        // Seven tasks make four pages of two, the last one holding only the db file; sound and lang are outdated.
        Map<String, String> downloads = new LinkedHashMap<>();
        for (String path : new String[]{"2/index.html", "2/manifest.json", "2/resource/config/game.json", "2/resource/config/items.json",
                "2/resource/sound/bgm.mp3", "2/resource/lang/cn/text.json", "1/resource/db/items.db"}) {
            // The number after "####" is the task's start number, which batch compares with the
            // one refreshStartNo sets.
            downloads.put(CDN + "/" + path, dir + (path.matches(".*/(sound|lang)/.*") ? "####0" : "####1"));
        }
        // With start number 1, the five tasks tagged 1 run and the two tagged 0 are skipped: 7 − 2
        // = 5 downloads.
        DownloadUtil.refreshStartNo(1);

        assertTrue(DownloadUtil.batch(downloads, false));
        assertEquals(5, DownloadUtil.getDownloadedCount());
        assertEquals(new TreeSet<>(List.of("2/index.html", "2/manifest.json", "2/resource/config/game.json", "2/resource/config/items.json",
                "1/resource/db/items.db")), new TreeSet<>(receiver.calls));
        // The db file is saved under res by its file name, with the body StandInServer serves for
        // that path.
        assertEquals("{\"file\":\"/db/items.db\",\"version\":1}", FileUtil.readFileContent(RuntimeEnvironment.getApplication(), "res/items.db"));
        assertFalse(new File(dir, "bgm.mp3").exists() || new File(dir, "text.json").exists());

        // With the progress shown, a failed file and one of an outdated start number still end the batch.
        Map<String, String> failing = Map.of(CDN + "/2/resource/config/none.json", dir + "####1", CDN + "/2/index.html", dir + "####0");
        // With progress shown, batch runs as a daemon off the test thread, so a hang fails the
        // isAlive check below instead of stalling the run.
        Thread batch = new Thread(() -> DownloadUtil.batch(failing, true));
        batch.setDaemon(true);
        batch.start();
        batch.join(20_000);
        assertFalse(batch.isAlive());
        // The count covers only this batch: neither task downloads, so it reads 0 rather than
        // keeping the 5 from above.
        assertEquals(0, DownloadUtil.getDownloadedCount());
    }
}
