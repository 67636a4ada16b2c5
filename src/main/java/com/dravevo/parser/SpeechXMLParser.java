package com.dravevo.parser;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.dravevo.model.DateTime;
import com.dravevo.model.SpeechRecognition;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the recognizer's result document into a SpeechRecognition:
 *
 * <pre>
 * &lt;result&gt;
 *   &lt;focus&gt;schedule&lt;/focus&gt; &lt;speech&gt;明天下午三点提醒我开会&lt;/speech&gt; &lt;content&gt;开会&lt;/content&gt;
 *   &lt;datetime&gt;
 *     &lt;date&gt;2016-05-21&lt;/date&gt; &lt;date_orig&gt;明天&lt;/date_orig&gt;
 *     &lt;time&gt;15:00:00&lt;/time&gt; &lt;time_orig&gt;下午三点&lt;/time_orig&gt;
 *   &lt;/datetime&gt;
 * &lt;/result&gt;
 * </pre>
 *
 * tip and name are taken too when the result has them. Parts the result leaves out keep the
 * defaults of SpeechRecognition, so a missing date or time stays the current one. A result that
 * is empty, cannot be read or names no focus was not understood and gets focus "other".
 */
public class SpeechXMLParser {

    private static final String TAG = SpeechXMLParser.class.getSimpleName();

    public SpeechRecognition parser(String xml) {
        SpeechRecognition recognition = new SpeechRecognition();
        if (TextUtils.isEmpty(xml)) {
            recognition.setFocus("other");
            return recognition;
        }
        DateTime dateTime = recognition.getDateTime();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("focus".equals(name)) {
                        recognition.setFocus(parser.nextText().trim());
                    } else if ("tip".equals(name)) {
                        recognition.setTip(parser.nextText().trim());
                    } else if ("speech".equals(name)) {
                        recognition.setSpeech(parser.nextText().trim());
                    } else if ("content".equals(name)) {
                        recognition.setContent(parser.nextText().trim());
                    } else if ("name".equals(name)) {
                        recognition.setName(parser.nextText().trim());
                    } else if ("date".equals(name)) {
                        dateTime.setDate(parser.nextText().trim());
                    } else if ("date_orig".equals(name)) {
                        dateTime.setDateOrig(parser.nextText().trim());
                    } else if ("time".equals(name)) {
                        dateTime.setTime(parser.nextText().trim());
                    } else if ("time_orig".equals(name)) {
                        dateTime.setTimeOrig(parser.nextText().trim());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "result cannot be read: " + xml, e);
            recognition.setFocus("");
        } catch (IOException e) {
            Log.e(TAG, "result cannot be read: " + xml, e);
            recognition.setFocus("");
        }
        if (TextUtils.isEmpty(recognition.getFocus())) {
            recognition.setFocus("other");
        }
        return recognition;
    }
}
