package com.zentalix.yuanjian.family.Utils;

public final class R {
	public static final class anim {
	}

	public static final class attr {
	}

	public static final class bool {
	}

	public static final class color {
	}

	public static final class dimen {
	}

	public static final class drawable {
	}

	public static final class id {
		public static final int image = 2131362263;
		public static final int text = 2131362664;
		public static final int time = 2131362297;
	}

	public static final class integer {
	}

	public static final class layout {
	}

	public static final class string {
		public static final int app_name = 2131427376;
	}

	public static final class style {
	}

	public static final class styleable {
	}
}
