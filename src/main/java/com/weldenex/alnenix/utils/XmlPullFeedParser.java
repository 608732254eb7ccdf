/*
 * Turns an XML feed string with channel and item elements into a list of HealthFeedModel objects,
 * plus one ContentValues row per item keyed by column name. parse walks the pull-parser events: an
 * item start tag creates a fresh model and row, each known child element fills both, and the item
 * end tag appends them. After the loop the rows go to App.getDb().insertHealthFeed, into
 * table_name when SAVE_TO_DB is set, and trending id rows go to their own table. The constructor
 * flags fix which of these paths a parse call takes.
 */
package com.weldenex.alnenix.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.HealthFeedModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullFeedParser {

    /**
     * Element names are compared with equalsIgnoreCase against each start tag, and the mapping
     * follows these values, not the field names: a "source" element fills feed_link and a "link"
     * element fills feed_comment.
     */
    String PUB_DATE = "pubDate";
    String DESCRIPTION = "description";
    String LINK = "source";
    String TITLE = "title";
    String ITEM = "item";
    String IMAGE = "thumbnail";
    String FEED_ID = "postid";
    String ATTRIBUTION = "attribution";
    String FEED_TAG = "tag";
    String CATEGORY = "category";
    String CHANNEL = "channel";
    String CONTENT = "encoded";
    String COMMENT = "link";

    String LIKE = "like";
    String VIEW = "view";
    String SHARE = "share";
    String MY_LIKE = "my_like";
    String MY_VIEW = "my_view";
    String MY_SHARE = "my_share";
    String MY_BOOKMARK = "my_bookmark";


    String table_name;

    /**
     * Gates only the main table insert; trending rows are written whatever its value.
     */
    boolean SAVE_TO_DB = true;
    boolean isTrending = false;
    boolean isCategory = false;
    /**
     * Copied into each trending row as feed_page.
     */
    int page;

    public XmlPullFeedParser(boolean pSaveToDb, String table_name, boolean isTrending, boolean isCategory, int page) {
        SAVE_TO_DB = pSaveToDb;
        this.table_name = table_name;
        this.isTrending = isTrending;
        this.isCategory = isCategory;
        this.page = page;
    }

    /**
     * The returned list is created at the START_DOCUMENT event. Any exception, including a
     * non-numeric postid, is rethrown wrapped in a RuntimeException. So the database writes after
     * the loop happen only if the whole document parses, and the caller gets no partial list.
     */
    public ArrayList<HealthFeedModel> parse(String response) {

        ArrayList<HealthFeedModel> feedList = null;

        HealthFeedModel model = null;
        ContentValues con = null;

        // Kept parallel to feedList: each finished item adds its model and its row together.
        ArrayList<ContentValues> cons = new ArrayList<>();

        ArrayList<ContentValues> trendingcons;
        ContentValues trendingcon = null;

        trendingcons = new ArrayList<>();


        final XmlPullParser parser = Xml.newPullParser();
        try {
            // The string is encoded as UTF-8 bytes, and setInput gets a null encoding, which
            // leaves the parser to detect it from the stream.
            InputStream in = new ByteArrayInputStream(response.getBytes("UTF-8"));
            parser.setInput(in, null);

            int eventType = parser.getEventType();
            boolean done = false;
            // done lets the closing channel tag end the loop before END_DOCUMENT, so anything
            // after the channel is ignored.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {

                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        feedList = new ArrayList<HealthFeedModel>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Each item start replaces model and con. Child elements before the first
                        // item, such as a channel title, are skipped because model is still null.
                        if (name.equalsIgnoreCase(ITEM)) {
                            model = new HealthFeedModel();

                            con = new ContentValues();
                            if (isTrending) {
                                trendingcon = new ContentValues();
                            } else if (isCategory) {

                            }
                        } else if (model != null) {

                            // nextText reads the element's text and leaves the parser on its end
                            // tag. The next() at the bottom of the loop then moves past it, so the
                            // END_TAG case never sees these elements' ends.
                            if (name.equalsIgnoreCase(LINK)) {
                                model.setFeed_link(parser.nextText());
                                con.put("feed_link", model.getFeed_link());

                            } else if (name.equalsIgnoreCase(DESCRIPTION)) {
                                model.setFeed_description(parser.nextText());
                                con.put("feed_description", model.getFeed_description());

                            } else if (name.equalsIgnoreCase(CONTENT)) {
                                // An encoded element writes the same field and column as
                                // description, so within one item whichever of the two comes last
                                // wins.
                                model.setFeed_description(parser.nextText());
                                con.put("feed_description", model.getFeed_description());
                            } else if (name.equalsIgnoreCase(CATEGORY)) {
                                model.setFeed_category(parser.nextText());
                                con.put("feed_category", model.getFeed_category());

                            } else if (name.equalsIgnoreCase(TITLE)) {
                                model.setFeed_title(parser.nextText());
                                con.put("feed_title", model.getFeed_title());

                            } else if (name.equalsIgnoreCase(COMMENT)) {
                                model.setFeed_comment(parser.nextText());

                                con.put("feed_comment", model.getFeed_comment());

                            } else if (name.equalsIgnoreCase(FEED_ID)) {
                                model.setFeed_id(parser.nextText());
                                // The postid text is kept as a string on the model but as an int
                                // in the row. "42" becomes 42, while a non-numeric id throws and
                                // aborts the whole parse.
                                con.put("feed_id", Integer.parseInt(model.getFeed_id()));
                                if (isTrending) {
                                    // Trending rows hold only the id and the page; postid 42 on
                                    // page 2 gives feed_id 42 and feed_page 2.
                                    trendingcon.put("feed_id", Integer.parseInt(model.getFeed_id()));
                                    trendingcon.put("feed_page", page);

                                } else if (isCategory) {

                                }

                            } else if (name.equalsIgnoreCase(FEED_TAG)) {
                                // Several tag elements are joined into one comma separated value
                                if (model.getFeed_tags() != null) {
                                    // Tags "diet" then "sleep" give "diet,sleep", and the row's
                                    // feed_tag is rewritten with the whole joined string each
                                    // time.
                                    model.setFeed_tags(model.getFeed_tags() + "," + parser.nextText());
                                    con.put("feed_tag", model.getFeed_tags());

                                } else {
                                    model.setFeed_tags(parser.nextText());
                                    con.put("feed_tag", model.getFeed_tags());
                                }

                            } else if (name.equalsIgnoreCase(IMAGE)) {
                                model.setFeed_image(parser.nextText());
                                con.put("feed_image", model.getFeed_image());

                            } else if (name.equalsIgnoreCase(ATTRIBUTION)) {
                                model.setFeed_attribution(parser.nextText());
                                con.put("feed_attribution", model.getFeed_attribution());

                            } else if (name.equalsIgnoreCase(LIKE)) {
                                model.setFeed_like(parser.nextText());
                                con.put("feed_like", model.getFeed_like());

                            } else if (name.equalsIgnoreCase(VIEW)) {
                                model.setFeed_view(parser.nextText());
                                con.put("feed_view", model.getFeed_view());

                            } else if (name.equalsIgnoreCase(SHARE)) {
                                model.setFeed_share(parser.nextText());
                                con.put("feed_share", model.getFeed_share());

                            } else if (name.equalsIgnoreCase(MY_LIKE)) {
                                model.setFeed_mylike(parser.nextText());
                                con.put("feed_mylike", model.getFeed_mylike());

                            } else if (name.equalsIgnoreCase(MY_VIEW)) {
                                model.setFeed_myview(parser.nextText());
                                con.put("feed_myview", model.getFeed_myview());

                            } else if (name.equalsIgnoreCase(MY_SHARE)) {
                                model.setFeed_myshare(parser.nextText());
                                con.put("feed_myshare", model.getFeed_myshare());

                            } else if (name.equalsIgnoreCase(MY_BOOKMARK)) {
                                model.setFeed_bookmark(parser.nextText());
                                // The column key here is feed_mybookmark, while the model field is
                                // feed_bookmark.
                                con.put("feed_mybookmark", model.getFeed_bookmark());

                            }

                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // An item end adds the model and row even when some child elements were
                        // missing, so those columns are simply absent from that row. With
                        // isTrending, an item without a postid adds an empty trending row.
                        if (name.equalsIgnoreCase(ITEM) && model != null) {
                            if (isTrending) {

                                trendingcons.add(trendingcon);

                            } else if (isCategory) {

                            }

                            feedList.add(model);
                            cons.add(con);
                        } else if (name.equalsIgnoreCase(CHANNEL)) {
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }

            // Inserts only when at least one item closed, and passes SQLite's replace-on-conflict
            // rule through to insertHealthFeed.
            if (cons.size() > 0) {

                if (SAVE_TO_DB) {
                    App.getDb().insertHealthFeed(table_name, cons, SQLiteDatabase.CONFLICT_REPLACE);

                }
            }

            // The trending table name is fixed here and depends on neither table_name nor
            // SAVE_TO_DB.
            if (trendingcons.size() > 0)

                App.getDb().insertHealthFeed("table_healthfeed_trending_id", trendingcons, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return feedList;
    }

}
