/*
 * Maps each resource the Java code refers to onto the matching field of the app's generated R
 * class, one static final int per resource, grouped in nested holders by resource type. Callers
 * read a field and pass it to an Android API that takes a resource id: findViewById for the id
 * holders, setContentView or LayoutInflater.inflate for the layouts, getString for the strings,
 * and so on. The holders keep no state and run no code; the values are fixed when R is generated.
 * Several resources can be reached from two or three holders, so the same int can arrive under
 * different names.
 */
package unnamed;

/**
 * Resource ids of the app, grouped by the holder names the code uses (Strings and string, Ids and
 * id, ...). Each field points at the same field of com.renvaria.android.covenet.R, so the values are
 * compile-time constants (usable as case labels) and follow every regeneration of R. A holder lists
 * only the resources that exist so far; holders grow with the resources (layouts come with the
 * screens).
 */
public final class AppResources {

    /**
     * The private constructor keeps the outer class from being instantiated. Every member is a
     * static nested holder, reached by name as in AppResources.Strings.checkyourinternet.
     */
    private AppResources() {
    }

    /**
     * Ids holds view ids from R.id. R.id has one field per id name however many layouts declare
     * that id, so a field here can match views in several layouts. The view findViewById returns
     * depends on the view tree it is called on, and it returns null when that tree has no view
     * with the id.
     */
    public static final class Ids {
        private Ids() {
        }

