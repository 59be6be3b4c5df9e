/*
 * Checks the helpers behind a file row: how a byte count is turned into readable text, which icon
 * an extension maps to, and whether a file counts as an image, where the final extension decides
 * regardless of case and a folder never counts.
 */
package com.garteno.multipleselection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garteno.multipleselection.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileRowLooksTest {

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    @Test
    public void sizesTakeTheLargestUnitThatKeepsThemAtOneOrMore() {
        assertEquals("0 B", FileUtils.getReadableFileSize(0));
        assertEquals("1023 B", FileUtils.getReadableFileSize(1023));
        // The unit steps up at 1024, and a whole value is shown with no decimals.
        assertEquals("1 KB", FileUtils.getReadableFileSize(1024));
        assertEquals("1.5 KB", FileUtils.getReadableFileSize(1536));
        assertEquals("1 MB", FileUtils.getReadableFileSize(1024 * 1024));
        // 5 × 512 × 1024 × 1024 is 2.5 × 1024³ bytes, hence 2.5 GB. The long literal matters here,
        // because the same product as an int would pass 2,147,483,647 and overflow.
        assertEquals("2.5 GB", FileUtils.getReadableFileSize(5L * 512 * 1024 * 1024));
    }

    @Test
    public void iconsAndImagesGoByTheLastExtensionInAnyCase() throws IOException {
        assertEquals(R.drawable.etc_pdf, ExtMapping.getResourceExt("Report.PDF"));
        assertEquals(R.drawable.etc_zip, ExtMapping.getResourceExt("backup.pdf.zip"));
        assertEquals(R.drawable.etc_default, ExtMapping.getResourceExt("README"));
        assertEquals(R.drawable.etc_default, ExtMapping.getResourceExt("drawing.xyz"));

        Context context = RuntimeEnvironment.getApplication();
        // Both files are empty, so the extension alone decides whether something is an image.
        assertTrue(FileUtils.fileIsImage(context, temporary.newFile("Photo.JPG")));
        assertFalse(FileUtils.fileIsImage(context, temporary.newFile("photo.jpg.txt")));
        // A folder with an image extension is still not an image.
        assertFalse(FileUtils.fileIsImage(context, temporary.newFolder("album.png")));
    }
}
