/*
 * Parses an RSS stream into an RssFeed with SAX. read passes the stream and an RssHandler to
 * SaxParser and returns the handler's feed as soon as that constructor returns. The handler
 * buffers each element's text and opens an RssItem at <item>. It fills the item's fields when
 * title, link, description and pubDate close, and appends the item when </item> closes.
 */
package com.belvarel.medical.rss;

import com.belvarel.medical.xmlparser.SaxParser;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 document: the title, link, description and pubDate of each channel item.
 */
public class RssReader {

    public static RssFeed read(InputStream stream) throws Exception {
        RssHandler handler = new RssHandler();
        new SaxParser(stream, handler);
        return handler.feed;
    }

    /** RFC 822 dates as RSS writes them, with and without the day name. */
    private static Date parseDate(String text) {
        // Each pattern gets its own US-locale format, so English day and month names parse on any
        // device; a ParseException moves on to the next pattern.
        String[] patterns = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        // No pattern fitted, so the item keeps a null date.
        return null;
    }

    private static class RssHandler extends DefaultHandler {
        private final RssFeed feed = new RssFeed();
        private final StringBuilder text = new StringBuilder();
        private RssItem item;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Clearing at every opening tag keeps earlier siblings' text out of this element's
            // value.
            text.setLength(0);
            if ("item".equalsIgnoreCase(localName)) {
                item = new RssItem();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Elements of other namespaces (dc:, media:...) have their own names and are skipped.
            if (item == null || (uri != null && uri.length() > 0)) {
                // Channel-level title, link and description close while no item is open, so they
                // never reach a feed item.
                return;
            }
            String value = text.toString().trim();
            if ("item".equalsIgnoreCase(localName)) {
                feed.getRssItems().add(item);
                // With item cleared, closing tags outside an item are skipped until the next
                // <item> opens.
                item = null;
            } else if ("title".equalsIgnoreCase(localName)) {
                item.setTitle(value);
            } else if ("link".equalsIgnoreCase(localName)) {
                item.setLink(value);
            } else if ("description".equalsIgnoreCase(localName)) {
                item.setDescription(value);
            } else if ("pubDate".equalsIgnoreCase(localName)) {
                item.setPubDate(parseDate(value));
            }
            // Resetting after each close means a parent's value holds only text that came after
            // its last child.
            text.setLength(0);
        }
    }
}
