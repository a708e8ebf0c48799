package com.elvitia.skeletonloadingview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int autoStart = 2130903089;
        public static final int baseColor = 2130903098;
        public static final int deepColor = 2130903247;
        public static final int duration = 2130903265;
        public static final int interval = 2130903345;
        public static final int progressLength = 2130903485;
        public static final int radius = 2130903489;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int SkeletonLoadingView_autoStart = 0;
        public static final int SkeletonLoadingView_baseColor = 1;
        public static final int SkeletonLoadingView_deepColor = 2;
        public static final int SkeletonLoadingView_duration = 3;
        public static final int SkeletonLoadingView_interval = 4;
        public static final int SkeletonLoadingView_progressLength = 5;
        public static final int SkeletonLoadingView_radius = 6;
        public static final int[] SkeletonLoadingView = new int[]{
                R.attr.autoStart, R.attr.baseColor, R.attr.deepColor,
                R.attr.duration, R.attr.interval, R.attr.progressLength,
                R.attr.radius
        };

        private styleable() {
        }
    }
}
