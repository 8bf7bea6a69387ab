/*
 * Calls the rules beneath the screen directly, with no activity: LIRCtrlJ's room name checks and
 * comparisons, its pattern matching for template fields, its log writer, CaseStru's parsing of the
 * case structure XML, and XMLOpts' checks on imported settings files. Each test asserts exact
 * results, including the error texts that the app shows the user.
 */
package com.evmenix.LibertyControl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The rules that the jobs rest on: room checks, field patterns, case structures, settings files. */
public class RulesTest extends AppTestBase
{
    @Test
    public void RoomNamesAreChecked()
    {
        // An empty result means the name is valid; an empty name passes, as do non-ASCII letters
        // and exactly 64 characters, while 65 is too long.
        assertEquals("", LIRCtrlJ.IsValidRoom(""));
        assertEquals("", LIRCtrlJ.IsValidRoom("Room 1 – Саша"));
        assertEquals("", LIRCtrlJ.IsValidRoom("x".repeat(64)));
        assertEquals("The room name is longer than 64 characters.", LIRCtrlJ.IsValidRoom("x".repeat(65)));
        assertEquals("The room name must not hold control characters.", LIRCtrlJ.IsValidRoom("a\tb"));
        // Each of these characters is refused with its own message naming it.
        for (char ch : "\\/:*?\"<>|".toCharArray())
            assertEquals("The room name must not hold the character " + ch + ".", LIRCtrlJ.IsValidRoom("a" + ch));

        // Outer spaces are trimmed and case is ignored, including in Cyrillic, but inner spacing
        // still counts.
        assertTrue(LIRCtrlJ.IsEqualRooms("  Room A ", "room a"));
        assertTrue(LIRCtrlJ.IsEqualRooms("Саша", "САША"));
        assertFalse(LIRCtrlJ.IsEqualRooms("Room A", "Room A2"));
        assertFalse(LIRCtrlJ.IsEqualRooms("Room A", "Room  A"));
    }

    @Test
    public void TemplateFieldsMatchTheirPatternWhole()
    {
        // The pattern must match the whole value after upper-casing: extra characters on either
        // side fail, and an alternation matches either branch.
        assertTrue(LIRCtrlJ.IsStringMatchStandard("ab1234", "[A-Z]{2}[0-9]{4}"));
        assertFalse(LIRCtrlJ.IsStringMatchStandard("ab12345", "[A-Z]{2}[0-9]{4}"));
        assertFalse(LIRCtrlJ.IsStringMatchStandard("xab1234", "[A-Z]{2}[0-9]{4}"));
        assertTrue(LIRCtrlJ.IsStringMatchStandard("B", "A|B"));
        // An empty value passes any pattern, and a pattern that does not compile gives false
        // rather than throwing.
        assertTrue(LIRCtrlJ.IsStringMatchStandard("", "[A-Z]{2}[0-9]{4}"));
        assertFalse(LIRCtrlJ.IsStringMatchStandard("A", "[A-"));
        assertEquals("AB1234", LIRCtrlJ.StringToStandard("ab1234", "[A-Z]{2}[0-9]{4}"));
    }

    @Test
    public void LogLinesAreAppended() throws Exception
    {
        assertTrue(LIRCtrlJ.ProtTitle("== title =="));
        assertTrue(LIRCtrlJ.Prot("line"));
        String sLog = new String(Files.readAllBytes(LogFile().toPath()), UTF_8);
        // ProtTitle writes its line as it is, while Prot adds a timestamp with milliseconds in
        // front; each line ends in \n.
        assertTrue(sLog.matches("(?s).*\\n== title ==\\n\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} line\\n$"));
        // Once the log points at a folder that does not exist, Prot returns false, so the log is
        // pointed back at the app's folder for the tests that follow.
        assertFalse(LIRCtrlJ.InitFileProt("/nonexistent/dir"));
        assertFalse(LIRCtrlJ.Prot("lost"));
        assertTrue(LIRCtrlJ.InitFileProt(Utils.GetLogDir()));
    }

    /**
     * RF, TF and UF give the required flag, field type and used flag; RF="true" is read as false,
     * as the check of the third field shows, and LW names the fields that serve as officer and
     * department.
     */
    private static final String STRU = "<Root><LW><OF>Officer</OF><DP>Department</DP></LW><NN><NT>Notes</NT><ND>none</ND></NN><FL>"
            + "<FN RF=\"1\" TF=\"0\" UF=\"1\"><TL>Case No.</TL><DF>C-</DF></FN>"
            + "<FN RF=\"0\" TF=\"1\" UF=\"1\"><TL>Department</TL><XL><XN><XV>Patrol</XV></XN><XN><XV>Traffic</XV></XN></XL></FN>"
            + "<FN RF=\"true\" TF=\"2\" UF=\"0\"><TL>Officer</TL><TP>[A-Z]+</TP></FN>"
            + "</FL></Root>";

