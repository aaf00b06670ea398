/*
 * Subclass of AlertActivity that connects it to local broadcasts and its layout. Two receivers
 * forward the ACTION_ON_ALERT and ACTION_ON_NOTIFICATION_SOUND_COMPLETE actions to onAlert and
 * onAlertNotificationSoundComplete. They are registered in onResume and removed in onPause, so
 * these calls happen only while the screen is resumed. After setContentView, onViewChanged hooks
 * the keep-screen-on switch to switch_keep_screen_on.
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
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorix.driver_sleep_alert.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlertActivity_
    extends AlertActivity
    implements HasViews, OnViewChangedListener, BeanHolder {

  /**
   * Gets its action in init_, before onResume registers the receiver with it.
   */
  private final IntentFilter alertFilter = new IntentFilter();
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final IntentFilter notificationSoundCompleteFilter = new IntentFilter();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Ignores the intent's contents, so any matching broadcast triggers onAlert.
      AlertActivity_.this.onAlert();
    }
  };

  private final BroadcastReceiver notificationSoundCompleteReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AlertActivity_.this.onAlertNotificationSoundComplete();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installing this notifier first makes the registerOnViewChangedListener call in init_ add
    // this activity to it. The previous notifier is restored once the base onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here triggers notifyViewChanged, which runs onViewChanged to attach the switch
    // listener.
    setContentView(R.layout.activity_alert);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    alertFilter.addAction("ACTION_ON_ALERT");
    notificationSoundCompleteFilter.addAction("ACTION_ON_NOTIFICATION_SOUND_COMPLETE");
  }

  @Override
  public void setContentView(int layoutResID) {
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

  public static AlertActivity_.IntentBuilder_ intent(Context context) {
    return new AlertActivity_.IntentBuilder_(context);
  }

  public static AlertActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new AlertActivity_.IntentBuilder_(fragment);
  }

  public static AlertActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new AlertActivity_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T_ extends View> T_ internalFindViewById(int id) {
    // This is an unchecked cast: a view whose type differs from what the caller assigns it to
    // raises ClassCastException at that assignment.
    return (T_) findViewById(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    // Returns null for classes never stored.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Null when the layout has no view with this id, in which case no listener is attached.
    CompoundButton view = hasViews.internalFindViewById(R.id.switch_keep_screen_on);
    if (view != null) {
      view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          // Forwards only the new checked state, such as true after the switch is turned on.
          AlertActivity_.this.switch_keep_screen_on(isChecked);
        }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home item is consumed here; other items go to the superclass.
        onHomePressed(item);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered on every resume and paired with unregister in onPause. Broadcasts sent while the
    // activity is paused are not delivered to it.
    LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver, alertFilter);
    LocalBroadcastManager.getInstance(this).registerReceiver(notificationSoundCompleteReceiver, notificationSoundCompleteFilter);
  }

  @Override
  public void onPause() {
    // Unregistered before super.onPause, so neither receiver stays attached past the resumed
    // state.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationSoundCompleteReceiver);
    super.onPause();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<AlertActivity_.IntentBuilder_> {

    private androidx.fragment.app.Fragment supportFragment;

    private Fragment fragment;

    public IntentBuilder_(Context context) {
      super(context, AlertActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), AlertActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), AlertActivity_.class);
      this.supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launch order is support fragment, then platform fragment, then an Activity context. A
      // non-Activity context uses startActivity, which drops requestCode.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