        /**
         * When a click handler switches on v.getId() with these fields as case labels, every label
         * in one switch must have a different value. The same resource taken from Ids and from id,
         * such as Ids.msg and id.msg (both R.id.msg), therefore cannot both appear in one switch:
         * the compiler rejects the duplicate label.
         */
        public static final int accept_button = com.renvaria.android.covenet.R.id.accept_button;
        public static final int accept_reinvite = com.renvaria.android.covenet.R.id.accept_reinvite;
        public static final int accepted_status = com.renvaria.android.covenet.R.id.accepted_status;
        public static final int activity_fitness_slide_layout = com.renvaria.android.covenet.R.id.activity_fitness_slide_layout;
        public static final int addContacts = com.renvaria.android.covenet.R.id.addContacts;
        public static final int add_clover_button = com.renvaria.android.covenet.R.id.add_clover_button;
        public static final int add_loved_one = com.renvaria.android.covenet.R.id.add_loved_one;
        public static final int add_tau_clover = com.renvaria.android.covenet.R.id.add_tau_clover;
        public static final int after_config = com.renvaria.android.covenet.R.id.after_config;
        public static final int alert_msg = com.renvaria.android.covenet.R.id.alert_msg;
        public static final int almost_msg_tv = com.renvaria.android.covenet.R.id.almost_msg_tv;
        public static final int barchart = com.renvaria.android.covenet.R.id.barchart;
        public static final int brand_container_ll = com.renvaria.android.covenet.R.id.brand_container_ll;
        public static final int branding_webview = com.renvaria.android.covenet.R.id.branding_webview;
        public static final int bt_relDialog_back = com.renvaria.android.covenet.R.id.bt_relDialog_back;
        public static final int btn_add_fitnees_clovers = com.renvaria.android.covenet.R.id.btn_add_fitnees_clovers;
        public static final int btn_add_safty_clovers = com.renvaria.android.covenet.R.id.btn_add_safty_clovers;
        public static final int btn_manual_signup = com.renvaria.android.covenet.R.id.btn_manual_signup;
        public static final int btn_think_of_clover = com.renvaria.android.covenet.R.id.btn_think_of_clover;
        public static final int buddies_add_button = com.renvaria.android.covenet.R.id.buddies_add_button;
        public static final int buddies_recycler_view = com.renvaria.android.covenet.R.id.buddies_recycler_view;
        public static final int buddy_goal_progress = com.renvaria.android.covenet.R.id.buddy_goal_progress;
        public static final int buddy_goal_tv = com.renvaria.android.covenet.R.id.buddy_goal_tv;
        public static final int buddy_name_tv = com.renvaria.android.covenet.R.id.buddy_name_tv;
        public static final int buddy_photo_iv = com.renvaria.android.covenet.R.id.buddy_photo_iv;
        /**
         * button_no and button_yes are different R.id entries from dialog_no_button and
         * dialog_yes_button further down. A lookup finds only a view whose layout declares that
         * exact id, so using one pair in place of the other makes findViewById return null.
         */
        public static final int button_no = com.renvaria.android.covenet.R.id.button_no;
        public static final int button_yes = com.renvaria.android.covenet.R.id.button_yes;
        public static final int cal_tv = com.renvaria.android.covenet.R.id.cal_tv;
        public static final int call_security_recyclerview = com.renvaria.android.covenet.R.id.call_security_recyclerview;
        /**
         * Ids.cancel is R.id.cancel, a view id, while Strings.cancel is R.string.cancel. A shared
         * name does not mean a shared value, and passing this field to getString does not give the
         * text of the cancel string. The same holds for ok, logs, cheer_text, not_yet_accepted,
         * fitness_cal_burn, fitness_cal_toburn and fitness_steps_togo, which all have namesakes in
         * Strings.
         */
        public static final int cancel = com.renvaria.android.covenet.R.id.cancel;
        public static final int cancel_button = com.renvaria.android.covenet.R.id.cancel_button;
        public static final int change_tau_connection = com.renvaria.android.covenet.R.id.change_tau_connection;
        public static final int characterCount = com.renvaria.android.covenet.R.id.characterCount;
        public static final int chat_head_profile_iv = com.renvaria.android.covenet.R.id.chat_head_profile_iv;
        public static final int checkbox_terms = com.renvaria.android.covenet.R.id.checkbox_terms;
        public static final int cheer_button = com.renvaria.android.covenet.R.id.cheer_button;
        public static final int cheer_dialog_button = com.renvaria.android.covenet.R.id.cheer_dialog_button;
        public static final int cheer_dialog_iv = com.renvaria.android.covenet.R.id.cheer_dialog_iv;
        public static final int cheer_dialog_tv1 = com.renvaria.android.covenet.R.id.cheer_dialog_tv1;
        public static final int cheer_dialog_tv2 = com.renvaria.android.covenet.R.id.cheer_dialog_tv2;
        public static final int cheer_icon = com.renvaria.android.covenet.R.id.cheer_icon;
        public static final int cheer_text = com.renvaria.android.covenet.R.id.cheer_text;
        public static final int circcularview = com.renvaria.android.covenet.R.id.circcularview;
        public static final int clear = com.renvaria.android.covenet.R.id.clear;
        public static final int clear_all = com.renvaria.android.covenet.R.id.clear_all;
        public static final int close_icon = com.renvaria.android.covenet.R.id.close_icon;
        public static final int clover_arrow = com.renvaria.android.covenet.R.id.clover_arrow;
        public static final int clover_base_rl = com.renvaria.android.covenet.R.id.clover_base_rl;
        public static final int clover_name_tv = com.renvaria.android.covenet.R.id.clover_name_tv;
        public static final int clover_number_tv = com.renvaria.android.covenet.R.id.clover_number_tv;
        public static final int clover_photo_iv = com.renvaria.android.covenet.R.id.clover_photo_iv;
        public static final int clover_type = com.renvaria.android.covenet.R.id.clover_type;
        public static final int clovers_layout = com.renvaria.android.covenet.R.id.clovers_layout;
        public static final int configure_privacy_searchcontacts = com.renvaria.android.covenet.R.id.configure_privacy_searchcontacts;
        public static final int confirm = com.renvaria.android.covenet.R.id.confirm;
        public static final int confirm_layout = com.renvaria.android.covenet.R.id.confirm_layout;
        public static final int connection_list = com.renvaria.android.covenet.R.id.connection_list;
        public static final int connection_list_progressbar = com.renvaria.android.covenet.R.id.connection_list_progressbar;
        public static final int contact_base_rl = com.renvaria.android.covenet.R.id.contact_base_rl;
        /**
         * contact_guardian_selected_iv, and contact_name_tv, contact_phonenumber_tv,
         * contact_photo_iv and contacts_progress_bar below, also appear in the lowercase id holder
         * and point at the same R.id fields there. Code using either holder finds the same view.
         */
        public static final int contact_guardian_selected_iv = com.renvaria.android.covenet.R.id.contact_guardian_selected_iv;
        public static final int contact_icon_iv = com.renvaria.android.covenet.R.id.contact_icon_iv;
        public static final int contact_item_action_button = com.renvaria.android.covenet.R.id.contact_item_action_button;
        public static final int contact_item_remove_button = com.renvaria.android.covenet.R.id.contact_item_remove_button;
        public static final int contact_item_status_text_tv = com.renvaria.android.covenet.R.id.contact_item_status_text_tv;
        public static final int contact_name = com.renvaria.android.covenet.R.id.contact_name;
        public static final int contact_name_tv = com.renvaria.android.covenet.R.id.contact_name_tv;
        public static final int contact_nm = com.renvaria.android.covenet.R.id.contact_nm;
        public static final int contact_phonenumber_tv = com.renvaria.android.covenet.R.id.contact_phonenumber_tv;
        public static final int contact_photo_iv = com.renvaria.android.covenet.R.id.contact_photo_iv;
        public static final int contacts_progress_bar = com.renvaria.android.covenet.R.id.contacts_progress_bar;
        public static final int container_layout = com.renvaria.android.covenet.R.id.container_layout;
        public static final int country_flag = com.renvaria.android.covenet.R.id.country_flag;
        public static final int country_layout = com.renvaria.android.covenet.R.id.country_layout;
        public static final int country_name = com.renvaria.android.covenet.R.id.country_name;
        public static final int daily = com.renvaria.android.covenet.R.id.daily;
        public static final int datePicker = com.renvaria.android.covenet.R.id.datePicker;
        /**
         * delet and delete are two distinct view ids with distinct values. The R field name is the
         * android:id text as written in the XML, so the right-hand side here must keep that
         * spelling unless the layout's id changes with it. Only the Java field name on the left
         * can be renamed without touching a layout.
         */
        public static final int delet = com.renvaria.android.covenet.R.id.delet;
        public static final int delete = com.renvaria.android.covenet.R.id.delete;
        public static final int delete_button = com.renvaria.android.covenet.R.id.delete_button;
        /**
         * dialog_message and dialog_message_tv are separate ids. The four entries from
         * dialog_message_tv to dialog_yes_button, which skip dialog_message, are repeated in the
         * id holder. Because one R.id is shared by every layout that declares it, each of these
         * fields can match a view in several dialog layouts, and the view found depends on the
         * dialog's own view tree.
         */
        public static final int dialog_cancel = com.renvaria.android.covenet.R.id.dialog_cancel;
        public static final int dialog_delete = com.renvaria.android.covenet.R.id.dialog_delete;
        public static final int dialog_message = com.renvaria.android.covenet.R.id.dialog_message;
        public static final int dialog_message_tv = com.renvaria.android.covenet.R.id.dialog_message_tv;
        public static final int dialog_no_button = com.renvaria.android.covenet.R.id.dialog_no_button;
        public static final int dialog_title_tv = com.renvaria.android.covenet.R.id.dialog_title_tv;
        public static final int dialog_yes_button = com.renvaria.android.covenet.R.id.dialog_yes_button;
        public static final int done_button = com.renvaria.android.covenet.R.id.done_button;
        public static final int edit_iv = com.renvaria.android.covenet.R.id.edit_iv;
        public static final int existing_user_dialog_user_pic_iv = com.renvaria.android.covenet.R.id.existing_user_dialog_user_pic_iv;
        public static final int false_alert = com.renvaria.android.covenet.R.id.false_alert;
        /**
         * A typo in a layout's android:id does not break this file. Only removing or renaming an R
         * field does, and the compiler then stops at the matching line here, which makes this file
         * the first place to check after an id is renamed in XML.
         */
        public static final int fitness_cal_burn = com.renvaria.android.covenet.R.id.fitness_cal_burn;
        public static final int fitness_cal_toburn = com.renvaria.android.covenet.R.id.fitness_cal_toburn;
        public static final int fitness_cal_tracker = com.renvaria.android.covenet.R.id.fitness_cal_tracker;
        public static final int fitness_circle_progress = com.renvaria.android.covenet.R.id.fitness_circle_progress;
        public static final int fitness_circularview = com.renvaria.android.covenet.R.id.fitness_circularview;
        public static final int fitness_date_tv = com.renvaria.android.covenet.R.id.fitness_date_tv;
        public static final int fitness_left_arrow = com.renvaria.android.covenet.R.id.fitness_left_arrow;
        public static final int fitness_pager_tv = com.renvaria.android.covenet.R.id.fitness_pager_tv;
        public static final int fitness_progress_bar = com.renvaria.android.covenet.R.id.fitness_progress_bar;
        public static final int fitness_right_arrow = com.renvaria.android.covenet.R.id.fitness_right_arrow;
        public static final int fitness_status_tv = com.renvaria.android.covenet.R.id.fitness_status_tv;
        public static final int fitness_steps_progress_bar = com.renvaria.android.covenet.R.id.fitness_steps_progress_bar;
        public static final int fitness_steps_suffix_tv = com.renvaria.android.covenet.R.id.fitness_steps_suffix_tv;
        public static final int fitness_steps_togo = com.renvaria.android.covenet.R.id.fitness_steps_togo;
        public static final int fitness_strength_status_msg = com.renvaria.android.covenet.R.id.fitness_strength_status_msg;
        public static final int fitness_toolbar = com.renvaria.android.covenet.R.id.fitness_toolbar;
        public static final int fitness_view_pager = com.renvaria.android.covenet.R.id.fitness_view_pager;
        public static final int fitnesshistory_chart = com.renvaria.android.covenet.R.id.fitnesshistory_chart;
        public static final int fitnesshistory_text = com.renvaria.android.covenet.R.id.fitnesshistory_text;
        public static final int fragment_container = com.renvaria.android.covenet.R.id.fragment_container;
        public static final int fragment_sos_main_rl = com.renvaria.android.covenet.R.id.fragment_sos_main_rl;
        public static final int fragment_sos_needy_name_tv = com.renvaria.android.covenet.R.id.fragment_sos_needy_name_tv;
        public static final int fragment_sos_needy_photo_iv = com.renvaria.android.covenet.R.id.fragment_sos_needy_photo_iv;
        public static final int fragment_sos_steps_tv = com.renvaria.android.covenet.R.id.fragment_sos_steps_tv;
        public static final int fragment_sos_tellme_button = com.renvaria.android.covenet.R.id.fragment_sos_tellme_button;
        public static final int graph_view = com.renvaria.android.covenet.R.id.graph_view;
        public static final int graph_view_pager = com.renvaria.android.covenet.R.id.graph_view_pager;
        public static final int gray_line = com.renvaria.android.covenet.R.id.gray_line;
        public static final int group_iv = com.renvaria.android.covenet.R.id.group_iv;
        public static final int group_status = com.renvaria.android.covenet.R.id.group_status;
        public static final int group_up = com.renvaria.android.covenet.R.id.group_up;
        /**
         * guardianActions and guardinActionTime keep their spelling from the layout XML. A search
         * for one spelling does not find the other, so tracing where a view is used means
         * searching for each name as written.
         */
        public static final int guardianActions = com.renvaria.android.covenet.R.id.guardianActions;
        /**
         * The guardian_angel_invite_* ids and the guardian_invite_* ids are two separate sets. The
         * five guardian_invite_* entries from guardian_invite_et_searchcontacts to
         * guardian_invite_top_ll are repeated in the id holder with the same values; the
         * guardian_angel_invite_* entries exist only in this holder.
         */
        public static final int guardian_angel_invite_contacts_progress_bar = com.renvaria.android.covenet.R.id.guardian_angel_invite_contacts_progress_bar;
        public static final int guardian_angel_invite_et_searchcontacts = com.renvaria.android.covenet.R.id.guardian_angel_invite_et_searchcontacts;
        public static final int guardian_angel_invite_five_icons_ll = com.renvaria.android.covenet.R.id.guardian_angel_invite_five_icons_ll;
        public static final int guardian_angel_invite_lv_contacts = com.renvaria.android.covenet.R.id.guardian_angel_invite_lv_contacts;
        public static final int guardian_angel_invite_start_selecting_angels_tv = com.renvaria.android.covenet.R.id.guardian_angel_invite_start_selecting_angels_tv;
        public static final int guardian_angel_invite_submit_button = com.renvaria.android.covenet.R.id.guardian_angel_invite_submit_button;
        public static final int guardian_angel_one = com.renvaria.android.covenet.R.id.guardian_angel_one;
        public static final int guardian_angel_two = com.renvaria.android.covenet.R.id.guardian_angel_two;
        public static final int guardian_invite_et_searchcontacts = com.renvaria.android.covenet.R.id.guardian_invite_et_searchcontacts;
        public static final int guardian_invite_lv_contacts = com.renvaria.android.covenet.R.id.guardian_invite_lv_contacts;
        public static final int guardian_invite_search_ll = com.renvaria.android.covenet.R.id.guardian_invite_search_ll;
        public static final int guardian_invite_submit_button = com.renvaria.android.covenet.R.id.guardian_invite_submit_button;
        public static final int guardian_invite_top_ll = com.renvaria.android.covenet.R.id.guardian_invite_top_ll;
        public static final int guardinActionTime = com.renvaria.android.covenet.R.id.guardinActionTime;
        /**
         * heart_iv and heart_iv1 to heart_iv3 are four independent ids. Nothing here groups them,
         * so code that handles all four has to name each one.
         */
        public static final int heart_iv = com.renvaria.android.covenet.R.id.heart_iv;
        public static final int heart_iv1 = com.renvaria.android.covenet.R.id.heart_iv1;
        public static final int heart_iv2 = com.renvaria.android.covenet.R.id.heart_iv2;
        public static final int heart_iv3 = com.renvaria.android.covenet.R.id.heart_iv3;
        public static final int hidden_view = com.renvaria.android.covenet.R.id.hidden_view;
        public static final int image_country_flag = com.renvaria.android.covenet.R.id.image_country_flag;
        public static final int imageview_female = com.renvaria.android.covenet.R.id.imageview_female;
        public static final int imageview_male = com.renvaria.android.covenet.R.id.imageview_male;
        public static final int img_share = com.renvaria.android.covenet.R.id.img_share;
        public static final int inbox_recycler_view = com.renvaria.android.covenet.R.id.inbox_recycler_view;
        public static final int incoming_layout = com.renvaria.android.covenet.R.id.incoming_layout;
        public static final int incoming_liked_msg = com.renvaria.android.covenet.R.id.incoming_liked_msg;
        public static final int incoming_liked_state = com.renvaria.android.covenet.R.id.incoming_liked_state;
        public static final int incoming_msg = com.renvaria.android.covenet.R.id.incoming_msg;
        public static final int incoming_time = com.renvaria.android.covenet.R.id.incoming_time;
        public static final int invite_whatsApp = com.renvaria.android.covenet.R.id.invite_whatsApp;
        public static final int invite_whatsapp_desc = com.renvaria.android.covenet.R.id.invite_whatsapp_desc;
        public static final int invite_whatsapp_note = com.renvaria.android.covenet.R.id.invite_whatsapp_note;
        public static final int invites_title = com.renvaria.android.covenet.R.id.invites_title;
        public static final int iv_mapDialog_image = com.renvaria.android.covenet.R.id.iv_mapDialog_image;
        public static final int iv_relDialog_needyimage = com.renvaria.android.covenet.R.id.iv_relDialog_needyimage;
        public static final int iv_relDialog_yourImage = com.renvaria.android.covenet.R.id.iv_relDialog_yourImage;
        public static final int iv_rel_Dilog_rel_Image = com.renvaria.android.covenet.R.id.iv_rel_Dilog_rel_Image;
        public static final int layout_female = com.renvaria.android.covenet.R.id.layout_female;
        public static final int layout_male = com.renvaria.android.covenet.R.id.layout_male;
        public static final int lblListHeader = com.renvaria.android.covenet.R.id.lblListHeader;
        public static final int list_count = com.renvaria.android.covenet.R.id.list_count;
        /**
         * llStatusLayout is one of several entries shared with the lowercase id holder, along with
         * message_text, msg, no_clover_layout, notification_count, swipeContainer, tau_progressbar
         * and tau_tool_bar. Each pair is a single R.id value reachable under two holder names.
         */
        public static final int llStatusLayout = com.renvaria.android.covenet.R.id.llStatusLayout;
        public static final int ll_relDialog_namePlaceHolder = com.renvaria.android.covenet.R.id.ll_relDialog_namePlaceHolder;
        public static final int locIv = com.renvaria.android.covenet.R.id.locIv;
        public static final int locationName = com.renvaria.android.covenet.R.id.locationName;
        public static final int logs = com.renvaria.android.covenet.R.id.logs;
        public static final int logsRecyclerView = com.renvaria.android.covenet.R.id.logsRecyclerView;
        public static final int loved_pic = com.renvaria.android.covenet.R.id.loved_pic;
        public static final int manual_signup_container = com.renvaria.android.covenet.R.id.manual_signup_container;
        /**
         * message, message_text, msg, msg_layout and msg_send are five different view ids.
         * msg_send has no link to id.send or Strings.send; the shared word in the names has no
         * effect on the values.
         */
        public static final int message = com.renvaria.android.covenet.R.id.message;
        public static final int message_text = com.renvaria.android.covenet.R.id.message_text;
        public static final int monthly_tv = com.renvaria.android.covenet.R.id.monthly_tv;
        public static final int more_button = com.renvaria.android.covenet.R.id.more_button;
        public static final int more_info_button = com.renvaria.android.covenet.R.id.more_info_button;
        public static final int more_iv = com.renvaria.android.covenet.R.id.more_iv;
        public static final int more_text = com.renvaria.android.covenet.R.id.more_text;
        public static final int msg = com.renvaria.android.covenet.R.id.msg;
        public static final int msg_layout = com.renvaria.android.covenet.R.id.msg_layout;
        public static final int msg_send = com.renvaria.android.covenet.R.id.msg_send;
        public static final int mynet_tau_icon = com.renvaria.android.covenet.R.id.mynet_tau_icon;
        public static final int name = com.renvaria.android.covenet.R.id.name;
        public static final int network_cities_tv = com.renvaria.android.covenet.R.id.network_cities_tv;
        public static final int network_icon_iv = com.renvaria.android.covenet.R.id.network_icon_iv;
        public static final int network_logo = com.renvaria.android.covenet.R.id.network_logo;
        public static final int network_name_tv = com.renvaria.android.covenet.R.id.network_name_tv;
        public static final int network_selected_iv = com.renvaria.android.covenet.R.id.network_selected_iv;
        public static final int new_msg = com.renvaria.android.covenet.R.id.new_msg;
        public static final int new_post_config = com.renvaria.android.covenet.R.id.new_post_config;
        public static final int new_pre_config_layout = com.renvaria.android.covenet.R.id.new_pre_config_layout;
        public static final int new_status = com.renvaria.android.covenet.R.id.new_status;
        public static final int noAction = com.renvaria.android.covenet.R.id.noAction;
        public static final int no_clover_layout = com.renvaria.android.covenet.R.id.no_clover_layout;
        public static final int no_fitness_clover_layout = com.renvaria.android.covenet.R.id.no_fitness_clover_layout;
        public static final int no_fitness_clover_tv = com.renvaria.android.covenet.R.id.no_fitness_clover_tv;
        public static final int no_message_layout = com.renvaria.android.covenet.R.id.no_message_layout;
        public static final int no_weight_layout = com.renvaria.android.covenet.R.id.no_weight_layout;
        public static final int nodata = com.renvaria.android.covenet.R.id.nodata;
        public static final int not_yet_accepted = com.renvaria.android.covenet.R.id.not_yet_accepted;
        public static final int note_tv = com.renvaria.android.covenet.R.id.note_tv;
        public static final int notification_count = com.renvaria.android.covenet.R.id.notification_count;
        public static final int notification_date_tv = com.renvaria.android.covenet.R.id.notification_date_tv;
        public static final int notification_icon = com.renvaria.android.covenet.R.id.notification_icon;
        public static final int notification_logo = com.renvaria.android.covenet.R.id.notification_logo;
        public static final int notification_message_tv = com.renvaria.android.covenet.R.id.notification_message_tv;
        public static final int notification_name_tv = com.renvaria.android.covenet.R.id.notification_name_tv;
        public static final int notification_photo_iv = com.renvaria.android.covenet.R.id.notification_photo_iv;
        public static final int notify_contacts_lv = com.renvaria.android.covenet.R.id.notify_contacts_lv;
        public static final int notify_contacts_progressbar = com.renvaria.android.covenet.R.id.notify_contacts_progressbar;
        /**
         * ok, ok_button, ok_close_button and okbutton are four different view ids, and a layout
         * answers only to the one it declares. Ids.ok also differs from Strings.ok, which is a
         * string resource.
         */
        public static final int ok = com.renvaria.android.covenet.R.id.ok;
        public static final int ok_button = com.renvaria.android.covenet.R.id.ok_button;
        public static final int ok_close_button = com.renvaria.android.covenet.R.id.ok_close_button;
        public static final int okbutton = com.renvaria.android.covenet.R.id.okbutton;
        public static final int org_details = com.renvaria.android.covenet.R.id.org_details;
        public static final int outgoing_layout = com.renvaria.android.covenet.R.id.outgoing_layout;
        public static final int outgoing_like_msg = com.renvaria.android.covenet.R.id.outgoing_like_msg;
        public static final int outgoing_like_state = com.renvaria.android.covenet.R.id.outgoing_like_state;
        public static final int outgoing_msg = com.renvaria.android.covenet.R.id.outgoing_msg;
        public static final int outgoingtime = com.renvaria.android.covenet.R.id.outgoingtime;
        public static final int panic_actions_container_ll = com.renvaria.android.covenet.R.id.panic_actions_container_ll;
        public static final int panic_cancel_seconds_left_tv = com.renvaria.android.covenet.R.id.panic_cancel_seconds_left_tv;
        /**
         * An id does not say what class the view is. The cast after findViewById must match the
         * element that the layout declares with this id, or a ClassCastException is thrown at run
         * time. Suffixes in names such as _tv, _iv, _seekbar or _button are not checked by
         * anything.
         */
        public static final int panic_cancel_seekbar = com.renvaria.android.covenet.R.id.panic_cancel_seekbar;
        public static final int panic_handler_list_dashed_line_iv = com.renvaria.android.covenet.R.id.panic_handler_list_dashed_line_iv;
        public static final int panic_handler_list_details_tv = com.renvaria.android.covenet.R.id.panic_handler_list_details_tv;
        public static final int panic_handler_list_icon_iv = com.renvaria.android.covenet.R.id.panic_handler_list_icon_iv;
        public static final int panic_handler_list_name_tv = com.renvaria.android.covenet.R.id.panic_handler_list_name_tv;
        public static final int panic_handler_list_recycler_view = com.renvaria.android.covenet.R.id.panic_handler_list_recycler_view;
        public static final int panic_handler_user_details_tv = com.renvaria.android.covenet.R.id.panic_handler_user_details_tv;
        public static final int panic_handler_user_info_arrow_iv = com.renvaria.android.covenet.R.id.panic_handler_user_info_arrow_iv;
        public static final int panic_handler_user_name_tv = com.renvaria.android.covenet.R.id.panic_handler_user_name_tv;
        public static final int panic_handler_user_photo_iv = com.renvaria.android.covenet.R.id.panic_handler_user_photo_iv;
        public static final int panic_state_alertButton = com.renvaria.android.covenet.R.id.panic_state_alertButton;
        public static final int panic_state_alertTitle = com.renvaria.android.covenet.R.id.panic_state_alertTitle;
        public static final int panic_state_cancel_sos = com.renvaria.android.covenet.R.id.panic_state_cancel_sos;
        public static final int panic_state_driveButton = com.renvaria.android.covenet.R.id.panic_state_driveButton;
        public static final int panic_state_driveTitle = com.renvaria.android.covenet.R.id.panic_state_driveTitle;
        public static final int panic_state_policeButton = com.renvaria.android.covenet.R.id.panic_state_policeButton;
        public static final int panic_state_secureButton = com.renvaria.android.covenet.R.id.panic_state_secureButton;
        public static final int pending_panic_cancel = com.renvaria.android.covenet.R.id.pending_panic_cancel;
        public static final int pending_panic_needy_name_tv = com.renvaria.android.covenet.R.id.pending_panic_needy_name_tv;
        public static final int pending_panic_recyclerview = com.renvaria.android.covenet.R.id.pending_panic_recyclerview;
        public static final int phone_number_layout = com.renvaria.android.covenet.R.id.phone_number_layout;
        public static final int phone_valid_container = com.renvaria.android.covenet.R.id.phone_valid_container;
        public static final int phone_valid_countrycode_info = com.renvaria.android.covenet.R.id.phone_valid_countrycode_info;
        public static final int phone_valid_description = com.renvaria.android.covenet.R.id.phone_valid_description;
        public static final int phone_valid_editText = com.renvaria.android.covenet.R.id.phone_valid_editText;
        public static final int phone_valid_isdcode = com.renvaria.android.covenet.R.id.phone_valid_isdcode;
        public static final int phone_valid_submit = com.renvaria.android.covenet.R.id.phone_valid_submit;
        public static final int phone_verification_resend_otp_button = com.renvaria.android.covenet.R.id.phone_verification_resend_otp_button;
        public static final int phone_verification_submit = com.renvaria.android.covenet.R.id.phone_verification_submit;
        public static final int phone_verify_code = com.renvaria.android.covenet.R.id.phone_verify_code;
        public static final int phone_verify_number_tv = com.renvaria.android.covenet.R.id.phone_verify_number_tv;
        public static final int phone_verify_resend_otp_description = com.renvaria.android.covenet.R.id.phone_verify_resend_otp_description;
        public static final int phone_verify_timer = com.renvaria.android.covenet.R.id.phone_verify_timer;
        public static final int pre_config_layout = com.renvaria.android.covenet.R.id.pre_config_layout;
        public static final int prof_pic = com.renvaria.android.covenet.R.id.prof_pic;
        public static final int profile_layout = com.renvaria.android.covenet.R.id.profile_layout;
        public static final int profile_root_layout = com.renvaria.android.covenet.R.id.profile_root_layout;
        public static final int progress_bar = com.renvaria.android.covenet.R.id.progress_bar;
        public static final int receiverIv = com.renvaria.android.covenet.R.id.receiverIv;
        public static final int receiverLocIv = com.renvaria.android.covenet.R.id.receiverLocIv;
        public static final int receiverLocationName = com.renvaria.android.covenet.R.id.receiverLocationName;
        public static final int receiverName = com.renvaria.android.covenet.R.id.receiverName;
        public static final int recyclerview_countries = com.renvaria.android.covenet.R.id.recyclerview_countries;
        public static final int refresh = com.renvaria.android.covenet.R.id.refresh;
        public static final int refresh_icon = com.renvaria.android.covenet.R.id.refresh_icon;
        public static final int relationship_icon = com.renvaria.android.covenet.R.id.relationship_icon;
        public static final int remove = com.renvaria.android.covenet.R.id.remove;
        public static final int safety_stenght_status_msg = com.renvaria.android.covenet.R.id.safety_stenght_status_msg;
        public static final int safty_strong_weak_iv = com.renvaria.android.covenet.R.id.safty_strong_weak_iv;
        /**
         * save and save_button are two separate ids. A handler registered for one does not fire
         * for a view declared with the other.
         */
        public static final int save = com.renvaria.android.covenet.R.id.save;
        public static final int save_button = com.renvaria.android.covenet.R.id.save_button;
        public static final int search_countries = com.renvaria.android.covenet.R.id.search_countries;
        public static final int second_level_panic_handler_drive_button = com.renvaria.android.covenet.R.id.second_level_panic_handler_drive_button;
        public static final int second_level_panic_handler_map_fragment = com.renvaria.android.covenet.R.id.second_level_panic_handler_map_fragment;
        public static final int security_dialog_cancel = com.renvaria.android.covenet.R.id.security_dialog_cancel;
        public static final int security_name = com.renvaria.android.covenet.R.id.security_name;
        public static final int security_phoneno = com.renvaria.android.covenet.R.id.security_phoneno;
        public static final int security_profile_img = com.renvaria.android.covenet.R.id.security_profile_img;
        public static final int see_all_layout = com.renvaria.android.covenet.R.id.see_all_layout;
        public static final int selected_angels_contacts_progress_bar = com.renvaria.android.covenet.R.id.selected_angels_contacts_progress_bar;
        public static final int selected_angels_invite_more_button = com.renvaria.android.covenet.R.id.selected_angels_invite_more_button;
        public static final int selected_angels_lv_contacts = com.renvaria.android.covenet.R.id.selected_angels_lv_contacts;
        public static final int send_progress = com.renvaria.android.covenet.R.id.send_progress;
        public static final int senderImage = com.renvaria.android.covenet.R.id.senderImage;
        public static final int senderName = com.renvaria.android.covenet.R.id.senderName;
        public static final int share_live_location = com.renvaria.android.covenet.R.id.share_live_location;
        public static final int share_location_iv = com.renvaria.android.covenet.R.id.share_location_iv;
        public static final int share_location_url_tv = com.renvaria.android.covenet.R.id.share_location_url_tv;
        public static final int sign_in_camera = com.renvaria.android.covenet.R.id.sign_in_camera;
        public static final int sign_in_camera_imageview = com.renvaria.android.covenet.R.id.sign_in_camera_imageview;
        public static final int sign_in_camera_option_rl = com.renvaria.android.covenet.R.id.sign_in_camera_option_rl;
        public static final int sign_in_container = com.renvaria.android.covenet.R.id.sign_in_container;
        public static final int sign_in_fb_option = com.renvaria.android.covenet.R.id.sign_in_fb_option;
        public static final int sign_in_google_option = com.renvaria.android.covenet.R.id.sign_in_google_option;
        public static final int sign_in_progressContainer = com.renvaria.android.covenet.R.id.sign_in_progressContainer;
        public static final int sign_up_button = com.renvaria.android.covenet.R.id.sign_up_button;
        public static final int sign_up_dob = com.renvaria.android.covenet.R.id.sign_up_dob;
        public static final int sign_up_email = com.renvaria.android.covenet.R.id.sign_up_email;
        public static final int sign_up_fitness_goal = com.renvaria.android.covenet.R.id.sign_up_fitness_goal;
        public static final int sign_up_height = com.renvaria.android.covenet.R.id.sign_up_height;
        public static final int sign_up_modify_phone_number = com.renvaria.android.covenet.R.id.sign_up_modify_phone_number;
        public static final int sign_up_modify_phone_number_edit = com.renvaria.android.covenet.R.id.sign_up_modify_phone_number_edit;
        public static final int sign_up_name = com.renvaria.android.covenet.R.id.sign_up_name;
        public static final int sign_up_stride_leght = com.renvaria.android.covenet.R.id.sign_up_stride_leght;
        public static final int sign_up_weight = com.renvaria.android.covenet.R.id.sign_up_weight;
        public static final int social_signup_container = com.renvaria.android.covenet.R.id.social_signup_container;
        public static final int special_to_unconfigured = com.renvaria.android.covenet.R.id.special_to_unconfigured;
        public static final int steps_achieved = com.renvaria.android.covenet.R.id.steps_achieved;
        public static final int steps_divider = com.renvaria.android.covenet.R.id.steps_divider;
        public static final int steps_left_tv = com.renvaria.android.covenet.R.id.steps_left_tv;
        public static final int steps_network = com.renvaria.android.covenet.R.id.steps_network;
        public static final int steps_tv = com.renvaria.android.covenet.R.id.steps_tv;
        public static final int sub_layout = com.renvaria.android.covenet.R.id.sub_layout;
        public static final int subscribeLayout = com.renvaria.android.covenet.R.id.subscribeLayout;
        public static final int swipeContainer = com.renvaria.android.covenet.R.id.swipeContainer;
        public static final int target_steps_icon = com.renvaria.android.covenet.R.id.target_steps_icon;
        public static final int tau_log_progressbar = com.renvaria.android.covenet.R.id.tau_log_progressbar;
        public static final int tau_progressbar = com.renvaria.android.covenet.R.id.tau_progressbar;
        public static final int tau_tool_bar = com.renvaria.android.covenet.R.id.tau_tool_bar;
        public static final int tay_buddies_container = com.renvaria.android.covenet.R.id.tay_buddies_container;
        public static final int tay_custom_message = com.renvaria.android.covenet.R.id.tay_custom_message;
        public static final int tay_frame_layout = com.renvaria.android.covenet.R.id.tay_frame_layout;
        public static final int tay_msg = com.renvaria.android.covenet.R.id.tay_msg;
        public static final int terms_textview = com.renvaria.android.covenet.R.id.terms_textview;
        public static final int terms_webview = com.renvaria.android.covenet.R.id.terms_webview;
        public static final int text_progress = com.renvaria.android.covenet.R.id.text_progress;
        public static final int textview_female = com.renvaria.android.covenet.R.id.textview_female;
        public static final int textview_male = com.renvaria.android.covenet.R.id.textview_male;
        public static final int time = com.renvaria.android.covenet.R.id.time;
        public static final int timestamp_tv = com.renvaria.android.covenet.R.id.timestamp_tv;
        public static final int title = com.renvaria.android.covenet.R.id.title;
        public static final int title_layout = com.renvaria.android.covenet.R.id.title_layout;
        public static final int title_tv = com.renvaria.android.covenet.R.id.title_tv;
        public static final int toast_text = com.renvaria.android.covenet.R.id.toast_text;
        public static final int toolbar = com.renvaria.android.covenet.R.id.toolbar;
        public static final int toolbar_back_iv = com.renvaria.android.covenet.R.id.toolbar_back_iv;
        public static final int toolbar_divider = com.renvaria.android.covenet.R.id.toolbar_divider;
        public static final int toolbar_title = com.renvaria.android.covenet.R.id.toolbar_title;
        public static final int tv_mapDialog_call = com.renvaria.android.covenet.R.id.tv_mapDialog_call;
        public static final int tv_mapDialog_fwdTicket = com.renvaria.android.covenet.R.id.tv_mapDialog_fwdTicket;
        public static final int tv_mapDialog_kmsaway = com.renvaria.android.covenet.R.id.tv_mapDialog_kmsaway;
        public static final int tv_mapDialog_kmsaway_msg = com.renvaria.android.covenet.R.id.tv_mapDialog_kmsaway_msg;
        public static final int tv_mapDialog_name = com.renvaria.android.covenet.R.id.tv_mapDialog_name;
        public static final int tv_mapDialog_relationship = com.renvaria.android.covenet.R.id.tv_mapDialog_relationship;
        public static final int tv_relDialog_needyName = com.renvaria.android.covenet.R.id.tv_relDialog_needyName;
        public static final int tv_relDialog_rel_Name = com.renvaria.android.covenet.R.id.tv_relDialog_rel_Name;
        public static final int tv_relDialog_yourName = com.renvaria.android.covenet.R.id.tv_relDialog_yourName;
        public static final int tv_relDialog_your_rel_text = com.renvaria.android.covenet.R.id.tv_relDialog_your_rel_text;
        public static final int tv_userType = com.renvaria.android.covenet.R.id.tv_userType;
        public static final int unconfig_tay_layout = com.renvaria.android.covenet.R.id.unconfig_tay_layout;
        public static final int unconfigured_layout = com.renvaria.android.covenet.R.id.unconfigured_layout;
        public static final int user_calories_et = com.renvaria.android.covenet.R.id.user_calories_et;
        public static final int user_edit_iv = com.renvaria.android.covenet.R.id.user_edit_iv;
        public static final int user_height_et = com.renvaria.android.covenet.R.id.user_height_et;
        public static final int user_height_tv = com.renvaria.android.covenet.R.id.user_height_tv;
        public static final int user_info_call_button = com.renvaria.android.covenet.R.id.user_info_call_button;
        public static final int user_info_share_button = com.renvaria.android.covenet.R.id.user_info_share_button;
        public static final int user_name_tv = com.renvaria.android.covenet.R.id.user_name_tv;
        public static final int user_pic_iv = com.renvaria.android.covenet.R.id.user_pic_iv;
        public static final int user_profile_iv = com.renvaria.android.covenet.R.id.user_profile_iv;
        public static final int user_steps_et = com.renvaria.android.covenet.R.id.user_steps_et;
        public static final int user_weight_et = com.renvaria.android.covenet.R.id.user_weight_et;
        public static final int user_weight_tv = com.renvaria.android.covenet.R.id.user_weight_tv;
        public static final int web_screen = com.renvaria.android.covenet.R.id.web_screen;
        public static final int weekly_tv = com.renvaria.android.covenet.R.id.weekly_tv;
        public static final int willing_to_help_maybe_button = com.renvaria.android.covenet.R.id.willing_to_help_maybe_button;
        public static final int willing_to_help_no_button = com.renvaria.android.covenet.R.id.willing_to_help_no_button;
        public static final int willing_to_help_progress_bar = com.renvaria.android.covenet.R.id.willing_to_help_progress_bar;
        public static final int willing_to_help_stop_alarm_button = com.renvaria.android.covenet.R.id.willing_to_help_stop_alarm_button;
        public static final int willing_to_help_tv = com.renvaria.android.covenet.R.id.willing_to_help_tv;
        public static final int willing_to_help_yes_button = com.renvaria.android.covenet.R.id.willing_to_help_yes_button;
        /**
         * These two entries come after the alphabetical run. A field's position has no effect on
         * its value, so entries can be added anywhere, but keeping the order makes it easier to
         * see whether a field already exists before adding a second one for the same id.
         */
        public static final int do_not_panic_container = com.renvaria.android.covenet.R.id.do_not_panic_container;
        public static final int panic_handler_container = com.renvaria.android.covenet.R.id.panic_handler_container;
    }

