/*
 * Feeds XML text to a caller's SAX handler and returns that same handler.
 */
package com.lanvilio.umspay.other;

import android.util.Xml;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

	public static final DefaultHandler parseXml(String xmlText, DefaultHandler xmlHandler) {
        if (xmlText != null){
        	if (xmlHandler != null){
        		try{
        			Xml.parse(xmlText, xmlHandler);
        		}catch (SAXException e){
        			// A SAX error is only printed, so the handler may hold partial results.
        			e.printStackTrace();
        		}
        	}
        }
        return xmlHandler;
    }

    public static String requestCode;
}
