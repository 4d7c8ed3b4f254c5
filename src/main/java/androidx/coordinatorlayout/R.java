package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968885;
        public static final int keylines = 2130969193;
        public static final int layout_anchor = 2130969203;
        public static final int layout_anchorGravity = 2130969204;
        public static final int layout_behavior = 2130969205;
        public static final int layout_dodgeInsetEdges = 2130969253;
        public static final int layout_insetEdge = 2130969263;
        public static final int layout_keyline = 2130969264;
        public static final int statusBarBackground = 2130969560;

        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 2131362052;
        public static final int end = 2131362296;
        public static final int left = 2131362532;
        public static final int none = 2131362718;
        public static final int right = 2131362822;
        public static final int start = 2131362977;
        public static final int top = 2131363086;

        private id() {
        }
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2132018030;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout = {16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;

        private styleable() {
        }
    }
}
