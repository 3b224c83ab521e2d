package com.belvarel.medical;

public final class R {
    public static final class styleable {
        public static final int[] AccentRatingBar = { 0x01010030, 0x01010031, 0x01010206 };
        public static final int AccentRatingBar_android_colorBackground = 1;
        public static final int AccentRatingBar_android_colorForeground = 0;
        public static final int AccentRatingBar_android_colorForegroundInverse = 2;

        public static final int[] AccentSearchView = { 0x010100d4 };
        public static final int AccentSearchView_android_background = 0;


        public static final int[] AccentSwitch = { 0x01010034, 0x01010124, 0x01010125, 0x01010142, 0x0101036e, 0x0101036f, 0x01010370, 0x01010371, 0x01010372 };
        public static final int AccentSwitch_android_switchMinWidth = 6;
        public static final int AccentSwitch_android_switchPadding = 7;
        public static final int AccentSwitch_android_switchTextAppearance = 4;
        public static final int AccentSwitch_android_textAppearance = 0;
        public static final int AccentSwitch_android_textOff = 2;
        public static final int AccentSwitch_android_textOn = 1;
        public static final int AccentSwitch_android_thumb = 3;
        public static final int AccentSwitch_android_thumbTextPadding = 8;
        public static final int AccentSwitch_android_track = 5;




        public static final int[] AdsAttrs = { 0x7f010014, 0x7f010015, 0x7f010016 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] ColoredActionBarStacked = { 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b };
        public static final int ColoredActionBarStacked_accentBackgroundColor = 3;
        public static final int ColoredActionBarStacked_accentBackgroundOpacity = 4;
        public static final int ColoredActionBarStacked_accentLineColor = 1;
        public static final int ColoredActionBarStacked_accentLineOpacity = 2;
        public static final int ColoredActionBarStacked_accentLineWidth = 0;

        public static final int[] HoloAccent = { 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022 };
        public static final int HoloAccent_accentColor = 0;
        public static final int HoloAccent_accentColorActionBar = 2;
        public static final int HoloAccent_accentColorDark = 1;
        public static final int HoloAccent_accentColorDarkDrawable = 6;
        public static final int HoloAccent_accentColorDarkReference = 4;
        public static final int HoloAccent_accentColorDrawable = 5;
        public static final int HoloAccent_accentColorReference = 3;

        public static final int[] JazzyListView = { 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027 };
        public static final int JazzyListView_effect = 0;
        public static final int JazzyListView_max_velocity = 4;
        public static final int JazzyListView_only_animate_fling = 2;
        public static final int JazzyListView_only_animate_new_items = 1;
        public static final int JazzyListView_simulate_grid_with_list = 3;

        public static final int[] MapAttrs = { 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035 };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;

        public static final int[] NumberPicker = { 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f };
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;

        public static final int[] ScrollLayout = { 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043 };
        public static final int ScrollLayout_childHeight = 3;
        public static final int ScrollLayout_childWidth = 2;
        public static final int ScrollLayout_labelerClass = 0;
        public static final int ScrollLayout_labelerFormat = 1;
        public static final int[] TextAppearanceAccentSwitch = { 0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x01010099, 0x0101009a, 0x0101009b, 0x0101038c, 0x010103ac };
        public static final int TextAppearanceAccentSwitch_android_fontFamily = 8;
        public static final int TextAppearanceAccentSwitch_android_textAllCaps = 7;
        public static final int TextAppearanceAccentSwitch_android_textColor = 3;
        public static final int TextAppearanceAccentSwitch_android_textColorHighlight = 4;
        public static final int TextAppearanceAccentSwitch_android_textColorHint = 5;
        public static final int TextAppearanceAccentSwitch_android_textColorLink = 6;
        public static final int TextAppearanceAccentSwitch_android_textSize = 0;
        public static final int TextAppearanceAccentSwitch_android_textStyle = 2;
        public static final int TextAppearanceAccentSwitch_android_typeface = 1;


        public static final int[] WalletFragmentOptions = { 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047 };
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_theme = 0;

        public static final int[] WalletFragmentStyle = { 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052 };
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;

