package cn.qqtheme.framework;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int color_picker_cursor_bottom = 2131165291;
        public static final int color_picker_cursor_top = 2131165292;

        public static final int file_picker_file = 2131165299;
        public static final int file_picker_folder = 2131165300;
        public static final int file_picker_home = 2131165301;
        public static final int file_picker_updir = 2131165302;

        private drawable() {
        }
    }

    public static final class style {
        public static final int Animation_Popup = 2131820552;

        private style() {
        }
    }


}
