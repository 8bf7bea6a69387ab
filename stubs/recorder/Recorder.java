/*
 * A plain stand-in for the room's sound recorder, a host program that this project does not
 * build: it lets the app's controller library (src/main/c/lirctrl.c, whose top comment gives the
 * wire format) run against something. It keeps a recorder's state and changes it only on what the
 * app sends: the open file, recording, pause and mute, the enable bits, the lamp and the file's
 * bookmarks. It serves the case structure and the user list of recorder.xml beside this file.
 *
 *   java stubs/recorder/Recorder.java PORT [--no-users]
 *
 * listens on 127.0.0.1:PORT (0 picks a free port) and prints "listening on PORT". --no-users gives
 * a recorder that does not support users.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Recorder
{
    // Sett.REC_ENF_* and REC_STATEF_*, MainActivity.LED_STATE_*, BMModel.BM_TYPE_*
    static final int REC_ENF_REC = 1, REC_ENF_PAUSE = 2, REC_ENF_STOP = 4, REC_ENF_MUTE = 8;
    static final int REC_STATEF_REC = 1, REC_STATEF_PAUSE = 2, REC_STATEF_MUTE = 4;
    static final int LED_STATE_ON = 1, LED_STATE_OFF = 2, LED_STATE_BLINK = 3;
    static final int BM_TYPE_CASE = 0, BM_TYPE_OTHER = 1;
    static final int CASE_MAX_FIELDS = 10;

    static class Bookmark
    {
        int iId, iType;
        String sTime, sOffs, sNote = "";
        String[] aNames = new String[0];
        String[] aValues = new String[CASE_MAX_FIELDS];
    }

    static class DcrFile
    {
        String sPath;
        final List<Bookmark> bookmarks = new ArrayList<>();
    }

    final Map<String, DcrFile> m_files = new LinkedHashMap<>();
    final List<PrintWriter> m_clients = new ArrayList<>();
    DcrFile m_open, m_recent;
    boolean m_bRecording, m_bPaused, m_bMuted;
    long m_lRecMs, m_lRecStart;
    int m_iNextId = 1;
    String m_sCaseStru;
    final List<String> m_users = new ArrayList<>();  // USERS message fields after the count
    int m_nUsers;
    boolean m_bSuppUsers;

    public static void main(String[] args) throws Exception
    {
        Recorder rec = new Recorder();
        rec.m_bSuppUsers = !(args.length > 1 && args[1].equals("--no-users"));
        rec.Load(new File(new File("stubs", "recorder"), "recorder.xml"));

        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on " + server.getLocalPort());
        System.out.flush();
        while (true)
        {
            Socket s = server.accept();
            new Thread(() -> rec.Serve(s)).start();
        }
    }

    void Load(File f) throws Exception
    {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        tr.transform(new DOMSource(root.getElementsByTagName("Root").item(0)), new StreamResult(sw));
        m_sCaseStru = sw.toString();

        NodeList users = root.getElementsByTagName("User");
        for (int i = 0; i < users.getLength(); i++)
        {
            Element u = (Element) users.item(i);
            NodeList deps = u.getElementsByTagName("Dep");
            m_users.add(u.getAttribute("name"));
            m_users.add(u.getAttribute("full"));
            m_users.add(u.getAttribute("def"));
            m_users.add(String.valueOf(deps.getLength()));
            for (int d = 0; d < deps.getLength(); d++)
                m_users.add(deps.item(d).getTextContent());
        }
        m_nUsers = users.getLength();
    }

    void Serve(Socket s)
    {
        PrintWriter out = null;
        try (s)
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            String sLine;
            while ((sLine = in.readLine()) != null)
            {
                List<String> f = Split(sLine);
                synchronized (this)
                {
                    String sErr = Command(f, out);
                    if (sErr != null)
                        Send(out, List.of("ERR", sErr));
                    for (PrintWriter client : m_clients)
                        Send(client, State());
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("client: " + e);
        }
        synchronized (this)
        {
            m_clients.remove(out);
        }
    }

    /** Carries out one command; returns null or the error text for the app. */
    String Command(List<String> f, PrintWriter out)
    {
        switch (f.get(0))
        {
        case "HELLO":
            m_clients.add(out);
            Send(out, List.of("HELLO", m_bSuppUsers ? "1" : "0"));
            return null;
        case "REC":
            if (f.get(1).equals("1"))
            {
                if (m_open == null)
                    return "No file is open.";
                if (!m_bRecording || m_bPaused)
                {
                    m_lRecStart = System.currentTimeMillis();
                    m_bRecording = true;
                    m_bPaused = false;
                }
                return null;
            }
            if (!m_bRecording)
                return "The recorder is not recording.";
            if (f.get(2).equals("1"))
            {
                if (!m_bPaused)
                    m_lRecMs += System.currentTimeMillis() - m_lRecStart;
                m_bPaused = true;
            }
            else
                StopRecording();
            return null;
        case "MUTE":
            if (!m_bRecording)
                return "The recorder is not recording.";
            m_bMuted = f.get(1).equals("1");
            return null;
        case "NEW":
            NewFile();
            return null;
        case "CLOSE":
            if (m_open == null)
                return "No file is open.";
            StopRecording();
            m_open = null;
            return null;
        case "OPEN":
        {
            DcrFile file = f.get(1).isEmpty() ? m_recent : m_files.get(f.get(1));
            if (file == null)
                return "Unknown file: " + f.get(1);
            StopRecording();
            m_open = m_recent = file;
            return null;
        }
        case "NOTE":
        {
            int iId = Integer.parseInt(f.get(1));
            Bookmark bm = (iId == -1) ? Add(BM_TYPE_OTHER) : Find(iId);
            if (bm == null)
                return (m_open == null) ? "No file is open." : "No bookmark with id " + iId + ".";
            bm.sNote = f.get(2);
            return null;
        }
        case "DEL":
        {
            Bookmark bm = Find(Integer.parseInt(f.get(1)));
            if (bm == null)
                return "No bookmark with id " + f.get(1) + ".";
            m_open.bookmarks.remove(bm);
            return null;
        }
        case "STRU":
            Send(out, List.of("STRU", m_sCaseStru));
            return null;
        case "USERS":
        {
            if (!m_bSuppUsers)
                return "This recorder does not support users.";
            List<String> msg = new ArrayList<>(List.of("USERS", String.valueOf(m_nUsers)));
            msg.addAll(m_users);
            Send(out, msg);
            return null;
        }
        case "CASE":
        {
            int iRow = Integer.parseInt(f.get(1));
            int n = Integer.parseInt(f.get(2));
            if (iRow < -3)
                return "Invalid case row " + iRow + ".";
            if (iRow <= -2)
                NewFile();
            Bookmark bm = (iRow < 0) ? Add(BM_TYPE_CASE) : Find(iRow);
            if (bm == null || bm.iType != BM_TYPE_CASE)
                return (m_open == null) ? "No file is open." : "No case with id " + iRow + ".";
            bm.aNames = f.subList(3, 3 + n).toArray(new String[0]);
            for (int i = 0; i < CASE_MAX_FIELDS; i++)
                bm.aValues[i] = (i < n) ? f.get(3 + n + i) : "";
            bm.sNote = f.get(3 + 2 * n);
            if (iRow == -3)
                return Command(List.of("REC", "1", "0"), out);
            return null;
        }
        default:
            return "Unknown command " + f.get(0) + ".";
        }
    }

    void StopRecording()
    {
        m_bRecording = m_bPaused = m_bMuted = false;
        m_lRecMs = 0;
    }

    void NewFile()
    {
        StopRecording();
        DcrFile file = new DcrFile();
        file.sPath = String.format("C:\\Recordings\\Rec%04d.dcr", m_files.size() + 1);
        m_files.put(file.sPath, file);
        m_open = m_recent = file;
    }

    Bookmark Add(int iType)
    {
        if (m_open == null)
            return null;
        long lMs = m_lRecMs + (m_bRecording && !m_bPaused ? System.currentTimeMillis() - m_lRecStart : 0);
        Bookmark bm = new Bookmark();
        bm.iId = m_iNextId++;
        bm.iType = iType;
        bm.sTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        bm.sOffs = String.format("%02d:%02d:%02d", lMs / 3600000, lMs / 60000 % 60, lMs / 1000 % 60);
        m_open.bookmarks.add(bm);
        return bm;
    }

    Bookmark Find(int iId)
    {
        if (m_open != null)
            for (Bookmark bm : m_open.bookmarks)
                if (bm.iId == iId)
                    return bm;
        return null;
    }

    List<String> State()
    {
        boolean bRec = m_bRecording && !m_bPaused;
        int iRecState = (bRec ? REC_STATEF_REC : 0) | (m_bPaused ? REC_STATEF_PAUSE : 0) | (m_bMuted ? REC_STATEF_MUTE : 0);
        int iRecEn = (m_open != null ? REC_ENF_REC : 0) | (m_bRecording ? REC_ENF_STOP : 0) | (bRec ? REC_ENF_PAUSE | REC_ENF_MUTE : 0);
        int iLed = bRec ? LED_STATE_ON : m_bPaused ? LED_STATE_BLINK : LED_STATE_OFF;
        List<Bookmark> bms = (m_open == null) ? List.of() : m_open.bookmarks;

        List<String> msg = new ArrayList<>(List.of("STATE", "1", String.valueOf(iLed), String.valueOf(iRecState),
                String.valueOf(iRecEn), "0", m_open == null ? "" : m_open.sPath, String.valueOf(bms.size())));
        for (Bookmark bm : bms)
        {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < bm.aNames.length; i++)
                lines.add(bm.aNames[i] + ": " + bm.aValues[i]);
            if (!bm.sNote.isEmpty())
                lines.add(bm.sNote);
            msg.addAll(List.of(String.valueOf(bm.iId), String.valueOf(bm.iType), "0", bm.sTime, bm.sOffs));
            for (String sVal : bm.aValues)
                msg.add(sVal == null ? "" : sVal);
            msg.add(bm.sNote);
            msg.add(String.join("\r\n", lines));
        }
        return msg;
    }

    static void Send(PrintWriter out, List<String> fields)
    {
        StringBuilder sb = new StringBuilder();
        for (String s : fields)
        {
            if (sb.length() > 0)
                sb.append('\t');
            sb.append(s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n"));
        }
        out.print(sb.append('\n'));
        out.flush();
    }

    static List<String> Split(String sLine)
    {
        List<String> f = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sLine.length(); i++)
        {
            char ch = sLine.charAt(i);
            if (ch == '\t')
            {
                f.add(sb.toString());
                sb.setLength(0);
            }
            else if (ch == '\\' && i + 1 < sLine.length())
            {
                char e = sLine.charAt(++i);
                sb.append(e == 't' ? '\t' : e == 'r' ? '\r' : e == 'n' ? '\n' : e);
            }
            else
                sb.append(ch);
        }
        f.add(sb.toString());
        return f;
    }
}
