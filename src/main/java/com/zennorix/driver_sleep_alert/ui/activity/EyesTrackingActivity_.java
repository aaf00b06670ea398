/*
 * Subclass of EyesTrackingActivity that reads two colors before the base onCreate and inflates the
 * eyes-tracking layout. Once views exist, it wires the pause button to btn_pause and the
 * keep-screen-on switch to switch_keep_screen_on. It installs its own view-change notifier during
 * onCreate, so its onViewChanged runs after every setContentView. It also keeps a bean map, routes
 * the home item to onHomePressed and supplies IntentBuilder_ for launching.
 */
package com.zennorix.driver_sleep_alert.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zennorix.driver_sleep_alert.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EyesTrackingActivity_
    extends EyesTrackingActivity
    implements HasViews, OnViewChangedListener, BeanHolder {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must precede init_, because registerOnViewChangedListener there adds this activity to
    // whichever notifier is current. The earlier notifier is put back after the base onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_eyes_tracking);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Both colors are resolved before super.onCreate, so the base class already holds them when
    // its onCreate runs.
    tertiary = ContextCompat.getColor(this, R.color.tertiary);
    primary = ContextCompat.getColor(this, R.color.primary);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs onViewChanged on each content change, which attaches listeners to the new views.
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

  public static EyesTrackingActivity_.IntentBuilder_ intent(Context context) {
    return new EyesTrackingActivity_.IntentBuilder_(context);
  }

  public static EyesTrackingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new EyesTrackingActivity_.IntentBuilder_(fragment);
  }

  public static EyesTrackingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new EyesTrackingActivity_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T_ extends View> T_ internalFindViewById(int id) {
    // This is an unchecked cast: if the view found is not the type the caller expects,
    // ClassCastException is raised at the assignment.
    return (T_) findViewById(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    // Returns null for any class not stored through putBean.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    View view;
    // The pause button is looked up as a plain View, since it only gets a click listener.
    view = hasViews.internalFindViewById(R.id.btn_pause);
    CompoundButton view_ = hasViews.internalFindViewById(R.id.switch_keep_screen_on);
    // Each lookup returns null if the layout lacks that id, and a missing view simply gets no
    // listener.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EyesTrackingActivity_.this.btn_pause();
        }
      });
    }
    if (view_ != null) {
      view_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          EyesTrackingActivity_.this.switch_keep_screen_on(isChecked);
        }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home item is consumed by returning true; other items go to the superclass.
        onHomePressed(item);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<EyesTrackingActivity_.IntentBuilder_> {

    private androidx.fragment.app.Fragment supportFragment;

    private Fragment fragment;

    public IntentBuilder_(Context context) {
      super(context, EyesTrackingActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), EyesTrackingActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), EyesTrackingActivity_.class);
      this.supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tries the support fragment, then the platform fragment, then an Activity context. A
      // context that is not an Activity falls back to startActivity, so no result returns.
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
