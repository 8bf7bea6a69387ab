/*
 * Turns an XML case layout into a list of typed case fields, a notes name and default, and two
 * field names whose positions are looked up as iOffIdx and iDepIdx. ParseCaseStru resets the field
 * list and indexes, reads the LW, NN and FL sections under a Root element, and fills at most
 * CASE_MAX_FIELDS fields in document order. When FL is present but holds no FN entries,
 * FillDefCaseStru supplies five default fields. IsStruValid then reports whether any field exists,
 * so callers parse first and check validity afterwards.
 */
package com.evmenix.LibertyControl;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CaseStru {

    /**
     * Field type codes, compared against the TF attribute of each FN element after it is parsed as
     * an int.
     */
    public static final int CASEFT_TXT = 0;
    public static final int CASEFT_LIST = 1;
    public static final int CASEFT_TEMPL = 2;
    public static final int CASEFT_DATE = 3;

    /**
     * Upper bound on parsed fields; the FN loop stops after adding the tenth, and later FN
     * elements are ignored.
     */
    public static final int CASE_MAX_FIELDS = 10;

    /**
     * Inner (non-static) class, so instances can only be created from a CaseStru instance, as
     * ParseCaseStru and FillDefCaseStru do.
     */
    public class CaseField
    {
        /**
         * Filled only when iFieldT is CASEFT_LIST; stays empty for every other type.
         */
        public final ArrayList<String> fixvals = new ArrayList<String>();
        public int iFieldT = CASEFT_TXT;
        public String sFieldName = "";
        /**
         * Null until set from the TP element or by FillDefCaseStru.
         */
        public String sTempl;
        public String sDefVal;
        public boolean bRequired = false;
        public boolean bUsed = true;
    }

    /**
     * Parsed fields in document order; iOffIdx and iDepIdx are positions in this list.
     */
    public final ArrayList<CaseField> fields = new ArrayList<CaseField>();

    public String sNotesName = "";
    public String sNotesDef = "";

    /**
     * Stay -1 when no field name equals sOffField or sDepField.
     */
    public int iOffIdx = -1;
    public int iDepIdx = -1;
    public String sOffField = "";
    public String sDepField = "";

    /**
     * True once at least one field exists; after a parse with no FL element the list stays empty
     * and this returns false.
     */
    public final boolean IsStruValid()
    {
        return (fields.size() > 0);
    }

    /**
     * Returns false without logging when the root element is not Root, and returns false after
     * logging when any exception is thrown. Otherwise it returns true. sNotesName and sNotesDef
     * are not reset here, so a document without a complete NN section keeps the values from an
     * earlier call.
     */
    public final boolean ParseCaseStru(String sXml)
    {
        boolean bOk;
        fields.clear();
        iOffIdx = -1;
        iDepIdx = -1;
        sOffField = "";
        sDepField = "";

        String sErr = "";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document vDoc = builder.parse(new InputSource(new StringReader(sXml)));
            Element vRoot = vDoc.getDocumentElement();
            if (vRoot.getNodeName().compareTo("Root")==0) {

                Element eLW = XMLOpts.getDirectChild(vRoot, "LW");
                if(eLW != null) {

                    Element eOF = XMLOpts.getDirectChild(eLW, "OF");
                    Element eDP = XMLOpts.getDirectChild(eLW, "DP");

                    // OF and DP are taken only as a pair; if either is missing, both names stay
                    // empty.
                    if(eOF != null && eDP != null) {
                        sOffField = XMLOpts.getElValueStr(eOF);
                        sDepField = XMLOpts.getElValueStr(eDP);
                    }
                }

                Element eNN = XMLOpts.getDirectChild(vRoot, "NN");
                if(eNN != null) {

                    Element eNT = XMLOpts.getDirectChild(eNN, "NT");
                    Element eND = XMLOpts.getDirectChild(eNN, "ND");
                    // NT and ND are likewise read only together.
                    if(eNT != null && eND != null) {
                        sNotesName = XMLOpts.getElValueStr(eNT);
                        sNotesDef = XMLOpts.getElValueStr(eND);
                    }
                }

                Element eFL = XMLOpts.getDirectChild(vRoot, "FL");
                if(eFL != null) {

                    for (Node fieldNode = eFL.getFirstChild(); fieldNode != null; fieldNode = fieldNode.getNextSibling()) {
                        if (fieldNode instanceof Element) {
                            Element field = (Element) fieldNode;
                            if (field.getNodeName().equals("FN")) {
                                NamedNodeMap attrMap = field.getAttributes();

                                CaseField fieldObj = new CaseField();

                                // Each FN must carry RF, TF and UF attributes. getNamedItem gives
                                // null for a missing one, and the resulting exception ends parsing
                                // through the outer catch, returning false while keeping the
                                // fields already added.
                                String sRF = attrMap.getNamedItem("RF").getNodeValue();
                                String sType = attrMap.getNamedItem("TF").getNodeValue();
                                String sUF = attrMap.getNamedItem("UF").getNodeValue();
                                Element eTL = XMLOpts.getDirectChild(field, "TL");
                                Element eTP = XMLOpts.getDirectChild(field, "TP");
                                Element eDF = XMLOpts.getDirectChild(field, "DF");

                                // Only the text "1" sets these flags; "0", "true" or an empty
                                // value all give false.
                                fieldObj.bRequired = sRF.equalsIgnoreCase("1");
                                fieldObj.bUsed = sUF.equalsIgnoreCase("1");
                                fieldObj.sFieldName = XMLOpts.getElValueStr(eTL);
                                fieldObj.sTempl = XMLOpts.getElValueStr(eTP);
                                fieldObj.sDefVal = XMLOpts.getElValueStr(eDF);
                                try {
                                    // A non-numeric TF leaves the default CASEFT_TXT, so TF="x"
                                    // becomes a text field while TF="1" becomes a list field.
                                    fieldObj.iFieldT = Integer.parseInt(sType);
                                } catch(NumberFormatException ignored){}

                                // Fixed choices are read only for list fields. They come from each
                                // XN/XV pair under XL, in document order; without XL there are none.
                                if (fieldObj.iFieldT == CASEFT_LIST)
                                {
                                    Element eXL = XMLOpts.getDirectChild(field, "XL");
                                    for (Node valueNode = (eXL == null) ? null : eXL.getFirstChild(); valueNode != null; valueNode = valueNode.getNextSibling()) {
                                        if (valueNode instanceof Element) {
                                            Element value = (Element) valueNode;
                                            if (value.getNodeName().equals("XN")) {
                                                Element eXV = XMLOpts.getDirectChild(value, "XV");
                                                fieldObj.fixvals.add(XMLOpts.getElValueStr(eXV));
                                            }
                                        }
                                    }
                                }

                                fields.add(fieldObj);

                                if (fields.size() >= CASE_MAX_FIELDS)
                                    break;
                            }
                        }
                    }

                    // Defaults are added only when FL exists but yields no FN fields; a document
                    // without FL leaves the list empty.
                    if (fields.size () == 0)
                    {
                        FillDefCaseStru ();
                    }

                    // First match wins. With the defaults and OF text "Officer", iOffIdx becomes
                    // 1. An empty sOffField matches only a field whose name is also empty.
                    int iIdx = 0;
                    for(CaseField field : fields)
                    {
                        if(iOffIdx == -1 && field.sFieldName.compareTo((sOffField)) == 0)
                            iOffIdx = iIdx;
                        if(iDepIdx == -1 && field.sFieldName.compareTo((sDepField)) == 0)
                            iDepIdx = iIdx;
                        ++iIdx;
                    }
                }
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            // The message text comes from the app's string resources, with the exception text
            // inserted as its argument.
            sErr = String.format(MainApp.getAppContext().getString(R.string.err_unexp_except), e.toString());
        }
        if (!sErr.isEmpty())
        {
            LIRCtrlJ.Prot(sErr);
            bOk = false;
        }
        else
            bOk = true;
        return bOk;
    }

    /**
     * Appends without clearing, so calling it on a non-empty list adds five more fields. It adds
     * four text fields and a date field, all optional and used, with empty template and default.
     */
    public final void FillDefCaseStru()
    {
        CaseField field;
        field = new CaseField();
        field.iFieldT = CASEFT_TXT;
        field.bRequired = false;
        field.bUsed = true;
        field.sFieldName = "Case No.";
        field.sTempl = "";
        field.sDefVal = "";
        fields.add(field);
        field = new CaseField();
        field.iFieldT = CASEFT_TXT;
        field.bRequired = false;
        field.bUsed = true;
        field.sFieldName = "Officer";
        field.sTempl = "";
        field.sDefVal = "";
        fields.add(field);
        field = new CaseField();
        field.iFieldT = CASEFT_TXT;
        field.bRequired = false;
        field.bUsed = true;
        field.sFieldName = "Subject Name";
        field.sTempl = "";
        field.sDefVal = "";
        fields.add(field);
        field = new CaseField();
        field.iFieldT = CASEFT_TXT;
        field.bRequired = false;
        field.bUsed = true;
        field.sFieldName = "Occurrence No.";
        field.sTempl = "";
        field.sDefVal = "";
        fields.add(field);
        field = new CaseField();
        field.iFieldT = CASEFT_DATE;
        field.bRequired = false;
        field.bUsed = true;
        field.sFieldName = "Incident Date";
        field.sTempl = "";
        field.sDefVal = "";
        fields.add(field);
    }
}
