/*
 * Hands out one lazily built Billing_ per process, created from the application context, and init_
 * copies that context into the inherited context field. Only the first getInstance_ call builds
 * the instance; later calls return it and ignore their argument.
 */
package com.zennorix.driver_sleep_alert.controller;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Billing_
    extends Billing {

  private Context appContext;
  private Object rootFragment;

  private static Billing_ instance;

  private Billing_(Context context) {
    appContext = context;
  }

  private Billing_(Context context, Object rootFragment) {
    appContext = context;
    this.rootFragment = rootFragment;
  }

  public static Billing_ getInstance_(Context context) {
    if (instance == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new Billing_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    context = appContext;
  }

}
