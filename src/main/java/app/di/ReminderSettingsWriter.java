/*
 * Writes one set of reminder and display settings into a DataStore MutablePreferences as a Kotlin
 * coroutine lambda. The constructor captures the values. create copies them into a fresh instance
 * and stores the preferences argument in builder. invoke calls create and then invokeSuspend
 * directly with Unit, and the body has no suspension points, so every write happens before invoke
 * returns.
 */
package app.di;

import kotlin.ResultKt;
import kotlin.Unit;

import androidx.datastore.preferences.core.PreferencesKeys;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

/**
 * Coroutine body of arity 2 that writes the captured settings into MutablePreferences.
 */
public final class ReminderSettingsWriter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set only by create; invokeSuspend casts it and calls set on it, so it must run on an
     * instance produced by create.
     */
    public Object builder;
    public final String remindersType;
    public final int notificationBeforeMinutes;
    public final boolean notificationExact;
    public final int calendarId;
    public final int nowProgsLimit;
    public final boolean showChannelsPage;
    public final boolean wideProgress;
    public final String categoryType;
    public final int cwTitleTop;
    public final int cwTitleBottom;
    public final int cwDescTop;
    public final int cwDescBottom;
    public final int cwCaptionTop;
    public final int cwPanelBottom;

    public ReminderSettingsWriter(String str, int i, boolean z, int i2, int i3, boolean z2, boolean z3, String str2, int i4, int i5, int i6, int i7, int i8, int i9, Continuation continuation) {
        // Arity 2 matches the two arguments of Function2: the preferences and the continuation.
        super(2, continuation);
        this.remindersType = str;
        this.notificationBeforeMinutes = i;
        this.notificationExact = z;
        this.calendarId = i2;
        this.nowProgsLimit = i3;
        this.showChannelsPage = z2;
        this.wideProgress = z3;
        this.categoryType = str2;
        this.cwTitleTop = i4;
        this.cwTitleBottom = i5;
        this.cwDescTop = i6;
        this.cwDescBottom = i7;
        this.cwCaptionTop = i8;
        this.cwPanelBottom = i9;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies every captured field in constructor order; adding a setting means changing the
        // constructor, this copy and invokeSuspend together.
        ReminderSettingsWriter that = new ReminderSettingsWriter(this.remindersType, this.notificationBeforeMinutes, this.notificationExact, this.calendarId, this.nowProgsLimit, this.showChannelsPage, this.wideProgress, this.categoryType, this.cwTitleTop, this.cwTitleBottom, this.cwDescTop, this.cwDescBottom, this.cwCaptionTop, this.cwPanelBottom, continuation);
        that.builder = obj;
        return that;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any first argument that is not a MutablePreferences throws ClassCastException here.
        ReminderSettingsWriter that = (ReminderSettingsWriter) create((MutablePreferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body's result is dropped and Unit is returned in its place.
        that.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        MutablePreferences cacheSnapshot = (MutablePreferences) this.builder;
        // Rethrows if the resume value is a failed Result; invoke always passes Unit, so this
        // passes on that path.
        ResultKt.throwOnFailure(obj);
        cacheSnapshot.set(PreferencesKeys.stringKey("reminders_type"), this.remindersType);
        // Stored as text, e.g. 15 becomes "15"; now_progs_limit below is stored the same way.
        cacheSnapshot.set(PreferencesKeys.stringKey("notification_before_minutes"), String.valueOf(this.notificationBeforeMinutes));
        cacheSnapshot.set(PreferencesKeys.booleanKey("is_notification_exact"), this.notificationExact);
        // The int is widened to Long under a plain Preferences.Key.
        cacheSnapshot.set(new Preferences.Key<Long>("calendar_id_event"), new Long(this.calendarId));
        cacheSnapshot.set(PreferencesKeys.stringKey("now_progs_limit"), String.valueOf(this.nowProgsLimit));
        // Written only when true; when false, any earlier channels_page value is left as it was.
        if (this.showChannelsPage) {
            cacheSnapshot.set(PreferencesKeys.stringKey("channels_page"), "1");
        }
        // Written as true whatever the constructor received.
        cacheSnapshot.set(PreferencesKeys.booleanKey("is_section_divide"), true);
        cacheSnapshot.set(PreferencesKeys.booleanKey("is_wide_progress"), this.wideProgress);
        cacheSnapshot.set(PreferencesKeys.stringKey("category_type"), this.categoryType);
        // Each of these is boxed to Integer and stored under an intKey, unlike the string-encoded
        // numbers above.
        cacheSnapshot.set(PreferencesKeys.intKey("cw_tt"), new Integer(this.cwTitleTop));
        cacheSnapshot.set(PreferencesKeys.intKey("cw_tb"), new Integer(this.cwTitleBottom));
        cacheSnapshot.set(PreferencesKeys.intKey("cw_dt"), new Integer(this.cwDescTop));
        cacheSnapshot.set(PreferencesKeys.intKey("cw_db"), new Integer(this.cwDescBottom));
        cacheSnapshot.set(PreferencesKeys.intKey("cw_ct"), new Integer(this.cwCaptionTop));
        cacheSnapshot.set(PreferencesKeys.intKey("cw_pt"), new Integer(this.cwCaptionTop));
        cacheSnapshot.set(PreferencesKeys.intKey("cw_pb"), new Integer(this.cwPanelBottom));
        return Unit.INSTANCE;
    }
}
