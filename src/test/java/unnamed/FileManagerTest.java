package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Deploying a data package: the shipped exhibit.zip's layout unpacked, and its databases moved into place. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = new File(context.getExternalFilesDir(null), "renvotia");
    private final File zip = new File(root, "inbox/exhibit.zip");

    private FileManager inbox(byte[] archive) throws Exception {
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), archive);
        return FileManager.getInstance(context);
    }

    @Test
    public void unpacksThePackageBesideItsFolderAndMovesItsDatabases() throws Exception {
        FileManager files = inbox(Files.readAllBytes(new File("target/assets/exhibit.zip").toPath()));
        File exhibit = new File(root, "exhibit");
        assertEquals(-1, files.extractZip(zip, exhibit));
        assertTrue(new File(exhibit, "db/PISExhibitDB.sqlite").isFile());
        assertTrue(new File(exhibit, "pictures").isDirectory());
        assertFalse("the archive is removed", zip.exists());

        assertEquals(-1, files.moveDatabases(new File(exhibit, "db")));
        assertTrue(context.getDatabasePath("PISExhibitDB.sqlite").isFile());
    }

    @Test
    public void aCutArchiveIsNotDeployed() throws Exception {
        byte[] whole = Files.readAllBytes(new File("target/assets/exhibit.zip").toPath());
        // cut inside the exhibit database, the first entry with data (a cut between entries reads as a shorter archive)
        FileManager files = inbox(Arrays.copyOf(whole, 300));
        assertEquals(0, files.extractZip(zip, new File(root, "exhibit")));
    }

    @Test
    public void aFileThatCannotBeCopiedStaysWhereItWas() throws Exception {
        FileManager files = inbox(new byte[] {1, 2, 3});
        File notAFolder = new File(root, "map");
        Files.write(notAFolder.toPath(), new byte[0]);
        assertEquals(0, files.moveFile(zip, notAFolder));
        assertTrue(zip.isFile());
    }
}