    /**
     * Layouts holds R.layout ids for setContentView and LayoutInflater.inflate. Inflating with a
     * parent and attachToRoot set to false keeps the layout params declared on the layout's root,
     * while passing null as the parent drops them. Unlike Ids and Strings, these entries are not
     * sorted.
     */
    public static final class Layouts {
        private Layouts() {
        }

        public static final int navi_drawer_list_item = com.renvaria.android.covenet.R.layout.navi_drawer_list_item;
        public static final int activity_branding = com.renvaria.android.covenet.R.layout.activity_branding;
        public static final int activity_user_guide = com.renvaria.android.covenet.R.layout.activity_user_guide;
        public static final int activity_clove_network = com.renvaria.android.covenet.R.layout.activity_clove_network;
        public static final int activity_inbox = com.renvaria.android.covenet.R.layout.activity_inbox;
        public static final int inbox_card_layout = com.renvaria.android.covenet.R.layout.inbox_card_layout;
        public static final int notification_show = com.renvaria.android.covenet.R.layout.notification_show;
        public static final int notification_dialog_view = com.renvaria.android.covenet.R.layout.notification_dialog_view;
        /**
         * clove_custom_toast and clovenet_custom_toast are separate layout files. An edit to one
         * does not reach views inflated from the other.
         */
        public static final int clove_custom_toast = com.renvaria.android.covenet.R.layout.clove_custom_toast;
        public static final int clovenet_custom_toast = com.renvaria.android.covenet.R.layout.clovenet_custom_toast;
        public static final int activity_phone_valid = com.renvaria.android.covenet.R.layout.activity_phone_valid;
        /**
         * generic_yes_no_dialog_layout is also in the lowercase layout holder with the same value.
         * existing_user_yes_no_dialog on the next line is a different layout, so the two dialogs
         * are styled separately.
         */
        public static final int generic_yes_no_dialog_layout = com.renvaria.android.covenet.R.layout.generic_yes_no_dialog_layout;
        public static final int existing_user_yes_no_dialog = com.renvaria.android.covenet.R.layout.existing_user_yes_no_dialog;
        public static final int fragment_verification = com.renvaria.android.covenet.R.layout.fragment_verification;
        public static final int fragment_validation = com.renvaria.android.covenet.R.layout.fragment_validation;
        public static final int countries_list_item = com.renvaria.android.covenet.R.layout.countries_list_item;
        public static final int activity_terms_and_conditions = com.renvaria.android.covenet.R.layout.activity_terms_and_conditions;
        public static final int activity_country_selection = com.renvaria.android.covenet.R.layout.activity_country_selection;
        public static final int activity_fitness_invitebuddies = com.renvaria.android.covenet.R.layout.activity_fitness_invitebuddies;
        /**
         * fragment_guardian_angel_invite differs from fragment_guardian_invite and
         * fragment_guardian_invite_withexplist further down; the three are distinct layouts with
         * distinct ids.
         */
        public static final int fragment_guardian_angel_invite = com.renvaria.android.covenet.R.layout.fragment_guardian_angel_invite;
        public static final int contact_item = com.renvaria.android.covenet.R.layout.contact_item;
        public static final int fitness_home_sliding_layout_activity = com.renvaria.android.covenet.R.layout.fitness_home_sliding_layout_activity;
        public static final int fitness_list_group = com.renvaria.android.covenet.R.layout.fitness_list_group;
        public static final int fitness_list_item = com.renvaria.android.covenet.R.layout.fitness_list_item;
        public static final int fitness_manage_clovers_fragment = com.renvaria.android.covenet.R.layout.fitness_manage_clovers_fragment;
        public static final int fitness_buddy_send_dialog = com.renvaria.android.covenet.R.layout.fitness_buddy_send_dialog;
        public static final int fitness_graph_layout = com.renvaria.android.covenet.R.layout.fitness_graph_layout;
        public static final int fitness_home_view_pager = com.renvaria.android.covenet.R.layout.fitness_home_view_pager;
        public static final int fitness_new_notification_item = com.renvaria.android.covenet.R.layout.fitness_new_notification_item;
        public static final int fitness_notification_item = com.renvaria.android.covenet.R.layout.fitness_notification_item;
        public static final int fitness_user_dialog = com.renvaria.android.covenet.R.layout.fitness_user_dialog;
        public static final int fragment_fitness_home = com.renvaria.android.covenet.R.layout.fragment_fitness_home;
        public static final int fragment_pending_panic_dialog = com.renvaria.android.covenet.R.layout.fragment_pending_panic_dialog;
        public static final int layout_overlay_close_head = com.renvaria.android.covenet.R.layout.layout_overlay_close_head;
        public static final int layout_overlay_head = com.renvaria.android.covenet.R.layout.layout_overlay_head;
        public static final int onboarding_whatsapp_invite = com.renvaria.android.covenet.R.layout.onboarding_whatsapp_invite;
        public static final int pending_panic_listitem = com.renvaria.android.covenet.R.layout.pending_panic_listitem;
        public static final int whatsapp_reinvite_dialog = com.renvaria.android.covenet.R.layout.whatsapp_reinvite_dialog;
        public static final int activity_sign_up = com.renvaria.android.covenet.R.layout.activity_sign_up;
        /**
         * activity_sign_up and fragment_sign_up are two layouts. Inflating one does not bring in
         * the views of the other unless its XML includes it.
         */
        public static final int fragment_sign_up = com.renvaria.android.covenet.R.layout.fragment_sign_up;
        public static final int picker = com.renvaria.android.covenet.R.layout.picker;
        public static final int activity_do_not_panic = com.renvaria.android.covenet.R.layout.activity_do_not_panic;
        public static final int activity_panic_handler = com.renvaria.android.covenet.R.layout.activity_panic_handler;
        public static final int activity_panic_log = com.renvaria.android.covenet.R.layout.activity_panic_log;
        public static final int activity_second_level_panic_handler = com.renvaria.android.covenet.R.layout.activity_second_level_panic_handler;
        public static final int activity_willing_to_help = com.renvaria.android.covenet.R.layout.activity_willing_to_help;
        public static final int call_police_dialog_layout = com.renvaria.android.covenet.R.layout.call_police_dialog_layout;
        public static final int call_security_listitem = com.renvaria.android.covenet.R.layout.call_security_listitem;
        public static final int each_row_of_relationshipwith_needydialog = com.renvaria.android.covenet.R.layout.each_row_of_relationshipwith_needydialog;
        public static final int enlarge_needy_photo = com.renvaria.android.covenet.R.layout.enlarge_needy_photo;
        public static final int fragment_call_security_dialog = com.renvaria.android.covenet.R.layout.fragment_call_security_dialog;
        public static final int fragment_panic_actions_layout = com.renvaria.android.covenet.R.layout.fragment_panic_actions_layout;
        public static final int fragment_panic_handler_list_view = com.renvaria.android.covenet.R.layout.fragment_panic_handler_list_view;
        public static final int fragment_sos = com.renvaria.android.covenet.R.layout.fragment_sos;
        public static final int marker_info_dialog_layout = com.renvaria.android.covenet.R.layout.marker_info_dialog_layout;
        public static final int needy_rescued_from_panic_dialog = com.renvaria.android.covenet.R.layout.needy_rescued_from_panic_dialog;
        public static final int panic_handler_listview_item = com.renvaria.android.covenet.R.layout.panic_handler_listview_item;
        public static final int panic_handler_user_info_popup_layout = com.renvaria.android.covenet.R.layout.panic_handler_user_info_popup_layout;
        public static final int panic_logs_list_item = com.renvaria.android.covenet.R.layout.panic_logs_list_item;
        public static final int relationship_with_needy_dialog_layout = com.renvaria.android.covenet.R.layout.relationship_with_needy_dialog_layout;
        public static final int activity_responsible_for_angel_edit = com.renvaria.android.covenet.R.layout.activity_responsible_for_angel_edit;
        public static final int fragment_safety_expandable_list = com.renvaria.android.covenet.R.layout.fragment_safety_expandable_list;
        public static final int contact_item_exp_list = com.renvaria.android.covenet.R.layout.contact_item_exp_list;
        public static final int enlarge_contact_photo = com.renvaria.android.covenet.R.layout.enlarge_contact_photo;
        public static final int corporate_network_item = com.renvaria.android.covenet.R.layout.corporate_network_item;
        public static final int fragment_selected_angel_show = com.renvaria.android.covenet.R.layout.fragment_selected_angel_show;
        public static final int delete_dialog = com.renvaria.android.covenet.R.layout.delete_dialog;
        /**
         * fragment_guardian_invite and fragment_guardian_invite_withexplist are repeated in the
         * lowercase layout holder. Either holder's field inflates the same file.
         */
        public static final int fragment_guardian_invite = com.renvaria.android.covenet.R.layout.fragment_guardian_invite;
        public static final int fragment_guardian_invite_withexplist = com.renvaria.android.covenet.R.layout.fragment_guardian_invite_withexplist;
        public static final int already_part_of_organiztion = com.renvaria.android.covenet.R.layout.already_part_of_organiztion;
        public static final int activity_corporate_group = com.renvaria.android.covenet.R.layout.activity_corporate_group;
        public static final int my_activity_fragment = com.renvaria.android.covenet.R.layout.my_activity_fragment;
        public static final int my_connection_list_fragment = com.renvaria.android.covenet.R.layout.my_connection_list_fragment;
        public static final int activity_tay_buddies = com.renvaria.android.covenet.R.layout.activity_tay_buddies;
        public static final int message_item = com.renvaria.android.covenet.R.layout.message_item;
        public static final int tau_remove_layout = com.renvaria.android.covenet.R.layout.tau_remove_layout;
        public static final int confirm_dialog = com.renvaria.android.covenet.R.layout.confirm_dialog;
        public static final int tay_edit_message_dialog = com.renvaria.android.covenet.R.layout.tay_edit_message_dialog;
        public static final int activity_choose_contacts_for_thinking_about_you = com.renvaria.android.covenet.R.layout.activity_choose_contacts_for_thinking_about_you;
        public static final int tau_contact_item = com.renvaria.android.covenet.R.layout.tau_contact_item;
        public static final int activity_connection_list = com.renvaria.android.covenet.R.layout.activity_connection_list;
        public static final int activity_thinking_about_you_log = com.renvaria.android.covenet.R.layout.activity_thinking_about_you_log;
    }