    @Test
    public void CaseStructuresAreParsed()
    {
        CaseStru cs = new CaseStru();
        assertTrue(cs.ParseCaseStru(STRU));
        assertEquals(3, cs.fields.size());
        // The indexes follow the LW names: the field titled Officer is 2 and Department is 1.
        assertEquals(2, cs.iOffIdx);
        assertEquals(1, cs.iDepIdx);
        assertEquals("Notes none", cs.sNotesName + " " + cs.sNotesDef);
        CaseStru.CaseField f = cs.fields.get(0);
        assertEquals("Case No. C- true true 0", f.sFieldName + " " + f.sDefVal + " " + f.bRequired + " " + f.bUsed + " " + f.iFieldT);
        assertEquals("[Patrol, Traffic]", cs.fields.get(1).fixvals.toString());
        f = cs.fields.get(2);
        assertEquals("[A-Z]+ false false 2", f.sTempl + " " + f.bRequired + " " + f.bUsed + " " + f.iFieldT);

        // an FL without FN gives the default fields
        assertTrue(cs.ParseCaseStru("<Root><FL/></Root>"));
        // An empty FL gives five default fields, the last one a date, and no officer index, shown
        // as -1.
        assertEquals(5, cs.fields.size());
        assertEquals(CaseStru.CASEFT_DATE, cs.fields.get(4).iFieldT);
        assertEquals(-1, cs.iOffIdx);

        // at most ten fields
        StringBuilder sb = new StringBuilder("<Root><FL>");
        for (int i = 0; i < 12; i++)
            sb.append("<FN RF=\"0\" TF=\"0\" UF=\"1\"><TL>F").append(i).append("</TL></FN>");
        assertTrue(cs.ParseCaseStru(sb.append("</FL></Root>").toString()));
        // Twelve FN entries are cut down to CASE_MAX_FIELDS, and the rest are dropped.
        assertEquals(CaseStru.CASE_MAX_FIELDS, cs.fields.size());

        // a list field without fixed choices keeps the fields after it
        assertTrue(cs.ParseCaseStru("<Root><FL><FN RF=\"0\" TF=\"1\" UF=\"1\"><TL>Unit</TL></FN>"
                + "<FN RF=\"0\" TF=\"0\" UF=\"1\"><TL>Note</TL></FN></FL></Root>"));
        assertEquals("[]", cs.fields.get(0).fixvals.toString());
        assertEquals("Note", cs.fields.get(1).sFieldName);

        // A wrong root, an FN without RF, or text that is not XML all fail; a bare Root parses but
        // leaves a structure that IsStruValid rejects.
        assertFalse(cs.ParseCaseStru("<Other/>"));
        assertFalse(cs.ParseCaseStru("<Root><FL><FN TF=\"0\" UF=\"1\"/></FL></Root>"));
        assertFalse(cs.ParseCaseStru("not xml"));
        assertTrue(cs.ParseCaseStru("<Root/>"));
        assertFalse(cs.IsStruValid());
    }

    private static String Import(String sXml) throws Exception
    {
        // Writes the XML to a temporary file and returns the loader's message, which is empty on
        // success.
        File f = File.createTempFile("sett", ".xml");
        Files.write(f.toPath(), sXml.getBytes(UTF_8));
        return XMLOpts.LoadPrefsFromXmlFile(f.getPath());
    }

    @Test
    public void SettingsFilesAreChecked() throws Exception
    {
        // Clearing m_ImpRooms first lets the later null checks show that no failed import set it.
        XMLOpts.m_ImpRooms = null;
        assertEquals("The file is not a valid settings file.", Import("<LcSettings SettVers=\"2\">"));
        assertEquals("The file holds no settings of this app.", Import("<Other SettVers=\"2\"/>"));
        assertEquals("The file holds no settings of this app.", Import("<LcSettings/>"));
        assertEquals("The file was written by a newer version of this app.", Import("<LcSettings SettVers=\"3\"/>"));
        // A port that is not a number makes the whole file invalid, and none of its rooms are
        // kept.
        assertEquals("The file is not a valid settings file.",
                Import("<LcSettings SettVers=\"2\"><rooms><Rooms name=\"A\" ip=\"1.2.3.4\" port=\"x\"/></rooms></LcSettings>"));
        assertNull(XMLOpts.m_ImpRooms);

        // an older file without a password keeps the current one
        assertEquals("", Import("<LcSettings SettVers=\"1\"><LastRoom>A</LastRoom></LcSettings>"));
        assertNull(XMLOpts.m_sPsw);
        assertNull(XMLOpts.m_ImpRooms);
        assertEquals("A", XMLOpts.m_sQuickRoom);
    }
}