        public static final int[] tracker_meterview = { 0x7f010053, 0x7f010054 };
        public static final int tracker_meterview_endReading = 1;
        public static final int tracker_meterview_startReading = 0;
    }
    
    public static final class xml {
        public static final int searchable = 0x7f050000;
    }
    
    public static final class style {

        public static final int AutoCompleteTextViewAppTheme = 0x7f0e0000;

        public static final int BaseDialogTheme = 0x7f0e0001;

        public static final int BaseDialogTheme_Alert = 0x7f0e0002;

        public static final int BaseDialogTheme_Light = 0x7f0e0003;

        public static final int BaseDialogTheme_Light_Alert = 0x7f0e0004;

        public static final int DialogWindowTitle = 0x7f0e0005;

        public static final int DialogWindowTitle_HoloAccent = 0x7f0e0006;

        public static final int DifferentOverflow = 0x7f0e0007;

        public static final int HoloAccent = 0x7f0e0008;

        public static final int HoloAccent_AccentRagingBar = 0x7f0e0009;

        public static final int HoloAccent_AccentRagingBar_Light = 0x7f0e000a;

        public static final int HoloAccent_AccentSearchView = 0x7f0e000b;

        public static final int HoloAccent_AccentSearchView_Light = 0x7f0e000c;

        public static final int HoloAccent_AccentSwitch = 0x7f0e000d;

        public static final int HoloAccent_AccentSwitch_Light = 0x7f0e000e;

        public static final int HoloAccent_ActionBar = 0x7f0e000f;

        public static final int HoloAccent_ActionBarBackground = 0x7f0e001d;

        public static final int HoloAccent_ActionBarBackground_Native = 0x7f0e001e;

        public static final int HoloAccent_ActionBarBackground_Native_Light = 0x7f0e001f;

        public static final int HoloAccent_ActionBarBackground_Native_Light_Solid = 0x7f0e0020;

        public static final int HoloAccent_ActionBarBackground_Native_Solid = 0x7f0e0021;

        public static final int HoloAccent_ActionBarBackground_Solid = 0x7f0e0022;

        public static final int HoloAccent_ActionBarBackground_Translucent = 0x7f0e0023;

        public static final int HoloAccent_ActionBarBackground_Translucent_Hard = 0x7f0e0024;

        public static final int HoloAccent_ActionBarBackground_Translucent_Soft = 0x7f0e0025;

        public static final int HoloAccent_ActionBar_Colored = 0x7f0e0010;

        public static final int HoloAccent_ActionBar_Colored_Inverse = 0x7f0e0011;

        public static final int HoloAccent_ActionBar_Light = 0x7f0e0012;

        public static final int HoloAccent_ActionBar_Light_Colored = 0x7f0e0013;

        public static final int HoloAccent_ActionBar_Light_Solid = 0x7f0e0014;

        public static final int HoloAccent_ActionBar_Light_Solid_Colored = 0x7f0e0015;

        public static final int HoloAccent_ActionBar_Light_Solid_Inverse = 0x7f0e0016;

        public static final int HoloAccent_ActionBar_Light_Solid_Inverse_Colored = 0x7f0e0017;

        public static final int HoloAccent_ActionBar_Solid = 0x7f0e0018;

        public static final int HoloAccent_ActionBar_Solid_Colored = 0x7f0e0019;

        public static final int HoloAccent_ActionBar_TabStyle = 0x7f0e001a;

        public static final int HoloAccent_ActionBar_TabStyle_Accent = 0x7f0e001b;

        public static final int HoloAccent_ActionBar_TabStyle_Mixed = 0x7f0e001c;

        public static final int HoloAccent_ActionButton_CloseMode = 0x7f0e0026;

        public static final int HoloAccent_ActionButton_CloseMode_Light = 0x7f0e0027;

        public static final int HoloAccent_AutoCompleteTextView = 0x7f0e0028;

        public static final int HoloAccent_AutoCompleteTextView_Light = 0x7f0e0029;

        public static final int HoloAccent_Button = 0x7f0e002a;

        public static final int HoloAccent_Button_Colored = 0x7f0e002b;

        public static final int HoloAccent_Button_Colored_Bright = 0x7f0e002c;

