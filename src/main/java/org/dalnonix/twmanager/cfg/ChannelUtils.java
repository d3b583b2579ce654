/*
 * Saves a channel order to a text file, one name per line, and later reorders a channel list to
 * match such a file. Export and import share only this file format, and matching on import ignores
 * case.
 */
package org.dalnonix.twmanager.cfg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dalnonix.twmanager.processors.ChannelItem;

public class ChannelUtils {

  public static void exportChannelsOrder(List<ChannelItem> channels, String fileName) throws IOException {
    if (fileName == null) {
      throw new IOException("File name cannot be empty.");
    }
    PrintWriter writer = new PrintWriter(fileName);
    try {
      // Names are written in list order, so a later import restores exactly this order for the
      // same channels.
      for (ChannelItem item : channels) {
        writer.println(item.getName());
      }
    } finally {
      writer.close();
    }
  }

  public static void importChannelsOrder(final List<ChannelItem> allChannels, String fileName) throws IOException {
    if (fileName == null) {
      throw new IOException("File name cannot be empty.");
    }
    final List<String> channelNames = new ArrayList<String>();
    FileReader fileReader = null;
    BufferedReader reader = null;
    try {
      fileReader = new FileReader(fileName);
      reader = new BufferedReader(fileReader);
      String line = reader.readLine();
      while (line != null) {
        // Names are upper-cased here and again in compare, which makes the match case-insensitive;
        // a duplicated line keeps only its first position because indexOf finds the first.
        channelNames.add(line.toUpperCase());
        line = reader.readLine();
      }
    } finally {
      if (reader != null)
        reader.close();
      if (fileReader != null)
        fileReader.close();
    }
    // Sorts the caller's list in place; Collections.sort is stable, so channels with the same
    // index keep their current relative order.
    Collections.sort(allChannels, new Comparator<ChannelItem>() {
      public int compare(ChannelItem o1, ChannelItem o2) {
        int index1 = channelNames.indexOf(o1.getName().toUpperCase());
        // A channel missing from the file gets allChannels.size() as its index, placing it after
        // each listed channel found within that many lines; for file lines B, A and channels a, c,
        // b the indexes are 1, 3, 0, giving b, a, c.
        if (index1 < 0) {
          index1 = allChannels.size();
        }
        int index2 = channelNames.indexOf(o2.getName().toUpperCase());
        if (index2 < 0) {
          index2 = allChannels.size();
        }
        return index1 - index2;
      }
    });
  }

}
