package com.lorvovik.virtuino;

/**
 * Built-in image sets, as drawable ids. Every entry must be a bitmap drawable (PNG), because
 * callers decode them with BitmapFactory or cast them to BitmapDrawable.
 */
public class ClassImages {

    /**
     * LED colour sets, indexed by ClassComponentDigitalInput.colorSet: [0] ON, [1] OFF,
     * [2] to [5] the animation frames shown while ON, [6] (optional) disabled.
     */
    public static int[][] leds = {
            {R.drawable.timer_dot_green_on, R.drawable.timer_dot_green_off,
                    R.drawable.timer_dot_green_on, R.drawable.timer_dot_green_off, R.drawable.timer_dot_green_on, R.drawable.timer_dot_green_off,
                    R.drawable.timer_dot_gray_off},
            {R.drawable.timer_dot_red_on, R.drawable.timer_dot_red_off,
                    R.drawable.timer_dot_red_on, R.drawable.timer_dot_red_off, R.drawable.timer_dot_red_on, R.drawable.timer_dot_red_off,
                    R.drawable.timer_dot_gray_off},
            {R.drawable.timer_dot_gray_on, R.drawable.timer_dot_gray_off,
                    R.drawable.timer_dot_gray_on, R.drawable.timer_dot_gray_off, R.drawable.timer_dot_gray_on, R.drawable.timer_dot_gray_off},
            {R.drawable.timer_dot_green_on, R.drawable.timer_dot_red_on,
                    R.drawable.timer_dot_green_on, R.drawable.timer_dot_green_off, R.drawable.timer_dot_green_on, R.drawable.timer_dot_green_off,
                    R.drawable.timer_dot_gray_off},
    };

    /**
     * Button image sets: [0] ON, [1] normal (OFF), [2] pushed, [3] disabled. The list position is
     * the set number the callers store.
     */
    public static int[][] securityButtons = {
            {R.drawable.timer_button_manual_green_on, R.drawable.timer_button_manual_gray_off, R.drawable.timer_button_manual_gray_on, R.drawable.timer_button_manual_disabled_gray},
            {R.drawable.timer_button_manual_red_on, R.drawable.timer_button_manual_gray_off, R.drawable.timer_button_manual_gray_on, R.drawable.timer_button_manual_disabled_gray},
            {R.drawable.timer_button_mode_green_on, R.drawable.timer_button_mode_gray_off, R.drawable.timer_button_mode_gray_on, R.drawable.timer_button_mode_disabled_gray},
            {R.drawable.timer_button_mode_red_on, R.drawable.timer_button_mode_gray_off, R.drawable.timer_button_mode_gray_on, R.drawable.timer_button_mode_disabled_gray},
            {R.drawable.timer_button_green_on_prog, R.drawable.timer_button_gray_off_prog, R.drawable.timer_button_gray_on_prog, R.drawable.timer_button_auto_disabled_gray},
            {R.drawable.timer_button_red_on_prog, R.drawable.timer_button_gray_off_prog, R.drawable.timer_button_gray_on_prog, R.drawable.timer_button_auto_disabled_gray},
            {R.drawable.timer_button_green_on, R.drawable.timer_button_gray_off, R.drawable.timer_button_gray_on, R.drawable.timer_button_gray_off},
            {R.drawable.timer_button_red_on, R.drawable.timer_button_gray_off, R.drawable.timer_button_gray_on, R.drawable.timer_button_gray_off},
    };

    /**
     * Button types for the default icon list, same columns as securityButtons.
     */
    public static int[][] buttons = securityButtons;
}
