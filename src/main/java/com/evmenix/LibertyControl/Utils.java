package com.evmenix.LibertyControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// ************************************************************************
// *                      Вспомогательные функции                         *
// ************************************************************************
//
public class Utils
{
  /**
   * Возвращает имя приложения
   * @return String
   */
  public static String GetAppName()
  {
    Context ctx = MainApp.getAppContext();
    // Получить и вернуть название приложения
    Resources appR = ctx.getResources();
    // The resource is looked up by name; if "app_name" is missing, getText throws
    // Resources.NotFoundException.
    CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string", ctx.getPackageName()));
    return txt.toString();
  }

  /**
   * Возвращает дату инсталяции приложения
   * @param context Контекст
   * @return String
   */
  public static String GetAppInstallDate(Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // Formats the package's last update time; any failure returns an empty string.
      return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(packageInfo.lastUpdateTime);
    } catch (Exception ignored) {
    }
    return "";
  }

  /**
   * Возвращает дату сборки проекта
   * @param context Контекст
   * @return String
   */
  public static String GetAppBildDate(Context context)
  {
    String sRes = "";
    try
    {
      String sDt = "1666213514267";
      // The fixed string is parsed as epoch milliseconds; a parse failure leaves an empty result.
      sRes = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(Long.parseLong(sDt));
    } catch (Exception ignored) {
    }
    return sRes;
  }

  public static boolean IsFileExist(String sFileName)
  {
    // Проверить существование файла
    File file = new File(sFileName);
    return file.exists();
  }

  public static boolean IsDirExistAndReadable(File file)
  {
    return (file != null && file.exists() && file.isDirectory() && file.canRead());
  }

  /**
   * Возвращает нормальную папку для входа в диалог, путем проверки её
   * существования вверх по дереву папок от указанной.
   * @param sDir - папка
   * @return изменененный путь или "/".
   */
  public static String GetDirForBrowse(String sDir)
  {
    // Walks up the tree, e.g. "/a/b/c" with c missing tries "/a/b", then "/a".
    File file = new File(sDir);
    // Проверить что эта папка существует и подходит для диалога
    while(!IsDirExistAndReadable(file)) {
      // Обрезаем папку "вверх" и получаем file для проверки
      sDir = file.getParent();
      // At the root, or for a relative path with no parent, fall back to external storage and then
      // to "/".
      if (sDir == null) {
        // Если папка не существует - используем главную
        file = Environment.getExternalStorageDirectory();
        if(IsDirExistAndReadable(file))
          return file.getAbsolutePath();
        else
          return "/";
      }
      file = new File(sDir);
    }
    return file.getAbsolutePath();
  }
  
  /**
   * Вывод сообщения об ошибке по стандарному образцу
   * @param act активити-владелец
   * @param sErr сообщение об ошибке
   */
  public static void MsgBoxErr(final Activity act, String sErr)
  {
    
    LIRCtrlJ.Prot("MsgBoxErr: [" + sErr + "]");
    AlertDialog.Builder builder = new AlertDialog.Builder(act);
    builder.setMessage(sErr).setIcon(android.R.drawable.ic_dialog_alert).setTitle(Utils.GetAppName())
       .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
     
    AlertDialog alert = builder.create();
    // Ties the dialog to the activity that shows the error.
    alert.setOwnerActivity(act);
    alert.show();
  }

  /**
   * Вывод сообщения об ошибке по стандарному образцу
   * @param act активити-владелец
   * @param nErr сообщение об ошибке (по номеру ресурса)
   */
  public static void MsgBoxErr(final Activity act, int nErr)
  {
    MsgBoxErr(act, MainApp.getAppContext().getString(nErr));
  }
  
  /**
   * Возвращает папку данных приложения на внешнем носителе:
   * .../Android/data/ИМЯ_ПАКЕТА
   * @return путь
   */
  public static String GetAppFilesDir()
  {
    String sDir = "";
    
    File file;
    file = Environment.getExternalStorageDirectory();
    if(file == null)
      sDir = Environment.getExternalStorageDirectory().getPath();
    else
      sDir = file.getAbsolutePath();

    // Result looks like "<external storage>/Android/data/<package name>".
    sDir += "/Android/data/" + MainApp.getAppContext().getPackageName();
    return sDir;
  }

  /**
   * Возвращает имя без пути и расширения.
   * @param sFileName Полное имя файла
   * @return Только имя файла
   */
  public static String GetPureFileName(String sFileName)
  {
    // Отрезаем путь до последнего '/' или '\', затем расширение после последней точки
    String sName = sFileName.substring(Math.max(sFileName.lastIndexOf('/'), sFileName.lastIndexOf('\\')) + 1);
    // E.g. "/sdcard/log/app.txt" and "/sdcard/log/app" give "app", "a.b.xml" gives "a.b", and
    // empty input gives "".
    int n1 = sName.lastIndexOf('.');
    return (n1 < 0) ? sName : sName.substring(0, n1);
  }
  
  /**
   * Возвращает расширение без точки.
   * @param sFileName Полное имя файла
   * @return Только расширение
   */
  public static String GetFileExt(String sFileName)
  {
    String sRes = "";
    int n1;
    // Находим точку справа, если такая существует.
    n1 = sFileName.lastIndexOf('.');
    // Проверка что правее точки не содержится "/","\"
    if (n1 > Math.max(
            (sFileName.lastIndexOf('/')),
            (sFileName.lastIndexOf('\\'))))
    {
      sRes = sFileName.substring(n1+1);
    }
    return sRes;
  }

  /**
   * Возвращает папку для логов.
   */
  public static String GetLogDir()
  {
    return GetAppFilesDir() + "/files";
  }

  /**
   * Возвращает ориентацию.
   * @return 1 (вертикальная) и 2 (горизонтальная)
   */
  public static int GetOrientation()
  {
    int nOrient = 1;
    Context ctx = MainApp.getAppContext();
    nOrient = ctx.getResources().getConfiguration().orientation;

    // Если ориентация не определена - вычисляем по повороту экрана
    if(nOrient == Configuration.ORIENTATION_UNDEFINED)
    {
      Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int nRot = display.getRotation();
      nOrient = (nRot == Surface.ROTATION_90 || nRot == Surface.ROTATION_270 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
    }

    return nOrient;
  }

  /**
   * Запретить редактирование поля
   * @param et Поле ввода
   */
  public static void setETReadOnly(EditText et)
  {
    // Disabling alone would still let the field take focus, so both are cleared.
    et.setEnabled(false);
    et.setFocusable(false);
  }
 
  /**
   * Запретить или разрешить редактирование поля
   * @param et Поле ввода
   * @param bIsReadOnly Флаг блокировки
   */
  public static void setETReadOnly(EditText et, boolean bIsReadOnly)
  {
    et.setEnabled(!bIsReadOnly);
    et.setFocusable(!bIsReadOnly);
  }

  public static boolean IsValidIP(String sIP)
  {
    Pattern p = java.util.regex.Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    Matcher m = p.matcher (sIP);
    return m.matches();
  }
  
  public static boolean IsValidPort(int nPort)
  {
    // Port 0 is rejected; the valid range is 1..65535.
    return (nPort >= 1 && nPort <= 65535);
  }
  
}
