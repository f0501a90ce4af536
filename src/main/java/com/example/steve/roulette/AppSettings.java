/*
 * Gives typed read and write access to the app's entries in the default SharedPreferences, with
 * each key and most defaults taken from Android resources. AppSettings holds one preferences
 * object and a set of lazily built setting wrappers. Each wrapper is made on first access by its
 * own Function0 factory class, which pulls the resources and preferences back through resourcesOf
 * and preferencesOf. Every wrapper reads its key string and default from resources only when first
 * needed and then reuses them. Reads fall back to the default without writing it, and
 * applyDefaults stores the defaults for listed entries that have never been stored.
 */
package com.example.steve.roulette;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppSettings {
    /**
     * Single instance whose only job is fetching the default preferences for the constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Loaded in the constructor and passed to every setting object built from this instance, so
     * all of them read and write the same store.
     */
    private final SharedPreferences preferences;
    /**
     * Holds a ResourcesProvider, so Context.getResources is first called when a factory asks for
     * resources, not at construction.
     */
    private final Lazy resources;
    /**
     * Each of these Lazy fields builds its wrapper on the first getter call and returns that same
     * object afterwards, so a resolved key or default is cached per AppSettings instance.
     */
    private final Lazy riskThreshold;
    private final Lazy lastWinningNumber;
    private final Lazy predictedNumbersInterval;
    private final Lazy startNumberInput;
    private final Lazy scatterReferenceInput;
    private final Lazy diamondInput;
    private final Lazy graphicalNumberInput;
    private final Lazy rotorDirection;
    private final Lazy rotorDirectionGraphicalInput;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the PreferenceManager default store for the context; the not-null check throws
         * if null came back.
         */
        private final SharedPreferences getDefaultPreferences(Context context) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Intrinsics.checkExpressionValueIsNotNull(defaultSharedPreferences, "PreferenceManager.getDef\u2026haredPreferences(context)");
            return defaultSharedPreferences;
        }

        /**
         * Static route to the private getDefaultPreferences, used by the AppSettings constructor.
         */
        public static final SharedPreferences defaultPreferencesOf(Companion companion, Context context) {
            return companion.getDefaultPreferences(context);
        }
    }

    /**
     * Declares no members; Setting and RotorDirectionSetting implement it.
     */
    public interface Persistable {
    }

    /**
     * Base for one preference entry: it owns the key lookup and the presence checks, while
     * subclasses supply the typed getter, any setter and writeDefault.
     */
    public abstract static class Setting implements Persistable {
        /**
         * Filled by KeyResolver from the resource id on the first getKey call, then cached.
         */
        private final Lazy key;
        private final SharedPreferences preferences;

        /**
         * Must store the subclass's default under getKey; in this class it is only reached through
         * writeDefaultIfMissing.
         */
        protected abstract void writeDefault();

        /**
         * True once anything is stored under the key, even a value equal to the default.
         */
        public final boolean hasStoredValue() {
            return this.preferences.contains(getKey());
        }

        /**
         * After removal the typed getters return the default again until a new value is set. apply
         * updates the in-memory store at once and writes to disk in the background.
         */
        public void clearValue() {
            this.preferences.edit().remove(getKey()).apply();
        }

        /**
         * Leaves a stored value untouched, so calling it on every start never overwrites a choice;
         * a stored false stays false even when the resource default is true.
         */
        public void writeDefaultIfMissing() {
            if (!hasStoredValue()) {
                writeDefault();
            }
        }

        protected final String getKey() {
            return (String) this.key.getValue();
        }

        /**
         * The key resource is not read here, so a wrong resKeyId only fails on the first getKey
         * call.
         */
        public Setting(Resources resources, SharedPreferences preferences, int resKeyId) {
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
            this.preferences = preferences;
            this.key = LazyKt.lazy(new KeyResolver(resources, resKeyId));
        }

        protected final SharedPreferences getPreferences() {
            return this.preferences;
        }
    }

    /**
     * Integer entry whose default comes from an integer resource through IntDefaultResolver.
     */
    public static class IntSetting extends Setting {
        private final Lazy defaultValue;

        /**
         * Returns the stored int or, when the key is absent, the resource default, which is not
         * persisted. A value of another type stored under this key makes getInt throw
         * ClassCastException.
         */
        public final int getValue() {
            return getPreferences().getInt(getKey(), getDefaultValue());
        }

        public final void setValue(int value) {
            getPreferences().edit().putInt(getKey(), value).apply();
        }

        private final int getDefaultValue() {
            return ((Number) this.defaultValue.getValue()).intValue();
        }

        /**
         * Persists the resource default, after which hasStoredValue is true.
         */
        @Override
        protected void writeDefault() {
            getPreferences().edit().putInt(getKey(), getDefaultValue()).apply();
        }

        public IntSetting(Resources resources, SharedPreferences preferences, int resKeyId, int resDefaultId) {
            super(resources, preferences, resKeyId);
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
            this.defaultValue = LazyKt.lazy(new IntDefaultResolver(resources, resDefaultId));
        }
    }

    /**
     * Boolean entry whose default comes from a bool resource through BooleanDefaultResolver; it
     * offers no setter.
     */
    public static final class BooleanSetting extends Setting {
        private final Lazy defaultValue;

        /**
         * Same lookup rule as IntSetting.getValue: the stored boolean if present, otherwise the
         * resource default, which is not written.
         */
        public final boolean getValue() {
            return getPreferences().getBoolean(getKey(), getDefaultValue());
        }

        private final boolean getDefaultValue() {
            return ((Boolean) this.defaultValue.getValue()).booleanValue();
        }

        @Override
        protected void writeDefault() {
            getPreferences().edit().putBoolean(getKey(), getDefaultValue()).apply();
        }

        public BooleanSetting(Resources resources, SharedPreferences preferences, int resKeyId, int resDefaultId) {
            super(resources, preferences, resKeyId);
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
            this.defaultValue = LazyKt.lazy(new BooleanDefaultResolver(resources, resDefaultId));
        }
    }

    /**
     * String entry whose default is passed in directly instead of being read from a resource.
     */
    public static class StringSetting extends Setting {
        // Only set by the constructor that takes a default value.
        private String defaultValue;

        public final String getValue() {
            SharedPreferences preferences = getPreferences();
            String key = getKey();
            String str = this.defaultValue;
            // Reached when built with the three-argument constructor; reading then throws
            // UninitializedPropertyAccessException even if a value is stored, because the default
            // is needed for the getString call.
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("default");
                throw null;
            }
            String string = preferences.getString(key, str);
            if (string == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            return string;
        }

        public final void setValue(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            getPreferences().edit().putString(getKey(), value).apply();
        }

        /**
         * Writes the constructor-supplied default and throws the same way as getValue when none
         * was given.
         */
        @Override
        protected void writeDefault() {
            SharedPreferences.Editor edit = getPreferences().edit();
            String key = getKey();
            String str = this.defaultValue;
            if (str == null) {
                Intrinsics.throwUninitializedPropertyAccessException("default");
                throw null;
            }
            edit.putString(key, str).apply();
        }

        /**
         * Leaves defaultValue unset: on such an instance getValue always throws, and
         * writeDefaultIfMissing throws whenever the key is absent, while setValue, hasStoredValue
         * and clearValue still work.
         */
        public StringSetting(Resources resources, SharedPreferences preferences, int resKeyId) {
            super(resources, preferences, resKeyId);
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
        }

        public StringSetting(Resources resources, SharedPreferences preferences, int resKeyId, String defaultValue) {
            // Lets the three-argument constructor set up the key, then fills in the default.
            this(resources, preferences, resKeyId);
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
            Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Stores a Direction as its enum name inside a StringSetting whose default is the name of
     * UNDEFINED.
     */
    public static final class RotorDirectionSetting implements Persistable {
        private final StringSetting setting;

        public enum Direction {
            CLOCKWISE,
            COUNTER_CLOCKWISE,
            UNDEFINED;

            public static final DirectionParser parser = new DirectionParser(null);

            public static final class DirectionParser {
                private DirectionParser() {
                }

                public DirectionParser(DefaultConstructorMarker marker) {
                    this();
                }

                /**
                 * Maps an exact, case-sensitive enum name to its constant and turns any other text
                 * into UNDEFINED instead of an exception; "CLOCKWISE" gives CLOCKWISE, while
                 * "clockwise" gives UNDEFINED.
                 */
                public final Direction parse(String string) {
                    Intrinsics.checkParameterIsNotNull(string, "string");
                    try {
                        return Direction.valueOf(string);
                    } catch (IllegalArgumentException e) {
                        return Direction.UNDEFINED;
                    }
                }
            }
        }

        /**
         * A missing key reads back as UNDEFINED through the string default, and unknown stored
         * text also reads as UNDEFINED through the parser.
         */
        public final Direction getDirection() {
            return Direction.parser.parse(this.setting.getValue());
        }

        /**
         * Stores name(), which the valueOf call in the parser maps back to the same constant.
         */
        public final void setDirection(Direction value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.setting.setValue(value.name());
        }

        /**
         * Forwards to the wrapped StringSetting, since this class is not itself a Setting.
         */
        public void writeDefaultIfMissing() {
            this.setting.writeDefaultIfMissing();
        }

        public RotorDirectionSetting(Resources resources, SharedPreferences preferences) {
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
            // Uses the StringSetting constructor that takes a default, so getValue and
            // writeDefault never meet an unset default here.
            this.setting = new StringSetting(resources, preferences, R.string.settings_rotor_direction, Direction.UNDEFINED.name());
        }
    }

    /**
     * IntSetting for the risk threshold that also exposes a maximum and a multiplier, each read
     * from an integer resource.
     */
    public static final class RiskThresholdSettings extends IntSetting {
        private final Lazy maxValue;
        private final Lazy multiplier;

        /**
         * Read from the resource on the first call and cached; this class never compares it with
         * the stored value.
         */
        public final int getMaxValue() {
            return ((Number) this.maxValue.getValue()).intValue();
        }

        public final int getMultiplier() {
            return ((Number) this.multiplier.getValue()).intValue();
        }

        /**
         * Key and default ids are fixed here, so callers pass only resources and preferences.
         */
        public RiskThresholdSettings(Resources resources, SharedPreferences preferences) {
            super(resources, preferences, R.string.settings_risk_threshold_multiplied_key, R.integer.settings_risk_threshold_multiplied_default_value);
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
            this.maxValue = LazyKt.lazy(new MaxValueResolver(resources));
            this.multiplier = LazyKt.lazy(new MultiplierResolver(resources));
        }
    }

    /**
     * Groups four settings for one last result; each is built on first access by its own factory
     * from the same resources and preferences.
     */
    public static final class LastWinningNumber {
        private final Lazy number;
        private final Lazy profileName;
        private final Lazy userLogin;
        private final Lazy wheelType;

        public final StringSetting getUserLogin() {
            return (StringSetting) this.userLogin.getValue();
        }

        public final StringSetting getProfileName() {
            return (StringSetting) this.profileName.getValue();
        }

        public final IntSetting getWheelType() {
            return (IntSetting) this.wheelType.getValue();
        }

        public final IntSetting getNumber() {
            return (IntSetting) this.number.getValue();
        }

        /**
         * Each field goes through its own setValue, so the four keys are committed by four
         * separate apply calls, not one edit.
         */
        public final void save(String userLogin, String profileName, int wheelType, int number) {
            Intrinsics.checkParameterIsNotNull(userLogin, "userLogin");
            Intrinsics.checkParameterIsNotNull(profileName, "profileName");
            getUserLogin().setValue(userLogin);
            getProfileName().setValue(profileName);
            getWheelType().setValue(wheelType);
            getNumber().setValue(number);
        }

        /**
         * Removes all four keys; afterwards the string getters return their passed-in defaults and
         * the int getters their resource defaults.
         */
        public final void clear() {
            getUserLogin().clearValue();
            getProfileName().clearValue();
            getWheelType().clearValue();
            getNumber().clearValue();
        }

        public LastWinningNumber(Resources resources, SharedPreferences preferences) {
            Intrinsics.checkParameterIsNotNull(resources, "resources");
            Intrinsics.checkParameterIsNotNull(preferences, "preferences");
            this.userLogin = LazyKt.lazy(new UserLoginFactory(resources, preferences));
            this.profileName = LazyKt.lazy(new ProfileNameFactory(resources, preferences));
            this.wheelType = LazyKt.lazy(new WheelTypeFactory(resources, preferences));
            this.number = LazyKt.lazy(new WinningNumberFactory(resources, preferences));
        }
    }

    // Accessors used by the lazy factory classes.
    public static final SharedPreferences preferencesOf(AppSettings settings) {
        return settings.preferences;
    }

    /**
     * The first call also triggers the lazy Resources lookup.
     */
    public static final Resources resourcesOf(AppSettings settings) {
        return settings.getResources();
    }

    private final Resources getResources() {
        return (Resources) this.resources.getValue();
    }

    public final RiskThresholdSettings getRiskThreshold() {
        return (RiskThresholdSettings) this.riskThreshold.getValue();
    }

    public final LastWinningNumber getLastWinningNumber() {
        return (LastWinningNumber) this.lastWinningNumber.getValue();
    }

    public final IntSetting getPredictedNumbersInterval() {
        return (IntSetting) this.predictedNumbersInterval.getValue();
    }

    public final BooleanSetting getStartNumberInput() {
        return (BooleanSetting) this.startNumberInput.getValue();
    }

    public final BooleanSetting getScatterReferenceInput() {
        return (BooleanSetting) this.scatterReferenceInput.getValue();
    }

    public final BooleanSetting getDiamondInput() {
        return (BooleanSetting) this.diamondInput.getValue();
    }

    public final BooleanSetting getGraphicalNumberInput() {
        return (BooleanSetting) this.graphicalNumberInput.getValue();
    }

    public final RotorDirectionSetting getRotorDirection() {
        return (RotorDirectionSetting) this.rotorDirection.getValue();
    }

    public final BooleanSetting getRotorDirectionGraphicalInput() {
        return (BooleanSetting) this.rotorDirectionGraphicalInput.getValue();
    }

    /**
     * Stores defaults only for entries with no stored value, leaving existing values alone. The
     * LastWinningNumber settings are not listed, so their keys stay absent until save is called.
     */
    public final void applyDefaults() {
        getRiskThreshold().writeDefaultIfMissing();
        getPredictedNumbersInterval().writeDefaultIfMissing();
        getDiamondInput().writeDefaultIfMissing();
        getStartNumberInput().writeDefaultIfMissing();
        getScatterReferenceInput().writeDefaultIfMissing();
        getGraphicalNumberInput().writeDefaultIfMissing();
        getRotorDirection().writeDefaultIfMissing();
        getRotorDirectionGraphicalInput().writeDefaultIfMissing();
    }

    /**
     * Only the preferences lookup runs now; the Resources object and every wrapper are created on
     * first use of their getter.
     */
    public AppSettings(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.preferences = Companion.defaultPreferencesOf(Companion, context);
        this.resources = LazyKt.lazy(new ResourcesProvider(context));
        // Each factory gets this instance and reads preferences and resources back through the
        // static accessors when invoked.
        this.riskThreshold = LazyKt.lazy(new RiskThresholdFactory(this));
        this.lastWinningNumber = LazyKt.lazy(new LastWinningNumberFactory(this));
        this.predictedNumbersInterval = LazyKt.lazy(new PredictedIntervalFactory(this));
        this.startNumberInput = LazyKt.lazy(new StartNumberFactory(this));
        this.scatterReferenceInput = LazyKt.lazy(new ScatterReferenceFactory(this));
        this.diamondInput = LazyKt.lazy(new DiamondFactory(this));
        this.graphicalNumberInput = LazyKt.lazy(new GraphicalNumberFactory(this));
        this.rotorDirection = LazyKt.lazy(new RotorDirectionFactory(this));
        this.rotorDirectionGraphicalInput = LazyKt.lazy(new RotorDirectionGraphicalFactory(this));
    }
}
