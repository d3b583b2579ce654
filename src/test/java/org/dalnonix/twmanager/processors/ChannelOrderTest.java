/*
 * Checks that importChannelsOrder reorders a channel list by the names in a .col file, matched
 * ignoring case.
 */
package org.dalnonix.twmanager.processors;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dalnonix.twmanager.cfg.ChannelUtils;
import org.junit.Test;

public class ChannelOrderTest {

	private static ChannelItem channel(String name) {
		ChannelItem item = new ChannelItem(new byte[46], null);
		item.name = name;
		return item;
	}

	@Test
	public void importSortsByTheFileIgnoringCaseAndPutsUnknownNamesLast() throws IOException {
		List<ChannelItem> channels = new ArrayList<ChannelItem>(Arrays.asList(
				channel("One"), channel("Two"), channel("Three"), channel("Four")));
		File order = File.createTempFile("order", ".col");
		Files.write(order.toPath(), Arrays.asList("THREE", "missing", "one"));

		ChannelUtils.importChannelsOrder(channels, order.getPath());
		StringBuilder names = new StringBuilder();
		for (ChannelItem c : channels) {
			names.append(c.getName()).append(' ');
		}
		// "THREE" and "one" bring Three and One to the front in file order, and "missing" matches
		// nothing. The unlisted Two and Four follow in their original order.
		assertEquals("Three One Two Four ", names.toString());
	}
}
