/*
 * Defines the wheel-type and rotor-direction enums used by the spin controller, plus helpers for
 * pocket numbers in the range 0 to 37, where 37 stands for double zero and prints as "00". Wheel
 * types carry integer codes for storage, and directions convert from the settings enum.
 */
package com.example.steve.roulette;

// roulette wheel constants and helpers
public class Roulette {
    public enum WheelType {
        EU(0),
        AM(1);

        private final int code;

        WheelType(int c) { code = c; }

        public int getCode() { return code; }

        public static WheelType fromCode(int c) {
            // Codes other than 0 and 1 fall back to DEFAULT_WHEEL, so fromCode(5) returns EU.
            return c == EU.getCode() ?
                EU : (
                c == AM.getCode() ?
                    AM : DEFAULT_WHEEL);
        }

        public WheelType opposite() { return this == EU ? AM : EU; }
    }

    public static final WheelType DEFAULT_WHEEL = WheelType.EU;

    static boolean isValidNumber(int n) { return n >= 0 && n <= 37; }
    static boolean isAmerican(WheelType type) { return type == WheelType.AM ; }

    public static String formatNumber(int n) {
        // Input is clamped first: formatNumber(-3) gives "0" and formatNumber(40) gives "00".
        n = Math.max(0, Math.min(37, n));
        return n == 37 ? "00" : Integer.toString(n);
    }

    public enum Direction {
        CLOCKWISE,
        COUNTER_CLOCKWISE;

        public static Direction fromDirection(AppSettings.RotorDirectionSetting.Direction d)
        {
            switch (d) {
                case CLOCKWISE:
                    return Direction.CLOCKWISE;
                case COUNTER_CLOCKWISE:
                    return Direction.COUNTER_CLOCKWISE;
            }
            // Any other settings value, such as an undefined direction, falls through to here.
            throw new IllegalArgumentException("Not a valid direction");
        }

        public boolean isClockwise() {
            return this == CLOCKWISE;
        }
        /**
         * This bit, 1 for clockwise and 0 otherwise, is what the spin record stores.
         */
        public int toBit() { return isClockwise() ? 1 : 0; }
    }
}
