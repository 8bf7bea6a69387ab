/*
 * Writes the current settings from Sett to an XML file, and reads such a file back into this
 * class's static import fields. Export builds a DOM under an LcSettings root stamped with the
 * settings version: text elements for the quick room, last file, both modes and the encrypted
 * password, then one element per room and per template. Import first refuses while connected and
 * checks the root name and version. It then builds the room and template lists in locals before
 * setting any static field. Both methods report through their return value: "" on success,
 * otherwise a message from the app's string resources.
 */
package com.evmenix.LibertyControl;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Export and import of the settings as an XML file. An import fills the static fields below;
 * FileActivity and MainPrefsFragment copy them into the settings.
 */
public class XMLOpts {

    /**
     * Import compares the document element against this name and rejects any other file as a
     * different kind of settings file.
     */
    public static final String XML_ROOT = "LcSettings";

    /**
     * Assigned only by LoadPrefsFromXmlFile, and only after the room and template lists parsed
     * without error.
     */
    public static String m_sQuickRoom = "";
    public static String m_sRecent = "";
    /**
     * Null when the imported file had no rooms element, which differs from an empty RoomArray
     * (element present, no entries); the same holds for m_ImpTempls.
     */
    public static RoomArray m_ImpRooms;
    public static TemplArray m_ImpTempls;
    public static boolean m_bTemplateMode;
    public static boolean m_bLHSUsers;
    public static String m_sPsw;
    public static boolean m_bWasImport = false;