    /**
     * Strings holds R.string ids for Context.getString and TextView.setText(int). The text depends
     * on the locale and configuration at the time of the call, so a string read once and kept does
     * not follow a later change of language. SignUpService takes checkyourinternet and
     * server_udpate_error_msg from this holder, while the messages of the profile form's checks
     * are Java literals in SignUpEmailErrorTypes and do not follow the locale.
     */
    public static final class Strings {
        private Strings() {
        }

        /**
         * accepetd keeps the spelling of its resource name. It, accept, fitness_accept and
         * invitation_accepted are four different strings, so editing one text leaves the others as
         * they are.
         */
        public static final int accepetd = com.renvaria.android.covenet.R.string.accepetd;
        public static final int accept = com.renvaria.android.covenet.R.string.accept;
        public static final int access_key_not_available = com.renvaria.android.covenet.R.string.access_key_not_available;
        public static final int add = com.renvaria.android.covenet.R.string.add;
        public static final int add_guard_clover = com.renvaria.android.covenet.R.string.add_guard_clover;
        public static final int add_guardians = com.renvaria.android.covenet.R.string.add_guardians;
        public static final int add_remove_clovers = com.renvaria.android.covenet.R.string.add_remove_clovers;
        public static final int add_remove_guardians = com.renvaria.android.covenet.R.string.add_remove_guardians;
        public static final int already_clover = com.renvaria.android.covenet.R.string.already_clover;
        public static final int angels_invited_success = com.renvaria.android.covenet.R.string.angels_invited_success;
        public static final int angels_selected_with_number_msg = com.renvaria.android.covenet.R.string.angels_selected_with_number_msg;
        public static final int applaud = com.renvaria.android.covenet.R.string.applaud;
        public static final int buddiees_activity = com.renvaria.android.covenet.R.string.buddiees_activity;
        public static final int buddy_goal_notification_text = com.renvaria.android.covenet.R.string.buddy_goal_notification_text;
        public static final int call_connect_init_msg = com.renvaria.android.covenet.R.string.call_connect_init_msg;
        public static final int call_permisssion = com.renvaria.android.covenet.R.string.call_permisssion;
        public static final int call_police_info = com.renvaria.android.covenet.R.string.call_police_info;
        public static final int cancel = com.renvaria.android.covenet.R.string.cancel;
        public static final int cannot_call_police_mock_mode = com.renvaria.android.covenet.R.string.cannot_call_police_mock_mode;
        public static final int characters_left = com.renvaria.android.covenet.R.string.characters_left;
        /**
         * checkyourinternet is the same R.string field as string.checkyourinternet. SignUpService
         * shows it for NetworkError, NoConnectionError and TimeoutError.
         */
        public static final int checkyourinternet = com.renvaria.android.covenet.R.string.checkyourinternet;
        public static final int cheer = com.renvaria.android.covenet.R.string.cheer;
        public static final int cheer_goal_msg = com.renvaria.android.covenet.R.string.cheer_goal_msg;
        public static final int cheer_string = com.renvaria.android.covenet.R.string.cheer_string;
        public static final int cheer_text = com.renvaria.android.covenet.R.string.cheer_text;
        public static final int choose_country = com.renvaria.android.covenet.R.string.choose_country;
        public static final int close = com.renvaria.android.covenet.R.string.close;
        public static final int clove_not_choosen_msg = com.renvaria.android.covenet.R.string.clove_not_choosen_msg;
        public static final int clovefit_title = com.renvaria.android.covenet.R.string.clovefit_title;
        public static final int congrats_goal_msg = com.renvaria.android.covenet.R.string.congrats_goal_msg;
        public static final int congratulate = com.renvaria.android.covenet.R.string.congratulate;
        public static final int congratulate_string = com.renvaria.android.covenet.R.string.congratulate_string;
        public static final int congratulate_text = com.renvaria.android.covenet.R.string.congratulate_text;
        public static final int connect_call_error = com.renvaria.android.covenet.R.string.connect_call_error;
        public static final int contact_added = com.renvaria.android.covenet.R.string.contact_added;
        public static final int contact_removed = com.renvaria.android.covenet.R.string.contact_removed;
        public static final int continue_btn_text = com.renvaria.android.covenet.R.string.continue_btn_text;
        public static final int corporate_network = com.renvaria.android.covenet.R.string.corporate_network;
        public static final int country_not_recognized = com.renvaria.android.covenet.R.string.country_not_recognized;
        public static final int cove = com.renvaria.android.covenet.R.string.cove;
        public static final int covenet_running = com.renvaria.android.covenet.R.string.covenet_running;
        public static final int cover = com.renvaria.android.covenet.R.string.cover;
        public static final int delete_confirm_msg = com.renvaria.android.covenet.R.string.delete_confirm_msg;
        public static final int deleting = com.renvaria.android.covenet.R.string.deleting;
        public static final int do_not_share_location = com.renvaria.android.covenet.R.string.do_not_share_location;
        public static final int downgrade_user_prompt_text = com.renvaria.android.covenet.R.string.downgrade_user_prompt_text;
        public static final int enter_message = com.renvaria.android.covenet.R.string.enter_message;
        public static final int existing_user_prompt_text = com.renvaria.android.covenet.R.string.existing_user_prompt_text;
        public static final int facebook_login_failed = com.renvaria.android.covenet.R.string.facebook_login_failed;
        public static final int far_from_the_goal = com.renvaria.android.covenet.R.string.far_from_the_goal;
        public static final int fetching_location = com.renvaria.android.covenet.R.string.fetching_location;
        public static final int file_provider_authority = com.renvaria.android.covenet.R.string.file_provider_authority;
        public static final int fitness_accept = com.renvaria.android.covenet.R.string.fitness_accept;
        public static final int fitness_cal_burn = com.renvaria.android.covenet.R.string.fitness_cal_burn;
        public static final int fitness_cal_toburn = com.renvaria.android.covenet.R.string.fitness_cal_toburn;
        public static final int fitness_cheer_message = com.renvaria.android.covenet.R.string.fitness_cheer_message;
        public static final int fitness_clover_goal_progress = com.renvaria.android.covenet.R.string.fitness_clover_goal_progress;
        public static final int fitness_clovers_tab = com.renvaria.android.covenet.R.string.fitness_clovers_tab;
        public static final int fitness_delete = com.renvaria.android.covenet.R.string.fitness_delete;
        public static final int fitness_enter_valid_message = com.renvaria.android.covenet.R.string.fitness_enter_valid_message;
        public static final int fitness_invites_clovers = com.renvaria.android.covenet.R.string.fitness_invites_clovers;
        public static final int fitness_invites_recieved = com.renvaria.android.covenet.R.string.fitness_invites_recieved;
        public static final int fitness_invites_sent = com.renvaria.android.covenet.R.string.fitness_invites_sent;
        public static final int fitness_messages = com.renvaria.android.covenet.R.string.fitness_messages;
        public static final int fitness_non_zero_message = com.renvaria.android.covenet.R.string.fitness_non_zero_message;
        public static final int fitness_reinvite = com.renvaria.android.covenet.R.string.fitness_reinvite;
        public static final int fitness_reject = com.renvaria.android.covenet.R.string.fitness_reject;
        public static final int fitness_send_cheer_text = com.renvaria.android.covenet.R.string.fitness_send_cheer_text;
        public static final int fitness_send_congrats_text = com.renvaria.android.covenet.R.string.fitness_send_congrats_text;
        public static final int fitness_send_nudge_text = com.renvaria.android.covenet.R.string.fitness_send_nudge_text;
        public static final int fitness_steps_togo = com.renvaria.android.covenet.R.string.fitness_steps_togo;
        public static final int fitness_target_met = com.renvaria.android.covenet.R.string.fitness_target_met;
        public static final int fitness_target_udpate_message = com.renvaria.android.covenet.R.string.fitness_target_udpate_message;
        public static final int fitness_unfriend = com.renvaria.android.covenet.R.string.fitness_unfriend;
        /**
         * Each fitnessmsg_* entry and its _hasclovers partner are separate strings. Which one of a
         * pair is shown is decided by the calling code, not here.
         */
        public static final int fitnessmsg_70 = com.renvaria.android.covenet.R.string.fitnessmsg_70;
        public static final int fitnessmsg_70_95 = com.renvaria.android.covenet.R.string.fitnessmsg_70_95;
        public static final int fitnessmsg_70_95_hasclovers = com.renvaria.android.covenet.R.string.fitnessmsg_70_95_hasclovers;
        public static final int fitnessmsg_70_hasclovers = com.renvaria.android.covenet.R.string.fitnessmsg_70_hasclovers;
        public static final int fitnessmsg_90 = com.renvaria.android.covenet.R.string.fitnessmsg_90;
        public static final int fitnessmsg_90_hasclovers = com.renvaria.android.covenet.R.string.fitnessmsg_90_hasclovers;
        public static final int ft_steps_text = com.renvaria.android.covenet.R.string.ft_steps_text;
        public static final int gender_female = com.renvaria.android.covenet.R.string.gender_female;
        public static final int gender_male = com.renvaria.android.covenet.R.string.gender_male;
        public static final int gender_wontsay = com.renvaria.android.covenet.R.string.gender_wontsay;
        public static final int guardian = com.renvaria.android.covenet.R.string.guardian;
        public static final int inavlid_otp = com.renvaria.android.covenet.R.string.inavlid_otp;
        public static final int insert_sim_card = com.renvaria.android.covenet.R.string.insert_sim_card;
        public static final int internet_connection = com.renvaria.android.covenet.R.string.internet_connection;
        /**
         * invalid_phone_number and invalid_phone_number2 are two different strings. Only the first
         * also appears in the lowercase string holder.
         */
        public static final int invalid_phone_number = com.renvaria.android.covenet.R.string.invalid_phone_number;
        public static final int invalid_phone_number2 = com.renvaria.android.covenet.R.string.invalid_phone_number2;
        public static final int invitation_accepted = com.renvaria.android.covenet.R.string.invitation_accepted;
        public static final int invite_fitness_buddies_whatsapp = com.renvaria.android.covenet.R.string.invite_fitness_buddies_whatsapp;
        public static final int invite_safety_guardians_whatsapp = com.renvaria.android.covenet.R.string.invite_safety_guardians_whatsapp;
        public static final int is_your_clover = com.renvaria.android.covenet.R.string.is_your_clover;
        public static final int is_your_clover_pending = com.renvaria.android.covenet.R.string.is_your_clover_pending;
        public static final int is_your_guardian = com.renvaria.android.covenet.R.string.is_your_guardian;
        public static final int is_your_guardian_pending = com.renvaria.android.covenet.R.string.is_your_guardian_pending;
        public static final int just_to_let_you_know_you_are_already_part_of_the_titan_angel_network = com.renvaria.android.covenet.R.string.just_to_let_you_know_you_are_already_part_of_the_titan_angel_network;
        public static final int later = com.renvaria.android.covenet.R.string.later;
        public static final int less = com.renvaria.android.covenet.R.string.less;
        public static final int like = com.renvaria.android.covenet.R.string.like;
        public static final int location_disable = com.renvaria.android.covenet.R.string.location_disable;
        public static final int location_permisssion = com.renvaria.android.covenet.R.string.location_permisssion;
        public static final int logs = com.renvaria.android.covenet.R.string.logs;
        public static final int max_didgits_allowed = com.renvaria.android.covenet.R.string.max_didgits_allowed;
        public static final int message_removed = com.renvaria.android.covenet.R.string.message_removed;
        public static final int mobile_number_confirmation_text = com.renvaria.android.covenet.R.string.mobile_number_confirmation_text;
        public static final int msg_sent_to = com.renvaria.android.covenet.R.string.msg_sent_to;
        public static final int my_clover_grid = com.renvaria.android.covenet.R.string.my_clover_grid;
        public static final int my_safety_contacts_group = com.renvaria.android.covenet.R.string.my_safety_contacts_group;
        public static final int near_to_the_goal = com.renvaria.android.covenet.R.string.near_to_the_goal;
        public static final int needy_needs_help = com.renvaria.android.covenet.R.string.needy_needs_help;
        public static final int no = com.renvaria.android.covenet.R.string.no;
        public static final int no_sensor = com.renvaria.android.covenet.R.string.no_sensor;
        public static final int no_sensor_explain = com.renvaria.android.covenet.R.string.no_sensor_explain;
        public static final int not_accepted_status_msg = com.renvaria.android.covenet.R.string.not_accepted_status_msg;
        public static final int not_guardian_any_one = com.renvaria.android.covenet.R.string.not_guardian_any_one;
        public static final int not_yet_accepted = com.renvaria.android.covenet.R.string.not_yet_accepted;
        public static final int nudge = com.renvaria.android.covenet.R.string.nudge;
        public static final int nudge_goal_msg = com.renvaria.android.covenet.R.string.nudge_goal_msg;
        public static final int nudge_string = com.renvaria.android.covenet.R.string.nudge_string;
        public static final int ok = com.renvaria.android.covenet.R.string.ok;
        public static final int panic_alert_contacts_title = com.renvaria.android.covenet.R.string.panic_alert_contacts_title;
        public static final int panic_state_alert_button = com.renvaria.android.covenet.R.string.panic_state_alert_button;
        public static final int panic_state_alert_title = com.renvaria.android.covenet.R.string.panic_state_alert_title;
        public static final int panic_state_drive_button = com.renvaria.android.covenet.R.string.panic_state_drive_button;
        public static final int panic_state_drive_title = com.renvaria.android.covenet.R.string.panic_state_drive_title;
        public static final int passed_the_goal = com.renvaria.android.covenet.R.string.passed_the_goal;
        public static final int pending = com.renvaria.android.covenet.R.string.pending;
        public static final int permission_ext_camera_storage_message = com.renvaria.android.covenet.R.string.permission_ext_camera_storage_message;
        public static final int permission_ext_contact_message = com.renvaria.android.covenet.R.string.permission_ext_contact_message;
        public static final int permission_ext_location_message = com.renvaria.android.covenet.R.string.permission_ext_location_message;
        public static final int permission_ext_storage_message = com.renvaria.android.covenet.R.string.permission_ext_storage_message;
        public static final int permission_location_title = com.renvaria.android.covenet.R.string.permission_location_title;
        public static final int permission_location_title_new = com.renvaria.android.covenet.R.string.permission_location_title_new;
        public static final int personal_stats_updated_successfully = com.renvaria.android.covenet.R.string.personal_stats_updated_successfully;
        /**
         * phone_valid_desc and phone_valid_desc_clovenet are separate strings, as are the four
         * your_satfy_network_* variants at the end of this holder. Choosing a variant is left to
         * the caller, and a text change has to be made in each variant that should show it.
         */
        public static final int phone_valid_desc = com.renvaria.android.covenet.R.string.phone_valid_desc;
        public static final int phone_valid_desc_clovenet = com.renvaria.android.covenet.R.string.phone_valid_desc_clovenet;
        public static final int phone_verification_error = com.renvaria.android.covenet.R.string.phone_verification_error;
        public static final int phone_verify_code_timer = com.renvaria.android.covenet.R.string.phone_verify_code_timer;
        public static final int please_agree_terms = com.renvaria.android.covenet.R.string.please_agree_terms;
        public static final int please_select_clovers = com.renvaria.android.covenet.R.string.please_select_clovers;
        public static final int profile = com.renvaria.android.covenet.R.string.profile;
        public static final int quit_setup_toast_message = com.renvaria.android.covenet.R.string.quit_setup_toast_message;
        public static final int re_invite = com.renvaria.android.covenet.R.string.re_invite;
        public static final int re_invite_dialog = com.renvaria.android.covenet.R.string.re_invite_dialog;
        public static final int reached_the_goal = com.renvaria.android.covenet.R.string.reached_the_goal;
        public static final int register_with_new_number = com.renvaria.android.covenet.R.string.register_with_new_number;
        public static final int reject = com.renvaria.android.covenet.R.string.reject;
        public static final int reject_confirm_msg = com.renvaria.android.covenet.R.string.reject_confirm_msg;
        public static final int rejected = com.renvaria.android.covenet.R.string.rejected;
        public static final int remove_last_guardian_msg = com.renvaria.android.covenet.R.string.remove_last_guardian_msg;
        public static final int removing_user = com.renvaria.android.covenet.R.string.removing_user;
        public static final int removing_user_msg = com.renvaria.android.covenet.R.string.removing_user_msg;
        public static final int request_status = com.renvaria.android.covenet.R.string.request_status;
        public static final int resend_invite = com.renvaria.android.covenet.R.string.resend_invite;
        public static final int response_recorded = com.renvaria.android.covenet.R.string.response_recorded;
        public static final int responsible_group = com.renvaria.android.covenet.R.string.responsible_group;
        public static final int safety = com.renvaria.android.covenet.R.string.safety;
        public static final int safety_contacts_group = com.renvaria.android.covenet.R.string.safety_contacts_group;
        public static final int safety_empty_screen = com.renvaria.android.covenet.R.string.safety_empty_screen;
        public static final int secondlevelmsg = com.renvaria.android.covenet.R.string.secondlevelmsg;
        /**
         * Strings.send is a string, while id.send further down is a view id with a different
         * value. Taking the field from the wrong holder compiles, because both are ints, but
         * refers to another resource.
         */
        public static final int send = com.renvaria.android.covenet.R.string.send;
        /**
         * SignUpService shows this text for a ServerError, that is an HTTP error status. The
         * lowercase string holder has the same value under the same name.
         */
        public static final int server_udpate_error_msg = com.renvaria.android.covenet.R.string.server_udpate_error_msg;
        public static final int set_some_target_goal = com.renvaria.android.covenet.R.string.set_some_target_goal;
        public static final int share_my_location = com.renvaria.android.covenet.R.string.share_my_location;
        public static final int sign_up = com.renvaria.android.covenet.R.string.sign_up;
        public static final int sms_otp_not_received = com.renvaria.android.covenet.R.string.sms_otp_not_received;
        public static final int sms_reminder_sent = com.renvaria.android.covenet.R.string.sms_reminder_sent;
        public static final int social_sign_up_terms = com.renvaria.android.covenet.R.string.social_sign_up_terms;
        public static final int sounded_alarm = com.renvaria.android.covenet.R.string.sounded_alarm;
        public static final int special_someone_invalid = com.renvaria.android.covenet.R.string.special_someone_invalid;
        public static final int start_selecting_angels = com.renvaria.android.covenet.R.string.start_selecting_angels;
        public static final int stats = com.renvaria.android.covenet.R.string.stats;
        public static final int tau_choose = com.renvaria.android.covenet.R.string.tau_choose;
        public static final int tay_dialog_msg = com.renvaria.android.covenet.R.string.tay_dialog_msg;
        public static final int tay_manage_contacts_title = com.renvaria.android.covenet.R.string.tay_manage_contacts_title;
        public static final int terms_conditions_title = com.renvaria.android.covenet.R.string.terms_conditions_title;
        public static final int they_liked_message = com.renvaria.android.covenet.R.string.they_liked_message;
        public static final int thinking_about_you = com.renvaria.android.covenet.R.string.thinking_about_you;
        public static final int to_pair_with_you = com.renvaria.android.covenet.R.string.to_pair_with_you;
        public static final int toady_string = com.renvaria.android.covenet.R.string.toady_string;
        public static final int undo = com.renvaria.android.covenet.R.string.undo;
        public static final int unexpected_error = com.renvaria.android.covenet.R.string.unexpected_error;
        public static final int update_number = com.renvaria.android.covenet.R.string.update_number;
        public static final int update_profile = com.renvaria.android.covenet.R.string.update_profile;
        public static final int update_success = com.renvaria.android.covenet.R.string.update_success;
        public static final int user_guide = com.renvaria.android.covenet.R.string.user_guide;
        public static final int verify = com.renvaria.android.covenet.R.string.verify;
        public static final int warning = com.renvaria.android.covenet.R.string.warning;
        public static final int willing_to_help_message = com.renvaria.android.covenet.R.string.willing_to_help_message;
        public static final int yes = com.renvaria.android.covenet.R.string.yes;
        public static final int yesterday_string = com.renvaria.android.covenet.R.string.yesterday_string;
        public static final int you_are_clover_to = com.renvaria.android.covenet.R.string.you_are_clover_to;
        public static final int you_are_clover_to_pending = com.renvaria.android.covenet.R.string.you_are_clover_to_pending;
        public static final int you_are_guardian_to = com.renvaria.android.covenet.R.string.you_are_guardian_to;
        public static final int you_are_guardian_to_pending = com.renvaria.android.covenet.R.string.you_are_guardian_to_pending;
        public static final int you_have_selected = com.renvaria.android.covenet.R.string.you_have_selected;
        public static final int you_liked_message = com.renvaria.android.covenet.R.string.you_liked_message;
        public static final int your_relationship_string = com.renvaria.android.covenet.R.string.your_relationship_string;
        public static final int your_response_is_recorded = com.renvaria.android.covenet.R.string.your_response_is_recorded;
        public static final int your_response_is_recorded_you_will_be_contacted = com.renvaria.android.covenet.R.string.your_response_is_recorded_you_will_be_contacted;
        public static final int your_satfy_network_not_ok = com.renvaria.android.covenet.R.string.your_satfy_network_not_ok;
        public static final int your_satfy_network_not_ok_clovenet = com.renvaria.android.covenet.R.string.your_satfy_network_not_ok_clovenet;
        public static final int your_satfy_network_ok = com.renvaria.android.covenet.R.string.your_satfy_network_ok;
        public static final int your_satfy_network_ok_clovenet = com.renvaria.android.covenet.R.string.your_satfy_network_ok_clovenet;
    }

