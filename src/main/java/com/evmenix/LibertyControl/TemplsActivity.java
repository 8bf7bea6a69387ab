package com.evmenix.LibertyControl;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// ************************************************************************
// *                  Активити просмотра шаблонов                         *
// ************************************************************************
public class TemplsActivity extends ListActivity
  implements IMsgFinishedCallback, IDlgFinishedCallback
{
  /**
   * Tag of the add/edit dialog; dlgFinished acts only on results carrying this tag.
   */
  public static final String TAG_EDIT_TEMPL_DLG = "templdlg";
  /**
   * Tag of the delete question; msgFinished acts only on results carrying this tag.
   */
  public static final String TAG_DEL_TEMPL_MSG = "deltempl";
  /**
   * Index into Sett.m_Templs.m_TemplDescrs chosen for deletion; it is kept because the user's
   * answer arrives later in msgFinished. It is saved with the instance state, so a recreated screen
   * deletes the same template.
   */
  private int m_nTemplToDel;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
      m_nTemplToDel = savedInstanceState.getInt(TAG_DEL_TEMPL_MSG);

    // Включить панель действий
    getWindow().requestFeature( Window.FEATURE_ACTION_BAR );
    
    // Must stay after requestFeature, since Android rejects window features requested once content
    // is set.
    setContentView(R.layout.templ_list);

    ListView listView = getListView();
    View empTxt = findViewById(R.id.empty_templs);
    listView.setEmptyView(empTxt);
    // Для назначения контекстного меню для списка
    registerForContextMenu(listView);

    // The list shows a snapshot, so this must be called again after every change to the templates.
    fillTempls();

    // Кнопка назад
    ActionBar actionBar = getActionBar();
    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(true);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt(TAG_DEL_TEMPL_MSG, m_nTemplToDel);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Используем для добавления элементов в действии ( option menu)
    MenuItem mi;
    mi = menu.add(0, R.id.menu_id_addtempl, 0, R.string.add_templ_title);
    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    mi.setIcon(R.drawable.ic_action_add_to_queue);

    return true;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Вызывается при выборе пункта меню действия
    if(item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else if(item.getItemId() == R.id.menu_id_addtempl) {
      // Пусть диалог создает шаблон из пустого
      Sett.m_nEditedTempl = -1;
      DlgBase.showDlg(this, TAG_EDIT_TEMPL_DLG, R.layout.templ_dlg, TemplDlg.class);
      return true;
    }

    return false;
  }

  /**
   * Заполнить ListView шаблонами
   */
  protected final void fillTempls()
  {
    // The adapter gets a copied array, so later edits to the list are not shown until fillTempls
    // runs again.
    ArrayList<TemplDescr> templDescrs = Sett.m_Templs.m_TemplDescrs;
    // Преобразуем перечисление в массив
    TemplDescr[] templArray = templDescrs.toArray(new TemplDescr[templDescrs.size()]);

    // Чтобы переопределить вёрстку элемента с помощью ArrayAdapter можно переопределить его getView(…);
    setListAdapter(new ArrayAdapter<TemplDescr>(this,
            android.R.layout.simple_list_item_1, templArray)
    {
      @Override
      public View getView(int nPos, View convertView, ViewGroup parent) {
        // Использует стандартную вёрстку
        View view = super.getView(nPos, convertView, parent);

        return view;
        }
      }
    );
  }

  /** {@inheritDoc} */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // Открыть контекстное меню
    openContextMenu(v);
  }

  // Контекстное меню
  @Override
  public void onCreateContextMenu(ContextMenu ctxMenu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(ctxMenu, v, menuInfo);

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.templ_ctx_menu, ctxMenu);

    ctxMenu.setHeaderTitle(R.string.templ_ctx_menu_name);
    // List positions match indices in m_TemplDescrs because the adapter is built from that list in
    // the same order.
    AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int nCnt = ctxMenu.size();
    MenuItem curMenuItem;
    for(int i=0; i < nCnt; i++)
    {
      curMenuItem = ctxMenu.getItem(i);
      switch (curMenuItem.getItemId())
      {
        case R.id.templ_ctx_menu_del:
          // Item actions need a real row, so they are enabled only for a non-negative position.
          curMenuItem.setEnabled(cmi.position >= 0);
          break;
        case R.id.templ_ctx_menu_edit:
          curMenuItem.setEnabled(cmi.position >= 0);
          break;
        case R.id.templ_ctx_menu_clone:
          curMenuItem.setEnabled(cmi.position >= 0);
          break;
        case R.id.templ_ctx_menu_cancel:
          curMenuItem.setEnabled(true);
          break;
      }
    }
  }

  // Выбор в контекстном меню
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo menuInfo =
      (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    switch (item.getItemId()) {
      case R.id.templ_ctx_menu_del:
        // Without menu info there is no row to act on, but the selection is still consumed.
        if (menuInfo != null)
          // Удалить шаблон
          DelTempl(menuInfo.position);
        return true;
      case R.id.templ_ctx_menu_edit:
        if (menuInfo != null) {
          Sett.m_bCloneTempl = false;
          // dlgFinished replaces the entry at this index when the dialog returns OK.
          Sett.m_nEditedTempl = menuInfo.position;
          DlgBase.showDlg(this, TAG_EDIT_TEMPL_DLG, R.layout.templ_dlg, TemplDlg.class);
        }
        // Функция показа диалога редактирования
        return true;
      case R.id.templ_ctx_menu_clone:
        if (menuInfo != null) {
          // With the clone flag set, dlgFinished appends the edited copy and leaves the entry at
          // this index untouched.
          Sett.m_bCloneTempl = true;
          Sett.m_nEditedTempl = menuInfo.position;
          DlgBase.showDlg(this, TAG_EDIT_TEMPL_DLG, R.layout.templ_dlg, TemplDlg.class);
        }
        // Функция показа диалога редактирования
        return true;
      case R.id.templ_ctx_menu_cancel:
        // функция когда выбран пункт "Отмена"
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  /**
   * Удалить шаблон.
   * Функция выдает сообщение-вопрос о удалении шаблона.
   * А если "ДА", то удаляет шаблон, сохраняет настройки и перечитывает список
   */
  private void DelTempl(int nTempl)
  {
    ArrayList<TemplDescr> templDescrs = Sett.m_Templs.m_TemplDescrs;
    m_nTemplToDel = nTempl;

    // Сообщение вначале
    String sTit = getString(R.string.del_templ_quest_tit);
    // get throws if the index is outside the list, so nTempl must be a current row position.
    String sTxt = getString(R.string.del_templ_quest_text
      ,templDescrs.get(m_nTemplToDel).m_sTemplName);
    MsgBox.showMsgBoxQuest(this, TAG_DEL_TEMPL_MSG, sTit, sTxt);
  }

  /**
   * Окончание работы сообщения-вопроса
   * Если подтверждено удаление шаблона - удаляет его и сохраняет настройки
   * @param dialog Диалог
   * @param result Результат
   */
  @Override
  public void msgFinished(DialogFragment dialog, int result)
  {
    String sTag = dialog.getTag();
    LIRCtrlJ.Prot(String.format("dialogFinished (id=%1$s, res=%2$d)", sTag, result));

    // Пришел результат диалога удаления шаблона
    if (result == DialogInterface.BUTTON_POSITIVE && sTag != null && sTag.equals(TAG_DEL_TEMPL_MSG))
    {
      // Save before refilling so the stored settings and the list match.
      Sett.m_Templs.DeleteTempl(m_nTemplToDel);
      // Записать изменения
      Sett.WriteSett();
      // Перечитать шаблоны
      fillTempls();
    }
  }

  /**
   * Обработка результатов от диалогов
   * @param dialog Диалог
   * @param result Результат
   */
  @Override
  public void dlgFinished(DialogFragment dialog, int result)
  {
    String sTag = dialog.getTag();
    LIRCtrlJ.Prot(String.format("dialogFinished (id=%1$s, res=%2$d)", sTag, result));

    // Пришел результат диалога редактирования шаблона
    if (result == DialogInterface.BUTTON_POSITIVE && sTag != null && sTag.equals(TAG_EDIT_TEMPL_DLG))
    {
      // The cast holds because this tag is only used when showing TemplDlg.
      TemplDlg templDlg = (TemplDlg)dialog;
      // A new or cloned template goes to the end of the list; otherwise the entry at
      // m_nEditedTempl is overwritten.
      if( Sett.m_nEditedTempl < 0 || Sett.m_bCloneTempl)
        // Если шаблон новый (или клонируемый) - добавляем
        Sett.m_Templs.m_TemplDescrs.add(templDlg.mtd);
      else
        // Если редактированный - заменяем старый
        Sett.m_Templs.m_TemplDescrs.set(Sett.m_nEditedTempl, templDlg.mtd);
      // Записать изменения
      Sett.WriteSett();
      // Перечитать шаблоны
      fillTempls();
    }
  }
}
