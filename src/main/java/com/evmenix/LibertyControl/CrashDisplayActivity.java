/*
 * Shows a crash report for a Throwable passed in the launching intent under the key "e", filling
 * six placeholders of a message resource from the exception's class, file, throwing class, method,
 * line and message.
 */
package com.evmenix.LibertyControl;

import android.app.Activity;
import android.app.ApplicationErrorReport;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CrashDisplayActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.crash_dialog);
    
    Intent intent = getIntent();
    // The intent must carry a serializable Throwable under "e", because CrashInfo is built
    // directly from it.
    Throwable e = (Throwable)intent.getSerializableExtra("e");
    ApplicationErrorReport.CrashInfo crash = new ApplicationErrorReport.CrashInfo(e);

    TextView text = (TextView)findViewById(R.id.text);
    String sMsg = getString(R.string.msgExcept);
    String lineNumber = String.format("%1$d", crash.throwLineNumber);

    // Placeholders are swapped as literal text through TextUtils.replace, not String.format; a
    // null exception message becomes an empty string.
    text.setText(TextUtils.replace(sMsg, new String[] {"%1$s", "%2$s", "%3$s", "%4$s", "%5$s", "%6$s"},
            new CharSequence[] {crash.exceptionClassName, crash.throwFileName, crash.throwClassName, crash.throwMethodName,
                    lineNumber, crash.exceptionMessage == null ? "" : crash.exceptionMessage}));
  }

  @Override
  public void onBackPressed() {
    
    super.onBackPressed();
  }

  public void onCloseClick(View view) {
    finish();
  }
}
