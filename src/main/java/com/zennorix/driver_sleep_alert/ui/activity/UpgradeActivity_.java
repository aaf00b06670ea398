/*
 * Wraps UpgradeActivity with the Billing bean, the upgrade button's click handler, a bean map, a
 * local purchase-result receiver and intent builders. onCreate makes this activity's notifier
 * current while init_ registers the view listener, injects billing and registers the receiver. The
 * superclass then runs, and R.layout.activity_upgrade is set, whose setContentView triggers
 * onViewChanged. Broadcasts with Billing.ACTION_PURCHASE_RESULT sent through LocalBroadcastManager
 * reach onPurchaseDone until onDestroy unregisters the receiver.
 */
package com.zennorix.driver_sleep_alert.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorix.driver_sleep_alert.R;
import com.zennorix.driver_sleep_alert.controller.Billing;
import com.zennorix.driver_sleep_alert.controller.Billing_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds bean injection, view wiring, bean storage, a local broadcast receiver and intent building
 * around UpgradeActivity.
 */
public final class UpgradeActivity_
    extends UpgradeActivity
    implements HasViews, OnViewChangedListener, BeanHolder {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Empty until init_ adds the one action. That has to happen before registerReceiver, because the
   * filter decides which broadcasts arrive.
   */
  private final IntentFilter purchaseResultFilter = new IntentFilter();
  /**
   * Beans keyed by class, one per class. getBean returns null for a class never put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  /**
   * Delivers Billing.ACTION_PURCHASE_RESULT broadcasts to onPurchaseDone between onCreate and
   * onDestroy, so a result sent while the purchase sheet pauses this activity is not lost.
   */
  private final BroadcastReceiver purchaseResultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast without the extra counts as a failed purchase, because the default passed is
      // false.
      UpgradeActivity_.this.onPurchaseDone(intent.getBooleanExtra(Billing.EXTRA_IS_PURCHASE_SUCCESSFUL, false));
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Beans created during init_ and super.onCreate register on this activity's notifier. The
    // previous notifier is restored before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // billing and the receiver are set up before super.onCreate, so the superclass can already use
    // billing there.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_upgrade);
  }

  private void init_(Bundle savedInstanceState) {
    // Registers on this activity's notifier, so onViewChanged runs after each setContentView.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The shared Billing bean, bound to the application context.
    billing = Billing_.getInstance_(this);
    purchaseResultFilter.addAction(Billing.ACTION_PURCHASE_RESULT);
    // Only broadcasts sent through LocalBroadcastManager inside this app's process reach the
    // receiver, not system-wide ones.
    LocalBroadcastManager.getInstance(this).registerReceiver(purchaseResultReceiver, purchaseResultFilter);
  }

  @Override
  public void setContentView(int layoutResID) {
    // The notification comes after the layout is set, so btn_upgrade can be found. The other two
    // overloads follow the same order.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Start point for launching this activity from any context.
   */
  public static UpgradeActivity_.IntentBuilder_ intent(Context context) {
    return new UpgradeActivity_.IntentBuilder_(context);
  }

  /**
   * A builder made from a fragment sends startForResult through that fragment, so the result goes
   * back to it.
   */
  public static UpgradeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new UpgradeActivity_.IntentBuilder_(fragment);
  }

  public static UpgradeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new UpgradeActivity_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T_ extends View> T_ internalFindViewById(int id) {
    // Unchecked cast. A wrong view type fails where the caller assigns the result.
    return (T_) findViewById(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Skipped when the layout has no such view.
    View view = hasViews.internalFindViewById(R.id.btn_upgrade);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // UpgradeActivity_.this is needed because, inside the listener, plain this is the
          // listener.
          UpgradeActivity_.this.btn_upgrade();
        }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The Up item goes to onHomePressed and is consumed. Other items fall through to the
    // superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        onHomePressed(item);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onDestroy() {
    // Unregistered before super.onDestroy, mirroring the registration before super.onCreate.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseResultReceiver);
    super.onDestroy();
  }

  /**
   * At most one fragment field is set, and startForResult checks supportFragment, then fragment,
   * then the context.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<UpgradeActivity_.IntentBuilder_> {

    private androidx.fragment.app.Fragment supportFragment;

    private Fragment fragment;

    public IntentBuilder_(Context context) {
      super(context, UpgradeActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, because its activity becomes the launching context.
      super(fragment.getActivity(), UpgradeActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      // A detached support fragment has no activity to launch from.
      super(fragment.getActivity(), UpgradeActivity_.class);
      this.supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment != null) {
        // The support fragment's call takes no options bundle, so lastOptions is not used here.
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
            // A context that is not an activity gets no result. The request code is dropped and
            // the activity is simply started.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