        public static final int HoloAccent_Button_Small = 0x7f0e002d;

        public static final int HoloAccent_Button_Small_Colored = 0x7f0e002e;

        public static final int HoloAccent_Button_Small_Colored_Bright = 0x7f0e002f;

        public static final int HoloAccent_CalendarView = 0x7f0e0030;

        public static final int HoloAccent_CalendarView_Light = 0x7f0e0031;

        public static final int HoloAccent_ImageButton = 0x7f0e0032;

        public static final int HoloAccent_ImageButton_Colored = 0x7f0e0033;

        public static final int HoloAccent_ImageButton_Colored_Bright = 0x7f0e0034;

        public static final int HoloAccent_Light_Button = 0x7f0e0035;

        public static final int HoloAccent_Light_Button_Colored = 0x7f0e0036;

        public static final int HoloAccent_Light_Button_Colored_Bright = 0x7f0e0037;

        public static final int HoloAccent_Light_Button_Small = 0x7f0e0038;

        public static final int HoloAccent_Light_Button_Small_Colored = 0x7f0e0039;

        public static final int HoloAccent_Light_Button_Small_Colored_Bright = 0x7f0e003a;

        public static final int HoloAccent_Light_ImageButton = 0x7f0e003b;

        public static final int HoloAccent_Light_ImageButton_Colored = 0x7f0e003c;

        public static final int HoloAccent_Light_ImageButton_Colored_Bright = 0x7f0e003d;

        public static final int HoloAccent_Light_ProgressBar_Horizontal = 0x7f0e003e;

        public static final int HoloAccent_Light_ProgressBar_Horizontal_Legacy = 0x7f0e003f;

        public static final int HoloAccent_ListPopupWindow = 0x7f0e0040;

        public static final int HoloAccent_ListPopupWindow_Light = 0x7f0e0041;

        public static final int HoloAccent_PagerTabStrip = 0x7f0e0042;

        public static final int HoloAccent_PagerTabStrip_Light = 0x7f0e0043;

        public static final int HoloAccent_ProgressBar_Horizontal = 0x7f0e0044;

        public static final int HoloAccent_ProgressBar_Horizontal_Legacy = 0x7f0e0045;

        public static final int HoloAccent_SeekBar = 0x7f0e0046;

        public static final int HoloAccent_SeekBar_Light = 0x7f0e0047;

        public static final int HoloAccent_Spinner = 0x7f0e0048;

        public static final int HoloAccent_Spinner_ActionBar = 0x7f0e0049;

        public static final int HoloAccent_Spinner_Light = 0x7f0e004a;

        public static final int HoloAccent_Spinner_Light_ActionBar = 0x7f0e004b;

        public static final int HoloAccent_TextView_ListSeparator = 0x7f0e004c;

        public static final int HoloAccent_TextView_ListSeparator_Dark = 0x7f0e004d;

        public static final int MyCheckBoxStyle = 0x7f0e004e;



        public static final int MyTextViewStyle = 0x7f0e004f;

        public static final int NPWidget = 0x7f0e0050;

        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0e0051;

        public static final int NPWidget_Holo_NumberPicker = 0x7f0e0052;

        public static final int NPWidget_NumberPicker = 0x7f0e0053;

        public static final int NumberPickerAppTheme = 0x7f0e0054;

        public static final int Scroller = 0x7f0e0055;


        public static final int TextAppearance = 0x7f0e0056;

        public static final int TextAppearance_HoloAccent = 0x7f0e0057;

        public static final int TextAppearance_HoloAccent_DialogWindowTitle = 0x7f0e0058;

        public static final int TextAppearance_HoloAccent_Switch = 0x7f0e0059;

        public static final int TextAppearance_HoloAccent_Switch_Light = 0x7f0e005a;

        public static final int TextAppearance_HoloAccent_Widget_DropDownItem = 0x7f0e005b;

        public static final int Theme_App_DarkActionBar = 0x7f0e005c;

        public static final int Theme_App_DifferentOverflow = 0x7f0e005d;

        public static final int Theme_App_Light = 0x7f0e005e;

        public static final int Theme_App_Root = 0x7f0e005f;