    /**
     * Colors holds R.color ids, not colour values. Resolve them with
     * ContextCompat.getColor(context, id) or Resources.getColor before passing them to
     * setTextColor or setBackgroundColor. Passing the id itself compiles, since both are ints, but
     * paints an unrelated colour. TabColorizer.getIndicatorColor is documented as returning a
     * colour, so an id from here needs the same resolving before it is returned there.
     */
    public static final class Colors {
        private Colors() {
        }

        public static final int black_color = com.renvaria.android.covenet.R.color.black_color;
        public static final int brandcolor = com.renvaria.android.covenet.R.color.brandcolor;
        public static final int clove_fg_text_color = com.renvaria.android.covenet.R.color.clove_fg_text_color;
        public static final int colorPrimary = com.renvaria.android.covenet.R.color.colorPrimary;
        public static final int dark_megenta = com.renvaria.android.covenet.R.color.dark_megenta;
        public static final int darker_megenta = com.renvaria.android.covenet.R.color.darker_megenta;
        public static final int fitness_primary_color = com.renvaria.android.covenet.R.color.fitness_primary_color;
        public static final int graph_text_color = com.renvaria.android.covenet.R.color.graph_text_color;
        public static final int transparent_background = com.renvaria.android.covenet.R.color.transparent_background;
        /**
         * white and white_color are separate colour resources, so changing one does not change the
         * other. clove_fg_text_color, dark_megenta, darker_megenta, fitness_primary_color,
         * graph_text_color and white are also in the lowercase color holder with the same values.
         */
        public static final int white = com.renvaria.android.covenet.R.color.white;
        public static final int white_color = com.renvaria.android.covenet.R.color.white_color;
    }

