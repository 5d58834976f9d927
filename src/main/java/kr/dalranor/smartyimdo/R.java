package kr.dalranor.smartyimdo;

/**
 * Master object for all of the application's resources.
 */
public final class R {
  private R() {}

  /**
   * Color resources
   */
  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int purple_200 = 0x7f050300;

    public static final int purple_500 = 0x7f050301;

    public static final int purple_700 = 0x7f050302;

    public static final int teal_200 = 0x7f05030f;

    public static final int teal_700 = 0x7f050310;

    public static final int white = 0x7f050313;
  }

  /**
   * Dimension resources
   */
  public static final class dimen {
    private dimen() {}

    public static final int fab_margin = 0x7f060090;
  }

  /**
   * Drawable resources
   */
  public static final class drawable {
    private drawable() {}

    public static final int dialog_background = 0x7f07009a;

    public static final int dialog_button_no = 0x7f07009b;

    public static final int dialog_button_ok = 0x7f07009c;

    public static final int dialog_button_yes = 0x7f07009d;

    public static final int dialog_title = 0x7f07009e;

    public static final int ic_close = 0x7f0700aa;

    public static final int ic_launcher = 0x7f0700ac;

    public static final int ic_launcher_background = 0x7f0700ad;

    public static final int ic_launcher_foreground = 0x7f0700ae;

    public static final int ic_notification = 0x7f0700b4;
  }

  /**
   * ID resources
   */
  public static final class id {
    private id() {}

    public static final int dialog_bt_no = 0x7f080085;

    public static final int dialog_bt_ok = 0x7f080086;

    public static final int dialog_bt_yes = 0x7f080087;

    public static final int dialog_fl_close = 0x7f080089;

    public static final int dialog_tv_message = 0x7f08008a;

    public static final int dialog_tv_title = 0x7f08008b;

    public static final int wv_main = 0x7f0801cd;
  }

  /**
   * Layout resources
   */
  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0b001c;

    public static final int activity_web = 0x7f0b001d;

    public static final int dialog_confirm = 0x7f0b002e;

    public static final int dialog_query = 0x7f0b002f;

    public static final int dialog_warnning = 0x7f0b0030;
  }

  /**
   * Mipmap resources
   */
  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;

    public static final int ic_launcher_round = 0x7f0d0001;
  }

  /**
   * String resources.
   * &lt;p&gt;These resources are used at runtime to retrieve localized text.
   */
  public static final class string {
    private string() {}

    public static final int beacon_parser = 0x7f0f001d;

    public static final int lb_app_exit = 0x7f0f0049;

    public static final int lb_app_name = 0x7f0f004a;

    public static final int lb_app_no = 0x7f0f004b;

    public static final int lb_app_ok = 0x7f0f004c;

    public static final int lb_app_yes = 0x7f0f004d;

    public static final int mg_app_downloading = 0x7f0f0074;

    public static final int mg_back_press_exit = 0x7f0f0075;

    public static final int mg_beacon_scanning = 0x7f0f0076;

    public static final int mg_exit = 0x7f0f0077;

    public static final int mg_ignore_battery_opt = 0x7f0f0078;

    public static final int mg_network_error = 0x7f0f0079;

    public static final int mg_new_ver_exist = 0x7f0f007a;

    public static final int mg_not_supported_dev = 0x7f0f007b;

    public static final int mg_perms_required = 0x7f0f007c;

    public static final int mg_req_open_gate = 0x7f0f007d;

    public static final int mg_scan_failed = 0x7f0f007e;
  }

  /**
   * Style resources
   */
  public static final class style {
    private style() {}

    public static final int AlertDialogTheme = 0x7f100002;

    public static final int Theme_IdeaParking = 0x7f100228;

    public static final int Theme_IdeaParking_AppBarOverlay = 0x7f100229;

    public static final int Theme_IdeaParking_NoActionBar = 0x7f10022a;

    public static final int Theme_IdeaParking_PopupOverlay = 0x7f10022b;
  }

  /**
   * XML resources
   */
  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f120000;

    public static final int data_extraction_rules = 0x7f120001;

    public static final int path = 0x7f120002;
  }
}
