package com.zennorix.driver_sleep_alert.controller.service;

import android.content.Context;
import android.content.res.Resources;

import com.zennorix.driver_sleep_alert.R;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Adds resource injection and intent building around PeriodicAlertService. The manifest declares
 * this class, and intent(context) targets it.
 */
public final class PeriodicAlertService_
    extends PeriodicAlertService {

  @Override
  public void onCreate() {
    // The strings are resolved before super.onCreate, so the notification can already use them.
    init_();
    super.onCreate();
  }

  private void init_() {
    Resources resources_ = getResources();
    msg_alert_is_triggered_periodically = resources_.getString(R.string.msg_alert_is_triggered_periodically);
    title_periodic_alert = resources_.getString(R.string.title_periodic_alert);
  }

  public static PeriodicAlertService_.IntentBuilder_ intent(Context context) {
    return new PeriodicAlertService_.IntentBuilder_(context);
  }

  /**
   * get() gives the explicit intent, start() and stop() start and stop the service with it.
   */
  public static class IntentBuilder_
      extends ServiceIntentBuilder<PeriodicAlertService_.IntentBuilder_> {

    public IntentBuilder_(Context context) {
      super(context, PeriodicAlertService_.class);
    }
  }
}