    /**
     * Drawables holds R.drawable ids for ImageView.setImageResource, View.setBackgroundResource or
     * ContextCompat.getDrawable. Drawables.cheer and Drawables.nudge are images whose values are
     * unrelated to Strings.cheer and Strings.nudge. Every entry except clap, group_132, ic_cheer,
     * tay_select and tick_background_without_solid is repeated in the lowercase drawable holder.
     */
    public static final class Drawables {
        private Drawables() {
        }

        public static final int cheer = com.renvaria.android.covenet.R.drawable.cheer;
        /**
         * clap and notification_clap are two different drawables; only notification_clap has a
         * twin in the lowercase holder.
         */
        public static final int clap = com.renvaria.android.covenet.R.drawable.clap;
        public static final int clover_selected2 = com.renvaria.android.covenet.R.drawable.clover_selected2;
        public static final int delete_icon = com.renvaria.android.covenet.R.drawable.delete_icon;
        public static final int group_132 = com.renvaria.android.covenet.R.drawable.group_132;
        public static final int guardian_icon = com.renvaria.android.covenet.R.drawable.guardian_icon;
        public static final int ic_cheer = com.renvaria.android.covenet.R.drawable.ic_cheer;
        public static final int left_arrow_color = com.renvaria.android.covenet.R.drawable.left_arrow_color;
        public static final int line_divider = com.renvaria.android.covenet.R.drawable.line_divider;
        public static final int notificat_covenet = com.renvaria.android.covenet.R.drawable.notificat_covenet;
        public static final int notification_clap = com.renvaria.android.covenet.R.drawable.notification_clap;
        public static final int nudge = com.renvaria.android.covenet.R.drawable.nudge;
        public static final int profile_icon = com.renvaria.android.covenet.R.drawable.profile_icon;
        public static final int right_arrow_color = com.renvaria.android.covenet.R.drawable.right_arrow_color;
        public static final int tay_select = com.renvaria.android.covenet.R.drawable.tay_select;
        public static final int tick_background_without_solid = com.renvaria.android.covenet.R.drawable.tick_background_without_solid;
        public static final int tranparent_rounded_corner_resource = com.renvaria.android.covenet.R.drawable.tranparent_rounded_corner_resource;
    }

