/*
 * Fetches one channel's XMLTV file over HTTP, named after the channel's simple name, and parses it
 * with a pull parser into ProgramItems. Only programmes that start within the local calendar day
 * of startDate are kept, and they are returned sorted by start time; ProgramManager.findSeries
 * creates one provider for each EPG day.
 */
package org.dalnonix.twmanager.processors;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the programmes of one channel that start on one day from the channel's XMLTV file on the
 * EPG web host.
 */
public class ProgramProvider implements IProcessor<ProgramItem> {
	private static final String EPG_URL = "http://epg-logos.example/epg/";
	/**
	 * A 14-digit local time followed by a numeric zone offset such as +0100, so each parsed Date
	 * is an absolute instant whatever the device's zone.
	 */
	private static final String XMLTV_DATE_FORMAT = "yyyyMMddHHmmss Z";

	private final ChannelItem channel;
	private final Date startDate;

	public ProgramProvider(ChannelItem channel, Date startDate) {
		this.channel = channel;
		this.startDate = startDate;
	}

	public ChannelItem getChannel() {
		return channel;
	}

	@Override
	public List<ProgramItem> readItems(IProgressMonitor monitor) throws IOException {
		ChannelItem channelToRead = getChannel();
		monitor.beginTask("Reading EPG of " + channelToRead.getName(), IProgressMonitor.UNKNOWN);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		// Truncating to local midnight makes any time of startDate select the whole day: a
		// startDate at 14:35 gives the range from 00:00 up to, but not including, the next
		// midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date dayStart = calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Date dayEnd = calendar.getTime();

		URL url = new URL(EPG_URL + ChannelProcessor.getSimpleName(channelToRead.getName()) + ".xml");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		List<ProgramItem> result = new ArrayList<ProgramItem>();
		InputStream input = connection.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, null);
			SimpleDateFormat df = new SimpleDateFormat(XMLTV_DATE_FORMAT, Locale.US);
			Date start = null;
			Date end = null;
			String title = null;
			String desc = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("programme".equals(parser.getName())) {
						start = df.parse(parser.getAttributeValue(null, "start"));
						end = df.parse(parser.getAttributeValue(null, "stop"));
						// Cleared at each programme start so that a programme without a title or
						// desc does not inherit the previous programme's.
						title = null;
						desc = null;
					} else if ("title".equals(parser.getName())) {
						title = parser.nextText();
					} else if ("desc".equals(parser.getName())) {
						desc = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && "programme".equals(parser.getName())
						&& !start.before(dayStart) && start.before(dayEnd)) {
					// Added at the end tag, once title and desc have been read; a programme
					// running from 23:30 to 01:00 belongs only to the day it starts on.
					result.add(new ProgramItem(channelToRead, title, desc, start, end));
				}
			}
		} catch (XmlPullParserException e) {
			// Parser and date errors both leave as IOException, keeping only the message.
			throw new IOException(e.getMessage());
		} catch (ParseException e) {
			throw new IOException(e.getMessage());
		} finally {
			input.close();
		}
		Collections.sort(result, new Comparator<ProgramItem>() {
			@Override
			public int compare(ProgramItem o1, ProgramItem o2) {
				return o1.getStartDate().compareTo(o2.getStartDate());
			}
		});
		monitor.done();
		return result;
	}
}
