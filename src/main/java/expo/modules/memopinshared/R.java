package expo.modules.memopinshared;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int memopin_back = 0x7f0800ec;
        public static int memopin_ic_mic = 0x7f0800ed;
        public static int memopin_ic_note = 0x7f0800ee;
        public static int memopin_ic_note_plus = 0x7f0800ef;
        public static int memopin_mic = 0x7f0800f0;
        public static int memopin_next = 0x7f0800f1;
        public static int memopin_next_bg = 0x7f0800f2;
        public static int memopin_prev_cal = 0x7f0800f3;
        public static int memopin_prev_cal_large = 0x7f0800f4;
        public static int memopin_prev_cal_wide = 0x7f0800f5;
        public static int memopin_prev_caltodo = 0x7f0800f6;
        public static int memopin_prev_caltodo_large = 0x7f0800f7;
        public static int memopin_prev_date = 0x7f0800f8;
        public static int memopin_prev_date_large = 0x7f0800f9;
        public static int memopin_prev_date_wide = 0x7f0800fa;
        public static int memopin_prev_fixed = 0x7f0800fb;
        public static int memopin_prev_memo = 0x7f0800fc;
        public static int memopin_prev_memo_large = 0x7f0800fd;
        public static int memopin_prev_memo_wide = 0x7f0800fe;
        public static int memopin_prev_today = 0x7f0800ff;
        public static int memopin_prev_today_large = 0x7f080100;
        public static int memopin_prev_voice = 0x7f080101;
        public static int memopin_todo_row_bg = 0x7f080102;
        public static int memopin_widget_bg = 0x7f080103;

        private drawable() {
        }
    }

    public static final class id {
        public static int cal_events = 0x7f090085;
        public static int cal_image = 0x7f090086;
        public static int date_calendar_header = 0x7f0900ae;
        public static int date_month = 0x7f0900af;
        public static int date_number = 0x7f0900b0;
        public static int date_panel = 0x7f0900b1;
        public static int date_remaining = 0x7f0900b3;
        public static int date_todo_root = 0x7f0900b4;
        public static int date_week = 0x7f0900b5;
        public static int memopin_empty = 0x7f090154;
        public static int memopin_image = 0x7f090155;
        public static int memopin_next = 0x7f090156;
        public static int memopin_photo_background = 0x7f090157;
        public static int memopin_root = 0x7f090158;
        public static int time_background = 0x7f090236;
        public static int time_chrono = 0x7f090237;
        public static int time_clock = 0x7f090238;
        public static int time_date = 0x7f090239;
        public static int time_hint = 0x7f09023a;
        public static int time_next = 0x7f09023b;
        public static int time_root = 0x7f09023c;
        public static int time_shade = 0x7f09023d;
        public static int time_title = 0x7f09023e;
        public static int time_toggle = 0x7f09023f;
        public static int time_value = 0x7f090240;
        public static int today_area = 0x7f090244;
        public static int today_background = 0x7f090245;
        public static int today_check0 = 0x7f090246;
        public static int today_check1 = 0x7f090247;
        public static int today_check2 = 0x7f090248;
        public static int today_check3 = 0x7f090249;
        public static int today_check4 = 0x7f09024a;
        public static int today_check5 = 0x7f09024b;
        public static int today_empty = 0x7f09024c;
        public static int today_r0 = 0x7f09024d;
        public static int today_r1 = 0x7f09024e;
        public static int today_r2 = 0x7f09024f;
        public static int today_r3 = 0x7f090250;
        public static int today_r4 = 0x7f090251;
        public static int today_r5 = 0x7f090252;
        public static int today_root = 0x7f090253;
        public static int today_row0 = 0x7f090254;
        public static int today_row1 = 0x7f090255;
        public static int today_row2 = 0x7f090256;
        public static int today_row3 = 0x7f090257;
        public static int today_row4 = 0x7f090258;
        public static int today_row5 = 0x7f090259;
        public static int today_title = 0x7f09025a;
        public static int voice_root = 0x7f090281;

        private id() {
        }
    }

    public static final class layout {
        public static int memopin_cal = 0x7f0c004a;
        public static int memopin_calendar_large = 0x7f0c004b;
        public static int memopin_calendar_wide = 0x7f0c004c;
        public static int memopin_caltodo_large = 0x7f0c004d;
        public static int memopin_caltodo_wide = 0x7f0c004e;
        public static int memopin_date_large = 0x7f0c004f;
        public static int memopin_date_small = 0x7f0c0050;
        public static int memopin_date_wide = 0x7f0c0051;
        public static int memopin_time = 0x7f0c0052;
        public static int memopin_today = 0x7f0c0053;
        public static int memopin_voice = 0x7f0c0054;
        public static int memopin_widget = 0x7f0c0055;

        private layout() {
        }
    }

    public static final class string {
        public static int memopin_cal_desc = 0x7f1200b5;
        public static int memopin_cal_large_desc = 0x7f1200b6;
        public static int memopin_cal_large_name = 0x7f1200b7;
        public static int memopin_cal_name = 0x7f1200b8;
        public static int memopin_cal_wide_desc = 0x7f1200b9;
        public static int memopin_cal_wide_name = 0x7f1200ba;
        public static int memopin_caltodo_desc = 0x7f1200bb;
        public static int memopin_caltodo_large_desc = 0x7f1200bc;
        public static int memopin_caltodo_large_name = 0x7f1200bd;
        public static int memopin_caltodo_name = 0x7f1200be;
        public static int memopin_date_desc = 0x7f1200bf;
        public static int memopin_date_large_desc = 0x7f1200c0;
        public static int memopin_date_large_name = 0x7f1200c1;
        public static int memopin_date_name = 0x7f1200c2;
        public static int memopin_date_wide_desc = 0x7f1200c3;
        public static int memopin_date_wide_name = 0x7f1200c4;
        public static int memopin_fixed_desc = 0x7f1200c5;
        public static int memopin_fixed_name = 0x7f1200c6;
        public static int memopin_today_desc = 0x7f1200c7;
        public static int memopin_today_large_desc = 0x7f1200c8;
        public static int memopin_today_large_name = 0x7f1200c9;
        public static int memopin_today_name = 0x7f1200ca;
        public static int memopin_voice_desc = 0x7f1200cb;
        public static int memopin_voice_name = 0x7f1200cc;
        public static int memopin_widget_desc = 0x7f1200cd;
        public static int memopin_widget_large_desc = 0x7f1200ce;
        public static int memopin_widget_large_name = 0x7f1200cf;
        public static int memopin_widget_name = 0x7f1200d0;
        public static int memopin_widget_wide_desc = 0x7f1200d1;
        public static int memopin_widget_wide_name = 0x7f1200d2;

        private string() {
        }
    }

    public static final class style {
        public static int MemoPinTodoRow = 0x7f130140;

        private style() {
        }
    }

    public static final class xml {
        public static int memopin_cal_info = 0x7f150008;
        public static int memopin_cal_large_info = 0x7f150009;
        public static int memopin_cal_wide_info = 0x7f15000a;
        public static int memopin_caltodo_info = 0x7f15000b;
        public static int memopin_caltodo_large_info = 0x7f15000c;
        public static int memopin_date_info = 0x7f15000d;
        public static int memopin_date_large_info = 0x7f15000e;
        public static int memopin_date_wide_info = 0x7f15000f;
        public static int memopin_fixed_info = 0x7f150010;
        public static int memopin_today_info = 0x7f150011;
        public static int memopin_today_large_info = 0x7f150012;
        public static int memopin_voice_info = 0x7f150013;
        public static int memopin_widget_info = 0x7f150014;
        public static int memopin_widget_large_info = 0x7f150015;
        public static int memopin_widget_wide_info = 0x7f150016;

        private xml() {
        }
    }
}