        public static final int Theme_HoloAccent = 0x7f0e0060;

        public static final int Theme_HoloAccent_ColoredActionBar = 0x7f0e0061;

        public static final int Theme_HoloAccent_ColoredActionBar_Inverse = 0x7f0e0062;

        public static final int Theme_HoloAccent_Dialog = 0x7f0e0063;

        public static final int Theme_HoloAccent_DialogWhenLarge = 0x7f0e0069;

        public static final int Theme_HoloAccent_DialogWhenLarge_NoActionBar = 0x7f0e006a;

        public static final int Theme_HoloAccent_Dialog_MinWidth = 0x7f0e0064;

        public static final int Theme_HoloAccent_Dialog_NoActionBar = 0x7f0e0065;

        public static final int Theme_HoloAccent_Dialog_NoActionBar_MinWidth = 0x7f0e0066;

        public static final int Theme_HoloAccent_Dialog_NoFrame = 0x7f0e0067;

        public static final int Theme_HoloAccent_Dialog_Presentation = 0x7f0e0068;

        public static final int Theme_HoloAccent_Light = 0x7f0e006b;

        public static final int Theme_HoloAccent_Light_ColoredActionBar = 0x7f0e006c;

        public static final int Theme_HoloAccent_Light_ColoredActionBar_Inverse = 0x7f0e006d;

        public static final int Theme_HoloAccent_Light_DarkActionBar = 0x7f0e006e;

        public static final int Theme_HoloAccent_Light_Dialog = 0x7f0e006f;

        public static final int Theme_HoloAccent_Light_DialogWhenLarge = 0x7f0e0074;

        public static final int Theme_HoloAccent_Light_DialogWhenLarge_NoActionBar = 0x7f0e0075;

        public static final int Theme_HoloAccent_Light_Dialog_MinWidth = 0x7f0e0070;

        public static final int Theme_HoloAccent_Light_Dialog_NoActionBar = 0x7f0e0071;

        public static final int Theme_HoloAccent_Light_Dialog_NoActionBar_MinWidth = 0x7f0e0072;

        public static final int Theme_HoloAccent_Light_Dialog_Presentation = 0x7f0e0073;

        public static final int Theme_HoloAccent_Light_NoActionBar = 0x7f0e0076;

        public static final int Theme_HoloAccent_Light_NoActionBar_Fullscreen = 0x7f0e0077;

        public static final int Theme_HoloAccent_Light_Panel = 0x7f0e0078;

        public static final int Theme_HoloAccent_NoActionBar = 0x7f0e0079;

        public static final int Theme_HoloAccent_NoActionBar_Fullscreen = 0x7f0e007a;

        public static final int Theme_HoloAccent_Panel = 0x7f0e007b;

        public static final int Theme_HoloAccent_Wallpaper = 0x7f0e007c;

        public static final int Theme_HoloAccent_Wallpaper_NoTitleBar = 0x7f0e007d;

        public static final int Theme_IAPTheme = 0x7f0e007e;

        public static final int TitleText = 0x7f0e007f;

        public static final int TransparentDialogTheme = 0x7f0e0080;

        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f0e0081;

        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f0e0082;

        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f0e0083;

        public static final int WalletFragmentDefaultStyle = 0x7f0e0084;
        
        public static final int Widget_ActionBar = 0x7f0e0085;

        public static final int Widget_ActionBar_Light = 0x7f0e0086;

        public static final int Widget_EditText = 0x7f0e0087;

        public static final int Widget_HoloAccent_Button_Toggle = 0x7f0e0088;

        public static final int Widget_HoloAccent_Light_Button_Toggle = 0x7f0e0089;

        public static final int Widget_ListView = 0x7f0e008a;

        public static final int Widget_ListView_Light = 0x7f0e008b;

        public static final int Widget_TranslucentActionBar = 0x7f0e008e;

        public static final int Widget_TranslucentActionBar_ActionBar = 0x7f0e008f;

        public static final int Widget_TranslucentActionBar_ActionBar_Overlay = 0x7f0e0090;

        public static final int Widget_TranslucentActionBar_Transparent = 0x7f0e0091;

