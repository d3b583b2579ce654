/*
 * Checks FileUtils.accept on names and File objects against an extension filter, and
 * getFileExtension on a dot-only name.
 */
package org.dalnonix.twmanager.dialogs.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest {

	@Test
	public void acceptComparesTheLowercasedExtensionWithTheFilter() {
		assertTrue(FileUtils.accept("LIST.COL", ".col"));
		assertTrue(FileUtils.accept("list", FileUtils.FILTER_ALLOW_ALL));
		assertFalse(FileUtils.accept("list.txt", ".col"));
		// PositiveButtonClickListener then adds the filter's extension
		assertFalse(FileUtils.accept("list", ".col"));
		assertEquals(".col", FileUtils.getFileExtension(".col"));
		// A directory passes the ".col" filter even though it has no such extension.
		assertTrue(FileUtils.accept(new File(System.getProperty("java.io.tmpdir")), ".col"));
		assertFalse(FileUtils.accept(new File("list.txt"), ".col"));
	}
}