    /**
     * Styles holds R.style ids, such as the themeResId of the Dialog(Context, int) constructor.
     * CustomDialog and CustomDialogTheme are two separate styles; the attributes each one sets are
     * defined in the styles XML, not here.
     */
    public static final class Styles {
        private Styles() {
        }

        public static final int CustomDialog = com.renvaria.android.covenet.R.style.CustomDialog;
        public static final int CustomDialogTheme = com.renvaria.android.covenet.R.style.CustomDialogTheme;
    }

    /**
     * Animations, Anims, anim and animation all read from R.anim.
     * AnimationUtils.loadAnimation(context, id) builds a new Animation from the XML on each call.
     * MyAnimation is built in code and has no entry in these holders.
     */
    public static final class Animations {
        private Animations() {
        }

        /**
         * Animations.blink has the same value as Anims.blink. scale_up_small is a different
         * resource from anim.scale_up, so the two can differ in size and timing.
         */
        public static final int blink = com.renvaria.android.covenet.R.anim.blink;
        public static final int scale_up_small = com.renvaria.android.covenet.R.anim.scale_up_small;
        public static final int shake = com.renvaria.android.covenet.R.anim.shake;
        public static final int translate_heart_left = com.renvaria.android.covenet.R.anim.translate_heart_left;
        public static final int translate_heart_up = com.renvaria.android.covenet.R.anim.translate_heart_up;
    }

    /**
     * Anims.shrink_alpha, anim.shrink_alpha and animation.shrink_alpha are one resource reached
     * through three holders, and Anims.blink equals Animations.blink. Changing the XML of either
     * resource changes the animation wherever any of these fields is used.
     */
    public static final class Anims {
        private Anims() {
        }

        public static final int blink = com.renvaria.android.covenet.R.anim.blink;
        public static final int shrink_alpha = com.renvaria.android.covenet.R.anim.shrink_alpha;
    }

    /**
     * The lowercase id holder repeats part of Ids with the same R.id fields and adds ids found
     * nowhere else in this file, such as beloved_one_pic, dnd_fragment_container, empty_view,
     * guardian_invite_g1_iv to g5_iv, the invites_sent_* views and user_prof_pic. Search both
     * holders when looking for an id; adding a field that already exists in the other holder gives
     * a second name for the same int, not a new id.
     */
    public static final class id {
        private id() {
        }

        public static final int beloved_one_pic = com.renvaria.android.covenet.R.id.beloved_one_pic;
        public static final int connection_list_layout = com.renvaria.android.covenet.R.id.connection_list_layout;
        public static final int contact_angel_selected_iv = com.renvaria.android.covenet.R.id.contact_angel_selected_iv;
        public static final int contact_angel_selected_layout = com.renvaria.android.covenet.R.id.contact_angel_selected_layout;
        public static final int contact_delete_btn = com.renvaria.android.covenet.R.id.contact_delete_btn;
        public static final int contact_delete_layout = com.renvaria.android.covenet.R.id.contact_delete_layout;
        /**
         * contact_guardian_selected_iv matches the field of the same name in Ids.
         * contact_guardian_selected_layout and the two contact_angel_selected_* ids exist only in
         * this holder.
         */
        public static final int contact_guardian_selected_iv = com.renvaria.android.covenet.R.id.contact_guardian_selected_iv;
        public static final int contact_guardian_selected_layout = com.renvaria.android.covenet.R.id.contact_guardian_selected_layout;
        public static final int contact_name_tv = com.renvaria.android.covenet.R.id.contact_name_tv;
        public static final int contact_phonenumber_tv = com.renvaria.android.covenet.R.id.contact_phonenumber_tv;
        public static final int contact_photo_iv = com.renvaria.android.covenet.R.id.contact_photo_iv;
        public static final int contacts_progress_bar = com.renvaria.android.covenet.R.id.contacts_progress_bar;
        public static final int dialog_message_tv = com.renvaria.android.covenet.R.id.dialog_message_tv;
        public static final int dialog_no_button = com.renvaria.android.covenet.R.id.dialog_no_button;
        public static final int dialog_title_tv = com.renvaria.android.covenet.R.id.dialog_title_tv;
        public static final int dialog_yes_button = com.renvaria.android.covenet.R.id.dialog_yes_button;
        public static final int dnd_fragment_container = com.renvaria.android.covenet.R.id.dnd_fragment_container;
        public static final int empty_view = com.renvaria.android.covenet.R.id.empty_view;
        public static final int guardian_invite_et_searchcontacts = com.renvaria.android.covenet.R.id.guardian_invite_et_searchcontacts;
        /**
         * guardian_invite_g1_iv to g5_iv are five separate ids. Their values are assigned by the
         * build and are not guaranteed to be consecutive, so code has to name each one rather than
         * add an offset to the first.
         */
        public static final int guardian_invite_g1_iv = com.renvaria.android.covenet.R.id.guardian_invite_g1_iv;
        public static final int guardian_invite_g2_iv = com.renvaria.android.covenet.R.id.guardian_invite_g2_iv;
        public static final int guardian_invite_g3_iv = com.renvaria.android.covenet.R.id.guardian_invite_g3_iv;
        public static final int guardian_invite_g4_iv = com.renvaria.android.covenet.R.id.guardian_invite_g4_iv;
        public static final int guardian_invite_g5_iv = com.renvaria.android.covenet.R.id.guardian_invite_g5_iv;
        public static final int guardian_invite_lv_contacts = com.renvaria.android.covenet.R.id.guardian_invite_lv_contacts;
        public static final int guardian_invite_search_ll = com.renvaria.android.covenet.R.id.guardian_invite_search_ll;
        public static final int guardian_invite_submit_button = com.renvaria.android.covenet.R.id.guardian_invite_submit_button;
        public static final int guardian_invite_top_ll = com.renvaria.android.covenet.R.id.guardian_invite_top_ll;
        public static final int initial_layout = com.renvaria.android.covenet.R.id.initial_layout;
        public static final int initial_ok_btn = com.renvaria.android.covenet.R.id.initial_ok_btn;
        public static final int invite_sent_ok_btn = com.renvaria.android.covenet.R.id.invite_sent_ok_btn;
        public static final int invites_sent_clovers_tv = com.renvaria.android.covenet.R.id.invites_sent_clovers_tv;
        public static final int invites_sent_guardian_tv = com.renvaria.android.covenet.R.id.invites_sent_guardian_tv;
        public static final int invites_sent_layout = com.renvaria.android.covenet.R.id.invites_sent_layout;
        public static final int llStatusLayout = com.renvaria.android.covenet.R.id.llStatusLayout;
        public static final int message_text = com.renvaria.android.covenet.R.id.message_text;
        public static final int modify = com.renvaria.android.covenet.R.id.modify;
        public static final int msg = com.renvaria.android.covenet.R.id.msg;
        public static final int no_clover_layout = com.renvaria.android.covenet.R.id.no_clover_layout;
        public static final int notification_count = com.renvaria.android.covenet.R.id.notification_count;
        /**
         * notificaton keeps its spelling from the layout and is a different id from
         * notification_count and the notification_* ids in Ids.
         */
        public static final int notificaton = com.renvaria.android.covenet.R.id.notificaton;
        public static final int pending_request = com.renvaria.android.covenet.R.id.pending_request;
        /**
         * id.send is R.id.send, a view id distinct from Strings.send (R.string.send) and from
         * Ids.msg_send.
         */
        public static final int send = com.renvaria.android.covenet.R.id.send;
        public static final int share_location = com.renvaria.android.covenet.R.id.share_location;
        public static final int swipeContainer = com.renvaria.android.covenet.R.id.swipeContainer;
        public static final int tau_progressbar = com.renvaria.android.covenet.R.id.tau_progressbar;
        public static final int tau_tool_bar = com.renvaria.android.covenet.R.id.tau_tool_bar;
        public static final int user_prof_pic = com.renvaria.android.covenet.R.id.user_prof_pic;
    }

    /**
     * The lowercase string holder repeats eighteen entries of Strings with the same values. Six
     * entries exist only here: guardians_invited_success, invite_sent_clovers,
     * invite_sent_guardians, network_access_error, search_contacts and select_note_msg.
     */
    public static final class string {
        private string() {
        }

        public static final int add = com.renvaria.android.covenet.R.string.add;
        public static final int add_guardians = com.renvaria.android.covenet.R.string.add_guardians;
        public static final int add_remove_clovers = com.renvaria.android.covenet.R.string.add_remove_clovers;
        public static final int checkyourinternet = com.renvaria.android.covenet.R.string.checkyourinternet;
        public static final int contact_added = com.renvaria.android.covenet.R.string.contact_added;
        public static final int contact_removed = com.renvaria.android.covenet.R.string.contact_removed;
        /**
         * guardians_invited_success is a different string from Strings.angels_invited_success, so
         * each is shown only where its own field is used.
         */
        public static final int guardians_invited_success = com.renvaria.android.covenet.R.string.guardians_invited_success;
        public static final int invalid_phone_number = com.renvaria.android.covenet.R.string.invalid_phone_number;
        public static final int invitation_accepted = com.renvaria.android.covenet.R.string.invitation_accepted;
        public static final int invite_sent_clovers = com.renvaria.android.covenet.R.string.invite_sent_clovers;
        public static final int invite_sent_guardians = com.renvaria.android.covenet.R.string.invite_sent_guardians;
        public static final int later = com.renvaria.android.covenet.R.string.later;
        public static final int msg_sent_to = com.renvaria.android.covenet.R.string.msg_sent_to;
        /**
         * network_access_error is its own text, separate from checkyourinternet and
         * Strings.internet_connection, so rewording one connection message leaves the others
         * unchanged.
         */
        public static final int network_access_error = com.renvaria.android.covenet.R.string.network_access_error;
        public static final int not_yet_accepted = com.renvaria.android.covenet.R.string.not_yet_accepted;
        public static final int pending = com.renvaria.android.covenet.R.string.pending;
        public static final int rejected = com.renvaria.android.covenet.R.string.rejected;
        public static final int safety_empty_screen = com.renvaria.android.covenet.R.string.safety_empty_screen;
        public static final int search_contacts = com.renvaria.android.covenet.R.string.search_contacts;
        public static final int select_note_msg = com.renvaria.android.covenet.R.string.select_note_msg;
        public static final int server_udpate_error_msg = com.renvaria.android.covenet.R.string.server_udpate_error_msg;
        public static final int thinking_about_you = com.renvaria.android.covenet.R.string.thinking_about_you;
        public static final int unexpected_error = com.renvaria.android.covenet.R.string.unexpected_error;
        public static final int update_success = com.renvaria.android.covenet.R.string.update_success;
    }

