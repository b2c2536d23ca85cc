package com.lorrera.app;

/**
 * Attribute arrays of the app's custom views (res/values/attrs.xml), in the order the views read
 * them by index, like the arrays of R.styleable.
 */
public final class AppStyleables {

    public static final class styleable {

        /** 0 font path */
        public static final int[] CustomFontTextView = {R.attr.customFont};

        /** 0 font path */
        public static final int[] CustomFontEditText = {R.attr.customFont};

        /** 0 font path */
        public static final int[] CustomFontButton = {R.attr.customFont};

        /** 0 font path */
        public static final int[] CustomFontRadioButton = {R.attr.customFont};

        /**
         * 0 show back button, 1 show cue card, 2 mode, 3 show flip button, 4 flip allowed,
         * 5 show prompt, 6 show image button
         */
        public static final int[] CameraView = {
                R.attr.showBackButton,
                R.attr.showCueCard,
                R.attr.cameraMode,
                R.attr.showFlipButton,
                R.attr.flipAllowed,
                R.attr.showPrompt,
                R.attr.showImageButton
        };

        /** 0 prefix text, 1 prefix colour */
        public static final int[] CustomFontPrefixEditText = {R.attr.prefixText, R.attr.prefixTextColor};

        /** 0 colour, 1 dimension, 2 drawable, 3 string */
        public static final int[] CutoutOverlayView = {
                R.attr.exampleColor,
                R.attr.exampleDimension,
                R.attr.exampleDrawable,
                R.attr.exampleString
        };

        /** 0 1.5x icon, 1 1x icon, 2 2x icon */
        public static final int[] SpeedButton = {R.attr.icon1_5x, R.attr.icon1x, R.attr.icon2x};

        /** 0 dot radius, 1 bar height */
        public static final int[] MessageProgressBar = {R.attr.dotRadius, R.attr.barHeight};

        /** 0 circle */
        public static final int[] UnwatchedBorderView = {R.attr.circle};

        /** 0 off icon, 1 text colour, 2 font (string resource), 3 text size */
        public static final int[] LikeButton = {
                R.attr.likeOffIcon,
                R.attr.likeTextColor,
                R.attr.likeFont,
                R.attr.likeTextSize
        };

        /** 0 corner radius */
        public static final int[] RoundedCornersView = {R.attr.cornerRadius};

        /** 0 text size */
        public static final int[] RollingTranscriptView = {R.attr.transcriptTextSize};
    }

    public static final class Styleable {

        /**
         * 0 track colour, 1 shadow, 2 indeterminate, 3 progress, 4 progress colour, 5 diameter,
         * 6 stroke width
         */
        public static final int[] HelpfulProgressView = {
                R.attr.progressTrackColor,
                R.attr.progressShadow,
                R.attr.progressIndeterminate,
                R.attr.progressValue,
                R.attr.progressColor,
                R.attr.progressDiameter,
                R.attr.progressStrokeWidth
        };

        /**
         * 0 auto hide, 1 auto hide delay, 2 popup background size, 3 popup background colour,
         * 4 popup position, 5 popup text colour, 6 popup text size, 7 thumb colour, 8 track colour
         */
        public static final int[] FastScrollRecyclerView = {
                R.attr.fastScrollAutoHide,
                R.attr.fastScrollAutoHideDelay,
                R.attr.fastScrollPopupBackgroundSize,
                R.attr.fastScrollPopupBgColor,
                R.attr.fastScrollPopupPosition,
                R.attr.fastScrollPopupTextColor,
                R.attr.fastScrollPopupTextSize,
                R.attr.fastScrollThumbColor,
                R.attr.fastScrollTrackColor
        };
    }

    public static final class Styleables {

        /** 0 font path */
        public static final int[] SendToTextView = {R.attr.customFont};
    }
}
