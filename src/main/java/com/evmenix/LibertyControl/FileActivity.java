/*
 * A file browser that exports the app's settings to an XML file or imports them from one,
 * depending on the isSave intent extra. After runtime storage permission is confirmed, it lists
 * the last used directory, with folders first, then .xml files, and a parent entry except at
 * mRoot. Each directory visit is saved to Sett. Overwrite and import confirmations are MsgBox
 * questions told apart by their tags; msgFinished performs the confirmed action using the path
 * stored in mExpFile or mImpFile. A successful import copies XMLOpts results into Sett and closes
 * the activity. A successful export relists the directory.
 */
package com.evmenix.LibertyControl;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileActivity extends ListActivity implements IMsgFinishedCallback, View.OnClickListener
{
    /**
     * Directory currently listed; empty until the first getDirectory, so that call has no previous
     * entry to select.
     */
    private String mCurrDir;
    File fExtStorage = Environment.getExternalStorageDirectory();
    /**
     * Replaced by "/" in onCreate; it is reset to external storage only when an unreadable
     * directory is clicked.
     */
    private String mRoot = fExtStorage == null ? "/sdcard" : fExtStorage.getAbsolutePath();
    /**
     * Same order as the adapter's rows, so a clicked position indexes straight into it; entry 0 is
     * the parent directory whenever one is shown.
     */
    private File[] mFiles;
    private boolean mbIsSave;
    private EditText edtFileName;
    private boolean mbHasPerm = false;
    /**
     * Kept between the import question and its answer in msgFinished; mExpFile does the same for
     * the overwrite question.
     */
    private String mImpFile = "";

    public static final String IMP_OPT_MSG = "impopt";
    public static final String EXP_OPT_OVER_MSG = "expover";
    public static final String FILE_EXPLORER_IS_SAVE = "isSave";
    private String mExpFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_explorer);
        if(getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        edtFileName = (EditText)findViewById(R.id.file_name);
        final Button go = (Button)findViewById(R.id.do_exp);
        go.setOnClickListener(this);
        edtFileName.setText(Sett.m_sExpImpFile);
        // The launching intent must carry extras, or getExtras returns null and this line throws.
        mbIsSave = getIntent().getExtras().getBoolean(FILE_EXPLORER_IS_SAVE);
        if(!mbIsSave) {
            findViewById(R.id.save_group).setVisibility(View.GONE);
            findViewById(R.id.dir_title).setVisibility(View.GONE);
        }


        mCurrDir = "";
        mRoot = "/";
        // Runtime permissions exist from API 23 (M). When a request is needed, the listing waits for
        // onRequestPermissionsResult.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (checkPermissions()) {
                mbHasPerm = true;
                initFiles();
            }
        }
        else {
            mbHasPerm = true;
            initFiles();
        }
    }

    /**
     * Without permission, the export button is disabled and nothing is listed.
     */
    private void initFiles() {

        if(!mbHasPerm)
        {
            final Button go = (Button) findViewById(R.id.do_exp);
            if (go != null) go.setEnabled(false);
            return;
        }
        getDirectory(Utils.GetDirForBrowse(Sett.m_sExpImpDir));
    }

    public static final int SETT_PERMISSIONS_REQUEST_CODE = 101;
    public static final String[] settPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requests only the permissions not yet granted and returns false; the listing then waits for
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions()
    {
        List<String> permissionNeeded = new ArrayList<String>();
        for(String sit: settPermissions)
            if(checkSelfPermission(sit) != PackageManager.PERMISSION_GRANTED) {
                permissionNeeded.add(sit);
            }
        if(!permissionNeeded.isEmpty()) {
            String[] pna = new String[permissionNeeded.size()];
            pna = permissionNeeded.toArray(pna);
            requestPermissions(pna, SETT_PERMISSIONS_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes are ignored.
        if(requestCode!= SETT_PERMISSIONS_REQUEST_CODE) return;
        HashMap<String, Integer> pmtResults = new HashMap<>();
        int iDeniedPmtCount = 0;
        for (int i = 0; i < grantResults.length; ++i) {
            if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                pmtResults.put(permissions[i], grantResults[i]);
                ++iDeniedPmtCount;
            }
        }
        // All granted: list files now, as onCreate would have done.
        if(iDeniedPmtCount == 0) {
            mbHasPerm = true;
            initFiles();
            return;
        } else {
            // A dialog is shown for each denied permission. shouldShowRequestPermissionRationale
            // is false once the user has asked not to be asked again, so that branch can only send
            // the user to the app's system settings page.
            for (Map.Entry<String, Integer> entry : pmtResults.entrySet()) {
                String perName = entry.getKey();
                if (shouldShowRequestPermissionRationale(perName)) {
                    showPermDlg("", getString(R.string.perm_expimp_need_quest), getString(R.string.perm_expimp_grant),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    checkPermissions();
                                }
                            }, getString(R.string.perm_expimp_exit), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, false);
                }
                else {
                    showPermDlg("", getString(R.string.perm_expimp_needgo_sett), getString(R.string.perm_expimp_go_sett),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }, getString(R.string.perm_expimp_exit), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, false);
                }
            }
        }
    }

    /**
     * With iscancelable false, the user must pick one of the two buttons to leave the dialog.
     */
    private void showPermDlg(String title, String msg, String posText, DialogInterface.OnClickListener onClickListener, String negText, DialogInterface.OnClickListener cancelListener, boolean iscancelable)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setCancelable(iscancelable);
      builder.setMessage(msg);
      builder.setPositiveButton(posText, onClickListener);
      builder.setNegativeButton(negText, cancelListener);
      builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(View v)
    {
        int id = v.getId();
        // The name is saved even if the export is later declined. ".xml" is appended unless the
        // name already ends in it in any case: "backup" becomes dir + "/backup.xml", while "a.XML"
        // is kept as is.
        if(id == R.id.do_exp) {
            View group = findViewById(R.id.save_group);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(group.getWindowToken(), 0 );
            Sett.m_sExpImpFile = edtFileName.getText().toString();
            Sett.WriteSett();
            String sPath = Sett.m_sExpImpDir + "/" + Sett.m_sExpImpFile;
            if(Utils.GetFileExt(sPath).compareToIgnoreCase("xml") != 0)
                sPath = sPath + ".xml";
            mExpFile = sPath;
            // An existing file needs confirmation; the answer arrives in msgFinished under
            // EXP_OPT_OVER_MSG.
            if(Utils.IsFileExist(sPath))
            {
                MsgBox.showMsgBoxQuest(this, EXP_OPT_OVER_MSG, getString(R.string.exp_opt_quest_tit),
                    getString(R.string.exp_opt_over_quest_text, sPath));
            }
            else
            {
                DoExport(sPath);
            }
        }
    }

    /**
     * Keeps directories and .xml files, then puts directories first, each group in File.compareTo
     * path order. A null listing passes through as null.
     */
    private File[] sortFiles(File[] files)
    {
        if (files == null) return null;

        List<File> filesFiltered = new ArrayList<File>();
        for (File f : files)
            if(f.isDirectory() || Utils.GetFileExt(f.getName()).compareToIgnoreCase("xml") == 0)
                filesFiltered.add(f);
        files = filesFiltered.toArray(new File[filesFiltered.size()]);

        Arrays.sort(files, new Comparator<File>()
        {
            public int compare(File f1, File f2)
            {
                if (f1.isDirectory())
                {
                    if (f2.isDirectory()) return f1.compareTo(f2);
                    return -1;
                }
                else if (f2.isDirectory()) return 1;
                return f1.compareTo(f2);
            }
        });
        return files;
    }

    /**
     * Saves the directory to Sett before listing it. A null listing makes files.length throw,
     * which the catch reports as an error message.
     */
    private void getDirectory(String dirPath)
    {
        try
        {
            final String sPrevCDir = mCurrDir;
            mCurrDir = dirPath;
            UpdateTitle();
            Sett.m_sExpImpDir = mCurrDir;
            Sett.WriteSett();

            final File f = new File(dirPath);
            File[] files = sortFiles(f.listFiles());

            File[] dirs;
            // A parent entry is added except at mRoot, so the adapter flag below is true only when
            // no parent row exists.
            if (!dirPath.equals(mRoot))
            {
                dirs = new File[files.length + 1];
                System.arraycopy(files, 0, dirs, 1, files.length);
                dirs[0] = new File(f.getParent());
            }
            else
            {
                dirs = files;
            }

            int iSelIdx = -1;
            // After moving up, the folder just left is found in the new list and selected. Going
            // from /a/b to /a, for example, highlights /a/b.
            if(sPrevCDir != null && sPrevCDir.length() > 0) {
                int iIdx = 0;
                for(File fd : dirs) {
                    if (fd.getAbsolutePath().compareTo(sPrevCDir) == 0) {
                        iSelIdx = iIdx;
                        break;
                    }
                    ++iIdx;
                }
            }

            mFiles = dirs;
            FileExplorerAdapter adapter = new FileExplorerAdapter(this, dirs, files.length == dirs.length);
            setListAdapter(adapter);

            if(iSelIdx != -1) {
                ListView vList = getListView();
                vList.setSelection(iSelIdx);
            }
        }
        catch (Exception e)
        {
            Utils.MsgBoxErr(this, String.format(getString(R.string.err_unexp_except), e.toString()));
        }
    }

    /**
     * Posted to a Handler so the title is set on a later pass of the main loop. The parent
     * activity's window is used when this activity is embedded in another.
     */
    public final void UpdateTitle()
    {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (getParent() == null) {
                    getWindow().setTitle(mCurrDir);
                } else {
                    getParent().getWindow().setTitle(mCurrDir);
                }
            }
        });
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id)
    {
        File clickedFile = mFiles[position];
        if (clickedFile.isDirectory())
        {
            // The parent entry is also a directory, so moving up goes through this same branch.
            if (clickedFile.canRead() && clickedFile.list() != null)
            {
                getDirectory(clickedFile.getAbsolutePath());
            }
            else
            {
                // A directory that cannot be read or listed falls back to external storage and
                // makes it the new mRoot. Nothing changes if that directory is unreadable too.
                Utils.MsgBoxErr(this, String.format(getString(R.string.err_failed_to_read_dir), clickedFile.getName()));
                File extStorage = Environment.getExternalStorageDirectory();
                mRoot = extStorage==null ? "/sdcard" : extStorage.getAbsolutePath();
                File anotherDir = new File(mRoot);
                if(anotherDir.canRead()) {
                    getDirectory(anotherDir.getAbsolutePath());
                }
            }
        }
        else
        {
            onFileSelected(clickedFile.getAbsolutePath());
        }
    }

    /**
     * Only .xml files are listed, so in save mode a click only copies the file's base name plus
     * ".xml" into the name field. In open mode it asks before importing.
     */
    private void onFileSelected(String file)
    {
        if(mbIsSave && Utils.GetFileExt(file).compareToIgnoreCase("xml") == 0)
        {
            edtFileName.setText(Utils.GetPureFileName(file) + ".xml");
            return;
        }
        mImpFile = file;
        MsgBox.showMsgBoxQuest(this, IMP_OPT_MSG, getString(R.string.imp_opt_quest_tit),
            getString(R.string.imp_opt_quest_text, file));
    }

    @Override
    public void msgFinished(DialogFragment dialog, int msgRes)
    {
        // The tag tells which question was answered; results other than BUTTON_POSITIVE are
        // ignored.
        final String sTag = dialog.getTag();
        LIRCtrlJ.Prot(String.format("dialogFinished (id=%1$s, res=%2$d)", sTag, msgRes));
        // Only a confirmation is acted on. Any other result does nothing.
        if(msgRes == DialogInterface.BUTTON_POSITIVE)
        {
            if(sTag != null) {
                if (sTag.equals(IMP_OPT_MSG) ) {
                    // An empty result means success; any other text is an error message, and then
                    // nothing is copied to Sett.
                    String sRes = XMLOpts.LoadPrefsFromXmlFile(mImpFile);
                    if(sRes.length() > 0) {
                        Utils.MsgBoxErr(this, sRes);
                        return;
                    }
                    else {
                        Sett.m_sQuickRoom = XMLOpts.m_sQuickRoom;
                        Sett.m_sLastFile = XMLOpts.m_sRecent;
                        // The import holders are cleared after copying so the same objects are not
                        // applied a second time.
                        if(XMLOpts.m_ImpRooms != null) {
                            Sett.m_Rooms = XMLOpts.m_ImpRooms;
                            XMLOpts.m_ImpRooms = null;
                        }
                        if(XMLOpts.m_ImpTempls != null) {
                            Sett.m_Templs = XMLOpts.m_ImpTempls;
                            XMLOpts.m_ImpTempls = null;
                        }
                        Sett.WriteSett();
                        XMLOpts.m_bWasImport = true;
                        finish();
                        Toast.makeText(this, String.format(getString(R.string.imp_succeed_txt), mImpFile), Toast.LENGTH_LONG).show();
                    }
                }

                if(sTag.equals(EXP_OPT_OVER_MSG))
                {
                    DoExport(mExpFile);
                }
            }
        }
    }

    /**
     * SavePrefsToXmlFile returns an empty string on success. Relisting mCurrDir then makes the new
     * file appear.
     */
    public final void DoExport(String sPath)
    {
        String sRes = XMLOpts.SavePrefsToXmlFile(sPath);
        if(sRes.length() > 0) {
            Utils.MsgBoxErr(this, sRes);
        }
        else {
            this.getDirectory(mCurrDir);
            Toast.makeText(this,
                    String.format(getString(R.string.exp_succeed_txt), sPath),
                    Toast.LENGTH_LONG).show();
        }
    }
}
