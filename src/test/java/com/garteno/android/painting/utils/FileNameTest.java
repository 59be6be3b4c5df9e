/*
 * Checks how FileName splits a full path into its folder and its name at the last slash.
 */
package com.garteno.android.painting.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileNameTest {

    @Test
    public void folderAndNameAreSplitAtTheLastSlashAndOnlyTheNameLosesItsExtension() {
        FileName note = new FileName("/data/user/0/com.miraria.globalhr/files/note_file/20240131.v2.hbr");
        assertEquals("/data/user/0/com.miraria.globalhr/files/note_file", note.path());
        // Only the text after the name's last dot is dropped: the earlier dot stays in the name,
        // and the dots in the folder part are never touched.
        assertEquals("20240131.v2", note.filename());

        // A path without an extension just loses its last segment, which becomes the name
        // unchanged.
        FileName folder = new FileName("/data/user/0/com.miraria.globalhr/files/note_file");
        assertEquals("/data/user/0/com.miraria.globalhr/files", folder.path());
        assertEquals("note_file", folder.filename());
    }
}