        public static final int com_mixpanel_android_SurveyActivityAnimation = 0x7f0e008c;

        public static final int com_mixpanel_android_SurveyActivityTheme = 0x7f0e008d;
    }
    
    public static final class string {
        public static final int about = 0x7f070001;
		public static final int acknowledge = 0x7f070002;
		public static final int action_settings = 0x7f070003;
		public static final int add = 0x7f070004;
		public static final int add_blood_pressure = 0x7f070005;
		public static final int add_cholesterol = 0x7f070006;
		public static final int add_cholesterol_reading = 0x7f070007;
		public static final int add_current_mood = 0x7f070008;
		public static final int add_glucose = 0x7f070009;
		public static final int add_insurance = 0x7f07000a;
		public static final int add_migraine = 0x7f07000b;
		public static final int add_mood = 0x7f07000c;
		public static final int add_new_profile = 0x7f07000d;
		public static final int add_to_contacts = 0x7f07000e;
		public static final int add_todays_weight = 0x7f07000f;
		public static final int add_user_profile = 0x7f070010;
		public static final int address = 0x7f070011;
		public static final int agitation = 0x7f070012;
		public static final int alcohol = 0x7f070013;
		public static final int already_have_an_account_sign_in = 0x7f070014;
		public static final int alternative_address = 0x7f070015;
		public static final int app_info = 0x7f070016;
		public static final int app_name = 0x7f070017;
		public static final int apple_a_day = 0x7f070018;
		public static final int appointment_specialty = 0x7f070019;
		public static final int appointment_submit_failure = 0x7f07001a;
		public static final int appointment_submit_success = 0x7f07001b;
		public static final int appointment_url = 0x7f07001c;
		public static final int article = 0x7f07001d;
		public static final int aura = 0x7f07001e;
		public static final int auto = 0x7f07001f;
		public static final int avera_bundle_id = 0x7f070020;
		public static final int axial_about = 0x7f070021;
		public static final int baby_name_gen = 0x7f070022;
		public static final int back_of_card = 0x7f070023;
		public static final int birth_date = 0x7f070024;
		public static final int blurry_vision = 0x7f070025;
		public static final int bugsense_key = 0x7f070026;
		public static final int build_number = 0x7f070027;
		public static final int building_selection_title = 0x7f070028;
		public static final int bundle_extension = 0x7f070029;
		public static final int bundle_id = 0x7f07002a;
		public static final int caffeine = 0x7f07002b;
		public static final int cancel = 0x7f07002c;
		public static final int change_in_finances = 0x7f07002d;
		public static final int changes_in_appetite = 0x7f07002e;
		public static final int check_your_email_for_your_validation_code = 0x7f07002f;
		public static final int cholesterol_add = 0x7f070030;
		public static final int cholesterol_add_history = 0x7f070031;
		public static final int cholesterol_app_name = 0x7f070032;
		public static final int cholesterol_date_time = 0x7f070033;
		public static final int cholesterol_edit_history = 0x7f070034;
		public static final int cholesterol_enter = 0x7f070035;
		public static final int cholesterol_hdl = 0x7f070036;
		public static final int cholesterol_ldl = 0x7f070037;
		public static final int cholesterol_mgdl = 0x7f070038;
		public static final int cholesterol_reading_exist_for_this_date = 0x7f070039;
		public static final int cholesterol_readings_cannot_be_made_for_future_dates = 0x7f07003a;
		public static final int cholesterol_total = 0x7f07003b;
		public static final int cholesterol_tri = 0x7f07003c;
		public static final int cholesterol_triglycerides = 0x7f07003d;
		public static final int com_crashlytics_android_build_id = 0x7f070000;
		public static final int com_mixpanel_android_close = 0x7f07003e;
		public static final int com_mixpanel_android_done = 0x7f07003f;
		public static final int com_mixpanel_android_exit = 0x7f070040;
		public static final int com_mixpanel_android_logo = 0x7f070041;
		public static final int com_mixpanel_android_next = 0x7f070042;
		public static final int com_mixpanel_android_notification_image = 0x7f070043;
		public static final int com_mixpanel_android_previous = 0x7f070044;
		public static final int comments = 0x7f070045;
    }
}
