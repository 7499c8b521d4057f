package com.xw.repo;

public final class R {

	public static final class attr {
		public static final int x_clearDrawable = 0x7f040211;
		public static final int x_disableClear = 0x7f040212;
		public static final int x_disableEmoji = 0x7f040213;
		public static final int x_hidePwdDrawable = 0x7f040214;
		public static final int x_separator = 0x7f040215;
		public static final int x_showPwdDrawable = 0x7f040216;
	}
	public static final class drawable {
		public static final int x_et_svg_ic_clear_24dp = 0x7f0800f5;
		public static final int x_et_svg_ic_hide_password_24dp = 0x7f0800f6;
		public static final int x_et_svg_ic_show_password_24dp = 0x7f0800f7;
		
	}
	public static final class string {
		public static final int app_name = 0x7f0e0024;
	}
	public static final class styleable {
		public static final int[] XEditText = {
			0x7f040211, 0x7f040212, 0x7f040213, 0x7f040214,
			0x7f040215, 0x7f040216
		};
		public static final int XEditText_x_clearDrawable = 0;
		public static final int XEditText_x_disableClear = 1;
		public static final int XEditText_x_disableEmoji = 2;
		public static final int XEditText_x_hidePwdDrawable = 3;
		public static final int XEditText_x_separator = 4;
		public static final int XEditText_x_showPwdDrawable = 5;
	}
}
