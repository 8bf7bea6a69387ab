package com.evmenix.LibertyControl;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int field_types = 2130771968;
        public static final int field_types_inci = 2130771969;

        private array() {
        }
    }

    public static final class color {
        public static final int text_color = 2130837504;

        private color() {
        }
    }

    public static final class drawable {
        public static final int alert_dialog_icon = 2130903040;
        public static final int btn_enter = 2130903041;
        public static final int btn_exit = 2130903042;
        public static final int btn_rec = 2130903043;
        public static final int btn_rec_bk = 2130903044;
        public static final int btn_rec_dis = 2130903045;
        public static final int btn_stop = 2130903046;
        public static final int file_exp_back = 2130903047;
        public static final int file_exp_file = 2130903048;
        public static final int file_exp_folder = 2130903049;
        public static final int ic_action_about = 2130903050;
        public static final int ic_action_add_person = 2130903051;
        public static final int ic_action_add_to_queue = 2130903052;
        public static final int ic_action_dock = 2130903053;
        public static final int ic_action_dock_cancel = 2130903054;
        public static final int ic_action_group = 2130903055;
        public static final int ic_action_new_event = 2130903056;
        public static final int ic_action_settings = 2130903057;
        public static final int ic_fa_hdd_o = 2130903058;
        public static final int lamp_off = 2130903059;
        public static final int lamp_on = 2130903060;
        public static final int mainicon = 2130903061;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bm_ctx_menu_cancel = 2130968576;
        public static final int bm_ctx_menu_del = 2130968577;
        public static final int bm_ctx_menu_edit = 2130968578;
        public static final int bm_dlg_scroll = 2130968579;
        public static final int bm_notes_edt = 2130968580;
        public static final int bm_notes_txt = 2130968581;
        public static final int bmedit_layout = 2130968582;
        public static final int btnClose = 2130968583;
        public static final int button_mute = 2130968584;
        public static final int button_rec_stop = 2130968585;
        public static final int buttons_bott_layout = 2130968586;
        public static final int case_spin = 2130968587;
        public static final int caseedit_layout = 2130968588;
        public static final int dir_title = 2130968589;
        public static final int do_exp = 2130968590;
        public static final int edit_psw1 = 2130968591;
        public static final int edit_psw2 = 2130968592;
        public static final int empty = 2130968593;
        public static final int empty_rooms = 2130968594;
        public static final int empty_templs = 2130968595;
        public static final int f10_spin = 2130968596;
        public static final int f6_spin = 2130968597;
        public static final int f7_spin = 2130968598;
        public static final int f8_spin = 2130968599;
        public static final int f9_spin = 2130968600;
        public static final int field_case = 2130968601;
        public static final int field_case_txt = 2130968602;
        public static final int field_f10 = 2130968603;
        public static final int field_f10_txt = 2130968604;
        public static final int field_f6 = 2130968605;
        public static final int field_f6_txt = 2130968606;
        public static final int field_f7 = 2130968607;
        public static final int field_f7_txt = 2130968608;
        public static final int field_f8 = 2130968609;
        public static final int field_f8_txt = 2130968610;
        public static final int field_f9 = 2130968611;
        public static final int field_f9_txt = 2130968612;
        public static final int field_inci = 2130968613;
        public static final int field_inci_txt = 2130968614;
        public static final int field_occur = 2130968615;
        public static final int field_occur_txt = 2130968616;
        public static final int field_officer = 2130968617;
        public static final int field_officer_txt = 2130968618;
        public static final int field_subject = 2130968619;
        public static final int field_subject_txt = 2130968620;
        public static final int file_exp_img = 2130968621;
        public static final int file_exp_name = 2130968622;
        public static final int file_exp_row = 2130968623;
        public static final int file_menu_close = 2130968624;
        public static final int file_menu_new = 2130968625;
        public static final int file_menu_newbm = 2130968626;
        public static final int file_menu_open = 2130968627;
        public static final int file_menu_openrecent = 2130968628;
        public static final int file_name = 2130968629;
        public static final int filename = 2130968630;
        public static final int inci_spin = 2130968631;
        public static final int mainlayout = 2130968632;
        public static final int menu_id_addroom = 2130968633;
        public static final int menu_id_addtempl = 2130968634;
        public static final int menu_id_connectlast = 2130968635;
        public static final int menu_id_connectroom = 2130968636;
        public static final int menu_id_rooms = 2130968637;
        public static final int menu_main_about = 2130968638;
        public static final int menu_main_add_bm = 2130968639;
        public static final int menu_main_addbm = 2130968640;
        public static final int menu_main_addcase = 2130968641;
        public static final int menu_main_connectlast = 2130968642;
        public static final int menu_main_file = 2130968643;
        public static final int menu_main_norooms = 2130968644;
        public static final int menu_main_options = 2130968645;
        public static final int menu_main_rooms = 2130968646;
        public static final int note = 2130968647;
        public static final int occur_spin = 2130968648;
        public static final int off_spin = 2130968649;
        public static final int offs = 2130968650;
        public static final int prompt = 2130968651;
        public static final int raw_psw2 = 2130968652;
        public static final int room_ctx_menu_cancel = 2130968653;
        public static final int room_ctx_menu_del = 2130968654;
        public static final int room_ctx_menu_edit = 2130968655;
        public static final int room_dlg_scroll = 2130968656;
        public static final int room_ip_edt = 2130968657;
        public static final int room_name_edt = 2130968658;
        public static final int room_port_edt = 2130968659;
        public static final int row_case = 2130968660;
        public static final int row_f10 = 2130968661;
        public static final int row_f6 = 2130968662;
        public static final int row_f7 = 2130968663;
        public static final int row_f8 = 2130968664;
        public static final int row_f9 = 2130968665;
        public static final int row_inci = 2130968666;
        public static final int row_occur = 2130968667;
        public static final int row_officer = 2130968668;
        public static final int row_subject = 2130968669;
        public static final int rowroot = 2130968670;
        public static final int save_group = 2130968671;
        public static final int subj_spin = 2130968672;
        public static final int tbl_fields = 2130968673;
        public static final int tbl_psw = 2130968674;
        public static final int tbl_room = 2130968675;
        public static final int templ_ctx_menu_cancel = 2130968676;
        public static final int templ_ctx_menu_clone = 2130968677;
        public static final int templ_ctx_menu_del = 2130968678;
        public static final int templ_ctx_menu_edit = 2130968679;
        public static final int templ_dep_edt = 2130968680;
        public static final int templ_dlg_scroll = 2130968681;
        public static final int templ_name_edt = 2130968682;
        public static final int templ_off_edt = 2130968683;
        public static final int text = 2130968684;
        public static final int time = 2130968685;
        public static final int title_container = 2130968686;
        public static final int txt_err = 2130968687;
        public static final int txt_psw1 = 2130968688;
        public static final int txt_psw2 = 2130968689;
        public static final int vid_scroll = 2130968690;

        private id() {
        }
    }

    public static final class layout {
        public static final int bmedit_dlg = 2131034112;
        public static final int bmrow = 2131034113;
        public static final int caseedit_dlg = 2131034114;
        public static final int crash_dialog = 2131034115;
        public static final int file_explorer = 2131034116;
        public static final int file_explorer_row = 2131034117;
        public static final int main = 2131034118;
        public static final int prompt_dlg = 2131034119;
        public static final int psw_dlg = 2131034120;
        public static final int room_dlg = 2131034121;
        public static final int room_list = 2131034122;
        public static final int templ_dlg = 2131034123;
        public static final int templ_list = 2131034124;

        private layout() {
        }
    }

    public static final class menu {
        public static final int bm_ctx_menu = 2131099648;
        public static final int main_menu = 2131099649;
        public static final int room_ctx_menu = 2131099650;
        public static final int templ_ctx_menu = 2131099651;

        private menu() {
        }
    }

    public static final class string {
        public static final int about_dlg_rights = 2131165184;
        public static final int about_dlg_text = 2131165185;
        public static final int about_dlg_title = 2131165186;
        public static final int about_dlg_vers = 2131165187;
        public static final int about_txt = 2131165188;
        public static final int add_room_button = 2131165189;
        public static final int add_room_title = 2131165190;
        public static final int add_templ_title = 2131165191;
        public static final int addbm_descr = 2131165192;
        public static final int addcase_descr = 2131165193;
        public static final int addedit_room_title = 2131165194;
        public static final int app_name = 2131165195;
        public static final int bm_ctx_menu_name = 2131165196;
        public static final int bmedit_dlg_notes = 2131165197;
        public static final int bmlist_nobookmarks = 2131165198;
        public static final int btnClose = 2131165199;
        public static final int btnReport = 2131165200;
        public static final int btn_cancel = 2131165201;
        public static final int btn_case_start_rec = 2131165202;
        public static final int btn_close = 2131165203;
        public static final int btn_mute = 2131165204;
        public static final int btn_name_connect = 2131165205;
        public static final int btn_name_disconnect = 2131165206;
        public static final int btn_name_rooms = 2131165207;
        public static final int btn_no = 2131165208;
        public static final int btn_ok = 2131165209;
        public static final int btn_open = 2131165210;
        public static final int btn_save_exp = 2131165211;
        public static final int btn_unmute = 2131165212;
        public static final int btn_yes = 2131165213;
        public static final int clone_templ_title = 2131165214;
        public static final int col_name_name = 2131165215;
        public static final int col_name_type = 2131165216;
        public static final int col_name_val = 2131165217;
        public static final int connecting_tit = 2131165218;
        public static final int ctx_menu_bm_cancel = 2131165219;
        public static final int ctx_menu_bm_del = 2131165220;
        public static final int ctx_menu_bm_edit = 2131165221;
        public static final int ctx_menu_case_del = 2131165222;
        public static final int ctx_menu_file_cancel = 2131165223;
        public static final int ctx_menu_file_close = 2131165224;
        public static final int ctx_menu_file_new = 2131165225;
        public static final int ctx_menu_file_newbm = 2131165226;
        public static final int ctx_menu_file_open = 2131165227;
        public static final int ctx_menu_file_openname = 2131165228;
        public static final int ctx_menu_file_openrecent = 2131165229;
        public static final int ctx_menu_room_cancel = 2131165230;
        public static final int ctx_menu_room_connect = 2131165231;
        public static final int ctx_menu_room_del = 2131165232;
        public static final int ctx_menu_room_edit = 2131165233;
        public static final int ctx_menu_templ_cancel = 2131165234;
        public static final int ctx_menu_templ_clone = 2131165235;
        public static final int ctx_menu_templ_del = 2131165236;
        public static final int ctx_menu_templ_edit = 2131165237;
        public static final int del_bm_quest_text = 2131165238;
        public static final int del_bm_quest_tit = 2131165239;
        public static final int del_room_quest_text = 2131165240;
        public static final int del_room_quest_tit = 2131165241;
        public static final int del_templ_quest_text = 2131165242;
        public static final int del_templ_quest_tit = 2131165243;
        public static final int edit_room_title = 2131165244;
        public static final int edit_templ_title = 2131165245;
        public static final int editbm_dlg_title_add = 2131165246;
        public static final int editbm_dlg_title_edit = 2131165247;
        public static final int editbm_dlg_title_view = 2131165248;
        public static final int editcase_dlg_title_add = 2131165249;
        public static final int editcase_dlg_title_edit = 2131165250;
        public static final int editcase_dlg_title_newf = 2131165251;
        public static final int editcase_dlg_title_view = 2131165252;
        public static final int enter_descr = 2131165253;
        public static final int err_failed_to_load_lib = 2131165254;
        public static final int err_failed_to_read_dir = 2131165255;
        public static final int err_inv_case_stru = 2131165256;
        public static final int err_inv_case_stru_ofdep = 2131165257;
        public static final int err_inv_ip = 2131165258;
        public static final int err_inv_port = 2131165259;
        public static final int err_inv_roomname = 2131165260;
        public static final int err_no_room_users = 2131165261;
        public static final int err_no_supp_users = 2131165262;
        public static final int err_prepend = 2131165263;
        public static final int err_psw_inval = 2131165264;
        public static final int err_psw_notmatch = 2131165265;
        public static final int err_room_exist = 2131165266;
        public static final int err_templ_field_empty = 2131165267;
        public static final int err_templ_fieldval_required = 2131165268;
        public static final int err_templ_fieldval_standard = 2131165269;
        public static final int err_templ_name_empty = 2131165270;
        public static final int err_templ_norooms = 2131165271;
        public static final int err_templ_rec_no_running = 2131165272;
        public static final int err_templ_rec_no_start = 2131165273;
        public static final int err_unexp_except = 2131165274;
        public static final int exp_opt_over_quest_text = 2131165275;
        public static final int exp_opt_quest_tit = 2131165276;
        public static final int exp_succeed_txt = 2131165277;
        public static final int field_case_name = 2131165278;
        public static final int field_f10 = 2131165279;
        public static final int field_f6 = 2131165280;
        public static final int field_f7 = 2131165281;
        public static final int field_f8 = 2131165282;
        public static final int field_f9 = 2131165283;
        public static final int field_inci_name = 2131165284;
        public static final int field_occur_name = 2131165285;
        public static final int field_officer_name = 2131165286;
        public static final int field_subj_name = 2131165287;
        public static final int file_explorer_empty = 2131165288;
        public static final int filebtn_descr = 2131165289;
        public static final int filename_noopened = 2131165290;
        public static final int filename_norecorder = 2131165291;
        public static final int filename_unconnected = 2131165292;
        public static final int filename_unconnected_enter = 2131165293;
        public static final int filename_unconnected_templ = 2131165294;
        public static final int filename_unconnected_withroom = 2131165295;
        public static final int filename_waitbmstru = 2131165296;
        public static final int filename_waiting_rec = 2131165297;
        public static final int filename_waitusers = 2131165298;
        public static final int files_title = 2131165299;
        public static final int imp_opt_need_disconn = 2131165300;
        public static final int imp_opt_quest_text = 2131165301;
        public static final int imp_opt_quest_tit = 2131165302;
        public static final int imp_succeed_txt = 2131165303;
        public static final int inci_datePicker_title = 2131165304;
        public static final int inv_sett_file = 2131165305;
        public static final int lamp_descr = 2131165306;
        public static final int main_item_about = 2131165307;
        public static final int menu_item_add_bm = 2131165308;
        public static final int menu_item_add_case = 2131165309;
        public static final int menu_item_connect_last = 2131165310;
        public static final int menu_item_connect_room = 2131165311;
        public static final int menu_item_disconnect = 2131165312;
        public static final int menu_item_fileop = 2131165313;
        public static final int menu_item_no_rooms = 2131165314;
        public static final int menu_item_settings = 2131165315;
        public static final int menu_item_sub_add_bm = 2131165316;
        public static final int msgExcept = 2131165317;
        public static final int newer_sett_file = 2131165318;
        public static final int no_rooms = 2131165319;
        public static final int no_templs = 2131165320;
        public static final int other_sett_file = 2131165321;
        public static final int perm_expimp_exit = 2131165322;
        public static final int perm_expimp_go_sett = 2131165323;
        public static final int perm_expimp_grant = 2131165324;
        public static final int perm_expimp_need_quest = 2131165325;
        public static final int perm_expimp_needgo_sett = 2131165326;
        public static final int prefs_cat_expimp = 2131165327;
        public static final int prefs_cat_opt = 2131165328;
        public static final int prefs_cat_rec = 2131165329;
        public static final int prefs_title = 2131165330;
        public static final int psw_ask_title = 2131165331;
        public static final int psw_conf_name = 2131165332;
        public static final int psw_done_btn = 2131165333;
        public static final int psw_name = 2131165334;
        public static final int record_descr = 2131165335;
        public static final int room_ctx_menu_name = 2131165336;
        public static final int room_ip_txt = 2131165337;
        public static final int room_name_txt = 2131165338;
        public static final int room_port_txt = 2131165339;
        public static final int rooms_act_tip = 2131165340;
        public static final int rooms_descr = 2131165341;
        public static final int rooms_title = 2131165342;
        public static final int save_file_txt = 2131165343;
        public static final int sett_allow_mute = 2131165344;
        public static final int sett_exp = 2131165345;
        public static final int sett_exp_summ = 2131165346;
        public static final int sett_imp = 2131165347;
        public static final int sett_imp_summ = 2131165348;
        public static final int sett_imp_summ_dis = 2131165349;
        public static final int sett_lhs_users = 2131165350;
        public static final int sett_psw = 2131165351;
        public static final int sett_psw_summ_none = 2131165352;
        public static final int sett_psw_summ_prot = 2131165353;
        public static final int sett_rooms = 2131165354;
        public static final int sett_rooms_summ = 2131165355;
        public static final int sett_templ_mode = 2131165356;
        public static final int sett_templs = 2131165357;
        public static final int sett_templs_summ = 2131165358;
        public static final int spinner_prompt = 2131165359;
        public static final int stop_descr = 2131165360;
        public static final int templ_ctx_menu_name = 2131165361;
        public static final int templ_dep_txt = 2131165362;
        public static final int templ_name_txt = 2131165363;
        public static final int templ_off_txt = 2131165364;
        public static final int templ_rec_already_running = 2131165365;
        public static final int templ_rec_disabled = 2131165366;
        public static final int templs_title = 2131165367;
        public static final int txtCrashTitle = 2131165368;
        public static final int txt_folder = 2131165369;

        private string() {
        }
    }

    public static final class style {
        public static final int ButtonRec = 2131230720;
        public static final int CaseEdit = 2131230721;
        public static final int CaseRow = 2131230722;
        public static final int DlgTablText = 2131230723;
        public static final int PrefsDlgTheme = 2131230724;
        public static final int PrefsTheme = 2131230725;
        public static final int TemplEdit = 2131230726;
        public static final int TemplSpinner = 2131230727;

        private style() {
        }
    }

    public static final class xml {
        public static final int lc_backup_rules = 2131296256;

        private xml() {
        }
    }
}
