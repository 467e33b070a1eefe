package com.valdavex.atmwwtcd;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131820752;

        public static final int gcm_defaultSenderId = 2131820817;

        public static final int google_api_key = 2131820818;

        public static final int google_app_id = 2131820819;

        public static final int google_crash_reporting_api_key = 2131820820;

        public static final int google_storage_bucket = 2131820821;

        public static final int project_id = 2131820826;
    }

    public static final class drawable {
        private drawable() {}

        public static final int app_banner = 2131230870;

        public static final int icon = 2131230933;

        public static final int smallicon = 2131230956;
    }

    public static final class style {
        private style() {}

        public static final int BaseUnityTheme = 2131886244;

        public static final int UnityThemeSelector = 2131886386;

        public static final int UnityThemeSelector_Translucent = 2131886387;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2132017153;

        public static final int data_extraction_rules = 2132017155;

        public static final int network_security_config = 2132017157;
    }
}
