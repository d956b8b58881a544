package com.example.englishvoice;

public final class R {
    private R() {
    }

    public static final class id {
        public static int btnListen = 2131230818;
        public static int btnNext = 2131230819;
        public static int btnSpeak = 2131230820;
        public static int tvPhrase = 2131231194;
        public static int tvResult = 2131231195;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_EnglishVoice = 2131690023;

        private style() {
        }
    }
}