    // first direct child element with the given name, or null
    public static Element getDirectChild(Element parent, String sName)
    {
        // Only immediate children are searched, so a same-named element nested deeper is ignored;
        // the first match in document order wins.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(sName))
                return (Element) child;
        }
        return null;
    }

    // direct child elements with the given name
    private static ArrayList<Element> getDirectChildren(Element parent, String sName)
    {
        ArrayList<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(sName))
                children.add((Element) child);
        }
        return children;
    }

    // text of the element, "" for a null element
    public static String getElValueStr(Element el)
    {
        // A missing optional element reads as "", which Boolean.parseBoolean later turns into
        // false.
        return (el == null) ? "" : el.getTextContent();
    }

    private static void addTextEl(Document doc, Element parent, String sName, String sValue)
    {
        Element el = doc.createElement(sName);
        el.setTextContent(sValue);
        parent.appendChild(el);
    }

    /**
     * Returns "" on success or the error text.
     */
    public static String SavePrefsToXmlFile(String sPath)
    {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(XML_ROOT);
            // The version attribute lets LoadPrefsFromXmlFile refuse files written by a newer
            // settings format.
            root.setAttribute(Sett.SETT_KEY_SETT_VERS, String.valueOf(Sett.SETT_VERS));
            doc.appendChild(root);

            addTextEl(doc, root, Sett.SETT_KEY_QUICK_ROOM, Sett.m_sQuickRoom);
            addTextEl(doc, root, Sett.SETT_KEY_LAST_FILE, Sett.m_sLastFile);
            addTextEl(doc, root, Sett.SETT_KEY_TEMPL_MODE, String.valueOf(Sett.IsTemplateMode()));
            addTextEl(doc, root, Sett.SETT_KEY_LHS_USERS, String.valueOf(Sett.IsLHSUsers()));
            // The password is passed through SimpleStringCrypt.encryptString; LoadPrefsFromXmlFile
            // applies decryptString to the element text.
            addTextEl(doc, root, Sett.SETT_KEY_SETT_PSW, SimpleStringCrypt.encryptString(Sett.GetPassword()));

            Element rooms = doc.createElement(Sett.SETT_KEY_ROOMS);
            for (RoomDescr rd : Sett.m_Rooms.m_RoomDescrs) {
                Element el = doc.createElement(Sett.SETT_KEY_ROOMS_LIST_ENTRY);
                el.setAttribute(RoomArray.TAG_KEY_NAME, rd.m_sRoomName);
                el.setAttribute(RoomArray.TAG_KEY_IP, rd.m_sRoomIP);
                // The port goes out as a decimal string; on import, Integer.parseInt reads it
                // back, and a non-number rejects the whole file.
                el.setAttribute(RoomArray.TAG_KEY_PORT, String.valueOf(rd.m_nRoomPort));
                rooms.appendChild(el);
            }
            root.appendChild(rooms);

            Element templs = doc.createElement(Sett.SETT_KEY_TEMPLS);
            for (TemplDescr td : Sett.m_Templs.m_TemplDescrs) {
                Element el = doc.createElement(Sett.SETT_KEY_TEMPLS_LIST_ENTRY);
                el.setAttribute(TemplArray.TAG_KEY_TEMPL_NAME, td.m_sTemplName);
                el.setAttribute(TemplArray.TAG_KEY_OFF, td.m_sOff);
                el.setAttribute(TemplArray.TAG_KEY_DEP, td.m_sDep);
                templs.appendChild(el);
            }
            root.appendChild(templs);

            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(doc), new StreamResult(new File(sPath)));
        }
        catch (Exception e) {
            // Any failure while building or writing the document becomes the unexpected-exception
            // message with the exception's text filled in.
            return String.format(MainApp.getAppContext().getString(R.string.err_unexp_except), e.toString());
        }
        return "";
    }

    /**
     * Returns "" on success or the error text. Nothing is changed on failure.
     */
    public static String LoadPrefsFromXmlFile(String sPath)
    {
        // The import is refused while the recorder link is connected, before the file is even
        // opened.
        if (MainApp.m_LIRCtrl.m_bConnected)
            return MainApp.getAppContext().getString(R.string.imp_opt_need_disconn);
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(sPath));
            Element root = doc.getDocumentElement();
            if (!root.getNodeName().equals(XML_ROOT))
                return MainApp.getAppContext().getString(R.string.other_sett_file);
            String sVers = root.getAttribute(Sett.SETT_KEY_SETT_VERS);
            // An empty attribute is checked first, so parseInt never sees "". A missing version
            // counts as another kind of file. A version above Sett.SETT_VERS counts as newer (e.g.
            // 3 against 2), while an equal or lower one is accepted. A non-numeric value throws
            // NumberFormatException and ends as the invalid-file message.
            if (sVers.isEmpty() || Integer.parseInt(sVers) > Sett.SETT_VERS)
                return MainApp.getAppContext().getString(sVers.isEmpty() ? R.string.other_sett_file : R.string.newer_sett_file);

            // Stays null when the rooms element is absent, so the caller can tell "no rooms in
            // file" from "empty list".
            RoomArray rooms = null;
            Element eRooms = getDirectChild(root, Sett.SETT_KEY_ROOMS);
            if (eRooms != null) {
                rooms = new RoomArray();
                // DOM getAttribute gives "" for a missing attribute, so an entry without a port
                // fails parseInt and rejects the whole file.
                for (Element el : getDirectChildren(eRooms, Sett.SETT_KEY_ROOMS_LIST_ENTRY))
                    rooms.m_RoomDescrs.add(new RoomDescr(el.getAttribute(RoomArray.TAG_KEY_NAME),
                            el.getAttribute(RoomArray.TAG_KEY_IP), Integer.parseInt(el.getAttribute(RoomArray.TAG_KEY_PORT))));
            }

            TemplArray templs = null;
            Element eTempls = getDirectChild(root, Sett.SETT_KEY_TEMPLS);
            if (eTempls != null) {
                templs = new TemplArray();
                for (Element el : getDirectChildren(eTempls, Sett.SETT_KEY_TEMPLS_LIST_ENTRY)) {
                    TemplDescr td = new TemplDescr();
                    // Missing template attributes become "" rather than failing the import.
                    td.m_sTemplName = el.getAttribute(TemplArray.TAG_KEY_TEMPL_NAME);
                    td.m_sOff = el.getAttribute(TemplArray.TAG_KEY_OFF);
                    td.m_sDep = el.getAttribute(TemplArray.TAG_KEY_DEP);
                    templs.m_TemplDescrs.add(td);
                }
            }

            Element ePsw = getDirectChild(root, Sett.SETT_KEY_SETT_PSW);
            // The statics are only assigned from here on, so a bad room port or malformed XML
            // above leaves the previous import values in place.
            m_sQuickRoom = getElValueStr(getDirectChild(root, Sett.SETT_KEY_QUICK_ROOM));
            m_sRecent = getElValueStr(getDirectChild(root, Sett.SETT_KEY_LAST_FILE));
            // parseBoolean yields true only for "true" in any letter case; anything else,
            // including a missing element, gives false.
            m_bTemplateMode = Boolean.parseBoolean(getElValueStr(getDirectChild(root, Sett.SETT_KEY_TEMPL_MODE)));
            m_bLHSUsers = Boolean.parseBoolean(getElValueStr(getDirectChild(root, Sett.SETT_KEY_LHS_USERS)));
            // Null when the file has no password element, which keeps "absent" distinct from an
            // empty password.
            m_sPsw = (ePsw == null) ? null : SimpleStringCrypt.decryptString(getElValueStr(ePsw));
            m_ImpRooms = rooms;
            m_ImpTempls = templs;
        }
        catch (SAXException | NumberFormatException e) {
            // Malformed XML and bad numbers map to the invalid-file message; any other exception,
            // such as a read error, falls through to the generic message below.
            return MainApp.getAppContext().getString(R.string.inv_sett_file);
        }
        catch (Exception e) {
            return String.format(MainApp.getAppContext().getString(R.string.err_unexp_except), e.toString());
        }
        return "";
    }
}
