/*
 * Subclass of AboutUsActivity that wires setup around the base activity. It loads the app name
 * string before the base onCreate, inflates the about layout, and notifies view-change listeners
 * after every setContentView. It also keeps a per-activity bean map, routes the toolbar home item
 * to onHomePressed, and offers IntentBuilder_ to start the screen from a Context or from either
 * kind of fragment.
 */
package com.zennorix.driver_sleep_alert.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.zennorix.driver_sleep_alert.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutUsActivity_
    extends AboutUsActivity
    implements HasViews, BeanHolder {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is installed before init_ and the base onCreate, so anything
    // registered during them goes to it. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_about_us);
  }

  private void init_(Bundle savedInstanceState) {
    // Set before super.onCreate, so the base onCreate already sees the string.
    app_name = getResources().getString(R.string.app_name);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Fires after the view tree exists, so listeners can look up views by id.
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

  public static AboutUsActivity_.IntentBuilder_ intent(Context context) {
    return new AboutUsActivity_.IntentBuilder_(context);
  }

  public static AboutUsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new AboutUsActivity_.IntentBuilder_(fragment);
  }

  public static AboutUsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new AboutUsActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public <T_ extends View> T_ internalFindViewById(int id) {
    return (T_) findViewById(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    // Returns null for a class never passed to putBean. A second putBean for the same class
    // replaces the first bean.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home item is consumed here by returning true; every other item falls through to the
      // superclass.
      case android.R.id.home:
        onHomePressed(item);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<AboutUsActivity_.IntentBuilder_> {

    private androidx.fragment.app.Fragment supportFragment;

    private Fragment fragment;

    public IntentBuilder_(Context context) {
      super(context, AboutUsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), AboutUsActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), AboutUsActivity_.class);
      this.supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launch order is support fragment, then platform fragment, then an Activity context. A
      // context that is not an Activity falls back to plain startActivity, so requestCode is
      // dropped and no result comes back.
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