    /**
     * Three of this holder's seven entries, fragment_guardian_invite,
     * fragment_guardian_invite_withexplist and generic_yes_no_dialog_layout, equal fields of
     * Layouts. activity_dndd, initial_fragment, activity_thinking_about_you and
     * connection_list_item_new are only here.
     */
    public static final class layout {
        private layout() {
        }

        public static final int activity_dndd = com.renvaria.android.covenet.R.layout.activity_dndd;
        public static final int fragment_guardian_invite = com.renvaria.android.covenet.R.layout.fragment_guardian_invite;
        public static final int fragment_guardian_invite_withexplist = com.renvaria.android.covenet.R.layout.fragment_guardian_invite_withexplist;
        public static final int generic_yes_no_dialog_layout = com.renvaria.android.covenet.R.layout.generic_yes_no_dialog_layout;
        public static final int initial_fragment = com.renvaria.android.covenet.R.layout.initial_fragment;
        /**
         * activity_thinking_about_you is a different layout from
         * Layouts.activity_thinking_about_you_log and
         * Layouts.activity_choose_contacts_for_thinking_about_you.
         */
        public static final int activity_thinking_about_you = com.renvaria.android.covenet.R.layout.activity_thinking_about_you;
        public static final int connection_list_item_new = com.renvaria.android.covenet.R.layout.connection_list_item_new;
    }

    /**
     * The lowercase drawable holder holds R.drawable ids, many of them in pairs such as arrow_down
     * and arrow_down_black, rounded_button_bg and rounded_button_bg_unselected, or selected_angel
     * and non_selected_angel. Each member of a pair is a separate image, and switching between
     * them by state is left to the calling code.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int arrow_down = com.renvaria.android.covenet.R.drawable.arrow_down;
        public static final int arrow_down_black = com.renvaria.android.covenet.R.drawable.arrow_down_black;
        public static final int arrow_icon_for_list = com.renvaria.android.covenet.R.drawable.arrow_icon_for_list;
        public static final int arrow_up = com.renvaria.android.covenet.R.drawable.arrow_up;
        public static final int arrow_up_black = com.renvaria.android.covenet.R.drawable.arrow_up_black;
        public static final int cheer = com.renvaria.android.covenet.R.drawable.cheer;
        public static final int clove_logo_icon = com.renvaria.android.covenet.R.drawable.clove_logo_icon;
        public static final int clover_selected2 = com.renvaria.android.covenet.R.drawable.clover_selected2;
        public static final int corporate_network = com.renvaria.android.covenet.R.drawable.corporate_network;
        /**
         * day_graph_selected_bg, month_graph_selected_bg and week_graph_selected_bg are three
         * separate drawables, so each one can be restyled on its own.
         */
        public static final int day_graph_selected_bg = com.renvaria.android.covenet.R.drawable.day_graph_selected_bg;
        public static final int delete_icon = com.renvaria.android.covenet.R.drawable.delete_icon;
        public static final int dialog_bg = com.renvaria.android.covenet.R.drawable.dialog_bg;
        public static final int disable_location = com.renvaria.android.covenet.R.drawable.disable_location;
        public static final int female_selected = com.renvaria.android.covenet.R.drawable.female_selected;
        public static final int female_unselected = com.renvaria.android.covenet.R.drawable.female_unselected;
        public static final int goals_steps_icon = com.renvaria.android.covenet.R.drawable.goals_steps_icon;
        public static final int guardian_icon = com.renvaria.android.covenet.R.drawable.guardian_icon;
        public static final int guardian_list_selected = com.renvaria.android.covenet.R.drawable.guardian_list_selected;
        public static final int guardian_tab = com.renvaria.android.covenet.R.drawable.guardian_tab;
        public static final int ham_tau_covenet = com.renvaria.android.covenet.R.drawable.ham_tau_covenet;
        public static final int heartoutline = com.renvaria.android.covenet.R.drawable.heartoutline;
        public static final int ic_manage_contacts_generic = com.renvaria.android.covenet.R.drawable.ic_manage_contacts_generic;
        public static final int ic_thumbs_up = com.renvaria.android.covenet.R.drawable.ic_thumbs_up;
        public static final int icon_location = com.renvaria.android.covenet.R.drawable.icon_location;
        public static final int left_arrow_color = com.renvaria.android.covenet.R.drawable.left_arrow_color;
        public static final int likeheart = com.renvaria.android.covenet.R.drawable.likeheart;
        public static final int line_divider = com.renvaria.android.covenet.R.drawable.line_divider;
        /**
         * male_selected, male_unselected, female_selected and female_unselected are drawables.
         * They are separate from the gender_selected and gender_unselected colours below, which
         * need resolving to colour values before use.
         */
        public static final int male_selected = com.renvaria.android.covenet.R.drawable.male_selected;
        public static final int male_unselected = com.renvaria.android.covenet.R.drawable.male_unselected;
        public static final int month_graph_selected_bg = com.renvaria.android.covenet.R.drawable.month_graph_selected_bg;
        public static final int non_selected_angel = com.renvaria.android.covenet.R.drawable.non_selected_angel;
        public static final int non_selected_guardian = com.renvaria.android.covenet.R.drawable.non_selected_guardian;
        public static final int notificat = com.renvaria.android.covenet.R.drawable.notificat;
        public static final int notificat_covenet = com.renvaria.android.covenet.R.drawable.notificat_covenet;
        public static final int notification_clap = com.renvaria.android.covenet.R.drawable.notification_clap;
        public static final int nudge = com.renvaria.android.covenet.R.drawable.nudge;
        public static final int profile_icon = com.renvaria.android.covenet.R.drawable.profile_icon;
        public static final int profile_pic_default = com.renvaria.android.covenet.R.drawable.profile_pic_default;
        public static final int radio_button_with_tick = com.renvaria.android.covenet.R.drawable.radio_button_with_tick;
        public static final int right_arrow_color = com.renvaria.android.covenet.R.drawable.right_arrow_color;
        public static final int rounded_button_bg = com.renvaria.android.covenet.R.drawable.rounded_button_bg;
        public static final int rounded_button_bg_unselected = com.renvaria.android.covenet.R.drawable.rounded_button_bg_unselected;
        public static final int safety_contact_tab = com.renvaria.android.covenet.R.drawable.safety_contact_tab;
        public static final int safety_weak = com.renvaria.android.covenet.R.drawable.safety_weak;
        public static final int selected_angel = com.renvaria.android.covenet.R.drawable.selected_angel;
        public static final int selected_guardian = com.renvaria.android.covenet.R.drawable.selected_guardian;
        public static final int tick_box = com.renvaria.android.covenet.R.drawable.tick_box;
        public static final int tranparent_rounded_corner_resource = com.renvaria.android.covenet.R.drawable.tranparent_rounded_corner_resource;
        public static final int we_notification_logo = com.renvaria.android.covenet.R.drawable.we_notification_logo;
        public static final int week_graph_selected_bg = com.renvaria.android.covenet.R.drawable.week_graph_selected_bg;
        public static final int yellow_circle = com.renvaria.android.covenet.R.drawable.yellow_circle;
    }

    /**
     * The lowercase color holder holds R.color ids that must be resolved with
     * ContextCompat.getColor before being used as colours. clove_fg_text_color, dark_megenta,
     * darker_megenta, fitness_primary_color, graph_text_color and white share values with Colors;
     * the other entries are only here.
     */
    public static final class color {
        private color() {
        }

        public static final int btn_text_color = com.renvaria.android.covenet.R.color.btn_text_color;
        public static final int clove_fg_text_color = com.renvaria.android.covenet.R.color.clove_fg_text_color;
        public static final int clove_fg_text_on_light_color = com.renvaria.android.covenet.R.color.clove_fg_text_on_light_color;
        public static final int clove_non_selected_color = com.renvaria.android.covenet.R.color.clove_non_selected_color;
        public static final int clove_selected_color = com.renvaria.android.covenet.R.color.clove_selected_color;
        public static final int clove_selected_guardian_color = com.renvaria.android.covenet.R.color.clove_selected_guardian_color;
        public static final int clover_color = com.renvaria.android.covenet.R.color.clover_color;
        public static final int dark_gray_color = com.renvaria.android.covenet.R.color.dark_gray_color;
        public static final int dark_megenta = com.renvaria.android.covenet.R.color.dark_megenta;
        public static final int darker_megenta = com.renvaria.android.covenet.R.color.darker_megenta;
        public static final int fitness_primary_color = com.renvaria.android.covenet.R.color.fitness_primary_color;
        public static final int fitness_primarydark_color = com.renvaria.android.covenet.R.color.fitness_primarydark_color;
        public static final int gender_selected = com.renvaria.android.covenet.R.color.gender_selected;
        public static final int gender_unselected = com.renvaria.android.covenet.R.color.gender_unselected;
        public static final int graph_text_color = com.renvaria.android.covenet.R.color.graph_text_color;
        public static final int green_color = com.renvaria.android.covenet.R.color.green_color;
        public static final int myprofile = com.renvaria.android.covenet.R.color.myprofile;
        public static final int myprofile_dark = com.renvaria.android.covenet.R.color.myprofile_dark;
        /**
         * panic_toolbar_primary and panic_toolbar_primary_dark, like the other *_dark pairs in
         * this holder, are separate resources; nothing here ties a colour to its _dark partner.
         */
        public static final int panic_toolbar_primary = com.renvaria.android.covenet.R.color.panic_toolbar_primary;
        public static final int panic_toolbar_primary_dark = com.renvaria.android.covenet.R.color.panic_toolbar_primary_dark;
        public static final int tay_primary_color = com.renvaria.android.covenet.R.color.tay_primary_color;
        public static final int tay_primary_dark_color = com.renvaria.android.covenet.R.color.tay_primary_dark_color;
        public static final int white = com.renvaria.android.covenet.R.color.white;
    }

    /**
     * fade_in and scale_up exist only in this holder. shrink_alpha here is the same resource as in
     * Anims and animation.
     */
    public static final class anim {
        private anim() {
        }

        public static final int fade_in = com.renvaria.android.covenet.R.anim.fade_in;
        public static final int scale_up = com.renvaria.android.covenet.R.anim.scale_up;
        public static final int shrink_alpha = com.renvaria.android.covenet.R.anim.shrink_alpha;
    }

    /**
     * The single entry has the same value as anim.shrink_alpha and Anims.shrink_alpha.
     */
    public static final class animation {
        private animation() {
        }

        public static final int shrink_alpha = com.renvaria.android.covenet.R.anim.shrink_alpha;
    }

    /**
     * Holds R.array ids, read with getStringArray, getIntArray or obtainTypedArray. The id does
     * not say which accessor fits; that follows from the element type in the array's XML. The two
     * arrays are independent resources, and nothing here ties their lengths or order together.
     */
    public static final class array {
        private array() {
        }

        public static final int country_isd_iso_code = com.renvaria.android.covenet.R.array.country_isd_iso_code;
        public static final int country_isd_un_code = com.renvaria.android.covenet.R.array.country_isd_un_code;
    }

    /**
     * Holds R.mipmap ids. Mipmap resources keep every density in the build, unlike drawables. The
     * two icons are separate resources, and which one the app uses as its icon is set in the
     * manifest, not here.
     */
    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher_covenet = com.renvaria.android.covenet.R.mipmap.ic_launcher_covenet;
        public static final int ic_launcher_titanwe = com.renvaria.android.covenet.R.mipmap.ic_launcher_titanwe;
    }
}
