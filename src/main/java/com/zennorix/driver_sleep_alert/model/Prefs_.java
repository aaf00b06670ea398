/*
 * Wraps the private preferences file named Prefs with typed accessors. Each reader returns a field
 * bound to a key and a default, and edit() returns PrefsEditor_, whose methods write under the
 * same keys. Readers and editor must use identical key strings, since a mismatch would read and
 * write separate entries.
 */
package com.zennorix.driver_sleep_alert.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_
    extends SharedPreferencesHelper {

  public Prefs_(Context context) {
    super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
  }

  public PrefsEditor_ edit() {
    return new PrefsEditor_(getSharedPreferences());
  }

  public IntPrefField getAlertType() {
    // The key is the literal string getAlertType, and 0 is returned when nothing was stored.
    return intField("getAlertType", 0);
  }

  public BooleanPrefField isIncreasingVolume() {
    return booleanField("isIncreasingVolume", false);
  }

  public StringPrefField getNotificationSound() {
    // This name is returned until another one is saved.
    return stringField("getNotificationSound", "1500 Hz Beep.wav");
  }

  public BooleanPrefField isCustomNotificationSoundFromRingtoneManager() {
    return booleanField("isCustomNotificationSoundFromRingtoneManager", false);
  }

  public BooleanPrefField isNotificationSoundFromAsset() {
    // Unlike the other boolean flags here, this one defaults to true.
    return booleanField("isNotificationSoundFromAsset", true);
  }

  public IntPrefField periodicAlertInterval() {
    // Returns 2 when the key is unset.
    return intField("periodicAlertInterval", 2);
  }

  public IntPrefField accType() {
    return intField("accType", 0);
  }

  public BooleanPrefField isPurchaseAcknowledged() {
    return booleanField("isPurchaseAcknowledged", false);
  }

  public LongPrefField lastRateUsPopUpShown() {
    // Returns 0 when nothing has been stored under this key.
    return longField("lastRateUsPopUpShown", 0);
  }

  /**
   * Chainable writer. Each method returns a field whose put call yields this editor again, so
   * several writes can be combined before apply commits them.
   */
  public static final class PrefsEditor_
      extends EditorHelper<PrefsEditor_> {

    PrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public IntPrefEditorField<PrefsEditor_> getAlertType() {
      // This key must stay equal to the reader's getAlertType key, or writes go to an entry the
      // reader never sees.
      return intField("getAlertType");
    }

    public BooleanPrefEditorField<PrefsEditor_> isIncreasingVolume() {
      return booleanField("isIncreasingVolume");
    }

    public StringPrefEditorField<PrefsEditor_> getNotificationSound() {
      return stringField("getNotificationSound");
    }

    public BooleanPrefEditorField<PrefsEditor_> isCustomNotificationSoundFromRingtoneManager() {
      return booleanField("isCustomNotificationSoundFromRingtoneManager");
    }

    public BooleanPrefEditorField<PrefsEditor_> isNotificationSoundFromAsset() {
      return booleanField("isNotificationSoundFromAsset");
    }

    public IntPrefEditorField<PrefsEditor_> periodicAlertInterval() {
      return intField("periodicAlertInterval");
    }

    public IntPrefEditorField<PrefsEditor_> accType() {
      return intField("accType");
    }

    public BooleanPrefEditorField<PrefsEditor_> isPurchaseAcknowledged() {
      return booleanField("isPurchaseAcknowledged");
    }

    public LongPrefEditorField<PrefsEditor_> lastRateUsPopUpShown() {
      // Writes a long under the same key the reader uses.
      return longField("lastRateUsPopUpShown");
    }
  }
}
